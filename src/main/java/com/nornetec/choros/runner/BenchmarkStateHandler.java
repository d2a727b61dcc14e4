package com.nornetec.choros.runner;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.github.oxo42.stateless4j.StateMachine;

/**
 * Entry actions of the benchmark run machine (BenchmarkFsmFactory.getMachine), one per run state,
 * plus the machine they fire their triggers on.
 */
public interface BenchmarkStateHandler {
    /**
     * Has to be set before an action fires a trigger, since the actions drive the machine through
     * it.
     */
    void setStateMachine(StateMachine<BmRunExecutionFsmState, BenchmarkFsmFactory.BenchmarkTrigger> stateMachine);

    void stopBenchmark();

    void installDlc();

    void initializeBenchmark();

    void waitBenchmarkPreconditions();

    void beforeFirstWorkload();

    void willRunNextWorkload();

    void waitProgressScreen();

    void waitPreviousWorkloadCleanup();

    void startWorkload();

    void workloadStarted();

    void waitServicesAfterWorkload();

    void workloadResultAvailable();

    void passCompleted();

    void finalizeBenchmarkResult();

    void benchmarkCompleted();

    void workloadError();
}
