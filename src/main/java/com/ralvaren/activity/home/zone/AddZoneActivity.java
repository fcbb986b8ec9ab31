/*
 * Screen that adds a new zone for the current user and hub, with an optional zone photo. initData
 * reads the user and hub from the application, asks the DAO for the highest zone id, and builds
 * the photo file name from the next id. It also prepares a ZonePhoto folder on external storage
 * where the camera writes its output. A photo goes from camera or gallery to a crop step. The
 * cropped bitmap is shown through the handler, saved privately under that name, and then the
 * external folder is emptied. The add button stores the zone and returns to the main screen with
 * zones shown.
 */
package com.ralvaren.activity.home.zone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.db.dao.DeviceZoneDao;
import com.ralvaren.utils.Utils;
import com.ralvaren.utils.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

public class AddZoneActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private Button add_zone;
	private EditText zone_name;
	private String zone_str;
	private HubBean hub;
	private UserBean user;
	private DeviceZoneDao dzDao;
	/**
	 * Set only when the DAO reports no existing zone (max id 0), and passed unchanged to addZone.
	 */
	private boolean isFirstRecord = false;
	/**
	 * Highest existing zone id for this user and hub; the photo name is keyed to the id after it.
	 */
	private int maxId;

	/**
	 * Message code the handler treats as "a cropped bitmap is ready to show".
	 */
	private static final int SHOW_CROPPED_PHOTO = 1;

	// Used to store the photos taken from SDCard or camera
	private File snapFolder;
	// The temp file saved the photo taken from camera
	private File tempFile;

	/**
	 * Cropped bitmap from the request-3 result, read by the handler when it updates the UI.
	 */
	private Bitmap bmp;
	// Used to save the photo in internal storage
	private String fileNameStr;
	private Button take_photo_btn;
	private ImageView photo_icon_round;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_zone);
		titleStyle("gone");
		commonTitle(res.getString(R.string.add_zone_title));
		publicBack(this);
		initData();
		// initView must run before setListener, which attaches listeners to the views it looks up.
		initView();
		setListener();
	}

	private void initData() {
		if (dzDao == null) {
			dzDao = new DeviceZoneDao(this);
		}
		if (application != null && application.getUserBean() != null
				&& application.getHubBean() != null) {
			user = application.getUserBean();
			hub = application.getHubBean();

			maxId = dzDao.selectMaxZoneId(user.getUser_email(), hub.getHub_id());

			// A maximum of 0 means this user has no zone on this hub yet.
			if (maxId == 0) {
				isFirstRecord = true;
			}
			// For example, an existing maximum of 4 gives a name built for id 5.
			fileNameStr = GetPhoto.getPhotoFileName(user.getUser_email(),
					hub.getHub_id(), (maxId + 1));
		}

		String externalRoot = Environment.getExternalStorageDirectory().toString();
		File fileSkylink = new File(externalRoot + "/Skylink");
		// mkdir creates one level only, so Skylink, the email folder and ZonePhoto are created
		// parent first.
		if (!fileSkylink.exists()) {
			fileSkylink.mkdir();
		}

		if (user != null) {
			File fileEmail = new File(fileSkylink.getAbsolutePath() + "/"
					+ user.getUser_email());
			if (!fileEmail.exists()) {
				fileEmail.mkdir();
			}
			snapFolder = new File(fileEmail.getAbsolutePath() + "/ZonePhoto");
			if (!snapFolder.exists()) {
				snapFolder.mkdir();
			}
			// Create temp file of the photo
			tempFile = new File(snapFolder.getAbsolutePath(), fileNameStr);
		}
	}

	private void initView() {
		zone_name = findViewById(R.id.zone_name);
		add_zone = findViewById(R.id.add_zone);
		take_photo_btn = findViewById(R.id.take_photo_btn);
		photo_icon_round = findViewById(R.id.photo_icon_round);
	}

	private void setListener() {
		add_zone.setOnClickListener(this);
		take_photo_btn.setOnClickListener(this);
		photo_icon_round.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_zone:
			zone_str = zone_name.getEditableText().toString();
			// Only a zero-length name is rejected; text of spaces passes because it is not
			// trimmed.
			if (zone_str.length() == 0) {
				showAlertDialog(AddZoneActivity.this,
						res.getString(R.string.add_zone_prompt));
			} else {
				if (user != null && hub != null && dzDao != null) {
					// The zone row is stored here; its photo lives separately in internal storage
					// under fileNameStr.
					long zoneId = dzDao.addZone(user.getUser_email(), hub.getHub_id(),
							zone_str, isFirstRecord);
					// Zone ids count on over all users and hubs, so the photo saved for maxId + 1
					// moves to the id the zone really got.
					if (!isFirstRecord && zoneId != maxId + 1) {
						new File(getFilesDir(), fileNameStr).renameTo(new File(getFilesDir(),
								GetPhoto.getPhotoFileName(user.getUser_email(), hub.getHub_id(), (int) zoneId)));
					}
					Utils.hideSoftInputMode(this, zone_name);
					if (application != null) {
						// The flag is set before MainActivity opens, and finish drops this screen
						// from the back stack.
						application.setShowZones(true);
						openActivity(MainActivity.class, null);
						finish();
					}
				}
			}
			break;
		case R.id.photo_icon_round:
		case R.id.take_photo_btn:
			// The round photo and the button open the same chooser, with its delete option hidden.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_photo, null);
			Button take_photo = view.findViewById(R.id.btn_take_photo);
			Button choose = view.findViewById(R.id.btn_choose);
			Button delete = view.findViewById(R.id.btn_delete);
			delete.setVisibility(View.GONE);
			Button cancel = view.findViewById(R.id.btn_cancel);

			builder.setView(view);
			// Not cancelable, so only the dialog's own buttons close it.
			builder.setCancelable(false);
			final Dialog photoDialog = builder.create();

			take_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDialog.dismiss();
					// Without a user and hub there is no file for the camera to write.
					if (tempFile == null) {
						return;
					}
					// Both photo paths need external storage, where tempFile and snapFolder live.
					if (!Utils.hasSDCard()) {
						Utils.showAlertDialog(AddZoneActivity.this,
								res.getString(R.string.sd_card_insert_prompt));
						return;
					}
					// Go to camera activity
					Intent intentCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentCamera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					// Request code 1 is handled in onActivityResult by cropping tempFile.
					startActivityForResult(intentCamera, Constant.PHOTO_REQUEST_TAKEPHOTO);
				}
			});
			choose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDialog.dismiss();
					if (!Utils.hasSDCard()) {
						Utils.showAlertDialog(AddZoneActivity.this,
								res.getString(R.string.sd_card_insert_prompt));
						return;
					}
					GetPhoto.doPickPhotoFromGallery(AddZoneActivity.this);

				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDialog.dismiss();
				}
			});
			// A transparent window lets the inflated layout supply the dialog's whole look.
			photoDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			photoDialog.setCanceledOnTouchOutside(false);
			photoDialog.show();

			break;
		default:
			break;
		}
	}

	// Main handler, used to update the UI
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_CROPPED_PHOTO:
				// When there is no bitmap, the take-photo button stays visible.
				if (bmp != null) {
					take_photo_btn.setVisibility(View.GONE);
					photo_icon_round.setVisibility(View.VISIBLE);
					photo_icon_round.setImageBitmap(bmp);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code. Codes 1, 2 and 2001 send an image URI to the
		// crop step at size 300, code 3 carries the cropped bitmap, and code 2004 is passed to
		// GetPhoto.
		switch (requestCode) {
		// From Camera
		case Constant.PHOTO_REQUEST_TAKEPHOTO:
			// The camera returns no URI when given EXTRA_OUTPUT, so the known tempFile is cropped
			// instead, once a photo was taken.
			if (tempFile != null && resultCode == RESULT_OK) {
			
				GetPhoto.startPhotoZoom(AddZoneActivity.this,
						Uri.fromFile(tempFile), Constant.PHOTO_SIZE);
			}

			break;

		case Constant.PHOTO_REQUEST_GALLERY:
			if (data != null) {

				GetPhoto.startPhotoZoom(AddZoneActivity.this, data.getData(),
						Constant.PHOTO_SIZE);
			}
			break;

		case Constant.PHOTO_REQUEST_CUT:
			if (data != null) {
			
				// This bitmap is shown through the handler, and the same "data" extra is written
				// below as a JPEG at quality 100.
				bmp = data.getParcelableExtra("data");
				handler.sendEmptyMessage(SHOW_CROPPED_PHOTO);
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = extras.getParcelable("data");
					FileOutputStream fos;
					try {
						// MODE_PRIVATE replaces any existing file with this name in the app's
						// files directory.
						fos = mContext.openFileOutput(fileNameStr,
								Context.MODE_PRIVATE);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Check whether file is created or not
					File checkFileExist = new File(mContext.getFilesDir()
							+ File.separator + fileNameStr);
					LogUtil.d("ZoneFile", mContext.getFilesDir()
							+ File.separator + fileNameStr);
					if (checkFileExist.exists()) {
						LogUtil.d("ZoneFile", "file exists");
					} else {
						LogUtil.d("ZoneFile", "file not exists");
					}
					// Used to delete photo file in SDCard after the photo is saved in
					// internal storage
					deleteLocalPic();
				}
			}
			break;

		case Constant.PHOTO_PICKED_WITH_DATA:
			if (data != null) {

				GetPhoto.startPhotoZoom(AddZoneActivity.this, data.getData(),
						Constant.PHOTO_SIZE);
			}

			break;

		case Constant.PHOTO_PICKED_WITH_DATA_KITKAT:
			if (data != null) {
				GetPhoto.handleAddPicKitKat(res,AddZoneActivity.this, data);

			}

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Delete the local temp file of the photo
	private void deleteLocalPic() {
		// Deletes every file in snapFolder, not only tempFile; a missing or unlistable folder
		// leaves nothing to do.
		if (snapFolder != null && snapFolder.exists()) {
			File[] files = snapFolder.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}
}
