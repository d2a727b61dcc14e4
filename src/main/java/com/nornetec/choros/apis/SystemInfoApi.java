/*
 * Answers two websocket requests, one about system information and one about GPU and display
 * choice. startQuery broadcasts the system info, using an ARM-specific form when running on ARM,
 * and then the product state. A lock drops overlapping queries instead of queueing them.
 * checkDisplaySelection can first apply a new GPU and display selection through GpuService. It
 * then reports, for each GPU-selector test sharing the requested test's family and preset, whether
 * the selected display is attached to the selected GPU and whether a multi-GPU warning applies.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.DlssVersion;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.choros.ChorosApplication;
import com.nornetec.choros.model.state.ProductState;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.model.type.DeviceInfoAdvanced;
import com.nornetec.choros.model.type.GpuDisplayMode;
import com.nornetec.choros.model.type.MonitorInfo;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.GpuService;
import com.nornetec.choros.service.ProductStateService;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.SystemInfoServiceImpl;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoWebSocketServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemInfoApi extends BaseApi {
    /**
     * Not autowired: init fills it from SystemInfoServiceImpl.getInstance, so it stays null until
     * that post-construct step has run.
     */
    private SystemInfoService systemInfoService;
    @Autowired
    private ProductStateService productStateService;
    @Autowired
    private GpuService gpuService;
    @Autowired
    private ChopsApi chopsStateApi;

    /**
     * Guards startQuery; tryLock makes a second concurrent query return at once with no broadcast
     * at all.
     */
    private Lock siQueryLock = new ReentrantLock();

    @PostConstruct
    public void init() {
        systemInfoService = SystemInfoServiceImpl.getInstance();
        addApi(this::startQuery, "/startQuery");
        addApi(this::checkDisplaySelection, "/checkDisplaySelection");
    }

    public void checkDisplaySelection(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) {
        // Each parameter must be a String or absent; the casts below throw ClassCastException for
        // any other type.
        Map<String, Object> parameters = request.getParameters();
        String gpuLuid = (String) parameters.get("gpuluid");
        String displayName = (String) parameters.get("displayid");
        String testName = (String) parameters.get("test");
        String version = (String) parameters.get("version");
        // The family and preset of tpt decide which GPU-selector tests the response covers.
        TestAndPresetType tpt = TestDb.getTestByJavaConstantName(testName);

        // The selection changes only when both gpu and display are given; otherwise the current
        // selections are reported as they are.
        if (gpuLuid != null && displayName != null) {
            // The LUID arrives as decimal text; Long.parseLong throws NumberFormatException on
            // anything else.
            gpuService.selectGpu(tpt, Long.parseLong(gpuLuid));
            Optional<MonitorInfo> optional = systemInfoService.getDisplayInfoByName(displayName);
            // A display name that matches no monitor leaves the display selection unchanged, even
            // though the GPU selection has already been changed above.
            if (optional.isPresent()) {
                gpuService.selectDisplay(tpt, optional.get().getDeviceId());
            }
        }

        // after new selection the selected gpu and displayId might have changed
        Map<String, Map<String, String>> response = new HashMap<>();
        Map<String, String> values = new HashMap<>();
        for (TestAndPresetType test : BenchmarkTestApiFamily.TPTS_WITH_GPU_SELECTOR) {
            // Every matching test writes into the one values map, stored under the requested
            // testName, so with several matches the last one's flags are what remain.
            if (test.getBenchmarkTestFamily() == tpt.getBenchmarkTestFamily() && test.getPreset() == tpt.getPreset()) {
                long luid = gpuService.getSelectedGpu(test);
                String displayId = gpuService.getSelectedDisplay(test);
                // The LUID is compared as its decimal string, e.g. 12345 becomes "12345".
                boolean connected = systemInfoService.isDisplayConnectedToGpu("" + luid, displayId);
                // The requested DLSS version is saved for the test before the connection result is
                // adjusted below.
                if (test.getBenchmarkTestFamily() == BenchmarkTestFamily.NVIDIA_DLSS && version != null) {
                    gpuService.setVersion(test, version, true);
                    // For DLSS 3 benchmark , monitor can be connected to any GPU
                    if (version.equals(DlssVersion.VERSION_3.getValue())) {
                        connected = true;
                    }

                }
                // Concatenating with an empty string sends the enum through its toString.
                values.put("displayState", "" + (connected ? GpuDisplayMode.OK : GpuDisplayMode.DISPLAY_NOT_CONNECTED));

                // check sli mode
                boolean showSliWarning = false;
                // The SLI check applies only to the two Speed Way families; every other test
                // reports sliWarning as false.
                if (test.getBenchmarkTestFamily() == BenchmarkTestFamily.SPEED_WAY || test.getBenchmarkTestFamily() == BenchmarkTestFamily.SPEED_WAY_STRESS_TEST) {
                    boolean sli = false;
                    Optional<DeviceInfoAdvanced> adapter = systemInfoService.getAdapterInfoByLuid(luid);
                    List<GraphicsProcessingUnit> gpus = systemInfoService.getSystemInfo().getGpu();
                    // Takes the multi-GPU flag from the GPU matching the selected adapter. With no
                    // adapter for the LUID or no matching GPU, sli stays false; with several
                    // matches the last one wins.
                    for (GraphicsProcessingUnit gpu : gpus) {
                        if (adapter.isPresent()) {
                            if (SystemInfoServiceImpl.isSameGpu(gpu, adapter.get())) {
                                sli = gpu.isMultiGpuSetup();
                            }
                        }
                    }
                    showSliWarning = sli;
                }
                values.put("sliWarning", "" + showSliWarning);
                response.put(testName, values);
            }
        }

        // The response map is empty when no GPU-selector test matches the requested family and
        // preset.
        broadcastJsonResult(request.getMessageId(), ChorosMessageType.GPU_DISPLAY_STATE, response);
    }

    public void startQuery(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) {
        // Returns without any reply while another query holds the lock.
        if(!siQueryLock.tryLock())
            return;

        try {
            if (ApplicationData.isRunningArm()) {
                broadcastJsonResult(request.getMessageId(), ChorosMessageType.SYSTEM_INFO, ImmutableMap.of("systeminfo", systemInfoService.getArmUiSystemInfo()));
            } else {
                broadcastJsonResult(request.getMessageId(), ChorosMessageType.SYSTEM_INFO, ImmutableMap.of("systeminfo", systemInfoService.getSystemInfo()));
            }
            // The product state is built from the current client state held by ChopsApi and is
            // sent after the system info.
            ProductState productState = productStateService.getProductState(chopsStateApi.getChopsClient().getState());

            broadcastJsonResult(request.getMessageId(), ChorosMessageType.PRODUCT_STATE, productState);

            // The splash is dismissed only after both broadcasts have gone out; an exception
            // earlier skips it, while finally still releases the lock.
            ChorosApplication.disableSplash();
        }
        finally {
            siQueryLock.unlock();
        }
    }
}
