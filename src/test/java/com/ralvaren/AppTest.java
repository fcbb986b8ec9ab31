package com.ralvaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.SelectHubActivity;
import com.ralvaren.base.BaseApp;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.data.json.values.UserValues;
import com.ralvaren.db.RalvaRenDB;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.stubs.CloudStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/** What the screen tests share: the cloud stand-in on loopback, a fresh local database, a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CloudStub stub;
	protected BaseApp app;

	@Before
	public void startStub() throws Exception {
		System.setProperty("ralvaren.hub.address", "127.0.0.1");
		stub = CloudStub.start();
		stub.reset();
		Field helper = RalvaRenDB.class.getDeclaredField("sdbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		app = (BaseApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * AsyncTask's executor and the stand-in outlive a test: the requests it left running would answer into the
	 * next test (against its reset stand-in) and old sockets would still get frames. Let them finish here.
	 */
	@After
	public void settle() throws Exception {
		idleRequests();
		stub.dropSockets();
	}

	/** Waits until no request of the app is running and the main looper is idle. */
	protected static void idleRequests() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) > 2);
	}

	/** Runs the main looper until done holds (the app's requests run on background threads). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	/** An account on the stand-in, signed in as LoginActivity leaves it: session cookie, prefs and BaseApp user. */
	protected UserBean signIn(String email, String password, String name) throws Exception {
		stub.account(email, password, name);
		AtomicReference<String> reply = new AtomicReference<String>();
		new UserValues(app, reply::set, "noshow").login(email, password);
		waitFor(() -> reply.get() != null);
		app.getSharedPreferences(Constant.LOGIN_MOMENT_MESSAGE, 0).edit().putString("last_loggedinuser", email).commit();
		UserBean user = new UserBean();
		user.setUser_email(email);
		user.setUser_name(name);
		user.setUser_password(password);
		app.setUser(user);
		return user;
	}

	/** A hub on the stand-in for the signed-in user, known to the local database and selected. */
	protected HubBean selectHub(String email, String hubId, String key, String alias) {
		stub.hub(email, hubId, key, alias);
		HubBean hub = new HubBean();
		hub.setHub_id(hubId);
		hub.setPassword(key);
		hub.setHub_alias(alias);
		HubDao dao = new HubDao(app);
		dao.add(email, hub);
		dao.addHubId(email, hubId);
		app.setHubBean(hub);
		return hub;
	}

	/** The hub picker opened by start (null: as a fresh screen), with the row at position tapped and Save pressed. */
	protected static SelectHubActivity pick(Intent start, int position) throws Exception {
		SelectHubActivity select = Robolectric.buildActivity(SelectHubActivity.class, start).setup().get();
		ListView list = select.findViewById(R.id.public_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(position);
		select.findViewById(R.id.select_hub_btn).performClick();
		return select;
	}

	/** The view below v that shows exactly this text, or null. */
	public static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The prompt on screen (not a progress dialog), once one shows. */
	public static AlertDialog prompt() throws Exception {
		AtomicReference<AlertDialog> found = new AtomicReference<AlertDialog>();
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
					found.set((AlertDialog) d);
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** The text of the prompt on screen, once one shows; the prompt is dismissed. */
	public static String promptText() throws Exception {
		AlertDialog d = prompt();
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}
}
