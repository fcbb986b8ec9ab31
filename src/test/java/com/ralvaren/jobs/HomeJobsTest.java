/*
 * Drives the home tab, its zone screens and the device-settings screens end to end under
 * Robolectric, using the `stub` field from AppTest. Most tests go through home(), which signs in,
 * selects HUB with KEY and seeds devices before MainActivity is built. They then read the
 * pull-to-refresh grid through cell(), text() and icon(), which inflate a fresh view per position
 * and report the drawable resource a tile shows. Screen changes are followed by taking the next
 * started intent and building that activity with follow(), and pickPhoto() feeds gallery and crop
 * results back. Sent requests are checked with stub.last(...) and stored device fields with
 * stub.field(...), and waitFor polls until asynchronous work has landed.
 */
package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.AppTest;
import com.ralvaren.activity.R;
import com.ralvaren.activity.home.HomeEditActivity;
import com.ralvaren.activity.home.pull.PullToRefreshGridView;
import com.ralvaren.activity.home.zone.AddZoneActivity;
import com.ralvaren.activity.home.zone.GetPhoto;
import com.ralvaren.activity.more.SelectHubActivity;
import com.ralvaren.activity.more.device.GetAllDevicesActivity;
import com.ralvaren.activity.more.eventrigger.AddEventTriggerStateActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.adapter.DeviceAdapter;
import com.ralvaren.adapter.HomeAdapter;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.EventTriggerBean;
import com.ralvaren.bean.ZoneBean;
import com.ralvaren.db.dao.DeviceZoneDao;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Home tab jobs: device grid, tile switch, zones, device settings. */
public class HomeJobsTest extends AppTest {
	/**
	 * Account, hub id and hub key used throughout; KEY is also what the hub-key dialog is answered
	 * with when the hub is picked by hand.
	 */
	static final String E = "ann@example.com", HUB = "H1000001", KEY = "k1";

	MainActivity main() {
		// setup() takes the activity through create, start and resume, so the returned screen is
		// visible and laid out, as the grid checks need.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Signed in with the hub selected; seed adds devices on the stand-in before the home tab opens. */
	MainActivity home(Runnable seed) throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw1", "Ann");
		selectHub(E, HUB, KEY, "Flat");
		// The seed runs after sign-in and hub selection but before main(), so its devices already
		// exist when the activity is set up; devices added after that appear in these tests only
		// after pull().
		seed.run();
		MainActivity a = main();
		idleRequests();
		return a;
	}

