package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaren.AppTest;
import com.ralvaren.activity.R;
import com.ralvaren.activity.home.pull.PullToRefreshGridView;
import com.ralvaren.activity.more.SelectHubActivity;
import com.ralvaren.activity.others.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home tab jobs: device grid, tile switch, zones, device settings. */
public class HomeJobsTest extends AppTest {
	static final String E = "ann@example.com", HUB = "H1000001", KEY = "k1";

	MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Signed in with the hub selected; seed adds devices on the stand-in before the home tab opens. */
	MainActivity home(Runnable seed) throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw1", "Ann");
		selectHub(E, HUB, KEY, "Flat");
		seed.run();
		return main();
	}

	static GridView grid(Activity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	static View cell(GridView g, int position) {
		return g.getAdapter().getView(position, null, g);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int icon(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 5, 60, 400 };
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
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
		waitFor(() -> g.getAdapter().getCount() == 2 && app.getM_statusId().contains("D2"));
		assertEquals("Lamp", text(cell(g, 0), R.id.home_dev_name));
		assertEquals(R.drawable.lamp_on, icon(cell(g, 0), R.id.home_dev_icon));
		assertEquals(R.drawable.door_normal, icon(cell(g, 1), R.id.home_dev_icon));

		stub.device(HUB, "D3", "Siren", 8);
		pull(a.findViewById(R.id.pull_refresh_grid));
		waitFor(() -> g.getAdapter().getCount() == 3);
		assertEquals("Siren", text(cell(g, 2), R.id.home_dev_name));
	}

	@Test
	public void withoutHubTheTabAsksToSelectOne() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw1", "Ann");
		MainActivity a = main();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.no_hub_select_prompt), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectHubActivity.class.getName(), next.getComponent().getClassName());
	}
}
