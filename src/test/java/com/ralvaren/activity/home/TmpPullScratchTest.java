package com.ralvaren.activity.home;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.home.pull.PullToRefreshBase;
import com.ralvaren.activity.home.pull.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpPullScratchTest {
	@Test
	public void pull() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View root = a.getLayoutInflater().inflate(R.layout.activity_home, null);
		a.setContentView(root);
		PullToRefreshGridView p = (PullToRefreshGridView) root.findViewById(R.id.pull_refresh_grid);
		GridView g = p.getRefreshableView();
		final int[] n = {0};
		p.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() { public void onRefresh() { n[0]++; } });
		g.setAdapter(new android.widget.ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[]{"a","b","c","d"}));
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0,0,480,800);
		assertEquals(3, g.getNumColumns());
		long t = SystemClock.uptimeMillis();
		int y0 = p.getTop() + 10;
		root.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_DOWN,100,y0,0));
		for (int y = 20; y <= 400; y += 20) root.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_MOVE,100,y0+y,0));
		root.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_UP,100,y0+400,0));
		assertEquals(1, n[0]);
		p.onRefreshComplete();
		root.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_DOWN,100,y0,0));
		root.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_MOVE,100,y0+40,0));
		root.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_UP,100,y0+40,0));
		assertEquals(1, n[0]);
	}
}
