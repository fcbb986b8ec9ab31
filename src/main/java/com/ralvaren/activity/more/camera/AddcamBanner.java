/*
 * Shows an introduction screen whose layout buttons call goBack to close it or goContinue to open
 * CreateNewCamera.
 */
package com.ralvaren.activity.more.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;

public class AddcamBanner extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcam_banner);
	}
	
	public void goBack(View view) {
		finish();
	}
	
	public void goContinue(View view) {
		Intent intent = new Intent(getApplicationContext(), CreateNewCamera.class);
		// The new-task flag is needed because the start goes through the application context,
		// which is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
	}
}
