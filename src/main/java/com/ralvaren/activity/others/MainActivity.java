/*
 * Hosts the app's four-tab main screen and owns the WebSocket link to the selected hub. onCreate
 * builds the tabs and a fresh connection. onResume starts an 8-second reconnect loop and connects
 * when a hub is chosen. onTextMessage turns pushed JSON into device status lists, a saved alarm
 * state and tab refreshes. The connection and tab host are static, so the static connect helper
 * and the fragments reach the same instances. A second back press within two seconds shuts down
 * the native layer, the camera service, the socket and the session.
 */
package com.ralvaren.activity.others;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.AboutActivity;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseApp;
import com.ralvaren.bean.HubBean;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.freament.AlarmFreament;
import com.ralvaren.freament.CameraFragment;
import com.ralvaren.freament.HomeFreament;
import com.ralvaren.freament.MoreFreament;
import com.ralvaren.utils.network.NetWorkHelper;
import com.ralvaren.websocket.WebSocket;
import com.ralvaren.websocket.WebSocketConnection;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class MainActivity extends FragmentActivity implements
		WebSocket.WebSocketConnectionObserver {

	/**
	 * Set to null in onDestroy, so onTextMessage checks it before refreshing any tab.
	 */
	public static FragmentTabHost mTabHost;
	private LayoutInflater mInflater;
	/**
	 * Set by the first back press and cleared by mHandler 2000 ms later, which gives the
	 * two-second window for a second press.
	 */
	private boolean isExit;
	private HubDao dao = null;
	/**
	 * When set before the activity is created, initView opens the camera tab (index 1) and clears
	 * the flag, so it takes effect once.
	 */
	public static boolean isshowcam = false;
	/**
	 * Static so the reconnect helper and other screens share one connection; onCreate closes it and
	 * replaces it with a fresh instance each time the activity is created.
	 */
	public static WebSocketConnection sConnection;
	private BaseApp application;
	public Context context = this;
	/**
	 * 8000 ms between reconnect attempts.
	 */
	final int REFRESH_TIME = 1000 * 8;
	private static final String TAG = "MainActivity";
	private SharedPreferences.Editor alarmEditor;
	/**
	 * The "alarm_moment_message" preferences hold alarm_hub_id and alarm_status as last written by
	 * onTextMessage.
	 */
	private SharedPreferences alarmSharedPreference;
	
	/**
	 * Created lazily in onResume and used only to schedule reconnectRunnable.
	 */
	private Handler socketHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 去除标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		application = (BaseApp) getApplication();

		application.addActivity(this);

		// Any connection left by an earlier instance is disconnected before the static field is
		// replaced.
		if (sConnection != null) {
			sConnection.disconnect();
		}
		sConnection = new WebSocketConnection();

		mTabHost = findViewById(android.R.id.tabhost);
		// setup must run before initView adds tabs, and each tab's fragment is placed in
		// realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		// Errors from the preferences, the DAO or tab building are only printed, so the screen can
		// come up without tabs.
		try {
			alarmSharedPreference = getSharedPreferences("alarm_moment_message", Context.MODE_PRIVATE);
			alarmEditor = alarmSharedPreference.edit();
			if (dao == null) {
				dao = new HubDao(MainActivity.this);
			}
			initView();
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * mFragmentAry, mImgAry and mTxtAry are matched by index: 0 home, 1 camera, 2 alarm, 3 more.
	 * onTextMessage relies on indices 0 and 2.
	 */
	private Class[] mFragmentAry = { HomeFreament.class,
			CameraFragment.class, AlarmFreament.class, MoreFreament.class };

	private int[] mImgAry = { R.drawable.home_tab_indicator,
			R.drawable.camera_tab,
			R.drawable.alarm_tab_indicator, R.drawable.more_tab };

	private String[] mTxtAry = new String[4];

	/**
	 * 初始化控件
	 */
	private void initView() {

		mTxtAry[0] = getString(R.string.home);
		mTxtAry[1] = getString(R.string.camera);
		mTxtAry[2] = getString(R.string.alarm);
		mTxtAry[3] = getString(R.string.more);

		mInflater = LayoutInflater.from(this);
		// The loop bound comes from the fragment array, so the image and text arrays need at least
		// as many entries.
		int count = mFragmentAry.length;
		for (int i = 0; i < count; i++) {
			// The localized label doubles as the tab's tag.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTxtAry[i]).setIndicator(
					getTabItemView(i));
			mTabHost.addTab(tabSpec, mFragmentAry[i], null);
		}
		if (isshowcam) {
			mTabHost.setCurrentTab(1);
			isshowcam = false;
		}
	}

	private View getTabItemView(int index) {
		View view = mInflater.inflate(R.layout.tab_button_layout, null);

		ImageView imageView = view.findViewById(R.id.tab_button_img);
		imageView.setImageResource(mImgAry[index]);

		TextView textView = view.findViewById(R.id.tab_button_text);
		textView.setText(mTxtAry[index]);
		return view;
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	if(socketHandler==null)
    	{
    		socketHandler=new Handler();
    
    	}
    	// Removing before posting keeps repeated resumes from stacking several reconnect chains.
    	socketHandler.removeCallbacks(reconnectRunnable);
    	socketHandler.postDelayed(reconnectRunnable, REFRESH_TIME);
    
		if (sConnection == null) {
			sConnection = new WebSocketConnection();
		}
		
		if (application == null) {
			application = (BaseApp) context.getApplicationContext();
		}
	
		// After a hub is selected, the current socket is dropped so the connect below uses the new
		// hub's credentials. The flag is reset so this happens once per selection.
		if (application != null && application.isSelectHub()) {
			if (sConnection != null && sConnection.isConnected()) {
				sConnection.disconnect();
			}
			application.setSelectHub(false);
		}
		if (application != null && application.getHubBean()!=null) {
			if (sConnection != null && !sConnection.isConnected()) {
				start();
			}
		}
	}
	
	/**
	 * 设置tab项的背景颜色
	 * 
	 * @param host
	 */
	@SuppressWarnings("unused")
	private void setTabColor(FragmentTabHost host) {
		host.getTabWidget().setStripEnabled(false);

		for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
			host.getTabWidget().getChildAt(i)
					.setBackgroundColor(Color.parseColor("#ffcccccc"));
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.moveTaskToBack(true);
	}

	public void start() {
		// The URI is the ralvaren.websocket system property (or the default base), then
		// "/websock/hu/", the hub id, "/" and the password. For example, hub "H1" with password
		// "pw" gives base + "/websock/hu/H1/pw". getHubBean must be non-null, which both callers
		// check.
		String uri = System.getProperty("ralvaren.websocket", "wss://api-1.hubservice.example") + "/websock/hu/" + application.getHubBean().getHub_id() + "/" + application.getHubBean().getPassword();
		try {
			if (!sConnection.isConnected()) {
				sConnection.connect(new URI(uri), this);
			}
		} catch (Exception e) {
			// A bad URI or a failed connect is only printed, and the reconnect loop tries again 8
			// s later.
			e.printStackTrace();
		}
	}

	// 重连操作
	public static void connect(final MainActivity activity, final HubBean bean) {
		// Uses the given bean rather than the application's hub, and does nothing while the
		// network is unavailable.
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			if (sConnection == null) {
				sConnection = new WebSocketConnection();
			}
			if (sConnection != null && !sConnection.isConnected()) {
				try {
					final String uri = System.getProperty("ralvaren.websocket", "wss://api-1.hubservice.example") + "/websock/hu/" + bean.getHub_id() + "/" + bean.getPassword();
					if (!sConnection.isConnected()) {
						sConnection.connect(new URI(uri), activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		mTabHost = null;
		// socketHandler is created in onResume.
		socketHandler.removeCallbacks(reconnectRunnable);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClose(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code, String reason) {
		
	}

	@Override
	public void onOpen() {
		
	}

	@Override
	public void onTextMessage(String payload) {
		Log.i(TAG, payload);
		// "PING" frames are skipped before any JSON parsing.
		if(!payload.equals("PING")){
		try {
			JSONObject json = new JSONObject(payload);

			// A data array carries device status rows and a data object carries firmware upgrade
			// state. Any other shape is ignored.
			if (json.opt("data") instanceof JSONArray) { // 设备状态更改返回
				JSONArray ja = json.getJSONArray("data");
				// If no row carries an alarm state, 500 reaches setAlarmStatus unchanged. Otherwise
				// it passes the state of the last such row.
				int num = 500;
				int alarm = 500;
				int k = ja.length();
				for (int i = 0; i < k; i++) {
					JSONObject jo = ja.getJSONObject(i);
					num = jo.getInt("status");
					// An alarm-state row, whether from the hub itself (F0000000) or another device, is
					// saved and the loop goes on with the rows after it.
					if (num != 0 && num != 1 && num != 9 && num != 12 && num != 13
							&& num != 14 && num != 15 && num != 16 && num != 17
							&& num != 18 && num != 19 && num != 20 && num != 21
							&& jo.getString("dev_id").equals("F0000000"))
					{
						alarmEditor.putString("alarm_hub_id", application.getHubBean().getHub_id());
						alarmEditor.putInt("alarm_status", num);
						alarmEditor.commit();
						alarm = num;
						continue;
					}
					// A hub row with status 0 is saved as alarm status 4. Statuses 0, 1, 9 and
					// 12–21 count as non-alarm, and every other status from any device goes to the
					// preferences in the branches around here.
					if (num == 0 && jo.getString("dev_id").equals("F0000000")) {
						num = 4;
						alarmEditor.putString("alarm_hub_id", application.getHubBean().getHub_id());
						alarmEditor.putInt("alarm_status", num);
						alarmEditor.commit();
						alarm = num;
						continue;
					} else if (num != 0 && num != 1 && num != 9 && num != 12
							&& num != 13 && num != 14 && num != 15 && num != 16
							&& num != 17 && num != 18 && num != 19 && num != 20 && num != 21
							&& !jo.getString("dev_id").equals("F0000000")) {
						alarmEditor.putString("alarm_hub_id", application.getHubBean().getHub_id());
						alarmEditor.putInt("alarm_status", num);
						alarmEditor.commit();
						alarm = num;
						continue;
					}
					// Non-alarm rows from other devices, and hub rows with status 1, 9 or 12–21,
					// land in two parallel lists. A new dev_id is appended with its status, and a
					// known one is updated at the same index. For example,
					// [{dev_id:"A",status:1},{dev_id:"F0000000",status:0}] adds A→1 to the lists,
					// saves 4 as alarm_status and leaves alarm at 4.
					if (!application.getM_statusId().contains(jo.getString("dev_id"))) {
						application.getM_statusId().add(jo.getString("dev_id"));
						application.getM_status().add(jo.getInt("status"));
					} else {
						application.getM_status().set(
								application.getM_statusId().indexOf(jo.getString("dev_id")),
								jo.getInt("status"));
					}
				}
				// Only the visible tab is refreshed. The alarm tab gets the current hub id, the
				// saved alarm hub id (empty if none) and alarm. The home tab's two adapters are
				// redrawn, and other tabs get nothing.
				if (mTabHost != null) {
					if (mTabHost.getCurrentTab() == 2) {
						AlarmFreament.setAlarmStatus(application.getHubBean().getHub_id(),alarmSharedPreference.getString("alarm_hub_id", ""), alarm );
					} else if (mTabHost.getCurrentTab() == 0) {
						HomeFreament.hAdapter.notifyDataSetChanged();
						HomeFreament.deviceAdapter.notifyDataSetChanged();
					}
				}
			} else if (json.opt("data") instanceof JSONObject) { // 固件升级的返回
				JSONObject jobj = json.getJSONObject("data");
				if (jobj != null) {
					// optString gives "" when hub_status is absent, so only a present value is
					// parsed. A non-numeric value throws and is caught below.
					String hubStatus = jobj.optString("hub_status");
					if (!hubStatus.equals("")) {
						AboutActivity.upgradeFiemwareStatus(Integer
								.parseInt(hubStatus));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		}
	}

	/**
	 * Any message clears isExit. onKeyDown sends only the delayed empty one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};

	/**
	 * The runnable reposts itself every 8 s whatever the outcome. Only onDestroy and the exiting
	 * back press remove it.
	 */
	private Runnable reconnectRunnable = new Runnable() {   
        @Override   
        public void run() {   
        	if (sConnection == null) {
    			sConnection = new WebSocketConnection();
    		}
            if (NetWorkHelper.isNetworkAvailable(MainActivity.this)) {
				if (application.getHubBean() != null) {
					if (!sConnection.isConnected()){
						try {
							start();
						} catch (Exception e) {
	    					e.printStackTrace();
	    				}
					}
				}
			}
            socketHandler.postDelayed(this, REFRESH_TIME);
        }   
    };
	
	@Override
	public void onRawTextMessage(byte[] payload) {
		
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows the exit prompt and returns false without reaching super, so
			// the activity stays.
			if (!isExit) {
				isExit = true;
				Toast.makeText(MainActivity.this, context.getString(R.string.exit_prompt),
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
				return false;
			} else {
			

				// A second press within two seconds frees the native caller, stops BridgeService,
				// disconnects the socket and stops the reconnect loop.
				NativeCaller.Free();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, BridgeService.class);
				stopService(intent);
				
			
				if (sConnection != null && sConnection.isConnected()) {
					sConnection.disconnect();
				}
				if(socketHandler!=null)
				{
		    		socketHandler.removeCallbacks(reconnectRunnable);
				}
	    		
				// The session is cleared so no user or hub survives the exit.
				if(application!=null)
				{
					application.setUser(null);
					application.setHubBean(null);
					application.exit();
				}
			}
		}
		// Other keys, and the back key after teardown, fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
