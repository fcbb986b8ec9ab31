package com.ralvaren.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.HomeAdapter;
import com.ralvaren.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home grid tiles take each device's state from the status lists by dev_id: the lists are
 * filled in the order the hub reports, which differs from the grid order.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicMethodsTest {

	private static DeviceBean device(String id, int type) {
		DeviceBean bean = new DeviceBean();
		bean.setDev_id(id);
		bean.setDev_type(type);
		bean.setDev_name(id);
		bean.setDev_loc("Hall");
		bean.setDev_main("1");
		return bean;
	}

	private static int iconOf(HomeAdapter adapter, int position, Activity activity) {
		View tile = adapter.getView(position, null, new FrameLayout(activity));
		ImageView icon = (ImageView) tile.findViewById(R.id.home_dev_icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tileStateIsFoundByDevIdNotPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<DeviceBean> devices = new ArrayList<DeviceBean>(Arrays.asList(
				device("L1", 1), device("D1", 4), device("K1", 7)));
		// The hub reported the door first (activated), then the lamp (off); the keypad has no entry.
		List<String> ids = new ArrayList<String>(Arrays.asList("D1", "L1"));
		List<Integer> states = new ArrayList<Integer>(Arrays.asList(1, 0));
		HomeAdapter adapter = new HomeAdapter(activity, devices, ids, states);

		assertEquals(R.drawable.lamp_off, iconOf(adapter, 0, activity));
		assertEquals(R.drawable.door_activated, iconOf(adapter, 1, activity));
		assertEquals(R.drawable.remote, iconOf(adapter, 2, activity));

		states.set(1, 1);
		assertEquals(R.drawable.lamp_on, iconOf(adapter, 0, activity));
	}
}
