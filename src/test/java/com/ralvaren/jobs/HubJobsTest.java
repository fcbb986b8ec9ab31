/*
 * Covers hub setup, the hub list and hub settings, local search, switching hubs, and the event
 * log, time zone and keypad screens, each test building activities with Robolectric and checking
 * what the `stub` field records. Navigation is followed by next(), which waits for a started
 * intent and consumes it; open() then builds the target screen with that intent, so one screen's
 * output becomes the next one's input. click() finds buttons by their visible string, and row()
 * reads list rows by inflating a fresh row. Local discovery runs against HubStub on HubStub.PORT,
 * and some tests stop and restart CloudStub so that one request fails and a later one succeeds.
 */
package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvaren.AppTest;
import com.ralvaren.activity.R;
import com.ralvaren.activity.hub.AddExistingHUBActivity;
import com.ralvaren.activity.hub.ChooseSetUpHUBActivity;
import com.ralvaren.activity.hub.CreateNewHUBActivity;
import com.ralvaren.activity.hub.GetHubsActivity;
import com.ralvaren.activity.hub.HubSettingsActivity;
import com.ralvaren.activity.hub.IntroSetUpHUBActivity;
import com.ralvaren.activity.hub.ReSetHUBActivity;
import com.ralvaren.activity.hub.SearchLocalHubActivity;
import com.ralvaren.activity.hub.SetHUBSuccessOrFailActivity;
import com.ralvaren.activity.hub.UDPSendAndReceive;
import com.ralvaren.activity.more.EventLogActivity;
import com.ralvaren.activity.more.SelectHubActivity;
import com.ralvaren.activity.more.keypad.KeyPadSettingsActivity;
import com.ralvaren.activity.more.time.TimeZoneSettingsActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.LocalHubBean;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.stubs.CloudStub;
import com.ralvaren.stubs.HubStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class HubJobsTest extends AppTest {
	/**
	 * The account most tests sign in as; its hub limit is exercised by the six-hub tests.
	 */
	private static final String EMAIL = "ann@example.com";

	/** Clicks the view of the activity that shows the string. */
	private void click(Activity a, int text) {
		// Searches the window's decor view for the view showing the resolved string and clicks it,
		// so buttons are found by label, not by id.
		withText(a.getWindow().getDecorView(), app.getString(text)).performClick();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen the activity opens, once it has opened one. */
	private Intent next(Activity a) throws Exception {
		// peek waits without consuming, then get removes the intent, so repeated calls return
		// successive starts in order.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Before
	public void allowNotifications() {
		// Runs before every test, so the app already holds POST_NOTIFICATIONS when any screen
		// starts.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	private String row(ListView list, int position, int id) {
		// Inflates a fresh row with a null convert view, so rows that are not laid out can still
		// be read.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private <T extends Activity> T open(Class<T> c, Intent i) {
		// Builds the target with the started intent, so extras such as a picked hub id or a result
		// flag reach it.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void setUpChoicesOpenTheirForms() throws Exception {
		// Pairs each choice with its expected form; the reset choice leads to
		// CreateNewHUBActivity, as the new-hub choice does, and each passes through
		// IntroSetUpHUBActivity first.
		int[] buttons = { R.string.label_set_up_new_hub, R.string.label_add_existing_hub, R.string.label_reset_hub };
		Class<?>[] forms = { CreateNewHUBActivity.class, AddExistingHUBActivity.class, CreateNewHUBActivity.class };
		ChooseSetUpHUBActivity choose = Robolectric.buildActivity(ChooseSetUpHUBActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			click(choose, buttons[i]);
			IntroSetUpHUBActivity intro = open(IntroSetUpHUBActivity.class, next(choose));
			click(intro, R.string.label_continue);
			assertEquals(forms[i].getName(), next(intro).getComponent().getClassName());
		}
	}

	@Test
	public void searchListsEachHubOnceAndReturnsTheTappedId() throws Exception {
		HubStub hubs = HubStub.start();
		hubs.reset();
		hubs.hub("HUB0001", "V1.2.3");
		hubs.hub("HUB0002", "V1.2.4");
		AddExistingHUBActivity form = Robolectric.buildActivity(AddExistingHUBActivity.class).setup().get();
		// A name typed before searching is expected back in the form that the search reopens.
		type(form, R.id.ex_hub_name, "Cabin");
		click(form, R.string.label_search_local_hub);
		SearchLocalHubActivity search = open(SearchLocalHubActivity.class, next(form));
		ListView list = search.findViewById(R.id.public_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		// At least one probe reached HubStub; the two hubs are listed once each, with HUB0002 as
		// the second row.
		assertTrue(hubs.probes() > 0);
		assertEquals("HUB0002", row(list, 1, R.id.setting_names));
		// Tapping a row starts a new AddExistingHUBActivity carrying the typed name and the picked
		// id, with focus on the password field.
		shadowOf(list).performItemClick(1);
		AddExistingHUBActivity back = open(AddExistingHUBActivity.class, next(search));
		assertEquals("Cabin", text(back, R.id.ex_hub_name));
		assertEquals("HUB0002", text(back, R.id.ex_hub_id));
		assertTrue(back.findViewById(R.id.ex_hub_password).isFocused());
	}

	@Test
	public void addExistingHubThenWaitForItOnline() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		stub.account("bob@example.com", "pw", "Bob");
		stub.hub("bob@example.com", "HUB7", "1234", "Bobs");
		// HUB7 belongs to Bob and starts offline, so the done screen must keep go_done hidden
		// until stub reports it online.
		stub.online("HUB7", false);
		AddExistingHUBActivity form = Robolectric.buildActivity(AddExistingHUBActivity.class).setup().get();
		type(form, R.id.ex_hub_name, "Cabin");
		// The id is typed with a space, yet the request, the stored password and the selected hub
		// all use HUB7.
		type(form, R.id.ex_hub_id, "HUB 7");
		// The first attempt with "123" shows add_existing_hub_prompt_6; the retry with 1234 goes
		// through.
		type(form, R.id.ex_hub_password, "123");
		form.findViewById(R.id.add_existing_hub).performClick();
		assertEquals(app.getString(R.string.add_existing_hub_prompt_6), promptText());
		type(form, R.id.ex_hub_password, "1234");
		form.findViewById(R.id.add_existing_hub).performClick();
		Intent result = next(form);
		assertEquals("Cabin", stub.last("api/user/add_hub").params.get("hub_alias"));
		assertEquals("1234", new HubDao(app).getPwd(EMAIL, "HUB7"));
		assertEquals("HUB7", app.getHubBean().getHub_id());

		SetHUBSuccessOrFailActivity done = open(SetHUBSuccessOrFailActivity.class, result);
		waitFor(() -> stub.last("api/hub/get_status") != null);
		assertEquals(View.GONE, done.findViewById(R.id.go_done).getVisibility());
		stub.online("HUB7", true);
		// Each round advances the main looper by 250 ms, so delayed work the screen posts, such as
		// its next status poll, gets to run.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return done.findViewById(R.id.go_done).getVisibility() == View.VISIBLE;
		});
		done.findViewById(R.id.set_hub_done).performClick();
		assertEquals(MainActivity.class.getName(), next(done).getComponent().getClassName());
	}

	@Test
	public void addStopsAtSixUsersOrSixHubs() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		// Six other accounts each hold FULL, and Ann holds six hubs, MINE0 to MINE5; NEW belongs
		// only to u0.
		for (int i = 0; i < 6; i++) {
			stub.account("u" + i + "@example.com", "pw", "U" + i);
			stub.hub("u" + i + "@example.com", "FULL", "1234", "Full");
			stub.hub(EMAIL, "MINE" + i, "1234", "Mine" + i);
		}
		stub.hub("u0@example.com", "NEW", "1234", "New");
		AddExistingHUBActivity form = Robolectric.buildActivity(AddExistingHUBActivity.class).setup().get();
		type(form, R.id.ex_hub_name, "Cabin");
		type(form, R.id.ex_hub_password, "1234");
		// FULL, already held by six accounts, gives prompt_1; NEW, which would be Ann's seventh
		// hub, gives prompt_2.
		for (String[] c : new String[][] { { "FULL", "1" }, { "NEW", "2" } }) {
			type(form, R.id.ex_hub_id, c[0]);
			form.findViewById(R.id.add_existing_hub).performClick();
			assertEquals(app.getString(c[1].equals("1") ? R.string.add_existing_hub_prompt_1 : R.string.add_existing_hub_prompt_2), promptText());
		}
		// Idles the looper so any late add_hub request or screen start would show before the null
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stub.last("api/user/add_hub"));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void newHubIsRekeyedAndFailureOffersRetry() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		CreateNewHUBActivity form = Robolectric.buildActivity(CreateNewHUBActivity.class).setup().get();
		type(form, R.id.cr_hub_name, "Shed");
		type(form, R.id.cr_hub_id, "HUBN");
		type(form, R.id.cr_hub_password, "5678");
		form.findViewById(R.id.create_new_hub).performClick();
		// Creating a hub goes through ReSetHUBActivity; continuing sends reset_setkey with the new
		// password as new_ukey, returns a result with flag true and stores the alias for HUBN.
		ReSetHUBActivity reset = open(ReSetHUBActivity.class, next(form));
		click(reset, R.string.label_continue);
		Intent result = next(reset);
		assertEquals("5678", stub.last("api/user/reset_setkey").params.get("new_ukey"));
		assertTrue(result.getBooleanExtra("flag", false));
		assertEquals("Shed", new HubDao(app).select(EMAIL, "HUBN").getHub_alias());

		// A failure screen built with errno 7 is expected to show message_hub_offline, and try
		// again returns to ChooseSetUpHUBActivity.
		Intent failed = new Intent(app, SetHUBSuccessOrFailActivity.class).putExtra("flag", false).putExtra("errno", 7);
		SetHUBSuccessOrFailActivity fail = open(SetHUBSuccessOrFailActivity.class, failed);
		assertEquals(app.getString(R.string.message_hub_offline), promptText());
		click(fail, R.string.label_try_again);
		assertEquals(ChooseSetUpHUBActivity.class.getName(), next(fail).getComponent().getClassName());
	}

	@Test
	public void listRenameAndDeleteHubs() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		stub.hub(EMAIL, "HUB2", "2222", "Garage");
		GetHubsActivity hubs = Robolectric.buildActivity(GetHubsActivity.class).setup().get();
		ListView list = hubs.findViewById(R.id.public_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Garage", row(list, 1, R.id.setting_names));
		// Row 0 is HUB1, the selected hub; saving sends edit_hub, stores the new password locally,
		// renames the hub the app holds and returns to the list.
		shadowOf(list).performItemClick(0);
		Intent edit = next(hubs);
		HubSettingsActivity settings = open(HubSettingsActivity.class, edit);
		assertEquals("HUB1", text(settings, R.id.current_hub_id));
		type(settings, R.id.hub_name_edit, "House");
		type(settings, R.id.hub_pwd_edit, "9999");
		settings.findViewById(R.id.save_hub).performClick();
		assertEquals(GetHubsActivity.class.getName(), next(settings).getComponent().getClassName());
		assertEquals("House", stub.last("api/user/edit_hub").params.get("hub_alias"));
		assertEquals("9999", new HubDao(app).getPwd(EMAIL, "HUB1"));
		assertEquals("House", app.getHubBean().getHub_alias());

		// The same intent reopens the settings for the delete; confirming sends del_hub and
		// removes both the local row and the app's selected hub.
		settings = open(HubSettingsActivity.class, edit);
		settings.findViewById(R.id.delete_hub).performClick();
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(GetHubsActivity.class.getName(), next(settings).getComponent().getClassName());
		assertEquals("HUB1", stub.last("api/user/del_hub").params.get("hub_id"));
		assertNull(new HubDao(app).select(EMAIL, "HUB1"));
		assertNull(app.getHubBean());
	}

	@Test
	public void newHubStopsAtSixHubs() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		// With six hubs already held, a seventh is refused with add_existing_hub_prompt_2 and no
		// screen opens.
		for (int i = 0; i < 6; i++) {
			stub.hub(EMAIL, "MINE" + i, "1234", "Mine" + i);
		}
		CreateNewHUBActivity form = Robolectric.buildActivity(CreateNewHUBActivity.class).setup().get();
		type(form, R.id.cr_hub_name, "Shed");
		type(form, R.id.cr_hub_id, "HUBN");
		type(form, R.id.cr_hub_password, "5678");
		form.findViewById(R.id.create_new_hub).performClick();
		assertEquals(app.getString(R.string.add_existing_hub_prompt_2), promptText());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void secondHubAddedFromTheSameFormIsStoredToo() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		stub.account("bob@example.com", "pw", "Bob");
		stub.hub("bob@example.com", "HUB7", "1234", "Bobs");
		stub.hub("bob@example.com", "HUB8", "5678", "Barn");
		AddExistingHUBActivity form = Robolectric.buildActivity(AddExistingHUBActivity.class).setup().get();
		// Two adds from one form: each must report flag true, store its own password and become
		// the selected hub.
		String[][] adds = { { "Cabin", "HUB7", "1234" }, { "Barn", "HUB8", "5678" } };
		for (String[] add : adds) {
			type(form, R.id.ex_hub_name, add[0]);
			type(form, R.id.ex_hub_id, add[1]);
			type(form, R.id.ex_hub_password, add[2]);
			form.findViewById(R.id.add_existing_hub).performClick();
			assertTrue(next(form).getBooleanExtra("flag", false));
			assertEquals(add[2], new HubDao(app).getPwd(EMAIL, add[1]));
			assertEquals(add[1], app.getHubBean().getHub_id());
		}
	}

	@Test
	public void statusPollGoesOnAfterAFailedPoll() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		HubBean hub = selectHub(EMAIL, "HUB7", "1234", "Cabin");
		// With stub stopped, the first status poll ends in connection_timed_out_prompt; after
		// CloudStub.start() polling is expected to go on until go_done shows.
		stub.stop();
		Intent i = new Intent(app, SetHUBSuccessOrFailActivity.class).putExtra("flag", true).putExtra("hub", hub);
		SetHUBSuccessOrFailActivity done = open(SetHUBSuccessOrFailActivity.class, i);
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.connection_timed_out_prompt)));
		CloudStub.start();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return done.findViewById(R.id.go_done).getVisibility() == View.VISIBLE;
		});
	}

	@Test
	public void returningToTheHubListDropsItsOldRows() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		stub.hub(EMAIL, "HUB2", "2222", "Garage");
		ActivityController<GetHubsActivity> hubs = Robolectric.buildActivity(GetHubsActivity.class).setup();
		ListView list = hubs.get().findViewById(R.id.public_list);
		// getChildCount counts laid-out rows, so this waits for both rows to be drawn and keeps
		// row 1 as the target for a touch.
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		// Back from a hub's settings while the list cannot be fetched; then the user touches a hub.
		stub.stop();
		// Restart and resume make the list reload while stub is down, and that reload fails with
		// the timeout toast.
		hubs.pause().stop().restart().resume();
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.connection_timed_out_prompt)));
		CloudStub.start();
		long t = SystemClock.uptimeMillis();
		// Touches inside the old row's bounds; idling for twice the tap timeout lets the pending
		// tap run before the check that no rows remain.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() * 2));
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void searchAsksUntilNoNewHubAnswers() throws Exception {
		HubStub hubs = HubStub.start();
		hubs.reset();
		hubs.hub("HUB0001", "V1.2.3");
		hubs.hub("HUB0002", "V1.2.4");
		// Calls the finder directly on localhost at HubStub.PORT; with two hubs registered it must
		// return both, in order, after exactly two probes.
		List<LocalHubBean> found = new UDPSendAndReceive().doUdpFind("{\"op\":\"5\"}\r\n", HubStub.PORT, "127.0.0.1");
		assertEquals(2, found.size());
		assertEquals("HUB0002", found.get(1).getHubId());
		assertEquals(2, hubs.probes());
	}

	@Test
	public void moreTabSwitchesToANewHubAndBack() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		stub.hub(EMAIL, "HUB2", "2222", "Garage");
		stub.device("HUB1", "D1", "Lamp", 1);
		stub.device("HUB2", "D2", "Door", 4);
		stub.device("HUB2", "D3", "Siren", 8);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// mTabHost is static on MainActivity; tab 3 shows the list whose row 5 is
		// select_hub_title. Clearing the started activities makes next(main) return the picker.
		MainActivity.mTabHost.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clearNextStartedActivities();
		ListView more = main.findViewById(R.id.public_list);
		assertEquals(app.getString(R.string.select_hub_title), row(more, 5, R.id.setting_names));
		// The second hub is new on this phone and asks for its key; the first is known and switches back at once.
		String[][] picks = { { "HUB2", "2222" }, { "HUB1", "1111" } };
		for (int i = 0; i < 2; i++) {
			shadowOf(more).performItemClick(5);
			// Index 1 - i picks HUB2 first and HUB1 second; HUB2 has two devices and HUB1 one,
			// hence 2 - i.
			SelectHubActivity select = pick(next(main), 1 - i);
			if (i == 0) {
				AlertDialog ask = prompt();
				((EditText) ask.findViewById(R.id.dialog_et)).setText("2222");
				ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			waitFor(select::isFinishing);
			// The status request carries the key of the hub just picked, and both the app and
			// HubDao report that hub as current.
			assertEquals(picks[i][1], stub.last("api/hub/get_status").params.get("key"));
			assertEquals(picks[i][0], app.getHubBean().getHub_id());
			assertEquals(picks[i][0], new HubDao(app).getHubId(EMAIL));
			assertEquals(2 - i, app.getDeviceL().size());
		}
	}

	@Test
	public void staleStoredPasswordAsksForTheHubPasswordAgain() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		stub.hub(EMAIL, "HUB1", "1111", "Home");
		stub.device("HUB1", "D1", "Lamp", 1);
		HubBean stale = new HubBean();
		stale.setHub_id("HUB1");
		stale.setHub_alias("Home");
		stale.setPassword("old");
		// A stored password that no longer matches the hub's 1111 makes the picker ask again under
		// select_hub_prompt_1; the answer replaces it in HubDao and the device list loads.
		new HubDao(app).add(EMAIL, stale);
		SelectHubActivity select = pick(null, 0);
		AlertDialog ask = prompt();
		assertEquals(app.getString(R.string.select_hub_prompt_1), shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.dialog_et)).setText("1111");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(select::isFinishing);
		assertEquals("1111", new HubDao(app).getPwd(EMAIL, "HUB1"));
		assertEquals(1, app.getDeviceL().size());
	}

	@Test
	public void eventLogPagesBothWays() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		for (int i = 0; i < 101; i++) {
			// 101 entries one minute apart: entry i has hour i/60 and minute i%60, so the last, i
			// = 100, is 0140 and the first, i = 0, is 0000.
			stub.log("HUB1", "Ann", "Armed Away", "20240102", String.format("%02d%02d", i / 60, i % 60));
		}
		EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
		ListView list = log.findViewById(R.id.public_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals(app.getString(R.string.elog_armedaway), row(list, 0, R.id.log_event));
		// Newest first: page one opens with 01:40, and page two opens with 00:00 with next hidden,
		// so page two holds entry 0 alone and page one the other 100.
		assertEquals("2024-01-02 01:40", row(list, 0, R.id.log_time));
		View nextB = list.findViewById(R.id.nextpagebutton), lastB = list.findViewById(R.id.lastpagebutton);
		// On page one the previous-page button is hidden.
		assertEquals(View.INVISIBLE, lastB.getVisibility());
		nextB.performClick();
		waitFor(() -> "2".equals(text(log, R.id.pagetext)));
		assertEquals("2024-01-02 00:00", row(list, 0, R.id.log_time));
		// Paging sends get_log2 with the page number as text.
		assertEquals("2", stub.last("api/hub/get_log2").params.get("page"));
		assertEquals(View.INVISIBLE, nextB.getVisibility());
		assertEquals(View.VISIBLE, lastB.getVisibility());
		lastB.performClick();
		waitFor(() -> "1".equals(text(log, R.id.pagetext)));
		assertEquals(View.VISIBLE, nextB.getVisibility());
	}

	@Test
	public void eventLogSortsEntriesOfOneMinute() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		for (int i = 0; i < 32; i++) {
			// 32 entries alternate between 0930 and 0931 on one day; the newer minute is expected
			// first and the older one in the last row, 31.
			stub.log("HUB1", "Ann", "Normal", "20240102", "093" + i % 2);
		}
		EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
		ListView list = log.findViewById(R.id.public_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("2024-01-02 09:31", row(list, 0, R.id.log_time));
		assertEquals("2024-01-02 09:30", row(list, 31, R.id.log_time));
	}

	@Test
	public void eventLogShowsAnUnreadableDateAsSent() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		stub.log("HUB1", "Ann", "Normal", "02/01/2024", "0929");
		// A date not in the yyyyMMdd form is expected to be shown as sent, date and time joined,
		// and to sort after the readable entry.
		stub.log("HUB1", "Ann", "Normal", "20240102", "0930");
		EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
		ListView list = log.findViewById(R.id.public_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("2024-01-02 09:30", row(list, 0, R.id.log_time));
		assertEquals("02/01/20240929", row(list, 1, R.id.log_time));
	}

	@Test
	public void eventLogErrorAfterAPageEmptiesTheList() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		for (int i = 0; i < 101; i++) {
			stub.log("HUB1", "Ann", "Normal", "20240102", String.format("%02d%02d", i / 60, i % 60));
		}
		EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
		ListView list = log.findViewById(R.id.public_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// Taking HUB1 offline makes the next-page request fail with message_hub_offline.
		stub.online("HUB1", false);
		list.findViewById(R.id.nextpagebutton).performClick();
		assertEquals(app.getString(R.string.message_hub_offline), promptText());
		// The list must see the change (only the footer is left), or its next layout throws.
		assertEquals(1, list.getCount());
	}

	@Test
	public void timeZoneIsSetAndReadBack() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		TimeZoneSettingsActivity tz = Robolectric.buildActivity(TimeZoneSettingsActivity.class).setup().get();
		// Waits until the hub's current zone has been read back as UTC+0.
		waitFor(() -> text(tz, R.id.hubTimeZone).equals("UTC+0"));
		// The picker starts at the wall clock's hour, the screen's Time at the host's: step through another hour first.
		TimePicker picker = tz.findViewById(R.id.hubTimePicker);
		// Setting hour+20 and then hour+21 makes sure the picker reports a change. Hour+21 is
		// three hours behind modulo 24: host hour 10 gives 6, then 7, and 7 - 10 = -3, shown as
		// UTC-3 and sent as tz -3.
		picker.setHour((now.hour + 20) % 24);
		picker.setHour((now.hour + 21) % 24);
		assertEquals("UTC-3", text(tz, R.id.newTimeZone));
		click(tz, R.string.save);
		waitFor(() -> text(tz, R.id.hubTimeZone).equals("UTC-3"));
		assertEquals("-3", stub.last("api/hub/set_tz").params.get("tz"));
	}

	@Test
	public void keypadPasswordNeedsEightDigitsOneToFour() throws Exception {
		signIn(EMAIL, "pw", "Ann");
		selectHub(EMAIL, "HUB1", "1111", "Home");
		KeyPadSettingsActivity kp = Robolectric.buildActivity(KeyPadSettingsActivity.class).setup().get();
		// Four digits give keypad_password_prompt_1. The 12-character entry is sent as 12341234,
		// keeping only its digits 1 to 4 (123456781234 without 5, 6, 7 and 8), and
		// keypad_password_prompt_2 is shown.
		type(kp, R.id.add_timer_name, "1234");
		kp.findViewById(R.id.add_timer_continue).performClick();
		assertEquals(app.getString(R.string.keypad_password_prompt_1), promptText());
		type(kp, R.id.add_timer_name, "123456781234");
		kp.findViewById(R.id.add_timer_continue).performClick();
		assertEquals(app.getString(R.string.keypad_password_prompt_2), promptText());
		assertEquals("12341234", stub.last("api/hub/set_kp").params.get("kp"));
	}
}
