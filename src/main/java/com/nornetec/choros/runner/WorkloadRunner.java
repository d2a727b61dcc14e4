/*
 * Contract for running a workload: startProcess reports its outcome by passing a WorkloadRunResult
 * to the given CompletedEvent, and stopBenchmark ends a run with an error.
 */
package com.nornetec.choros.runner;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.Workload;
import com.nornetec.choros.service.WorkloadProgress;

import java.io.IOException;

public interface WorkloadRunner {
    interface CompletedEvent {
        void onEvent(WorkloadRunResult runResult);
    }

    void startProcess(Workload workload, CompletedEvent completedEvent, WorkloadProgress workloadProgress) throws IOException;

    void stopBenchmark(BenchmarkRunError runError) throws IOException;

    /**
     * Answers every start at once with the shared RUN_API_NOT_SUPPORTED result, without using the
     * workload or progress, and ignores stop.
     */
    WorkloadRunner SKIP_WORKLOAD_RUNNER = new WorkloadRunner() {
        @Override
        public void startProcess(Workload workload, CompletedEvent completedEvent, WorkloadProgress workloadProgress) throws IOException {
            completedEvent.onEvent(WorkloadRunResult.RUN_API_NOT_SUPPORTED);
        }
        @Override
        public void stopBenchmark(BenchmarkRunError runError) throws IOException { }
    };
}
