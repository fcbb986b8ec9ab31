/*
 * Feeds four discovery answers from two hubs through SearchLocalHubActivity.removeDuplicates and
 * then into a SearchLocalHubAdapter that started empty, and checks that two rows remain with the
 * first-seen hub on top. The adapter gets the cleaned list only through setLocalHubL, so its row
 * count and row text come from that list alone.
 */
package com.ralvaren.activity.hub;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.SearchLocalHubAdapter;
import com.ralvaren.bean.LocalHubBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One hub answers the discovery several times; the list shows each hub once, in the order found.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalHubDedupeTest {

	/**
	 * All hubs share one IP and version, so the hub id is the only field that tells two answers
	 * apart.
	 */
	private static LocalHubBean hub(String id) {
		LocalHubBean bean = new LocalHubBean();
		bean.setIp("127.0.0.1");
		bean.setHubId(id);
		bean.setVersion("1.0");
		return bean;
	}

	@Test
	public void repeatedAnswersShowOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<LocalHubBean> found = new ArrayList<LocalHubBean>();
		found.add(hub("HUB-B"));
		found.add(hub("HUB-A"));
		found.add(hub("HUB-B"));
		found.add(hub("HUB-A"));
		SearchLocalHubAdapter adapter = new SearchLocalHubAdapter(activity, new ArrayList<LocalHubBean>());

		SearchLocalHubActivity.removeDuplicates(found);
		adapter.setLocalHubL(found);

		assertEquals(2, adapter.getCount());
		FrameLayout parent = new FrameLayout(activity);
		assertEquals("HUB-B", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.setting_names)).getText());
		assertEquals("HUB-A", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.setting_names)).getText());
	}
}
