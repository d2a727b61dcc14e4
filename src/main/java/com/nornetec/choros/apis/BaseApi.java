/*
 * Routes HTTP and WebSocket requests to handlers that subclasses register against path regexes
 * with addApi, and gives them helpers for building replies. Both handleRequest overloads resolve
 * the path through getApi, which walks the registered routes in order and returns the first whose
 * pattern matches the whole path, along with its path parameters. HTTP handlers return a NanoHTTPD
 * response. Socket handlers write their own replies, and the jsonResult overloads send
 * {messageType, messageId, message} JSON for them. The broadcast helpers wrap payloads in a
 * ChorosMessage and hand it to the injected broadcast service, so they need that injection to have
 * happened first.
 */
package com.nornetec.choros.apis;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.message.ChorosBroadcastService;
import com.nornetec.choros.model.ChorosMessage;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.util.LicenseUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWebSocketServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseApi {
    protected static final ObjectMapper mapper = JsonUtil.getCommonMapper();
    protected static final Logger log = LoggerFactory.getLogger(BaseApi.class);
    protected static final String MIME_JSON = "application/json";

    /**
     * Order matters here: getApi returns the first match, so a broad pattern registered early
     * hides any later route it also matches.
     */
    private List<RestApi> apiPaths = new ArrayList<>();

    /**
     * Used by every broadcastJsonResult overload; like any object field it is null until Spring
     * injects it.
     */
    @Autowired
    private ChorosBroadcastService broadcastService;

    /**
     * Each path becomes its own RestApi entry sharing the same handler; registering a path twice
     * keeps both entries, but only the first can ever be matched.
     */
    protected void addApi(SocketApi api, String... paths) {
        for (String path : paths) {
            apiPaths.add(RestApi.create(path, api));
        }
    }

    protected void addApi(HttpApi api, String... paths) {
        for (String path : paths) {
            apiPaths.add(RestApi.create(path, api));
        }
    }

    /**
     * An unmatched path gives 400 with an empty text body, and a match without an HTTP handler
     * gives 400 with an explanation. Otherwise the handler's response is returned unchanged, and
     * any exception becomes a 500 with an empty JSON body.
     */
    public NanoHTTPD.Response handleRequest(NanoHTTPD.IHTTPSession session, Map<String, String> headers, String handlerPath) {
        Pair<RestApi, PathParamMap<String, Object>> apiPath = getApi(handlerPath);

        if (apiPath == null) {
            log.error("http request to unsupported path {}", LicenseUtil.getScrambledMessage(handlerPath));
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "");
        }
        if (apiPath.first.httpApi == null) {
            log.error("http request to unsupported path {}, no http handler", LicenseUtil.getScrambledMessage(handlerPath));
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "REST api not supported on handler");
        }

        try {
            log.trace("invoking api {}", LicenseUtil.getScrambledMessage(handlerPath));
            // Elapsed time is truncated to whole milliseconds, e.g. 1,999,999 ns is logged as 1
            // ms.
            long start = System.nanoTime();
            NanoHTTPD.Response response = apiPath.first.httpApi.handle(apiPath.second, session);
            long end = System.nanoTime();
            log.trace("response on {} is {} with {} bytes payload",
                    LicenseUtil.getScrambledMessage(handlerPath),
                    response.getStatus(),
                    response.getHeader("content-length"));
            log.trace("call to {} took {} ms", LicenseUtil.getScrambledMessage(handlerPath), TimeUnit.NANOSECONDS.toMillis(end - start));
            return response;
        } catch (Exception e) {
            log.error("could not invoke internal handler on path {}", LicenseUtil.getScrambledMessage(handlerPath), e);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_JSON, "");
        }
    }

    /**
     * Returns null after logging an error when no route matches, so every caller must check for
     * null; path itself must not be null. Because Matcher.matches needs the whole string to match,
     * "/foo/bar" does not match a pattern "/foo".
     */
    public Pair<RestApi, PathParamMap<String, Object>> getApi(String path) {
        log.trace("searching for api path", LicenseUtil.getScrambledMessage(path));

        // An empty path or a bare query such as "?x=1" is treated as the root "/", but "/a?x=1" is
        // left as is, so its query text takes part in matching.
        if (path.length() == 0 || path.startsWith("?")) {
            path = "/";
        }

        for (RestApi apiPath : apiPaths) {
            Pattern pattern = apiPath.pattern;
            Matcher matcher = pattern.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            // The parameters come from the matcher that just succeeded, so they belong to this
            // route's pattern.
            PathParamMap<String, Object> pathParameters = apiPath.getPathMatches(matcher);
            return new Pair<>(apiPath, pathParameters);
        }

        log.error("not implemented request path {}", LicenseUtil.getScrambledMessage(path));
        return null;
    }

    /**
     * Every reply sent here carries the request's messageId so the client can pair it with its
     * request. On success nothing is sent from here, and the socket handler is responsible for its
     * own reply.
     */
    public void handleRequest(NanoWebSocketServer.WebSocket socket,
                              SocketRequest request) {
        String path = request.getRequest();
        Pair<RestApi, PathParamMap<String, Object>> apiPath = getApi(path);

        if (apiPath == null) {
            // The fallback runs only after normal lookup fails, so a registered route that matches
            // a "/x/register" path still takes precedence.
            apiPath = recognizeBrokenApiPath(path);
        }

        if (apiPath == null) {
            log.error("websocket request to unsupported path {}", LicenseUtil.getScrambledMessage(path));
            jsonResult(socket, request.getMessageId(), ChorosMessageType.BAD_REQUEST, "could not match request to service");
            return;
        }
        if (apiPath.first.socketApi == null) {
            log.error("websocket request to unsupported path {}, no web socket handler", LicenseUtil.getScrambledMessage(path));
            // A BAD_REQUEST reply is sent on the socket on this branch.
            jsonResult(socket, request.getMessageId(), ChorosMessageType.BAD_REQUEST, "web socket not supported on handler");
            return;
        }

        try {
            long start = System.nanoTime();
            apiPath.first.socketApi.handle(socket, request, apiPath.second);
            long end = System.nanoTime();
            log.debug("call to {}{} took {} ms", LicenseUtil.getScrambledMessage(request.getService()),
                      LicenseUtil.getScrambledMessage(request.getRequest()),
                      TimeUnit.NANOSECONDS.toMillis(end - start));
        } catch (Exception e) {
            log.error("could not invoke internal handler on path {}", LicenseUtil.getScrambledMessage(path), e);
            // Any exception from a socket handler is logged and answered with an ERROR reply.
            jsonResult(socket, request.getMessageId(), ChorosMessageType.ERROR, ImmutableMap.of("errorType", "INTERNAL_ERROR"));
        }
    }

    public ChorosMessage getMessage() {
        return null;
    }

    /**
     *  Maps request paths of the form /<anything>/register to the license key register api.
     */
    private Pair<RestApi, PathParamMap<String, Object>> recognizeBrokenApiPath(String path) {
        // "/abc/register" and "/a/b/register" both match, because '.' also matches '/'.
        // "/register" does not, since ".+" needs at least one character. This returns null if no
        // route matches "/LICENSE_KEY/register" either.
        if (Pattern.matches("/.+/register", path)) {
            return getApi("/LICENSE_KEY/register");
        }
        return null;
    }

    protected void jsonResult(NanoWebSocketServer.WebSocket socket,
                              long messageId,
                              ChorosMessageType messageType) {
        ImmutableMap<String, Object> map = ImmutableMap.of(
                "messageType", messageType,
                "messageId", messageId
            );

        sendMessage(socket, map);
    }

    /**
     * IOException from send is rethrown unchecked, so it propagates out of whichever handler or
     * jsonResult call triggered it.
     */
    private void sendMessage(NanoWebSocketServer.WebSocket socket, ImmutableMap<String, Object> map) {
        try {
            String messageStr = JsonUtil.serialize(map);
            log.trace("sending {} to client", msgToLog(messageStr));
            socket.send(messageStr);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected void jsonResult(NanoWebSocketServer.WebSocket socket,
                              long messageId,
                              ChorosMessageType messageType,
                              Object message) {

        // Guava's ImmutableMap.of rejects null values, so a null message is sent through the
        // overload that omits the "message" key.
        if (message == null) {
            jsonResult(socket, messageId, messageType);
            return;
        }

        ImmutableMap<String, Object> map = ImmutableMap.of(
                "messageType", messageType,
                "messageId", messageId,
                "message", message
            );

        sendMessage(socket, map);
    }

    /**
     * The status is always 200 with a JSON body, even when messageType marks an error. Here
     * message must be non-null, because ImmutableMap.of rejects nulls.
     */
    protected NanoHTTPD.Response jsonResult(ChorosMessageType messageType,
                                        long messageId,
                                        Object message) {

        ImmutableMap<String, Object> map = ImmutableMap.of(
                "messageType", messageType,
                "messageId", messageId,
                "message", message
                                                          );

        String messageStr = JsonUtil.serialize(map);
        log.trace("sending {} to client", msgToLog(messageStr));
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_JSON, messageStr);
    }

    /**
     * A 1000-char message becomes its first 502 chars, then "...", then its last 10 chars, which
     * is 515 chars in all. Messages of 512 chars or fewer pass through whole, and either way the
     * result goes through getScrambledMessage.
     */
    private String msgToLog(String messageStr) {
        int MAX_MESSAGE_LENGTH = 512;
        if (messageStr.length() > MAX_MESSAGE_LENGTH) {
            StringWriter sw = new StringWriter();
            sw.append(messageStr.substring(0, MAX_MESSAGE_LENGTH - 10));
            sw.append("...");
            sw.append(messageStr.substring(messageStr.length() - 10));
            messageStr = sw.toString();
        }
        return LicenseUtil.getScrambledMessage(messageStr);
    }

    /**
     * Broadcasts use message id 0 rather than the id of any request.
     */
    protected void broadcastProgress(String progressType, String dialogType) {
        broadcastJsonResult(0, ChorosMessageType.PROGRESS, ImmutableMap.of("progressType", progressType, "dialogType", dialogType));
    }

    protected void broadcastError(String errorType) {
        broadcastJsonResult(0, ChorosMessageType.ERROR, ImmutableMap.of("errorType", errorType));
    }

    /**
     * The full printed stack trace goes under the "stack" key.
     */
    protected void broadcastError(String errorType, Exception e) {
        StringWriter stackWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stackWriter));
        String stackMessage = stackWriter.toString();

        broadcastJsonResult(0, ChorosMessageType.ERROR, ImmutableMap.of("errorType", errorType, "stack", stackMessage));
    }

    /**
     * The plain message goes under the same "stack" key that the exception overload uses.
     */
    protected void broadcastError(String errorType, String message) {
        broadcastJsonResult(0, ChorosMessageType.ERROR, ImmutableMap.of("errorType", errorType, "stack", message));
    }

    /**
     * The error is sent as HTTP 200 with an ERROR messageType. The logged text goes through
     * getScrambledMessage but is not shortened by msgToLog.
     */
    protected NanoHTTPD.Response jsonError(long messageId,
                                        String errorType) {


        ImmutableMap<String, Object> map = ImmutableMap.of(
                "messageType", ChorosMessageType.ERROR,
                "messageId", messageId,
                "message", ImmutableMap.of("errorType", errorType)
                                                          );

        String messageStr = JsonUtil.serialize(map);
        log.trace("sending {} to client", LicenseUtil.getScrambledMessage(messageStr));
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_JSON, messageStr);
    }

    protected void broadcastProgressCompleted() {
        // No payload: null is passed on to ChorosMessage as the message.
        broadcastJsonResult(0, ChorosMessageType.PROGRESS_END, null);
    }

    protected void broadcastJsonResult(ChorosMessageType messageType) {
        broadcastService.sendMessage(new ChorosMessage(messageType));
    }

    protected void broadcastJsonResult(ChorosMessageType messageType,
                                       Object message) {
        broadcastService.sendMessage(new ChorosMessage(messageType, message));
    }

    protected void broadcastJsonResult(long messageId,
                                       ChorosMessageType messageType,
                                       Object message) {
        broadcastService.sendMessage(new ChorosMessage(messageType, messageId, message));
    }

    protected NanoHTTPD.Response okResponse(NanoWebSocketServer.WebSocket socket) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_JSON, "");
    }

    protected NanoHTTPD.Response errorResponse(NanoWebSocketServer.WebSocket socket) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_JSON, "");
    }

    protected NanoHTTPD.Response noContent() {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_JSON, "");
    }

    protected NanoHTTPD.Response jsonResult(NanoWebSocketServer.WebSocket socket, String json) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, MIME_JSON, json);
    }

    protected NanoHTTPD.Response badRequest(NanoWebSocketServer.WebSocket socket) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, MIME_JSON, "");
    }

    /**
     * Only null falls back to defValue. Any non-numeric text, including "", makes Integer.parseInt
     * throw NumberFormatException.
     */
    protected static int integer(String value, int defValue) {
        if (value != null) {
            return Integer.parseInt(value);
        }
        return defValue;
    }

    protected static String string(String value, String defValue) {
        return value == null ? defValue : value;
    }

    /**
     * The delimiter is a regex, as String.split requires, so "." must be escaped. Trailing empty
     * fields are dropped: "a,b," split on "," gives ["a","b"].
     */
    protected static String[] array(String value, String delimiter) {
        if (Strings.isNullOrEmpty(value)) {
            return new String[]{};
        }
        return value.split(delimiter);
    }

    /**
     * The cast is unchecked, so element types are not verified and a wrong element type only fails
     * when it is read. Anything that is not a List, null included, gives an empty immutable list.
     */
    protected static <T> List<T> list(Object value) {
        if (value instanceof List) {
            return (List<T>)value;
        }
        return ImmutableList.of();
    }

    /**
     * The cast is unchecked, so key and value types are not verified. Anything that is not a Map,
     * null included, gives an empty immutable map.
     */
    protected static Map<String, Object> map(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>)value;
        }
        return ImmutableMap.of();
    }
}
