/*
 * Immutable bundle of a Steam install listener, the web socket it belongs to and a message ID, so
 * all three can be passed around and read together.
 */
package com.nornetec.choros.steam.model;

import com.nornetec.choros.service.SteamInstallListener;

import fi.iki.elonen.NanoWebSocketServer;

public class InstallListenerData {
    private final SteamInstallListener listener;
    private final NanoWebSocketServer.WebSocket socket;
    private final long messageId;

    public InstallListenerData(SteamInstallListener listener, NanoWebSocketServer.WebSocket socket, long messageId) {
        this.listener = listener;
        this.socket = socket;
        this.messageId = messageId;
    }

    public SteamInstallListener getListener() {
        return listener;
    }

    public NanoWebSocketServer.WebSocket getSocket() {
        return socket;
    }

    public long getMessageId() {
        return messageId;
    }
}
