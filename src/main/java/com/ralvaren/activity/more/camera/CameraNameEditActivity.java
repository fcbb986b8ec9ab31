/*
 * Renames a camera, reusing the timer-edit layout. The field is prefilled with the current name
 * from the CameraBean in the "cam" extra. Save sends editCam with the UID, the new name and the
 * current password. errno 0 opens GetCamerasActivity and finishes; any other value goes to
 * showAlertDialog as a code, and JSON errors are only printed.
 */
package com.ralvaren.activity.more.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.CameraBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.CameraValues;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraNameEditActivity extends BaseActivity {

	private EditText name;
	private Button save;
	private Bundle bundle;
	private CameraBean cam;

	
	private AsyncTaskListener camnamelistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getCamNameResult(result);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_timer_edit);
		commonTitle(res.getString(R.string.camwifi_setup_title));
		titleStyle("gone");
		publicBack(this);
		save = findViewById(R.id.add_timer_continue);	
		name = findViewById(R.id.add_timer_name);
		if(bundle == null){
			bundle = this.getIntent().getExtras();
			cam = (CameraBean) bundle.getSerializable("cam");
		}
		// cam must not be null here, so the "cam" extra is required.
		name.setText(cam.getCam_name());
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String temp = name.getEditableText().toString();
				// An empty name or a missing hub is ignored without any message.
				if (temp.length() > 0 &&  application.getHubBean() != null) {
					CameraValues camvalues =  new CameraValues( CameraNameEditActivity.this, camnamelistener);
					camvalues.editCam(application.getHubBean(), CameraNameEditActivity.this.cam.getCam_uid(), temp, CameraNameEditActivity.this.cam.getCam_pw());
				} 

			}
		});
		
	}
	private void getCamNameResult(String result) {
		Log.i("result:",result);
		try {
			JSONObject object = new JSONObject(result);

			int errno = object.getInt("errno");
			if (errno == 0) {
				openActivity(GetCamerasActivity.class, null);
				finish();
			} else {
				showAlertDialog(CameraNameEditActivity.this,errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
