/*
 * Shows a camera's firmware version and offers an upgrade when a server reports a different one.
 * onCreate shows a spinner, asks the native layer for the camera's system parameters and registers
 * for the BridgeService reply, which arrives in CallBack_UpdateFirmware. A matching reply goes
 * through hander to display the local version and start a worker thread that queries the firmware
 * server. The worker stores the server's version, file and host, then hands off through
 * sysVerhander and updateHandler to reveal the upgrade button. Pressing it starts the native
 * upgrade and a one-second countdown timer that closes the screen when it reaches zero.
 */
package com.ralvaren.activity.more.camera;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class OthersSettingActivity extends BaseActivity implements
		View.OnClickListener, BridgeService.Firmware {

	private TextView tvsysver, tv_service_sysver;
	private RelativeLayout service_sysver;
	private String did = null;
	private Button update_firmware;
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the placeholder until the callback runs; it is sent as a URL path segment and compared
	 * with the server version in cheackUpdate.
	 */
	private String LocalSysver = "noinfo";
	private boolean isGetSysData = false;
	/**
	 * Runs on the main thread; what 1 comes from the version callback and what 2 from each
	 * countdown tick.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				isGetSysData = true;
				tvsysver.setText(LocalSysver);
				getFirmware();
				break;
			case 2:
				if (progressDialog != null) {
					// The countdown starts at 100 and the first tick fires at once, so the dialog
					// shows 99, 98 and so on, and the screen closes at about 99 seconds.
					if (progress == 0) {
						cancelTimer();
						progressDialog.dismiss();
						finish();
					} else {
						progressDialog
								.setMessage("The camera is restarting, please wait "
										+ progress);
					}
				}
				break;
			}
		};
	};
	/**
	 * Fallback posted five seconds after startup: if no version reply has arrived, the spinner is
	 * closed so the screen is not blocked.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (!isGetSysData) {
				isGetSysData = false;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	};
	private int progress;
	private String language;
	/**
	 * Receives the server version name from the worker thread so the text view is changed on the
	 * main thread.
	 */
	private Handler sysVerhander = new Handler() {
		public void handleMessage(Message msg) {

			String sysV = (String) msg.obj;
			Log.e("info", "sys:" + sysV);
			tv_service_sysver.setText(sysV);
			cheackUpdate();

		}
	};
	private String download_server;
	private String filePath_sys;
	/**
	 * Reveals the upgrade button; cheackUpdate only sends what 1 when the versions differ.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Log.i("info", "did:" + did + "download_server:"
						+ download_server + "filePath_sys:" + filePath_sys);

				update_firmware.setVisibility(View.VISIBLE);
			}
		}
	};
	private boolean sys_isnew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_settings);
		publicBack(OthersSettingActivity.this);
		language = Locale.getDefault().getCountry();
		getDate();
		findView();
		showDiglog();
		// The timeout is queued before the native request, so it is pending however fast the reply
		// comes.
		hander.postDelayed(runnable, 5000);
		NativeCaller.PPPPGetSystemParams(did, 13);
		// BridgeService delivers the camera's version reply to CallBack_UpdateFirmware on this
		// activity.
		BridgeService.setFirmware(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void getDate() {
		did = getIntent().getStringExtra("cameraid");

	}

	private void findView() {
		tvsysver = findViewById(R.id.sysver);
		tv_service_sysver = findViewById(R.id.service_sysver_text);
		tv_service_sysver.setOnClickListener(this);
		service_sysver = findViewById(R.id.service_sysver);
		service_sysver.setOnClickListener(this);
		update_firmware = findViewById(R.id.update_firmware_btn);
		update_firmware.setVisibility(View.INVISIBLE);
		update_firmware.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sys_isnew = false;
				// Seeds the countdown that startTimer decrements and the what 2 handler shows.
				progress = 100;
				NativeCaller.UpgradeFirmware(did, download_server, filePath_sys,
						0);
				showUpgradeProgerss();

			}
		});
	}

	private void showDiglog() {
		progressDialog = new ProgressDialog(OthersSettingActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Getting version information...");
		progressDialog.show();
	}

	private void showUpgradeProgerss() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(OthersSettingActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog
				.setMessage("The camera is restarting, please wait " + progress);
		progressDialog.show();
		startTimer();

	}

	// 开启定时器
	private void startTimer() {
		// An existing Timer is reused; the task decrements progress and posts what 2 at once, then
		// every 1000 ms.
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				progress--;
				hander.sendEmptyMessage(2);
			}
		};
		timer.schedule(task, 0, 1000);
	}

	private Timer timer;

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}
	}

	/**
	 * Compares the device version with the server version stored by the worker; if they differ,
	 * for example device "1.0" and server "1.1", the upgrade button is shown.
	 */
	private void cheackUpdate() {
		if (download_server == null || filePath_sys == null) {
			Toast.makeText(OthersSettingActivity.this, "", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (download_server.length() == 0 || filePath_sys.length() == 0) {
			return;
		}
		if (LocalSysver.equals(serverVer)) {
			// already the latest version
		} else {
			updateHandler.sendEmptyMessage(1);
		}
	}

	private String serverVer = null;

	/**
	 * Worker that fetches the firmware record off the main thread and, only if the name,
	 * download_file and download_server fields are all non-blank, stores them and posts the name.
	 */
	class getFirmwareData implements Runnable {

		@Override
		public void run() {
			String jsonResponse = sendHttpFirmwareMessge("firmware",
					"firmware", LocalSysver, language);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (jsonResponse == null) {
				return;
			}
			if (jsonResponse.equals("")) {
				return;
			}
			try {
				JSONObject result = new JSONObject(jsonResponse);
				String name = result.optString("name");
				if (name == null)
					name = "";
				String download_file = result.optString("download_file");
				if (download_file == null)
					download_file = "";
				String download_server = result.optString("download_server");
				if (download_server == null)
					download_server = "";
				if (name.trim().length() == 0) {
					return;
				}
				if (download_file.trim().length() == 0) {
					return;
				}
				if (download_server.trim().length() == 0) {
					return;
				}
				Message msg = new Message();
				msg.obj = name;
				// The version and download fields are assigned before the message is posted, so
				// cheackUpdate sees them when the handler runs.
				serverVer = name;
				OthersSettingActivity.this.download_server = download_server;
				OthersSettingActivity.this.filePath_sys = download_file;
				sysVerhander.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private void getFirmware() {
		new Thread(new getFirmwareData()).start();
	}

	/**
	 * Builds the URL by prefixing each param with "/" and appending them to the base address; for
	 * params "firmware", "firmware", "1.2", "US" the path is /firmware/firmware/1.2/US. Returns
	 * the body text only for HTTP 200 and an errcode other than 333; any other status or caught
	 * exception gives null.
	 */
	public static String sendHttpFirmwareMessge(String method, String... params) {
		int count = params.length;
		if (count == 0) {
			return null;
		}
		if (method.length() == 0) {
			return null;
		}

		StringBuffer sbParams = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sbParams.append("/" + params[i]);
		}
		String url = System.getProperty("ralvaren.firmware.server", "http://api4.eye4.cn:808") + sbParams.toString();
		Log.e("url", url);
		URL realUrl = null;
		try {
			realUrl = new URL(url);
			URI uri;
			// Rebuilding through the multi-argument URI constructor quotes characters in the path
			// that are illegal in a URI, such as spaces in a version string.
			uri = new URI(realUrl.getProtocol(), realUrl.getHost() + ":" + realUrl.getPort(),
					realUrl.getPath(), realUrl.getQuery(), null);

			HttpGet getMethod = new HttpGet(uri);
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse response;
			response = httpClient.execute(getMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				String out = EntityUtils.toString(response.getEntity());
				if (out == null) {

					return null;
				}
				JSONObject result = new JSONObject(out);
				result.optInt("ret");
				int errCode = result.optInt("errcode");
				if (errCode == 333) {
					return null;
				}
				return out;
			}
		} catch (ClientProtocolException e) {

			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (URISyntaxException e) {

			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return null;
	}

	private String oemID;

	@Override
	public void CallBack_UpdateFirmware(String did, String SysVer,
			String AppVer, String OemID) {
		Log.i("info", "callback" + SysVer + "==appver" + AppVer + "oemid"
				+ OemID);
		this.LocalSysver = SysVer;
		this.oemID = OemID;
		if (OemID == null || OemID.equals("")) {
			this.oemID = "OEM";
		}
		// Only a reply for the camera this screen was opened for moves the flow on.
		if (this.did.equalsIgnoreCase(did)) {
			hander.sendEmptyMessage(1);
		}
	}
}
