/*
 * Starts WeekSelectActivity with a TimerBean under "timerBean", toggles two rows, presses Done and
 * reads the TimerBean carried on to AddOrEditTimerActivity. The repeat string is seven
 * comma-terminated flags, Sunday first, so a row's index is its position in the string.
 */
package com.ralvaren.activity.more.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralvaren.activity.R;
import com.ralvaren.bean.TimerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Repeat days: the rows start ticked from the timer's repeat, a tap toggles one day, and Done
 * hands the new Sunday-first flags back to the timer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekSelectActivityTest {

	@Test
	public void tapsToggleDaysAndDoneReturnsThem() {
		TimerBean timer = new TimerBean();
		// Sunday and Saturday start set; once Monday is tapped on and Saturday off, the flags
		// become "1,1,0,0,0,0,0," and the names "Su,Mo,".
		timer.setRepeat("1,0,0,0,0,0,1,");
		Intent start = new Intent().putExtra("timerBean", timer);
		WeekSelectActivity activity = Robolectric.buildActivity(WeekSelectActivity.class, start).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.public_list);
		// ListView rows exist only after populateItems, so getChildAt would return null without
		// it.
		shadowOf(list).populateItems();
		assertTrue(list.getChildAt(0).findViewById(R.id.week_tick).isSelected());

		shadowOf(list).performItemClick(1); // Monday on
		shadowOf(list).performItemClick(6); // Saturday off
		assertTrue(list.getChildAt(1).findViewById(R.id.week_tick).isSelected());
		activity.findViewById(R.id.week_select_done).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddOrEditTimerActivity.class.getName(), next.getComponent().getClassName());
		TimerBean result = (TimerBean) next.getSerializableExtra("timerBean");
		assertEquals("1,1,0,0,0,0,0,", result.getRepeat());
		assertEquals("Su,Mo,", result.getRepeat_name());
	}
}
