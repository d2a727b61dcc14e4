/*
 * Copies the workload sets of a benchmark run, or their types, into Guava immutable lists that
 * keep the run's order. Each call builds a new list, so later changes to the run state's lists do
 * not show up in results already returned.
 */
package com.nornetec.arielle.model.util;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ModelWorkloadSetsUtil {

    public static ImmutableList<WorkloadSetType> getSelectedWorkloadSetTypes(BenchmarkRunState bmRunState) {
        // Guava's copyOf throws NullPointerException if the selection holds a null element.
        return ImmutableList.copyOf(bmRunState.getSelectedWorkloadSetTypes());
    }

    public static ImmutableList<WorkloadSetType> getPresentWorkloadSetTypes(BenchmarkRunState bmRunState) {
        List<WorkloadSet> sets = bmRunState.getSets();
        ImmutableList.Builder<WorkloadSetType> builder = new ImmutableList.Builder<>();
        // Each set adds one type and duplicates are kept, so two sets of the same type give that
        // type twice.
        for (WorkloadSet set : sets) {
            builder.add(set.getType());
        }

        return builder.build();
    }

    public static ImmutableList<WorkloadSet> getWorkloadSets(BenchmarkRunState bmRunState) {
        List<WorkloadSet> sets = bmRunState.getSets();
        ImmutableList.Builder<WorkloadSet> builder = new ImmutableList.Builder<>();
        for (WorkloadSet set : sets) {
            builder.add(set);
        }

        return builder.build();
    }

}
