/*
 * Flattens the workloads of every set in a benchmark run into one immutable list, set by set in
 * the run's order, and derives the list of their types from that list.
 */
package com.nornetec.arielle.model.util;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.WorkloadType;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ModelWorkloadsUtil {

    public static ImmutableList<WorkloadType> getPresentWorkloadTypes(BenchmarkRunState bmRunState) {
        ImmutableList.Builder<WorkloadType> builder = ImmutableList.builder();
        // Duplicates are kept: each workload adds its type even when an earlier workload already
        // had it.
        for (Workload workload : getWorkloads(bmRunState)) {
            builder.add(workload.getType());
        }
        return builder.build();
    }

    public static ImmutableList<Workload> getWorkloads(BenchmarkRunState bmRunState) {
        List<WorkloadSet> sets = bmRunState.getSets();
        ImmutableList.Builder<Workload> builder = ImmutableList.builder();
        for (WorkloadSet set : sets) {
            List<Workload> workloads = set.getWorkloads();
            // A set whose workload list is null is skipped rather than failing, and a run with no
            // sets gives an empty result.
            if (workloads != null) {
                for (Workload workload : workloads) {
                    builder.add(workload);
                }
            }
        }
        return builder.build();

    }

}
