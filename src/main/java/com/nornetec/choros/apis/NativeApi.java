/*
 * Registers socket handlers that open a URL taken from the request parameters in the desktop's
 * default browser. The Steam variant first hands the URL and the fragment of a separate view URL
 * to the Steam service. After opening, it broadcasts a message telling the UI to terminate.
 * Neither handler replies to the requesting socket.
 */
package com.nornetec.choros.apis;

import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.steam.service.SteamService;

import fi.iki.elonen.NanoWebSocketServer;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NativeApi extends BaseApi {

    @Autowired
    private SteamService steamService;

    /**
     * Handlers are registered in the constructor, before steamService is injected. This works
     * because the field is read only when a handler runs.
     */
    public NativeApi() {
        addApi(this::openUrl, "/openUrl");
        addApi(this::openSteamUrl, "/openSteamUrl");
    }


    public void openUrl(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        Map<String, Object> parameters = request.getParameters();
        String url = (String) parameters.get("url");
        try {
            // new URL throws MalformedURLException, an IOException, for a string without a known
            // protocol, so that case is caught and logged as well.
            Desktop.getDesktop().browse(new URL(url).toURI());
        } catch (IOException | URISyntaxException e) {
            log.error("failed to parse url from " + url, e);
        }
    }

    public void openSteamUrl(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        Map<String, Object> parameters = request.getParameters();
        String url = (String) parameters.get("url");
        String viewUrl = (String) parameters.get("viewUrl");
        try {
            // For example, a viewUrl of page#abc passes abc. Without a # only the browse and the
            // broadcast happen.
            if (viewUrl.contains("#")) {
                steamService.setGettingDlc(url, viewUrl.substring(viewUrl.indexOf("#") + 1));
            }
            Desktop.getDesktop().browse(new URI(url));
            // Reached only if browse returns without an exception, so a failure to open skips the
            // broadcast.
            broadcastJsonResult(ChorosMessageType.TERMINATE_UI);
        } catch (IOException | URISyntaxException e) {
            log.error("failed to parse url from " + url, e);
        }
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
