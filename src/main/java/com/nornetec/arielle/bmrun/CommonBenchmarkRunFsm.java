/*
 * Drives a single benchmark pass from the not-started state, through the preconditions and each
 * workload with its result, to BENCHMARK_COMPLETED. Each state method takes the event's execution
 * state and returns either a transition to the next state or the same state object; that self
 * transition means the FSM keeps waiting for a later event. Wherever run errors are tested they
 * take priority and lead to FINALIZE_BENCHMARK_RESULT. Errors found in workload results are
 * recorded on the shared BenchmarkRunState. Looping and robust behaviour come from FSMs that
 * FsmConfigUtil places before this one in the chain.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.SettingUtil;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General pass handling strategy and error handling, with most of the states having self transition
 * Progress screen wait implemented by state self transition.
 * Supports Demo workloads.
 * Single pass FSM (no looping)
 */
public class CommonBenchmarkRunFsm extends AbstractBmRunFsm {
    private static final Logger log = LoggerFactory.getLogger(CommonBenchmarkRunFsm.class);
    /**
     * This shared run state receives the BenchmarkRunError records created from cancelled or
     * failed workload results.
     */
    private final BenchmarkRunState bmRunState;

    public CommonBenchmarkRunFsm(BenchmarkRunState bmRunState) {
        this.bmRunState = bmRunState;
    }


