/*
 * Fragment counterpart of BaseActivity for screens hosted by MainActivity. onAttach casts the
 * host, and both onAttach and onResume run initApplication. initApplication caches BaseApp,
 * reloads resources and login preferences, and seeds a user from the last saved email, with a
 * RefreshData hub check when no hub exists. The same toast, alert and openActivity helpers are
 * offered, using getActivity() as context. The permission flow requests through the fragment, so
 * answers return to this fragment's onRequestPermissionsResult and on to handlePermissionResult.
 */
package com.ralvaren.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.bean.UserBean;
import com.ralvaren.utils.Utils;

public class BaseFragment extends Fragment {

	protected BaseApp application;
	/**
	 * Set in onAttach; the cast throws ClassCastException if the fragment is attached to any
	 * activity other than MainActivity.
	 */
	protected MainActivity context;
	protected SharedPreferences loginSharedPreference, showNotification;
	protected Resources res;
	private String tag = "BaseFragment";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = (MainActivity) activity;
		// Runs after super.onAttach so getActivity() is already set when initApplication reads the
		// application and preferences.
		initApplication();
		Log.e(tag, "onAttach");
	}

	@Override
	public void onResume() {
		// Runs on every resume, so a missing user is reseeded before the fragment shows.
		initApplication();
		Log.e(tag, "onResume");
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.e(tag, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e(tag, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.e(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.e(tag, "onPause");
		super.onPause();
	}

	/**
	 * 初始化Application
	 */
	private void initApplication() {
		if (application == null) {
			application = (BaseApp) getActivity().getApplication();
		}
		// res is reloaded on each call, so it is ready before allAlert reads strings from it.
		res = getResources();

		loginSharedPreference = getActivity().getSharedPreferences(
				Constant.LOGIN_MOMENT_MESSAGE, Context.MODE_PRIVATE);
		// Same seeding as BaseActivity: an empty email is stored when nothing was saved, and the
		// hub check is given the MainActivity saved in onAttach.
		if (application != null && application.getUserBean() == null) {
			UserBean user = new UserBean();
			user.setUser_email(loginSharedPreference.getString(Constant.LAST_LOGGEDINUSER, ""));
			application.setUser(user);
			if (application.getHubBean()==null){
				new RefreshData(context, application).refreshCurrentHub();
			}
		}
	}

	/**
	 * Call only while attached, since the intent is built from getActivity(); the flags match
	 * BaseActivity.openActivity.
	 */
	protected void openActivity(Class<?> activity, Bundle data) {
		Intent intent = new Intent(getActivity(), activity);
		if (data != null) {
			intent.putExtras(data);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	protected void showShortToast(int resId) {
		showShortToast(getString(resId));
	}

	protected void showLongToast(int resId) {
		showLongToast(getString(resId));
	}

	/**
	 * The toast helpers also use getActivity() as context, so they need an attached fragment.
	 */
	protected void showLongToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	protected void showShortToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	protected void showAlertDialog(Context mContext, String message) {
		allAlert(mContext, message);
	}

	protected void showAlertDialog(Context mContext, int msgId) {
		String message = Utils.getMessage(mContext, msgId);
		allAlert(mContext, message);
	}

	/**
	 * Same dialog as BaseActivity's: modal, titled R.string.message, with an OK button that only
	 * dismisses; message must not be null.
	 */
	private void allAlert(Context mContext, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(res.getString(R.string.message));
		if (message.length() != 0) {
			builder.setMessage(message);
		}
		builder.setMessage(message);
		builder.setIcon(null);
		builder.setPositiveButton(res.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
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
	 * 请求危险权限，如果已经都同意了，就回调handlePermissionResult方法，状态标记为true
	 * @param permissions 权限列表
	 * @param requestCode  请求码
	 */
	public void requestDangerousPermissions(String[] permissions, int requestCode) {
		// When everything is already granted, true is reported at once. Otherwise
		// Fragment.requestPermissions sends the answer back to this fragment rather than to the
		// host activity.
		if (checkDangerousPermissions(permissions)) {
			handlePermissionResult(requestCode, true);
			return;
		}
		requestPermissions(permissions, requestCode);
	}

	/**
	 * 检查危险权限是否都已授权
	 * @param permissions 权限列表
	 * @return true：已授权 false：未授权
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public boolean checkDangerousPermissions(String[] permissions) {
		// Below Android M everything counts as granted; a fragment with no activity reports false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (getActivity() == null) {
			return false;
		}
		for (String permission : permissions) {
			// A permission that needs a rationale counts as missing even if granted; an empty
			// array returns true.
			if (ContextCompat.checkSelfPermission(getActivity(), permission)
					!= PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 回调结果
	 *
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// One denial makes the whole result false; empty grantResults (a cancelled request) count
		// as denied.
		boolean hasGranted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				hasGranted = false;
			}
		}
		if (!handlePermissionResult(requestCode, hasGranted)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}



	// 子类覆写以处理权限结果，返回true表示已处理
	public boolean handlePermissionResult(int requestCode, boolean hasGranted) {
		// The default answer is "not handled", so results fall through to Fragment's own handler.
		return false;
	}

}
