/*
 * Replaces workload-error handling so that a failed workload moves on to the next one, or
 * completes the pass if it was the last, without recording an error or finalizing.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;

/**
 * Continue at the next workload even in case of workload error.
 */
public class RobustRunFsm extends AbstractBmRunFsm {

    @Override
    protected BmRunExecutionState stateWorkloadError(BmRunFsmEvent fsmEvent) {
        log.info("Robust running mode is on so ignoring previous error.");
        // This mirrors the last-index test in CommonBenchmarkRunFsm.nextWorkloadTransition, which
        // is private there.
        if (fsmEvent.getExecutionState().getCurrentWorkloadIndex() == fsmEvent.getMaxWorkloadIndex()) {
            return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.PASS_COMPLETED);
        } else {
            return fsmEvent.getExecutionState()
                    .stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                    .incrementCurrentWorkloadIndex();
        }
    }
}
