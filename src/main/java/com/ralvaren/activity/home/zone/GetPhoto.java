package com.ralvaren.activity.home.zone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.base.Constant;

/**
 * Zone photo helpers: the private file name of a zone's photo, the gallery pick and the crop
 * step. Results come back to the calling activity's onActivityResult: 2004 for the gallery, 3
 * for the cropped bitmap in the "data" extra.
 */
public class GetPhoto {
	public static final int PICK_PHOTO_KITKAT = 2004;
	public static final int CROP_PHOTO = 3;

	/**
	 * A plain file name (no path) for the photo of one zone of one user's hub.
	 */
	public static String getPhotoFileName(String email, String hubId, int zoneId) {
		return (email + "_" + hubId + "_" + zoneId + ".jpg").replace('/', '_');
	}

	public static void doPickPhotoFromGallery(Activity a) {
		// minSdk is above 19, so the document picker (request 2004) is always available.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		a.startActivityForResult(intent, PICK_PHOTO_KITKAT);
	}

	public static void startPhotoZoom(Activity a, Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		try {
			a.startActivityForResult(intent, CROP_PHOTO);
		} catch (ActivityNotFoundException e) {
			// Not every phone has a crop screen for this action.
			Toast.makeText(a, R.string.photo_not_found_prompt, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A picked document comes back as a content Uri, which the crop step reads through the
	 * granted permission.
	 */
	public static void handleAddPicKitKat(Resources res, Activity a, Intent data) {
		Uri uri = data.getData();
		if (uri == null) {
			Toast.makeText(a, res.getString(R.string.photo_not_found_prompt), Toast.LENGTH_SHORT).show();
			return;
		}
		startPhotoZoom(a, uri, Constant.PHOTO_SIZE);
	}
}
