/*
 * Robolectric tests that drive the hub timer and If-Then trigger screens through real activity
 * starts, checking what the screens show and which request parameters they send. Most tests first
 * call hub() to sign in, select the hub and load three devices. Items are seeded by posting
 * through the app's own JSONParser3 client to `stub`. open and follow move from one screen to the
 * next by taking the intent each screen queues. sent and count then read back the requests that
 * `stub` recorded.
 */
package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ralvaren.AppTest;
import com.ralvaren.activity.R;
import com.ralvaren.activity.more.SetUpWizardActivity;
import com.ralvaren.activity.more.SystemActivity;
import com.ralvaren.activity.more.device.GetAllDevicesActivity;
import com.ralvaren.activity.more.eventrigger.AddEventTriggerStateActivity;
import com.ralvaren.activity.more.eventrigger.AddOrEditEventTriggerActivity;
import com.ralvaren.activity.more.eventrigger.EventTriggerActivity;
import com.ralvaren.activity.more.timer.AddOrEditTimerActivity;
import com.ralvaren.activity.more.timer.AddTimerActivity;
import com.ralvaren.activity.more.timer.AddTimerSuccessActivity;
import com.ralvaren.activity.more.timer.SelectDeviceActivity;
import com.ralvaren.activity.more.timer.TimerSettingsActivity;
import com.ralvaren.activity.more.timer.WeekSelectActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.EventTriggerBean;
import com.ralvaren.data.json.JSONParser3;
import com.ralvaren.stubs.CloudStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Hub timers and If-Then triggers: list, add, edit, delete, on/off from the row. */
public class TimersJobsTest extends AppTest {
	/**
	 * HUB and KEY are passed both to selectHub and into every seeded request, so seeded timers and
	 * triggers carry the same hub id and key as the signed-in session.
	 */
	static final String E = "tia@example.com", HUB = "H3000003", KEY = "k3";

	/** Signed in, hub selected, devices: lamp D1, door sensor D4, two-way plug D12. */
	void hub() throws Exception {
		// Notification permission is granted before sign-in so that the sign-in and hub steps of
		// AppTest run with it already held.
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw3", "Tia");
		selectHub(E, HUB, KEY, "Flat");
		// The device list is set directly on the app rather than fetched. Its order (Lamp, Front
		// door, Heater) is what the row positions clicked in later tests index into.
		List<DeviceBean> devices = new ArrayList<DeviceBean>();
		for (String[] x : new String[][] { { "D1", "Lamp", "1" }, { "D4", "Front door", "4" }, { "D12", "Heater", "12" } }) {
			DeviceBean b = new DeviceBean();
			b.setDev_id(x[0]);
			b.setDev_name(x[1]);
			b.setDev_type(Integer.parseInt(x[2]));
			devices.add(b);
		}
		app.setDeviceL(devices);
	}

	/** Stores an item on the stand-in through the app's client: names[i] = v[i]. */
	void put(String path, String[] names, String... v) {
		// sch_en=1 is added to every seeded item, timers included, ahead of the caller's fields.
		// The values are joined as given, with no encoding.
		String q = "hub_id=" + HUB + "&key=" + KEY + "&sch_en=1";
		// names and v are paired by index, so v must hold at least names.length values. A shorter
		// v throws ArrayIndexOutOfBoundsException, and extra values are ignored.
		for (int i = 0; i < names.length; i++) {
			q += "&" + names[i] + "=" + v[i];
		}
		// Seeding fails the test at once unless the reply text contains "errno":0, so a bad seed
		// is not mistaken for a screen fault.
		assertTrue(new JSONParser3(app).makeHttpRequest("POST", path, q).contains("\"errno\":0"));
	}

	/** A timer: id, name, dev_id, sch_time, action, repeat, timer_on. */
	void timer(String... v) {
		// Seven values in the order of the array. For example, timer("7", "Heat", "D12", "06:30",
		// "1", "0100010", "1") is shown as Heater, On, Mo,Fr with its switch on.
		put("api/timer/add_timer", new String[] { "timer_id", "timer_name", "dev_id", "sch_time", "action", "repeat", "timer_on" }, v);
	}

