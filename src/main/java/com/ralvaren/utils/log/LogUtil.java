package com.ralvaren.utils.log;

import android.util.Log;

import com.ralvaren.activity.BuildConfig;

/**
 * android.util.Log behind one switch: debug builds log, release builds stay quiet.
 */
public class LogUtil {

	private static final boolean isDebug = BuildConfig.DEBUG;

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}
}
