/*
 * Handler called for a websocket request whose path matched a route, with its parsed path
 * parameters.
 */
package com.nornetec.choros.apis;

import com.nornetec.choros.server.SocketRequest;

import fi.iki.elonen.NanoWebSocketServer;

interface SocketApi {

    void handle(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams);

}
