/*
 * Plays a folder of numbered image frames as an animation in the snapshot layout. onCreate lists
 * and sorts the frame names and, if there are any, starts runnable, which shows one frame every
 * 200 ms and resizes the view to screen width each time. Two bitmap fields alternate by frame
 * parity, so the previous frame's bitmap is recycled only after the new one is on screen.
 * onDestroy stops the posting.
 */
package com.ralvaren.activity.more.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ShowVedios extends BaseActivity {
	String imagenames[];

	String imageFolder;
	File imagefolderFile;
	Bitmap image1, image2;
	File imgFile;
	ImageView imageView;
	boolean videoFlag = false;
	int num = 0;
	Handler handler = new Handler();
	Bundle intentExtras = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_snapshot);

		if (intentExtras == null) {
			intentExtras = getIntent().getExtras();
		}
		// Here the "imagePath" extra names the folder that holds the frames.
		imageFolder = intentExtras.getString("imagePath");

		imagefolderFile = new File(imageFolder);

		imagenames = getImageFiles();
		imageView = findViewById(R.id.snapshotImage);
		String imageName = intentExtras.getString("imageName");

		publicBack(this);
		commonTitle(imageName);
		titleStyle("gone");

		// an empty folder yields no frames to play
		if (imagenames != null) {
			handler.postDelayed(runnable, 200);
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Frames play in the order of their numbers, as getImageFiles sorts them.
			imgFile = new File(imageFolder + "/" + imagenames[num]);
			if (imgFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Drawable image_d = null;
				// Even frames go to image1 and odd frames to image2, so the bitmap being replaced
				// is recycled after the new background is set.
				if ((num % 2) == 0) {
					image1 = BitmapFactory.decodeFile(
							imgFile.getAbsolutePath(), options);
					image_d = new BitmapDrawable(image1);
					imageView.setBackground(image_d);
					if (image2 != null) {
						image2.recycle();
					}
				} else {
					image2 = BitmapFactory.decodeFile(
							imgFile.getAbsolutePath(), options);
					image_d = new BitmapDrawable(image2);
					imageView.setBackground(image_d);
					if (image1 != null) {
						image1.recycle();
					}

				}

				WindowManager wm = getWindowManager();
				int screenWidth = wm.getDefaultDisplay().getWidth();
				int screenHeight = wm.getDefaultDisplay().getHeight();
				int s = dp2px(screenWidth);
				int width = screenWidth;
				// Height keeps the frame's aspect ratio at screen width, the same sizing that
				// ShowSnapshot uses.
				int height = (int) (((float) width / image_d
						.getMinimumWidth()) * image_d.getMinimumHeight());
				RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(width, height);
				imageView.setLayoutParams(imgparams);
			}
			// On the last frame num stops advancing, but the task still reposts itself, so the
			// final frame is decoded and shown again every 200 ms until onDestroy removes the
			// callback.
			if (num == imagenames.length - 1) {
				handler.removeCallbacks(runnable);
			} else {
				num++;
			}

			handler.postDelayed(this, 200);
		}
	};

	private int dp2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	protected void onDestroy() {
		// Removes any pending frame task so none runs after the activity is gone.
		handler.removeCallbacks(runnable);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Returns bare file names in frame order (0.png, 1.png, ... 10.png), or null when the path is
	 * not a readable directory or has no entries. videoFlag is set only when names are found.
	 */
	private String[] getImageFiles() {
		File[] files = imagefolderFile.listFiles();
		if (files != null && files.length > 0) {
			videoFlag = true;
			// Holds bare names, not paths; runnable joins each name to imageFolder.
			String[] vediofiles = new String[files.length];

			if (files.length != 0) {
				for (int j = 0; j < vediofiles.length; j++) {
					vediofiles[j] = files[j].getName();
				}
				Arrays.sort(vediofiles, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						// Shorter names sort first, so "9.png" (5 chars) comes before "10.png" (6
						// chars); names of equal length such as "3.png" and "4.png" fall back to
						// string order.
						return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
					}
				});

			}
			return vediofiles;

		}

		return null;
	}

}
