package com.ralvaren.websocket;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * WebSocket over the Java-WebSocket client. The observer is called on the looper of the thread
 * that called connect (the main looper if it has none). One socket at a time: connect does
 * nothing while the current one is open or still opening; disconnect drops it at once, so the
 * next connect opens a new one.
 */
public class WebSocketConnection implements WebSocket {

	private Client client;

	@Override
	public synchronized void connect(URI wsUri, WebSocketConnectionObserver observer) {
		if (client != null && !client.isClosed()) {
			return;
		}
		Looper looper = Looper.myLooper();
		client = new Client(wsUri, observer, new Handler(looper != null ? looper : Looper.getMainLooper()));
		client.connect();
	}

	@Override
	public synchronized void disconnect() {
		if (client != null) {
			client.close();
			client = null;
		}
	}

	@Override
	public synchronized boolean isConnected() {
		return client != null && client.isOpen();
	}

	private synchronized boolean isCurrent(Client c) {
		return client == c;
	}

	private class Client extends WebSocketClient {
		private final WebSocketConnectionObserver observer;
		private final Handler handler;

		Client(URI uri, WebSocketConnectionObserver observer, Handler handler) {
			super(uri);
			this.observer = observer;
			this.handler = handler;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			handler.post(new Runnable() {
				public void run() {
					if (isCurrent(Client.this)) {
						observer.onOpen();
					}
				}
			});
		}

		@Override
		public void onMessage(final String message) {
			handler.post(new Runnable() {
				public void run() {
					if (isCurrent(Client.this)) {
						observer.onTextMessage(message);
					}
				}
			});
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			final byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			handler.post(new Runnable() {
				public void run() {
					if (isCurrent(Client.this)) {
						observer.onBinaryMessage(data);
					}
				}
			});
		}

		@Override
		public void onClose(int code, final String reason, boolean remote) {
			final WebSocketConnectionObserver.WebSocketCloseNotification why;
			if (code == CloseFrame.NEVER_CONNECTED) {
				why = WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT;
			} else if (code == CloseFrame.NORMAL || code == CloseFrame.GOING_AWAY) {
				why = WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL;
			} else if (code == CloseFrame.PROTOCOL_ERROR || code == CloseFrame.REFUSE || code == CloseFrame.NO_UTF8) {
				why = WebSocketConnectionObserver.WebSocketCloseNotification.PROTOCOL_ERROR;
			} else if (code == CloseFrame.UNEXPECTED_CONDITION) {
				why = WebSocketConnectionObserver.WebSocketCloseNotification.SERVER_ERROR;
			} else {
				why = WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST;
			}
			handler.post(new Runnable() {
				public void run() {
					observer.onClose(why, reason);
				}
			});
		}

		@Override
		public void onError(Exception ex) {
			// onClose follows every error and reports it.
		}
	}
}
