/*
 * Two run modes for a benchmark: skip the workload, or run normally.
 */
package com.nornetec.choros.model.type;

public enum BenchmarkRunMode {
    SKIP_WORKLOAD,
    NORMAL
}
