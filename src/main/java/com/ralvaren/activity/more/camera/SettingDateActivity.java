/*
 * Screen that reads a device's clock and time-zone offset and lets the user send back a new offset
 * or the phone's own time. onCreate shows a spinner, starts a 3 s timeout and asks the device for
 * its parameters through NativeCaller. The reply arrives in callBackDatetimeParams, which fills
 * dateBean and posts PARAMS to mHandler. The handler maps the offset to a GMT zone, shows the
 * device's local hour and moves hubTimePicker, whose listener turns later hour changes into a new
 * offset in dateBean. Saving sends that offset, and the result comes back through
 * callBackSetSystemParamsResult as a FAIL or SUCCESS message.
 */
package com.ralvaren.activity.more.camera;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.DateBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

/**
 * Implements DateTimeInterface so BridgeService can deliver the parameter reply and the set result
 * once onCreate has registered this instance.
 */
public class SettingDateActivity extends BaseActivity implements
		View.OnClickListener, BridgeService.DateTimeInterface, BaseActivity.StytleInterface {

	TextView currentTime, newTimeZone;
	TextView cameraTimeZone;
	Time today;
	String hub_tz, hubTime_s = "";
	TimePicker hubTimePicker;
	Button savedeviceZoneButton, saveZoneButton;
	String flag = "get_tz";
	/**
	 * Whole-hour offset in ordinary UTC notation (UTC+8 is 8), the reverse sign of dateBean's tz
	 * seconds; half-hour zones are truncated, so GMT+09:30 gives 9.
	 */
	int currentTimeZone;
	String camera_time, m_Sch_Time;

	/**
	 * Message codes for mHandler; FAIL and SUCCESS equal the result values that
	 * callBackSetSystemParamsResult passes straight through as msg.what.
	 */
	private final int FAIL = 0;
	private final int SUCCESS = 1;
	private final int PARAMS = 3;
	private DateBean dateBean;

	private String strDID;
	/** 读取最新的参数设置 */
	private ProgressDialog progressDialog;
	private boolean successFlag;
	/**
	 * Milliseconds to wait for the parameter reply before the spinner is closed anyway.
	 */
	private final int TIMEOUT = 3 * 1000;

	/**
	 * Device-local hour and minute from the last setDeviceTime call, used as the base for the
	 * picker listener's hour shift.
	 */
	int camera_hour = 0;
	int camera_min = 0;


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				showShortToast(R.string.date_setting_failed);
				break;
			case SUCCESS:
				showShortToast(R.string.date_setting_success);
				finish();
				break;
			// successFlag keeps the timeout from dismissing later. Parameters are shown whenever
			// they arrive, also after the 3 s timeout has closed the dialog.
			case PARAMS:

				successFlag = true;
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				dateBean.getNtp_enable();
				setTimeZone();
				break;
			}

		}

		private void setTimeZone() {

			int now = dateBean.getNow();
			// now is in seconds; boxing to Long makes now_time * 1000 a long multiplication, so a
			// value such as 1,700,000,000 s does not overflow int when turned into milliseconds.
			Long now_time = new Long(now);
			int tz = dateBean.getTz();
			// tz is the device offset in seconds with the sign reversed from UTC notation: -8 *
			// 3600 = -28800 selects GMT+08:00 and currentTimeZone 8. A value not listed leaves
			// currentTimeZone, camera_hour and camera_min as they were (0 on first load) and does
			// not move the picker.
			switch (tz) {
			case -12 * 3600:
				currentTimeZone = 12;
				setDeviceTime(now_time * 1000, "GMT+12:00");
				break;
			case -11 * 3600:
				currentTimeZone = 11;
				setDeviceTime(now_time * 1000, "GMT+11:00");
				break;
			case -10 * 3600:
				currentTimeZone = 10;
				setDeviceTime(now_time * 1000, "GMT+10:00");
				break;
			case -9 * 3600 - 30 * 60:
				currentTimeZone = 9;
				setDeviceTime(now_time * 1000, "GMT+09:30");
				break;
			case -9 * 3600:
				currentTimeZone = 9;
				setDeviceTime(now_time * 1000, "GMT+09:00");
				break;
			case -8 * 3600:
				currentTimeZone = 8;
				setDeviceTime(now_time * 1000, "GMT+08:00");
				break;
			case -7 * 3600:
				currentTimeZone = 7;
				setDeviceTime(now_time * 1000, "GMT+07:00");
				break;
			case -6 * 3600:
				currentTimeZone = 6;
				setDeviceTime(now_time * 1000, "GMT+06:00");
				break;
			case -5 * 3600 - 30 * 60:
				currentTimeZone = 5;
				setDeviceTime(now_time * 1000, "GMT+05:30");
				break;
			case -5 * 3600:
				currentTimeZone = 5;
				setDeviceTime(now_time * 1000, "GMT+05:00");
				break;
			case -4 * 3600 - 30 * 60:
				currentTimeZone = 4;
				setDeviceTime(now_time * 1000, "GMT+04:30");
				break;
			case -4 * 3600:
				currentTimeZone = 4;
				setDeviceTime(now_time * 1000, "GMT+04:00");
				break;
			case -3 * 3600 - 30 * 60:
				currentTimeZone = 3;
				setDeviceTime(now_time * 1000, "GMT+03:30");
				break;
			case -3 * 3600:
				currentTimeZone = 3;
				setDeviceTime(now_time * 1000, "GMT+03:00");
				break;
			case -2 * 3600:
				currentTimeZone = 2;
				setDeviceTime(now_time * 1000, "GMT+02:00");
				break;
			case -1 * 3600:
				currentTimeZone = 1;
				setDeviceTime(now_time * 1000, "GMT+01:00");
				break;
			case 0 * 3600:
				currentTimeZone = 0;
				setDeviceTime(now_time * 1000, "GMT");
				break;
			case 1 * 3600:
				currentTimeZone = -1;
				setDeviceTime(now_time * 1000, "GMT-01:00");
				break;
			case 2 * 3600:
				currentTimeZone = -2;
				setDeviceTime(now_time * 1000, "GMT-02:00");
				break;
			case 3 * 3600:
				currentTimeZone = -3;
				setDeviceTime(now_time * 1000, "GMT-03:00");
				break;
			case 3 * 3600 + 1800:
				currentTimeZone = -3;
				setDeviceTime(now_time * 1000, "GMT-03:30");
				break;
			case 4 * 3600:
				currentTimeZone = -4;
				setDeviceTime(now_time * 1000, "GMT-04:00");
				break;
			case 5 * 3600:
				currentTimeZone = -5;
				setDeviceTime(now_time * 1000, "GMT-05:00");
				break;
			case 6 * 3600:
				currentTimeZone = -6;
				setDeviceTime(now_time * 1000, "GMT-06:00");
				break;
			case 7 * 3600:
				currentTimeZone = -7;
				setDeviceTime(now_time * 1000, "GMT-07:00");
				break;
			case 8 * 3600:
				currentTimeZone = -8;
				setDeviceTime(now_time * 1000, "GMT-08:00");
				break;
			case 9 * 3600:
				currentTimeZone = -9;
				setDeviceTime(now_time * 1000, "GMT-09:00");
				break;
			case 10 * 3600:
				currentTimeZone = -10;
				setDeviceTime(now_time * 1000, "GMT-10:00");
				break;
			case 11 * 3600:
				currentTimeZone = -11;
				setDeviceTime(now_time * 1000, "GMT-11:00");
				break;

			}
			// Moving the picker above fires its listener, which stores whole hours: the camera's
			// own offset (a half-hour one too) is kept until the user picks another hour.
			dateBean.setTz(tz);
			// Zero and positive offsets get a '+' so the label reads UTC+0 or UTC+8; negative ones
			// already carry their '-'.
			if (currentTimeZone >= 0) {
				camera_time = "+" + currentTimeZone;

			} else {
				camera_time = currentTimeZone + "";
			}
			// Example: camera_hour 9, camera_min 5, currentTimeZone 8 gives " 9:5 UTC+8", with no
			// zero padding.
			cameraTimeZone.setText(" " + camera_hour + ":" + camera_min
					+ " UTC" + camera_time);

		}
	};

	/** 按UTC偏移小时数设置时区（秒） */
	private void setDateBean(int value) {
		// Converts hours to seconds and reverses the sign to match the device's tz convention:
		// value 8 (UTC+8) is stored as -28800.
		dateBean.setTz(value * (-60 * 60));
	}

	/**
	 * Splits millis into fields in the given zone, stores hour and minute in
	 * camera_hour/camera_min, moves hubTimePicker to them and returns a text form with two-digit
	 * time fields.
	 */
	private String setDeviceTime(long millis, String timeZoneID) {
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(millis);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so +1 gives 1..12 for the month switch below; DAY_OF_WEEK
		// runs from 1 (Sunday) to 7 (Saturday).
		int month = calendar.get(Calendar.MONTH) + 1;

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);

		String weekofDay = "";
		String monthofYear = "";
		// Set before the picker moves, so its listener sees an hour shift of 0 and keeps
		// currentTimeZone unchanged.
		camera_hour = hour;
		camera_min = min;
		switch (week) {
		case 1:
			weekofDay = "Sun";
			break;
		case 2:
			weekofDay = "Mon";
			break;
		case 3:
			weekofDay = "Tues";
			break;
		case 4:
			weekofDay = "Wed";
			break;
		case 5:
			weekofDay = "Thur";
			break;
		case 6:
			weekofDay = "Fri";
			break;
		case 7:
			weekofDay = "Sat";
			break;
		}
		switch (month) {
		case 1:
			monthofYear = "Jan";
			break;
		case 2:
			monthofYear = "Feb";
			break;
		case 3:
			monthofYear = "Mar";
			break;
		case 4:
			monthofYear = "Apr";
			break;
		case 5:
			monthofYear = "May";
			break;
		case 6:
			monthofYear = "Jun";
			break;
		case 7:
			monthofYear = "Jul";
			break;
		case 8:
			monthofYear = "Aug";
			break;
		case 9:
			monthofYear = "Sept";
			break;
		case 10:
			monthofYear = "Oct";
			break;
		case 11:
			monthofYear = "Nov";
			break;
		case 12:
			monthofYear = "Dec";
			break;
		}


		// Each field below 10 gets a leading zero, so hour 7 becomes "07".
		String strMasterHoure;
		String strMasterMin;
		String strMasterSec;
		// 更新时间
		if (hour < 10) {
			strMasterHoure = "0" + hour;
		} else {
			strMasterHoure = String.valueOf(hour);
		}
		if (min < 10) {
			strMasterMin = "0" + min;
		} else {
			strMasterMin = String.valueOf(min);
		}
		if (sec < 10) {
			strMasterSec = "0" + sec;
		} else {
			strMasterSec = String.valueOf(sec);
		}
		// hubTimePicker is null until findView has run.
		if (hubTimePicker != null) {
			hubTimePicker.setHour(hour);
			hubTimePicker.setMinute(min);
		}

		return weekofDay + "," + day + " " + monthofYear + year+ " "
				+ strMasterHoure + ":" + strMasterMin + ":" + strMasterSec
				+ "    UTC";

	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Order matters: the dialog and timeout come first, and views, dateBean and the BridgeService
	 * registration all exist before the parameter request is sent, so the reply has a bean to fill
	 * and views to update.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingdate);
		publicBack(this);
		titleStyle("gone");
		setStytleClickInterface(this);
		commonTitle("Time Settings");

		getDataFromOther();

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressDialog.setMessage(getString(R.string.date_get_params));
		progressDialog.show();


		// Starts the timeout task; it runs on mHandler, the same handler that sets successFlag.
		mHandler.postDelayed(runnable, TIMEOUT);

		findView();
		setListener();
		dateBean = new DateBean();
		BridgeService.setDateTimeInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, 4);

	}

	private void setListener() {
		saveZoneButton.setOnClickListener(this);
		savedeviceZoneButton.setOnClickListener(this);

		// Consumes the back key so the spinner closes only when parameters arrive or the timeout
		// runs.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

	}

	private void findView() {
		savedeviceZoneButton = findViewById(R.id.time_zone_yes);
		saveZoneButton = findViewById(R.id.time_zone_save);
		hubTimePicker = findViewById(R.id.hubTimePicker);
		hubTimePicker.setIs24HourView(true);

		currentTime = findViewById(R.id.currentTimeText);
		newTimeZone = findViewById(R.id.newTimeZone);
		cameraTimeZone = findViewById(R.id.hubTimeZone);
		currentTime.setText(res.getString(R.string.camera_time_zone_prompt_1)
				+ getCurrentTimeFromDevice()
				+ res.getString(R.string.camera_time_zone_prompt_2));

		// Turns a picker change into a new offset: the hours moved relative to camera_hour are
		// added to currentTimeZone and wrapped into the range -12..12.
		hubTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hour,
							int minute) {
						m_Sch_Time = hour + ":" + minute;

						int camera_time = 0;
						// Example: currentTimeZone 10, camera_hour 5, user picks 8 gives shift 3
						// and time_zone 13, which wraps to 13 % 12 - 12 = -11.
						int hour_shift = hour - camera_hour;
						int time_zone = currentTimeZone + hour_shift;
						if (time_zone > 12) {
							time_zone  = time_zone%12 - 12;
						}else  if (time_zone <  -12) {
							// Java's % keeps the sign, so -14 % 12 is -2 and -14 becomes 10.
							time_zone  = time_zone%12 + 12;
						}

						if (time_zone >= 0) {
							camera_time = time_zone;

							SettingDateActivity.this.camera_time = "+" + camera_time;
							newTimeZone.setText("UTC" + "+" + time_zone);

						} else {
							camera_time = time_zone;
							SettingDateActivity.this.camera_time = camera_time + "";
							newTimeZone.setText("UTC" + camera_time);

						}

						// Only updates dateBean; nothing reaches the device until a save is
						// pressed.
						setDateBean(time_zone);
					}
				});
		Resources mResources = getResources();
		Bitmap bmp = BitmapFactory.decodeResource(mResources, R.drawable.top_bg);
		BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
		bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bmpDraw.setDither(true);
	}

	/**
	 * time_zone_yes pushes the phone's own time and offset; time_zone_save sends the offset chosen
	 * on the picker.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_zone_yes:

			checkDeviceAsPhoneTime();
			break;

		case R.id.time_zone_save:
			// 保存设定
			setDate();
			break;
		}
	}

	/**
	 * Sends the offset held in dateBean (seconds, sign reversed) with the server string read from
	 * the device; the outcome arrives through callBackSetSystemParamsResult.
	 */
	private void setDate() {
		NativeCaller.PPPPDatetimeSetting(strDID, 0, dateBean.getTz(),
				1, dateBean.getNtp_ser());
	}

	/**
	 * 校正Device的时间为本地时间
	 */
	private void checkDeviceAsPhoneTime() {
		TimeZone timeZone = TimeZone.getDefault();
		// Negating the phone's raw offset follows the device convention: a phone at UTC+1
		// (3,600,000 ms) sends -3600. getRawOffset leaves out daylight saving.
		int timezone = -timeZone.getRawOffset() / 1000;
		Calendar calendar = Calendar.getInstance();
		// Epoch time in seconds, narrowed to int for the native call.
		int time = (int) (calendar.getTimeInMillis() / 1000);

		NativeCaller.PPPPDatetimeSetting(strDID, time, timezone,
				1, dateBean.getNtp_ser());
	}

	/** 获取外部数据 */
	private void getDataFromOther() {
		Intent intent = this.getIntent();
		// Device id used by every NativeCaller call on this screen.
		strDID = intent.getStringExtra("cameraid");
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fills dateBean and posts PARAMS, so the screen updates run on the looper mHandler was built
	 * on.
	 */
	@Override
	public void callBackDatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
		dateBean.setNow(now);
		dateBean.setTz(tz);
		dateBean.setNtp_enable(ntp_enable);
		dateBean.setNtp_ser(ntp_svr);

		mHandler.sendEmptyMessage(PARAMS);
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
		// result becomes msg.what directly: 0 shows the failure toast, 1 shows the success toast
		// and closes the screen.
		mHandler.sendEmptyMessage(result);
	}

	@Override
	public void stytleButtonOnclick() {
		setDate();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Closes the spinner only if no parameters have arrived yet; when they have, PARAMS
			// has already cancelled it.
			if (!successFlag) {
				progressDialog.dismiss();
			}
		}
	};

	public String getCurrentTimeFromDevice() {

		// Formats the phone's current time in its default zone as 24-hour HH:mm.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		Date currentTime = new Date();

		String dateString = sdf.format(currentTime);
		return dateString;
	};

}
