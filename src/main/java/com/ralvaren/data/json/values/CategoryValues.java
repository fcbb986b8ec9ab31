/*
 * Each method builds a method-and-path row, a name row and a value row whose positions must match,
 * then executes the task.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

/**
 * Category requests on one single-use DownloadTask, created with an empty hideDialog, so its
 * progress dialog shows.
 */
public class CategoryValues {

	DownloadTask dtask;

	public CategoryValues(Context context, AsyncTaskListener l) {
		dtask = new DownloadTask(context, l, "");
	}

	/**
	 * cat_name and cat_main go out as given, after the hub id and password.
	 */
	public void addCategory(HubBean mHub, String cat_name, String cat_main) {
		String qs[][] = { { "POST", "api/cat/add_cat" },
				{ "hub_id", "key", "cat_name", "cat_main" },
				{ mHub.getHub_id(), mHub.getPassword(), cat_name, cat_main } };
		dtask.execute(qs);
	}
	
	public void getCategory(HubBean mHub) {
		String qs[][] = { { "GET", "api/cat/get_cat" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}

	public void cancel() {
		// Nothing happens unless the task is running, so a call before any request or after it has
		// finished does nothing.
		if (dtask != null && dtask.getStatus() == AsyncTask.Status.RUNNING)
			dtask.cancel(true);
	}
}
