/*
 * Stand-in for the camera firmware server that OthersSettingActivity asks for the newest firmware
 * (GET <ralvaren.firmware.server>/firmware/<camera version>/<country>), which cannot be had here.
 * It keeps the releases it is given per firmware line (the part of a version before its first
 * dot) and answers a version of a known line with the newest release of that line as JSON
 * {"ret":1,"errcode":0,"name":<version>,"download_server":..,"download_file":..}; an unknown line
 * gets {"ret":0,"errcode":333}. It listens on a free loopback port.
 * Start: FirmwareStub.start() (once per JVM) sets the system property ralvaren.firmware.server to
 * itself; release(...) adds a release, reset() forgets releases and requests.
 */
package com.ralvaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirmwareStub {
	private static FirmwareStub running;

	private final HttpServer http;
	/** Newest release per firmware line: {version, download server, download file}. */
	private final Map<String, String[]> newest = new LinkedHashMap<String, String[]>();
	private final List<String> requests = new ArrayList<String>();

	private FirmwareStub() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static synchronized FirmwareStub start() {
		try {
			if (running == null) {
				running = new FirmwareStub();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("ralvaren.firmware.server", "http://127.0.0.1:" + running.http.getAddress().getPort());
		return running;
	}

	public synchronized void reset() {
		newest.clear();
		requests.clear();
	}

	/** Publishes a release; it is the line's newest unless a later version is already known. */
	public synchronized void release(String version, String server, String file) {
		String line = line(version);
		String[] known = newest.get(line);
		if (known == null || compare(version, known[0]) > 0) {
			newest.put(line, new String[] { version, server, file });
		}
	}

	/** The paths asked for, oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private static String line(String version) {
		int dot = version.indexOf('.');
		return dot < 0 ? version : version.substring(0, dot);
	}

	/** Compares dotted versions part by part as numbers. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.split("/");
			int status = 200;
			JSONObject reply = new JSONObject();
			synchronized (this) {
				requests.add(path);
				// /firmware/<version>/<country>
				String[] release = "GET".equals(ex.getRequestMethod()) && parts.length == 4 && "firmware".equals(parts[1])
						? newest.get(line(parts[2])) : null;
				if (parts.length != 4 || !"firmware".equals(parts[1])) {
					status = 404;
				} else if (release == null) {
					reply.put("ret", 0).put("errcode", 333);
				} else {
					reply.put("ret", 1).put("errcode", 0).put("name", release[0])
							.put("download_server", release[1]).put("download_file", release[2]);
				}
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			ex.close();
		}
	}
}
