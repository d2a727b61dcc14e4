/*
 * Runs an HTTP and WebSocket server on the loopback address at a port the OS picks, and routes
 * each request to one of the injected API handlers. startServer may enable TLS first, then calls
 * start, which builds the path-to-handler map, binds, and publishes the real port through
 * ApplicationData; it then opens the UI page unless in hosted mode. HTTP requests are matched by
 * path prefix in serve, while WebSocket messages are parsed into SocketRequest objects and run on
 * a thread pool by the handler whose key equals the request's service. openWebSocket and onClose
 * register and remove connections with the broadcast service.
 */
package com.nornetec.choros.server;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.apis.BaseApi;
import com.nornetec.choros.apis.BenchmarkRunApi;
import com.nornetec.choros.apis.ChopsApi;
import com.nornetec.choros.apis.ClientStateApi;
import com.nornetec.choros.apis.DevicesApi;
import com.nornetec.choros.apis.HandshakeApi;
import com.nornetec.choros.apis.LicenseApi;
import com.nornetec.choros.apis.NativeApi;
import com.nornetec.choros.apis.ProductStateApi;
import com.nornetec.choros.apis.ResultStorageApi;
import com.nornetec.choros.apis.SettingsApi;
import com.nornetec.choros.apis.StaticResourceApi;
import com.nornetec.choros.apis.StressTestApi;
import com.nornetec.choros.apis.SystemInfoApi;
import com.nornetec.choros.apis.WegameApi;
import com.nornetec.choros.message.ChorosBroadcastService;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.SystemInfoServiceImpl;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.LicenseUtil;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLServerSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * NanoWsd server implementation.
 */
@Component
public class ChorosServer extends NanoWebSocketServer {

    private static final Logger logger = LoggerFactory.getLogger(ChorosServer.class);

    /**
     * Shared zero-length payload used for every ping sent by safeWebSocketPing.
     */
    private static final byte [] EMPTY_PAYLOAD = new byte[0];

    @Autowired
    private NativeApi nativeApi;

    @Autowired
    private StressTestApi stressTestApi;

    @Autowired
    private ResultStorageApi resultApi;

    @Autowired
    private BenchmarkRunApi benchmarkRunApi;

    @Autowired
    private ProductStateApi productStateApi;

    @Autowired
    private DevicesApi devicesApi;

    @Autowired
    private ClientStateApi clientStateApi;

    @Autowired
    private SettingsApi settingsApi;

    @Autowired
    private HandshakeApi handshakeApi;

    @Autowired
    private ChopsApi chopsApi;

    @Autowired
    private StaticResourceApi resourceApi;

    @Autowired
    private LicenseApi licenseApi;

    @Autowired
    private SystemInfoApi systemInfoApi;

    @Autowired
    private ChorosBroadcastService chorosBroadcastService;

    @Autowired
    private WegameApi wegameApi;

    @Autowired
    private SystemInfoService systemInfoService;

    /**
     * Built in start(); it stays null until then, so serve or getRequestHandler running before
     * start would throw a NullPointerException on keySet().
     */
    private ImmutableMap<String, BaseApi> fandangoRequestHandlers;

    public ChorosServer() {
        // The host name "loopback" is resolved by getInetAddressFor below to the loopback address,
        // and port 0 makes the bound socket take a free ephemeral port.
        super("loopback", 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InetAddress getInetAddressFor(String hostname) {
        // Any other host name falls through to NanoHTTPD's normal resolution.
        if ("loopback".equals(hostname)) {
            return InetAddress.getLoopbackAddress();
        } else {
            return super.getInetAddressFor(hostname);
        }
    }

    @Override
    public void start() throws IOException {
        // Guava's ImmutableMap keeps insertion order, and serve tests prefixes in that order, so
        // "/" must stay last: it matches every URI and would otherwise take requests meant for the
        // versioned prefixes.
        fandangoRequestHandlers = ImmutableMap.<String, BaseApi>builder()
                .put("/v1/native", nativeApi)
                .put("/v1/result", resultApi)
                .put("/v1/run", benchmarkRunApi)
                .put("/v1/stress-test", stressTestApi)
                .put("/v1/settings", settingsApi)
                .put("/v1/product-state", productStateApi)
                .put("/v1/devices", devicesApi)
                .put("/v1/client-state", clientStateApi)
                .put("/v1/chops", chopsApi)
                .put("/v1/handshake", handshakeApi)
                .put("/v1/license", licenseApi)
                .put("/v1/systeminfo", systemInfoApi)
                .put("/v1/wegame", wegameApi)
                .put("/", resourceApi)
                .build();

        // The argument is the socket read timeout, and 0 means reads never time out.
        super.start(0);

        // The real port is known only after binding, so it is published here for other components.
        ApplicationData.setPort(getListeningPort());
    }


    /** {@inheritDoc} */
    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        logger.trace("{} request on path {}", session.getMethod(), session.getUri());

        //delegate request to web socket if needed
        if (isWebsocketRequested(session)) {
            // Upgrade requests go to NanoWebSocketServer, which calls openWebSocket and later the
            // on* callbacks.
            return super.serve(session);
        }

        final ImmutableMap<String, String> headers = ImmutableMap.copyOf(session.getHeaders());
        final String path = session.getUri();

        for (String handlerPrefix : fandangoRequestHandlers.keySet()) {
            if (path.startsWith(handlerPrefix)) {
                // The handler receives the path with the prefix removed. For example,
                // "/v1/settings/app" becomes "/app" for settingsApi, and "/view.html" falls
                // through to "/" and becomes "view.html".
                final String handlerPath = path.substring(handlerPrefix.length());
                final BaseApi requestHandler = fandangoRequestHandlers.get(handlerPrefix);
                final Response response = requestHandler.handleRequest(session, headers, handlerPath);

                // Every routed response gets no-cache headers and a wildcard CORS origin, whatever
                // the handler returned.
                response.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
                response.addHeader("Pragma", "no-cache");
                response.addHeader("Access-Control-Allow-Origin", "*");

                return response;
            }
        }

        logger.warn("service unavailable '{}'", path);
        // Reached only if no prefix matches, which needs a URI that does not start with "/".
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "");
    }


