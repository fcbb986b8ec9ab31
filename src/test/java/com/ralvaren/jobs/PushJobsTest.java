/*
 * Drives the app's push handling under Robolectric. It covers a token arriving through the
 * messaging service, incoming notification and data messages, and the token step inside sign-in
 * and sign-out. The app's requests land in the shared stub, whose recorded paths and params the
 * tests read back. The push SharedPreferences file shows what the app kept locally. A test that
 * wants Firebase to hand out a known token calls firebaseHolding before the screen sign-in and
 * installs PlayServicesPresent; without that shadow, sign-in sends no token at all.
 */
package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ralvaren.AppTest;
import com.ralvaren.activity.MyFirebaseMessagingService;
import com.ralvaren.activity.MyWorker;
import com.ralvaren.activity.R;
import com.ralvaren.activity.more.MyAccountActivity;
import com.ralvaren.activity.others.LoginActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.data.json.values.PushNoteValues;
import com.ralvaren.stubs.CloudStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Push jobs: FCM token registration, alerts, sign-in's token step and sign-out. */
public class PushJobsTest extends AppTest {
	/**
	 * Used both to create the stub account and to type into the login screen, so the two must
	 * agree.
	 */
	static final String E = "ann@example.com", PW = "secret123";

	/** This host has no Play services app; these tests stand on a device that has it. */
	@Implements(GoogleApiAvailability.class)
	public static class PlayServicesPresent {
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context) {
			// Answering SUCCESS for any context is the only difference between the two sign-in
			// tests: with this shadow a token is sent, without it none is.
			return ConnectionResult.SUCCESS;
		}
	}

	/** Firebase started as its init provider does at process start, the device already holding an FCM token
	 * in the library's own token cache (so getToken answers from it and nothing leaves the machine). */
	private void firebaseHolding(String token) throws Exception {
		// The messaging library keeps its token cache in a static field. Nulling it first makes
		// getInstance build a fresh cache for the FirebaseApp started below, instead of reusing
		// one left by an earlier test.
		Field store = FirebaseMessaging.class.getDeclaredField("store");
		store.setAccessible(true);
		store.set(null, null);
		// Clearing the registered apps lets the init provider initialise the default app again, as
		// it would at process start.
		FirebaseApp.clearInstancesForTest();
		Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
		FirebaseMessaging.getInstance();
		// The static field holds a cache object only after getInstance has run, so it is read here
		// and not earlier.
		Object cache = store.get(null);
		// saveToken is found by reflection on the cache's runtime class and made accessible before
		// it is invoked.
		Method save = cache.getClass().getMethod("saveToken", String.class, String.class, String.class, String.class);
		save.setAccessible(true);
		// The entry is saved under the installed versionCode, the same version the running app
		// reports.
		String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		// The entry is keyed by the default sender id from resources, the sender a later token
		// request asks about.
		save.invoke(cache, "", app.getString(R.string.gcm_defaultSenderId), token, version);
	}

	private SharedPreferences pushPrefs() {
		// Mode 0 is Context.MODE_PRIVATE. The file name must match the one the app writes its push
		// data to, since every push assertion reads this file.
		return app.getSharedPreferences("skylink_pushnote_data", 0);
	}

	/** The paths the stand-in received from request number from on. */
	private List<String> paths(int from) {
		List<String> paths = new ArrayList<String>();
		List<CloudStub.Request> all = stub.requests();
		// subList throws if from exceeds the number of recorded requests, so from should be a
		// count taken earlier from stub.requests().size().
		for (CloudStub.Request r : all.subList(from, all.size())) {
			paths.add(r.path);
		}
		return paths;
	}

	/** Signs in on the login screen; the screen sign-in opens next. */
	private Intent signInOnScreen() throws Exception {
		// Granted first, so that the activity start this helper picks up is the one sign-in makes
		// and not a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.lo_username)).setText(E);
		((EditText) a.findViewById(R.id.lo_password)).setText(PW);
		a.findViewById(R.id.lo_sign_in).performClick();
		// Sign-in completes after network replies, so the helper polls. getNextStartedActivity
		// then removes the start from the queue, so a later call sees only newer starts.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private MyFirebaseMessagingService service() {
		// setupService creates the service and runs onCreate, so each call returns a new instance.
		return Robolectric.setupService(MyFirebaseMessagingService.class);
	}

	private static RemoteMessage alert(String body, String sound) {
		Bundle b = new Bundle();
		// RemoteMessage reads a bundle with gcm.n.e set as a notification message; the body and
		// the optional sound2 key become its notification fields.
		b.putString("gcm.n.e", "1");
		b.putString("gcm.n.body", body);
		// A null sound leaves the key out entirely, which the first alert in the channel test
		// relies on.
		if (sound != null) {
			b.putString("gcm.n.sound2", sound);
		}
		return new RemoteMessage(b);
	}

	/** The notification showing text, or null. */
	private static Notification shown(NotificationManager nm, String text) {
		// Matches on EXTRA_TEXT and returns the first match. When nothing matches it returns null,
		// and a caller that reads the result fails with a NullPointerException.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void newTokenIsSentToTheServerAndStoredWithVersionAndTime() throws Exception {
		signIn(E, PW, "Ann");
		service().onNewToken("tok-new");
		// onNewToken returns before the upload is sent, so the test polls for the request.
		waitFor(() -> stub.last("api/user/add_push_data") != null);
		CloudStub.Request r = stub.last("api/user/add_push_data");
		// Joining the three params with | checks token, push system and brand in one assertion; a
		// missing param shows up as null in the joined string.
		assertEquals("tok-new|GCM|11", r.params.get("push_token") + "|" + r.params.get("push_sys") + "|" + r.params.get("app_brand"));
		assertEquals("tok-new", pushPrefs().getString("registration_id", ""));
		// The app version is stored beside the token; the same 40 is expected after the screen
		// sign-in test below.
		assertEquals(40, pushPrefs().getInt("appVersion", 0));
		// The stamp must have a four-digit year and zero-padded two-digit fields, with the date
		// slash-separated and the time colon-separated.
		assertTrue(pushPrefs().getString("registration_time", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void alertsShowOnTheirChannelWithTheBodyAndATapOpensMain() throws Exception {
		MyFirebaseMessagingService svc = service();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no sound key, the notification should use the default channel and show the app name
		// as its title.
		svc.onMessageReceived(alert("Front door opened", null));
		Notification plain = shown(nm, "Front door opened");
		assertEquals(app.getString(R.string.default_notification_channel_id), plain.getChannelId());
		assertEquals(app.getString(R.string.app_name), plain.extras.getString(Notification.EXTRA_TITLE));
		svc.onMessageReceived(alert("Alarm in Hall", "alarm"));
		Notification alarm = shown(nm, "Alarm in Hall");
		assertEquals("RalvaRen_Alarm", alarm.getChannelId());
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
				nm.getNotificationChannel("RalvaRen_Alarm").getSound());
		// getSavedIntent exposes the intent wrapped inside the PendingIntent, so the tap target is
		// checked without firing it.
		Intent tap = shadowOf(alarm.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void dataMessageRunsMyWorkerThroughWorkManager() throws Exception {
		// Both executors run tasks inline on the calling thread, so enqueued work runs without a
		// background pool.
		Configuration c = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
				.setDefaultProcessName(app.getPackageName()).build();
		// setDelegate installs this instance as the one WorkManager.getInstance returns for the
		// rest of the test.
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
		Bundle b = new Bundle();
		// Without any gcm.n keys the message is a data message, and the single zone entry is its
		// whole payload.
		b.putString("zone", "1");
		service().onMessageReceived(new RemoteMessage(b));
		waitFor(() -> {
			// WorkManager tags each request with its worker's class name. The check therefore
			// needs exactly one MyWorker request, and it must have reached SUCCEEDED; a second
			// enqueue would fail the size check.
			List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
			return work.size() == 1 && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
		});
	}


	@Test
	public void signInWithoutPlayServicesStillGoesOnAndSendsNoToken() throws Exception {
		// This test installs no PlayServicesPresent shadow, so the host reports Play services as
		// absent.
		stub.account(E, PW, "Ann");
		assertEquals(".others.WelcomeToActivity", signInOnScreen().getComponent().getShortClassName());
		// get_push_data is still queried with the user's email. The dialog, the absent upload and
		// the empty registration_id show that no token was sent or kept.
		waitFor(() -> stub.last("guest/get_push_data") != null);
		assertEquals(E, stub.last("guest/get_push_data").params.get("email"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(stub.last("api/user/add_push_data"));
		assertEquals("", pushPrefs().getString("registration_id", ""));
	}

	@Test
	@Config(shadows = PlayServicesPresent.class)
	public void signInSendsTheTokenTheServerLacksAndStoresIt() throws Exception {
		stub.account(E, PW, "Ann");
		// Primes the token cache after the stub account exists but before the login screen starts.
		firebaseHolding("tok-a");
		assertEquals(".others.WelcomeToActivity", signInOnScreen().getComponent().getShortClassName());
		waitFor(() -> stub.last("api/user/add_push_data") != null);
		assertEquals("tok-a", stub.last("api/user/add_push_data").params.get("push_token"));
		assertEquals("tok-a", pushPrefs().getString("registration_id", ""));
		assertEquals(40, pushPrefs().getInt("appVersion", 0));
	}

	@Test
	@Config(shadows = PlayServicesPresent.class)
	public void aTokenTheServerHasIsStoredSoSignOutRemovesItBeforeLogout() throws Exception {
		signIn(E, PW, "Ann");
		// Registers tok-b with the server directly, so the later screen sign-in finds the server
		// already holding that token.
		new PushNoteValues(app, r -> { }, "show").addPushData("tok-b");
		waitFor(() -> stub.last("api/user/add_push_data") != null);
		// Only requests from this index on are checked, which are the ones made by the screen
		// sign-in and the sign-out.
		int mark = stub.requests().size();
		firebaseHolding("tok-b");
		signInOnScreen();
		// Sign-in stores tok-b locally even though it uploads nothing, as the next assertion
		// confirms.
		waitFor(() -> pushPrefs().getString("registration_id", "").equals("tok-b"));
		assertFalse(paths(mark).contains("api/user/add_push_data"));
		Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.log_out_btn).performClick();
		// Confirms the log-out dialog; the requests it triggers are checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> paths(mark).contains("api/user/logout") && account.isFinishing());
		List<String> paths = paths(mark);
		assertEquals("tok-b", stub.last("api/user/del_push_data").params.get("push_token"));
		// The token must be deleted on the server before the session's logout request goes out.
		assertTrue(paths.indexOf("api/user/del_push_data") < paths.indexOf("api/user/logout"));
		// The default x makes this pass only if registration_id was written as an empty string,
		// not removed.
		assertEquals("", pushPrefs().getString("registration_id", "x"));
	}
}
