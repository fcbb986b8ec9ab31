/*
 * Walks the add-device wizard, the alarm tab and the alarm settings screen against the stub hub.
 * Tests move from screen to screen by clicking list rows and then launching whichever activity the
 * last click started. Each test first runs hub(), which signs in and selects a hub so the screens
 * have one to act on. Before building a screen, a test may add devices, statuses or flags to the
 * stub. Results are checked on both sides: the request params the stub recorded and the views the
 * app updated.
 */
package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.os.Looper;
import android.widget.SeekBar;

import com.ralvaren.AppTest;
import com.ralvaren.activity.alarm.AlarmSettingsActivity;
import com.ralvaren.activity.R;
import com.ralvaren.activity.more.SetUpWizardActivity;
import com.ralvaren.activity.more.SystemActivity;
import com.ralvaren.activity.more.device.AddDeviceActivity;
import com.ralvaren.activity.more.device.AddDeviceChooseActivity;
import com.ralvaren.activity.more.device.CompletedActivity;
import com.ralvaren.activity.more.device.LearnDeviceActivity;
import com.ralvaren.activity.more.device.SensorsChooseActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.stubs.CloudStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The add-device wizard, the alarm tab and the alarm settings. */
public class SetupAlarmJobsTest extends AppTest {
	/**
	 * HUB and KEY go to selectHub and to the stub setup calls, so every request in these tests
	 * names the same hub.
	 */
	static final String E = "bob@example.com", HUB = "H2000002", KEY = "k2";

	void hub() throws Exception {
		// Granted before sign-in so that follow never meets a permission request among the started
		// activities.
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw2", "Bob");
		selectHub(E, HUB, KEY, "House");
	}

