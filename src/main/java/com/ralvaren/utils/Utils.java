package com.ralvaren.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.base.Constant;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by screens that are not BaseActivity/BaseFragment subclasses, or that need
 * the same dialogs and preferences from an adapter or helper class.
 */
public class Utils {

	/**
	 * Text for a non-zero server errno. Codes without a text of their own get the generic
	 * "operation failed" message, so the result is never null.
	 */
	public static String getMessage(Context context, int errno) {
		int resId;
		switch (errno) {
		case 1:
			resId = R.string.errno_wrong_password;
			break;
		case 7:
			resId = R.string.message_hub_offline;
			break;
		case 8:
			resId = R.string.camera_already_added_prompt;
			break;
		default:
			resId = R.string.message_operation_failed;
			break;
		}
		return context.getResources().getString(resId);
	}

	public static void showAlertDialog(Context context, int errno) {
		showAlertDialog(context, getMessage(context, errno));
	}

	/**
	 * The same modal dialog as BaseActivity's: titled R.string.message, one OK button that only
	 * dismisses, not closed by back or outside touches.
	 */
	public static void showAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.message));
		builder.setMessage(message);
		builder.setIcon(null);
		builder.setPositiveButton(context.getResources().getString(R.string.ok),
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
	 * Same flags as BaseActivity.openActivity: CLEAR_TOP and NO_USER_ACTION, extras when given.
	 */
	public static void openActivity(Context context, Class<?> activity, Bundle data) {
		Intent intent = new Intent(context, activity);
		if (data != null) {
			intent.putExtras(data);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/**
	 * The language saved by setLanguageType, as "language_COUNTRY"; the phone's locale when none
	 * was saved.
	 */
	public static Locale getLanguageType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SP_LANGUAGE_TYPE, Context.MODE_PRIVATE);
		String value = sp.getString(Constant.SP_LANGUAGE_TYPE_VALUE, "");
		if (value.length() == 0) {
			return Locale.getDefault();
		}
		String[] parts = value.split("_", 2);
		return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public static void setLanguageType(Context context, Locale locale) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SP_LANGUAGE_TYPE, Context.MODE_PRIVATE);
		sp.edit().putString(Constant.SP_LANGUAGE_TYPE_VALUE, locale.toString()).commit();
	}

	public static void hideSoftInputMode(Context context, View view) {
		if (view != null) {
			InputMethodManager mInputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	/**
	 * Appends a time-stamped line to ralvaren/log/&lt;tag&gt;.log on external storage. Returns the
	 * file path, or null when there is no storage or the write fails; it never throws.
	 */
	public static String saveCrashInfo2File(String tag, String text) {
		if (!hasSDCard()) {
			return null;
		}
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "ralvaren/log");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, tag + ".log");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(time + " " + text + "\n");
			} finally {
				writer.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
