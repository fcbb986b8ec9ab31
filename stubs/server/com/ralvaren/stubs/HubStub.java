/*
 * Stand-in for the alarm hubs on the local network, which cannot be had here: it answers the app's
 * hub search (UDPSendAndReceive.doUdpFind, the probe {"op":"5"} on UDP port 30303) the way the
 * app parses it: for each hub a group of four lines, its IP, hub id, firmware version and model,
 * sent back to the probe's source. It listens on 127.0.0.1 only; the app's search is pointed at it
 * by the system property ralvaren.hub.address=127.0.0.1.
 * Start: HubStub.start() (once per JVM), then hub(id, version) for each hub that should answer.
 */
package com.ralvaren.stubs;

import com.ralvaren.activity.hub.UDPSendAndReceive;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HubStub {
	public static final int PORT = 30303;
	/** The model line the app's search looks for in a reply. */
	public static final String MODEL = UDPSendAndReceive.MODEL;
	private static final String PROBE = "{\"op\":\"5\"}";

	private static HubStub running;

	private final DatagramSocket socket;
	private final Map<String, String> hubs = new LinkedHashMap<String, String>();
	private final AtomicInteger probes = new AtomicInteger();

	private HubStub() throws Exception {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		Thread t = new Thread(this::serve, "hubstub");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized HubStub start() {
		if (running == null) {
			try {
				running = new HubStub();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	/** No hub answers any more. */
	public synchronized void reset() {
		hubs.clear();
		probes.set(0);
	}

	/** A hub with this id and firmware version answers the search. */
	public synchronized void hub(String hubId, String version) {
		hubs.put(hubId, version);
	}

	/** Search probes received since the last reset. */
	public int probes() {
		return probes.get();
	}

	private synchronized String reply() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> h : hubs.entrySet()) {
			b.append(socket.getLocalAddress().getHostAddress()).append('\n').append(h.getKey()).append('\n')
					.append(h.getValue()).append('\n').append(MODEL).append('\n');
		}
		return b.toString();
	}

	private void serve() {
		byte[] buf = new byte[512];
		while (true) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				String text = new String(in.getData(), in.getOffset(), in.getLength(), StandardCharsets.US_ASCII);
				if (!text.trim().equals(PROBE)) {
					continue;
				}
				probes.incrementAndGet();
				byte[] out = reply().getBytes(StandardCharsets.US_ASCII);
				if (out.length > 0) {
					socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
