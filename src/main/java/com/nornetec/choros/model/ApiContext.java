/*
 * Immutable pairing of the web socket a request arrived on with a temporary file, passed around as
 * one context value.
 */
package com.nornetec.choros.model;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.File;

public class ApiContext {
	private final File tempFile;
	private final NanoWebSocketServer.WebSocket webSocket;

	public ApiContext(NanoWebSocketServer.WebSocket socket, File tempFile) {
		this.tempFile = tempFile;
		this.webSocket = socket;
	}

	public File getTempFile() {
		return tempFile;
	}

	public NanoWebSocketServer.WebSocket getWebSocket() {
		return webSocket;
	}
}
