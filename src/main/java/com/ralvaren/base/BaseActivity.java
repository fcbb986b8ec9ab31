/*
 * Base screen for the app. onCreate and onResume both run initApplication, which caches the
 * BaseApp and reopens the login preferences. If no user is held yet, it seeds one from the last
 * saved email and, when no hub is loaded, starts a RefreshData hub check. onResume then forces the
 * US locale before the screen shows. Subclasses get helpers for toasts, alert dialogs, title-bar
 * views and opening activities. They also get a permission flow in which
 * requestDangerousPermissions and onRequestPermissionsResult both report through the overridable
 * handlePermissionResult. The title-text click listener lives in one static field shared by every
 * instance.
 */
package com.ralvaren.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.bean.UserBean;
import com.ralvaren.utils.Utils;

import java.util.Locale;

public class BaseActivity extends Activity {

	/**
	 * Filled lazily by initApplication through a cast, so the app's Application class must be
	 * BaseApp or a subclass, or the cast throws ClassCastException.
	 */
	protected BaseApp application;
	protected Context mContext;
	protected Resources res;
	protected SharedPreferences loginSharedPreference, showNotification;
	private String tag = "BaseActivity";
	/**
	 * Used by onCreate's notification request. That answer goes through onRequestPermissionsResult
	 * into handlePermissionResult like any other code, so a subclass that also uses 1 for its own
	 * requests cannot tell the two results apart.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which subclasses call after
		// super.onCreate returns, so it sits at the start of creation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// res must be set before initApplication, allAlert and changeLang use it.
		res = getResources();
		initApplication();
		Log.e(tag, "onCreate");
		this.mContext = this;

		// 检查通知权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
				!= PackageManager.PERMISSION_GRANTED) {
			// 如果没有通知权限，请求权限
			requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
					PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so if BaseApp holds no user at that moment one is reseeded from
		// preferences before the screen is shown.
		initApplication();
		// Runs before super.onResume, so the locale is replaced on each return to the screen
		// whatever was set before.
		checkLang();
		Log.e(tag, "onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.e(tag, "onResume");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Log.e(tag, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Log.e(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.e(tag, "onPause");
		super.onPause();
	}

	/**
	 * 初始化Application
	 */
	private void initApplication() {
		// Later calls reuse the cached reference; only the preferences and the user check run
		// again.
		if (application == null) {
			application = (BaseApp) getApplication();
		}
		loginSharedPreference = getSharedPreferences(Constant.LOGIN_MOMENT_MESSAGE, Context.MODE_PRIVATE);
		// Only when no user is held: the new user carries just the last logged-in email, or an
		// empty string if none was saved. Once a user is set, later calls skip both this step and
		// the hub check.
		if (application.getUserBean() == null) {
			UserBean user = new UserBean();
			user.setUser_email(loginSharedPreference.getString(Constant.LAST_LOGGEDINUSER, ""));
			application.setUser(user);
			if (application.getHubBean()==null){
				new RefreshData(this, application).refreshCurrentHub();
			}
		}
	}

	/**
	 * Changes the shared Resources configuration in place through the locale field and
	 * updateConfiguration, so strings loaded afterwards come from the new locale.
	 */
	public void changeLang(Locale locale) {
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		config.locale = locale;
		res.updateConfiguration(config, dm);
	}

	/**
	 * Always applies Locale.US; the language preference keys in Constant are not read here.
	 */
	public void checkLang() {
		changeLang(Locale.US);
	}

