/*
 * Registers one websocket route that starts a looping benchmark for a test named in the path. It
 * looks up the test in TestDb and reads the product state from the client state held by ChopsApi.
 * If the first benchmark for that test lists the advanced-license problem, it broadcasts an error
 * instead of running. Otherwise it builds a run state from the request parameters and the
 * application's bitness, fixes loop, loop count and GPU count, stamps the start time, and hands
 * the run to BenchmarkRunUtil.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.model.state.BenchmarkProblem;
import com.nornetec.choros.model.state.BenchmarkTestState;
import com.nornetec.choros.model.state.ProductState;
import com.nornetec.choros.model.state.UiBenchmarkProblem;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.ProductStateService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.BenchmarkRunUtil;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoWebSocketServer;

import java.time.OffsetDateTime;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StressTestApi extends BaseApi {
    @Autowired
    private ProductStateService productStateService;
    @Autowired
    private ChopsApi chopsApi;
    @Autowired
    private BenchmarkRunUtil benchmarkRunUtil;

    @PostConstruct
    public void registerApis() {
        // The path segment after the base route is captured as text under the key testName, which
        // runTest reads back from targetMapping.
        addApi(this::runTest, "/{testName:text}");
    }

    public void runTest(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) {
        String testName = (String) targetMapping.get("testName");
        TestAndPresetType testAndPresetType = TestDb.getTestByJavaConstantName(testName);

        ProductState productState = productStateService.getProductState(chopsApi.getChopsClient().getState());
        BenchmarkTestState benchmark = productState.findFirstBenchmarkForTest(testAndPresetType);

        // contains depends on UiBenchmarkProblem's equals, so this freshly built instance matches
        // a listed problem only if equals compares by content.
        if (benchmark.getProblems().contains(new UiBenchmarkProblem(BenchmarkProblem.ADVANCED_LICENSE_REQUIRED))) {
            broadcastError("RUN_FAILED_PERMISSIONS_NOT_MET");
        } else {
            log.info("starting benchmark {}", testAndPresetType);
            log.info("path parameters {}", JsonUtil.serializeObjectToPrettyJsonString(targetMapping));
            log.info("request parameters {}", JsonUtil.serializeObjectToPrettyJsonString(request.getParameters()));


            // The stress run is fixed to loop, twice, on one GPU; these three settings are applied
            // after the run state has been built from the request parameters.
            BenchmarkRunState runState = benchmarkRunUtil.getRunState(testAndPresetType, ApplicationData.getVersion().getBitness(), request.getParameters());
            runState.setSetting(new ConcreteSetting(SettingType.LOOP, true));
            runState.setSetting(new ConcreteSetting(SettingType.LOOP_COUNT, 2));
            runState.setSetting(new ConcreteSetting(SettingType.GPU_COUNT, 1));

            // The start time is stored as the OffsetDateTime.toString form, an ISO-8601 timestamp
            // with the local offset.
            runState.getApplicationInfo().setInfo(new InfoItemImpl(
                    InfoItemType.BENCHMARK_START_TIME, OffsetDateTime.now().toString()));

            // The run gets an empty extra map, two false flags, three callbacks that do nothing
            // and two null arguments.
            benchmarkRunUtil.runBenchmark(
                    runState,
                    ImmutableMap.of(),
                    false,
                    false,
                    (x, y) -> {},
                    () -> {},
                    (x) -> {},
                    null, null);
        }
        badRequest(socket);
    }
}