    /**
     * Unlike serve, the match needs the service to equal a key exactly, so "/v1/result/x" finds
     * nothing and "/" matches only a service of "/". The method returns null on no match, and
     * onMessage then drops the request after this method logs an error. Service and request are
     * passed through LicenseUtil.getScrambledMessage before they are logged.
     */
    private synchronized BaseApi getRequestHandler(SocketRequest socketRequest) {
        logger.trace("searching handler for path {}{}",
                LicenseUtil.getScrambledMessage(socketRequest.getService()),
                LicenseUtil.getScrambledMessage(socketRequest.getRequest()));
        for (String handlerPrefix : fandangoRequestHandlers.keySet()) {
            if (socketRequest.getService().equals(handlerPrefix)) {
                return fandangoRequestHandlers.get(handlerPrefix);
            }
        }

        logger.error("missing handler for path {}{}",
                LicenseUtil.getScrambledMessage(socketRequest.getService()),
                LicenseUtil.getScrambledMessage(socketRequest.getRequest()));
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected void onPong(WebSocket socket, WebSocketFrame pongFrame) {}

     /**
      * The cached pool creates threads as needed, so messages from one connection can be handled
      * at the same time and finish out of order.
      */
     ExecutorService executorService = Executors.newCachedThreadPool();
     int counter = 0;

    /** {@inheritDoc} */
    @Override
    protected void onMessage(WebSocket socket, WebSocketFrame messageFrame) {

        // Looks up the id that openWebSocket registered for this socket.
        final UUID connectionId = chorosBroadcastService.getConnectionId(socket);


        logger.trace("received {} bytes on connection {}",
                messageFrame.getBinaryPayload().length, connectionId);

        try {
            // A null result closes the connection with ProtocolError. A Throwable raised here is
            // only logged below, and the connection stays open.
            final SocketRequest socketRequest = JsonUtil.deserialize(messageFrame.getTextPayload(), SocketRequest.class);
            if (socketRequest == null) {
                socket.close(WebSocketFrame.CloseCode.ProtocolError, "Invalid request", false);
                return;
            }

            // The handler runs on a pool thread, so onMessage returns at once. Exceptions thrown
            // inside the task are not caught by the surrounding try.
            executorService.execute(()-> {
                // Stamps the originating connection on the request before the handler sees it.
                socketRequest.setConnectionId(connectionId);
                BaseApi requestHandler = getRequestHandler(socketRequest);
                if (requestHandler != null) {
                    requestHandler.handleRequest(socket, socketRequest);
                }
            });

        } catch (Throwable t) {
            logger.error("handle failed on connection {}, problem type: {}, message: {}",
                    connectionId, t.getClass().getSimpleName(), t.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onClose(WebSocket socket, WebSocketFrame.CloseCode code, String reason,
                           boolean initiatedByRemote) {
        logger.trace("[ws] onClose code: {}, reason:{}, initiatedByRemote:{}", code, reason,
                initiatedByRemote);
        // Removes the socket that openWebSocket added.
        chorosBroadcastService.removeWebSocket(socket);
    }

    /** {@inheritDoc} */
    @Override
    protected void onException(WebSocket socket, IOException e) {
        // Only logged; any cleanup happens in onClose.
        logger.trace("[ws] connection problem: {}", e);
    }

    /** {@inheritDoc} */
    @Override
    public WebSocket openWebSocket(IHTTPSession handshake) {
        // Each connection gets a new random id, and the broadcast service maps the socket to it.
        final UUID connectionId = UUID.randomUUID();
        logger.trace( "web socket connected using key {}", connectionId );
        final WebSocket ws = new WebSocket(this, handshake);
        chorosBroadcastService.addWebSocket(ws, connectionId);

        return ws;
    }

    private void safeWebSocketPing(WebSocket websocket) {
        try {
            websocket.ping(EMPTY_PAYLOAD);
        } catch (IOException e) {
            // A "socket closed" message is logged without a stack trace, and other failures are
            // logged with one.
            if ("socket closed".equalsIgnoreCase(e.getMessage())) {
                logger.error("unable to ping, socket closed");
            } else {
                logger.error("unable to ping", e);
            }
        }
    }

    /**
     * Both install locations are checked in turn, so if both exist the second (x86) path wins. The
     * returned path is wrapped in double quotes and stays empty when neither file exists.
     * Exceptions are logged and leave the value as it was.
     */
    @SystemInfoServiceImpl.SuppressFBWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")
    private final String getChromeExe() {
        String pathFinal = "";
        String pathChrome = "\"C:\\Program Files\\Google\\Chrome\\Application\\chrome.exe\"";
        String pathx86Chrome = "\"C:\\Program Files (x86)\\Google\\Chrome\\Application\\chrome.exe\"";

        try {
            if(Files.exists(Paths.get("C:\\Program Files\\Google\\Chrome\\Application\\chrome.exe"))){
                pathFinal = pathChrome;
            }

            if(Files.exists(Paths.get("C:\\Program Files (x86)\\Google\\Chrome\\Application\\chrome.exe"))){
                pathFinal = pathx86Chrome;
            }

            if(pathFinal.isEmpty()){
                logger.error("No chrome.exe found!");
            }

        } catch (Exception e) {
            logger.error("chrome.exe error: {}", e);
        }

        return pathFinal;
    }

    public void startServer(boolean inHostedMode) throws IOException {
        // secure is always true here, so protocol is always "https:" and the TLS block always
        // runs.
        boolean secure = Boolean.TRUE;
        String protocol = (secure ? "https:" : "http:");

        if (secure) {
            //makeSecure has to be called before the server is started
            try {
                final SSLServerSocketFactory sslSocketFactory;
			// Loads the keystore from the classpath resource "/keystore.jks". If this fails, the
			// stack trace is printed and startup continues with start().
			sslSocketFactory = makeSSLSocketFactory("/keystore.jks", "password".toCharArray());
			makeSecure(sslSocketFactory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Builds the handler map and binds. getListeningPort is valid for building the URL only
        // after this call.
        start();

        //In hosted mode no browser is opened here
        if (!inHostedMode) {
            //todo: the client platform may not really be the current platform, so it would
            //possibly be better to inject/autowire some kind of service?
            if (Version.Platform.currentPlatform() == Version.Platform.WINDOWS_DESKTOP) {
                //Start chrome app mode in incognito mode.
                String exec = getChromeExe() + " --app=" + protocol + "//"
                        + getInetAddressFor("loopback").getHostAddress() + ":"
                        + getListeningPort() + "/view.html "
                        + "--user-data-dir=c:\\chrome_data_dir " //NOSONAR
                        + "--incognito "
                        + "--noerrdialogs "
                        + "--disable-domain-reliability "
                        + "--disable-default-apps "
                        + "--disable-component-update "
                        + "--disable-extensions "
                        + "--disable-local-storage "
                        + "--disable-prompt-on-repost "
                        + "--disable-quic "
                        + "--disable-sync "
                        + "--ignore-certificate-errors "
                        + "--disable-preconnect "
                        + "--no-sandbox "
                        + "--no-proxy-server "
                        + "--no-first-run "
                        + "--no-pings "
                        + "--enable-direct-write "
                        + "--renderer-process-limit=1";
                Runtime.getRuntime().exec(exec);
            } else {
                //other platforms: let the system "open" command show the page
                Runtime.getRuntime().exec("open "
                        + protocol + "//" + getInetAddressFor("loopback").getHostAddress() + ":" + getListeningPort()
                        + "/view.html");
            }
        }

        //Some debug info.
        System.err.println("Choros"
            + " listening at " + protocol + "//"
            + getInetAddressFor("loopback").getHostAddress() + ":"
            + getListeningPort() + "/view.html");
        // Logs the same URL that was written to stderr just above.
        logger.trace("Server listening at " + protocol + "//"
            + getInetAddressFor("loopback").getHostAddress() + ":"
            + getListeningPort() + "/view.html");
    }


}
