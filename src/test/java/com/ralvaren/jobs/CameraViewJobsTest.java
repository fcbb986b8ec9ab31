/*
 * Tests the app's camera screens under Robolectric: the live view, the camera's option screens and
 * the records kept on the phone. Each test starts from a freshly reset NativeCaller camera, cam,
 * whose public fields are both the camera's state and what the assertions read. The helpers form a
 * chain. cameraTab signs in, adds the camera and waits for it to come online. rowButton and open
 * then follow the activity the tab starts, and option goes one screen further into the settings.
 * live opens PlayActivity from the tab instead. Because results land after a click returns, the
 * tests wait with waitFor or short sleeps before asserting, and several read files under external
 * storage, which the setup mounts.
 */
package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentTabHost;

import com.ralvaren.AppTest;
import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.CameraPlayMode;
import com.ralvaren.activity.more.camera.CameraSettingsActivity;
import com.ralvaren.activity.more.camera.LocalRecords;
import com.ralvaren.activity.more.camera.OthersSettingActivity;
import com.ralvaren.activity.more.camera.PlayActivity;
import com.ralvaren.activity.more.camera.PlayBackTFActivity;
import com.ralvaren.activity.more.camera.SettingAlarmActivity;
import com.ralvaren.activity.more.camera.SettingDateActivity;
import com.ralvaren.activity.more.camera.SettingSDCardActivity;
import com.ralvaren.activity.more.camera.ShowSnapshot;
import com.ralvaren.activity.more.camera.ShowVedios;
import com.ralvaren.activity.more.camera.SnapShotList;
import com.ralvaren.activity.more.camera.VediosList;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.json.values.CameraValues;
import com.ralvaren.stubs.FirmwareStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import vstc2.nativecaller.NativeCaller;

/** Camera jobs: live view, the camera's option screens, local records. */
@Config(shadows = CameraViewJobsTest.Rgb565Bitmap.class)
public class CameraViewJobsTest extends AppTest {
	/** Robolectric's bitmaps take only 4-byte pixels from a buffer; the live view copies RGB565 frames. */
	@Implements(Bitmap.class)
	public static class Rgb565Bitmap extends ShadowLegacyBitmap {
		/**
		 * The Bitmap this shadow stands behind, injected by Robolectric, so the real object's
		 * size, config and setPixels can be used.
		 */
		@RealObject
		Bitmap real;

		/**
		 * Converts 16-bit pixels to ARGB_8888 itself; bitmaps of any other config take the
		 * inherited path unchanged.
		 */
		@Override
		@Implementation
		protected void copyPixelsFromBuffer(Buffer src) {
			if (real.getConfig() != Bitmap.Config.RGB_565) {
				super.copyPixelsFromBuffer(src);
				return;
			}
			// Uses absolute get(index) reads, so the buffer's position is not moved; the cast
			// means only a ByteBuffer is accepted for RGB_565.
			ByteBuffer b = (ByteBuffer) src;
			int[] argb = new int[real.getWidth() * real.getHeight()];
			for (int i = 0; i < argb.length; i++) {
				// Each pixel is two bytes, low byte first: bytes 0x00, 0xF8 give p = 0xF800.
				int p = (b.get(2 * i) & 0xff) | (b.get(2 * i + 1) & 0xff) << 8;
				// Spreads the 5-6-5 fields into the top bits of each 8-bit channel, with alpha
				// opaque: p = 0xF800 gives red 31 << 19 = 0xF80000, so 0xFFF80000 (red 248, green
				// 0, blue 0).
				argb[i] = 0xff000000 | (p >> 11 & 0x1f) << 19 | (p >> 5 & 0x3f) << 10 | (p & 0x1f) << 3;
			}
			real.setPixels(argb, 0, real.getWidth(), 0, 0, real.getWidth(), real.getHeight());
		}
	}

	/**
	 * E is both the sign-in address and the name of the per-user records folder that userFolder
	 * searches for; UID names the camera to NativeCaller and in intents.
	 */
	static final String E = "cam@example.com", UID = "DEMO-100001-ABCDE";
	NativeCaller.SimCamera cam;

