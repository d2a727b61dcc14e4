/*
 * Registers a socket handler that returns the curated settings for one test. The path segment is
 * read as text and used as the Java constant name to look up the test. The settings for that test
 * are sent back under the CURATED_SETTINGS type, tagged with the request's message id and echoing
 * the test name.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.ProductStateService;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoWebSocketServer;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CuratedSettingsApi extends BaseApi {

    @Autowired
    private ProductStateService productStateService;

    @PostConstruct
    public void init() {
        addApi(this::curatedSettings, "/{testAndPreset:text}");
    }

    public void curatedSettings(
            NanoWebSocketServer.WebSocket socket,
            SocketRequest request,
            PathParamMap<String, Object> pathParams) {
        // The key matches the placeholder name registered in init.
        String testName = ((String) pathParams.get("testAndPreset"));
        jsonResult(
                socket,
                request.getMessageId(),
                ChorosMessageType.CURATED_SETTINGS,
                ImmutableMap.of("testName", testName, "settings", productStateService.getCuratedSettings(TestDb.getTestByJavaConstantName(testName))));
    }
}
