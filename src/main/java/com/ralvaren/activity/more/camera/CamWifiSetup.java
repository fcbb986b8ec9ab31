/*
 * Puts a camera on a Wi-Fi network through the camera SDK. onResume registers this screen for
 * BridgeService's status and Wi-Fi callbacks, then either asks for a scan at once or starts a
 * session. The callbacks only package their values into messages for mHandler, which updates the
 * views on the main thread. mHandler shows connection status, collects scanned networks and
 * reports the set result. join checks the per-UID status kept in application before sending the
 * chosen network.
 */
package com.ralvaren.activity.more.camera;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * Puts the camera on a Wi-Fi network: the screen connects to the camera itself (its callers have
 * stopped the session), lists the networks the camera reports, and sends the chosen network with
 * the typed password. The session is stopped again on leaving.
 */
public class CamWifiSetup extends BaseActivity implements BridgeService.IpcamClientInterface,
		BridgeService.WifiInterface {
	/**
	 * Bundle keys written in BSMsgNotifyData and read in the MSG_STATUS branch.
	 */
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	/**
	 * Message codes for mHandler: connection status, one scanned network, and the result of the
	 * Wi-Fi change.
	 */
	private static final int MSG_STATUS = 0;
	private static final int MSG_WIFI = 1;
	private static final int MSG_RESULT = 2;
	private String cameraID;
	private String cameraPW;
	private TextView wifi_status;
	private TextView wifi_ssid;
	private EditText wifi_pwd;
	/**
	 * ssids and securities are parallel, so index i of each belongs to the same network. The
	 * adapter wraps ssids itself, so a list position is also an index into both lists.
	 */
	private List<String> ssids = new ArrayList<String>();
	private List<Integer> securities = new ArrayList<Integer>();
	private ArrayAdapter<String> wifiAdapter;
	/** The network picked from the list, or -1 before a pick. */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_wifi_setup);
		titleStyle("gone");
		publicBack(this);
		commonTitle(res.getString(R.string.camwifi_setup_title));
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras. getExtras() returns null without them, and this
		// line would then throw.
		cameraID = bundle.getString("cameraUID");
		cameraPW = bundle.getString("cameraPswd");
		wifi_status = findViewById(R.id.wifi_status);
		wifi_ssid = findViewById(R.id.wifi_ssid);
		wifi_pwd = findViewById(R.id.wifi_pwd);
		ListView wifi_list = findViewById(R.id.wifi_list);
		wifiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssids);
		wifi_list.setAdapter(wifiAdapter);
		wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selected indexes both parallel lists, so join sends the security value reported
				// with this SSID.
				selected = position;
				wifi_ssid.setText(ssids.get(position));
			}
		});
		Button wifi_join = findViewById(R.id.wifi_join);
		wifi_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				join();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both callbacks are registered before any request below, so the status and scan results
		// those requests cause reach this screen.
		BridgeService.setIpcamClientInterface(this);
		BridgeService.setWifiInterface(this);
		// Status 2 (shown as online) means the session is already up, so only a scan is requested.
		// Otherwise the SDK is initialised and the session started 100 ms later on another thread,
		// as user "admin". The scan then follows in mHandler once status 2 arrives.
		if (application.getCameraUIDStatus(cameraID) == 2) {
			NativeCaller.PPPPWifiScan(cameraID);
		} else {
			NativeCaller.Init();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// An interrupted wait is only logged, and the session is started anyway.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BridgeService.StartPPPPExt(cameraID, "admin", cameraPW);
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		NativeCaller.StopPPPP(cameraID);
		// Status 4 is stored so the application no longer reports 2 for this UID after the session
		// is stopped.
		application.setCameraUIDStatus(cameraID, 4);
		super.onDestroy();
	}

	/** Sends the picked network; this needs the camera online and a network picked. */
	private void join() {
		// The online check comes first, so an offline camera gives that message even when no
		// network is picked.
		if (application.getCameraUIDStatus(cameraID) != 2) {
			showLongToast(res.getString(R.string.add_cam_edit_prompt_title_2));
		} else if (selected < 0) {
			showShortToast(R.string.wifi_select_prompt);
		} else {
			// The password is sent exactly as typed, without trimming.
			NativeCaller.PPPPWifiSetting(cameraID, ssids.get(selected), wifi_pwd.getText().toString(),
					securities.get(selected));
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			case MSG_STATUS:
				int status = bd.getInt(STR_MSG_PARAM);
				String did = bd.getString(STR_DID);
				// The status is stored under the callback's did, which BSMsgNotifyData has already
				// matched to cameraID ignoring case.
				application.setCameraUIDStatus(did, status);
				if (status == 2) {
					wifi_status.setText(R.string.pppp_status_online);
					// A scan is requested each time status 2 arrives, and repeated SSIDs are
					// dropped in MSG_WIFI.
					NativeCaller.PPPPWifiScan(cameraID);
				} else if (status == 0 || status == 1) {
					wifi_status.setText(status == 0 ? R.string.pppp_status_connecting : R.string.pppp_status_initialing);
				} else {
					wifi_status.setText(R.string.pppp_status_connect_failed);
					// Status 4 is what onDestroy stores after its own StopPPPP, so StopPPPP is
					// skipped for it. Every other failure status stops the session for did.
					if (status != 4) {
						NativeCaller.StopPPPP(did);
					}
				}
				break;
			case MSG_WIFI:
				String ssid = bd.getString("ssid");
				// A network reported twice is listed once.
				if (ssid != null && ssid.length() > 0 && !ssids.contains(ssid)) {
					ssids.add(ssid);
					// A security value is added only together with its SSID, so the two lists stay
					// the same length. Empty or missing SSIDs are skipped entirely.
					securities.add(bd.getInt("security"));
					wifiAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_RESULT:
				// Only result 1 closes the screen. Any other value leaves it open so another
				// network or password can be tried.
				if (bd.getInt("result") == 1) {
					showLongToast(R.string.wifi_set_success);
					finish();
				} else {
					showLongToast(R.string.wifi_set_failed);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		// Only type 0 messages for this camera pass. The compare ignores case, so "abcd-1" matches
		// "ABCD-1".
		if (type != 0 || did == null || !did.equalsIgnoreCase(cameraID)) {
			return;
		}
		Bundle bd = new Bundle();
		Message msg = mHandler.obtainMessage(MSG_STATUS);
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, int security, int signal) {
		if (did == null || !did.equalsIgnoreCase(cameraID)) {
			return;
		}
		Bundle bd = new Bundle();
		Message msg = mHandler.obtainMessage(MSG_WIFI);
		bd.putString("ssid", ssid);
		bd.putInt("security", security);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}

	@Override
	public void callBackWifiSetResult(String did, int result) {
		if (did == null || !did.equalsIgnoreCase(cameraID)) {
			return;
		}
		Bundle bd = new Bundle();
		Message msg = mHandler.obtainMessage(MSG_RESULT);
		bd.putInt("result", result);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

	}

	@Override
	public void CameraStatus(String did, int status) {

	}
}
