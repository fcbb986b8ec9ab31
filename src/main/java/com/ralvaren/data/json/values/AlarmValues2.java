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

	public void setAlarm(HubBean mHub, String li1) {
		String qs[][] = { { "POST", "api/alarm/set_alarm" },
				{ "hub_id", "key", "alarm" },
				{ mHub.getHub_id(), mHub.getPassword(), li1 } };
		dtask.execute(qs);
	}

	/**
	 * Same endpoint as the single-argument setAlarm, with an extra "bypass" parameter added after
	 * "alarm".
	 */
	public void setAlarm(HubBean mHub, String li1, String li2) {
		String qs[][] = { { "POST", "api/alarm/set_alarm" },
				{ "hub_id", "key", "alarm", "bypass" },
				{ mHub.getHub_id(), mHub.getPassword(), li1, li2 } };
		dtask.execute(qs);
	}

	/**
	 * Sends the alarm value as a GET parameter, in the same position it has for set_alarm.
	 */
	public void getUnReady(HubBean mHub, String li1) {
		String qs[][] = { { "GET", "api/alarm/get_unready" },
				{ "hub_id", "key", "alarm" },
				{ mHub.getHub_id(), mHub.getPassword(), li1 } };
		dtask.execute(qs);
	}

	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