	/**
	 * The current layout must contain a Button with id common_back, or findViewById returns null
	 * and the listener call throws. The activity passed in, which may differ from this one, is the
	 * one finished on click.
	 */
	protected void publicBack(final Activity activity) {
		Button btn = findViewById(R.id.common_back);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * setFlags first replaces any earlier flags, then addFlags keeps both. CLEAR_TOP brings an
	 * existing instance of the target forward and finishes the activities above it; NO_USER_ACTION
	 * suppresses this activity's onUserLeaveHint.
	 */
	protected void openActivity(Class<?> activity, Bundle data) {
		Intent intent = new Intent(this, activity);
		if (data != null) {
			intent.putExtras(data);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * Calls Activity.finish directly, skipping any finish override in a subclass.
	 */
	protected void animFinish() {
		super.finish();
	}

	protected void showShortToast(int resId) {
		showShortToast(getString(resId));
	}

	protected void showLongToast(int resId) {
		showLongToast(getString(resId));
	}

	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showAlertDialog(Context mContext, String message) {
		allAlert(mContext, message);
	}

	/**
	 * Resolves msgId into text through Utils.getMessage with the given context, then shows the
	 * same dialog as the string overload.
	 */
	protected void showAlertDialog(Context mContext, int msgId) {
		String message = Utils.getMessage(mContext, msgId);
		allAlert(mContext, message);
	}

	/**
	 * Builds a modal dialog titled with R.string.message whose single OK button only dismisses it.
	 * Back presses and outside touches cannot close it. message must not be null, since its length
	 * is read.
	 */
	private void allAlert(Context mContext, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(res.getString(R.string.message));
		if (message.length() != 0) {
			builder.setMessage(message);
		}
		builder.setMessage(message);
		builder.setIcon(null);
		builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * The layout needs hubbtn and hubtext. A tap on the text calls the listener last registered by
	 * any BaseActivity, since the field is static; with none registered the tap does nothing.
	 * "gone" hides both views (INVISIBLE keeps their space), and any other value becomes the
	 * label.
	 */
	protected void titleStyle(String choose) {
		final ImageButton style = findViewById(R.id.hubbtn);
		TextView stytletx = findViewById(R.id.hubtext);


		stytletx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stytleInterface != null) {
					stytleInterface.stytleButtonOnclick();
				}
			}
		});
		if (choose.equals("gone")) {
			style.setVisibility(View.INVISIBLE);
			stytletx.setVisibility(View.INVISIBLE);
		} else {
			stytletx.setText(choose);
		}
	}

	/**
	 * Unlike titleStyle, "gone" hides only the icon and keeps the text visible; any other value
	 * changes nothing and no click listener is set.
	 */
	protected void titleStyleIcon(String choose) {
		final ImageButton style = findViewById(R.id.hubbtn);
		TextView stytletx = findViewById(R.id.hubtext);
		if (choose.equals("gone")) {
			style.setVisibility(View.INVISIBLE);
			stytletx.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the static field, so the listener replaces one set by another screen and stays after
	 * this activity finishes.
	 */
	protected void setStytleClickInterface(StytleInterface stytleInterface) {
		BaseActivity.stytleInterface = stytleInterface;
	}

	protected void commonTitle(String title) {
		TextView common_title = findViewById(R.id.common_title);
		common_title.setText(title);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		System.out.println("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	private static StytleInterface stytleInterface;

	/**
	 * Both keyboard helpers do nothing for a null view.
	 */
	public static void hideSoftInputMode(Context context, View view) {
		if (view != null) {
			InputMethodManager mInputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showSoftInputMode(Context context, View view) {
		if (view != null) {
			InputMethodManager mInputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputManager.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, and the event is still passed to super, whose result is
		// returned unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("base:", "activity is finish");
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}


	/**
	 * 请求危险权限，如果已经都同意了，就回调handlePermissionResult方法，状态标记为true
	 * @param permissions 权限列表
	 * @param requestCode  请求码
	 */
	public void requestDangerousPermissions(String[] permissions, int requestCode) {
		// When everything is already granted, the result is reported at once with hasGranted true
		// and no dialog appears. Otherwise the system request runs and the answer arrives later in
		// onRequestPermissionsResult.
		if (checkDangerousPermissions(permissions)) {
			handlePermissionResult(requestCode,true);
			return;
		}
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	/**
	 * 检查危险权限是否都已授权
	 * @param permissions 权限列表
	 * @return true：已授权 false：未授权
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public boolean checkDangerousPermissions(String[] permissions) {
		// Below Android M permissions are granted at install time, so all count as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissions) {
			// A permission counts as missing when it is not granted or when a rationale should be
			// shown, so a permission that was denied before always leads to a new request. An
			// empty array returns true.
			if (ContextCompat.checkSelfPermission(this, permission)
					!= PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Empty grantResults (a cancelled request) count as denied; any single denial makes the
		// whole request false.
		boolean hasGranted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				hasGranted = false;
			}
		}
		// Only results the subclass did not handle reach Activity's own handler.
		if (!handlePermissionResult(requestCode, hasGranted)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	// 子类覆写以处理权限结果，返回true表示已处理
	public boolean handlePermissionResult(int requestCode, boolean hasGranted) {
		// The default answer is "not handled". The value returned from
		// requestDangerousPermissions' direct call is ignored.
		return false;
	}




	// onclik interface for style
	public interface StytleInterface {
		/**
		 * Invoked from the hubtext click listener set up in titleStyle.
		 */
		public void stytleButtonOnclick();
	}

}
