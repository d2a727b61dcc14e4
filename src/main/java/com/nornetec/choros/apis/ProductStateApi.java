/*
 * Serves websocket routes that report the product state, change a test's output configuration and
 * override the license type. Each handler reads the current client state from ChopsApi, asks
 * ProductStateService to build a ProductState from it, and sends the result with BaseApi's
 * jsonResult or broadcastJsonResult. changeGpuSelection first writes the version, quality,
 * resolution, GPU and display choices through GpuService. It then broadcasts the new product state
 * and answers the caller with the test's settings. stateUpdated lets other code push a fresh
 * product state without a request.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.DlssQuality;
import com.nornetec.arielle.model.types.DlssResolution;
import com.nornetec.arielle.model.types.DlssVersion;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.choros.model.state.ProductState;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.model.type.MonitorInfo;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.GpuService;
import com.nornetec.choros.service.ProductStateService;
import com.nornetec.choros.service.SystemInfoService;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoWebSocketServer;

import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProductStateApi extends BaseApi {

    private final ProductStateService productStateService;
    private final ChopsApi chopsStateApi;
    private final GpuService gpuService;
    private final SystemInfoService systemInfoService;

    @Autowired
    public ProductStateApi(ProductStateService productStateService, ChopsApi chopsStateApi,
            GpuService gpuService, SystemInfoService systemInfoService) {
        this.productStateService = productStateService;
        this.chopsStateApi = chopsStateApi;
        this.gpuService = gpuService;
        this.systemInfoService = systemInfoService;
        // Routes are registered in the constructor, so they exist as soon as the bean is built;
        // the name inside {licenseType:text} is the key overrideLicenseType reads from pathParams.
        addApi(this::productState, "/");
        addApi(this::changeGpuSelection, "/changeOutputConfiguration");
        addApi(this::overrideLicenseType, "/override/{licenseType:text}");

    }

    /**
     * Replies only to the requesting socket, tagged with that request's message id.
     */
    public void productState(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        ProductState productState = productStateService.getProductState(chopsStateApi.getChopsClient().getState());
        jsonResult(socket, request.getMessageId(), ChorosMessageType.PRODUCT_STATE, productState);
    }

    /**
     * Request parameters are cast straight to String. testName is looked up in TestDb for every
     * GpuService call, while gpuluid and displayid are optional.
     */
    public void changeGpuSelection(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        Map<String, Object> parameters = request.getParameters();
        String gpuLuid = (String) parameters.get("gpuluid");
        String displayName = (String) parameters.get("displayid");
        String testName = (String) parameters.get("test");
        // testVersion stays null unless the request carries "version", so the quality and
        // resolution branches below, which compare it with versions 3, 2.1 or 1.0, only run when a
        // version is sent.
        String testVersion = null;
        boolean resolutionChanged = false;
        boolean versionChanged = false;

        if (parameters.containsKey("version")) {
            TestAndPresetType tpt = TestDb.getTestByJavaConstantName(testName);
            String currentVersion = gpuService.getVersion(tpt);
            testVersion = (String) parameters.get("version");
            // The sent version is stored even when it equals the current one; versionChanged only
            // decides whether the preset defaults below replace quality and resolution.
            versionChanged = !testVersion.equals(currentVersion);
            gpuService.setVersion(TestDb.getTestByJavaConstantName(testName), testVersion, true);
        }
        if (versionChanged) {
            TestAndPresetType tpt = TestDb.getTestByJavaConstantName(testName);
            // A version change resets the dependent settings: 1.0 gets 2560x1440 with quality
            // untouched, 2.1 gets Performance at 2560x1440, and any other version, 3 included,
            // gets Performance at 3840x2160.
            if( testVersion.equals(DlssVersion.VERSION_1_0.getValue())) {
                gpuService.setResolution(tpt, DlssResolution.RESOLUTION_2560_1440.getValue());
            } else if( testVersion.equals(DlssVersion.VERSION_2_1.getValue())) {
                gpuService.setQuality(tpt, DlssQuality.PERFORMANCE.getValue());
                gpuService.setResolution(tpt, DlssResolution.RESOLUTION_2560_1440.getValue());
            } else {
                gpuService.setQuality(tpt, DlssQuality.PERFORMANCE.getValue());
                gpuService.setResolution(tpt, DlssResolution.RESOLUTION_3840_2160.getValue());
            }
        } else {
            // Reached when the version is unchanged; for 2.1 or 3, both quality and resolution
            // must be sent for either one to be applied.
            if (parameters.containsKey("quality") && parameters.containsKey("resolution") && (DlssVersion.VERSION_3.getValue().equals(testVersion) 
                    || DlssVersion.VERSION_2_1.getValue().equals(testVersion)) ) {
                TestAndPresetType tpt = TestDb.getTestByJavaConstantName(testName);
                String quality = (String) parameters.get("quality");

                String currentResolution = gpuService.getResolution(tpt);
                // An empty stored resolution falls back to the default the version-change branch
                // would pick, so a first request is compared against 2560x1440 for 2.1 and
                // 3840x2160 for 3.
                if (currentResolution.isEmpty()) {
                    currentResolution = testVersion.equals(DlssVersion.VERSION_2_1.getValue()) ?
                            DlssResolution.RESOLUTION_2560_1440.getValue() : DlssResolution.RESOLUTION_3840_2160.getValue();
                }
                String resolution = (String) parameters.get("resolution");
                resolutionChanged = !resolution.equals(currentResolution);
                gpuService.setQuality(tpt, quality);
                gpuService.setResolution(tpt, resolution);
                // When the resolution moved, the client's quality is overwritten with the preset
                // for the new resolution. For example, switching from 3840x2160 to 7680x4320
                // stores Ultra Performance whatever quality was sent, while an unlisted resolution
                // keeps the sent quality.
                if( resolutionChanged ) {
                    if( resolution.equals(DlssResolution.RESOLUTION_1920_1080.getValue())) {
                        gpuService.setQuality(tpt, DlssQuality.QUALITY.getValue());
                    } else if( resolution.equals(DlssResolution.RESOLUTION_2560_1440.getValue())) {
                        gpuService.setQuality(tpt, DlssQuality.PERFORMANCE.getValue());
                    } else if( resolution.equals(DlssResolution.RESOLUTION_3840_2160.getValue())) {
                        gpuService.setQuality(tpt, DlssQuality.PERFORMANCE.getValue());
                    } else if( resolution.equals(DlssResolution.RESOLUTION_7680_4320.getValue())) {
                        gpuService.setQuality(tpt, DlssQuality.ULTRA_PERFORMANCE.getValue());
                    } 
                }
            } else if (parameters.containsKey("resolution") && DlssVersion.VERSION_1_0.getValue().equals(testVersion)) {
                // Version 1.0 has no quality setting, so only the resolution is written in this
                // branch.
                TestAndPresetType tpt = TestDb.getTestByJavaConstantName(testName);
                String currentResolution = gpuService.getResolution(tpt);
                if (currentResolution.isEmpty()) {
                    currentResolution = DlssResolution.RESOLUTION_2560_1440.getValue();
                }
                String resolution = (String) parameters.get("resolution");
                resolutionChanged = !resolution.equals(currentResolution);
                if( !resolutionChanged ) {
                    gpuService.setResolution(tpt, DlssResolution.RESOLUTION_2560_1440.getValue());
                } else {
                    gpuService.setResolution(tpt, resolution);
                }
            }
        }
        if (gpuLuid != null) {
            // gpuluid arrives as a decimal string; Long.parseLong throws NumberFormatException if
            // it is not one.
            gpuService.selectGpu(TestDb.getTestByJavaConstantName(testName), Long.parseLong(gpuLuid));
        }
        if (displayName != null) {
            // A display name that SystemInfoService does not know is ignored without error.
            Optional<MonitorInfo> optional = systemInfoService.getDisplayInfoByName(displayName);
            if (optional.isPresent()) {
                gpuService.selectDisplay(TestDb.getTestByJavaConstantName(testName), optional.get().getDeviceId());
            }
        }

        // The product state is rebuilt after all writes so the broadcast reflects them; the caller
        // then also gets the test's settings, with versionChanged passed through to getSettings.
        ProductState productState = productStateService.getProductState(chopsStateApi.getChopsClient().getState());
        broadcastJsonResult(ChorosMessageType.PRODUCT_STATE, productState);
        // ImmutableMap.of rejects null values, so a request without "test" cannot produce a reply
        // here.
        jsonResult(socket, request.getMessageId(), ChorosMessageType.SETTINGS, ImmutableMap.of(
                "testName", testName, 
                "settings", productStateService.getSettings(TestDb.getTestByJavaConstantName(testName), 
                        chopsStateApi.getChopsClient().getState(), versionChanged, false, false)));

    }

    /**
     * Builds the same state the handlers send, for callers outside the websocket routes.
     */
    public ProductState getProductState() {
        return productStateService.getProductState(chopsStateApi.getChopsClient().getState());
    }

    public void overrideLicenseType(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        LicenseType licenseType = null;
        try {
            // A missing or unrecognised licenseType makes valueOf throw; the exception is
            // swallowed and null is passed to setOverrideLicenseType.
            licenseType = LicenseType.valueOf((String) pathParams.get("licenseType"));
        } catch (Exception e) {
        }
        productStateService.setOverrideLicenseType(licenseType);
        
        // Answers with the product state built after the override is set, by reusing the
        // productState handler.
        productState(socket, request, pathParams);
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    /**
     * Broadcasts the current product state to all websocket clients.
     */
    public void stateUpdated() {
        // Passes message id 0, as there is no request to answer.
        broadcastJsonResult(0L, ChorosMessageType.PRODUCT_STATE, productStateService.getProductState(chopsStateApi.getChopsClient().getState()));
    }

}
