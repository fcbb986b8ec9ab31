/*
 * Confirmation screen shown after a camera is added. It reads the name, UID and password from the
 * extras. It hides the back button and swallows the back key, so the user leaves only through
 * gotoCam, which opens MainActivity with isshowcam set and finishes, or through gotosetwifi.
 */
package com.ralvaren.activity.more.camera;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ralvaren.activity.R;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseActivity;

public class CameraAddSucc extends BaseActivity {

	private String cameraID = null;

	private String cameraPW = null;

	private String cameraName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cam_complete);
		Button back = findViewById(R.id.common_back);
		back.setVisibility(View.GONE);
		
		Bundle bundle = this.getIntent().getExtras();
		cameraName = bundle.getString("cameraName");
		cameraID = bundle.getString("cameraUID");
		cameraPW = bundle.getString("cameraPswd");
		
		commonTitle(res.getString(R.string.camwifi_setup_title));
		titleStyle("gone");
	}
	
	public void gotoCam(View v){
		openActivity(MainActivity.class,null);
		MainActivity.isshowcam = true;
		finish();
	}
	
	public void gotosetwifi(View v){
		// Forwards the three values under the same keys CameraAddPreview used; this screen is not
		// finished here.
		Bundle bundle = new Bundle();
		bundle.putString("cameraName", cameraName);
		bundle.putString("cameraUID", cameraID);
		bundle.putString("cameraPswd", cameraPW);
		
		openActivity(CamWifiSetup.class, bundle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed on this screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

}