    @Override
    protected BmRunExecutionState stateNotStarted(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.INITIALIZE_BENCHMARK);
    }

    @Override
    public BmRunExecutionState stateInitializeBenchmark(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS);
    }

    @Override
    public BmRunExecutionState stateWaitBenchmarkPreconditions(BmRunFsmEvent fsmEvent) {
        // An error that is already present skips straight to finalizing, without waiting for the
        // system info refresh.
        if (fsmEvent.isRunError()) {
            return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        }
        if (!fsmEvent.isSystemInfoRefreshed()) {
            return fsmEvent.getExecutionState(); //self transition
        } else {
            return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD);
        }
    }

    @Override
    public BmRunExecutionState stateBeforeFirstWorkload(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD);
    }

    @Override
    protected BmRunExecutionState stateWillRunNextWorkload(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState newState;
        // The order of checks matters: an error wins over the progress screen wait, and the wait
        // is honoured before cleanup is checked. A workload therefore starts only with no error,
        // no delay left and the previous workload cleaned up.
        if (fsmEvent.isRunError()) {
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        } else if (isWaitForProgressScreen(fsmEvent)) {
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_PROGRESS_SCREEN);
        } else if (!fsmEvent.isWorkloadCleanedUp()) {
            log.info("Acquiring workload lock failed. Polling once per second.");
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP);
        } else {
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.START_WORKLOAD);
        }
        return newState;
    }


    @Override
    protected BmRunExecutionState stateWaitProgressScreen(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState newState;
        // This is re-evaluated on every event; once the delay has elapsed, control returns to
        // WILL_RUN_NEXT_WORKLOAD, which repeats the error and cleanup checks.
        if (isWaitForProgressScreen(fsmEvent)) {
            newState = fsmEvent.getExecutionState(); //Self transition
        } else {
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD);
        }
        return newState;
    }

    @Override
    protected BmRunExecutionState stateNoMoreWorkloadsToRun(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
    }

    @Override
    protected BmRunExecutionState stateWorkloadResultAvailable(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState newState;
        //We assume that stateWaitServicesAfterWorkload() did its job before
        Preconditions.checkState(fsmEvent.isSystemInfoRefreshed() || fsmEvent.isRunError(), "Assume stateWaitServicesAfterWorkload did its job");
        if (fsmEvent.isRunError()) {
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        } else {
            WorkloadResult currentResult = fsmEvent.getCurrentResult();
            // An OK result advances. A cancel is recorded as a run error and ends the run. Any
            // other status goes to WORKLOAD_ERROR, where RobustRunFsm, if it is chained earlier,
            // can continue instead.
            if (currentResult.getStatus().isOk()) {
                newState = nextWorkloadTransition(fsmEvent);
            } else if (currentResult.getStatus().isCancel()) {
                bmRunState.addRunError(new BenchmarkRunError(currentResult.getStatus(), currentResult.getErrorMessage()));
                newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
            } else {
                newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WORKLOAD_ERROR);
            }
        }
        return newState;
    }


    @Override
    protected BmRunExecutionState stateWaitServicesAfterWorkload(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState newState;
        if (fsmEvent.isSystemInfoRefreshed() || fsmEvent.isRunError()) {
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE);
        } else {
            newState = fsmEvent.getExecutionState(); //self transition
        }
        return newState;
    }

    /**
     * Equality with the max index marks the last workload, so the max is inclusive: with max 2,
     * index 2 completes the pass, while index 1 is incremented to 2 and that workload runs next.
     */
    private BmRunExecutionState nextWorkloadTransition(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState newState;
        if (fsmEvent.getExecutionState().getCurrentWorkloadIndex() == fsmEvent.getMaxWorkloadIndex()) {
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.PASS_COMPLETED);
        } else {
            newState = fsmEvent.getExecutionState()
                    .stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                    .incrementCurrentWorkloadIndex();
        }
        return newState;
    }

    @Override
    protected BmRunExecutionState stateWorkloadError(BmRunFsmEvent fsmEvent) {
        Workload workload = fsmEvent.getCurrentWorkload();
        // Demo workloads never stop the run; even in the error state they advance like a
        // successful workload.
        if (workload.isDemo()) {
            return nextWorkloadTransition(fsmEvent);
        } else {
            WorkloadResult errorResult = fsmEvent.getCurrentResult();
            // An OK status here still needs an error recorded before finalizing, so a generic
            // unknown-problem error is substituted.
            if (errorResult.getStatus().isOk()) {
                log.warn("Result does not report error, but we are in state WORKLOAD_ERROR. Patching...");
                bmRunState.addRunError(new BenchmarkRunError(Status.ERROR_UNKNOWN_WORKLOAD_PROBLEM, "Workload failed for unknown reason."));
            } else {
                bmRunState.addRunError(new BenchmarkRunError(errorResult.getStatus(), errorResult.getErrorMessage()));
            }
            return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        }
    }

    @Override
    public BmRunExecutionState stateWaitPreviousWorkloadCleanup(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState newState;
        // A run error also ends the wait, so that WILL_RUN_NEXT_WORKLOAD sees the error and
        // finalizes instead of waiting for cleanup.
        if (fsmEvent.isWorkloadCleanedUp() || fsmEvent.isRunError()) {
            newState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD);
        } else {
            newState = fsmEvent.getExecutionState(); //self transition
        }
        return newState;
    }

    @Override
    protected BmRunExecutionState stateFinalizeBenchmarkResult(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.BENCHMARK_COMPLETED);
    }

    private boolean isWaitForProgressScreen(BmRunFsmEvent fsmEvent) {
        // For example, a delay of 2000 ms with the workload ending 1,500,000,000 ns ago gives 1500
        // ms elapsed and 500 ms left, so the FSM waits; at 2,000,000,000 ns waitLeft is 0 and the
        // wait ends. A delay that is 0 (the default) or negative disables the wait.
        long delayMs = SettingUtil.getIntSetting(fsmEvent.getSettings(), SettingType.PROGRESS_SCREEN_DELAY_MS, 0);
        if (delayMs <= 0) {
            return false;
        }

        boolean isSpeedRun = SettingUtil.getBooleanSetting(fsmEvent.getSettings(), SettingType.SPEED_RUN, false);
        // Speed run only replaces a positive delay with 500 ms; with a delay of 0 the check above
        // has already returned false.
        if (isSpeedRun) {
            //Wire isSpeedRun to 500ms wait time
            delayMs = 500;
        }

        final long NANOS_IN_MS = TimeUnit.NANOSECONDS.convert(1, TimeUnit.MILLISECONDS);

        long nanosSinceWorkloadEnd = fsmEvent.getCurrentNanos() - fsmEvent.getLastWorkloadEndNanos();
        // Integer division truncates, so 1,999,999 ns counts as 1 ms.
        long millisSinceWorkloadEnd = nanosSinceWorkloadEnd / NANOS_IN_MS;
        long waitLeft = delayMs - millisSinceWorkloadEnd;
        log.info("Progress screen wait delay non zero {}ms. waitLeft: {}ms. sinceWorkloadEnd: {}ms, current:{}ms, lastWorkloadEnd:{}ms", delayMs, waitLeft, millisSinceWorkloadEnd, fsmEvent.getCurrentNanos() / NANOS_IN_MS, fsmEvent.getLastWorkloadEndNanos() / NANOS_IN_MS);
        return waitLeft > 0;
    }
}
