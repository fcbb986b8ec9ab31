/*
 * Checks, under Robolectric with the app's real resources, three helpers the app relies on: errno
 * codes turned into message strings, a device-list JSON reply turned into DeviceBean objects, and
 * values read out of CGI reply text by key.
 */
package com.ralvaren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvaren.activity.R;
import com.ralvaren.bean.DeviceBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules that callers of the utils and beans rely on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void errnoTextKnownAndUnknown() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx.getString(R.string.message_hub_offline), Utils.getMessage(ctx, 7));
		assertEquals(ctx.getString(R.string.camera_already_added_prompt), Utils.getMessage(ctx, 8));
		String failed = ctx.getString(R.string.message_operation_failed);
		// Codes 7 and 8 have their own strings, but 42 has none and must fall back to the generic
		// failure text, which code 1 must not give.
		assertEquals(failed, Utils.getMessage(ctx, 42));
		assertNotEquals(failed, Utils.getMessage(ctx, 1));
	}

	@Test
	public void getDevReplyParsed() {
		List<DeviceBean> l = GetDevicesUtils.getDevResult("{\"errno\":0,\"data\":["
				+ "{\"dev_id\":\"A1\",\"dev_name\":\"Lamp\",\"dev_loc\":\"Hall\",\"dev_cat_name\":\"None\","
				+ "\"dev_type\":1,\"dev_dim\":\"0\",\"dev_alarm\":\"2\",\"dev_chime\":\"0\","
				+ "\"dev_push\":\"alarm\",\"dev_main\":\"1\",\"dev_cam_id\":\"\"},"
				+ "{\"dev_id\":\"B2\",\"dev_type\":4}]}");
		assertEquals(2, l.size());
		assertEquals("Lamp", l.get(0).getDev_name());
		assertEquals(1, l.get(0).getDev_type());
		assertEquals("1", l.get(0).getDev_main());
		assertEquals(4, l.get(1).getDev_type());
		// The second device sends only dev_id and dev_type, so its missing dev_main is expected as
		// an empty string, not null.
		assertEquals("", l.get(1).getDev_main());
	}

	@Test
	public void getDevFailuresGiveEmptyList() {
		// A nonzero errno drops the data even when entries are present.
		assertTrue(GetDevicesUtils.getDevResult("{\"errno\":3,\"data\":[{\"dev_id\":\"A1\"}]}").isEmpty());
		assertTrue(GetDevicesUtils.getDevResult("").isEmpty());
		// Empty or non-JSON text must also give an empty list, not an exception.
		assertTrue(GetDevicesUtils.getDevResult("<html>").isEmpty());
	}

	@Test
	public void spitValueReadsCgiText() {
		// The buffer mixes "\r\n" and "\n" line ends, a quoted value and a "&" pair, so each key
		// checks that its value stops at the right delimiter and that the quotes around "1" are
		// removed.
		String buf = "var support_h264_h265_shift=1;\r\nvar command=\"1\";\nvideoFormat=0&x=2";
		assertEquals("1", MyStringUtils.spitValue(buf, "support_h264_h265_shift="));
		assertEquals("1", MyStringUtils.spitValue(buf, "command="));
		assertEquals("0", MyStringUtils.spitValue(buf, "videoFormat="));
		// A missing key gives "" rather than null.
		assertEquals("", MyStringUtils.spitValue(buf, "absent="));
	}
}
