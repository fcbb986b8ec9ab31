package com.ralvaren.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout in R.layout with the app theme, so a view class, attribute or resource
 * that a layout names and the app lacks shows up here. A plain Application keeps BaseApp's start-up
 * out of this check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				android.R.style.Theme_Light_NoTitleBar);
		LayoutInflater inflater = LayoutInflater.from(context);
		List<String> failures = new ArrayList<String>();
		int count = 0;
		for (Field field : R.layout.class.getFields()) {
			count++;
			try {
				inflater.inflate(field.getInt(null), new FrameLayout(context), false);
			} catch (RuntimeException e) {
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failures.add(field.getName() + ": " + cause);
			}
		}
		assertTrue("no layouts", count > 0);
		assertTrue(failures.toString(), failures.isEmpty());
	}
}
