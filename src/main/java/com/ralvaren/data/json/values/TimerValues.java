/*
 * Sends timer requests for one hub. Every method builds the three-row array for DownloadTask,
 * whose names and values rows must keep the same length and order, with the hub id and password
 * leading.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

/**
 * Timer requests sent to the hub cloud. Each instance can execute only one request.
 */
public class TimerValues {

	DownloadTask dtask;

	public TimerValues(Context context, AsyncTaskListener l, String hideDialog) {
		dtask = new DownloadTask(context, l, hideDialog);
	}

	/**
	 * The seven timer arguments follow the names row in order; sch_time, repeat and timer_on pass
	 * through as caller-formatted strings.
	 */
	public void addTimer(HubBean mHub, String timer_id, String timer_name, String dev_id, String sch_time, String action, String repeat, String timer_on) {
		String qs[][] = { { "POST", "api/timer/add_timer" },
				{ "hub_id", "key", "timer_id", "timer_name", "dev_id" , "sch_time", "action", "repeat" ,"timer_on"},
				{ mHub.getHub_id(), mHub.getPassword(), timer_id, timer_name, dev_id, sch_time, action, repeat ,timer_on} };
		dtask.execute(qs);
	}

	public void createTimer(HubBean mHub) {
		String qs[][] = { { "GET", "api/timer/create_timer" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	
	/**
	 * Unlike createTimer, the list request adds a fixed op value "get_timer".
	 */
	public void getTimer(HubBean mHub) {
		String qs[][] = { { "GET", "api/timer/get_timer" },
				{ "hub_id", "key", "op" },
				{ mHub.getHub_id(), mHub.getPassword(), "get_timer"} };
		dtask.execute(qs);
	}
	
	/**
	 * Uses the same nine names in the same order as addTimer; only the path differs.
	 */
	public void editTimer(HubBean mHub, String timer_id, String timer_name, String dev_id, String sch_time, String action, String repeat, String timer_on) {
		String qs[][] = { { "POST", "api/timer/edit_timer" },
				{ "hub_id", "key", "timer_id", "timer_name", "dev_id" , "sch_time", "action", "repeat","timer_on" },
				{ mHub.getHub_id(), mHub.getPassword(), timer_id, timer_name, dev_id, sch_time, action, repeat, timer_on } };
		dtask.execute(qs);
	}
	
	/**
	 * Only timer_id identifies the timer to delete.
	 */
	public void deleteTimer(HubBean mHub, String timer_id){
		String qs[][] = { { "POST", "api/timer/del_timer" },
				{ "hub_id", "key", "timer_id" },
				{ mHub.getHub_id(), mHub.getPassword(), timer_id} };
		dtask.execute(qs);
	}
	public void cancel() {
		// Cancels only a running task.
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}

}
