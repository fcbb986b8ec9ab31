/*
 * Builds alarm requests for one hub and hands each to a single DownloadTask. Every request method
 * fills a three-row String array: HTTP method and path, then parameter names, then values in the
 * same order, with the hub id and password sent as "hub_id" and "key". Because an AsyncTask
 * executes only once, an instance serves one request, and a second call on it throws
 * IllegalStateException.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class AlarmValues {

	DownloadTask dtask;

	public AlarmValues(Context context, AsyncTaskListener l, String hideDialog) {
		dtask = new DownloadTask(context, l, hideDialog);
	}

	public void editAlarm(HubBean mHub, String siren_on, String entry_delay, String exit_delay,
			String alarm_note, String non_alarm_note) {
		String qs[][] = { { "POST", "api/alarm/edit_alarm" },
				{ "hub_id", "key", "siren_on", "entry_delay", "exit_delay",
						"alarm_note", "non_alarm_note" },
				{ mHub.getHub_id(), mHub.getPassword(), siren_on, entry_delay, exit_delay, alarm_note, non_alarm_note } };
		dtask.execute(qs);
	}

	public void getAlarm(HubBean mHub) {
		String qs[][] = { { "GET", "api/alarm/get_alarm" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	
	public void setBeepLevel(HubBean mHub, String beep) {
		String qs[][] = { { "POST", "api/alarm/set_beep_level" },
				{ "hub_id", "key", "beep_level" },
				{ mHub.getHub_id(), mHub.getPassword(), beep } };
		dtask.execute(qs);
	}
	
	public void getBeepLevel(HubBean mHub) {
		String qs[][] = { { "GET", "api/alarm/get_beep_level" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}

	public void cancel() {
		// Only a running task is cancelled; a pending or finished one is left as is, and
		// cancel(true) may interrupt the worker thread.
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
