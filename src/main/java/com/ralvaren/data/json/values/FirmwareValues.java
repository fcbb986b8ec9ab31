/*
 * Reads a hub's version, looks up firmware for a hardware id and posts an upgrade, each through
 * the instance's single DownloadTask, which can run only once.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.FirmwareBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class FirmwareValues {

	DownloadTask dtask;

	public FirmwareValues(Context context, AsyncTaskListener l) {
		dtask = new DownloadTask(context, l, "");
	}

	/**
	 * Only hub_id is sent here, without the hub password.
	 */
	public void get_hub_ver(HubBean mHub) {
		String qs[][] = { { "GET", "api/hub/get_hub_ver" },
				{ "hub_id"},
				{ mHub.getHub_id()} };
		dtask.execute(qs);
	}

	/**
	 * Needs no HubBean: the lookup is keyed only by the hw string.
	 */
	public void get_firm(String hw) {
		String qs[][] = { { "GET", "api/hub/get_firm" },
				{ "hw" },
				{ hw } };
		dtask.execute(qs);
	}

	public void upgrade_firm(HubBean mHub, FirmwareBean fb) {
		// The five firmware fields are read from one FirmwareBean, in the order of the names row.
		String qs[][] = { { "POST", "api/hub/upgrade_firm" },
				{ "hub_id", "key", "hw", "fw_ver", "host", "port", "path" },
				{ mHub.getHub_id(), mHub.getPassword(),
						fb.getHw(), fb.getFw_ver(), fb.getHost(), fb.getPort(),
						fb.getPath() } };
		dtask.execute(qs);
	}

	public void cancel() {
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
