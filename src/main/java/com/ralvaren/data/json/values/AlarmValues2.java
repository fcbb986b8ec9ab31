package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask2;

/**
 * Same request layout as AlarmValues, but built on DownloadTask2 with an empty hideDialog, so its
 * progress dialog shows. One instance still allows only one execute call.
 */
public class AlarmValues2 {

	DownloadTask2 dtask;

	public AlarmValues2(Context context, AsyncTaskListener l) {
		dtask = new DownloadTask2(context, l, "");
	}

	public void setAlarm(HubBean mHub, String alarm) {
		String qs[][] = { { "POST", "api/alarm/set_alarm" },
				{ "hub_id", "key", "alarm" },
				{ mHub.getHub_id(), mHub.getPassword(), alarm } };
		dtask.execute(qs);
	}

	/**
	 * Same endpoint as the single-argument setAlarm, with an extra "bypass" parameter added after
	 * "alarm".
	 */
	public void setAlarm(HubBean mHub, String alarm, String bypass) {
		String qs[][] = { { "POST", "api/alarm/set_alarm" },
				{ "hub_id", "key", "alarm", "bypass" },
				{ mHub.getHub_id(), mHub.getPassword(), alarm, bypass } };
		dtask.execute(qs);
	}

	/**
	 * Sends the alarm value as a GET parameter, in the same position it has for set_alarm.
	 */
	public void getUnReady(HubBean mHub, String alarm) {
		String qs[][] = { { "GET", "api/alarm/get_unready" },
				{ "hub_id", "key", "alarm" },
				{ mHub.getHub_id(), mHub.getPassword(), alarm } };
		dtask.execute(qs);
	}

	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
