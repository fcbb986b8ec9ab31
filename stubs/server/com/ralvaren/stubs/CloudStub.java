/*
 * Stand-in for the hub cloud service (the REST API under Constant.PATH_TO_SERVER and the hub
 * websocket /websock/hu/<hub_id>/<key>), which cannot be had here. It is not the service: it keeps
 * in memory what the app sends (accounts, sessions, hubs per account, devices, alarm, timers,
 * triggers, cameras, push tokens) and answers from that, on free loopback ports.
 * Start: CloudStub.start() (tests, the app's start) sets the system properties ralvaren.server and
 * ralvaren.websocket to itself; main() starts it alone and prints both addresses.
 * errno: 0 ok, 1 wrong password (sign-in, account delete) or wrong hub id/key, 2 unknown email
 * (reset), 3 not signed in, 4 account already exists, 5 not found, 6 missing or bad parameter,
 * 7 hub offline, 8 camera already added, 9 hub already on the account. Every error reply also
 * carries "message".
 */
package com.ralvaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CloudStub {

	/** What a newly seen hub reports as hardware and firmware. */
	public static final String DEFAULT_HW = "HUB-A1";
	public static final String DEFAULT_FW = "1.0.3";
	private static final String HUB_DEV = "F0000000";
	private static final String[] MESSAGES = { "OK", "Wrong password or hub key", "Unknown email",
			"Not signed in", "The account already exists", "Not found", "Missing or bad parameter",
			"The hub is offline", "The camera is already added", "The hub is already on the account" };
	private static final List<String> SENSORS = Arrays.asList("4", "5", "6", "9", "11");
	private static final String[] DEV_FIELDS = { "dev_id", "dev_name", "dev_loc", "dev_cat_name", "dev_type",
			"dev_dim", "dev_alarm", "dev_chime", "dev_push", "dev_main", "dev_cam_id" };

	/** One request as received: method, path without leading '/', decoded parameters. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		Request(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	static final class Account {
		String email, password, fullName, language = "", brand = "";
		final List<String> tokens = new ArrayList<String>();
		final Map<String, String> hubs = new LinkedHashMap<String, String>();
	}

	static final class Hub {
		String id, key, tz = "+0", kp = "", hubTime, hubDay, hw = DEFAULT_HW, fwVer = DEFAULT_FW;
		boolean online = true;
		int alarm = 4, beep = 1;
		final Map<String, String> alarmSettings = new LinkedHashMap<String, String>();
		final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
		final Map<String, Integer> status = new LinkedHashMap<String, Integer>();
		final Map<String, Map<String, String>> timers = new LinkedHashMap<String, Map<String, String>>();
		final Map<String, Map<String, String>> events = new LinkedHashMap<String, Map<String, String>>();
		final Map<String, Map<String, String>> cams = new LinkedHashMap<String, Map<String, String>>();
		final List<Map<String, String>> cats = new ArrayList<Map<String, String>>();
		final List<JSONObject> log = new ArrayList<JSONObject>();

		Hub(String id, String key) {
			this.id = id;
			this.key = key;
			alarmSettings.put("siren_on", "3");
			alarmSettings.put("entry_delay", "30");
			alarmSettings.put("exit_delay", "30");
		}
	}

	static final class Fail extends RuntimeException {
		final int errno;

		Fail(int errno) {
			super(MESSAGES[errno]);
			this.errno = errno;
		}
	}

	private static CloudStub running;

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private final Map<String, Hub> hubs = new LinkedHashMap<String, Hub>();
	private final Map<String, String[]> firmware = new LinkedHashMap<String, String[]>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private int seq = 0x10000000;
	private int httpPort, wsPort;
	private HttpServer http;
	private Sockets ws;
	/** Pause between the hub_status frames of a firmware upgrade. */
	public long upgradeStepMillis = 300;
	/** pair_dev answers with the id it was sent, sensors too, as a hub that knows the sensor already. */
	public boolean pairKeepsId;

	/**
	 * Starts the stand-in once per JVM (again on the same ports after stop()) and points the app
	 * at it. State is kept; call reset() for a clean one.
	 */
	public static synchronized CloudStub start() {
		if (running == null) {
			running = new CloudStub();
		}
		if (running.http == null) {
			running.open();
		}
		return running;
	}

	private void open() {
		try {
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
			http.createContext("/", this::handle);
			http.start();
			httpPort = http.getAddress().getPort();
			ws = new Sockets(new InetSocketAddress(lo, wsPort));
			ws.setReuseAddr(true);
			ws.start();
			if (!ws.started.await(10, TimeUnit.SECONDS)) {
				throw new IllegalStateException("websocket server did not start");
			}
			wsPort = ws.getPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("ralvaren.server", restBase());
		System.setProperty("ralvaren.websocket", wsBase());
	}

	/** Stops both servers; the addresses stay set, so the app meets a dead address. */
	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
			try {
				ws.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ws = null;
		}
	}

	public String restBase() {
		return "http://127.0.0.1:" + httpPort + "/";
	}

	public String wsBase() {
		return "ws://127.0.0.1:" + wsPort;
	}

	// ---- test-facing API ----

	public synchronized void reset() {
		accounts.clear();
		sessions.clear();
		hubs.clear();
		firmware.clear();
		requests.clear();
		pairKeepsId = false;
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The last request to path, or null. */
	public Request last(String path) {
		List<Request> all = requests();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.equals(path)) {
				return all.get(i);
			}
		}
		return null;
	}

	public synchronized void account(String email, String password, String fullName) {
		Account a = new Account();
		a.email = email;
		a.password = password;
		a.fullName = fullName;
		accounts.put(email, a);
	}

	/** Puts the hub (created with this key if new) on the account under alias. */
	public synchronized void hub(String email, String hubId, String key, String alias) {
		if (!hubs.containsKey(hubId)) {
			hubs.put(hubId, new Hub(hubId, key));
		}
		accounts.get(email).hubs.put(hubId, alias);
	}

	public synchronized void device(String hubId, String devId, String name, int type) {
		Map<String, String> d = new LinkedHashMap<String, String>();
		String[] values = { devId, name, "", "None", String.valueOf(type), "0", "2", "0", "always", "1", "" };
		for (int i = 0; i < DEV_FIELDS.length; i++) {
			d.put(DEV_FIELDS[i], values[i]);
		}
		hubs.get(hubId).devices.put(devId, d);
		hubs.get(hubId).status.put(devId, 0);
	}

	/** A camera on the hub's camera list, as add_cam leaves it. */
	public synchronized void camera(String hubId, String uid, String name, String pw) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("cam_uid", uid);
		c.put("cam_name", name);
		c.put("cam_pw", pw);
		hubs.get(hubId).cams.put(uid, c);
	}

	public synchronized void online(String hubId, boolean online) {
		hubs.get(hubId).online = online;
	}

	/** A device's state as the hub reports it (a sensor at 1 is open, so not ready to arm). */
	public synchronized void status(String hubId, String devId, int status) {
		hubs.get(hubId).status.put(devId, status);
	}

	/** A stored field of a device, as the last add_dev/edit_dev left it. */
	public synchronized String field(String hubId, String devId, String name) {
		Map<String, String> d = hubs.get(hubId).devices.get(devId);
		return d == null ? null : d.get(name);
	}

	/** The newest firmware that get_firm offers for hw. */
	public synchronized void firmware(String hw, String fwVer, String host, String port, String path) {
		firmware.put(hw, new String[] { hw, fwVer, path, port, host });
	}

	/** An event the hub logged (date yyyyMMdd, time HHmm), after those already logged. */
	public synchronized void log(String hubId, String who, String event, String date, String time) throws Exception {
		hubs.get(hubId).log.add(new JSONObject().put("who", who).put("event", event).put("date", date).put("time", time));
	}

	/** Open websockets of the hub. */
	public int sockets(String hubId) {
		int n = 0;
		for (WebSocket c : ws.getConnections()) {
			n += hubId.equals(c.getAttachment()) ? 1 : 0;
		}
		return n;
	}

	/** Drops every open websocket without a close handshake. */
	public void dropSockets() {
		for (WebSocket c : ws.getConnections()) {
			c.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		try {
			String method = ex.getRequestMethod();
			// Raw text: "//api/..." (HubTimeValues' paths) would parse as a host.
			String[] target = ex.getRequestURI().toString().split("\\?", 2);
			String path = URLDecoder.decode(target[0], "UTF-8").replaceFirst("^/+", "");
			String form = target.length > 1 ? target[1] : null;
			if ("POST".equals(method)) {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0; ) {
					buf.write(b, 0, n);
				}
				form = buf.toString("UTF-8");
			}
			Map<String, String> p = new LinkedHashMap<String, String>();
			if (form != null && form.length() > 0) {
				for (String pair : form.split("&")) {
					int eq = pair.indexOf('=');
					p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String sid = null;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			for (String c : cookie == null ? new String[0] : cookie.split(";\\s*")) {
				if (c.startsWith("sid=")) {
					sid = c.substring(4);
				}
			}
			JSONObject reply;
			try {
				reply = answer(path, p, sid, ex);
			} catch (Fail | NumberFormatException e) {
				Fail f = e instanceof Fail ? (Fail) e : new Fail(6);
				reply = new JSONObject().put("errno", f.errno).put("message", f.getMessage());
				if (path.equals("api/hub/get_log2")) {
					reply.put("data", new JSONObject().put("record_count", 0).put("log", new JSONArray()));
				}
			}
			// Listed once answered: a test that sees the request sees the stand-in's state after it.
			requests.add(new Request(method, path, p));
			byte[] out = reply == null ? new byte[0] : reply.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("errno", 0);
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.length() == 0) {
			throw new Fail(6);
		}
		return v;
	}

	private static Map<String, String> fields(Map<String, String> p, String... names) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String n : names) {
			m.put(n, p.containsKey(n) ? p.get(n) : "");
		}
		return m;
	}

	private static JSONArray rows(Iterable<Map<String, String>> items, String... names) throws Exception {
		JSONArray a = new JSONArray();
		for (Map<String, String> item : items) {
			JSONObject o = new JSONObject();
			for (String n : names) {
				o.put(n, item.get(n));
			}
			a.put(o);
		}
		return a;
	}

	/** The reply, or null for an unknown path. */
	private synchronized JSONObject answer(String path, Map<String, String> p, String sid, HttpExchange ex) throws Exception {
		if (path.startsWith("guest/")) {
			return guest(path, p, ex);
		}
		if (!path.startsWith("api/")) {
			return null;
		}
		Account me = accounts.get(sid == null ? null : sessions.get(sid));
		if (me == null) {
			throw new Fail(3);
		}
		if (path.startsWith("api/user/")) {
			return user(path, p, me, sid, ex);
		}
		if (path.equals("api/hub/get_hub_ver")) {
			Hub h = hubs.get(need(p, "hub_id"));
			if (h == null) {
				throw new Fail(5);
			}
			return ok().put("data", new JSONObject().put("hw", h.hw).put("fw_ver", h.fwVer));
		}
		if (path.equals("api/hub/get_firm")) {
			String[] f = firmware.get(need(p, "hw"));
			if (f == null) {
				throw new Fail(5);
			}
			return ok().put("data", new JSONObject().put("hw", f[0]).put("fw_ver", f[1]).put("path", f[2])
					.put("port", f[3]).put("host", f[4]));
		}
		if (path.equals("api/timer/get_hub_time")) {
			Hub h = hubs.get(need(p, "hub_id"));
			if (h == null) {
				throw new Fail(5);
			}
			return ok().put("data", new JSONObject().put("hub_time", h.hubTime != null ? h.hubTime : hubClock(h, "HH:mm"))
					.put("hub_day", h.hubDay != null ? h.hubDay : hubClock(h, "u")));
		}
		Hub h = hubs.get(p.get("hub_id"));
		if (h == null || !h.key.equals(p.get("key"))) {
			throw new Fail(1);
		}
		if (!h.online) {
			throw new Fail(7);
		}
		if (path.startsWith("api/dev/")) {
			return device(path, p, h);
		}
		if (path.startsWith("api/alarm/")) {
			return alarm(path, p, h, me);
		}
		if (path.startsWith("api/timer/") && !path.equals("api/timer/set_hub_time")) {
			return listed(path, p, h.timers, "timer_id",
					"timer_id", "timer_name", "dev_id", "sch_time", "action", "repeat", "timer_on");
		}
		if (path.startsWith("api/event/")) {
			if (path.equals("api/event/get_event_name")) {
				return ok().put("data", rows(h.events.values(), "event_id", "event_name"));
			}
			return listed(path, p, h.events, "event_id", "event_id", "event_name", "s_id", "s_event", "d_id",
					"repeat", "sch_start", "sch_end", "sch_en", "status_tri", "action", "event_en");
		}
		if (path.startsWith("api/cam/")) {
			return camera(path, p, h);
		}
		switch (path) {
		case "api/hub/get_status":
			return ok();
		case "api/hub/get_log":
			return ok().put("data", new JSONObject().put("record_count", h.log.size()).put("log", newest(h, 0, h.log.size())));
		case "api/hub/get_log2": {
			int page = Integer.parseInt(need(p, "page"));
			return ok().put("data", new JSONObject().put("record_count", h.log.size()).put("log", newest(h, (page - 1) * 100, 100)));
		}
		case "api/hub/get_tz":
			return ok().put("data", new JSONObject().put("tz", h.tz).put("hub_time", hubClock(h, "HH:mm:ss")));
		case "api/hub/set_tz":
			if (!need(p, "tz").matches("[+-]?\\d{1,2}")) {
				throw new Fail(6);
			}
			h.tz = p.get("tz");
			return ok();
		case "api/hub/get_kp":
			return ok().put("data", new JSONObject().put("kp", h.kp));
		case "api/hub/set_kp":
			if (!need(p, "kp").matches("[1-4]{8}")) {
				throw new Fail(6);
			}
			h.kp = p.get("kp");
			return ok();
		case "api/hub/upgrade_firm":
			upgrade(h, need(p, "fw_ver"));
			return ok();
		case "api/timer/set_hub_time":
			h.hubTime = need(p, "hub_time");
			h.hubDay = p.get("hub_day");
			return ok();
		case "api/cat/add_cat":
			h.cats.add(fields(p, "cat_name", "cat_main"));
			return ok();
		case "api/cat/get_cat":
			return ok().put("data", rows(h.cats, "cat_name", "cat_main"));
		default:
			return null;
		}
	}

	private JSONObject guest(String path, Map<String, String> p, HttpExchange ex) throws Exception {
		Account a = accounts.get(p.get("email"));
		switch (path) {
		case "guest/login":
			if (a == null || !a.password.equals(p.get("password"))) {
				throw new Fail(1);
			}
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, a.email);
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
			return ok().put("data", new JSONObject().put("email", a.email).put("full_name", a.fullName));
		case "guest/register":
			if (a != null) {
				throw new Fail(4);
			}
			account(need(p, "email"), need(p, "password"), need(p, "full_name"));
			return ok();
		case "guest/reset_pw":
			if (a == null) {
				throw new Fail(2);
			}
			return ok();
		case "guest/get_push_data": {
			JSONArray data = new JSONArray();
			for (String t : a == null ? new ArrayList<String>() : a.tokens) {
				data.put(new JSONObject().put("push_token", t));
			}
			return ok().put("data", data);
		}
		default:
			return null;
		}
	}

	private JSONObject user(String path, Map<String, String> p, Account me, String sid, HttpExchange ex) throws Exception {
		switch (path) {
		case "api/user/logout":
			sessions.remove(sid);
			ex.getResponseHeaders().add("Set-Cookie", "sid=; Path=/; Max-Age=0");
			return ok();
		case "api/user/get_profile":
			return ok().put("data", new JSONObject().put("full_name", me.fullName).put("email", me.email));
		case "api/user/edit_profile": {
			String email = need(p, "email");
			if (!email.equals(me.email) && accounts.containsKey(email)) {
				throw new Fail(4);
			}
			String old = me.email;
			me.fullName = need(p, "full_name");
			me.password = need(p, "password");
			accounts.remove(old);
			me.email = email;
			accounts.put(email, me);
			for (Map.Entry<String, String> s : sessions.entrySet()) {
				if (s.getValue().equals(old)) {
					s.setValue(email);
				}
			}
			return ok();
		}
		case "api/user/del_user":
			if (!me.password.equals(p.get("password"))) {
				throw new Fail(1);
			}
			accounts.remove(me.email);
			sessions.values().removeAll(Collections.singleton(me.email));
			ex.getResponseHeaders().add("Set-Cookie", "sid=; Path=/; Max-Age=0");
			return ok().put("message", "The account has been deleted");
		case "api/user/set_language":
			me.language = need(p, "language");
			return ok();
		case "api/user/setuserbrand":
			me.brand = need(p, "userbrand");
			return ok();
		case "api/user/add_push_data":
			if (!me.tokens.contains(need(p, "push_token"))) {
				me.tokens.add(p.get("push_token"));
			}
			return ok();
		case "api/user/del_push_data":
			if (!me.tokens.remove(need(p, "push_token"))) {
				throw new Fail(5);
			}
			return ok();
		case "api/user/get_hub": {
			JSONArray data = new JSONArray();
			for (Map.Entry<String, String> e : me.hubs.entrySet()) {
				data.put(new JSONObject().put("hub_id", e.getKey()).put("hub_alias", e.getValue()));
			}
			return ok().put("data", data);
		}
		case "api/user/reset_setkey": {
			String id = need(p, "hub_id");
			if (!hubs.containsKey(id)) {
				hubs.put(id, new Hub(id, need(p, "new_skey")));
			}
			hubs.get(id).key = need(p, "new_skey");
			me.hubs.put(id, need(p, "hub_alias"));
			return ok();
		}
		case "api/user/del_hub":
			if (me.hubs.remove(need(p, "hub_id")) == null) {
				throw new Fail(5);
			}
			return ok();
		case "api/user/edit_hub":
			if (!me.hubs.containsKey(need(p, "hub_id"))) {
				throw new Fail(5);
			}
			me.hubs.put(p.get("hub_id"), need(p, "hub_alias"));
			hubs.get(p.get("hub_id")).key = need(p, "key");
			return ok();
		default:
			break;
		}
		Hub h = hubs.get(p.get("hub_id"));
		if (h == null || !h.key.equals(p.get("key"))) {
			throw new Fail(1);
		}
		if (path.equals("api/user/add_hub")) {
			if (me.hubs.containsKey(h.id)) {
				throw new Fail(9);
			}
			me.hubs.put(h.id, need(p, "hub_alias"));
			return ok();
		}
		if (path.equals("api/user/get_hub_users")) {
			JSONArray data = new JSONArray();
			for (Account a : accounts.values()) {
				if (a.hubs.containsKey(h.id)) {
					data.put(new JSONObject().put("email", a.email).put("full_name", a.fullName));
				}
			}
			return ok().put("data", data);
		}
		return null;
	}

	private JSONObject device(String path, Map<String, String> p, Hub h) throws Exception {
		if (path.equals("api/dev/get_dev")) {
			JSONArray data = rows(h.devices.values(), DEV_FIELDS);
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				o.put("dev_type", Integer.parseInt(o.getString("dev_type")));
			}
			return ok().put("data", data);
		}
		if (path.equals("api/dev/read")) {
			JSONArray data = new JSONArray();
			for (Map.Entry<String, Integer> e : h.status.entrySet()) {
				data.put(new JSONObject().put("dev_id", e.getKey()).put("status", e.getValue()));
			}
			return ok().put("data", data);
		}
		if (path.equals("api/dev/create_dev")) {
			need(p, "dev_type");
			return ok().put("data", new JSONObject().put("dev_id", String.format("%08X", ++seq)));
		}
		if (path.equals("api/dev/pair_dev")) {
			String id = need(p, "dev_id");
			// A sensor or remote sends its own id, which the hub learns in place of the created one.
			String learned = !pairKeepsId && (SENSORS.contains(p.get("dev_type")) || "7".equals(p.get("dev_type"))) ? String.format("%08X", ++seq) : id;
			return ok().put("data", new JSONObject().put("dev_id", learned));
		}
		if (path.equals("api/dev/add_dev")) {
			Map<String, String> d = fields(p, DEV_FIELDS);
			Integer.parseInt(need(p, "dev_type"));
			h.devices.put(need(p, "dev_id"), d);
			h.status.put(p.get("dev_id"), 0);
			return ok();
		}
		String id = p.containsKey("org_dev_id") ? p.get("org_dev_id") : p.get("dev_id");
		Map<String, String> d = h.devices.get(id);
		if (d == null) {
			throw new Fail(5);
		}
		switch (path) {
		case "api/dev/edit_dev":
			d.putAll(fields(p, DEV_FIELDS));
			return ok();
		case "api/dev/del_dev":
			h.devices.remove(id);
			h.status.remove(id);
			return ok();
		case "api/dev/update_dev": {
			String to = need(p, "new_dev_id");
			Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>(h.devices);
			Map<String, Integer> status = new LinkedHashMap<String, Integer>(h.status);
			h.devices.clear();
			h.status.clear();
			for (String k : devices.keySet()) {
				h.devices.put(k.equals(id) ? to : k, devices.get(k));
				h.status.put(k.equals(id) ? to : k, status.get(k));
			}
			d.put("dev_id", to);
			return ok();
		}
		case "api/dev/set": {
			String v = need(p, "value");
			int now = h.status.get(id);
			int s = v.equals("0") ? 0 : v.equals("2") ? (now == 1 ? 0 : 1) : 1;
			h.status.put(id, s);
			push(h.id, new JSONObject().put("data", new JSONArray().put(new JSONObject().put("dev_id", id).put("status", s))));
			return ok();
		}
		default:
			return null;
		}
	}

	private JSONObject alarm(String path, Map<String, String> p, Hub h, Account me) throws Exception {
		switch (path) {
		case "api/alarm/get_alarm": {
			JSONObject data = new JSONObject();
			for (String k : new String[] { "siren_on", "entry_delay", "exit_delay" }) {
				data.put(k, h.alarmSettings.get(k));
			}
			return ok().put("op", "get_alarm").put("data", data);
		}
		case "api/alarm/edit_alarm":
			h.alarmSettings.putAll(fields(p, "siren_on", "entry_delay", "exit_delay", "alarm_note", "non_alarm_note"));
			return ok();
		case "api/alarm/get_beep_level":
			return ok().put("op", "get_beep_level").put("data", new JSONObject().put("beep_level", h.beep));
		case "api/alarm/set_beep_level":
			if (!need(p, "beep_level").matches("[0-3]")) {
				throw new Fail(6);
			}
			h.beep = Integer.parseInt(p.get("beep_level"));
			return ok();
		case "api/alarm/get_unready": {
			JSONArray data = new JSONArray();
			for (Map<String, String> d : h.devices.values()) {
				if (SENSORS.contains(d.get("dev_type")) && h.status.get(d.get("dev_id")) == 1) {
					data.put(new JSONObject().put("dev_id", d.get("dev_id")));
				}
			}
			return ok().put("data", data);
		}
		case "api/alarm/set_alarm": {
			int state = Arrays.asList("", "", "arm_home", "arm_away", "disarm", "panic").indexOf(need(p, "alarm"));
			if (state < 2) {
				throw new Fail(6);
			}
			h.alarm = state;
			String[] names = { "", "", "Armed Home", "Armed Away", "System Disarmed", "System Panic" };
			Date now = new Date();
			h.log.add(new JSONObject().put("who", me.fullName).put("event", names[state])
					.put("date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(now))
					.put("time", new SimpleDateFormat("HHmm", Locale.US).format(now)));
			push(h.id, new JSONObject().put("data", new JSONArray().put(new JSONObject().put("dev_id", HUB_DEV).put("status", state))));
			return ok();
		}
		default:
			return null;
		}
	}

	/** create_*, add_*, edit_*, get_*, del_* of timers and triggers, keyed by idName. */
	private JSONObject listed(String path, Map<String, String> p, Map<String, Map<String, String>> items, String idName,
			String... names) throws Exception {
		String op = path.substring(path.lastIndexOf('/') + 1);
		if (op.startsWith("create_")) {
			return ok().put("data", new JSONObject().put(idName, String.valueOf(++seq)));
		}
		if (op.startsWith("get_")) {
			return ok().put("data", rows(items.values(), names));
		}
		String id = need(p, idName);
		if (op.startsWith("del_") || op.equals("edit_timer")) {
			if (!items.containsKey(id)) {
				throw new Fail(5);
			}
		}
		if (op.startsWith("del_")) {
			items.remove(id);
		} else if (op.startsWith("add_") || op.startsWith("edit_")) {
			items.put(id, fields(p, names));
		} else {
			return null;
		}
		return ok();
	}

	private JSONObject camera(String path, Map<String, String> p, Hub h) throws Exception {
		if (path.equals("api/cam/get_cam")) {
			return ok().put("data", rows(h.cams.values(), "cam_uid", "cam_name", "cam_pw"));
		}
		String uid = need(p, "cam_uid");
		boolean known = h.cams.containsKey(uid);
		switch (path) {
		case "api/cam/add_cam":
			if (known) {
				throw new Fail(8);
			}
			h.cams.put(uid, fields(p, "cam_uid", "cam_name", "cam_pw"));
			return ok();
		case "api/cam/edit_cam":
		case "api/cam/del_cam":
			if (!known) {
				throw new Fail(5);
			}
			if (path.endsWith("edit_cam")) {
				h.cams.put(uid, fields(p, "cam_uid", "cam_name", "cam_pw"));
			} else {
				h.cams.remove(uid);
			}
			return ok();
		default:
			return null;
		}
	}

	private static JSONArray newest(Hub h, int from, int count) {
		JSONArray a = new JSONArray();
		for (int i = h.log.size() - 1 - from; i >= 0 && a.length() < count; i--) {
			a.put(h.log.get(i));
		}
		return a;
	}

	private static String hubClock(Hub h, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		int hours = Integer.parseInt(h.tz.replace("+", ""));
		f.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", hours)));
		return f.format(new Date());
	}

	/** The hub fetches and installs fw_ver, reporting hub_status 1, 2, then 0 when done. */
	private void upgrade(final Hub h, final String fwVer) {
		new Thread(() -> {
			try {
				for (String s : new String[] { "1", "2", "0" }) {
					Thread.sleep(upgradeStepMillis);
					if (s.equals("0")) {
						synchronized (CloudStub.this) {
							h.fwVer = fwVer;
						}
					}
					push(h.id, new JSONObject().put("data", new JSONObject().put("hub_status", s)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "cloudstub-upgrade").start();
	}

	// ---- websocket ----

	private void push(String hubId, JSONObject frame) {
		Sockets s = ws;
		if (s == null) {
			return;
		}
		for (WebSocket c : s.getConnections()) {
			if (hubId.equals(c.getAttachment()) && c.isOpen()) {
				c.send(frame.toString());
			}
		}
	}

	private final class Sockets extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);

		Sockets(InetSocketAddress address) {
			super(address);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			String[] part = handshake.getResourceDescriptor().split("/");
			synchronized (CloudStub.this) {
				Hub h = part.length == 5 && part[1].equals("websock") && part[2].equals("hu") ? hubs.get(part[3]) : null;
				if (h == null || !h.key.equals(part[4])) {
					conn.close(CloseFrame.POLICY_VALIDATION, MESSAGES[1]);
					return;
				}
				conn.setAttachment(h.id);
			}
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
		}

		@Override
		public void onStart() {
			started.countDown();
		}
	}

	public static void main(String[] args) throws Exception {
		CloudStub stub = start();
		stub.firmware(DEFAULT_HW, "1.0.5", "127.0.0.1", "80", "/firmware/" + DEFAULT_HW + "-1.0.5.bin");
		System.out.println("REST      " + stub.restBase());
		System.out.println("WebSocket " + stub.wsBase() + "/websock/hu/<hub_id>/<key>");
		System.out.println("Run the app with -Dralvaren.server=" + stub.restBase() + " -Dralvaren.websocket=" + stub.wsBase());
	}
}
