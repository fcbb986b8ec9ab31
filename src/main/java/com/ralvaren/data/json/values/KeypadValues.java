/*
 * Writes and reads a hub's keypad setting through one single-use DownloadTask, sending the hub id
 * and password as "key" with each request.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class KeypadValues {
	DownloadTask dtask;

	public KeypadValues(Context context, AsyncTaskListener l) {
		dtask = new DownloadTask(context, l, "");
	}

	/**
	 * kp is sent unchanged as the only field after the credentials.
	 */
	public void setKeypad(HubBean mHub, String kp) {
		String qs[][] = { { "POST", "api/hub/set_kp" },
				{ "hub_id", "key", "kp" },
				{ mHub.getHub_id(), mHub.getPassword(), kp } };
		dtask.execute(qs);
	}
	
	public void getKeypad(HubBean mHub) {
		String qs[][] = { { "GET", "api/hub/get_kp" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	/**
	 * Cancels only while the task is running.
	 */
	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
