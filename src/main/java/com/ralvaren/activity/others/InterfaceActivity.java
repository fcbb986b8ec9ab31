/*
 * Start-up screen that prepares notifications and the camera library, then either logs in
 * automatically or sends the user to LoginActivity. onCreate registers the notification channels,
 * and initData loads the saved login preferences and creates AutoLoginMethord. initCameraData
 * starts BridgeService and a background thread; about three seconds later that thread's message to
 * mHandler triggers the routing decision. Auto login goes through UserValues.login,
 * getLoginResult, HubValues.getHub and finally AutoLoginMethord.autoDeviceCheck, which opens the
 * next screen.
 */
package com.ralvaren.activity.others;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.UserBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;
import com.ralvaren.data.json.values.UserValues;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.utils.Utils;
import com.ralvaren.utils.network.NetWorkHelper;

import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class InterfaceActivity extends BaseActivity{
	private UserValues userV;
	private HubValues hubV;
	private boolean isAutoLogin;
	private String userName,userPwd;
	private HubDao dao=null;
	private AutoLoginMethord methord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only on API 26 and later. Both are created before the brought-to-front
		// check, so they are registered even when this screen closes at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String defaultChannelId = getString(R.string.default_notification_channel_id);
			String alarmUri = "android.resource://" + this.getPackageName() + "/" + R.raw.alarm;
			Uri defaultSound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationChannel channel=new NotificationChannel(defaultChannelId,"RalvaRen",NotificationManager.IMPORTANCE_HIGH);
			channel.setBypassDnd(true);
			channel.setShowBadge(true);
			channel.setSound(defaultSound,Notification.AUDIO_ATTRIBUTES_DEFAULT);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			// Alternating off and on durations in milliseconds, starting with the delay before the
			// first vibration.
			long[] vibrationPattern = {100, 200, 300, 400, 500,400,300,200,400};
			channel.setVibrationPattern(vibrationPattern);
			manager.createNotificationChannel(channel);

			Uri alarmSound = Uri.parse(alarmUri);
			// A second channel with the fixed id "RalvaRen_Alarm" plays the bundled alarm sound
			// instead of the system notification sound.
			NotificationChannel channel2 = new NotificationChannel("RalvaRen_Alarm", "RalvaRen", NotificationManager.IMPORTANCE_HIGH);
			channel2.setBypassDnd(true);
			channel2.setShowBadge(true);
			channel2.setSound(alarmSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			channel2.enableLights(true);
			channel2.setLightColor(Color.RED);
			channel2.enableVibration(true);
			long[] vibrationPattern2 = {100, 200, 300, 400, 500,400,300,200,400};
			channel2.setVibrationPattern(vibrationPattern2);
			manager.createNotificationChannel(channel2);
		}
		// When the app's task is only brought to the front, this screen closes instead of running
		// the start-up and login flow again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_interface);
		initData();
		initCameraData();
	}
	@Override
	protected void onResume() {
		super.onResume(); 
		setSystemLanguage();
	}
	public void setSystemLanguage(){
		Log.i("TAG", "languageType: "+Utils.getLanguageType(this).toString());
	}
	private void initData(){
		if(dao==null){
			dao=new HubDao(this);
		}
		if(application!=null&&dao!=null){
			methord=new AutoLoginMethord(this, this, application, dao);
		}
		// Missing preferences default to false and empty strings, which sends the user to
		// LoginActivity.
		isAutoLogin = loginSharedPreference.getBoolean("is_auto_login", false);
		userName = loginSharedPreference.getString("last_loggedinuser", "");
		userPwd = loginSharedPreference.getString("last_loggedinuser_pwd", "");
	}

	private void initCameraData(){
		Intent bs = new Intent();
		bs.setClass(InterfaceActivity.this, BridgeService.class);
		InterfaceActivity.this.startService(bs);

		new Thread(new Runnable() {
			public void run() {
				try {
					// Native camera setup runs off the main thread. After the fixed 3000 ms wait,
					// an empty message moves control to mHandler on the main thread.
					NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
					NativeCaller.PrintJNILog(1);
					Thread.sleep(3000);
		            Message m = new Message();
		            mHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
			// Auto login needs the saved flag, a non-empty user name and password, and a network
			// connection; every other case opens LoginActivity.
			if(isAutoLogin&&isNotEmpty(userName)&&isNotEmpty(userPwd)){
				if(!NetWorkHelper.isNetworkAvailable(InterfaceActivity.this)){
					openActivity(LoginActivity.class, null);
					finish();
				}else{
					autoLogin();
				}
			}else{
				openActivity(LoginActivity.class, null);
				finish();
			}
        }
	};  
	private void autoLogin(){
		userV=new UserValues(this, listener, "show");
		userV.login(userName, userPwd);
	}
	/**
	 * True only for a non-null string with at least one character.
	 */
	public static boolean isNotEmpty(String s) {
		if (s!=null&&s.length() > 0 && !"".equals(s)) {
			return true;
		} else {
			return false;
		}
	}
	private AsyncTaskListener listener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getLoginResult(result);
		}
	};
	
	private void getLoginResult(String result){
		Log.i("result:", result);
		// An empty reply is treated as a failed login.
		if(result.equals("")){
			openActivity(LoginActivity.class, null);
			finish();
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			int errno = json.getInt("errno");
			if(errno==0){
				JSONObject jsonObject=json.getJSONObject("data");
				String email=jsonObject.getString("email");
				// The address returned by the server replaces the saved user name, while the
				// password kept in the UserBean is the stored one, not one from the reply.
				loginSharedPreference.edit().putString("last_loggedinuser", email).commit();
				UserBean bean=new UserBean();
				bean.setUser_email(email);
				bean.setUser_name(jsonObject.getString("full_name"));
				bean.setUser_password(userPwd);
				application.setUser(bean);
				// The hub list reply goes to isHubListener, which hands it to AutoLoginMethord to
				// choose the next screen.
				hubV = new HubValues(InterfaceActivity.this, isHubListener, "show");
				hubV.getHub();
			}else{
				openActivity(LoginActivity.class, null);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			openActivity(LoginActivity.class, null);
			finish();
		}
	}
	private AsyncTaskListener isHubListener=new AsyncTaskListener() {
		
		@Override
		public void onTaskComplete(String result) {
			methord.autoDeviceCheck(result);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any login or hub request still pending when the screen leaves the foreground.
		if (userV != null) {
			userV.cancel();
		}
		if (hubV != null) {
			hubV.cancel();
		}
	}
	
}
