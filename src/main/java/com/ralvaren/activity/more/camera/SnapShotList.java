/*
 * Lists the file names in the folder given by the "imagefolder" intent extra, and lets the user
 * open or delete one through a popup. onCreate builds the list. onResume and a confirmed delete
 * both reread the folder with getImageFiles and set a fresh ArrayAdapter, so the shared imagenames
 * array lines up with the rows on screen. A row click builds a DialogView holding that row's
 * index. Its show button passes the file path, name and folder to ShowSnapshot, and its delete
 * button goes through delete, which asks for confirmation before removing the file.
 */
package com.ralvaren.activity.more.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;

import java.io.File;

public class SnapShotList extends BaseActivity{

	/**
	 * File names in listing order. A clicked row's index is used directly into this array, so it
	 * is replaced every time the adapter is.
	 */
	String[] imagenames = new String[0];
	ArrayAdapter<String> adapter;
	String imageFolder;
	ListView imageList;
	File imagefolderFile;
	View  prev = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snap_shot_list);
		Bundle extras = getIntent().getExtras();
		publicBack(this);
		commonTitle(res.getString(R.string.snapshots_title));
		titleStyle("gone");
		TextView text = findViewById(R.id.no_data);
		text.setText(res.getString(R.string.no_images));
		// The folder path comes only from this extra, and every file path built later is this
		// value plus "/" plus a name.
		imageFolder = extras.getString("imagefolder");
		imagefolderFile = new File(imageFolder);
		imageList = findViewById(R.id.snapShotList);
		imagenames = getImageFiles();
		// Each row uses the item_cam_local layout and shows one name in its text1 view.
		adapter = new ArrayAdapter<String>(this, R.layout.item_cam_local, R.id.text1, imagenames);
		imageList.setAdapter(adapter);
		// When the array is empty, the no_data text is shown in place of the list.
		imageList.setEmptyView(text);
		imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {

				view.setBackgroundResource(R.drawable.listview_bg);
				// The index is fixed when the popup is built, so its buttons act on whatever name
				// sits at that position of imagenames when they are pressed.
				DialogView dialogView = new DialogView(
						SnapShotList.this, index);
				dialogView.show();
			
			}
		});
	}

	@Override
	protected void onResume() {
		// The folder is read again and handed to a new adapter, so rows and clicks match it.
		imagenames = null;
		imagenames = getImageFiles();
		adapter = new ArrayAdapter<String>(this, R.layout.item_cam_local, R.id.text1, imagenames);
		imageList.setAdapter(adapter);
		super.onResume();
	}

	/**
	 * A full-screen popup for one list position; tapping its background closes it, and each button
	 * closes it after acting.
	 */
	class DialogView {
		private Dialog dialog;

		public DialogView(Activity activity, final int position) {
			dialog = new Dialog(activity,
					R.style.ImageloadingDialogStyle);
			LayoutInflater inflater = LayoutInflater.from(activity);
			final RelativeLayout dialogView = (RelativeLayout) inflater
					.inflate(R.layout.cam_local_dialog, null);
			dialogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Button showBtn = dialogView.findViewById(R.id.show);
			Button deleteBtn = dialogView.findViewById(R.id.delete);
			
			showBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check skips an empty list; for folder "/x/snap" and a row named "a.jpg",
					// snapPath becomes "/x/snap/a.jpg".
					if (imagenames.length > 0) {
						String snapPath = imageFolder + "/"
								+ imagenames[position];
						String imageName = imagenames[position];
						Bundle bundle = new Bundle();
						bundle.putString("snapPath", snapPath);
						bundle.putString("imageName", imageName);
						bundle.putString("imagefolder", imageFolder);
						openActivity(ShowSnapshot.class, bundle);
						dialog.dismiss();
					}
				}
			});
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// delete only opens a confirm dialog, so this popup closes while that question
					// is still open.
					String snapPath = imageFolder + "/" + imagenames[position];
					delete(snapPath);
					dialog.dismiss();
				}
			});
			// Both the back key and a tap outside the popup cancel it.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(dialogView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			dialog.setFeatureDrawableAlpha(0, 0);
		}

		public void show() {
			dialog.show();
		}

		public void hide() {
			dialog.dismiss();
		}

		public void setOnKeyListener(View.OnKeyListener onKeyListener) {
			
		}
	}

	/**
	 * Returns bare names, not paths, in whatever order listFiles gives them, which is unsorted; a
	 * missing or unreadable folder (listFiles gives null) and an empty one both yield an empty
	 * array, never null.
	 */
	private String[] getImageFiles() {
		File[] files = imagefolderFile.listFiles();

		String[] imagenames = new String[0];
		if (files != null && files.length > 0) {
			imagenames = new String[files.length];
			if (files.length != 0) {
				for (int i = 0; i < imagenames.length; i++) {
					imagenames[i] = files[i].getName();
				}
			}
		}
		return imagenames;
	}

	/**
	 * Only the Yes button removes anything; afterwards the folder is reread and a new adapter is
	 * set, so row indexes match the remaining names.
	 */
	private void delete(final String imagePath) {

		AlertDialog.Builder builder = new AlertDialog.Builder(SnapShotList.this);
		builder.setTitle(res.getString(R.string.message));
		builder.setMessage(res.getString(R.string.delete_snapshots_prompt));

		builder.setPositiveButton(res.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						File file = new File(imagePath);
						// A file that is already gone is skipped, but the list is still refreshed
						// below.
						if (file.exists()) {
							file.delete();
						}
						imagenames = null;
						imagenames = getImageFiles();
						adapter = new ArrayAdapter<String>(SnapShotList.this,
								R.layout.item_cam_local, R.id.text1,
								imagenames);
						imageList.setAdapter(adapter);
					}

				});
		builder.setNegativeButton(res.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		builder.create().show();

	}

}