	/**
	 * Runs before every test: resets NativeCaller so no camera state carries over, mounts external
	 * storage so snapshots and clips can be written, and grants the permissions PlayActivity needs
	 * (liveViewClosesWithoutPermissions denies one of them on purpose).
	 */
	@Before
	public void camera() {
		NativeCaller.reset();
		cam = NativeCaller.getCamera(UID);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Signed in, the camera on the hub, the Camera tab open with the camera online. */
	ListView cameraTab() throws Exception {
		// signIn and selectHub come from AppTest; the hub must exist before addCam can attach the
		// camera to it.
		signIn(E, "pw1", "Cam");
		HubBean hub = selectHub(E, "H2000001", "k2", "Home");
		AtomicReference<String> added = new AtomicReference<String>();
		// addCam reports through the callback, so the wait below ends only once the camera is
		// stored.
		new CameraValues(app, added::set).addCam(hub, UID, "Camera 1", "888888");
		waitFor(() -> added.get() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The tab may refresh and connect again while the first connect runs: let that settle.
		for (int i = 0; i < 3; i++) {
			// Status 2 is what the tests take as online; it is required again after each 300 ms
			// pause, so a reconnect started in between must also finish, about a second of
			// settling in all.
			waitFor(() -> app.getCameraUIDStatus(UID) == 2);
			Thread.sleep(300);
		}
		// The list holds the single camera added above, at row 0.
		return (ListView) main.findViewById(R.id.camera_list);
	}

	/** Starts the screen that from opened last, checking it is cls. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call takes
		// the next screen; if nothing was started, next is null and the test fails here.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup() drives create, start, resume and visible, so views and listeners are ready on
		// return.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Clicks a button of the camera's row; returns the activity holding the tab. */
	static Activity rowButton(ListView list, int id) {
		// Builds row 0 with no recycled view; this works because the click listeners are set in
		// getView.
		list.getAdapter().getView(0, null, list).findViewById(id).performClick();
		return (Activity) list.getContext();
	}

	/** The camera's settings screen from its row, online; then one of its rows opened. */
	<T extends Activity> T option(int row, Class<T> cls) throws Exception {
		// The settings screen is started by the row's settings button, and its row ids are only
		// clicked once the label shows, which the tests take as the online camera's settings
		// having loaded.
		Activity settings = open(rowButton(cameraTab(), R.id.camera_item_settings),
				CameraSettingsActivity.class);
		waitFor(() -> settings.findViewById(R.id.camera_set_label).getVisibility() == View.VISIBLE);
		settings.findViewById(row).performClick();
		return open(settings, cls);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A folder of the user's records, as LocalRecords finds it. */
	static File recordsFolder(Activity records, String sub) throws Exception {
		// getUserFolder is private, so it is called reflectively; the leading slash is added to
		// match how LocalRecords passes sub-paths.
		Method folder = LocalRecords.class.getDeclaredMethod("getUserFolder", String.class);
		folder.setAccessible(true);
		return (File) folder.invoke(records, "/" + sub);
	}

	/** The user's folder, under the brand folder that PlayActivity names. */
	static File userFolder(String sub) {
		// The brand folder is found as any directory under external storage holding a subfolder
		// named E; the first match is used.
		File[] brand = Environment.getExternalStorageDirectory().listFiles(f -> new File(f, E).isDirectory());
		// With no match, the path lies under "none", which does not exist, so list() returns null
		// and the callers' waits keep polling instead of throwing.
		return new File(brand == null || brand.length == 0 ? new File("none") : brand[0], E + "/" + sub);
	}

	/**
	 * Sends the event straight to the activity's onTouchEvent; down and event time are both t, and
	 * the pointer count is one with no meta state.
	 */
	static void touch(Activity a, int action, long t, float x, float y) {
		a.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void confirm() {
		// Presses OK on the newest alert dialog, then runs everything posted to the main looper so
		// its effects are visible to the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	ActivityController<PlayActivity> live() throws Exception {
		ListView list = cameraTab();
		// The row click starts PlayActivity; its intent, with the camera id, is taken from the
		// tab's activity.
		shadowOf(list).performItemClick(0);
		ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class,
				shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup();
		// The connect prompt disappearing marks the video link as up.
		waitFor(() -> c.get().findViewById(R.id.layout_connect_prompt).getVisibility() == View.GONE);
		return c;
	}

	/** A one-colour picture as a camera sends it in its JPEG stream. */
	static byte[] jpeg(int color) {
		// 64 by 48 ARGB, compressed at quality 90; red() checks the width 64 to recognise the
		// frame again.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Whether the picture is the frame of jpeg(Color.RED). */
	static boolean red(File picture) {
		Bitmap b = BitmapFactory.decodeFile(picture.getPath());
		// Allows JPEG loss: only pixel (10, 10) is sampled, with red above 200 and green below 60;
		// a file that does not decode gives false.
		return b != null && b.getWidth() == 64 && Color.red(b.getPixel(10, 10)) > 200
				&& Color.green(b.getPixel(10, 10)) < 60;
	}

	@Test
	public void liveView() throws Exception {
		PlayActivity play = live().get();
		// A double tap hides the toolbar; a fling to the left pans the camera.
		long t = SystemClock.uptimeMillis();
		// Two taps of 20 ms each, 100 ms apart, form the double tap.
		for (int i = 0; i < 2; i++) {
			touch(play, MotionEvent.ACTION_DOWN, t + 100 * i, 50, 50);
			touch(play, MotionEvent.ACTION_UP, t + 100 * i + 20, 50, 50);
		}
		assertEquals(View.GONE, play.findViewById(R.id.toolBarLinerLayout).getVisibility());
		// A 300-pixel move from x 400 to 100 within 40 ms, at a constant y, is the leftward fling.
		touch(play, MotionEvent.ACTION_DOWN, t + 5000, 400, 300);
		touch(play, MotionEvent.ACTION_MOVE, t + 5020, 250, 300);
		touch(play, MotionEvent.ACTION_UP, t + 5040, 100, 300);
		assertEquals(-4, cam.pan);
		// Snapshot: the next frame as a picture under the user's folder.
		play.findViewById(R.id.snap_img).performClick();
		// Waits for exactly one snapshot file with some bytes in it, so a half-created empty file
		// is not enough.
		waitFor(() -> userFolder("SnapShots").list() != null && userFolder("SnapShots").list().length == 1
				&& userFolder("SnapShots").listFiles()[0].length() > 0);
		// Speaker: the camera's sound reaches the audio track until it is switched off.
		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		play.findViewById(R.id.speaker_img).performClick();
		// More than 2000 bytes proves sound is flowing, not just that the track opened.
		waitFor(() -> played.get() > 2000);
		play.findViewById(R.id.speaker_img).performClick();
		int heard = played.get();
		Thread.sleep(200);
		// Nothing may be written to the track in the 200 ms after the second click.
		assertEquals(heard, played.get());
		// Microphone: its sound goes to the camera; once off, the camera takes no more talk.
		play.findViewById(R.id.mic_img).performClick();
		waitFor(() -> cam.talkBytes > 0);
		play.findViewById(R.id.mic_img).performClick();
		long talked = cam.talkBytes;
		// Talk data is sent directly after the mic is off; the camera's byte count must not grow,
		// so the talk channel itself is closed, not just the recording.
		NativeCaller.PPPPTalkAudioData(UID, new byte[640], 640);
		assertEquals(talked, cam.talkBytes);
		// A lost connection closes the view with its message.
		cam.reachable = false;
		waitFor(play::isFinishing);
		assertEquals(app.getString(R.string.pppp_status_disconnect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingSavesFramesAndStopsAfterOneMinute() throws Exception {
		PlayActivity play = live().get();
		play.findViewById(R.id.record_img).performClick();
		// The red recording dot shows as soon as recording starts.
		assertEquals(View.VISIBLE, play.findViewById(R.id.rec_img_col).getVisibility());
		File[] clips = userFolder("Video").listFiles();
		// One clip folder per recording; frames are files inside it.
		assertEquals(1, clips.length);
		waitFor(() -> clips[0].list().length >= 2);
		// The clip started more than a minute ago: recording ends by itself.
		Field started = PlayActivity.class.getDeclaredField("time");
		started.setAccessible(true);
		started.setLong(play, System.currentTimeMillis() - 61000);
		waitFor(() -> play.findViewById(R.id.rec_img_col).getVisibility() == View.GONE);
		// After the dot hides, the frame count must hold steady for 700 ms, proving no frames are
		// still written.
		Thread.sleep(400);
		int frames = clips[0].list().length;
		Thread.sleep(700);
		assertEquals(frames, clips[0].list().length);
	}

	@Test
	public void liveViewAfterThePauseAndLeavingWithTheMicOn() throws Exception {
		ActivityController<PlayActivity> c = live();
		PlayActivity play = c.get();
		// Back from the background, the picture goes on: a snapshot takes the next frame.
		c.pause().stop();
		// The activity stays stopped for 200 ms before coming back, so the restart path runs, not
		// just pause and resume.
		Thread.sleep(200);
		c.restart().start().resume();
		play.findViewById(R.id.snap_img).performClick();
		waitFor(() -> userFolder("SnapShots").list() != null && userFolder("SnapShots").list().length == 1);
		// Leaving with the mic on ends the talk: the camera gets no more sound.
		play.findViewById(R.id.mic_img).performClick();
		waitFor(() -> cam.talkBytes > 0);
		// Destroying with the mic on must end the talk; the count then stays fixed for 300 ms.
		c.pause().stop().destroy();
		long talked = cam.talkBytes;
		Thread.sleep(300);
		assertEquals(talked, cam.talkBytes);
	}

	@Test
	public void snapshotAndRecordingOfJpegFrames() throws Exception {
		// Signing in is enough here: the user folder is named from E, and the activity is opened
		// directly with the camera id as "did".
		signIn(E, "pw1", "Cam");
		Intent intent = new Intent(app, PlayActivity.class).putExtra("did", UID);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		// Snapshot and recording are both requested before any frame arrives, so both must use
		// frames that come later.
		play.findViewById(R.id.snap_img).performClick();
		play.findViewById(R.id.record_img).performClick();
		byte[] frame = jpeg(Color.RED);
		for (int i = 0; i < 8; i++) {
			// Eight JPEG frames, 100 ms apart, reach the activity through BridgeService the way a
			// camera's stream does.
			BridgeService.VideoData(frame, 0, frame.length, 64, 48);
			Thread.sleep(100);
		}
		play.findViewById(R.id.record_img).performClick();
		waitFor(() -> userFolder("SnapShots").list() != null && userFolder("SnapShots").list().length == 1
				&& userFolder("SnapShots").listFiles()[0].length() > 0);
		// Gives the last file writes time to finish before the pictures are decoded.
		Thread.sleep(300);
		assertTrue(red(userFolder("SnapShots").listFiles()[0]));
		File[] clip = userFolder("Video").listFiles()[0].listFiles();
		// The snapshot and the first frame of the clip must both decode to the red picture.
		assertTrue(clip.length > 0 && red(clip[0]));
	}

	@Test
	@Config(qualifiers = "land")
	public void imageSettingsShowJpegFramesInLandscape() throws Exception {
		Intent intent = new Intent(app, CameraPlayMode.class).putExtra("cameraid", UID).putExtra("camerapwd", "888888");
		Activity mode = Robolectric.buildActivity(CameraPlayMode.class, intent).setup().get();
		byte[] frame = jpeg(Color.RED);
		// A single JPEG frame, then the main looper is run so the posted image update happens.
		BridgeService.VideoData(frame, 0, frame.length, 64, 48);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView picture = (ImageView) mode.findViewById(R.id.playback_img);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// In landscape the frame is shown scaled to the full display width, not at its own width
		// of 64.
		assertEquals(mode.getWindowManager().getDefaultDisplay().getWidth(),
				((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void liveViewClosesWithoutPermissions() throws Exception {
		shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
		Intent intent = new Intent(app, PlayActivity.class).putExtra("did", UID);
		// Passes only if the whole lifecycle, through destroy, runs without throwing while
		// RECORD_AUDIO is denied.
		Robolectric.buildActivity(PlayActivity.class, intent).setup().destroy();
	}

	@Test
	public void imageSettings() throws Exception {
		// Sets control 5 on the camera before the screen opens; the screen must read it into both
		// switches.
		cam.controls.put(5, 3);
		Activity mode = option(R.id.camera_image_setting, CameraPlayMode.class);
		waitFor(() -> ((Switch) mode.findViewById(R.id.vertical_switch)).isChecked()
				&& mode.findViewById(R.id.camera_decode).getVisibility() == View.VISIBLE
				&& text(mode, R.id.camera_decode_mode).equals("H.264"));
		// After a 300 ms pause the camera must still hold 3, so opening the screen does not write
		// the control back.
		Thread.sleep(300);
		assertEquals(3, (int) cam.controls.get(5));
		assertTrue(((Switch) mode.findViewById(R.id.horizontal_switch)).isChecked());
		// Mirror off leaves the flip.
		mode.findViewById(R.id.horizontal_switch).performClick();
		assertEquals(1, (int) cam.controls.get(5));
		// The codec switch: confirmed, the camera takes H.265 and restarts.
		mode.findViewById(R.id.camera_decode).performClick();
		confirm();
		// The confirmed switch must set the camera's video format and show a progress dialog while
		// the camera restarts; the screen then closes.
		waitFor(() -> cam.videoFormat == 1 && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(mode::isFinishing);
	}

	@Test
	public void timeSettings() throws Exception {
		Activity date = option(R.id.camera_timeset, SettingDateActivity.class);
		// The camera starts at UTC+0.
		waitFor(() -> text(date, R.id.hubTimeZone).endsWith("UTC+0"));
		TimePicker picker = (TimePicker) date.findViewById(R.id.hubTimePicker);
		// Moving the picked hour two ahead, wrapping past midnight (23 becomes 1), shows the new
		// zone as UTC+2.
		picker.setHour((picker.getHour() + 2) % 24);
		assertEquals("UTC+2", text(date, R.id.newTimeZone));
		date.findViewById(R.id.time_zone_save).performClick();
		waitFor(date::isFinishing);
		// The camera's tz is in seconds with the opposite sign: UTC+2 gives -(2 × 3600) = -7200.
		assertEquals(-7200, cam.tz);
		assertEquals(app.getString(R.string.date_setting_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeSettingsPhoneTimeAndFailure() throws Exception {
		// The camera clock starts 5000 off from the phone, so a correct sync visibly changes it.
		cam.clockOffset = 5000;
		Activity date = option(R.id.camera_timeset, SettingDateActivity.class);
		waitFor(() -> text(date, R.id.hubTimeZone).length() > 0);
		TimeZone zone = TimeZone.getDefault();
		// The default zone is changed only around the click and restored in finally, so other
		// tests keep theirs.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		try {
			date.findViewById(R.id.time_zone_yes).performClick();
			waitFor(date::isFinishing);
		} finally {
			TimeZone.setDefault(zone);
		}
		// GMT+05:30 gives -(5.5 × 3600) = -19800.
		assertEquals(-19800, cam.tz);
		// Syncing to phone time brings the camera's offset near zero.
		assertTrue(Math.abs(cam.clockOffset) < 5);
		// The camera no longer online: the failure toast, the screen stays.
		NativeCaller.StopPPPP(UID);
		Activity again = Robolectric.buildActivity(SettingDateActivity.class, date.getIntent()).setup().get();
		again.findViewById(R.id.time_zone_save).performClick();
		waitFor(() -> app.getString(R.string.date_setting_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void recordingAndMotionDetection() throws Exception {
		Activity alarm = option(R.id.camera_motion_detection, SettingAlarmActivity.class);
		// Medium sensitivity is the camera's starting value; the test waits for the screen to show
		// it before changing anything.
		waitFor(() -> ((RadioButton) alarm.findViewById(R.id.mid_sensitivity_radiobutton)).isChecked());
		alarm.findViewById(R.id.high_sensitivity_layout).performClick();
		alarm.findViewById(R.id.continuous_recording_layout).performClick();
		alarm.findViewById(R.id.my_save_button).performClick();
		waitFor(alarm::isFinishing);
		// The sensitivity and recording choices land in the camera's alarm array and its
		// record-time flag.
		assertEquals(0, cam.alarm[1]);
		assertEquals(1, cam.alarm[2]);
		assertEquals(1, cam.recordTimeEnable);
		assertEquals(app.getString(R.string.alerm_set_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingSettingsWithoutCard() throws Exception {
		// The camera reports no card, so the screen warns and closes once the warning is
		// confirmed.
		cam.sdStatus = 0;
		Activity alarm = option(R.id.camera_motion_detection, SettingAlarmActivity.class);
		waitFor(() -> app.getString(R.string.record_no_sd_card)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirm();
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void sdCard() throws Exception {
		Activity sd = option(R.id.camera_sd_setting, SettingSDCardActivity.class);
		waitFor(() -> text(sd, R.id.sd_total).length() > 0);
		// contains is used so any text around the camera's numbers in the labels does not matter.
		assertTrue(text(sd, R.id.sd_total).contains("15200"));
		assertTrue(text(sd, R.id.sd_free).contains("11800"));
	}

	@Test
	public void firmware() throws Exception {
		FirmwareStub fw = FirmwareStub.start();
		fw.reset();
		// The firmware server offers a version different from the camera's current one, with its
		// download address and file name.
		fw.release("48.1.65.40", "http://127.0.0.1/fw", "48.1.65.40.bin");
		Activity other = option(R.id.camera_upgrade_firmware_panel, OthersSettingActivity.class);
		waitFor(() -> other.findViewById(R.id.update_firmware_btn).getVisibility() == View.VISIBLE);
		assertEquals("48.1.65.32", text(other, R.id.sysver));
		assertEquals("48.1.65.40", text(other, R.id.service_sysver_text));
		other.findViewById(R.id.update_firmware_btn).performClick();
		// The update must hand the camera the offered file name.
		waitFor(() -> cam.firmwareFile != null);
		assertEquals("48.1.65.40.bin", cam.firmwareFile);
	}

	@Test
	public void localRecords() throws Exception {
		ListView list = cameraTab();
		Activity records = open(rowButton(list, R.id.camera_item_records),
				LocalRecords.class);
		ListView menu = (ListView) records.findViewById(R.id.listViewRecords);
		// The card's recordings, one played.
		shadowOf(menu).performItemClick(0);
		Activity tf = open(records, PlayBackTFActivity.class);
		ListView tfList = (ListView) tf.findViewById(R.id.playback_list);
		// The card's list is filled after the screen opens, so the wait is for both entries.
		waitFor(() -> tfList.getAdapter().getCount() == 2);
		shadowOf(tfList).performItemClick(0);
		waitFor(() -> ((ImageView) tf.findViewById(R.id.playback_view)).getDrawable() != null);
		// A saved video: opened in the player, then deleted with its confirm.
		File clip = recordsFolder(records, "Video/clip_1");
		clip.mkdirs();
		new FileOutputStream(new File(clip, "0.png")).close();
		shadowOf(menu).performItemClick(1);
		Activity videos = open(records, VediosList.class);
		ListView vList = (ListView) videos.findViewById(R.id.snapShotList);
		shadowOf(vList).performItemClick(0);
		// Clicking an entry opens a dialog offering show and delete.
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.show).performClick();
		// The player receives the clip's folder path, not a single frame.
		assertEquals(clip.getPath(), open(videos, ShowVedios.class)
				.getIntent().getStringExtra("imagePath"));
		shadowOf(vList).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		confirm();
		assertFalse(clip.exists());
		// Deleting removes the folder on disk and the entry from the list.
		assertEquals(0, vList.getAdapter().getCount());
		// A snapshot: shown, then deleted with its confirm.
		File shot = new File(recordsFolder(records, "SnapShots"), "shot_1.png");
		shot.getParentFile().mkdirs();
		// A real PNG, not an empty file, since ShowSnapshot must decode it into a drawable.
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(menu).performItemClick(2);
		Activity shots = open(records, SnapShotList.class);
		ListView sList = (ListView) shots.findViewById(R.id.snapShotList);
		shadowOf(sList).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.show).performClick();
		Activity show = open(shots, ShowSnapshot.class);
		assertNotNull(((ImageView) show.findViewById(R.id.snapshotImage)).getDrawable());
		shadowOf(sList).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		confirm();
		assertFalse(shot.exists());
		assertEquals(0, sList.getAdapter().getCount());
	}

	@Test
	public void recordingPlaysItsFramesInOrder() throws Exception {
		File clip = new File(Environment.getExternalStorageDirectory(), "clip");
		clip.mkdirs();
		// Frames 0 to 11 are written out of order, and frame k is k + 1 pixels wide, so the width
		// of the shown bitmap tells which frame is on screen.
		for (int k : new int[] {7, 11, 0, 3, 10, 1, 5, 9, 2, 8, 4, 6}) {
			try (FileOutputStream out = new FileOutputStream(new File(clip, k + ".png"))) {
				Bitmap.createBitmap(k + 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Intent intent = new Intent(app, ShowVedios.class).putExtra("imagePath", clip.getPath());
		Activity show = Robolectric.buildActivity(ShowVedios.class, intent).setup().get();
		ImageView view = (ImageView) show.findViewById(R.id.snapshotImage);
		for (int k = 0; k < 12; k++) {
			// Every 200 ms of the main looper must show the next frame in numeric order: after 9
			// comes 10, then 11, not the text order where "10" comes before "2".
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(k + 1, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
		}
	}

	@Test
	public void recordListsReadTheFolderAgainOnReturn() throws Exception {
		for (Class<? extends Activity> cls : Arrays.asList(VediosList.class, SnapShotList.class)) {
			// Each list gets its own folder, named after the class, so the two runs do not share
			// files.
			File dir = new File(Environment.getExternalStorageDirectory(), cls.getSimpleName());
			dir.mkdirs();
			new FileOutputStream(new File(dir, "a.png")).close();
			Intent intent = new Intent(app, cls).putExtra("imagefolder", dir.getPath());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			c.pause().stop();
			// While the screen is stopped, a.png is swapped for b.png; on return the list must
			// show only the folder's current contents.
			new File(dir, "a.png").delete();
			new FileOutputStream(new File(dir, "b.png")).close();
			c.restart().start().resume();
			ListView list = (ListView) c.get().findViewById(R.id.snapShotList);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("b.png", list.getAdapter().getItem(0));
		}
	}

	@Test
	public void recordsMenuRowsFollowTheirPosition() throws Exception {
		Intent intent = new Intent(app, LocalRecords.class).putExtra("cameraid", UID);
		ListView menu = (ListView) Robolectric.buildActivity(LocalRecords.class, intent).setup().get()
				.findViewById(R.id.listViewRecords);
		// Row 2 is built from the view made for row 0, so a recycled row must take the title of
		// its own position.
		View row = menu.getAdapter().getView(2, menu.getAdapter().getView(0, null, menu), menu);
		assertEquals(app.getString(R.string.snapshots_title),
				((TextView) row.findViewById(R.id.local_title)).getText().toString());
	}
}
