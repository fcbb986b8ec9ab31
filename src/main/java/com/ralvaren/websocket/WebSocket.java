/*
 * Contract for a client websocket: connect supplies the target URI together with the observer that
 * receives open, close and message callbacks, while disconnect and isConnected act on that
 * connection.
 */
package com.ralvaren.websocket;

import java.net.URI;

/**
 * A client websocket that hands what it receives to one observer.
 */
public interface WebSocket {

	interface WebSocketConnectionObserver {

		/**
		 * Each onClose call pairs one of these kinds with a reason string.
		 */
		enum WebSocketCloseNotification {
			NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT
		}

		void onOpen();

		void onClose(WebSocketCloseNotification code, String reason);

		void onTextMessage(String payload);

		void onRawTextMessage(byte[] payload);

		void onBinaryMessage(byte[] payload);
	}

	void connect(URI wsUri, WebSocketConnectionObserver observer);

	void disconnect();

	boolean isConnected();
}
