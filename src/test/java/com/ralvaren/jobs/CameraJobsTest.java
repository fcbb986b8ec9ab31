/*
 * Walks the camera screens end to end on top of AppTest, with the hub cloud served by stub and the
 * cameras simulated by NativeCaller's SimCamera objects. Each test starts signed in with one hub
 * selected, builds each activity from the intent the previous screen started, and reads results
 * from the requests the stub recorded, from simulated camera fields, and from dialogs and toasts.
 * Background work runs on real threads, so the tests mix waitFor polling, real sleeps and
 * main-looper idling, and Duration-based idling moves Robolectric's clock past in-app waits such
 * as the camera search.
 */
package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvaren.AppTest;
import com.ralvaren.activity.R;
import com.ralvaren.activity.more.SystemActivity;
import com.ralvaren.activity.more.camera.AddCameraByVoice;
import com.ralvaren.activity.more.camera.AddcamBanner;
import com.ralvaren.activity.more.camera.CamWifiSetup;
import com.ralvaren.activity.more.camera.CameraAddPreview;
import com.ralvaren.activity.more.camera.CameraAddSucc;
import com.ralvaren.activity.more.camera.CameraLoginPwdEditActivity;
import com.ralvaren.activity.more.camera.CameraNameEditActivity;
import com.ralvaren.activity.more.camera.CameraPwdEditActivity;
import com.ralvaren.activity.more.camera.CameraSettingsActivity;
import com.ralvaren.activity.more.camera.CreateNewCamera;
import com.ralvaren.activity.more.camera.GetCamerasActivity;
import com.ralvaren.activity.more.camera.PlayActivity;
import com.ralvaren.activity.more.camera.SettingAlarmActivity;
import com.ralvaren.activity.more.camera.SettingDateActivity;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.activity.more.camera.zxing.android.CaptureActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.bean.CameraBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

/** Camera jobs: the Camera tab, the list in settings, adding, searching, settings and Wi-Fi. */
public class CameraJobsTest extends AppTest {
	/**
	 * Account, hub id and hub key for the sign-in before each test; the two UIDs name simulated
	 * cameras that NativeCaller.getCamera returns.
	 */
	static final String E = "ann@example.com", HUB = "H1000001", KEY = "k1";
	static final String UID = "DEMO-100001-ABCDE", UID2 = "DEMO-100002-FGHIJ";

	@Before
	public void hub() throws Exception {
		// Calls NativeCaller.reset first, then grants the notification permission, signs in and
		// selects one hub, so every test begins on that hub.
		NativeCaller.reset();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw1", "Ann");
		selectHub(E, HUB, KEY, "Flat");
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns and gives null when none is queued,
		// so each call sees a new start; the tests use peekNextStartedActivity where they only
		// wait for one.
		return shadowOf(a).getNextStartedActivity();
	}