	static GridView grid(Activity a) {
		// The id names the pull-to-refresh wrapper; getRefreshableView() returns the GridView
		// inside it, which holds the adapter the tests read.
		return ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	static View cell(GridView g, int position) {
		// Passing null as the convert view inflates a new tile for the position, so the result
		// does not depend on which children the grid has laid out; tests that need the on-screen
		// tile use getChildAt instead.
		return g.getAdapter().getView(position, null, g);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int icon(View v, int id) {
		// Reads the resource id Robolectric recorded for the ImageView's drawable; a drawable not
		// loaded from a resource, such as a cropped photo bitmap, gives -1, as the Kitchen tile
		// check expects.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Y positions of one drag at x 50: down at 5, moves to 60 and then 400, and up at 400, a
		// 395-pixel downward pull on the grid wrapper.
		int[] ys = { 5, 60, 400 };
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			// Moves are stamped t+20 and t+40 and the up at t+100, so the event times of the
			// gesture increase.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	@Test
	public void homeTabShowsDevicesWithStatesAndRefreshesOnPull() throws Exception {
		MainActivity a = home(() -> {
			stub.device(HUB, "D1", "Lamp", 1);
			stub.device(HUB, "D2", "Door", 4);
			stub.status(HUB, "D1", 1);
		});
		GridView g = grid(a);
		// Waits for both tiles and for D2's id in getM_statusId() before reading icons; D1 was
		// seeded with status 1 and D2 with no status at all.
		waitFor(() -> g.getAdapter().getCount() == 2 && app.getM_statusId().contains("D2"));
		assertEquals("Lamp", text(cell(g, 0), R.id.home_dev_name));
		// Lamp with status 1 is expected to show lamp_on; the door without a seeded status shows
		// door_normal.
		assertEquals(R.drawable.lamp_on, icon(cell(g, 0), R.id.home_dev_icon));
		assertEquals(R.drawable.door_normal, icon(cell(g, 1), R.id.home_dev_icon));

		// D3 is added after the grid has loaded, so the count of 3 can only come from the reload
		// the pull starts.
		stub.device(HUB, "D3", "Siren", 8);
		pull(a.findViewById(R.id.pull_refresh_grid));
		waitFor(() -> g.getAdapter().getCount() == 3);
		assertEquals("Siren", text(cell(g, 2), R.id.home_dev_name));
	}

	@Test
	public void withoutHubTheTabAsksToSelectOneAndThenRefreshesOnPull() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw1", "Ann");
		stub.hub(E, HUB, KEY, "Flat");
		stub.device(HUB, "D1", "Lamp", 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// With no hub selected the home screen shows no_hub_select_prompt; the positive button
		// opens SelectHubActivity once the main looper is idled.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.no_hub_select_prompt), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectHubActivity.class.getName(), next.getComponent().getClassName());

		// First run: the hub is picked with its key, then a pull on the Home tab loads a device added since.
		c.pause();
		// Pausing MainActivity first makes the later c.resume() a return from the picker. pick()
		// chooses the first hub and prompt() returns the key dialog it shows.
		SelectHubActivity select = pick(next, 0);
		AlertDialog key = prompt();
		((EditText) key.findViewById(R.id.dialog_et)).setText(KEY);
		key.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// resume() is called only after the picker has finished, so MainActivity comes back with
		// the hub already selected and loads its one device.
		waitFor(select::isFinishing);
		c.resume();
		GridView g = grid(a);
		waitFor(() -> g.getAdapter().getCount() == 1);
		// Lets outstanding requests settle before seeding D2, so the pull below is what brings D2
		// in.
		idleRequests();
		stub.device(HUB, "D2", "Door", 4);
		pull(a.findViewById(R.id.pull_refresh_grid));
		waitFor(() -> g.getAdapter().getCount() == 2);
		assertEquals("Door", text(cell(g, 1), R.id.home_dev_name));
	}

	@Test
	public void tappingATileSwitchesTheDeviceAndTheSocketRedrawsIt() throws Exception {
		MainActivity a = home(() -> stub.device(HUB, "D1", "Lamp", 1));
		GridView g = grid(a);
		// Waits for the laid-out tile and at least one socket to HUB on stub, since the redraw
		// after the switch is expected to arrive over that socket.
		waitFor(() -> g.getChildCount() == 1 && stub.sockets(HUB) > 0);
		assertEquals(R.drawable.lamp_off, icon(g.getChildAt(0), R.id.home_dev_icon));
		// Tapping a tile that shows lamp_off sends dev/set with value "2"; the icon is then
		// awaited rather than asserted, as the new state arrives asynchronously.
		g.performItemClick(g.getChildAt(0), 0, 0);
		waitFor(() -> stub.last("api/dev/set") != null);
		assertEquals("D1", stub.last("api/dev/set").params.get("dev_id"));
		assertEquals("2", stub.last("api/dev/set").params.get("value"));
		waitFor(() -> icon(g.getChildAt(0), R.id.home_dev_icon) == R.drawable.lamp_on);
	}

	/** Picks a gallery image and crops it, as the photo dialog of a zone screen starts it. */
	static void pickPhoto(Activity a, Dialog photoDialog) {
		// Both photo helpers report external storage as mounted before clicking, so a screen that
		// starts nothing cannot be put down to storage state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photoDialog.findViewById(R.id.btn_choose).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The gallery result carries a content URI; the screen answers it by starting the crop
		// intent read next.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop result returns a 300x300 bitmap in the "data" extra, and idling the main looper
		// lets the screen apply it before callers check the photo views.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Builds the activity from the exact started intent, so its extras reach the new screen,
		// and takes it through setup().
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void zonesAreAddedOpenedFilledAndEmptied() throws Exception {
		MainActivity a = home(() -> {
			stub.device(HUB, "D1", "Lamp", 1);
			stub.device(HUB, "D2", "Door", 4);
		});
		waitFor(() -> grid(a).getAdapter().getCount() == 2);
		DeviceZoneDao dao = new DeviceZoneDao(app);
		// Hall is added, and Old is added and deleted at once by the id addZone returns; the grid
		// must leave the deleted row out, so position 1 is the cell that opens AddZoneActivity.
		dao.addZone(E, HUB, "Hall", true);
		dao.deleteZone(E, HUB, (int) dao.addZone(E, HUB, "Old", false));
		a.findViewById(R.id.go_zone).performClick();
		GridView zones = a.findViewById(R.id.zone_grid);
		assertEquals(View.VISIBLE, zones.getVisibility());
		zones.performItemClick(null, 1, 0);
		AddZoneActivity add = follow(a, AddZoneActivity.class);
		add.findViewById(R.id.add_zone).performClick();
		// Clicking add before any name is typed shows add_zone_prompt.
		assertEquals(add.getString(R.string.add_zone_prompt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		add.findViewById(R.id.take_photo_btn).performClick();
		pickPhoto(add, ShadowDialog.getLatestDialog());
		// photo_icon_round becomes visible once the cropped photo has been applied.
		assertEquals(View.VISIBLE, add.findViewById(R.id.photo_icon_round).getVisibility());
		((EditText) add.findViewById(R.id.zone_name)).setText("Kitchen");
		add.findViewById(R.id.add_zone).performClick();

		// Saving starts MainActivity; building it from that intent gives a new home screen whose
		// zone grid should hold Hall, Kitchen and the add cell, three in all, while the home grid
		// keeps its two devices.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class,
				shadowOf(add).getNextStartedActivity()).setup();
		MainActivity b = again.get();
		GridView zones2 = b.findViewById(R.id.zone_grid);
		waitFor(() -> zones2.getVisibility() == View.VISIBLE && zones2.getAdapter().getCount() == 3
				&& grid(b).getAdapter().getCount() == 2);
		View kitchen = cell(zones2, 1);
		assertEquals("Kitchen", text(kitchen, R.id.zone_name_text));
		// The Kitchen cell shows the cropped bitmap, whose drawable has no resource id, hence -1.
		assertEquals(-1, icon(kitchen, R.id.zone_icon));

		zones2.performItemClick(null, 1, 0);
		GridView devices = b.findViewById(R.id.device_grid);
		assertEquals("Kitchen", text(b.findViewById(R.id.device_title), R.id.device_title));
		// An empty zone's device grid still holds one cell, and tapping it opens the device picker
		// listing both hub devices.
		assertEquals(1, devices.getAdapter().getCount());
		devices.performItemClick(null, 0, 0);
		GetAllDevicesActivity pick = follow(b, GetAllDevicesActivity.class);
		ListView list = pick.findViewById(R.id.public_list);
		assertEquals(2, list.getAdapter().getCount());
		// Picks Door, the second row, and the delete_comm button closes the picker.
		shadowOf(list).performItemClick(1);
		pick.findViewById(R.id.delete_comm).performClick();
		assertTrue(pick.isFinishing());

		// Pause and resume make the zone screen reload: Door is now first, followed by the one
		// extra cell, two in all.
		again.pause().resume();
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals("Door", text(cell(devices, 0), R.id.home_dev_name));
		// A long press on tile 0 shows its device_delete badge; clicking the badge removes Door
		// from the zone grid and from the DAO.
		devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
		View badge = cell(devices, 0).findViewById(R.id.device_delete);
		assertEquals(View.VISIBLE, badge.getVisibility());
		badge.performClick();
		assertEquals(1, devices.getAdapter().getCount());
		assertTrue(dao.selectAllAddedDevices().isEmpty());
	}

	static void tap(GridView g, int position) {
		// Clicks with a freshly inflated cell as the view, the given position and id 0.
		g.performItemClick(cell(g, position), position, 0);
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper after the click, so work the dialog posts, such as a follow-up
		// prompt, has run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void zoneIsRenamedGivenAPhotoAndDeleted() throws Exception {
		// No devices are seeded; the zone is written straight to the DAO before the zone grid is
		// opened.
		MainActivity a = home(() -> { });
		DeviceZoneDao dao = new DeviceZoneDao(app);
		dao.addZone(E, HUB, "Hall", true);
		a.findViewById(R.id.go_zone).performClick();
		// The zone_set button inside the first zone cell opens the zone editor, whose three cells
		// are used here as rename, photo and delete, in that order.
		cell(a.findViewById(R.id.zone_grid), 0).findViewById(R.id.zone_set).performClick();
		HomeEditActivity e = follow(a, HomeEditActivity.class);
		GridView cells = e.findViewById(R.id.home_edit);

		// Cell 0 opens a rename dialog whose view is itself the EditText; confirming stores Porch
		// in the DAO and shows rename_success_prompt.
		tap(cells, 0);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Porch");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(e.getString(R.string.rename_success_prompt), message());
		assertEquals("Porch", dao.selectZones(E, HUB).get(0).getZoneName());

		tap(cells, 1);
		pickPhoto(e, ShadowDialog.getLatestDialog());
		// The photo is expected as a file in the app's files directory, named by
		// GetPhoto.getPhotoFileName for zone id 1.
		File photo = new File(e.getFilesDir(), GetPhoto.getPhotoFileName(E, HUB, 1));
		assertTrue(photo.exists());
		assertEquals(View.VISIBLE, cell(cells, 1).findViewById(R.id.status_icon_round).getVisibility());
		// Tapping the photo cell again offers btn_delete; confirming removes the file and shows
		// delete_zone_photo_success_prompt.
		tap(cells, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(photo.exists());
		assertEquals(e.getString(R.string.delete_zone_photo_success_prompt), message());

		tap(cells, 2);
		// Confirming delete removes the zone from the DAO and closes the editor.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dao.selectZones(E, HUB).isEmpty());
		assertTrue(e.isFinishing());
	}

	@Test
	public void lightSettingsAreRefusedWhileArmedThenSwitchDimRenameAndDelete() throws Exception {
		MainActivity a = home(() -> stub.device(HUB, "D1", "Lamp", 1));
		GridView g = grid(a);
		waitFor(() -> g.getChildCount() == 1);
		// Registers D1 as an added device in DeviceZoneDao, so the delete at the end can be
		// checked to clear it.
		new DeviceZoneDao(app).addDevice(5, "D1");
		SharedPreferences alarm = app.getSharedPreferences("alarm_moment_message", 0);
		// With alarm_status 3 in "alarm_moment_message" the settings button shows
		// disarm_the_system_prompt; after 4 is written the same click opens HomeEditActivity.
		// commit() writes synchronously, so each click sees the new value.
		alarm.edit().putInt("alarm_status", 3).commit();
		g.getChildAt(0).findViewById(R.id.home_dev_set).performClick();
		assertEquals(a.getString(R.string.disarm_the_system_prompt), message());
		alarm.edit().putInt("alarm_status", 4).commit();
		g.getChildAt(0).findViewById(R.id.home_dev_set).performClick();
		HomeEditActivity e = follow(a, HomeEditActivity.class);
		GridView cells = e.findViewById(R.id.home_edit);
		// The light starts with six setting cells; enabling dim in cell 2 grows the list to nine,
		// and the later positions 3, 4, 7 and 8 count in that nine-cell list.
		assertEquals(6, cells.getAdapter().getCount());

		tap(cells, 0);
		waitFor(() -> stub.last("api/dev/set") != null);
		// Cell 0 sends the switch with value "1".
		assertEquals("1", stub.last("api/dev/set").params.get("value"));
		tap(cells, 2);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(9, cells.getAdapter().getCount());
		waitFor(() -> stub.last("api/dev/edit_dev") != null);
		assertEquals("1", stub.field(HUB, "D1", "dev_dim"));
		assertEquals(R.drawable.home_dim_up, icon(cell(cells, 3), R.id.status_icon));
		assertEquals(R.drawable.home_dim_down, icon(cell(cells, 4), R.id.status_icon));
		// Cell 4, the dim-down cell, sends value "4".
		tap(cells, 4);
		waitFor(() -> "4".equals(stub.last("api/dev/set").params.get("value")));

		// Cell 7 renames: the new name is awaited on stub as dev_name and then as
		// rename_success_prompt.
		tap(cells, 7);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Desk lamp");
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Desk lamp".equals(stub.field(HUB, "D1", "dev_name")));
		waitFor(() -> e.getString(R.string.rename_success_prompt).equals(message()));

		tap(cells, 8);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Deleting waits for dev_name to vanish on stub and for the editor to finish, then expects
		// the DAO emptied and MainActivity started.
		waitFor(() -> stub.field(HUB, "D1", "dev_name") == null && e.isFinishing());
		assertTrue(new DeviceZoneDao(app).selectAllAddedDevices().isEmpty());
		assertEquals(MainActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sensorSettingsSetModesLearnAgainAndShowServerErrors() throws Exception {
		MainActivity a = home(() -> stub.device(HUB, "S1", "Door", 4));
		GridView g = grid(a);
		waitFor(() -> g.getChildCount() == 1);
		// The door sensor's editor is used with mode, push, chime and learn at positions 0 to 3.
		g.getChildAt(0).findViewById(R.id.home_dev_set).performClick();
		HomeEditActivity e = follow(a, HomeEditActivity.class);
		GridView cells = e.findViewById(R.id.home_edit);

		tap(cells, 0);
		// button1 in the mode dialog stores dev_alarm "1", shown as device_edit_arm_away_only with
		// the home_arm_away icon.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> "1".equals(stub.field(HUB, "S1", "dev_alarm")));
		waitFor(() -> e.getString(R.string.device_edit_arm_away_only).equals(text(cells.getChildAt(0), R.id.statusTextView)));
		assertEquals(R.drawable.home_arm_away, icon(cells.getChildAt(0), R.id.status_icon));
		tap(cells, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// button1 in the push dialog stores dev_push "alarm", shown as device_edit_during_alarm.
		waitFor(() -> "alarm".equals(stub.field(HUB, "S1", "dev_push")));
		waitFor(() -> e.getString(R.string.device_edit_during_alarm).equals(text(cells.getChildAt(1), R.id.statusTextView)));
		tap(cells, 2);
		// Changing the chime is expected to leave dev_alarm at "1", so the later write does not
		// reset the earlier mode.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYES).performClick();
		waitFor(() -> "1".equals(stub.field(HUB, "S1", "dev_chime")));
		waitFor(() -> e.getString(R.string.device_edit_enabled).equals(text(cells.getChildAt(2), R.id.statusTextView)));
		assertEquals("1", stub.field(HUB, "S1", "dev_alarm"));

		tap(cells, 3);
		// Learning sends update_dev with the old and a new id; the following chime change is
		// expected under new_dev_id, so the screen carries on with the learned id.
		waitFor(() -> stub.last("api/dev/update_dev") != null);
		waitFor(() -> e.getString(R.string.learning_success_prompt).equals(message()));
		assertEquals("S1", stub.last("api/dev/update_dev").params.get("org_dev_id"));
		String learned = stub.last("api/dev/update_dev").params.get("new_dev_id");
		tap(cells, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonNO).performClick();
		waitFor(() -> "0".equals(stub.field(HUB, learned, "dev_chime")));
		// With HUB offline the dialog is expected to show the literal text "The hub is offline"
		// rather than a resource string.
		stub.online(HUB, false);
		tap(cells, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYES).performClick();
		waitFor(() -> "The hub is offline".equals(message()));
	}

	static DeviceBean light(String id, String name, String main) {
		// Builds a light bean of type 1 with the given dev_main value; the recycling test pairs
		// "1" with "0".
		DeviceBean d = new DeviceBean();
		d.setDev_id(id);
		d.setDev_name(name);
		d.setDev_type(1);
		d.setDev_main(main);
		return d;
	}

	@Test
	public void aTileOfADeviceNotMainKeepsNothingOfTheTileItIsRecycledFrom() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GridView g = new GridView(a);
		// D2's dev_main is "0". HomeAdapter gets the first two beans, and DeviceAdapter also gets
		// a trailing null.
		List<DeviceBean> devices = Arrays.asList(light("D1", "Lamp", "1"), light("D2", "Hall", "0"), null);
		for (BaseAdapter adapter : new BaseAdapter[] { new HomeAdapter(a, devices.subList(0, 2), null, null),
				new DeviceAdapter(a, devices, null, null) }) {
			// Binds position 1 into the view just built for position 0, as a grid reuses tiles;
			// the result must show no name, and its settings button must start nothing, whatever
			// D1's tile held.
			View tile = adapter.getView(1, adapter.getView(0, null, g), g);
			assertEquals("", text(tile, R.id.home_dev_name));
			tile.findViewById(R.id.home_dev_set).performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	/** The camera button of a zone photo dialog, as the dialog on screen shows it. */
	static void takePhoto() {
		// Storage is reported mounted here too, so the empty result checks in the no-hub test rest
		// on there being no hub.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
	}

	@Test
	public void zoneScreensOpenAndIgnoreTheCameraWithoutAHub() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw1", "Ann");
		// Signed in but with no hub selected; after the camera button the screen is expected to
		// start nothing for a result.
		AddZoneActivity add = Robolectric.buildActivity(AddZoneActivity.class).setup().get();
		add.findViewById(R.id.take_photo_btn).performClick();
		takePhoto();
		assertNull(shadowOf(add).getNextStartedActivityForResult());

		ZoneBean hall = new ZoneBean();
		hall.setZoneId(2);
		hall.setZoneName("Hall");
		HomeEditActivity e = Robolectric.buildActivity(HomeEditActivity.class,
				new Intent(app, HomeEditActivity.class).putExtra("zone", hall)).setup().get();
		GridView cells = e.findViewById(R.id.home_edit);
		// An editor built from a ZoneBean extra alone still has its three cells, and cell 1 opens
		// the photo dialog.
		assertEquals(3, cells.getAdapter().getCount());
		tap(cells, 1);
		takePhoto();
		assertNull(shadowOf(e).getNextStartedActivityForResult());
	}

	@Test
	public void triggerPickerOpenedWithoutFromPicksTheTappedDevice() throws Exception {
		// No "from" extra is passed, only the sensor mode and an empty EventTriggerBean; tapping
		// row 0 is expected to open AddEventTriggerStateActivity with the bean's s_id set to
		// "F0000000".
		Intent start = new Intent(app, GetAllDevicesActivity.class).putExtra("sensorOrDevice", "sensor")
				.putExtra("eventTriggerBean", new EventTriggerBean());
		GetAllDevicesActivity pick = Robolectric.buildActivity(GetAllDevicesActivity.class, start).setup().get();
		shadowOf((ListView) pick.findViewById(R.id.public_list)).performItemClick(0);
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(AddEventTriggerStateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("F0000000", ((EventTriggerBean) next.getSerializableExtra("eventTriggerBean")).getS_id());
	}
}
