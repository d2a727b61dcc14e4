/*
 * Answers a settings request for the test or preset named in the path with that test's settings
 * from ProductStateService. The first request on each socket also gets the full product state
 * first. Sockets are tracked in a weak set so closed sockets can be collected.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.ProductStateService;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoWebSocketServer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SettingsApi extends BaseApi {

    @Autowired
    private ProductStateService productStateService;
    @Autowired
    private ChopsApi chopsApi;

    /**
     * Weak keys stop this set from keeping sockets reachable; the synchronized backing map
     * serialises concurrent add calls.
     */
    private final Set<NanoWebSocketServer.WebSocket> productStateSent =
            Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

    @PostConstruct
    public void init() {
        addApi(this::settings, "/{testAndPreset:text}");
    }

    public void settings(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        String testName = (String) pathParams.get("testAndPreset");
        TestAndPresetType tpt = TestDb.getTestByJavaConstantName(testName);
        // add returns true only for a socket not yet seen, so the product state goes out once per
        // socket, before the settings and with the same message id.
        if (productStateSent.add(socket)) {
            jsonResult(socket, request.getMessageId(), ChorosMessageType.PRODUCT_STATE,
                    productStateService.getProductState(chopsApi.getChopsClient().getState(), true));
        }

        jsonResult(socket, request.getMessageId(), ChorosMessageType.SETTINGS, ImmutableMap.of(
                "testName", testName, "settings", productStateService.getSettings(tpt, chopsApi.getChopsClient().getState(), false, false, false)));
    }

}
