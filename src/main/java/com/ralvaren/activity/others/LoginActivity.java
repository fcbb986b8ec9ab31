/*
 * Runs the login screen and the push registration that follows a successful sign-in. Saved
 * preferences fill in the fields, and can trigger an automatic sign-in. UserValues.login sends the
 * credentials, and on errno 0 getLoginResult stores the user and starts a chain: fetch the
 * server's push tokens, get the FCM token, then send it to the backend only if it is not already
 * listed. The token is saved with the app version in a private preferences file. The static regid
 * and locale fields carry the current token and display language between callbacks and instances.
 */
package com.ralvaren.activity.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.UserBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;
import com.ralvaren.data.json.values.PushNoteValues;
import com.ralvaren.data.json.values.UserValues;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.utils.Utils;
import com.ralvaren.utils.log.LogUtil;
import com.ralvaren.utils.network.NetWorkHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	Context                context;
	AtomicInteger          msgId = new AtomicInteger();
	/**
	 * Latest FCM token, set by register(); it becomes "" when the token request fails, and
	 * sendRegistrationIdToBackend sends this value.
	 */
	public static String   regid;
	private EditText            userNameE;
	private EditText            passWordE;
	private CheckBox            remember_pwd;
	private CheckBox            auto_login;
	private Button              signIn;
	private Button              forgotPassword;
	private Button              createAccount;
	private Button              switchLanguage;
	private String              s_Email;
	/**
	 * Only created in initView when application and dao are both non-null; isHubListener depends
	 * on it.
	 */
	private AutoLoginMethord    methord;
	private HubDao               dao=null;
	@SuppressWarnings("deprecation")
	private static Locale locale;
	/**
	 * Null until getPushTokenListener runs; an empty result gives an empty array, and a parse
	 * failure after allocation leaves the remaining entries null.
	 */
	private  String[] tokens;

	/**
	 * Logs the add-token response and parses errno; nothing else acts on it.
	 */
	private AsyncTaskListener addpushdataListener=new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			Log.i("addpushdataListener:",result);
			int errno=-999;
			try {
				errno=new JSONObject(result).getInt("errno");
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	private AsyncTaskListener delpushdataListener=new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			Log.i("pushdataListener:",result);
			try {
				JSONObject jsonobj=new JSONObject(result);
				if(jsonobj.getInt("errno")==0){
					new PushNoteValues(LoginActivity.this,addpushdataListener,"show").addPushData(regid);
				}else{
					new PushNoteValues(LoginActivity.this,addpushdataListener,"show").addPushData(regid);

				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	};

	/**
	 * Routes the login response to getLoginResult.
	 */
	private  AsyncTaskListener listener=new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			getLoginResult(result);
		}
	};
	/**
	 * Passes the getHub response to methord for device checking.
	 */
	private  AsyncTaskListener isHubListener=new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			methord.autoDeviceCheck(result);
		}
	};

	/**
	 * The language and brand requests ignore their responses.
	 */
	private AsyncTaskListener setLanguageCallback = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {

		}
	};
	private AsyncTaskListener setUserBrandCallback = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {

		}
	};
	/**
	 * AsyncTask listener
	 */
	private AsyncTaskListener getPushTokenListener=new AsyncTaskListener() {
		// Builds tokens from each "push_token" in the "data" array, e.g.
		// {"data":[{"push_token":"a"},{"push_token":"b"}]} gives ["a","b"], then calls register
		// whether or not parsing succeeded.
		@Override
		public void onTaskComplete(String result) {
			Log.i("PushTokenList:",result);
			if(result.equals("")){
				tokens =new String[]{};
			} else{
				try {
					JSONObject json = new JSONObject(result);
					JSONArray array = json.getJSONArray("data");
					tokens =new String[array.length()];
					for(int i = 0; i<array.length();i++){
						JSONObject json2 = array.getJSONObject(i);
						String pushToken=json2.getString("push_token");
						tokens[i]=pushToken;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			register();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// Must run after initView, since it writes into the bound views and may call signIn.
		isRememberPwdOrAutoLogin();
	}

	private void initView() {
		// The dao is created once and reused if initView runs again.
		if(dao ==null){
			dao =new HubDao(this);
		}
		if(application!=null&& dao !=null){

			methord=new AutoLoginMethord(this,this, application, dao);
		}
		userNameE        =findViewById(R.id.lo_username);
		passWordE        =findViewById(R.id.lo_password);
		remember_pwd     =findViewById(R.id.remember_pwd);
		auto_login       =findViewById(R.id.auto_login);
		signIn           =findViewById(R.id.lo_sign_in);
		forgotPassword   =findViewById(R.id.lo_forgot_password);
		createAccount    = this.findViewById(R.id.create_account);
		switchLanguage = findViewById(R.id.switch_language_button);
		switchLanguage.setOnClickListener(this);
		signIn.setOnClickListener(this);
		createAccount.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		context=getApplicationContext();
		// Turning auto sign-in on also checks remember_pwd, because auto sign-in needs the saved
		// password; turning it off leaves remember_pwd unchanged.
		auto_login.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == true) {
					loginSharedPreference.edit().putBoolean("is_auto_login", true).commit();
					if(!remember_pwd.isChecked())remember_pwd.setChecked(true);
				} else {
					loginSharedPreference.edit().putBoolean("is_auto_login", false).commit();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on each resume, which also refreshes the static locale that the language
		// button reads.
		setSystemLanguage();
		checkPlayServices();
	}

	/**
	 * Restores the last user name, restores the password only when is_remember_pwd is set, and
	 * signs in at once when is_auto_login is set. Focus goes to the user name field if it is
	 * empty, otherwise to the password field.
	 */
	private void isRememberPwdOrAutoLogin(){
		userNameE.setText(loginSharedPreference.getString("last_loggedinuser", ""));
		if(loginSharedPreference.getBoolean("is_remember_pwd", false)) {
			remember_pwd.setChecked(true);
			passWordE.setText(loginSharedPreference.getString("last_loggedinuser_pwd",""));
		}
		if(loginSharedPreference.getBoolean("is_auto_login", false)) {
			auto_login.setChecked(true);
			signIn();
		}

		if(userNameE.getEditableText().length() == 0) {
			userNameE.requestFocus();
		} else {
			passWordE.requestFocus();
		}
	}

	/**
	 * Maps the stored language type to a Locale: th_th gives th_TH, ro_ro gives ro_RO, and
	 * anything else gives US. It then resets the visible texts, which were set under the previous
	 * locale.
	 */
	public void setSystemLanguage(){
		String languageType = Utils.getLanguageType(this).toString();
		Log.i("TAG","languageType: "+languageType);
		if(languageType.toLowerCase().equals("th_th")) {
			locale = new Locale("th", "TH");
		} else  if(languageType.toLowerCase().equals("ro_ro")) {
			locale = new Locale("ro", "RO");
		} else if(languageType.equals(Locale.US.toString().toLowerCase())) {
			locale = Locale.US;
		} else {
			locale =  Locale.US;
		}
		changeLang(locale);
		userNameE.setHint(getString(R.string.email));
		passWordE.setHint(getString(R.string.password));
		remember_pwd.setText(getString(R.string.rmb_pwd));
		auto_login.setText(getString(R.string.auto_sign_in));
		signIn.setText(getString(R.string.sign_in));
		forgotPassword.setText(getString(R.string.forgot_password));
	}

	/**
	 * Persists the choice before restarting, so the new LoginActivity picks it up in
	 * setSystemLanguage on resume; finishing and restarting makes the layout load under the new
	 * configuration.
	 */
	public void switchLanguage(Locale locale) {
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		config.locale = locale;
		Utils.setLanguageType(this,locale);
		res.updateConfiguration(config, dm);
		((Activity) mContext).finish();
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Deletes recursively, removing children before their parent because a directory can only be
	 * deleted when empty. When listFiles returns null or nothing, the directory is deleted
	 * directly; failed deletes are not reported.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if ((childFiles == null) || (childFiles.length == 0)) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * Checks only when the push type is "fcm"; other push types return true. A resolvable error
	 * shows the Play Services dialog, any other error finishes the activity, and both return
	 * false.
	 */
	private boolean checkPlayServices()
	{
		if(application.getPushType().equals("fcm")) {
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(this);
			if(result != ConnectionResult.SUCCESS)
			{
				if(googleAPI.isUserResolvableError(result))
				{
					googleAPI.getErrorDialog(this, result, Constant.PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
				else
				{
					Log.i("check Google Play", "This device is not supported.");
					finish();
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * errno starts at -999, so a response that fails to parse shows the alert with -999. A failure
	 * after errno was read as 0, such as a missing "data" field, shows the alert with 0.
	 */
	private void getLoginResult(String s) {
		Log.i("result:",s);
		int errno=-999;
		try {
			JSONObject json = new JSONObject(s);
			errno = json.getInt("errno");
			if(errno == 0) {
				s_Email   =json.getJSONObject("data").getString("email");
				String u_name=json.getJSONObject("data").getString("full_name");
				// Stores the email returned by the server rather than the typed text.
				loginSharedPreference.edit().putString("last_loggedinuser", s_Email).commit();  ///记录最后一个登录的用户
				rememberPassword(remember_pwd.isChecked());
				UserBean user=new UserBean();
				user.setUser_email(s_Email);
				user.setUser_name(u_name);
				user.setUser_password(passWordE.getText().toString());
				application.setUser(user);
				// Starts the push chain: getPushTokenListener, then register, then the FCM token,
				// then the backend.
				getPushToken();
				// Each request has its own callback; only the getHub response is acted on.
				new HubValues(LoginActivity.this, setLanguageCallback, "").setLanguage("0");
				new HubValues(LoginActivity.this, setUserBrandCallback, "").setUserBrand("0");
				new HubValues(this, isHubListener, "").getHub();
			} else{
				showAlertDialog(this, errno);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showAlertDialog(this, errno);
		}
	}

	/**
	 * A true flag stores the current password text; false clears the stored password to "".
	 */
	private void rememberPassword(boolean isRememberPassword) {
		if(isRememberPassword==true)
		{
			loginSharedPreference.edit().putBoolean("is_remember_pwd", true).commit();
			loginSharedPreference.edit().putString("last_loggedinuser_pwd", passWordE.getEditableText().toString()).commit();
		}else
		{
			loginSharedPreference.edit().putBoolean("is_remember_pwd", false).commit();
			loginSharedPreference.edit().putString("last_loggedinuser_pwd", "").commit();
		}
	}

	/**
	 * If the FCM token is missing from tokens, or tokens is null, it is sent to the backend and
	 * stored. If it is already listed, it is only stored locally. A failed token request stores
	 * nothing.
	 */
	private void register(){
		if (checkPlayServices()){
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (!task.isSuccessful()){
								Log.w("getInstenceID", "getInstanceId failed", task.getException());
								regid = "";
								return;
							}
							regid = task.getResult();
							if(tokens != null){
								if(! Arrays.asList(tokens).contains(regid)) {
									sendRegistrationIdToBackend();
								} else {
									storeRegistrationId(LoginActivity.this, regid);
								}
							}else {
								sendRegistrationIdToBackend();
							}
						}
					});
		} else {
			Log.i("GCM", "No valid Google Play Services APK found.");
		}
	}

	private void signIn(){
		if( NetWorkHelper.isNetworkAvailable(this) == false)
		{
			showShortToast(res.getString(R.string.common_network_disconnected));
			return;
		}
		if(userNameE.getEditableText().toString().length()==0||passWordE.getEditableText().toString().length()==0)
		{
			showAlertDialog(LoginActivity.this, res.getString(R.string.sign_in_prompt));
			return;
		}
		UserValues model=new UserValues(LoginActivity.this,listener,"");
		String _user_name = userNameE.getEditableText().toString().replaceAll(" ","");
		model.login(_user_name, passWordE.getEditableText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lo_sign_in:
				signIn();
				break;
			case R.id.lo_forgot_password:
				openActivity(ForgotPasswordActivity.class, null);
				break;
			case R.id.create_account:
				openActivity(ConditionActivity.class, null);
				break;
			case R.id.switch_language_button:
				// Toggles between Romanian and US: any locale other than ro_RO switches to ro_RO.
				if(locale.toString().toLowerCase().equals("ro_ro")){
					Locale l = new Locale("us","US");
					LogUtil.i("onClick",l.getLanguage());
					switchLanguage(l);
				}else{
					Locale l = new Locale("ro","RO");
					LogUtil.i("onClick",l.getLanguage());
					switchLanguage(l);
				}
				break;
			default:
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the saved token only if it was saved under the current versionCode. A missing
	 * appVersion reads as Integer.MIN_VALUE for that comparison, and a mismatch returns "".
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("GCM", "Registration not found.");
			return "";
		}
		int registeredVersion = prefs.getInt("appVersion",
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("GCM", "App version changed.");
			return "";
		}
		return registrationId;
	}


	/**
	 * Looks up this app's own package; a NameNotFoundException is rethrown as a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Push data lives in its own private preferences file, separate from loginSharedPreference.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(
				"skylink_pushnote_data", Context.MODE_PRIVATE);
	}

	/**
	 * Stores the token locally right after posting it, without waiting for the server's reply.
	 */
	private void sendRegistrationIdToBackend() {
		new PushNoteValues(LoginActivity.this, addpushdataListener, "show").addPushData(regid);
		storeRegistrationId(LoginActivity.this, regid);
	}
	
	/**
	 * Saves the token, versionCode and a "yyyy/MM/dd hh:mm:ss" timestamp in one commit. hh is the
	 * 12-hour clock, and the format uses the default locale.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("GCM", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		Date d = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		String currentTime = f.format(d);
		editor.putString("registration_time", currentTime);
		editor.commit();
	}

	/**
	 * Uses the same space-stripped user name text as signIn to query the server for the user's
	 * known push tokens.
	 */
	public void getPushToken(){
		new PushNoteValues(LoginActivity.this, getPushTokenListener, "show").getPushToken(userNameE.getEditableText().toString().replaceAll(" ",""));
	}
	
}
