/*
 * Builds the ordered list of FSMs for a run from its settings. Order gives priority: under
 * ChainedFsm the first FSM that changes the state wins. RobustRunFsm therefore overrides
 * CommonBenchmarkRunFsm's workload-error handling, and FixedPassesLoopFsm sees the
 * end-of-workloads state before CommonBenchmarkRunFsm, which is always added last.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.BenchmarkRunUtil;

import java.util.ArrayList;
import java.util.List;

public class FsmConfigUtil {
    public static List<BmRunFsm> getConfiguredFsmChain(BenchmarkRunState benchmarkRunState, BatteryTestHelper batteryTestHelper) {
        final boolean isRunningRobustly = benchmarkRunState.getBooleanSetting(SettingType.ROBUST_RUN, false);
        // A value of 1 means a single pass, so only values above 1 enable fixed-pass looping.
        final boolean isLoopFixedPasses = benchmarkRunState.getIntSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 0) > 1;
        final boolean isLoopIndefinitely = benchmarkRunState.getBooleanSetting(SettingType.LOOP_BMRUN_INDEFINITELY, false);
        final boolean isBatteryTest = BenchmarkRunUtil.isBatteryTestSelected(benchmarkRunState);

        // A battery test rejects either loop setting with IllegalArgumentException instead of
        // building a chain.
        if (isBatteryTest) {
            if (isLoopFixedPasses) {
                throw new IllegalArgumentException("Can't run battery test with setting " + SettingType.LOOP_BMRUN_FIXED_PASSES.getName() + " having greater than one value.");
            }
            if (isLoopIndefinitely) {
                throw new IllegalArgumentException("Can't run battery test with setting " + SettingType.LOOP_BMRUN_INDEFINITELY.getName() + " being used.");
            }
        }

        ArrayList<BmRunFsm> chain = new ArrayList<>();
        if (isRunningRobustly) {
            chain.add(new RobustRunFsm());
        }
        if (isBatteryTest) {
            chain.add(new BatteryTestFsm(batteryTestHelper));
        }
        if (isLoopFixedPasses || isLoopIndefinitely) {
            chain.add(new FixedPassesLoopFsm());
        }
        chain.add(new CommonBenchmarkRunFsm(benchmarkRunState));
        return chain;
    }
}
