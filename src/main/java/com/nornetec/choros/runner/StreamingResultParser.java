package com.nornetec.choros.runner;

import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the result a workload sent over IPC (the RESULTS_LINE contents joined into one file) as a
 * workload result JSON document.
 */
public final class StreamingResultParser {
    private static final Logger logger = LoggerFactory.getLogger(StreamingResultParser.class);

    private StreamingResultParser() {
    }

    /**
     * Returns (true, result) when the file holds a result; a result without a start time gets the
     * instant the workload process started. Anything that does not parse gives (false,
     * OUTPUT_FORMAT_WAS_FAULTY). As with ProcessHandler's result files, the file is kept only when
     * it does not parse.
     */
    public static Pair<Boolean, WorkloadRunResult> parse(File resultFile, WorkloadType workloadType, Instant workloadStartInstant) {
        WorkloadRunResult result;
        // The stream is closed when this block ends, so the delete further down never runs while
        // the file is still open.
        try (InputStream in = new FileInputStream(resultFile)) {
            result = JsonUtil.getCommonMapper().readValue(in, WorkloadRunResult.class);
            // Jackson's readValue gives null for a document that holds only the JSON null.
            if (result == null) {
                logger.error("{} sent an empty result", workloadType);
                return new Pair<>(false, WorkloadRunResult.OUTPUT_FORMAT_WAS_FAULTY);
            }
            // A start time the workload sent itself is kept. With no process start instant, the
            // start time stays null.
            if (result.getStartTime() == null && workloadStartInstant != null) {
                WorkloadTimestamp startTime = new WorkloadTimestamp();
                startTime.setMsSinceEpoch(workloadStartInstant.toEpochMilli());
                startTime.setUtcTime(workloadStartInstant.toString());
                result.setStartTime(startTime);
            }
        } catch (Exception e) {
            logger.error("{} sent a result that could not be read ({})", workloadType, resultFile, e);
            return new Pair<>(false, WorkloadRunResult.OUTPUT_FORMAT_WAS_FAULTY);
        }
        // This is reached only after a good parse; both failure paths return earlier. A failed
        // delete is only logged, and the result still counts.
        if (!resultFile.delete()) {
            logger.warn("failed to delete temporary file {}", resultFile.getAbsolutePath());
        }
        return new Pair<>(true, result);
    }
}
