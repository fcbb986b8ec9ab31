/*
 * Builds device requests for one hub and passes each to one DownloadTask as a three-row array:
 * HTTP method and path, parameter names, and values matched by position. Every request carries the
 * hub id and the hub password under "key". A null HubBean fails with NullPointerException before
 * execute, leaving the task unused.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

/**
 * Device requests sent to the hub cloud. Each instance wraps one AsyncTask, so each instance
 * can send only one request.
 */
public class DeviceValues {

	DownloadTask dtask;

	public DeviceValues(Context context, AsyncTaskListener l, String hideDialog) {
		dtask = new DownloadTask(context, l, hideDialog);
	}

	/**
	 * readDevcie and getDevice send the same two parameters and differ only in path.
	 */
	public void readDevcie(HubBean mHub) {
		String qs[][] = { { "GET", "api/dev/read" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	
	/**
	 * dev_id picks the device, and value is sent as text exactly as the caller formatted it.
	 */
	public void setDevice(HubBean mHub, String dev_id, String value) {
		String qs[][] = { { "POST", "api/dev/set" },
				{ "hub_id", "key", "dev_id", "value" },
				{ mHub.getHub_id(), mHub.getPassword(), dev_id, value } };
		dtask.execute(qs);
	}
	
	public void getDevice(HubBean mHub) {
		String qs[][] = { { "GET", "api/dev/get_dev" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	
	/**
	 * Sent with GET, carrying three device fields after the credentials.
	 */
	public void createDev(HubBean mHub, String dev_type, String dev_alarm, String dev_chime) {
		String qs[][] = { { "GET", "api/dev/create_dev" },
				{ "hub_id", "key", "dev_type", "dev_alarm", "dev_chime" },
				{ mHub.getHub_id(), mHub.getPassword(), dev_type, dev_alarm, dev_chime } };
		dtask.execute(qs);
	}
	
	/**
	 * The eleven values map by position onto the names after "key", each parameter named after
	 * its key. Reordering either row sends values under the wrong names.
	 */
	public void addDevice(HubBean mHub, String dev_id, String dev_name, String dev_loc, String dev_cat_name, String dev_type,String dev_dim, String dev_alarm,String dev_push,String dev_main,String dev_cam_id,String dev_chime) {
		String qs[][] = { { "POST", "api/dev/add_dev" },
				{ "hub_id", "key", "dev_id", "dev_name", "dev_loc", "dev_cat_name" , "dev_type", "dev_dim", "dev_alarm", "dev_push", "dev_main", "dev_cam_id", "dev_chime"},
				{ mHub.getHub_id(), mHub.getPassword(), dev_id, dev_name, dev_loc, dev_cat_name, dev_type, dev_dim ,dev_alarm, dev_push,dev_main,dev_cam_id, dev_chime} };
		dtask.execute(qs);
	}
	
	public void pairDevice(HubBean mHub, String dev_id, String dev_type){
		String qs[][] = { { "POST", "api/dev/pair_dev" },
				{ "hub_id", "key", "dev_id", "dev_type"},
				{ mHub.getHub_id(), mHub.getPassword(), dev_id, dev_type} };
		dtask.execute(qs);
	}
	
	/**
	 * The original id goes under org_dev_id and the replacement under new_dev_id; swapping the two
	 * arguments swaps the names they are sent under.
	 */
	public void updateDeviceId(HubBean mHub, String org_dev_id, String new_dev_id){
		String qs[][] = { { "POST", "api/dev/update_dev" },
				{ "hub_id", "key", "org_dev_id", "new_dev_id"},
				{ mHub.getHub_id(), mHub.getPassword(), org_dev_id, new_dev_id} };
		dtask.execute(qs);
	}
	
	/**
	 * Sends dev_type as well as dev_id, in the same layout as pairDevice.
	 */
	public void deleteDevice(HubBean mHub, String dev_id, String dev_type){
		String qs[][] = { { "POST", "api/dev/del_dev" },
				{ "hub_id", "key", "dev_id", "dev_type" },
				{ mHub.getHub_id(), mHub.getPassword(), dev_id, dev_type} };
		dtask.execute(qs);
	}
	
	/**
	 * Uses the same thirteen names in the same order as addDevice; only the path differs.
	 */
	public void editDevice(HubBean mHub, String dev_id, String dev_name, String dev_loc, String dev_cat_name, String dev_type,String dev_dim, String dev_alarm,String dev_push,String dev_main,String dev_cam_id,String dev_chime){
			String qs[][] = { { "POST", "api/dev/edit_dev" },
					{ "hub_id", "key", "dev_id", "dev_name", "dev_loc", "dev_cat_name" , "dev_type", "dev_dim", "dev_alarm", "dev_push", "dev_main", "dev_cam_id", "dev_chime"},
					{ mHub.getHub_id(), mHub.getPassword(), dev_id, dev_name, dev_loc, dev_cat_name, dev_type, dev_dim ,dev_alarm, dev_push,dev_main,dev_cam_id, dev_chime} };
		dtask.execute(qs);
	}
	public void cancel() {
		// The null check and RUNNING test mean a task never started or already finished is left
		// untouched.
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}

}
