/*
 * Drives the app's HTTP and WebSocket clients against CloudStub, a local server seeded in setUp
 * with one account, one hub with its key and one device. Requests run on AsyncTask, so send and
 * waitFor poll while idling the main looper until a reply reaches the listener; any non-null reply
 * ends the wait, an empty string included. The tests cover the session carried between new request
 * objects, error numbers, how the password and key are sent and logged, dialogs closing on cancel,
 * a dead server, and WebSocket delivery.
 */
package com.ralvaren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.ralvaren.activity.R;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.json.JSONParser;
import com.ralvaren.data.json.values.AlarmValues2;
import com.ralvaren.data.json.values.DeviceValues;
import com.ralvaren.data.json.values.HubValues;
import com.ralvaren.data.json.values.UserValues;
import com.ralvaren.stubs.CloudStub;
import com.ralvaren.websocket.WebSocket;
import com.ralvaren.websocket.WebSocketConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
	private static final String EMAIL = "ann@example.com";
	/**
	 * The password holds &, =, a space and %, which change meaning in a form body, so the stub
	 * seeing it unchanged shows the request escaped it.
	 */
	private static final String PASSWORD = "p&w=1 2%";
	private CloudStub stub;
	private Application app;
	private final HubBean hub = new HubBean();

	@Before
	public void setUp() {
		stub = CloudStub.start();
		stub.reset();
		stub.account(EMAIL, PASSWORD, "Ann");
		stub.hub(EMAIL, "HUB1", "k&1", "Home");
		stub.device("HUB1", "D1", "Lamp", 1);
		hub.setHub_id("HUB1");
		hub.setPassword("k&1");
		app = RuntimeEnvironment.getApplication();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls for up to 10 seconds, idling the main looper on each pass so posted results and
		// handlers run, then asserts once more so a timeout fails the test instead of returning
		// quietly.
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private static String send(Consumer<AsyncTaskListener> request) throws Exception {
		AtomicReference<String> reply = new AtomicReference<String>();
		// reply::set serves as the AsyncTaskListener, so the reply the request delivers is stored
		// for the caller.
		request.accept(reply::set);
		waitFor(() -> reply.get() != null);
		return reply.get();
	}

	private int login(String password) throws Exception {
		return new JSONObject(send(l -> new UserValues(app, l, "show").login(EMAIL, password))).getInt("errno");
	}

	@Test
	public void loginSessionCarriesToApiCallsInNewParsers() throws Exception {
		assertEquals(0, login(PASSWORD));
		assertEquals(PASSWORD, stub.last("guest/login").params.get("password"));
		// Each DownloadTask builds a new JSONParser3, so the session comes from the preferences.
		JSONObject hubs = new JSONObject(send(l -> new HubValues(app, l, "show").getHub()));
		assertEquals(0, hubs.getInt("errno"));
		assertEquals("Home", hubs.getJSONArray("data").getJSONObject(0).getString("hub_alias"));
	}

	@Test
	public void wrongPasswordAndMissingSessionGiveTheirErrno() throws Exception {
		// The password with its last character dropped is rejected with errno 1, and with no
		// session getHub answers errno 3.
		assertEquals(1, login("p&w=1 2"));
		assertEquals(3, new JSONObject(send(l -> new HubValues(app, l, "show").getHub())).getInt("errno"));
	}

	@Test
	public void alarmRequestSendsTheKeyWholeLogsNoSecretAndCancelledRequestsCloseTheirDialog() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(0, login(PASSWORD));
		assertEquals(0, new JSONObject(send(l -> new AlarmValues2(screen, l).setAlarm(hub, "arm_away"))).getInt("errno"));
		assertEquals("k&1", stub.last("api/alarm/set_alarm").params.get("key"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Every captured log message is checked for both the account password and the hub key.
			assertFalse(item.msg, item.msg.contains(PASSWORD) || item.msg.contains("k&1"));
		}

		// These listeners ignore replies and the requests get an Activity context; each request
		// shows a dialog, and the test only checks that cancel closes it.
		AlarmValues2 alarm = new AlarmValues2(screen, r -> { });
		alarm.setAlarm(hub, "disarm");
		Dialog alarmDialog = ShadowDialog.getLatestDialog();
		UserValues user = new UserValues(screen, r -> { }, "");
		user.getProfile();
		Dialog userDialog = ShadowDialog.getLatestDialog();
		assertTrue(alarmDialog.isShowing() && userDialog.isShowing());
		alarm.cancel();
		user.cancel();
		// Both dialogs must close and AsyncTask's pool must have no active task, so cancel must
		// stop the background work as well as the dialog.
		waitFor(() -> !alarmDialog.isShowing() && !userDialog.isShowing()
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
	}

	@Test
	public void deadAddressGivesEmptyReplyAndPrompt() throws Exception {
		stub.stop();
		try {
			assertEquals("", send(l -> new UserValues(app, l, "show").login(EMAIL, PASSWORD)));
			assertEquals(app.getString(R.string.connection_timed_out_prompt), ShadowToast.getTextOfLatestToast());
			// A direct JSONParser call to the dead server gives a result of length 0 rather than
			// throwing.
			assertEquals(0, new JSONParser(app).makeHttpRequest("GET", "api/dev/get_dev", null).length());
		} finally {
			// Restarts the stub even when an assertion above fails.
			CloudStub.start();
		}
	}

	@Test
	public void websocketDeliversDeviceStatusOnMainThread() throws Exception {
		List<String> frames = new ArrayList<String>();
		WebSocketConnection ws = new WebSocketConnection();
		WebSocket.WebSocketConnectionObserver observer = new WebSocket.WebSocketConnectionObserver() {
			public void onOpen() {
			}

			public void onClose(WebSocketCloseNotification code, String reason) {
			}

			public void onTextMessage(String payload) {
				frames.add((Looper.myLooper() == Looper.getMainLooper()) + " " + payload);
			}

			public void onRawTextMessage(byte[] payload) {
			}

			public void onBinaryMessage(byte[] payload) {
			}
		};
		// The server address comes from the ralvaren.websocket system property, and the path
		// carries the hub id and key.
		URI uri = new URI(System.getProperty("ralvaren.websocket") + "/websock/hu/HUB1/k&1");
		ws.connect(uri, observer);
		// Connecting twice with the same observer must still leave one socket open on the stub for
		// HUB1.
		ws.connect(uri, observer);
		waitFor(ws::isConnected);
		assertEquals(1, stub.sockets("HUB1"));

		assertEquals(0, login(PASSWORD));
		send(l -> new DeviceValues(app, l, "show").setDevice(hub, "D1", "1"));
		waitFor(() -> !frames.isEmpty());
		// The "true" prefix shows the frame reached onTextMessage on the main looper.
		assertEquals("true {\"data\":[{\"dev_id\":\"D1\",\"status\":1}]}", frames.get(0));

		// Once the stub drops its sockets, the connection must report itself closed.
		stub.dropSockets();
		waitFor(() -> !ws.isConnected());
	}
}
