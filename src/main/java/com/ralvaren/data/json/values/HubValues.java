package com.ralvaren.data.json.values;

import android.content.Context;
import android.util.Log;

import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class HubValues {

	DownloadTask dtask;

	/**
	 * Account-level and hub-level requests share one DownloadTask per instance. Most methods take
	 * plain id and key strings rather than a HubBean. getHub, setLanguage and setUserBrand send no
	 * hub id at all.
	 */
	public HubValues(Context context, AsyncTaskListener l, String hideDialog) {
		dtask = new DownloadTask(context, l, hideDialog);
	}

	public void getHub() {
		// The array has only the method-and-path row, with no name or value rows.
		String qs[][] = { { "GET", "api/user/get_hub" } };
		dtask.execute(qs);
	}
	
	public void setLanguage(String language) {
		String qs[][] = { { "POST", "api/user/set_language" },{ "language" }, { language} };
		dtask.execute(qs);
	}

	public void setUserBrand(String user_brand){
		String qs[][] = { { "POST", "api/user/setuserbrand" },{ "userbrand" }, { user_brand} };
		dtask.execute(qs);
	}

	public void deleteHub(String hub_id) {
		String qs[][] = { { "POST", "api/user/del_hub" }, { "hub_id" },
				{ hub_id } };
		dtask.execute(qs);
	}

	public void addHub(String hub_id, String hub_alias, String key) {
		String qs[][] = { { "POST", "api/user/add_hub" },
				{ "hub_id", "hub_alias", "key" }, { hub_id, hub_alias, key } };
		dtask.execute(qs);
	}
	
	public void editHub(String hub_id, String hub_alias, String key) {
		String qs[][] = { { "POST", "api/user/edit_hub" },
				{ "hub_id", "hub_alias", "key" }, { hub_id, hub_alias, key } };
		dtask.execute(qs);
	}

	public void getEventLog(HubBean mHub) {
		String qs[][] = { { "GET", "api/hub/get_log" },
				{ "hub_id", "key" },
				{ mHub.getHub_id(), mHub.getPassword() } };
		dtask.execute(qs);
	}
	/**
	 * The int page is turned into text, so page 2 goes out as "2"; get_log2 differs from
	 * getEventLog only by this parameter.
	 */
	public void getEventLogBypage(HubBean mHub,int page) {
		String qs[][] = { { "GET", "api/hub/get_log2" },
				{ "hub_id", "key","page" },
				{ mHub.getHub_id(), mHub.getPassword(),Integer.toString(page) } };
		dtask.execute(qs);
	}

	/**
	 * Sends new_skey and new_ukey with the hub id and alias, but no current key.
	 */
	public void reset_setHub(String hub_id, String hub_alias, String new_skey, String new_ukey) {
		String qs[][] = { { "POST", "api/user/reset_setkey" },
				{ "hub_id", "hub_alias", "new_skey", "new_ukey" },
				{ hub_id, hub_alias, new_skey, new_ukey } };
		dtask.execute(qs);
	}
	
	public void getHubStatus(String hub_id, String key){
		// The op parameter is fixed to "getstatus"; callers pass only id and key.
		String qs[][] = { { "GET", "api/hub/get_status" }, { "hub_id", "key", "op" }, { hub_id, key, "getstatus" } };
		dtask.execute(qs);
	}
	
	public void getHubUsers(String hub_id, String key){
		String qs[][] = { { "GET", "api/user/get_hub_users" }, { "hub_id", "key" }, { hub_id, key } };
		dtask.execute(qs);
	}
	
	public void cancel() {
		// Unlike the other classes, this skips the RUNNING check, so cancel(true) is called on a
		// task in any state, and each call writes an error-level log line tagged HubValues.
		if (dtask != null) {
			Log.e("HubValues", "cancel");
			dtask.cancel(true);
		}
	}
}
