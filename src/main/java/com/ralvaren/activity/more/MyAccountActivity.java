/*
 * Shows the account's name and email and offers log-out and account deletion. Log-out asks for
 * confirmation, removes the stored push registration on the server if there is one, then calls
 * logout. Deletion asks for the password, compares it with the stored one and calls deleteUser.
 * Both success callbacks reset the alarm and login preferences and end in logOut. logOut clears
 * the local push registration, drops the MainActivity connection and user state, and returns to
 * the login screen.
 */
package com.ralvaren.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.others.LoginActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.PushNoteValues;
import com.ralvaren.data.json.values.UserValues;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity {

	private Button logout;
	private SharedPreferences alarmSharedPreference;
	private LinearLayout deleteLayout;
	/**
	 * Loaded only in the two dialog handlers, before any request is sent; logOut writes through
	 * it, so any new path that reaches logOut must load it first.
	 */
	private SharedPreferences skylink_pushnote_data;

	private TextView nameText;
	private TextView emailText;
	/**
	 * Read once from the UserBean in onCreate. The deletion dialog compares the typed text with it
	 * and sends it to deleteUser.
	 */
	private String accountPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		titleStyle("gone");
		commonTitle("My Account");
		publicBack(this);
		nameText = findViewById(R.id.my_account_name);
		emailText = findViewById(R.id.my_account_address);
		logout = findViewById(R.id.log_out_btn);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show();
			}
		});
		deleteLayout = findViewById(R.id.my_account_delete);
		deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		nameText.setText(application.getUserBean().getUser_name());
		emailText.setText(application.getUserBean().getUser_email());
		accountPsw = application.getUserBean().getUser_password();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 删除推送数据后的异步回调，随后退出登录
	 */
	private AsyncTaskListener delPushData = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			// Log-out goes ahead whatever the push-deletion reply says; the result is not read.
			new UserValues(MyAccountActivity.this, logoutlistener, "").logout();
		}
	};

	private void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(R.string.message));
		builder.setMessage(res.getString(R.string.select_hub_prompt_3));
		builder.setIcon(null);
		builder.setPositiveButton(res.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (application.getUserBean() != null) {
							skylink_pushnote_data = getSharedPreferences(
									"skylink_pushnote_data", MODE_PRIVATE);
							String register_id = skylink_pushnote_data
									.getString("registration_id", "");
							// The "" default means no registration is stored, so the server push
							// deletion is skipped.
							if (!register_id.equals("")) {
								PushNoteValues values = new PushNoteValues(
										MyAccountActivity.this, delPushData, "");
								values.deletePushData(register_id);
							} else {
								new UserValues(MyAccountActivity.this,
										logoutlistener, "").logout();
							}
						}
					}
				});

		builder.setNegativeButton(res.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		AlertDialog myDialog = builder.create();
		// The dialog can only be closed with its buttons.
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();
	}

	/**
	 * 点击“是”后的退出异步回调方法
	 */
	private AsyncTaskListener logoutlistener = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			try {
				JSONObject json = new JSONObject(result);
				int errno = json.getInt("errno");
				if (errno == 0) {
					alarmSharedPreference = getSharedPreferences(
							"alarm_moment_message", MODE_PRIVATE);
					// Writes alarm_status 4 into the alarm_moment_message preferences before
					// leaving.
					alarmSharedPreference.edit().putInt("alarm_status", 4)
							.commit();
					boolean ischeckbox = loginSharedPreference.getBoolean(
							"is_remember_pwd", false);
					SharedPreferences.Editor loginEditor = loginSharedPreference.edit();
					// The saved password is kept only when is_remember_pwd is true. Auto login is
					// always turned off.
					if (!ischeckbox) {
						loginEditor.putString("last_loggedinuser_pwd", "");
					}
					loginEditor.putBoolean("is_auto_login", false);
					loginEditor.commit();
					logOut();
				} else {
					// On a nonzero errno, the user stays logged in and no preference is changed.
					showAlertDialog(MyAccountActivity.this, errno);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void logOut() {
		SharedPreferences.Editor pushNoteData = skylink_pushnote_data.edit();
		// Registration id and time are blanked, so show() later finds no registration stored.
		pushNoteData.putString("registration_id", "");
		pushNoteData.putString("registration_time", "");
		pushNoteData.commit();
		// The connection is disconnected and set to null only when it is connected; a non-null but
		// disconnected connection stays set.
		if (MainActivity.sConnection != null) {
			if (MainActivity.sConnection.isConnected()) {
				MainActivity.sConnection.disconnect();
				MainActivity.sConnection = null;
			}
		}
		// User and hub are cleared from the application before it exits and the login screen
		// opens.
		application.setUser(null);
		application.setHubBean(null);
		application.exit(this);
		openActivity(LoginActivity.class, null);
		finish();
	}

	private AsyncTaskListener deleteAccountListenter = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			try {
				JSONObject json = new JSONObject(result);
				int errno = json.getInt("errno");
				// message is read before errno, so a reply without it ends in the catch with no
				// action, even when errno is 0.
				String message = json.getString("message");
				if (errno == 0) {
					alarmSharedPreference = getSharedPreferences(
							"alarm_moment_message", MODE_PRIVATE);
					alarmSharedPreference.edit().putInt("alarm_status", 4)
							.commit();
					boolean ischeckbox = loginSharedPreference.getBoolean(
							"is_remember_pwd", false);
					SharedPreferences.Editor loginEditor = loginSharedPreference.edit();
					if (!ischeckbox) {
						loginEditor.putString("last_loggedinuser_pwd", "");
					}
					loginEditor.putBoolean("is_auto_login", false);
					loginEditor.commit();
					logOut();
				} else {
					// Shows the server's message text rather than the errno-based alert that
					// log-out uses.
					showAlertDialog(MyAccountActivity.this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void showDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_view, null);
		final EditText edit = (EditText) textEntryView
				.findViewById(R.id.dialog_et);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("Enter Password to Continue").setView(textEntryView)
				.setPositiveButton(res.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Exact, case-sensitive match with the password stored at
								// onCreate.
								if (!edit.getText().toString().equals(accountPsw)) {
								showAlertDialog(MyAccountActivity.this,
										"The password is incorrect !");
								} else {
									skylink_pushnote_data = getSharedPreferences("skylink_pushnote_data", MODE_PRIVATE);
									new UserValues(MyAccountActivity.this, deleteAccountListenter, "").deleteUser(accountPsw);
								}
								// Hides the keyboard after either outcome.
								hideSoftInputMode(MyAccountActivity.this, edit);
							}
						})
				.setNegativeButton(res.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						}).setCancelable(false).create();
		dialog.show();
	}

}
