/*
 * Groups an install listener, a WebSocket connection and a message id into one immutable value;
 * all three are fixed at construction and only read back through getters.
 */
package com.nornetec.choros.wegame.model;

import com.nornetec.choros.service.WegameInstallListener;

import fi.iki.elonen.NanoWebSocketServer;

public class InstallListenerData {
	private final WegameInstallListener listener;
	private final NanoWebSocketServer.WebSocket socket;
	/**
	 * A primitive long, so unlike the other two fields it can never be null.
	 */
	private final long messageId;

	public InstallListenerData(WegameInstallListener listener, NanoWebSocketServer.WebSocket socket, long messageId) {
		this.listener = listener;
		this.socket = socket;
		this.messageId = messageId;
	}

	public WegameInstallListener getListener() {
		return listener;
	}

	public NanoWebSocketServer.WebSocket getSocket() {
		return socket;
	}

	public long getMessageId() {
		return messageId;
	}
}