	/** A trigger: id, name, s_id, s_event, d_id, action, repeat, start, end, status_tri, event_en. */
	void event(String... v) {
		// Eleven values in the order of the array. Here the repeat string starts on Monday:
		// "1000001" checks day_mon and leaves day_tue clear.
		put("api/event/edit_event", new String[] { "event_id", "event_name", "s_id", "s_event", "d_id", "action", "repeat",
				"sch_start", "sch_end", "status_tri", "event_en" }, v);
	}

	static <T extends Activity> T open(Class<T> cls) {
		// setup() runs create, start, resume and visible, so the screen has made its first load
		// request by the time it is returned.
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Starts the screen that from opens next, which must be of class cls. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		// Starts can come from background work, so this polls first. getNextStartedActivity then
		// takes the intent off the queue, and a second follow waits for a new start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The screen is built from the captured intent, so extras such as the chosen device or
		// bean reach it just as in the app.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static ListView list(Activity a) {
		// Every list screen used here holds its list in the view with id public_list. A screen
		// without it makes list() return null.
		return (ListView) a.findViewById(R.id.public_list);
	}

	static void row(Activity a, int position) {
		// Fires the list's item click at position. This runs the screen's OnItemClickListener
		// without any touch handling.
		shadowOf(list(a)).performItemClick(position);
	}

