/*
 * Asks the server to reset the password for a typed email address and reports the outcome in an
 * alert. Submit checks the network and that the field is not empty, then calls
 * UserValues.resetPassword. The reply comes back through forgotlistener to getForgotResult, which
 * reads errno.
 */
package com.ralvaren.activity.others;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.UserValues;
import com.ralvaren.utils.network.NetWorkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
	private EditText email;
	private AsyncTaskListener forgotlistener=new  AsyncTaskListener() {
		
		@Override
		public void onTaskComplete(String result) {
			getForgotResult(result);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		email=findViewById(R.id.femail);
		commonTitle(res.getString(R.string.forgot_password_title));
		titleStyle("gone");
		publicBack(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelbtn:
			// Returns when the activity is already finishing, so a repeated tap does not start a
			// second finish.
			if (this instanceof Activity) {
	            if (this.isFinishing()) {
	                return;
	            }
	        }
			animFinish();
			break;
		case R.id.submitbtn:
			if(!NetWorkHelper.isNetworkAvailable(this)){
				showAlertDialog(this, res.getString(R.string.common_network_disconnected));
			}else{
				// The emptiness check uses the raw text, while the address sent has every space
				// removed.
				if(email.getEditableText().toString().length()==0){
					showAlertDialog(this, res.getString(R.string.forgot_password_prompt_1));
				}else{
					new UserValues(ForgotPasswordActivity.this, forgotlistener, "").resetPassword(email.getEditableText().toString().replaceAll(" ", "")) ;
				}
			}
			break;
		default:
			break;
		}
	}
	private void getForgotResult(String result){
		try {
			JSONObject json = new JSONObject(result);
			int errno = json.getInt("errno");
			// errno 0 shows the confirmation prompt and any other value is passed to
			// showAlertDialog; a reply that is not valid JSON is only logged.
			if(errno==0){
				showAlertDialog(this, res.getString(R.string.forgot_password_prompt_2));
			}else{
				showAlertDialog(this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