	static String name(Intent i) {
		return i.getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	String message() {
		// Reads the latest AlertDialog's message, so a dialog must have been shown first.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles after the click so the handlers the button posted run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle(long ms) throws Exception {
		// The real sleep lets background threads make progress; idling then runs what they posted
		// to the main looper.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent settingsIntent(String pw) {
		CameraBean cam = new CameraBean();
		cam.setCam_uid(UID);
		cam.setCam_name("Porch");
		cam.setCam_pw(pw);
		Bundle b = new Bundle();
		b.putSerializable("cam", cam);
		// The camera travels as a serialized CameraBean under "cam", the same extra the camera
		// list sends to settings, as checked further down.
		return new Intent(app, CameraSettingsActivity.class).putExtras(b);
	}

	/** The phone on HomeNet through the access point bssid, with these networks in range. */
	void wifi(String bssid, ScanResult... seen) {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(Arrays.asList(seen));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setBSSID(bssid);
		shadowOf(wm).setConnectionInfo(info);
	}

	@Test
	public void cameraTabListsTheHubsCamerasWithLiveStatusAndOpensTheirScreens() throws Exception {
		stub.camera(HUB, UID, "Porch", "888888");
		stub.camera(HUB, UID2, "Yard", "wrong");
		com.ralvaren.bean.HubBean hub = app.getHubBean();
		// With no hub selected the Camera tab shows the no-hub prompt in place of a list.
		app.setHubBean(null);
		MainActivity.isshowcam = true;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		assertEquals(a.getString(R.string.no_hub_is_selected_prompt), text(a, R.id.no_data));

		app.setHubBean(hub);
		// Restoring the hub and cycling pause and resume makes the tab load again; the wait needs
		// both rows and a status for each camera, 2 for the first and 8 for the second.
		c.pause().resume();
		ListView list = a.findViewById(R.id.camera_list);
		waitFor(() -> list.getCount() == 2 && app.getCameraUIDStatus(UID) == 2 && app.getCameraUIDStatus(UID2) == 8);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Porch", ((TextView) row.findViewById(R.id.camera_item_name)).getText().toString());
		assertEquals(a.getString(R.string.pppp_status_online), ((TextView) row.findViewById(R.id.camera_item_status)).getText().toString());

		// The first camera opens PlayActivity with its UID under "did"; the second starts nothing
		// and shows the offline toast instead.
		list.performItemClick(row, 0, 0);
		Intent play = next(a);
		assertEquals(PlayActivity.class.getName(), name(play));
		assertEquals(UID, play.getStringExtra("did"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertNull(next(a));
		assertEquals(a.getString(R.string.camera_offline_prompt), ShadowToast.getTextOfLatestToast());

		row.findViewById(R.id.camera_item_records).performClick();
		assertEquals(UID, next(a).getStringExtra("cameraid"));
		row.findViewById(R.id.camera_item_settings).performClick();
		Intent settings = next(a);
		assertEquals(CameraSettingsActivity.class.getName(), name(settings));
		assertTrue(settings.getBooleanExtra("online", false));
		// In the add dialog, item 0 leads to the hand-entry banner and item 1 to sound pairing.
		for (int way = 0; way < 2; way++) {
			a.findViewById(R.id.add_camera).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
			assertEquals((way == 0 ? AddcamBanner.class : AddCameraByVoice.class).getName(), name(next(a)));
		}
	}

	@Test
	public void settingsListShowsCamerasOpensSettingsAndAdd() throws Exception {
		SystemActivity sys = Robolectric.buildActivity(SystemActivity.class).setup().get();
		ListView rows = sys.findViewById(R.id.public_list);
		// Row 2 of the system list opens the camera list screen.
		rows.performItemClick(null, 2, 2);
		ActivityController<GetCamerasActivity> c = Robolectric.buildActivity(GetCamerasActivity.class, next(sys)).setup();
		GetCamerasActivity a = c.get();
		ListView list = a.findViewById(R.id.public_list);
		// The wait needs the get_cam request to have reached the stub and the list's empty view to
		// be set; with no cameras the no_data view is then visible.
		waitFor(() -> stub.last("api/cam/get_cam") != null && list.getEmptyView() != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());

		stub.camera(HUB, UID, "Porch", "888888");
		// A camera added on the stub appears only after pause and resume start a new fetch.
		c.pause().resume();
		waitFor(() -> list.getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
		list.performItemClick(null, 0, 0);
		Intent settings = next(a);
		assertEquals(CameraSettingsActivity.class.getName(), name(settings));
		assertEquals(UID, ((CameraBean) settings.getSerializableExtra("cam")).getCam_uid());
		a.findViewById(R.id.add_timerorcam).performClick();
		assertEquals(AddcamBanner.class.getName(), name(next(a)));
		// Back on the list while it holds more cameras than fit: it is scrolled while the fetch runs.
		for (int i = 2; i <= 10; i++) {
			// For i from 2 to 10 this adds nine cameras, from UID DEMO-100012-ABCDE to
			// DEMO-100020-ABCDE, so together with Porch the list holds 10.
			stub.camera(HUB, "DEMO-1000" + (10 + i) + "-ABCDE", "Camera " + i, "888888");
		}
		c.pause().resume();
		waitFor(() -> list.getCount() == 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The second resume starts another fetch, and scrolling by one list height while it runs
		// must still end with the same 10 rows.
		c.pause().resume();
		list.scrollListBy(list.getHeight());
		waitFor(() -> list.getCount() == 10);
	}

	@Test
	public void addByHandPreviewsSetsTheClockAndSavesWithItsPrompts() throws Exception {
		AddcamBanner banner = Robolectric.buildActivity(AddcamBanner.class).setup().get();
		withText(banner.getWindow().getDecorView(), banner.getString(R.string.label_continue)).performClick();
		// The banner's continue button starts CreateNewCamera, and its intent is taken from the
		// application shadow.
		Intent create = shadowOf(app).getNextStartedActivity();
		CreateNewCamera form = open(create);
		form.findViewById(R.id.camPreviewBtn).performClick();
		// Preview with empty name, password and UID fields shows the invalid-data prompt.
		assertEquals(form.getString(R.string.enter_valid_data_prompt), message());
		type(form, R.id.camNameTxtField, "Porch");
		type(form, R.id.CamPswdTxtField, "888888");
		type(form, R.id.camIdTextField, UID);
		form.findViewById(R.id.camPreviewBtn).performClick();

		CameraAddPreview p = open(next(form));
		p.findViewById(R.id.saveCamBtn).performClick();
		// Saving before the preview has connected is refused with the no-preview prompt.
		assertEquals(p.getString(R.string.no_camera_preview_prompt), message());
		waitFor(() -> text(p, R.id.connect_status).equals(p.getString(R.string.pppp_status_online)));
		NativeCaller.SimCamera cam = NativeCaller.getCamera(UID);
		// Once online, the preview sets the camera's clock: NTP server time.windows.com, and a tz
		// equal to the phone's raw UTC offset in seconds with the sign flipped, so a phone at
		// UTC+1 expects -3600.
		waitFor(() -> "time.windows.com".equals(cam.ntpServer));
		assertEquals(-TimeZone.getDefault().getRawOffset() / 1000, cam.tz);

		p.findViewById(R.id.saveCamBtn).performClick();
		waitFor(() -> stub.last("api/cam/add_cam") != null);
		assertEquals("Porch", stub.last("api/cam/add_cam").params.get("cam_name"));
		// Peeking waits without consuming the intent, so next can still read it.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent done = next(p);
		assertEquals(CameraAddSucc.class.getName(), name(done));
		p.findViewById(R.id.saveCamBtn).performClick();
		// A second save of the same UID is refused as already added, and once the stub marks the
		// hub offline the save shows the hub-offline message.
		waitFor(() -> message().equals(p.getString(R.string.camera_already_added_prompt)));
		stub.online(HUB, false);
		p.findViewById(R.id.saveCamBtn).performClick();
		waitFor(() -> message().equals(p.getString(R.string.message_hub_offline)));

		CameraAddSucc succ = open(done);
		succ.gotosetwifi(null);
		Intent wifi = next(succ);
		assertEquals(CamWifiSetup.class.getName(), name(wifi));
		assertEquals(UID, wifi.getStringExtra("cameraUID"));
		succ.gotoCam(null);
		assertEquals(MainActivity.class.getName(), name(next(succ)));
		assertTrue(MainActivity.isshowcam);
		// gotoCam leaves the static isshowcam set, so it is put back to false after the check.
		MainActivity.isshowcam = false;
	}

	@Test
	public void uidFoundByLanSearchAfterAPreviewAndByQrCode() throws Exception {
		ActivityController<CreateNewCamera> c = Robolectric.buildActivity(CreateNewCamera.class).setup();
		CreateNewCamera form = c.get();
		// A preview in between takes the search listener.
		c.pause().stop();
		Intent i = new Intent(app, CameraAddPreview.class).putExtra("cameraUID", UID2).putExtra("cameraPswd", "888888");
		// The preview is built and torn down while the form is stopped, and the form then comes
		// back through restart.
		Robolectric.buildActivity(CameraAddPreview.class, i).setup().pause().stop().destroy();
		c.restart().start().resume();

		// With both simulated cameras unreachable, a scan ends with the no-result toast; once UID2
		// is reachable, the first item of the result list fills the UID field.
		NativeCaller.getCamera(UID).reachable = false;
		NativeCaller.getCamera(UID2).reachable = false;
		form.findViewById(R.id.cam_scan_btn).performClick();
		// The real 800 ms sleep lets the search threads run, and idleFor then moves the clock past
		// the search wait.
		idle(800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(form.getString(R.string.add_search_no), ShadowToast.getTextOfLatestToast());
		NativeCaller.getCamera(UID2).reachable = true;
		form.findViewById(R.id.cam_scan_btn).performClick();
		idle(800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(UID2, text(form, R.id.camIdTextField));

		// Android 13+ never grants storage to this app; the scan needs only the camera.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		form.findViewById(R.id.uid_scan_btn).performClick();
		Intent scan = next(form);
		assertEquals(CaptureActivity.class.getName(), name(scan));
		CaptureActivity cap = open(scan);
		android.hardware.Camera.Size size = android.hardware.Camera.open().getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height);
		// The QR payload is a JSON object whose ID field holds the UID, drawn square to fit the
		// shorter preview side.
		BitMatrix qr = new QRCodeWriter().encode("{\"ID\":\"" + UID + "\"}", BarcodeFormat.QR_CODE, side, side);
		// The frame is YUV 4:2:0 sized width × height × 3 / 2, and only the luma plane is drawn: 0
		// for dark QR modules inside the top-left side × side square and 255 everywhere else. For
		// a 640 × 480 preview, side is 480 and the frame is 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = x < side && y < side && qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		cap.onPreviewFrame(frame, null);
		assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
		// receiveResult feeds the capture screen's result intent to the form under the scan
		// intent, which fills the UID field.
		shadowOf(form).receiveResult(scan, Activity.RESULT_OK, shadowOf(cap).getResultIntent());
		assertEquals(UID, text(form, R.id.camIdTextField));
	}

	@Test
	public void soundPairingPlaysThePasswordThenSearchesAndPreviewsThePick() throws Exception {
		// Only the connection info is set here, and the SSID shown on the screen comes from it.
		wifi("00:11:22:33:44:55");
		AddCameraByVoice a = Robolectric.buildActivity(AddCameraByVoice.class).setup().get();
		assertEquals("HomeNet", text(a, R.id.wifi_name));
		type(a, R.id.wifi_password, "secret12");
		a.findViewById(R.id.voicepairing_send).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		idle(800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Item 1 of the search result dialog is UID2, and the preview gets its UID, the password
		// 888888 and cameraWays 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent p = next(a);
		assertEquals(CameraAddPreview.class.getName(), name(p));
		assertEquals(UID2, p.getStringExtra("cameraUID"));
		assertEquals("888888", p.getStringExtra("cameraPswd"));
		assertEquals(2, p.getIntExtra("cameraWays", 0));
	}

	@Test
	public void settingsRenameServerPasswordDeleteOnceOnline() throws Exception {
		stub.camera(HUB, UID, "Porch", "888888");
		CameraSettingsActivity s = open(settingsIntent("888888"));
		assertEquals(View.GONE, s.findViewById(R.id.camera_set_label).getVisibility());
		// The settings rows stay hidden until the camera connects.
		waitFor(() -> s.findViewById(R.id.camera_set_label).getVisibility() == View.VISIBLE);

		s.findViewById(R.id.camera_name_panel).performClick();
		CameraNameEditActivity n = open(next(s));
		type(n, R.id.add_timer_name, "Front door");
		n.findViewById(R.id.add_timer_continue).performClick();
		waitFor(() -> shadowOf(n).peekNextStartedActivity() != null);
		assertEquals(GetCamerasActivity.class.getName(), name(next(n)));
		assertEquals("Front door", stub.last("api/cam/edit_cam").params.get("cam_name"));
		// Renaming sends edit_cam with the new name and the stored password unchanged.
		assertEquals("888888", stub.last("api/cam/edit_cam").params.get("cam_pw"));

		s.findViewById(R.id.camera_pwd_panel).performClick();
		CameraLoginPwdEditActivity l = open(next(s));
		type(l, R.id.editpwd_three, "123456");
		l.findViewById(R.id.editpwd_update).performClick();
		waitFor(() -> l.getString(R.string.camerapwd_edit_prompt_2).equals(message()));
		ok();
		assertEquals("123456", ((CameraBean) next(l).getSerializableExtra("cam")).getCam_pw());
		assertEquals("123456", stub.last("api/cam/edit_cam").params.get("cam_pw"));
		// The login password screen changes only the cloud record: the returned bean and edit_cam
		// carry 123456 while the simulated camera keeps 888888.
		assertEquals("888888", NativeCaller.getCamera(UID).password);

		s.findViewById(R.id.camera_delete).performClick();
		ok();
		// Delete needs confirming and ends with del_cam on the stub and the settings screen
		// finishing.
		waitFor(s::isFinishing);
		assertEquals(UID, stub.last("api/cam/del_cam").params.get("cam_uid"));
	}

	@Test
	public void rebootAndDevicePasswordReconnectWithTheNewPassword() throws Exception {
		stub.camera(HUB, UID, "Porch", "888888");
		CameraSettingsActivity s = open(settingsIntent("888888"));
		View rows = s.findViewById(R.id.camera_set_label);
		waitFor(() -> rows.getVisibility() == View.VISIBLE);
		s.findViewById(R.id.camera_reboot_panel).performClick();
		ok();
		// Rebooting hides the rows while the camera is away and shows them again once it
		// reconnects.
		waitFor(() -> rows.getVisibility() == View.GONE);
		waitFor(() -> rows.getVisibility() == View.VISIBLE);

		s.findViewById(R.id.camera_change_pwd_panel).performClick();
		CameraPwdEditActivity e = open(next(s));
		waitFor(() -> text(e, R.id.cam_status).equals(e.getString(R.string.pppp_status_online)));
		type(e, R.id.editpwd_three, "s3cret");
		e.findViewById(R.id.editpwd_update).performClick();
		// The device password screen changes the camera itself as well as the cloud record, then
		// confirms with the same prompt as the login password screen.
		waitFor(() -> "s3cret".equals(NativeCaller.getCamera(UID).password));
		assertEquals("s3cret", stub.last("api/cam/edit_cam").params.get("cam_pw"));
		waitFor(() -> e.getString(R.string.camerapwd_edit_prompt_2).equals(message()));
		ok();
		assertEquals("s3cret", ((CameraBean) next(e).getSerializableExtra("cam")).getCam_pw());
	}

	@Test
	public void wifiSetupListsTheCamerasNetworksAndSendsThePick() throws Exception {
		CameraSettingsActivity s = open(settingsIntent("888888"));
		waitFor(() -> s.findViewById(R.id.camera_set_label).getVisibility() == View.VISIBLE);
		s.findViewById(R.id.camera_wifi_panel).performClick();
		CamWifiSetup w = open(next(s));
		ListView list = w.findViewById(R.id.wifi_list);
		// Joining before a row is picked only shows the select prompt; picking row 0 fills the
		// SSID with HomeNet.
		waitFor(() -> list.getCount() == 2);
		w.findViewById(R.id.wifi_join).performClick();
		assertEquals(w.getString(R.string.wifi_select_prompt), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		assertEquals("HomeNet", text(w, R.id.wifi_ssid));
		type(w, R.id.wifi_pwd, "homepass1");
		w.findViewById(R.id.wifi_join).performClick();
		waitFor(w::isFinishing);
		assertEquals(w.getString(R.string.wifi_set_success), ShadowToast.getTextOfLatestToast());
		// The camera's own Wi-Fi fields receive the picked SSID and password.
		assertEquals("HomeNet", NativeCaller.getCamera(UID).wifiSsid);
		assertEquals("homepass1", NativeCaller.getCamera(UID).wifiPassword);
	}

	@Test
	public void soundPairingSendsTheBssidTailInTheAccessPointsOrder() throws Exception {
		// A neighbour shares the last two octets: the last three go, as the access point has them.
		wifi("00:11:22:33:44:55", ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412),
				ShadowScanResult.newInstance("Next door", "00:11:22:99:44:55", "[WPA2-PSK]", -70, 2437));
		AddCameraByVoice a = Robolectric.buildActivity(AddCameraByVoice.class).setup().get();
		// sendMac is read by reflection; because the neighbour shares 44:55, it must hold the last
		// three octets, 334455, with no separators.
		Field tail = AddCameraByVoice.class.getDeclaredField("sendMac");
		tail.setAccessible(true);
		assertEquals("334455", tail.get(a));
	}

	@Test
	public void searchesLeftBeforeTheirEndShowNothingAfterwards() throws Exception {
		ActivityController<CreateNewCamera> form = Robolectric.buildActivity(CreateNewCamera.class).setup();
		form.get().findViewById(R.id.cam_scan_btn).performClick();
		idle(800);
		// The form is destroyed 800 ms into its search, and moving the clock past the search wait
		// must show no new dialog.
		form.pause().stop().destroy();
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		wifi("00:11:22:33:44:55");
		ActivityController<AddCameraByVoice> voice = Robolectric.buildActivity(AddCameraByVoice.class).setup();
		type(voice.get(), R.id.wifi_password, "secret12");
		voice.get().findViewById(R.id.voicepairing_send).performClick();
		waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
		idle(800);
		voice.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Only the dialog shown while pairing ran is counted, so the total is one more than before
		// and no result dialog follows the destroy.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void recordingSettingsWaitForTheAlarmDataAndSendBackItsRecordValue() throws Exception {
		// Only the card's answer has come: with the spinner dismissed, a tapped row does nothing yet.
		SettingAlarmActivity early = open(new Intent(app, SettingAlarmActivity.class).putExtra("cameraid", UID));
		int[] card = new int[29];
		card[25] = 1;
		// Only RecordSchParams is delivered, so the screen has the card data but no alarm data,
		// and the two row taps below must not throw.
		BridgeService.RecordSchParams(UID, card);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, early.findViewById(R.id.myscrollview).getVisibility());
		ShadowDialog.getLatestDialog().cancel();
		early.findViewById(R.id.continuous_recording_layout).performClick();
		early.findViewById(R.id.high_sensitivity_layout).performClick();

		// Loaded and saved: the camera's record value goes back as it came.
		NativeCaller.SimCamera cam = NativeCaller.getCamera(UID);
		// Slot 10 of the simulated camera's alarm values is set to 0 and must still be 0 after
		// saving, while slot 1 ends at 1.
		cam.alarm[10] = 0;
		CameraSettingsActivity s = open(settingsIntent("888888"));
		waitFor(() -> s.findViewById(R.id.camera_set_label).getVisibility() == View.VISIBLE);
		s.findViewById(R.id.camera_motion_detection).performClick();
		SettingAlarmActivity alarm = open(next(s));
		// Mid sensitivity being checked shows the alarm data arrived before save is pressed.
		waitFor(() -> ((RadioButton) alarm.findViewById(R.id.mid_sensitivity_radiobutton)).isChecked());
		alarm.findViewById(R.id.my_save_button).performClick();
		waitFor(alarm::isFinishing);
		assertEquals(1, cam.alarm[1]);
		assertEquals(0, cam.alarm[10]);
	}

	@Test
	public void cameraClockShownWhenItAnswersLateAndItsHalfHourZoneSavedAsLoaded() throws Exception {
		NativeCaller.SimCamera cam = NativeCaller.getCamera(UID);
		// tz uses the same flipped sign as the preview check, so -19800 seconds is UTC+5:30, a
		// half-hour zone.
		cam.tz = -19800;
		// The camera's minute is not the phone's, so showing its clock moves the picker.
		cam.clockOffset = 600;
		SettingDateActivity date = open(new Intent(app, SettingDateActivity.class).putExtra("cameraid", UID));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// With the camera not yet online, the dialog is no longer showing after 3 seconds.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Online only now: the settings screen's request brings the camera's clock after the 3 s wait.
		open(settingsIntent("888888"));
		waitFor(() -> text(date, R.id.hubTimeZone).endsWith("UTC+5"));
		date.findViewById(R.id.time_zone_save).performClick();
		waitFor(date::isFinishing);
		// The label ends in UTC+5, but saving writes back -19800 unchanged rather than a
		// whole-hour value.
		assertEquals(-19800, cam.tz);
	}
}
