/*
 * Lets the user set the keypad password on the currently selected hub. Input filters limit the
 * field to the digits 1 to 4, at most eight of them. On save the length is checked for exactly
 * eight before KeypadValues.setKeypad sends it with the hub. The JSON reply's errno decides
 * whether a success prompt or an error dialog is shown.
 */
package com.ralvaren.activity.more.keypad;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.KeypadValues;
import com.ralvaren.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyPadSettingsActivity extends BaseActivity {

	private TextView plu_name;
	private LinearLayout keypad_password;
	private EditText add_timer_name;
	private Button add_timer_continue;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_timer_edit);
		this.commonTitle(this.res.getString(R.string.keypad_password_title));
		this.titleStyle("gone");
		this.publicBack(this);
		plu_name = this.findViewById(R.id.plu_name);
		plu_name.setText(res.getString(R.string.password_colon));

		keypad_password = (LinearLayout) this
				.findViewById(R.id.keypad_password);
		keypad_password.setVisibility(View.VISIBLE);

		add_timer_name = this.findViewById(R.id.add_timer_name);
		// MyInputFilter strips any character outside "1234", and LengthFilter cuts input past
		// eight, so typing "1259" leaves "12".
		InputFilter[] filters = {
				new MyInputFilter("1234"),
				new InputFilter.LengthFilter(8) }; // 密码只支持8个1-4的数字
		add_timer_name.setFilters(filters); // 密码可以设置范围

		// The number keyboard still offers every digit; only the filter keeps out 0 and 5 to 9.
		add_timer_name.setInputType(InputType.TYPE_CLASS_NUMBER);

		add_timer_continue = (Button) this
				.findViewById(R.id.add_timer_continue);
		add_timer_continue.setText(res.getString(R.string.save));
		add_timer_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password = add_timer_name.getEditableText().toString();
				Utils.hideSoftInputMode(KeyPadSettingsActivity.this,
						add_timer_name);
				// The filters cap the length but cannot force a minimum, so a short entry such as
				// "1234" is rejected here.
				if (password.length() != 8) {
					showAlertDialog(KeyPadSettingsActivity.this,
							res.getString(R.string.keypad_password_prompt_1));
				} else {
					// The hub is read at click time, so one selected after this screen opened is
					// still used.
					if (application.getHubBean() != null) {
						new KeypadValues(KeyPadSettingsActivity.this,
								keypadlistener).setKeypad(
								application.getHubBean(), password);
					} else {
						showAlertDialog(KeyPadSettingsActivity.this,
								res.getString(R.string.no_hub_is_selected_prompt));
					}
				}

			}
		});

	}

	private AsyncTaskListener keypadlistener = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			getKeyPadResult(result);
		}
	};

	private void getKeyPadResult(String result) {
		Log.i("result:", result);
		try {
			JSONObject jObj = new JSONObject(result);
			// If errno is missing or the reply is not JSON, the exception is only printed and no
			// dialog appears.
			int errno = jObj.getInt("errno");
			if (errno == 0) {
				this.showAlertDialog(this,
						res.getString(R.string.keypad_password_prompt_2));
			} else {
				this.showAlertDialog(this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only isAllowed is overridden; the base LoginFilter calls it for each typed or pasted
	 * character and drops those it rejects.
	 */
	class MyInputFilter extends LoginFilter.UsernameFilterGeneric {

		private String mAllowedChars;

		public MyInputFilter(String allowedChars) {
			mAllowedChars = allowedChars;
		}

		@Override
		public boolean isAllowed(char c) {
			// A character passes only if it appears in the allowed string.
			if (mAllowedChars.indexOf(c) != -1) {
				return true;
			}
			return false;
		}

	}
}
