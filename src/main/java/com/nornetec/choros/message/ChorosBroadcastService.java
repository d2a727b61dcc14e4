/*
 * Sends JSON-serialised messages to every registered NanoHTTPD web socket, each mapped to a
 * connection UUID. addWebSocket registers a socket and publishes the whole map to ApplicationData.
 * removeWebSocket takes a socket out, and sendMessage also calls it for any socket whose send
 * throws IOException. sendMessage always works on a fresh snapshot from getWebSockets. When no
 * client is connected, only SOFTWARE_UPDATE_AVAILABLE messages are queued, and the next call that
 * finds a client sends the queue before its own message.
 */
package com.nornetec.choros.message;

import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.model.ChorosMessage;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.collect.ImmutableList;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ChorosBroadcastService {

	private static final Logger logger = LoggerFactory.getLogger(ChorosBroadcastService.class);

	/**
	 * getConnectionId reads this map without taking the monitor held by the synchronized methods,
	 * and the concurrent map keeps that unsynchronised read consistent.
	 */
	private Map<NanoWebSocketServer.WebSocket, UUID> webSockets = new ConcurrentHashMap<>();
	/**
	 * Messages held back while no socket was registered; sendMessage empties the list only after
	 * trying to deliver every entry to the sockets present at that moment.
	 */
	private List<ChorosMessage> messagesNotSent = new ArrayList<>();

	public synchronized void addWebSocket(NanoWebSocketServer.WebSocket webSocket, UUID connectionId) {
		webSockets.put(webSocket, connectionId);
		ApplicationData.setWebSockets(webSockets);
	}

	public synchronized List<NanoWebSocketServer.WebSocket> getWebSockets() {
		// Returns an immutable copy, so the send loops can call removeWebSocket on a failed socket
		// without disturbing their own iteration.
		return ImmutableList.copyOf(webSockets.keySet());
	}

	public void sendMessage(final ChorosMessage message) {
		String json = null;
		Collection<NanoWebSocketServer.WebSocket> sockets = getWebSockets();
		if (sockets.size() == 0) {
			// Without connected clients only update notifications are kept for later delivery
			if (message.getMessageType() == ChorosMessageType.SOFTWARE_UPDATE_AVAILABLE) {
				messagesNotSent.add(message);
			}
			return;
		}

		// Queued messages go out before the current one, so clients receive them in the order they
		// were submitted.
		if (messagesNotSent.size() > 0) {
			for (ChorosMessage msg : messagesNotSent) {
				// Reset per queued message, so each message is serialised once, on the first
				// socket, and that JSON is reused for the remaining sockets.
				json = null;
				for (NanoWebSocketServer.WebSocket webSocket : getWebSockets()) {

					if (json == null) {
						json = JsonUtil.serializeObjectToJsonString(msg);
						logger.trace("sending message: {}", json);
					}

					try {
						webSocket.send(json);
					} catch (IOException e) {
						logger.error("failed to send message to client");
						// The socket is dropped from the map; because the snapshot is taken again
						// for each queued message, later messages skip it.
						removeWebSocket(webSocket);
					}
				}
			}
			// The queue is cleared even when some sends failed, so a message is never retried on a
			// later call.
			messagesNotSent.clear();
		}

		// Reset so the current message is serialised afresh rather than reusing the last queued
		// message's JSON.
		json = null;
		for (NanoWebSocketServer.WebSocket webSocket : getWebSockets()) {

			if (json == null) {
				json = JsonUtil.serializeObjectToJsonString(message);
				logger.trace("sending message: {}", json);
			}

			try {
				webSocket.send(json);
			} catch (IOException e) {
				logger.error("failed to send message to client");
				removeWebSocket(webSocket);
			}
		}
	}

	public synchronized void removeWebSocket(NanoWebSocketServer.WebSocket webSocket) {
		webSockets.remove(webSocket);
	}

	/**
	 * Returns null for a socket that was never added or has already been removed.
	 */
	public UUID getConnectionId(NanoWebSocketServer.WebSocket webSocket) {
		return webSockets.get(webSocket);
	}
}
