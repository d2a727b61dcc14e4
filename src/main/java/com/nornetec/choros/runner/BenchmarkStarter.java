/*
 * Entry point for launching a benchmark run, taking a restart flag and a progress object.
 */
package com.nornetec.choros.runner;

import com.nornetec.choros.util.BenchmarkRunUtil;

public interface BenchmarkStarter {
    void startBenchmark(boolean restart, BenchmarkRunUtil.BenchmarkRunProgress progress);
}
