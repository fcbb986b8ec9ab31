/*
 * Sets and reads a hub's clock through one single-use DownloadTask; each method builds method and
 * path, parameter names and matching values.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class HubTimeValues {
	DownloadTask dtask;

	public HubTimeValues(Context context, AsyncTaskListener l) {
		dtask = new DownloadTask(context, l, "");
	}

	/**
	 * hub_time and hub_day travel as caller-formatted strings after the hub credentials.
	 */
	public void setHubTime(HubBean mHub, String hub_time, String hub_day) {
		String qs[][] = { { "POST", "/api/timer/set_hub_time" },
				{ "hub_id", "key", "hub_time", "hub_day" },
				{ mHub.getHub_id(), mHub.getPassword(), hub_time, hub_day } };
		dtask.execute(qs);
	}
	
	/**
	 * Reading sends the hub id alone, with no key.
	 */
	public void getHubTime(HubBean mHub) {
		String qs[][] = { { "GET", "/api/timer/get_hub_time" },
				{ "hub_id"},
				{ mHub.getHub_id()} };
		dtask.execute(qs);
	}
	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
