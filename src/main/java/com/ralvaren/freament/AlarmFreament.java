/*
 * Shows one hub's alarm mode and sends requests to arm it for home or away, disarm it, or raise a
 * panic. Arming is a chain of calls: getUnReady first asks which devices are not ready. If none
 * are, setAlarm is sent straight away. Otherwise getDevice fetches the hub's devices so the
 * not-ready ids can be turned into names, and a dialog offers to bypass them. The alarm field
 * carries the chosen mode through these steps so the final request uses the same mode.
 * setAlarmStatus is static and draws on static view fields that onCreateView assigns, so it needs
 * onCreateView to have run first. onResume applies the last status saved in SharedPreferences and
 * starts a hub status check whose refresh message re-reads device statuses into the application's
 * lists.
 */
package com.ralvaren.freament;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.adapter.AlarmSensorNameAdapter;
import com.ralvaren.base.BaseFragment;
import com.ralvaren.base.Constant;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.AlarmValues2;
import com.ralvaren.data.json.values.DeviceValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmFreament extends BaseFragment{
	/** 状态布局 */
	public static LinearLayout status_alerm_disarm, status_alerm_home, status_alerm_home_away, status_alerm_panic,
	status_alerm_exit, status_alerm_entry;
	private Button alarm_bypass, alarm_cancel;
	private SharedPreferences alarmSharedPreferences;
	private TextView hubT;
	private ImageButton hubbtn;
	private LinearLayout slide_panic_pan;
	/**
	 * Set to "arm_home" or "arm_away" by the option buttons before the not-ready query.
	 * getUnReadyResult and both bypass handlers read it later, so the request they send uses the
	 * mode the user chose.
	 */
	private String alarm = "";
	/** Button */
	public static Button optionImage1, optionImage2, optionImage3;
	/** SeekBar */ 
	public static SeekBar slidePanic;
	/** ListView */
	private ListView alarm_sensor_name_list;
	/** Adapter */
	private AlarmSensorNameAdapter sensorNameAdapter;
	/** Dialog */
	private SensorNameDialog sensorNameDialog;
	/** 设防ImageView */
	public static ImageView AlarmCircleImage, AlarmCircleImage2;
	/** 报警 **/
	private AsyncTaskListener alarmlistener = new AsyncTaskListener() {
		
		// Handles replies to setAlarm for panic, disarm, and arming with no not-ready devices. A
		// nonzero errno is passed to showAlertDialog. A reply that fails to parse is only printed.
		@Override
		public void onTaskComplete(String result) {
			Log.i("result:", result);
			try {
				JSONObject obj = new JSONObject(result);
				int errno = obj.getInt("errno");
				// This runs before errno is checked, so a slider left at the end by a panic
				// request returns to 0 whether the request worked or not.
				if(slidePanic.getProgress() == 100){
					slidePanic.setProgress(0);
				}
				if(errno != 0){
					showAlertDialog(context, errno);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/** 旁路 **/
	private AsyncTaskListener alarmByPasslistener = new AsyncTaskListener() {
		
		// Handles replies to the bypass form of setAlarm, which is the one with the "1" argument.
		// On success it closes the SensorNameDialog. The AlertDialog from showSensorNameAlert has
		// already closed itself when its button was pressed.
		@Override
		public void onTaskComplete(String result) {
			Log.i("result:", result);
			try {
				JSONObject obj = new JSONObject(result);
				int errno = obj.getInt("errno");
				if(errno == 0){
					sensorNameDialog.hide();
				}else {
					showAlertDialog(context, errno);
				}
				if(slidePanic.getProgress() == 100){
					slidePanic.setProgress(0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    //读 --->> 获取具体设备信息
    private AsyncTaskListener readListener = new AsyncTaskListener() {
        // Used by refreshHandler; merges the statuses it reads into the application's lists
        // through getReadResult.
        @Override
        public void onTaskComplete(String result) {
            getReadResult(result);
        }
    };
	/** 获取未设防的设备编号 **/
	private AsyncTaskListener getUnReadyListener = new AsyncTaskListener() {
		
		@Override
		public void onTaskComplete(String result) {
			getUnReadyResult(result);
		}
	};
	/** 获取hub对应的所有设备 **/
	private AsyncTaskListener getAllDevicesListener = new AsyncTaskListener() {
		
		@Override
		public void onTaskComplete(String result) {

			getAllDevicesResult(result);
		}
	};
	/** 未设防的设备编号 **/
	private List<String> alarm_unready_device_ids;
	/** 未设防的设备name **/
	private List<String> alarm_unready_device_names;
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment hands the view back to its host rather than
		// adding it itself.
		View alermview = inflater.inflate(R.layout.activity_alerm, container, false);
		//弹窗
		sensorNameDialog = new SensorNameDialog(context);
		//布局
		status_alerm_disarm = alermview.findViewById(R.id.status_alerm_disarm);
		status_alerm_home = alermview.findViewById(R.id.status_alerm_home);
		status_alerm_home_away = alermview.findViewById(R.id.status_alerm_home_away);
		status_alerm_panic = alermview.findViewById(R.id.status_alerm_panic);
		status_alerm_exit = alermview.findViewById(R.id.alerm_away_exit);
		status_alerm_entry = alermview.findViewById(R.id.alerm_away_entry);
		//获取上一次更新的报警状态
		alarmSharedPreferences = context.getSharedPreferences("alarm_moment_message", Context.MODE_PRIVATE);
		
		//refresh
		hubT = alermview.findViewById(R.id.hubtext);
		hubbtn = alermview.findViewById(R.id.hubbtn);
		
		//Button
		optionImage1 = alermview.findViewById(R.id.optionImage1);
		optionImage2 = alermview.findViewById(R.id.optionImage2);
		optionImage3 = alermview.findViewById(R.id.optionImage3);
		//图片
		AlarmCircleImage = alermview.findViewById(R.id.alarm_circle_image);
		AlarmCircleImage2 = alermview.findViewById(R.id.alarm_circle_image2);
		//滑动
		slidePanic = alermview.findViewById(R.id.slide_panic);
		// The reset happens before the listener is attached, so it cannot trigger a panic request.
		slidePanic.setProgress(0);
		slide_panic_pan = alermview.findViewById(R.id.slide_panic_pan);
		/** 滑块的滑动事件 */
		slidePanic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			/**
			 * 点击放开
			 */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Letting go anywhere short of the end snaps the slider back to 0. At exactly 100
				// it stays there until the panic reply in alarmlistener, or setAlarmStatus, resets
				// it.
				if(seekBar.getProgress() > 0 && seekBar.getProgress() < 100){
					slidePanic.setProgress(0);
				}
			}
			/**
			 * 点击滑块
			 */
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			/**
			 * 滑动事件
			 */
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// fromUser is not checked, so any change that reaches 100 sends "panic", including
				// one made in code. If no hub is selected, the slider is reset to 0 and nothing is
				// sent.
				if(progress == 100){
					if(application.getHubBean() != null){
						AlarmValues2 alarmValues = new AlarmValues2(getActivity(), alarmlistener);
						alarmValues.setAlarm(application.getHubBean(), "panic");
					}else{
						slidePanic.setProgress(0);
					}
				}
			}
		});
		
		/** Home事件 */
		optionImage1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Arming does not set the mode directly. It first asks the hub which
						// devices are not ready, and getUnReadyResult decides whether to arm or to
						// ask about bypass.
						if(application.getHubBean() != null){//判断是否选中了hub
							alarm = "arm_home";
							AlarmValues2 alarmValues = new AlarmValues2(getActivity(), getUnReadyListener);
							//获取未设防的设备编号
							alarmValues.getUnReady(application.getHubBean(), alarm);
						}else{
							showAlertDialog(context, res.getString(R.string.no_hub_is_selected_prompt));
						}
					}
				});
		
		
		/** Away事件  */
		optionImage2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(application.getHubBean() != null){
							alarm = "arm_away";
							AlarmValues2 alarmValues = new AlarmValues2(getActivity(), getUnReadyListener);
							//获取未设防的设备编号
							alarmValues.getUnReady(application.getHubBean(), alarm);
						}else{
							showAlertDialog(context, res.getString(R.string.no_hub_is_selected_prompt));
						}
					}
				});
		
		/** 撤防事件 */
		optionImage3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(application.getHubBean() != null){
					// Disarming skips the not-ready check and sends setAlarm at once.
					AlarmValues2 alarmValues = new AlarmValues2(getActivity(), alarmlistener);
					alarmValues.setAlarm(application.getHubBean(), "disarm");
				}else{
					showAlertDialog(context, res.getString(R.string.no_hub_is_selected_prompt));
				}
			}
		});
		
		return alermview;
	}
	
	/**
	 * 设置警报处理布局
	 * */
	public static void setAlarmStatus(String hub_id,String alarm_hub_id,int status){
		if (alarm_hub_id.equals(hub_id)) {
			// The rotation is built on every call but started only for statuses 6 and 7. It makes
			// one full turn around the view's centre every 5 seconds and repeats until
			// clearAnimation is called.
			final RotateAnimation rotatePanic = new RotateAnimation(0f, 360f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotatePanic.setRepeatCount(Animation.INFINITE);
			rotatePanic.setInterpolator(new LinearInterpolator());
			rotatePanic.setDuration(5 * 1000);
			switch (status) {
			/* 报警模式 */
			case 5:
				
				status_alerm_disarm.setVisibility(View.GONE);
				status_alerm_home.setVisibility(View.GONE);
				status_alerm_home_away.setVisibility(View.GONE);
				status_alerm_panic.setVisibility(View.VISIBLE);
				status_alerm_exit.setVisibility(View.GONE);
				status_alerm_entry.setVisibility(View.GONE);
				
				optionImage1.setVisibility(View.GONE);
				optionImage3.setVisibility(View.VISIBLE);
				optionImage2.setVisibility(View.GONE);
				
				slidePanic.setProgress(0);
				 
				AlarmCircleImage.clearAnimation();
				AlarmCircleImage2.clearAnimation();
				break;
			/* 设防专用 */
			case 2:
				status_alerm_disarm.setVisibility(View.GONE);
				status_alerm_home.setVisibility(View.VISIBLE);
				status_alerm_home_away.setVisibility(View.GONE);
				status_alerm_panic.setVisibility(View.GONE);
				status_alerm_exit.setVisibility(View.GONE);
				status_alerm_entry.setVisibility(View.GONE);
				
				optionImage1.setVisibility(View.GONE);
				optionImage2.setVisibility(View.GONE);
				optionImage3.setVisibility(View.VISIBLE);
				
				slidePanic.setProgress(0);
				 
				AlarmCircleImage.clearAnimation();
				AlarmCircleImage2.clearAnimation();
				break;
			/* 撤防 */
			case 4:
				status_alerm_disarm.setVisibility(View.VISIBLE);
				status_alerm_home.setVisibility(View.GONE);
				status_alerm_home_away.setVisibility(View.GONE);
				status_alerm_panic.setVisibility(View.GONE);
				status_alerm_exit.setVisibility(View.GONE);
				status_alerm_entry.setVisibility(View.GONE);
				
				optionImage3.setVisibility(View.GONE);
				optionImage1.setVisibility(View.VISIBLE);
				optionImage2.setVisibility(View.VISIBLE);
				
				slidePanic.setProgress(0);
				 
				AlarmCircleImage.clearAnimation();
				AlarmCircleImage2.clearAnimation();
				break;
			/* 设防和专用 */
			case 3:
				status_alerm_disarm.setVisibility(View.GONE);
				status_alerm_home.setVisibility(View.GONE);
				status_alerm_home_away.setVisibility(View.VISIBLE);
				status_alerm_panic.setVisibility(View.GONE);
				status_alerm_exit.setVisibility(View.GONE);
				status_alerm_entry.setVisibility(View.GONE);
				
				optionImage1.setVisibility(View.GONE);
				optionImage3.setVisibility(View.VISIBLE);
				optionImage2.setVisibility(View.GONE);
				
				slidePanic.setProgress(0);
				 
				AlarmCircleImage.clearAnimation();
				AlarmCircleImage2.clearAnimation();
				break;
			/* 进入模式 */
			case 6:
				status_alerm_disarm.setVisibility(View.GONE);
				status_alerm_home.setVisibility(View.GONE);
				status_alerm_home_away.setVisibility(View.GONE);
				status_alerm_panic.setVisibility(View.GONE);
				status_alerm_exit.setVisibility(View.GONE);
				status_alerm_entry.setVisibility(View.VISIBLE);
				
				// Only the second circle spins in entry mode; the first circle's animation is
				// cleared a few lines below.
				AlarmCircleImage2.startAnimation(rotatePanic);
				
				optionImage1.setVisibility(View.GONE);
				optionImage3.setVisibility(View.VISIBLE);
				optionImage2.setVisibility(View.GONE);
				
				slidePanic.setProgress(0);
				 
				AlarmCircleImage.clearAnimation();
				break;
			/* 离开模式 */
			case 7:
				status_alerm_disarm.setVisibility(View.GONE);
				status_alerm_home.setVisibility(View.GONE);
				status_alerm_home_away.setVisibility(View.GONE);
				status_alerm_panic.setVisibility(View.GONE);
				status_alerm_exit.setVisibility(View.VISIBLE);
				status_alerm_entry.setVisibility(View.GONE);
				
				AlarmCircleImage.startAnimation(rotatePanic);
				
				optionImage1.setVisibility(View.GONE);
				optionImage3.setVisibility(View.VISIBLE);
				optionImage2.setVisibility(View.GONE);
				
				slidePanic.setProgress(0);
				 
				AlarmCircleImage2.clearAnimation();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 获取具体的设备 */
	private void getReadResult(String result){
		try {
			JSONObject obj = new JSONObject(result);
			int errno = obj.getInt("errno");
			if(errno == 0){
				JSONArray deviceArray = obj.getJSONArray("data");
				int deviceSize = deviceArray.length();

				for (int index = 0; index < deviceSize; index++) {
					JSONObject device = deviceArray.getJSONObject(index);
					if(!application.getM_statusId().contains(device.getString("dev_id"))){
						application.getM_statusId().add(device.getString("dev_id"));
                        application.getM_status().add(device.getInt("status"));
					}else{
                        application.getM_status()
                                .set(application.getM_statusId().indexOf(device.getString("dev_id")), device.getInt("status"));
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * An empty data array means every device is ready, so the alarm is set straight away with the
	 * saved mode. Otherwise the not-ready ids are kept and the hub's full device list is
	 * requested, to turn those ids into names in getAllDevicesResult. Nothing is sent if the
	 * application or the hub is null.
	 */
	private void getUnReadyResult(String result){
		try {
			JSONObject getUnReadyJson = new JSONObject(result);
			int errno = getUnReadyJson.getInt("errno");
			if(errno == 0){
				JSONArray unReadyArray = getUnReadyJson.getJSONArray("data");
				if(unReadyArray.length()>0){
					int size = unReadyArray.length();
					alarm_unready_device_ids = new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						JSONObject unReadyObj = unReadyArray.getJSONObject(i);
						alarm_unready_device_ids.add(unReadyObj.getString("dev_id"));
					}
					if(application != null && application.getHubBean() != null){
						DeviceValues devicesValue = new DeviceValues(getActivity(),getAllDevicesListener, "");
						devicesValue.getDevice(application.getHubBean());
					}
				}else{
					if(application != null && application.getHubBean() != null){
						AlarmValues2 alarmValues = new AlarmValues2(getActivity(), alarmlistener);
						alarmValues.setAlarm(application.getHubBean(), alarm);
					}
				}
				
			}else {
				showAlertDialog(context, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取所有设备信息
	 */
	private void getAllDevicesResult(String result){
		try {
			JSONObject getAllDevicesObj = new JSONObject(result);
			int errno = getAllDevicesObj.getInt("errno");
			if(errno == 0){
				
				JSONArray devicesArray = getAllDevicesObj.getJSONArray("data");
				alarm_unready_device_names = new ArrayList<String>();
				int allDevicesSize = devicesArray.length();
				int unReadyDevSize = alarm_unready_device_ids.size();
				for(int j = 0; j < allDevicesSize; j++){
					JSONObject allDeviceObj = devicesArray.getJSONObject(j);
					for (int k = 0; k < unReadyDevSize; k++) {
						if(alarm_unready_device_ids.get(k).equals(allDeviceObj.getString("dev_id"))){
							alarm_unready_device_names.add(allDeviceObj.getString("dev_name"));
						}
					}
				}
				if(alarm_unready_device_names != null && alarm_unready_device_names.size()>0){
					showSensorNameAlert();
				}
				
			}else{
				showAlertDialog(context, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 *设备显示
	 */
	private void showSensorNameAlert(){
		// Joins the names with commas and no trailing comma: [Door, Window] gives "Door,Window".
		// The result is shown in parentheses on the line after the bypass prompt.
		int size = alarm_unready_device_names.size();
		String name = "";
		for (int i = 0; i < size; i++) {
			if(i != size-1){
				name = name+alarm_unready_device_names.get(i)+",";
			}else{
				name = name+alarm_unready_device_names.get(i);
			}
		}
		
		LinearLayout root = new LinearLayout(context);
		TextView sensorNames = new TextView(context);
		sensorNames.setText(res.getString(R.string.bypass_prompt) +
				"\n" +"(" +name+")");
		LinearLayout.LayoutParams linParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setPadding(10, 0, 10, 0);
		sensorNames.setGravity(Gravity.CENTER);
		root.addView(sensorNames,linParams);
		// The dialog cannot be cancelled, so the user must pick one button. Bypass sends setAlarm
		// with the saved mode and "1", and its reply goes to alarmByPasslistener. Cancel only
		// closes the dialog and sends nothing, so the alarm mode is left as it was.
		new AlertDialog.Builder(context).setTitle(res.getString(R.string.message)).setView(root)
				
				.setPositiveButton(res.getString(R.string.bypass_title), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {//bypass
						if(application.getHubBean() != null){
							AlarmValues2 alarmByPassValues = new AlarmValues2(getActivity(), alarmByPasslistener);
							alarmByPassValues.setAlarm(application.getHubBean(), alarm, "1");
							
						}
					}
				})
				.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.show();
	}
	/**
	 * 显示Dialog
	 */
	private void showSensorNameDialog(){
		if(alarm_unready_device_names != null){
			sensorNameAdapter = new AlarmSensorNameAdapter(getActivity(), alarm_unready_device_names);
			alarm_sensor_name_list.setAdapter(sensorNameAdapter);
		}
		
		if(sensorNameAdapter != null){
			if(sensorNameDialog != null){
				sensorNameDialog.show();
			}
		}
		
	}
	//Dialog
	class SensorNameDialog {
		private Dialog dialog;

		@SuppressLint("InflateParams")
		public SensorNameDialog(Context context) {
			dialog = new Dialog(context, R.style.ImageloadingDialogStyle);
			LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_sensor, null);
			alarm_sensor_name_list = root.findViewById(R.id.alarm_sensor_name_list);
			alarm_cancel = root.findViewById(R.id.alarm_cancel);
			alarm_bypass = root.findViewById(R.id.alarm_bypass);
			alarm_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					SensorNameDialog.this.hide();
				}
			});
			// Sends the same bypass request as the AlertDialog's positive button. The dialog
			// closes only when alarmByPasslistener gets errno 0.
			alarm_bypass.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(application.getHubBean() != null){
						AlarmValues2 alarmByPassValues = new AlarmValues2(getActivity(), alarmByPasslistener);
						alarmByPassValues.setAlarm(application.getHubBean(), alarm, "1");
						
					}
				}
			});
			dialog.setCancelable(false);
			dialog.setContentView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局
			dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		}

		public void show() {
			if(dialog != null){
				dialog.show();
			}
		}

		public void hide() {
			if(dialog != null){
				dialog.dismiss();
			}
		}
		public void setOnKeyListener(android.content.DialogInterface.OnKeyListener onKeyListener){
			
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// If nothing has been saved yet, status 4 (disarmed) is used. The layout still changes
		// only when the saved hub id matches the current hub.
		if(application!=null&&application.getHubBean()!=null){
			setAlarmStatus(application.getHubBean().getHub_id(), alarmSharedPreferences.getString("alarm_hub_id", ""),
					alarmSharedPreferences.getInt("alarm_status",4));
			// RefreshData receives refreshHandler, so refresh messages from the hub check are
			// handled by the handler below.
			new RefreshData(context,hubT , hubbtn, application, refreshHandler).checkHubStatus();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Created without a Looper argument, so the handler is bound to the looper of the thread that
	 * builds the fragment. On Constant.REFRESH_WHAT it reads device statuses through readListener
	 * and calls MainActivity.connect for the current hub. Other messages are ignored.
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.REFRESH_WHAT:
				if(application.getHubBean()!=null){
					DeviceValues deviveItme=new DeviceValues(context, readListener, "");
					deviveItme.readDevcie(application.getHubBean());
				}
				if (application != null) {
					if (application.getHubBean() != null) {
						MainActivity.connect(context, application.getHubBean());
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
}
