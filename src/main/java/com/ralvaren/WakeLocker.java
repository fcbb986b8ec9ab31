/*
 * Keeps at most one wake lock in a static field, so acquire and release act on one shared lock.
 */
package com.ralvaren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	@SuppressLint("InvalidWakeLockTag")
	public static void acquire(Context ctx) {
		// Releasing the earlier lock first avoids leaving it held with no reference to it.
		if (wakeLock != null) 
			wakeLock.release();

		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, "WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		// The field is nulled afterwards, so a second release does nothing.
		if (wakeLock != null) wakeLock.release();
		wakeLock = null;
	}
}
