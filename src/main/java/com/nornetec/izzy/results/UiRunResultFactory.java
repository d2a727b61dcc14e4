/*
 * Contract for turning a benchmark run state, its system information and named lists of raw
 * timestamps into one UiRunResult.
 */
package com.nornetec.izzy.results;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public interface UiRunResultFactory {

    UiRunResult getUiRunResult(BenchmarkRunState benchmarkRunState, SystemInfo systemInfo,
            ImmutableMap<String, ImmutableList<Double>> rawTimestamps);
}
