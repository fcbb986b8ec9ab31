/*
 * Runs the form for creating or editing one if-then event trigger: a sensor event or hub state
 * (if) that makes a device or the hub act (then), with a name, repeat days, a time window and a
 * required hub arm state. All of this is carried in an EventTriggerBean read from the intent
 * extras. The radio group and the day checkboxes write their choices into status_tri and day_str
 * through the listeners. This happens even when getData or fillForm check them in code. Tapping the
 * if or then button saves the current form into the bean and opens GetAllDevicesActivity with the
 * same extra keys that getData reads. Saving checks the form, then edits the trigger; a new
 * trigger is first created so the server can return an id. Deleting asks for confirmation first.
 * After any successful request, EventTriggerActivity opens.
 */
package com.ralvaren.activity.more.eventrigger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.device.GetAllDevicesActivity;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.EventTriggerBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.EventTriggerValues;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrEditEventTriggerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener

{

	/**
	 * Values of the "sensorOrDevice" and "from" extras sent to GetAllDevicesActivity.
	 */
	private static final String DEVICE = "device";

	private static final String SENSOR = "sensor";

	private static final String EVENT = "event";

	private EditText if_then_name;

	/**
	 * Trigger name as typed; read again on every save.
	 */
	private String name_str = "";

	/**
	 * Seven-character repeat mask built by getDay, Monday first. It stays empty until a day
	 * checkbox changes state.
	 */
	private String day_str = "";

	/**
	 * Required arm state as a code from "0" (any) to "5" (disarm). It stays empty until a radio
	 * button in main_unit_group becomes checked.
	 */
	private String status_tri = "";

	private String start_time_str = "";

	private String end_time_str = "";

	private Button if_btn;

	private Button then_btn;

	private TextView sensor_name;

	private TextView sensor_event;

	private TextView device_name;

	private TextView device_event;

	private CheckBox[] daysC;

	/**
	 * Backing state for day_str. Each entry is "1" or "0", and the index matches the position of
	 * the checkbox in daysC.
	 */
	private String[] days = { "0", "0", "0", "0", "0", "0", "0" }; // mon 0 tu 1 we 2 th 3 fr 4 sa 5 su 6

	private TimePicker start_time;

	private TimePicker end_time;

	private RadioGroup main_unit_group;

	private RadioButton main_unit_home;

	private RadioButton main_unit_away;

	private RadioButton main_unit_home_away;

	private RadioButton main_unit_panic;

	private RadioButton main_unit_disarm;

	private RadioButton main_unit_any;

	private Button event_add;

	private ImageButton delete_event;

	/**
	 * True when an existing trigger is being edited. This shows the delete button and makes save
	 * send an edit instead of a create.
	 */
	private boolean isAddOrEdit = false;

	private HubBean hub;

	private Bundle bundle;

	/**
	 * True on a fresh form, which gets defaults instead of values from eventTriggerBean.
	 */
	private boolean isFirstIn = false;

	private EventTriggerBean eventTriggerBean;

	/**
	 * Looks up device types and names for changeIcon. It exists only when getData finds a hub on
	 * the application.
	 */
	private PublicMethods deviceLookup;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_eventtrigger);
		// Any exception during setup, such as missing extras, is only printed, so the screen stays
		// open with a partly filled form.
		try
		{
			titleStyleIcon("gone");
			publicBack(this);
			// initView must run before getData, because getData checks boxes and radio buttons
			// whose listeners are registered here.
			initView();
			getData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initView()
	{
		if_then_name = findViewById(R.id.if_then_name);
		if_btn = findViewById(R.id.if_btn);
		then_btn = findViewById(R.id.then_btn);
		sensor_name = findViewById(R.id.sensor_name);
		sensor_event = findViewById(R.id.sensor_event);
		device_name = findViewById(R.id.device_name);
		device_event = findViewById(R.id.device_event);
		delete_event = findViewById(R.id.delete_event);
		delete_event.setOnClickListener(this);
		if_btn.setOnClickListener(this);
		then_btn.setOnClickListener(this);
		daysC = new CheckBox[] { findViewById(R.id.day_mon), findViewById(R.id.day_tue), findViewById(R.id.day_wed), findViewById(R.id.day_thur),
				findViewById(R.id.day_fir), findViewById(R.id.day_sat), findViewById(R.id.day_sun) };
		// Each box reports to onCheckedChanged(CompoundButton, boolean), which keeps day_str
		// current.
		for (CheckBox cb : daysC)
			cb.setOnCheckedChangeListener(this);
		start_time = findViewById(R.id.start_time);
		start_time.setIs24HourView(true);
		end_time = findViewById(R.id.end_time);
		end_time.setIs24HourView(true);
		main_unit_group = findViewById(R.id.main_unit_group);
		main_unit_group.setOnCheckedChangeListener(this);
		main_unit_home = findViewById(R.id.main_unit_home);
		main_unit_away = findViewById(R.id.main_unit_away);
		main_unit_home_away = findViewById(R.id.main_unit_home_away);
		main_unit_panic = findViewById(R.id.main_unit_panic);
		main_unit_disarm = findViewById(R.id.main_unit_disarm);
		main_unit_any = findViewById(R.id.main_unit_any);
		event_add = findViewById(R.id.event_add);
		event_add.setOnClickListener(this);
	}

	private void getData()
	{
		if (application != null && application.getHubBean() != null)
		{
			hub = application.getHubBean();
			deviceLookup = new PublicMethods(application.getDeviceL());
		}
		// Expects extras to be present. A launch without them throws here, and onCreate only logs
		// the exception.
		bundle = getIntent().getExtras();
		isFirstIn = bundle.getBoolean("isFirstIn");
		isAddOrEdit = bundle.getBoolean("isAddOrEdit");
		eventTriggerBean = (EventTriggerBean) bundle.getSerializable("eventTriggerBean");
		// A fresh form defaults to "any" arm state, a window ending one minute before the start
		// time, and all seven days. The setChecked calls fire the listeners, so status_tri becomes
		// "0" and day_str becomes "1111111".
		if (isFirstIn)
		{
			main_unit_any.setChecked(true);
			setLocalTimePicker();
			showRepeat("1111111");
		}
		else
		{
			if (eventTriggerBean != null)
			{
				fillForm();
			}
		}

		if (isAddOrEdit)
		{
			commonTitle(res.getString(R.string.edit_if_then_title));
			delete_event.setVisibility(View.VISIBLE);
		}
		else
		{
			commonTitle(res.getString(R.string.add_if_then_title));

		}
	}

	/**
	 * Fills the form from eventTriggerBean. Each field is applied only when it is non-empty, so
	 * missing values leave the defaults from the layout.
	 */
	private void fillForm()
	{
		changeIcon();
		if (eventTriggerBean.getEvent_name() != null && !eventTriggerBean.getEvent_name().equals(""))
		{
			if_then_name.setText(eventTriggerBean.getEvent_name());
		}
		if (eventTriggerBean.getStatus_tri() != null && !eventTriggerBean.getStatus_tri().equals(""))
		{
			// The stored status must be a number. showArmStatus ignores codes outside 0 to 5, and
			// status_tri then stays empty.
			showArmStatus(Integer.parseInt(eventTriggerBean.getStatus_tri()));
		}

		if (eventTriggerBean.getRepeat() != null && !eventTriggerBean.getRepeat().equals(""))
		{
			showRepeat(eventTriggerBean.getRepeat());
		}

		if (eventTriggerBean.getSch_start() != null && !eventTriggerBean.getSch_start().equals(""))
		{
			setTimePicker(start_time, eventTriggerBean.getSch_start());
		}
		if (eventTriggerBean.getSch_end() != null && !eventTriggerBean.getSch_end().equals(""))
		{
			setTimePicker(end_time, eventTriggerBean.getSch_end());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Both buttons leave this screen to pick a sensor (if) or a device (then).
			case R.id.if_btn:
				pickSensorOrDevice(true);
				break;
			case R.id.then_btn:
				pickSensorOrDevice(false);
				break;
			case R.id.event_add:
				// Without a hub or a bean, a tap on save or delete does nothing and shows no
				// message.
				if (hub != null && eventTriggerBean != null)
					addOrEditEvent();
				break;
			case R.id.delete_event:
				if (hub != null && eventTriggerBean != null)
				{
					deleteEventTrigger(eventTriggerBean.getEvent_id());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Both pickers start at the current time, and only end_time is moved back one minute. For
	 * example, opened at 14:30, the window runs from 14:30 to 14:29; opened at 14:00, it ends at
	 * 13:59. At exactly 00:00, the end is set to 23:59 instead.
	 */
	private void setLocalTimePicker()
	{
		int h = end_time.getCurrentHour();
		int m = end_time.getCurrentMinute();
		end_time.setCurrentMinute((m + 59) % 60);
		if (m == 0)
			end_time.setCurrentHour((h + 23) % 24);
		if ((h == 0) && (m == 0))
		{
			end_time.setCurrentHour(23);
			end_time.setCurrentMinute(59);
			return;
		}
	}

	/**
	 * Copies what is on the form into the bean before leaving, so the choices come back in the
	 * extras. The times here are not zero-padded, for example "9:5". setTimePicker reads both this
	 * form and the padded one.
	 */
	private void pickSensorOrDevice(boolean isSensor)
	{
		Bundle bundle = new Bundle();
		if (isSensor)
		{
			bundle.putString("sensorOrDevice", SENSOR);
		}
		else
		{
			bundle.putString("sensorOrDevice", DEVICE);
		}
		bundle.putString("from", EVENT);
		eventTriggerBean.setEvent_name(if_then_name.getEditableText().toString());
		start_time_str = start_time.getCurrentHour() + ":" + start_time.getCurrentMinute();
		end_time_str = end_time.getCurrentHour() + ":" + end_time.getCurrentMinute();
		eventTriggerBean.setRepeat(day_str);
		eventTriggerBean.setSch_start(start_time_str);
		eventTriggerBean.setSch_end(end_time_str);
		eventTriggerBean.setStatus_tri(status_tri);
		// isFirstIn is false here, so when getData reads these extras it restores the form from
		// the bean instead of applying defaults.
		bundle.putBoolean("isFirstIn", false);
		bundle.putBoolean("isAddOrEdit", isAddOrEdit);
		bundle.putSerializable("eventTriggerBean", eventTriggerBean);
		openActivity(GetAllDevicesActivity.class, bundle);
	}

	/**
	 * Expects "H:M" with numeric parts. A missing colon or non-numeric text throws.
	 */
	private void setTimePicker(TimePicker tp, String s)
	{
		String[] ss = s.split(":");
		tp.setCurrentHour(Integer.parseInt(ss[0]));
		tp.setCurrentMinute(Integer.parseInt(ss[1]));
	}

	/**
	 * Checks the box for every "1" in the mask and never unchecks one. For example, "1000001"
	 * checks Monday and Sunday. A mask longer than seven characters would index past daysC.
	 */
	private void showRepeat(String str)
	{
		String withCommas = addComma(str);
		String[] result = withCommas.split(",");
		for (int i = 0; i < result.length; i++)
		{
			if (result[i].equals("1"))
				daysC[i].setChecked(true); // mon 0 tu 1 we 2 th 3 fr 4 sa 5 su 6

		}
	}

	/**
	 * Puts a comma after every character, reversing the string before and after. For example,
	 * "1010000" reverses to "0000101", becomes "0,0,0,0,1,0,1", and reverses back to
	 * "1,0,1,0,0,0,0" with a final comma added. split(",") drops the trailing empty piece, so
	 * showRepeat sees exactly seven entries.
	 */
	private String addComma(String str)
	{
		String withCommas = "";
		String s = new StringBuilder(str).reverse().toString();
		for (int i = 0; i < s.length(); i++)
		{
			if ((i + 1) > s.length())
			{
				withCommas += s.substring(i, s.length());
				break;
			}
			withCommas += s.substring(i, i + 1) + ",";
		}
		if (withCommas.endsWith(","))
			withCommas = withCommas.substring(0, withCommas.length() - 1);
		return new StringBuilder(withCommas).reverse().toString() + ",";
	}

	/**
	 * Maps a stored status code to its radio button, the reverse of the RadioGroup listener.
	 * Checking the button fires that listener, which sets status_tri again.
	 */
	private void showArmStatus(int status)
	{
		switch (status)
		{
			case 0:
				main_unit_any.setChecked(true);
				break;
			case 1:
				main_unit_home.setChecked(true);
				break;
			case 2:
				main_unit_away.setChecked(true);
				break;
			case 3:
				main_unit_home_away.setChecked(true);
				break;
			case 4:
				main_unit_panic.setChecked(true);
				break;
			case 5:
				main_unit_disarm.setChecked(true);
				break;
		}
	}

	/**
	 * Sets or clears a single day, then rebuilds the whole mask. For example, with only Monday
	 * set, checking Sunday (index 6) gives "1000001".
	 */
	private String getDay(boolean isChecked, int index)
	{
		int count = days.length;
		for (int i = 0; i < count; i++)
		{
			if (i == index)
			{
				if (isChecked)
					days[i] = "1";
				else
					days[i] = "0";

			}
		}
		// This local variable shadows the field. The caller assigns the result back to the field.
		String day_str = "";
		for (int i = 0; i < count; i++)
		{
			day_str += days[i];
		}
		return day_str;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The indexes must match the order of daysC and of the mask: Monday 0 through Sunday 6.
		switch (buttonView.getId())
		{
			case R.id.day_fir:
				day_str = getDay(isChecked, 4);
				break;
			case R.id.day_mon:
				day_str = getDay(isChecked, 0);
				break;
			case R.id.day_sat:
				day_str = getDay(isChecked, 5);
				break;
			case R.id.day_sun:
				day_str = getDay(isChecked, 6);
				break;
			case R.id.day_thur:
				day_str = getDay(isChecked, 3);
				break;
			case R.id.day_tue:
				day_str = getDay(isChecked, 1);
				break;
			case R.id.day_wed:
				day_str = getDay(isChecked, 2);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// These codes must match the ones showArmStatus accepts when restoring an existing trigger.
		switch (checkedId)
		{
			case R.id.main_unit_any:
				status_tri = "0";
				break;
			case R.id.main_unit_home:
				status_tri = "1";
				break;
			case R.id.main_unit_away:
				status_tri = "2";
				break;
			case R.id.main_unit_home_away:
				status_tri = "3";
				break;
			case R.id.main_unit_panic:
				status_tri = "4";
				break;
			case R.id.main_unit_disarm:
				status_tri = "5";
				break;
		}
	}

	/**
	 * Checks the form in a fixed order: name, if sensor, its event, then device, its action, days,
	 * and arm state. The first missing item shows its prompt and stops the save. The day check
	 * only notices that no checkbox has ever changed; an all-zero mask passes.
	 */
	private void addOrEditEvent()
	{
		name_str = if_then_name.getEditableText().toString();
		// Times are zero-padded here. For example, 9:05 is sent as "09:05".
		start_time_str = String.format("%02d", start_time.getCurrentHour()) + ":" + String.format("%02d", start_time.getCurrentMinute());
		end_time_str = String.format("%02d", end_time.getCurrentHour()) + ":" + String.format("%02d", end_time.getCurrentMinute());

		if (name_str.length() == 0)
		{
			showAlertDialog(this, res.getString(R.string.add_edit_eventtrigger_prompt_1));
			return;
		}
		if (eventTriggerBean.getS_id() == null)
		{
			showAlertDialog(this, res.getString(R.string.add_edit_eventtrigger_prompt_2));
			return;
		}
		if (eventTriggerBean.getS_event() == null)
		{
			showAlertDialog(this, res.getString(R.string.add_edit_eventtrigger_prompt_3));
			return;
		}
		if (eventTriggerBean.getD_id() == null)
		{
			showAlertDialog(this, res.getString(R.string.add_edit_eventtrigger_prompt_4));
			return;
		}
		if (eventTriggerBean.getAction() == null)
		{
			showAlertDialog(this, res.getString(R.string.add_edit_eventtrigger_prompt_5));
			return;
		}
		if (day_str.length() == 0)
		{
			showAlertDialog(this, res.getString(R.string.add_edit_eventtrigger_prompt_6));
			return;
		}
		if (status_tri.length() == 0)
		{
			showAlertDialog(this, res.getString(R.string.add_edit_eventtrigger_prompt_7));
			return;
		}

		eventTriggerBean.setEvent_name(name_str);
		eventTriggerBean.setRepeat(day_str);
		eventTriggerBean.setSch_start(start_time_str);
		eventTriggerBean.setSch_end(end_time_str);
		// A saved trigger always has both its schedule and the trigger itself switched on.
		eventTriggerBean.setSch_en("1");
		eventTriggerBean.setStatus_tri(status_tri);
		eventTriggerBean.setEvent_en("1");

		if (isAddOrEdit)
		{
			new EventTriggerValues(this, eventTriggerListener, "").editEvent(hub, eventTriggerBean);
		}
		else
		{
			// createEvent does not receive the bean. createEventTriggerListener sends the full
			// details afterwards as an edit, using the id the server returns.
			new EventTriggerValues(this, createEventTriggerListener, "").createEvent(hub);
		}
	}

	/**
	 * Handles the create reply. On errno 0 it stores data.event_id in the bean and sends an edit
	 * with eventTriggerListener. Any other errno is shown to the user. Unparsable JSON is only
	 * printed.
	 */
	private AsyncTaskListener createEventTriggerListener = new AsyncTaskListener()
	{

		@Override
		public void onTaskComplete(String result)
		{
			System.out.println(result);
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				int errno = jsonObject.getInt("errno");
				if (errno == 0)
				{
					String event_id = jsonObject.getJSONObject("data").getString("event_id");
					eventTriggerBean.setEvent_id(event_id);
					new EventTriggerValues(AddOrEditEventTriggerActivity.this, eventTriggerListener, "").editEvent(hub, eventTriggerBean);
				}
				else
				{
					showAlertDialog(AddOrEditEventTriggerActivity.this, errno);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared by edit, create and delete. errno 0 opens EventTriggerActivity, any other errno shows
	 * an alert, and a JSON error is only printed.
	 */
	private AsyncTaskListener eventTriggerListener = new AsyncTaskListener()
	{

		@Override
		public void onTaskComplete(String result)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				int errno = jsonObject.getInt("errno");
				if (errno == 0)
				{
					openActivity(EventTriggerActivity.class, null);
				}
				else
				{
					showAlertDialog(AddOrEditEventTriggerActivity.this, errno);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Shows a long toast near the top of the screen, 220 pixels below the top edge.
	 */
	public void DisplayToast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 220);
		toast.show();
	}

	/**
	 * Sets the label, the text and the button background for the if and then sides from the ids in
	 * the bean and from deviceLookup. A side with an empty id is left unchanged.
	 */
	private void changeIcon()
	{

		int sensorIconId = R.drawable.default_null, deviceIconId = R.drawable.default_null;
		String str_sensor_event = "", str_device_event = "";
		String str_sensor_name = "", str_device_name = "";
		String resultCode = "";

		if (eventTriggerBean.getS_id() != null && !eventTriggerBean.getS_id().equals(""))
		{
			// Types 4, 5, 6, 9, 11 and 13 report "0" as normal and "1" as activated, each with its
			// own pair of icons. Any other type or code keeps the default_null icon.
			switch (deviceLookup.getSensorOrDeviceType(eventTriggerBean.getS_id()))
			{
				case 4:
					resultCode = eventTriggerBean.getS_event();
					if (resultCode.equals("0"))
					{
						str_sensor_event = res.getString(R.string.normal);
						sensorIconId = R.drawable.door_normal;
					}
					else if (resultCode.equals("1"))
					{
						str_sensor_event = res.getString(R.string.activated);
						sensorIconId = R.drawable.door_activated;
					}
					break;
				case 5:
					resultCode = eventTriggerBean.getS_event();
					if (resultCode.equals("0"))
					{
						str_sensor_event = res.getString(R.string.normal);
						sensorIconId = R.drawable.water_normal;
					}
					else if (resultCode.equals("1"))
					{
						str_sensor_event = res.getString(R.string.activated);
						sensorIconId = R.drawable.water_activated;
					}
					break;
				case 6:
					resultCode = eventTriggerBean.getS_event();
					if (resultCode.equals("0"))
					{
						str_sensor_event = res.getString(R.string.normal);
						sensorIconId = R.drawable.motion_normal;
					}
					else if (resultCode.equals("1"))
					{
						str_sensor_event = res.getString(R.string.activated);
						sensorIconId = R.drawable.motion_activated;
					}
					break;
				case 9:
					resultCode = eventTriggerBean.getS_event();
					if (resultCode.equals("0"))
					{
						str_sensor_event = res.getString(R.string.normal);
						sensorIconId = R.drawable.garage_door_closed;
					}
					else if (resultCode.equals("1"))
					{
						str_sensor_event = res.getString(R.string.activated);
						sensorIconId = R.drawable.garage_door_activated;
					}
					break;
				case 11:
					resultCode = eventTriggerBean.getS_event();
					if (resultCode.equals("0"))
					{
						str_sensor_event = res.getString(R.string.normal);
						sensorIconId = R.drawable.window_sensor_it_normal;
					}
					else if (resultCode.equals("1"))
					{
						str_sensor_event = res.getString(R.string.activated);
						sensorIconId = R.drawable.window_sensor_it_activated;
					}

					break;
				case 13:
					resultCode = eventTriggerBean.getS_event();
					if (resultCode.equals("0"))
					{
						str_sensor_event = res.getString(R.string.normal);
						sensorIconId = R.drawable.two_way_garage_door_opener_it_normal;
					}
					else if (resultCode.equals("1"))
					{
						str_sensor_event = res.getString(R.string.activated);
						sensorIconId = R.drawable.two_way_garage_door_opener_it_activated;
					}
					break;
				case -1:
					// the hub itself: event is an arm state
					resultCode = eventTriggerBean.getS_event();

					if (resultCode.equals("2"))
					{
						str_sensor_event = res.getString(R.string.add_event_state_arm_home_title);
						sensorIconId = R.drawable.armedhomecircleinner;
					}
					else if (resultCode.equals("3"))
					{
						str_sensor_event = res.getString(R.string.add_event_state_arm_away_title);
						sensorIconId = R.drawable.armedawaycircleinner;
					}
					else if (resultCode.equals("4"))
					{
						str_sensor_event = res.getString(R.string.add_event_state_disarm_title);
						sensorIconId = R.drawable.systemdisarmedcircleinner;
					}
					else if (resultCode.equals("5"))
					{
						str_sensor_event = res.getString(R.string.add_event_state_panic_title);
						sensorIconId = R.drawable.alarmcircleinner;
					}
					else if (resultCode.equals("6"))
					{
						str_sensor_event = res.getString(R.string.add_event_state_entry_delay_title);
						sensorIconId = R.drawable.entryexitdelaycircleinner;
					}
					else if (resultCode.equals("7"))
					{
						str_sensor_event = res.getString(R.string.add_event_state_exit_delay_title);
						sensorIconId = R.drawable.entryexitdelaycircleinner;
					}
					else
					{
						sensorIconId = R.drawable.hub;
					}
					break;
				default:
					break;
			}
			// An empty label, from an unknown type or code, is shown as the literal text "(null)".
			if (str_sensor_event == null || str_sensor_event.equals(""))
			{
				str_sensor_event = "(null)";
			}

			str_sensor_name = deviceLookup.getSensorOrDeviceName(eventTriggerBean.getS_id());
			sensor_name.setText(str_sensor_name);
			sensor_event.setText(str_sensor_event);
			if_btn.setBackgroundResource(sensorIconId);
			if_btn.setText(str_sensor_event);
		}
		if (eventTriggerBean.getD_id() != null && !eventTriggerBean.getD_id().equals(""))
		{
			switch (deviceLookup.getSensorOrDeviceType(eventTriggerBean.getD_id()))
			{
				// Types 1, 2 and 12 treat "0" as off and any other action as on. Type 1 uses the
				// lamp icons and the other two use the power icons.
				case 1:
					String lampAction = eventTriggerBean.getAction();
					if (lampAction.equals("0"))
					{
						deviceIconId = R.drawable.lamp_off;
						str_device_event = res.getString(R.string.off);
					}
					else
					{
						deviceIconId = R.drawable.lamp_on;
						str_device_event = res.getString(R.string.on);
					}
					break;
				case 2:
					String outletAction = eventTriggerBean.getAction();
					if (outletAction.equals("0"))
					{
						deviceIconId = R.drawable.power_off;
						str_device_event = res.getString(R.string.off);
					}
					else
					{
						deviceIconId = R.drawable.power_on;
						str_device_event = res.getString(R.string.on);
					}
					break;
				case 12:
					String applianceAction = eventTriggerBean.getAction();
					if (applianceAction.equals("0"))
					{
						deviceIconId = R.drawable.power_off;
						str_device_event = res.getString(R.string.off);
					}
					else
					{
						deviceIconId = R.drawable.power_on;
						str_device_event = res.getString(R.string.on);
					}
					break;
				// For the hub, an unknown action code shows the hub icon with the "(null)" label.
				case -1:
					// the hub itself: action is an arm state
					String hubAction = eventTriggerBean.getAction();
					if (hubAction.equals("2"))
					{
						deviceIconId = R.drawable.alarmcircleinner;
						str_device_event = res.getString(R.string.add_event_state_panic_title);
					}
					else if (hubAction.equals("3"))
					{
						deviceIconId = R.drawable.armedawaycircleinner;
						str_device_event = res.getString(R.string.add_event_state_arm_away_title);
					}
					else if (hubAction.equals("4"))
					{
						deviceIconId = R.drawable.systemdisarmedcircleinner;
						str_device_event = res.getString(R.string.add_event_state_disarm_title);
					}
					else if (hubAction.equals("5"))
					{
						deviceIconId = R.drawable.alarmcircleinner;
						str_device_event = res.getString(R.string.add_event_state_panic_title);
					}
					else if (hubAction.equals("6"))
					{
						deviceIconId = R.drawable.entryexitdelaycircleinner;
						str_device_event = res.getString(R.string.add_event_state_entry_delay_title);
					}
					else if (hubAction.equals("7"))
					{
						deviceIconId = R.drawable.entryexitdelaycircleinner;
						str_device_event = res.getString(R.string.add_event_state_exit_delay_title);
					}
					else
					{
						deviceIconId = R.drawable.hub;
					}
					break;
				default:
					break;
			}
			if (str_device_event == null || str_device_event.equals(""))
			{
				str_device_event = "(null)";
			}
			str_device_name = deviceLookup.getSensorOrDeviceName(eventTriggerBean.getD_id());
			device_name.setText(str_device_name);
			device_event.setText(str_device_event);
			then_btn.setBackgroundResource(deviceIconId);
			then_btn.setText(str_device_event);
		}
	}

	/**
	 * Asks for confirmation before deleting. The dialog cannot be dismissed by back or by an
	 * outside touch, so only yes or no closes it.
	 */
	private void deleteEventTrigger(final String eventId)
	{

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(res.getString(R.string.message));
		dialog.setMessage(res.getString(R.string.add_edit_eventtrigger_delete_prompt));
		dialog.setIcon(null);
		dialog.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Reuses eventTriggerListener, so a successful delete also returns to
				// EventTriggerActivity.
				new EventTriggerValues(AddOrEditEventTriggerActivity.this, eventTriggerListener, "").delEvent(hub, eventId);
			}
		});
		dialog.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = dialog.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
}
