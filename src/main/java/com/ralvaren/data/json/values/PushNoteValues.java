/*
 * Registers, removes and looks up push tokens through one single-use DownloadTask; none of these
 * requests carries hub credentials.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class PushNoteValues {
	DownloadTask dtask;

	public PushNoteValues(Context context, AsyncTaskListener l, String hideDialog) {
		dtask = new DownloadTask(context, l, hideDialog);
	}

	/**
	 * push_sys is fixed to "GCM" and app_brand to "11", the same app_brand that deletePushData
	 * sends.
	 */
	public void addPushData(String push_token) {
		String qs[][] = { { "POST", "api/user/add_push_data" },
				{ "push_sys", "push_token", "app_brand" },
				{ "GCM", push_token, "11" } };
		dtask.execute(qs);
	}
	
	public void deletePushData(String push_token) {
		String qs[][] = { { "POST", "api/user/del_push_data" },
				{ "push_token", "app_brand" },
				{ push_token, "11" } };
		dtask.execute(qs);
	}
	/**
	 * Looks up by email on a guest path rather than an api path.
	 */
	public void getPushToken(String email){
		String qs[][] = { { "GET", "guest/get_push_data" }, { "email" }, { email } };
		dtask.execute(qs);
	}
	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
