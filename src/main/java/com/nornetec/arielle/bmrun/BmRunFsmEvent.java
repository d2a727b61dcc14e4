/*
 * An immutable snapshot of everything one FSM pass may read: the event type, the current execution
 * state, global settings, accumulated run errors, the current workload and last workload index,
 * the cleanup and system-info flags, and nanosecond timestamps. Every field is final and is set
 * once in the constructor, and an FSM reads the event only through getters. Only isRunError,
 * getFsmState and getCurrentResult derive anything, and they do it by combining the stored fields.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public class BmRunFsmEvent {
    private final BmRunFsmEventType type;

    private final BmRunExecutionState bmRunExecutionState;

    private final Workload currentWorkload;

    /**
     * This is the index of the last workload in the pass; CommonBenchmarkRunFsm and RobustRunFsm
     * test the current index against it with equality to decide that the pass is complete.
     */
    private final int maxWorkloadIndex;
    /**
     * CommonBenchmarkRunFsm subtracts lastWorkloadEndNanos from currentNanos to time the progress
     * screen wait, so both values must come from the same nanosecond clock.
     */
    private final long currentNanos;
    private final long lastWorkloadEndNanos;
    private final long firstWorkloadStartNanos;

    private final boolean workloadCleanedUp;
    private final ImmutableList<ConcreteSetting> bmRunGlobalSettings;
    private final boolean isSystemInfoRefreshed;
    private final SystemInfo systemInfo;
    private final ImmutableList<BenchmarkRunError> runErrors;
    private final ImmutableSet<WorkloadSetType> workloadSetTypes;

    public BmRunFsmEvent(
            BmRunFsmEventType type,
            BmRunExecutionState bmRunExecutionState,
            ImmutableList<ConcreteSetting> bmRunGlobalSettings,
            ImmutableList<BenchmarkRunError> runErrors,
            ImmutableSet<WorkloadSetType> workloadSetTypes,
            Workload currentWorkload,
            int maxWorkloadIndex,
            boolean workloadCleanedUp,
            boolean isSystemInfoRefreshed,
            SystemInfo systemInfo,
            long currentNanos,
            long firstWorkloadStartNanos,
            long lastWorkloadEndNanos
    ) {
        this.lastWorkloadEndNanos = lastWorkloadEndNanos;
        // Only systemInfo is checked here; passing null throws NullPointerException and the event
        // is never built.
        Preconditions.checkNotNull(systemInfo);
        this.type = type;
        this.bmRunExecutionState = bmRunExecutionState;
        this.bmRunGlobalSettings = bmRunGlobalSettings;
        this.runErrors = runErrors;
        this.workloadSetTypes = workloadSetTypes;
        this.currentWorkload = currentWorkload;
        this.maxWorkloadIndex = maxWorkloadIndex;
        this.workloadCleanedUp = workloadCleanedUp;
        this.isSystemInfoRefreshed = isSystemInfoRefreshed;
        this.firstWorkloadStartNanos = firstWorkloadStartNanos;
        this.systemInfo = systemInfo;
        this.currentNanos = currentNanos;
    }

    /**
     * Returns the workloadSetTypes constructor argument under a different name.
     */
    public ImmutableSet<WorkloadSetType> getSelectedTestAndPresetTypes() {
        return workloadSetTypes;
    }

    public Workload getCurrentWorkload() {
        return currentWorkload;
    }

    public int getMaxWorkloadIndex() {
        return maxWorkloadIndex;
    }

    /**
     * Delegates to the execution state, so the FSM state and the execution state can never
     * disagree within one event.
     */
    public BmRunExecutionFsmState getFsmState() {
        return bmRunExecutionState.getFsmState();
    }

    public BmRunExecutionState getExecutionState() {
        return bmRunExecutionState;
    }

    public boolean isWorkloadCleanedUp() {
        return workloadCleanedUp;
    }

    public ImmutableList<ConcreteSetting> getSettings() {
        return bmRunGlobalSettings;
    }

    public boolean isSystemInfoRefreshed() {
        return isSystemInfoRefreshed;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("type", type)
                .add("bmRunExecutionState", bmRunExecutionState)
                .add("currentWorkload", currentWorkload)
                .add("maxWorkloadIndex", maxWorkloadIndex)
                .add("workloadCleanedUp", workloadCleanedUp)
                .add("isSystemInfoRefreshed", isSystemInfoRefreshed)
                .add("freshSystemInfo", systemInfo)
                .add("bmRunGlobalSettings count", bmRunGlobalSettings.size())
                .add("runErrors", runErrors)
                .add("lastWorkloadEndNanos", lastWorkloadEndNanos)
                .add("currentNanos", currentNanos)
                .toString();
    }

    public BmRunFsmEventType getType() {
        return type;
    }

    /**
     * True once at least one run error is present; several CommonBenchmarkRunFsm states test this
     * first so that any error routes toward FINALIZE_BENCHMARK_RESULT.
     */
    public boolean isRunError() {
        return runErrors.size() > 0;
    }

    /**
     * The looping counter selects the pass, so with FixedPassesLoopFsm at counter 2 the third
     * pass's result is read; this needs a non-null current workload, and a missing result throws
     * IllegalStateException rather than returning null.
     */
    public WorkloadResult getCurrentResult() {
        int passIndex = getExecutionState().getLoopingCounter();
        WorkloadResult result = getCurrentWorkload().findResultForPassIndex(passIndex);
        if (result == null) {
            throw new IllegalStateException("Expected result for workload " + getCurrentWorkload() + " with pass index " + passIndex);
        }
        return result;
    }

    public ImmutableList<BenchmarkRunError> getRunErrors() {
        return runErrors;
    }

    public long getLastWorkloadEndNanos() {
        return lastWorkloadEndNanos;
    }

    public long getCurrentNanos() {
        return currentNanos;
    }

    public double getFirstWorkloadStartNanos() {
        return firstWorkloadStartNanos;
    }
}
