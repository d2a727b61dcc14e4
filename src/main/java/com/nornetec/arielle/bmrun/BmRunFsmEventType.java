package com.nornetec.arielle.bmrun;

/**
 * Why an FSM pass was triggered.
 */
public enum BmRunFsmEventType {
    INTERNAL_TRANSITION, //Trigger immediate FSM pass after internal state transition
    POLLING_TIMER_FIRED,
    WORKLOAD_WATCHDOG_FIRED,
    PROGRESS_SCREEN_TIMER_FIRED,
    WORKLOAD_RESULT_ADDED,
    BM_RUN_ACTIVITY_RESUME,
    DLC_INSTALL_DONE,
}
