/*
 * Collects a name, email and password for a new account and checks them on the device. It then
 * sends them through UserValues.register. reglistener receives the server reply, and getRegResult
 * either opens the success screen or shows an error dialog. One shared filter keeps typed spaces
 * out of both password fields.
 */
package com.ralvaren.activity.others;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.UserValues;
import com.ralvaren.utils.network.NetWorkHelper;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegistrationActivity extends BaseActivity {

	private String TAG = "RegistrationActivity";
	private EditText name, email, enterPassword, retypePassword;
	private Button singUp;
	
	private AsyncTaskListener reglistener = new AsyncTaskListener() {
		
		@Override
		public void onTaskComplete(String result) {
			// The raw reply string is handed straight to getRegResult.
			getRegResult(result);
		}
	};
	
	private InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// When the inserted text is exactly one space, returning "" drops it, and null accepts
			// any other input unchanged. A multi-character insertion containing spaces, such as
			// pasted " a b", still passes.
			if(source.equals(" ")) {
				return "";
			}
				return null;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		initView();
	}
	
	
	/**
	 *初始化页面参数 
	 */
	private void initView() {
		//头部
		this.titleStyle("gone");
		this.commonTitle(res.getString(R.string.user_registration_title));
		this.publicBack(this);
		this.name = this.findViewById(R.id.re_name);
		this.email = this.findViewById(R.id.re_email);
		this.enterPassword = this.findViewById(R.id.re_enter_password);
		this.enterPassword.setFilters(new InputFilter[]{filter});
		this.retypePassword = this.findViewById(R.id.re_retype_password);
		this.retypePassword.setFilters(new InputFilter[]{filter});
		this.singUp = this.findViewById(R.id.re_sing_up);
		this.singUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signUp();
			}
		});
	}
	
	/**
	 * 处理注册返回
	 * @param result
	 */
	private void getRegResult(String result) {
		try {
			JSONObject dataJsonObject = new JSONObject(result);
			// errno 0 means success, and any other value goes to the numeric showAlertDialog
			// overload. A reply without errno, or one that is not JSON, is only printed and shows
			// nothing.
			int error_num = dataJsonObject.getInt("errno");
			if (error_num == 0) {
				openActivity(RegistrationSuccessActivity.class,null);
			
			} else {
				showAlertDialog(RegistrationActivity.this, error_num);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 注册方法
	 */
	private void signUp() {
		
		if (!NetWorkHelper.isNetworkAvailable(RegistrationActivity.this)) {
			showAlertDialog(this, res.getString(R.string.common_network_disconnected));
		} else {
			// The checks run in order and only the first failure is shown: all four fields filled,
			// name at least 4 characters, password at least 8, passwords equal. For example, name
			// "abc" with everything else valid stops at prompt 2.
			if (name.getEditableText().toString().length() == 0 || email.getEditableText().toString().length() == 0 || enterPassword.getEditableText().toString().length() == 0
					|| retypePassword.getEditableText().toString().length() == 0) {
				showAlertDialog(this, res.getString(R.string.user_registration_prompt_1));
			} else if (this.name.getEditableText().length() < 4) {
				showAlertDialog(this, res.getString(R.string.user_registration_prompt_2));
			} else if (this.enterPassword.getEditableText().length() < 8) {
				showAlertDialog(this, res.getString(R.string.user_registration_prompt_3));
			} else if (!this.enterPassword.getEditableText().toString().equals(this.retypePassword.getEditableText().toString())) {
				showAlertDialog(this, res.getString(R.string.user_registration_prompt_4));
			} else {
				// Spaces are removed from the email. The retyped password is sent, which equals
				// the entered one at this point.
				new UserValues(RegistrationActivity.this, reglistener, "").register(name.getEditableText().toString(), email.getEditableText().toString().replaceAll(" ", ""), retypePassword.getEditableText().toString());
			}
		}

	}


}
