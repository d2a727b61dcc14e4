/*
 * Plain constants naming where a result sits, from the benchmark top level down to workload
 * results.
 */
package com.nornetec.arielle.model.types;

public enum ResultPosition
{
    BENCHMARK_TOP_LEVEL,
    OPENCL_11_DEVICE,
    OPENCL_12_DEVICE,
    
    WORKLOAD_SET_PRIMARY_RESULT,
    WORKLOAD_SET_SECONDARY_RESULTS,
    
    WORKLOAD_PRIMARY_RESULT,
    WORKLOAD_COMPOUND_RESULT,
    WORKLOAD_SECONDARY_RESULT,
    
}
