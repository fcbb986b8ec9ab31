/*
 * Changes a camera's login password on the hub. The CameraBean comes from the "cam" extra. On the
 * button, update() checks that the input is not empty and sends editCam with the bean's UID and
 * name and the new password. A reply with errno 0 shows a dialog whose OK copies the password into
 * the bean, opens CameraSettingsActivity with the updated bean and finishes. A nonzero errno goes
 * to showAlertDialog as a code, and unparsable JSON shows a generic failure.
 */
package com.ralvaren.activity.more.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class CameraLoginPwdEditActivity extends BaseActivity {

	
	private Bundle bundle = null;
	/**
	 * Kept in a field because the alert's OK handler later copies it into cam.
	 */
	private String conf_pwd_entry;
	
	private CameraBean cam;
	
	private EditText editpwd_three;
	private Button editpwd_update;
	
	private AsyncTaskListener updatelistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			try {
				JSONObject object = new JSONObject(result);

				int errno = object.getInt("errno");
				if (errno == 0) {
					alert(CameraLoginPwdEditActivity.this, res
							.getString(R.string.camerapwd_edit_prompt_2));
				} else {
					showAlertDialog(CameraLoginPwdEditActivity.this, errno);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlertDialog(CameraLoginPwdEditActivity.this, res.getString(R.string.message_operation_failed));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_edit_login_pwd);
		commonTitle(res.getString(R.string.edit_cam_login_password_title));
		titleStyle("gone");
		publicBack(this);
		// bundle is null on every create, so cam is always read from the intent; the extra must be
		// present.
		if (bundle == null) {
			bundle = this.getIntent().getExtras();
			cam = (CameraBean) bundle.getSerializable("cam");
		}
		
		editpwd_three = findViewById(R.id.editpwd_three);
		editpwd_update = findViewById(R.id.editpwd_update);
		
		editpwd_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				update();
				
			}
		});

	}
	


	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void update() {
		hideSoftInputMode(this, editpwd_three);
		conf_pwd_entry = editpwd_three.getEditableText().toString();
		// Only empty input is rejected; whitespace-only text is sent as a password.
		if (conf_pwd_entry.length() == 0) {
			showAlertDialog(CameraLoginPwdEditActivity.this,
					res.getString(R.string.enter_valid_data_prompt));
			return;
		}
		// With no hub selected, nothing is sent and no message appears.
		if(application.getHubBean() != null){
			CameraValues camvalues =  new CameraValues( CameraLoginPwdEditActivity.this, updatelistener);
			camvalues.editCam(application.getHubBean(), this.cam.getCam_uid(), this.cam.getCam_name(), conf_pwd_entry);
		}

	}
	
	private void alert(Context context, String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(res.getString(R.string.message));

		if (str.length() != 0) {
			builder.setMessage(str);
		}

		builder.setMessage(str);
		builder.setIcon(null);

		builder.setPositiveButton(res.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						if(cam != null ){
							cam.setCam_pw(conf_pwd_entry);
						}
						bundle.putSerializable("cam", cam);
						openActivity(CameraSettingsActivity.class, bundle);
						finish();
					}
				});

		AlertDialog dialog = builder.create();
		// The dialog can be closed only with OK, so the bean update and the navigation always
		// happen after success.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
