/*
 * Each test writes a result line to result.json and a shell script that answers the handler's line
 * protocol over stdin and stdout. It then runs the script as a workload's LAUNCH_BINARY through
 * StdInOutProcessHandler and waits up to 30 seconds for the result the handler completes with. The
 * script answers each command word with fixed numbered lines and prints the result line on
 * results. Only the answer to work varies between tests, defaulting to '31 OK'. The cases are a
 * parsed success, a reported workload error, a malformed line, a process exit during work and a
 * work error.
 */
package com.nornetec.choros.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a workload process that answers the IPC protocol and sends the given result line, and
 * checks the result the handler completes with.
 */
class StdInOutProcessHandlerTest {

    @TempDir
    Path dir;

    @Test
    void resultLineIsParsedIntoOutputs() throws Exception {
        // Outputs keep their order, so index 0 is cast to a time series and index 1 to an event
        // marker.
        WorkloadRunResult result = run("{\"workload\":{\"name\":\"w\",\"version\":\"1\"},\"status\":{\"statusCode\":\"SUCCESS\"},"
                + "\"outputs\":[{\"outputType\":\"TIME_SERIES\",\"outputName\":\"fps\",\"unit\":\"fps\",\"times\":[0,1],\"values\":[60,61]},"
                + "{\"outputType\":\"EVENT\",\"eventType\":\"MARKER\",\"outputName\":\"m\",\"msSinceStart\":250}]}");

        assertEquals(WorkloadStatus.WorkloadStatusCode.SUCCESS, result.getStatus().getStatusCode());
        assertEquals(61.0, ((TimeSeriesOutput) result.getOutputs().get(0)).getValues()[1]);
        EventMarkerOutput marker = (EventMarkerOutput) result.getOutputs().get(1);
        assertEquals("m", marker.getOutputName());
        assertEquals(250.0, marker.getMsSinceStart());
        // no start time in the result: the handler's start of the process is used
        assertEquals(true, result.getStartTime().getMsSinceEpoch() > 0);
    }

    @Test
    void workloadErrorIsTheRunResult() throws Exception {
        WorkloadRunResult result = run("{\"status\":{\"statusCode\":\"ERROR\",\"detailedError\":\"device lost\"}}");

        assertEquals(WorkloadStatus.WorkloadStatusCode.ERROR, result.getStatus().getStatusCode());
        assertEquals("device lost", result.getStatus().getDetailedError());
    }

    @Test
    void malformedResultLineIsRefused() throws Exception {
        // The line lacks its closing braces, so parsing fails and the handler returns the shared
        // OUTPUT_FORMAT_WAS_FAULTY instance, whose status is ERROR.
        WorkloadRunResult result = run("{\"status\":{\"statusCode\":\"SUCCESS\"");

        assertSame(WorkloadRunResult.OUTPUT_FORMAT_WAS_FAULTY, result);
        assertEquals(WorkloadStatus.WorkloadStatusCode.ERROR, result.getStatus().getStatusCode());
    }

    @Test
    void workloadDyingDuringWorkEndsWithAnError() throws Exception {
        // The script exits with code 3 on work, so the process ends before results are ever asked
        // for.
        WorkloadRunResult result = run("{}", "exit 3");

        assertEquals(WorkloadStatus.WorkloadStatusCode.ERROR, result.getStatus().getStatusCode());
    }

    @Test
    void workloadReportingAWorkErrorEndsWithAnErrorNotACancel() throws Exception {
        // '33 ERROR' replaces '31 OK' as the answer to work.
        WorkloadRunResult result = run("{}", "echo '33 ERROR'");

        assertEquals(WorkloadStatus.WorkloadStatusCode.ERROR, result.getStatus().getStatusCode());
    }

    private WorkloadRunResult run(String resultLine) throws Exception {
        return run(resultLine, "echo '31 OK'");
    }

    private WorkloadRunResult run(String resultLine, String work) throws Exception {
        File result = dir.resolve("result.json").toFile();
        Files.write(result.toPath(), resultLine.getBytes(StandardCharsets.UTF_8));
        File workload = dir.resolve("workload.sh").toFile();
        // lines that are not "<known id> <content>" are dropped by the handler
        Files.write(workload.toPath(), ("#!/bin/sh\n"
                + "echo 'no identifier'; echo '99 unknown message'\n"
                + "echo '1 READY'\n"
                + "while read -r command rest; do\n"
                + "  case \"$command\" in\n"
                + "    watchdog) echo '2 WATCHDOG_OK' ;;\n"
                + "    settings_end) echo '3 SETTINGS_OK' ;;\n"
                + "    singleinit) echo '10 BEGIN'; echo '11 OK' ;;\n"
                + "    init) echo '20 BEGIN'; echo '21 OK' ;;\n"
                + "    work) " + work + " ;;\n"
                + "    results) echo '40 BEGIN'; printf '41 %s\\n' \"$(cat result.json)\"; echo '42 END' ;;\n"
                + "    deinit) echo '50 BEGIN'; echo '51 OK' ;;\n"
                + "    exit) echo '60 OK'; exit 0 ;;\n"
                + "  esac\n"
                + "done\n").getBytes(StandardCharsets.UTF_8));
        // Made executable so it can be launched directly, with the shebang choosing /bin/sh.
        workload.setExecutable(true);

        // The workload hangs off a run state for the DM product; its LAUNCH_BINARY setting names
        // the script.
        Workload w = new Workload(WorkloadType.ICE_STORM_GT1_PERFORMANCE, new WorkloadSet(new BenchmarkRunState(Product.DM)));
        w.setSetting(new ConcreteSetting(SettingType.LAUNCH_BINARY, workload.getAbsolutePath()));

        StdInOutProcessHandler handler = new StdInOutProcessHandler();
        // The FSM factory is set before startProcess is called.
        handler.setFsmFactory(new BenchmarkFsmFactory());
        CompletableFuture<WorkloadRunResult> completed = new CompletableFuture<>();
        // The handler reports through the callback. Completing the future with it lets get wait at
        // most 30 seconds, so a hung script fails with a TimeoutException.
        handler.startProcess(w, completed::complete, null);
        return completed.get(30, TimeUnit.SECONDS);
    }
}