	/** Starts the activity that from started last, which must be of class cls. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the next recorded start, so a stray earlier start would
		// fail the class check instead of being skipped.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Building with the recorded intent keeps its extras, such as the type and dev_id the
		// learn screen receives.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static void row(Activity a, int position) {
		// Item clicks go to the ListView with id public_list, the list each of these screens is
		// clicked through.
		shadowOf((ListView) a.findViewById(R.id.public_list)).performItemClick(position);
	}

	static void click(Activity a, int textId) {
		// The string resource is resolved first, so the lookup follows the text of the current
		// locale.
		withText(a.getWindow().getDecorView(), a.getString(textId)).performClick();
	}

	static String lastMessage() {
		// Throws a NullPointerException if no dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void wizardCreatesAndLearnsASensor() throws Exception {
		hub();
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		// The row indexes pick the route: System row 0 opens the wizard, wizard row 0 opens the
		// chooser, chooser row 2 opens the sensor list and sensor row 0 opens the add form.
		row(system, 0);
		SetUpWizardActivity wizard = follow(system, SetUpWizardActivity.class);
		row(wizard, 0);
		AddDeviceChooseActivity choose = follow(wizard, AddDeviceChooseActivity.class);
		row(choose, 2);
		SensorsChooseActivity sensors = follow(choose, SensorsChooseActivity.class);
		row(sensors, 0);
		AddDeviceActivity add = follow(sensors, AddDeviceActivity.class);
		// Pressing continue with name and location still empty must raise add_device_prompt_1.
		add.findViewById(R.id.add_device_continue).performClick();
		assertEquals(add.getString(R.string.add_device_prompt_1), lastMessage());
		((EditText) add.findViewById(R.id.add_dev_name)).setText("Front door");
		((EditText) add.findViewById(R.id.add_dev_location)).setText("Hall");
		add.findViewById(R.id.add_device_continue).performClick();
		waitFor(() -> stub.last("api/dev/add_dev") != null);
		CloudStub.Request added = stub.last("api/dev/add_dev");
		// The chosen sensor is sent as dev_type 4, the same type the other tests give their stub
		// sensors.
		assertEquals("4", added.params.get("dev_type"));
		assertEquals("Front door", added.params.get("dev_name"));
		// The dev_id sent with add_dev; learning later maps it to a new id.
		String created = added.params.get("dev_id");
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

		LearnDeviceActivity learn = follow(add, LearnDeviceActivity.class);
		assertTrue(((TextView) learn.findViewById(R.id.first_word)).getText().toString().contains("sensor"));
		assertEquals(View.VISIBLE, learn.findViewById(R.id.learn_video_pan).getVisibility());
		click(learn, R.string.label_learn_now);
		waitFor(() -> shadowOf(learn).peekNextStartedActivity() != null);
		// update_dev links the first id to the new one, and the stub must hold the name typed on
		// the form under the new id.
		CloudStub.Request update = stub.last("api/dev/update_dev");
		assertEquals(created, update.params.get("org_dev_id"));
		assertEquals("Front door", stub.field(HUB, update.params.get("new_dev_id"), "dev_name"));

		CompletedActivity done = follow(learn, CompletedActivity.class);
		click(done, R.string.label_go_to_home);
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void learningASensorThatKeepsItsIdCompletes() throws Exception {
		hub();
		stub.device(HUB, "S9", "Door", 4);
		// With pairKeepsId set, pairing leaves the id unchanged, so the learn screen must complete
		// without any update_dev call.
		stub.pairKeepsId = true;
		// Built straight from an intent carrying the type and dev_id extras, skipping the wizard.
		LearnDeviceActivity learn = Robolectric.buildActivity(LearnDeviceActivity.class,
				new Intent(app, LearnDeviceActivity.class).putExtra("type", 4).putExtra("dev_id", "S9")).setup().get();
		click(learn, R.string.label_learn_now);
		waitFor(() -> shadowOf(learn).peekNextStartedActivity() != null);
		assertEquals(CompletedActivity.class.getName(), shadowOf(learn).getNextStartedActivity().getComponent().getClassName());
		assertEquals("S9", stub.last("api/dev/pair_dev").params.get("dev_id"));
		assertNull(stub.last("api/dev/update_dev"));
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void alarmTabDisarmsArmsAwayWithBypassAndPanics() throws Exception {
		hub();
		stub.device(HUB, "S1", "Door", 4);
		stub.device(HUB, "S2", "Window", 11);
		// Only S1 gets a status, and only its name, Door, appears in the bypass prompt later.
		stub.status(HUB, "S1", 1);
		// Seeds the saved alarm state the tab reads when it opens; with status 2 stored, the tab
		// must start on the home view.
		app.getSharedPreferences("alarm_moment_message", 0).edit().putString("alarm_hub_id", HUB)
				.putInt("alarm_status", 2).commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// mTabHost is static, so the tab is switched through the class rather than the instance.
		MainActivity.mTabHost.setCurrentTab(2);
		// Waits for the tab's views, the device read and an open socket to the hub, so the clicks
		// below act on loaded state.
		waitFor(() -> a.findViewById(R.id.status_alerm_home) != null && stub.last("api/dev/read") != null
				&& stub.sockets(HUB) > 0);
		assertEquals(View.VISIBLE, shown(a, R.id.status_alerm_home));
		assertEquals(View.GONE, shown(a, R.id.optionImage1));

		a.findViewById(R.id.optionImage3).performClick();
		waitFor(() -> shown(a, R.id.status_alerm_disarm) == View.VISIBLE);
		assertEquals("disarm", stub.last("api/alarm/set_alarm").params.get("alarm"));
		assertEquals(View.VISIBLE, shown(a, R.id.optionImage2));

		a.findViewById(R.id.optionImage2).performClick();
		// The expected dialog text is the prompt plus the unready device names in parentheses on
		// the next line.
		String names = a.getString(R.string.bypass_prompt) + "\n(Door)";
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& withText(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), names) != null);
		AlertDialog bypass = ShadowAlertDialog.getLatestAlertDialog();
		// Arming away first asks get_unready which devices are not ready. Confirming the dialog
		// then arms with bypass set to 1.
		assertEquals("arm_away", stub.last("api/alarm/get_unready").params.get("alarm"));
		bypass.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown(a, R.id.status_alerm_home_away) == View.VISIBLE);
		CloudStub.Request armed = stub.last("api/alarm/set_alarm");
		assertEquals("arm_away", armed.params.get("alarm"));
		assertEquals("1", armed.params.get("bypass"));

		SeekBar slider = a.findViewById(R.id.slide_panic);
		// Dragging the slider to full sends panic, after which the bar must snap back to zero.
		slider.setProgress(100);
		waitFor(() -> shown(a, R.id.status_alerm_panic) == View.VISIBLE);
		assertEquals("panic", stub.last("api/alarm/set_alarm").params.get("alarm"));
		assertEquals(0, slider.getProgress());
	}

	@Test
	public void alarmSettingsAreReadChangedAndSaved() throws Exception {
		hub();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.mTabHost.setCurrentTab(3);
		// Runs queued main-thread work so the More tab's list exists before a row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Drops starts made during setup, so follow sees only the one that row 2 opens.
		shadowOf(a).clearNextStartedActivities();
		row(a, 2);
		AlarmSettingsActivity s = follow(a, AlarmSettingsActivity.class);
		ListView rows = s.findViewById(R.id.public_list);
		String secs = " " + s.getString(R.string.seconds_prompt);
		// The settings arrive asynchronously, so the wait needs all four rows plus two loaded
		// values: row 3 reads low and row 1 reads 30 seconds.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 4
				&& value(rows, 3).equals(s.getString(R.string.low)) && value(rows, 1).equals("30" + secs));
		assertEquals("3 " + s.getString(R.string.minutes_prompt), value(rows, 0));
		// Each of rows 0, 1 and 3 is tapped once. Row 1 goes from 30 to 45 seconds, and the save
		// below carries siren_on 5, entry_delay 45 and beep_level 2, while exit_delay stays 30.
		shadowOf(rows).performItemClick(0);
		shadowOf(rows).performItemClick(1);
		shadowOf(rows).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("45" + secs, value(rows, 1));
		s.findViewById(R.id.week_select_done).performClick();
		// ProgressDialog is itself an AlertDialog, so the wait skips it and holds until the result
		// dialog is the latest one.
		waitFor(() -> stub.last("api/alarm/set_beep_level") != null && ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(s.getString(R.string.alarm_settings_saved_successfully), lastMessage());
		CloudStub.Request saved = stub.last("api/alarm/edit_alarm");
		assertEquals("5", saved.params.get("siren_on"));
		assertEquals("45", saved.params.get("entry_delay"));
		assertEquals("30", saved.params.get("exit_delay"));
		// The beep level is saved through its own request, not through edit_alarm.
		assertEquals("2", stub.last("api/alarm/set_beep_level").params.get("beep_level"));
	}

	@Test
	public void beepLevelTapIsIgnoredWhileTheLevelIsUnread() throws Exception {
		hub();
		// Takes the hub offline, so the beep level stays unread after get_beep_level.
		stub.online(HUB, false);
		AlarmSettingsActivity s = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
		ListView rows = s.findViewById(R.id.public_list);
		waitFor(() -> stub.last("api/alarm/get_beep_level") != null && rows.getChildCount() == 4);
		idleRequests();
		shadowOf(rows).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 3 stays empty because the tap set no level.
		assertEquals("", value(rows, 3));
	}

	static String value(ListView rows, int position) {
		// getChildAt counts only views the list has laid out; the callers first wait for all four
		// rows.
		return ((TextView) rows.getChildAt(position).findViewById(R.id.alarm_values)).getText().toString();
	}
}
