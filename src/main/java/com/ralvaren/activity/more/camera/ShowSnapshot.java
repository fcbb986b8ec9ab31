/*
 * Shows one saved snapshot: the file path and title come from the launching intent's extras, the
 * file is decoded if it exists, and the ImageView is sized to the screen width with a height that
 * keeps the image's aspect ratio.
 */
package com.ralvaren.activity.more.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;

import java.io.File;

public class ShowSnapshot extends BaseActivity {
	Bitmap image;
	String imagePath;
	String imageFolder;
	Bundle intentExtras = null;
	File imgFile;
	private View drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_snapshot);

		if (intentExtras == null) {
			intentExtras = getIntent().getExtras();
		}
		imageFolder = intentExtras.getString("imagefolder");
		// "snapPath" holds the full file path and "imageName" the title.
		imagePath = intentExtras.getString("snapPath");
		ImageView imageView = findViewById(R.id.snapshotImage);
		String imageName = intentExtras.getString("imageName");
		publicBack(this);
		commonTitle(imageName);
		titleStyle("gone");

		imgFile = new File(imagePath);

		// If the file is missing, image stays null.
		if (imgFile.exists()) {
			image = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}

		imageView.setImageBitmap(image);// 将图片显示到ImageView中

		WindowManager wm = getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		int s = dp2px(screenWidth);
		Drawable image_d = new BitmapDrawable(image);
		int width = screenWidth;
		// Example: screen width 1080 px and a 640×480 image give 1080 / 640 = 1.6875, times 480 =
		// 810 px high.
		int height = (int) (((float) width / image_d.getMinimumWidth()) * image_d
				.getMinimumHeight());
		RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(width, height);
		imageView.setLayoutParams(imgparams);
	}

	/**
	 * Multiplies by screen density and adds 0.5 to round to the nearest pixel: 3 dp at density 1.5
	 * gives 4.5 + 0.5 = 5.
	 */
	private int dp2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

}
