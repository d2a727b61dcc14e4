package com.nornetec.choros.runner;

/**
 * Entry actions of the workload process machine (BenchmarkFsmFactory.getWorkloadRunConfig), one
 * per workload state.
 */
public interface IpcWorkloadRunner {
    void onWorkloadProcessStarted();

    void onWorkloadProcessIdle();

    void onWorkloadProcessWatchdog();

    void onWorkloadProcessSettings();

    void onWorkloadProcessSingleInit();

    void onWorkloadProcessInit();

    void onWorkloadProcessWork();

    void onWorkloadProcessWorkExtra();

    void onWorkloadProcessFinish();

    void onWorkloadProcessResults();

    void onWorkloadProcessDeinit();

    void onWorkloadProcessExit();
}
