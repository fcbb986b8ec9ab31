/*
 * Sends camera requests on the add_cam, edit_cam, del_cam and get_cam paths for one hub through
 * one DownloadTask, built with an empty hideDialog string. Each method lays out method and path,
 * parameter names, and matching values, starting with the hub id and its password as "key", then
 * executes the task at once. Since an AsyncTask runs only once, an instance sends one request.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class CameraValues {

	DownloadTask dtask;

	public CameraValues(Context context, AsyncTaskListener l) {
		dtask = new DownloadTask(context, l, "");
	}

	public void addCam(HubBean mHub, String cam_uid, String cam_name, String cam_pw) {
		String qs[][] = { { "POST", "api/cam/add_cam" },
				{ "hub_id", "key", "cam_uid", "cam_name", "cam_pw" },
				{ mHub.getHub_id(), mHub.getPassword(), cam_uid, cam_name, cam_pw } };
		dtask.execute(qs);
	}

	/**
	 * Uses the same names in the same order as addCam; only the path differs.
	 */
	public void editCam(HubBean mHub, String cam_uid, String cam_name, String cam_pw) {
		String qs[][] = { { "POST", "api/cam/edit_cam" },
				{ "hub_id", "key", "cam_uid", "cam_name", "cam_pw" },
				{ mHub.getHub_id(), mHub.getPassword(), cam_uid, cam_name, cam_pw } };
		dtask.execute(qs);
	}

	public void delCam(HubBean mHub, String cam_uid) {
		String qs[][] = { { "POST", "api/cam/del_cam" },
				{ "hub_id", "key", "cam_uid" },
				{ mHub.getHub_id(), mHub.getPassword(), cam_uid } };
		dtask.execute(qs);
	}

	public void getCam(HubBean mHub) {
		String qs[][] = { { "GET", "api/cam/get_cam" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}

	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
