/*
 * Registers logging listeners through BridgeService's static setters, fires each static callback
 * entry once, and compares what was logged. Three listeners share one log list, so the final
 * assertion checks both which listener got each reply and the order the replies arrived in.
 * Setting the play listener to null checks that video data with no listener is dropped without an
 * exception.
 */
package com.ralvaren.activity.more.camera.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each reply reaches the listener registered for its kind, and only the last one set. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {

	/** Writes each callback it gets, prefixed with its name, to one shared log. */
	static class Listener implements BridgeService.IpcamClientInterface, BridgeService.DateTimeInterface,
			BridgeService.AlarmInterface {
		final String name;
		final List<String> log;

		Listener(String name, List<String> log) {
			this.name = name;
			this.log = log;
		}

		/**
		 * Only the status, time, set-result and alarm callbacks write to the log; the others are
		 * empty, so a call to them leaves no trace.
		 */
		@Override public void BSMsgNotifyData(String did, int type, int param) { log.add(name + " status " + did + " " + param); }
		@Override public void BSSnapshotNotify(String did, byte[] bImage, int len) { }
		@Override public void callBackUserParams(String did, String u1, String p1, String u2, String p2, String u3, String p3) { }
		@Override public void CameraStatus(String did, int status) { }
		@Override public void callBackDatetimeParams(String did, int now, int tz, int ntp, String svr) { log.add(name + " time " + now + " " + tz); }
		@Override public void callBackSetSystemParamsResult(String did, int type, int result) { log.add(name + " result " + type); }
		@Override public void callBackAlarmParams(String did, int alarm_audio, int motion_armed, int motion_sensitivity,
				int input_armed, int ioin_level, int iolinkage, int ioout_level, int alermpresetsit, int mail, int snapshot,
				int record, int upload_interval, int schedule_enable, int r1, int r2, int r3, int r4, int r5, int r6, int r7,
				int r8, int r9, int r10, int r11, int r12, int r13, int r14, int r15, int r16, int r17, int r18, int r19,
				int r20, int r21) {
			log.add(name + " alarm " + alarm_audio + " " + motion_sensitivity + " " + schedule_enable + " " + r21);
		}
	}

	@Test
	public void repliesGoToTheirOwnListener() {
		List<String> log = new ArrayList<String>();
		// The second ipcam client replaces the first, which is why "old" never appears in the
		// expected log.
		BridgeService.setIpcamClientInterface(new Listener("old", log));
		BridgeService.setIpcamClientInterface(new Listener("client", log));
		BridgeService.setDateTimeInterface(new Listener("date", log));
		BridgeService.setAlarmInterface(new Listener("alarm", log));
		BridgeService.setPlayInterface(null);

		BridgeService.PPPPMsgNotify("CAM-1", 0, 2);
		BridgeService.DatetimeParams("CAM-1", 1000, -3600, 1, "ntp");
		// The 34 slots map in order onto callBackAlarmParams' parameters after did: slot 0 is
		// alarm_audio, 2 is motion_sensitivity, 12 is schedule_enable and 33 is r21, which yields
		// "alarm alarm 1 5 1 9".
		int[] alarm = new int[34];
		alarm[0] = 1;
		alarm[2] = 5;
		alarm[12] = 1;
		alarm[33] = 9;
		BridgeService.AlarmParams("CAM-1", alarm);
		// Set results are routed by type: the datetime result reaches the date listener while the
		// alarm and SD-record results both reach the alarm listener, and the logged 1, 2 and 3 are
		// the values of the three constants.
		BridgeService.SetSystemParamsResult("CAM-1", BridgeService.SET_TYPE_DATETIME, 1);
		BridgeService.SetSystemParamsResult("CAM-1", BridgeService.SET_TYPE_ALARM, 1);
		BridgeService.SetSystemParamsResult("CAM-1", BridgeService.SET_TYPE_SDRECORD, 1);
		BridgeService.VideoData(new byte[6], 1, 6, 2, 2); // no play listener: dropped

		assertEquals(Arrays.asList("client status CAM-1 2", "date time 1000 -3600", "alarm alarm 1 5 1 9",
				"date result 1", "alarm result 2", "alarm result 3"), log);
	}
}