	static View rowView(Activity a, int position) {
		// Passing null as convertView makes the adapter inflate a new row, so each call reads the
		// current data. A view kept from before a reload can be stale.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	static String text(Object v, int id) {
		// Accepts either an Activity, searched from its decor view, or a row or other View. Any
		// other object throws ClassCastException.
		View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Setting the text directly skips key events but still fires any TextWatcher, so a field that
	 * mirrors the name sees the change.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
	/**
	 * Presses OK on the dialog returned by prompt() from AppTest. The delete tests use it to
	 * confirm the removal.
	 */
	static void yes() throws Exception {
		prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The named parameters of the last request to path, joined by '|'. */
	String sent(String path, String... names) {
		// Fields are joined with '|' and a missing parameter appears as "null". There must already
		// be a request to path, because stub.last returns null otherwise.
		StringBuilder b = new StringBuilder();
		for (String n : names) {
			b.append(b.length() > 0 ? "|" : "").append(stub.last(path).params.get(n));
		}
		return b.toString();
	}

	int count(String path) {
		int n = 0;
		// Counts every recorded request whose path matches. The reload checks wait for a second
		// get_timer or get_event_name request, meaning the initial load plus one reload.
		for (CloudStub.Request r : stub.requests()) {
			n += r.path.equals(path) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void timerListShowsDeviceTimeActionAndDaysOrNoData() throws Exception {
		hub();
		SystemActivity system = open(SystemActivity.class);
		// Row 1 of the system menu opens the timer list. Here the start is read without waiting,
		// since the menu click starts it directly.
		row(system, 1);
		Intent next = shadowOf(system).getNextStartedActivity();
		assertEquals(TimerSettingsActivity.class.getName(), next.getComponent().getClassName());
		// The controller is kept so the screen can later be paused and resumed to make it reload.
		ActivityController<TimerSettingsActivity> c = Robolectric.buildActivity(TimerSettingsActivity.class, next).setup();
		TimerSettingsActivity timers = c.get();
		// Before anything is seeded the list is empty, and the no_data view must show the no-data
		// prompt.
		waitFor(() -> timers.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.no_data_prompt), text(timers, R.id.no_data));

		timer("7", "Heat", "D12", "06:30", "1", "0100010", "1");
		timer("8", "Lamp off", "D1", "23:05", "0", "1000000", "0");
		// The timers are seeded after the first load, so only a refetch on resume brings them onto
		// the screen.
		c.pause().resume();
		waitFor(() -> list(timers).getAdapter().getCount() == 2);
		View first = rowView(timers, 0);
		assertEquals("Heat", text(first, R.id.item_timer_name));
		assertEquals("Heater", text(first, R.id.item_timer_device));
		assertEquals("06:30", text(first, R.id.item_timer_time));
		assertEquals("On", text(first, R.id.item_timer_action));
		// The repeat string starts on Sunday: "0100010" sets the 2nd and 6th flags, shown as
		// Mo,Fr, and "1000000" is shown as Su.
		assertEquals("Mo,Fr", text(first, R.id.item_timer_repeat));
		assertTrue(((ToggleButton) first.findViewById(R.id.item_timer_onoff)).isChecked());
		View second = rowView(timers, 1);
		assertEquals("Off", text(second, R.id.item_timer_action));
		assertEquals("Su", text(second, R.id.item_timer_repeat));
		assertFalse(((ToggleButton) second.findViewById(R.id.item_timer_onoff)).isChecked());
	}

	@Test
	public void addTimerNameDeviceTimeActionDaysThenDone() throws Exception {
		hub();
		TimerSettingsActivity timers = open(TimerSettingsActivity.class);
		click(timers, R.id.add_timerorcam);
		AddTimerActivity name = follow(timers, AddTimerActivity.class);
		// Continuing with an empty name must show the name prompt and stay on the same screen,
		// which is why name is reused below.
		click(name, R.id.add_timer_continue);
		assertEquals(app.getString(R.string.add_edit_timer_prompt_2), promptText());
		type(name, R.id.add_timer_name, "Heat & fan");
		click(name, R.id.add_timer_continue);
		SelectDeviceActivity pick = follow(name, SelectDeviceActivity.class);
		// Three devices are loaded but only two can be picked. The door sensor is not offered for
		// timers, so row 1 is the heater.
		assertEquals(2, list(pick).getAdapter().getCount());
		row(pick, 1);
		AddOrEditTimerActivity form = follow(pick, AddOrEditTimerActivity.class);
		assertEquals("Heater", text(form, R.id.timer_dev_name));
		TimePicker time = form.findViewById(R.id.timer_select_time);
		time.setHour(7);
		time.setMinute(5);
		// Setting hour 7 and minute 5 on the picker must update the time label, padded to two
		// digits as 07:05.
		assertEquals("07:05", text(form, R.id.timer_time));
		click(form, R.id.timer_onoff);
		click(form, R.id.select_repeat);

		WeekSelectActivity week = follow(form, WeekSelectActivity.class);
		// The test expects clicking all seven rows to leave no day chosen, since done then shows
		// the select-weeks prompt instead of leaving the screen.
		for (int i = 0; i < 7; i++) {
			row(week, i);
		}
		click(week, R.id.week_select_done);
		assertEquals(app.getString(R.string.select_weeks_prompt), promptText());
		// Rows 1 and 5 give Mo,Fr, the same days as the repeat string 0100010 that is sent below.
		row(week, 1);
		row(week, 5);
		click(week, R.id.week_select_done);
		form = follow(week, AddOrEditTimerActivity.class);
		assertEquals("07:05", text(form, R.id.timer_time));
		assertEquals("Mo,Fr", text(form, R.id.timer_repeat));
		click(form, R.id.add_timer_save);
		AddTimerSuccessActivity done = follow(form, AddTimerSuccessActivity.class);
		// Sent action 0 follows the single timer_onoff click, while timer_on stays 1 for a newly
		// added timer.
		assertEquals("Heat & fan|D12|07:05|0|0100010|1",
				sent("api/timer/add_timer", "timer_name", "dev_id", "sch_time", "action", "repeat", "timer_on"));
		// Each button is pressed in turn and its start is taken at once, so the second check sees
		// only the wizard start.
		withText(done.getWindow().getDecorView(), app.getString(R.string.label_go_to_home)).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		withText(done.getWindow().getDecorView(), app.getString(R.string.setup_wizard_title)).performClick();
		assertEquals(SetUpWizardActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void selectDeviceWithoutTimerDevicesShowsNoData() throws Exception {
		hub();
		// Index 2 is removed first so that index 0 still refers to the lamp. Removing 0 first
		// would shift the list and make remove(2) throw, leaving only the door sensor.
		app.getDeviceL().remove(2);
		app.getDeviceL().remove(0);
		timer("5", "Door", "D4", "06:30", "1", "1111111", "1");
		TimerSettingsActivity timers = open(TimerSettingsActivity.class);
		// The seeded timer uses the door sensor, so the edit form can open even though no device
		// left can be picked for a timer.
		waitFor(() -> list(timers).getAdapter().getCount() == 1);
		row(timers, 0);
		AddOrEditTimerActivity form = follow(timers, AddOrEditTimerActivity.class);
		click(form, R.id.select_device);
		SelectDeviceActivity pick = follow(form, SelectDeviceActivity.class);
		// With only a door sensor loaded the picker has no rows, and its no_data view is shown.
		assertEquals(0, list(pick).getAdapter().getCount());
		assertEquals(View.VISIBLE, pick.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void editTimerThenDeleteIt() throws Exception {
		hub();
		timer("7", "Heat", "D12", "06:30", "1", "0100010", "1");
		TimerSettingsActivity timers = open(TimerSettingsActivity.class);
		waitFor(() -> list(timers).getAdapter().getCount() == 1);
		row(timers, 0);
		AddOrEditTimerActivity form = follow(timers, AddOrEditTimerActivity.class);
		assertEquals("Heat", text(form, R.id.timer_name_edit));
		type(form, R.id.timer_name_edit, "");
		// Saving with an empty name must show prompt_1 and send nothing. The same form is then
		// edited again.
		click(form, R.id.add_timer_save);
		assertEquals(app.getString(R.string.add_edit_timer_prompt_1), promptText());
		type(form, R.id.timer_name_edit, "Morning lamp");
		click(form, R.id.select_device);
		SelectDeviceActivity pick = follow(form, SelectDeviceActivity.class);
		row(pick, 0);
		form = follow(pick, AddOrEditTimerActivity.class);
		assertEquals("Morning lamp", text(form, R.id.timer_name_edit));
		assertEquals("Lamp", text(form, R.id.timer_dev_name));
		click(form, R.id.add_timer_save);
		follow(form, TimerSettingsActivity.class);
		// Only the name and device changed. Time, repeat and on-state are kept from the stored
		// timer: 06:30, 0100010, 1.
		assertEquals("7|Morning lamp|D1|06:30|0100010|1",
				sent("api/timer/edit_timer", "timer_id", "timer_name", "dev_id", "sch_time", "repeat", "timer_on"));

		// The form instance that saved is still used for delete. Its second start is taken by the
		// next follow.
		click(form, R.id.delete_comm);
		yes();
		follow(form, TimerSettingsActivity.class);
		assertEquals("7", stub.last("api/timer/del_timer").params.get("timer_id"));
	}

	@Test
	public void timerRowToggleSendsEditTimerAndReloads() throws Exception {
		hub();
		timer("7", "Heat", "D12", "06:30", "1", "0100010", "1");
		TimerSettingsActivity timers = open(TimerSettingsActivity.class);
		waitFor(() -> list(timers).getAdapter().getCount() == 1);
		// The toggle is pressed on a fresh row view. The wait then needs both a second get_timer
		// request and the reloaded single row.
		rowView(timers, 0).findViewById(R.id.item_timer_onoff).performClick();
		waitFor(() -> count("api/timer/get_timer") == 2 && list(timers).getAdapter().getCount() == 1);
		// Only timer_on changes, from 1 to 0. All other fields are sent back as stored.
		assertEquals("7|Heat|D12|06:30|1|0100010|0", sent("api/timer/edit_timer",
				"timer_id", "timer_name", "dev_id", "sch_time", "action", "repeat", "timer_on"));
		assertFalse(((ToggleButton) rowView(timers, 0).findViewById(R.id.item_timer_onoff)).isChecked());
	}

	@Test
	public void ifThenListShowsNamesAndSentences() throws Exception {
		hub();
		event("E1", "Night", "D4", "1", "D1", "1", "1111111", "20:00", "06:00", "0", "1");
		// A trigger whose source and target are F0000000 is shown as Main Unit, with the name "x"
		// replaced.
		event("E2", "x", "F0000000", "3", "F0000000", "2", "1111111", "00:00", "23:59", "0", "1");
		event("E3", "", "D4", "0", "D12", "0", "1111111", "00:00", "23:59", "0", "1");
		SystemActivity system = open(SystemActivity.class);
		// Row 4 of the system menu opens the If-Then list.
		row(system, 4);
		EventTriggerActivity triggers = follow(system, EventTriggerActivity.class);
		// Names can come from a later request, so the wait also requires the first row's name
		// before reading text.
		waitFor(() -> list(triggers).getAdapter().getCount() == 3 && "Night".equals(text(rowView(triggers, 0), R.id.event_name)));
		View first = rowView(triggers, 0);
		assertEquals("If Front door Activated,then turn On Lamp", text(first, R.id.if_then_titles));
		View second = rowView(triggers, 1);
		assertEquals("Main Unit", text(second, R.id.event_name));
		// s_event 3 reads Arm Away and action 2 reads Panic. The next row shows 0 as Normal and
		// Off.
		assertEquals("If Main Unit Arm Away,then turn Panic Main Unit", text(second, R.id.if_then_titles));
		// Row 2 is drawn into the view built for row 0. This checks that a recycled row is fully
		// overwritten, including an empty name.
		View third = list(triggers).getAdapter().getView(2, first, list(triggers));
		assertEquals("", text(third, R.id.event_name));
		assertEquals("If Front door Normal,then turn Off Heater", text(third, R.id.if_then_titles));
	}

	@Test
	public void triggerRowsShowWhileTheirNamesAreSlow() throws Exception {
		hub();
		event("E1", "Night", "D4", "1", "D1", "1", "1111111", "20:00", "06:00", "0", "1");
		EventTriggerActivity triggers = open(EventTriggerActivity.class);
		// Polls up to 1000 times at 10 ms (about 10 s) until the list request for triggers has
		// been recorded.
		for (int t = 0; count("api/event/get_event") == 0 && t < 1000; t++) {
			Thread.sleep(10);
		}
		// Holding the stand-in keeps the name request waiting while the list reply is shown.
		synchronized (stub) {
			// The row count must reach 1 while names are still pending, so the list does not wait
			// on the name lookup.
			waitFor(() -> list(triggers).getAdapter().getCount() == 1);
			assertEquals(1, list(triggers).getCount());
		}
	}

	@Test
	public void stateScreenOfAnUnlistedTypeStillPicks() throws Exception {
		// Device type 3 is none of the types loaded by hub(), and the test runs without sign-in.
		// The state screen must still handle the sensor_two choice.
		Intent i = new Intent(app, AddEventTriggerStateActivity.class).putExtra("from", "sensor").putExtra("deviceType", 3)
				.putExtra("eventTriggerBean", new EventTriggerBean());
		AddEventTriggerStateActivity state = Robolectric.buildActivity(AddEventTriggerStateActivity.class, i).setup().get();
		click(state, R.id.sensor_two);
		// Choosing sensor_two must put s_event 1 into the bean carried by the next start.
		assertEquals("1", ((EventTriggerBean) shadowOf(state).getNextStartedActivity().getSerializableExtra("eventTriggerBean")).getS_event());
	}

	@Test
	public void addTriggerPromptsForMissingPartsThenCreatesAndEdits() throws Exception {
		hub();
		EventTriggerActivity triggers = open(EventTriggerActivity.class);
		click(triggers, R.id.add_event);
		AddOrEditEventTriggerActivity form = follow(triggers, AddOrEditEventTriggerActivity.class);
		assertEquals(app.getString(R.string.add_if_then_title), text(form, R.id.common_title));
		// Adding with nothing filled in shows prompt_1 for the name. Once the name is typed,
		// prompt_2 asks for the If part and prompt_4 asks for the Then part.
		click(form, R.id.event_add);
		assertEquals(app.getString(R.string.add_edit_eventtrigger_prompt_1), promptText());
		type(form, R.id.if_then_name, "Door lamp");
		click(form, R.id.event_add);
		assertEquals(app.getString(R.string.add_edit_eventtrigger_prompt_2), promptText());
		click(form, R.id.if_btn);
		GetAllDevicesActivity devices = follow(form, GetAllDevicesActivity.class);
		// The If picker lists two of the three devices, with the door sensor at row 0. The Then
		// picker lists all three, with the lamp at row 0.
		assertEquals(2, list(devices).getAdapter().getCount());
		row(devices, 0);
		AddEventTriggerStateActivity state = follow(devices, AddEventTriggerStateActivity.class);
		click(state, R.id.sensor_two);
		form = follow(state, AddOrEditEventTriggerActivity.class);
		assertEquals("Door lamp", text(form, R.id.if_then_name));
		assertEquals("Front door", text(form, R.id.sensor_name));
		assertEquals("Activated", text(form, R.id.sensor_event));
		click(form, R.id.event_add);
		assertEquals(app.getString(R.string.add_edit_eventtrigger_prompt_4), promptText());
		click(form, R.id.then_btn);
		devices = follow(form, GetAllDevicesActivity.class);
		assertEquals(3, list(devices).getAdapter().getCount());
		row(devices, 0);
		state = follow(devices, AddEventTriggerStateActivity.class);
		click(state, R.id.sensor_two);
		form = follow(state, AddOrEditEventTriggerActivity.class);
		assertEquals("On", text(form, R.id.device_event));
		click(form, R.id.main_unit_away);
		// day_sun clears only the last flag of the trigger repeat string, giving 1111110 where the
		// timer string would put Sunday first.
		click(form, R.id.day_sun);
		((TimePicker) form.findViewById(R.id.start_time)).setHour(9);
		((TimePicker) form.findViewById(R.id.start_time)).setMinute(5);
		click(form, R.id.event_add);
		follow(form, EventTriggerActivity.class);
		// A new trigger is sent as create_event and then as an edit_event that carries an
		// event_id.
		assertTrue(stub.last("api/event/create_event") != null && sent("api/event/edit_event", "event_id").length() > 0);
		// status_tri 2 follows the main_unit_away choice. The 09:05 start comes from the picker
		// set to 9 and 5.
		assertEquals("Door lamp|D4|1|D1|1|1111110|09:05|2|1|1", sent("api/event/edit_event", "event_name", "s_id",
				"s_event", "d_id", "action", "repeat", "sch_start", "status_tri", "sch_en", "event_en"));
	}

	@Test
	public void editTriggerFilledFromItThenDeleteIt() throws Exception {
		hub();
		// A start of "8:0" is stored unpadded. Saving must send it back as 08:00.
		event("E1", "Night", "D4", "1", "D1", "1", "1000001", "8:0", "17:30", "1", "1");
		EventTriggerActivity triggers = open(EventTriggerActivity.class);
		waitFor(() -> list(triggers).getAdapter().getCount() == 1 && "Night".equals(text(rowView(triggers, 0), R.id.event_name)));
		row(triggers, 0);
		AddOrEditEventTriggerActivity form = follow(triggers, AddOrEditEventTriggerActivity.class);
		assertEquals("Night", text(form, R.id.if_then_name));
		assertEquals("Lamp", text(form, R.id.device_name));
		// status_tri 1 checks main_unit_home, and repeat 1000001 checks Monday but not Tuesday.
		assertTrue(((RadioButton) form.findViewById(R.id.main_unit_home)).isChecked());
		assertTrue(((CheckBox) form.findViewById(R.id.day_mon)).isChecked());
		assertFalse(((CheckBox) form.findViewById(R.id.day_tue)).isChecked());
		assertEquals(View.VISIBLE, form.findViewById(R.id.delete_event).getVisibility());
		type(form, R.id.if_then_name, "Late");
		click(form, R.id.event_add);
		follow(form, EventTriggerActivity.class);
		assertEquals("E1|Late|1000001|08:00|17:30|1", sent("api/event/edit_event",
				"event_id", "event_name", "repeat", "sch_start", "sch_end", "status_tri"));
		// Editing an existing trigger must send only edit_event and never create_event.
		assertEquals(null, stub.last("api/event/create_event"));

		click(form, R.id.delete_event);
		yes();
		follow(form, EventTriggerActivity.class);
		assertEquals("E1", stub.last("api/event/del_event").params.get("event_id"));
	}

	@Test
	public void triggerRowToggleSendsEventEnAndReloads() throws Exception {
		hub();
		event("E1", "Night", "D4", "1", "D1", "1", "1111111", "20:00", "06:00", "0", "1");
		EventTriggerActivity triggers = open(EventTriggerActivity.class);
		waitFor(() -> list(triggers).getAdapter().getCount() == 1 && "Night".equals(text(rowView(triggers, 0), R.id.event_name)));
		ToggleButton able = rowView(triggers, 0).findViewById(R.id.event_able);
		assertTrue(able.isChecked());
		able.performClick();
		// Switching a trigger off shows the de-activated message at once and sends event_en 0.
		assertEquals("Event De-Activated", promptText());
		assertEquals("E1|Night|D4|0", sent("api/event/edit_event", "event_id", "event_name", "s_id", "event_en"));
		// A second name request means the list reloaded, after which the fresh row shows the
		// switch off.
		waitFor(() -> count("api/event/get_event_name") == 2);
		assertFalse(((ToggleButton) rowView(triggers, 0).findViewById(R.id.event_able)).isChecked());
	}
}
