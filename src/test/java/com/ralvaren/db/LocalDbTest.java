/*
 * Exercises HubDao and DeviceZoneDao on each test's fresh Robolectric application, clearing
 * RalvaRenDB's static helper before and after every test. Hubs and the selected hub id are keyed
 * by user string, zones by user and hub, and zone-device links by zone id, so each test checks
 * that a write under one key leaves the others untouched.
 */
package com.ralvaren.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.ZoneBean;
import com.ralvaren.db.dao.DeviceZoneDao;
import com.ralvaren.db.dao.HubDao;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database: hubs and the selected hub per user, zones and their devices. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbTest {

	private HubDao hubs;
	private DeviceZoneDao zones;

	@Before
	public void setUp() throws Exception {
		// Clearing before the DAOs are built makes them open the database through this test's
		// application.
		resetHelper();
		Context ctx = RuntimeEnvironment.getApplication();
		hubs = new HubDao(ctx);
		zones = new DeviceZoneDao(ctx);
	}

	/** RalvaRenDB keeps one helper for the process; each test gets a fresh application. */
	@After
	public void resetHelper() throws Exception {
		// set(null, null) works because sdbHelper is static; setAccessible lets the test write it
		// whatever its access.
		Field f = RalvaRenDB.class.getDeclaredField("sdbHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static HubBean hub(String id, String alias, String pwd) {
		HubBean h = new HubBean();
		h.setHub_id(id);
		h.setHub_alias(alias);
		h.setPassword(pwd);
		return h;
	}

	@Test
	public void hubsAreKeptPerUser() {
		hubs.add("a@x", hub("H1", "Home", "1111"));
		hubs.add("b@x", hub("H2", "Office", "2222"));

		HubBean h = hubs.select("a@x", "H1");
		assertEquals("Home", h.getHub_alias());
		assertEquals("1111", hubs.getPwd("a@x", "H1"));
		assertNull(hubs.select("b@x", "H1"));
		// A missing hub gives an empty string from getPwd but null from select.
		assertEquals("", hubs.getPwd("b@x", "H1"));

		hubs.updateHub("Flat", "3333", "a@x", "H1");
		// The one-argument select returns that user's hub, here the only one.
		assertEquals("Flat", hubs.select("a@x").getHub_alias());
		assertEquals("3333", hubs.getPwd("a@x", "H1"));
		hubs.updateHubAlias("Loft", "a@x", "H1");
		assertEquals("Loft", hubs.select("a@x", "H1").getHub_alias());

		hubs.delete("a@x", "H1");
		assertNull(hubs.select("a@x"));
		assertEquals("Office", hubs.select("b@x").getHub_alias());
		// deleteAll removes every user's hubs, while delete takes one user and hub id.
		hubs.deleteAll();
		assertNull(hubs.select("b@x"));
	}

	@Test
	public void selectedHubIsKeptPerUser() {
		// With no selected hub, getHubId returns an empty string rather than null.
		assertEquals("", hubs.getHubId("a@x"));
		hubs.addHubId("a@x", "H1");
		hubs.addHubId("b@x", "H2");
		hubs.updateHubId("a@x", "H3");
		assertEquals("H3", hubs.getHubId("a@x"));
		assertEquals("H2", hubs.getHubId("b@x"));
		hubs.deleteHubId("a@x");
		assertEquals("", hubs.getHubId("a@x"));
		assertEquals("H2", hubs.getHubId("b@x"));
	}

	@Test
	public void zonesAreKeptPerUserAndHub() {
		assertEquals(0, zones.selectZones("a@x", "H1").size());
		// addZone returns the new row id as a long, so the casts below compare it with the int
		// zone ids.
		long first = zones.addZone("a@x", "H1", "Default", true);
		long second = zones.addZone("a@x", "H1", "Kitchen", false);
		zones.addZone("b@x", "H1", "Garage", false);

		List<ZoneBean> list = zones.selectZones("a@x", "H1");
		assertEquals(2, list.size());
		assertTrue(list.get(0).isFirst());
		assertEquals((int) first, list.get(0).getZoneId());
		assertEquals("Kitchen", list.get(1).getZoneName());
		assertEquals((int) second, zones.selectMaxZoneId("a@x", "H1"));
		assertEquals(0, zones.selectZones("a@x", "H2").size());

		zones.updateZone("a@x", "H1", (int) second, "Cellar", "/p/2.jpg");
		ZoneBean z = zones.selectZones("a@x", "H1").get(1);
		assertEquals("Cellar", z.getZoneName());
		assertEquals("/p/2.jpg", z.getZonePhotoAddress());

		zones.deleteZone("a@x", "H1", (int) second);
		assertEquals(1, zones.selectZones("a@x", "H1").size());
		// Deleting by user, hub and id leaves the other user's zone on the same hub.
		assertEquals(1, zones.selectZones("b@x", "H1").size());
	}

	@Test
	public void devicesAreKeptPerZone() {
		zones.addDevice(1, "D1");
		zones.addDevice(1, "D2");
		zones.addDevice(2, "D1");
		assertEquals(Arrays.asList("D1", "D2"), zones.selectDevices(1));
		// D1 is linked to zones 1 and 2 and counts twice, so three links are listed in all.
		assertEquals(3, zones.selectAllAddedDevices().size());

		zones.deleteDevice(1, "D2");
		assertEquals(Arrays.asList("D1"), zones.selectDevices(1));
		// The three deleteDevice overloads differ in scope: zone plus device removes one link, a
		// device id alone removes that device from every zone, and a zone id alone empties that
		// zone.
		zones.deleteDevice("D1");
		assertEquals(0, zones.selectAllAddedDevices().size());

		zones.addDevice(2, "D3");
		zones.deleteDevice(2);
		assertEquals(0, zones.selectDevices(2).size());
	}
}
