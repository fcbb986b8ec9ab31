/*
 * Sets and reads a hub's time zone through one single-use DownloadTask. Each request is laid out
 * as method and path, names, and position-matched values beginning with hub id and key.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class TimeZoneValues {

	DownloadTask dtask;

	public TimeZoneValues(Context context, AsyncTaskListener l) {
		dtask = new DownloadTask(context, l, "");
	}

	/**
	 * tz is sent as the caller's string, with no check or conversion.
	 */
	public void settimeZone(HubBean mHub, String tz) {
		String qs[][] = { { "POST", "api/hub/set_tz" },
				{ "hub_id", "key", "tz" },
				{ mHub.getHub_id(), mHub.getPassword(), tz } };
		dtask.execute(qs);
	}
	
	public void getTimeZone(HubBean mHub) {
		String qs[][] = { { "GET", "api/hub/get_tz" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
