/*
 * Handles only the end-of-workloads state. While looping applies, it sends the run back to
 * WILL_RUN_NEXT_WORKLOAD for another pass over the workloads. Otherwise it returns the state
 * unchanged, so CommonBenchmarkRunFsm, placed after it by FsmConfigUtil, can finalize.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.SettingUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loop FSM passes handling based on {@link SettingType#LOOP_BMRUN_FIXED_PASSES} and
 * {@link SettingType#LOOP_BMRUN_INDEFINITELY} settings.
 * Single pass no looping by default.
 * Assumes initial looping counter is 0
 */
public class FixedPassesLoopFsm extends AbstractBmRunFsm {
    private static final Logger logger = LoggerFactory.getLogger(FixedPassesLoopFsm.class);

    @Override
    public BmRunExecutionState stateNoMoreWorkloadsToRun(BmRunFsmEvent fsmEvent) {
        int loopFixedPassesSetting = SettingUtil.getIntSetting(fsmEvent.getSettings(), SettingType.LOOP_BMRUN_FIXED_PASSES, 0);
        boolean loopIndefinitelySetting = SettingUtil.getBooleanSetting(fsmEvent.getSettings(), SettingType.LOOP_BMRUN_INDEFINITELY, false);
        // The counter is the zero-based pass index: with 3 fixed passes, counters 0 and 1 loop and
        // counter 2 stops because 2+1<3 fails, giving 3 passes. Settings of 0 or 1 never loop.
        if (loopIndefinitelySetting || fsmEvent.getExecutionState().getLoopingCounter() + 1 < loopFixedPassesSetting) {
            // Resetting the workload index restarts the workload sequence, and the incremented
            // counter makes getCurrentResult read the new pass's results.
            BmRunExecutionState newState = fsmEvent.getExecutionState()
                    .stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                    .incrementLoopingCounter()
                    .resetCurrentWorkloadIndex();
            return newState;
        }
        return fsmEvent.getExecutionState();
    }
}
