/*
 * Shows the app version, the hub's firmware version and the newest firmware version in a three-row
 * list, and lets the user start a hub firmware upgrade. Each onResume asks the hub for its
 * hardware id and firmware version. That reply fills the hub row and passes the hardware id to a
 * second request for the newest firmware for that hardware. The second reply fills the last row
 * and builds the FirmwareBean. A click in the list starts the upgrade only after both replies have
 * arrived and the two versions differ.
 */
package com.ralvaren.activity.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.AboutAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.FirmwareBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.FirmwareValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity 
{

	private String version;
	/**
	 * Static, and replaced by a new three-entry list on every onCreate.
	 */
	public static List<String> titles;
	private ListView listV;
	/**
	 * Static so that upgradeFiemwareStatus can reach the adapter of the last created screen from
	 * outside this activity.
	 */
	public static AboutAdapter aboutA;
	private static final String JSON_DATA = "data";
	private static final String JSON_HW = "hw";
	private static final String JSON_FW_VER = "fw_ver";
	private static final String JSON_PATH = "path";
	private static final String JSON_PORT = "port";
	private static final String JSON_HOST = "host";
	private HubBean hubBean;
	
	private FirmwareBean firmwareBean;
	/**
	 * These three start as "" rather than null, so the equals() check in the click handler can
	 * always be called.
	 */
	private String hub_hw = "";
	private String hub_fw_ver = "";
	private String firmware_version = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		titleStyle("gone");
		commonTitle(res.getString(R.string.about_title));
		publicBack(this);
		
		titles = new ArrayList<String>();
		titles.add(0, res.getString(R.string.app_version_title));
		titles.add(1, res.getString(R.string.hub_firmware_version_title));
		titles.add(2, res.getString(R.string.hub_new_firmware_version_title));
		
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// If the lookup fails, version stays null and the adapter is built with null.
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		listV = findViewById(R.id.public_list);
		aboutA = new AboutAdapter(this, titles, version);
		listV.setAdapter(aboutA);
		
		aboutA.setOnClicked(new AboutAdapter.IClicked() {

			@Override
			public void onClick() {
				// hubBean is set by getLocalHubVersion and firmwareBean only by a successful
				// second reply. If the hub reports 1.2 and the newest is 1.3, the upgrade is sent.
				// If both report 1.3, the click is ignored.
				if(firmwareBean != null && hubBean != null && !hub_fw_ver.equals(firmware_version)){
					FirmwareValues values = new FirmwareValues(AboutActivity.this, upgradeFirmwareListener );
					values.upgrade_firm(hubBean, firmwareBean);
				}
			}
			
		});
	}
	
	private AsyncTaskListener getHubVersionListener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getHubVersionResult(result);
		}
	};

	
	private AsyncTaskListener getFirmwareVersionListener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getFirmwareVersionResult(result);
		}
	};
	
	private AsyncTaskListener upgradeFirmwareListener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			// The upgrade reply is only printed; this screen takes no other action on it.
			System.out.println(result);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the versions are fetched again each time;
		// nothing is requested while the application has no hub.
		getLocalHubVersion();
	}
	
	private void getLocalHubVersion(){
		if(application != null && application.getHubBean() != null){
			hubBean = application.getHubBean();
			FirmwareValues values = new FirmwareValues(AboutActivity.this, getHubVersionListener);
			values.get_hub_ver(hubBean);
		}
	}
	
	
	private void getHubVersionResult(String result){
		try {
			JSONObject json_hub = new JSONObject(result);
			// errno 0 means success. Any other value shows an alert and ends the chain, so the
			// newest-firmware request is never sent and the upgrade stays blocked.
			int errno = json_hub.getInt("errno");
			if(errno == 0){
				JSONObject json_data = json_hub.getJSONObject(JSON_DATA);
				hub_hw = json_data.getString(JSON_HW);
				hub_fw_ver = json_data.getString(JSON_FW_VER);
				aboutA.changeHubVersion(hub_fw_ver);
				FirmwareValues values = new FirmwareValues(AboutActivity.this, getFirmwareVersionListener);
				// This request needs hub_hw from this reply, so it can only be sent from here.
				values.get_firm(hub_hw);
			}else{
				showAlertDialog(AboutActivity.this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void getFirmwareVersionResult(String result){
		try {
			JSONObject json_hub = new JSONObject(result);
			int errno = json_hub.getInt("errno");
			if(errno == 0){
				JSONObject json_data = json_hub.getJSONObject(JSON_DATA);
				// A fresh bean is built for each successful reply and replaces the previous one.
				firmwareBean = new FirmwareBean();
				firmwareBean.setHw(json_data.getString(JSON_HW));
				firmwareBean.setFw_ver(json_data.getString(JSON_FW_VER));
				firmwareBean.setPath(json_data.getString(JSON_PATH));
				firmwareBean.setPort(json_data.getString(JSON_PORT));
				firmwareBean.setHost(json_data.getString(JSON_HOST));
				// Stored even when empty. isNotEmpty only decides whether it is shown.
				firmware_version = json_data.getString(JSON_FW_VER);
				if(isNotEmpty(firmware_version)){
					aboutA.changeFirmwareVersion(firmware_version);
				}
			}else{
				showAlertDialog(AboutActivity.this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static entry point for reporting upgrade status; it does nothing if no About screen has
	 * created an adapter yet.
	 */
	public static void upgradeFiemwareStatus(int status){
		if(aboutA != null){
			aboutA.upgradeFiemwareStatus(status);
		}
	}
	
	public static boolean isNotEmpty(String string) {

		// Both null and "" count as empty.
		if (string == null || string.length() <= 0)
			return false;

		return true;
	}
}
