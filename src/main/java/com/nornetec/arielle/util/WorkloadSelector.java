package com.nornetec.arielle.util;

import com.nornetec.arielle.model.types.WorkloadType;

/**
 * Interface for selecting workloads from a run definition on a given device.
 * This can be used to select the workloads in a run definition that are runnable on current device.
 */
public interface WorkloadSelector {

    /**
     * Is the given workload type selected to run on current device.
     * @param workloadType to check if selected.
     * @return true if given workload type is selected to run on current device.
     */
    boolean inSelectedToRun(WorkloadType workloadType);
}
