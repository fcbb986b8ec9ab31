/*
 * Each request goes through the instance's one DownloadTask as rows of method and path, parameter
 * names, and values in matching order, with hub id and password first.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.EventTriggerBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

/**
 * Event trigger requests sent to the hub cloud, one request per instance.
 */
public class EventTriggerValues {

	DownloadTask dtask;

	public EventTriggerValues(Context context, AsyncTaskListener l, String hideDialog) {
		dtask = new DownloadTask(context, l, hideDialog);
	}

	/**
	 * createEvent, getEvent and getEventName each send only the hub id and key with GET and differ
	 * just in path.
	 */
	public void createEvent(HubBean mHub) {
		String qs[][] = { { "GET", "api/event/create_event" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	
	public void getEvent(HubBean mHub) {
		String qs[][] = { { "GET", "api/event/get_event" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	
	public void getEventName(HubBean mHub) {
		String qs[][] = { { "GET", "api/event/get_event_name" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	
	public void delEvent(HubBean mHub, String event_id) {
		String qs[][] = { { "POST", "api/event/del_event" },
				{ "hub_id", "key", "event_id" },
				{ mHub.getHub_id(), mHub.getPassword(), event_id } };
		dtask.execute(qs);
	}
	
	/**
	 * All twelve event fields come from the getters of one EventTriggerBean, listed in the same
	 * order as the names row. etb must be non-null, and a new field needs an entry in both rows at
	 * the same position.
	 */
	public void editEvent(HubBean mHub, EventTriggerBean etb) {
		String qs[][] = { { "POST", "api/event/edit_event" },
				{ "hub_id", "key", "event_id", "event_name", "s_id" , "s_event", "d_id" , "repeat" , "sch_start", "sch_end", "sch_en","status_tri","action","event_en"},
				{ mHub.getHub_id(), mHub.getPassword(),etb.getEvent_id(),etb.getEvent_name(),etb.getS_id(),etb.getS_event(),etb.getD_id(),etb.getRepeat(),etb.getSch_start(),etb.getSch_end(),etb.getSch_en(),etb.getStatus_tri(),etb.getAction(),etb.getEvent_en() } };
		dtask.execute(qs);
	}
	
	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
