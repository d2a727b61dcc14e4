/*
 * Builds two stateless4j state machines on demand. One follows a workload process through its
 * command protocol and delegates entry actions to an IpcWorkloadRunner. The other drives a whole
 * benchmark run over BmRunExecutionFsmState and delegates entry actions to a
 * BenchmarkStateHandler. Each call creates a fresh config and machine, so callers sharing this
 * component share no machine state. A machine moves only when a caller fires a trigger that is
 * permitted in its current state; stateless4j's default response to any other trigger is an
 * exception.
 */
package com.nornetec.choros.runner;

import static com.nornetec.choros.runner.BenchmarkFsmFactory.BenchmarkTrigger.*;
import static com.nornetec.choros.runner.BenchmarkFsmFactory.WorkloadCommand.*;
import static com.nornetec.choros.runner.BenchmarkFsmFactory.WorkloadState.*;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;

import org.springframework.stereotype.Component;

@Component
public class BenchmarkFsmFactory {


    /**
     * Some triggers lead to different transitions depending on the current state, for example
     * PASS_COMPLETED, ERROR_RECORDED and START_WORKLOAD.
     */
    public enum BenchmarkTrigger {
        INSTALL_NOT_ALLOWED, INSTALL_FAILED, INSTALL_SUCCESS, RUN_NEXT_WORKLOAD, PRECONDITIONS_COMPLETED, INITIALIZE_COMPLETED, NOTHING_TO_INSTALL,
        START_WORKLOAD, WORKLOAD_COMPLETED, SERVICES_COMPLETED, WORKLOAD_RESULT_HANDLED, NOT_ENOUGH_BATTERY, BATTERY_LOADING, USER_CANCEL,
        BATTERY_LOADED, ERROR_RECORDED, BATTERY_TOO_LOW, BENCHMARK_ERROR, WAIT_CLEAN_UP, SHOW_PROGRESS_SCREEN, PASS_COMPLETED, WATCHDOG_BARKS,
        BATTERY_END_CONDITION_NOT_MET, BATTERY_END_CONDITION_MET, BENCHMARK_COMPLETED, START_BENCHMARK
    }

    public enum WorkloadState {
        NOT_STARTED, //Process was started but connection to workload wasn't established yet.
        STARTED, // Connection established. No command was received.
        IDLE, // State when no command was executing
        WATCHDOG, //state when running watchdog
        SETTINGS, //state when running settings
        SINGLE_INIT, //state when running single init
        INIT, //state when running init
        WORK, //state when running work
        WORK_EXTRA, //state when running work extra
        DEINIT, //state when running deinit
        FINISH, //state when running finish
        RESULTS, //state when running results
        EXIT
    }

    public enum WorkloadCommand {
        PROCESS_STARTED, START_WATCHDOG, START_SETTINGS, START_SINGLE_INIT,
        START_INIT, WORKLOAD_OK, START_WORK, START_DEINIT,
        START_EXIT, START_FINISH, START_RESULTS, PROCESS_STOPPED, WORKLOAD_FAIL
    }

    public enum WorkloadRunState {
        NOT_STARTED, // initial state, no actions performed yet
        WORKLOAD_READY, // workload sent 'ready' notification
        SETTINGS_RECEIVED, // settings received from client and send to workload
        SETTINGS_FAILED,
        SINGLE_INIT_STARTED, // single init was started
        SINGLE_INIT_CANCELED, // single init was canceled
        SINGLE_INIT_FAILED, // single init failed
        SINGLE_INIT_COMPLETED, // single init were completed
        WORKLOAD_RUN_COMPLETED,
        WORKLOAD_WORK_STARTED, // work was started
        WORKLOAD_WORK_BATTERY_DEPLETED, // work was ended with battery depletion
        WORKLOAD_WORK_EXTRA, // extra work started
        WORKLOAD_WORK_ERROR, // work failed
        WORKLOAD_WORK_CANCELED, // work was canceled
        WORKLOAD_WORK_COMPLETED, // work completed
        RESULT_DOWNLOAD_STARTED, // Started downloading result file
        RESULT_DOWNLOAD_ENDED, // Ended downloading result file
        DEINITIALIZING_WORKLOAD, // Forced FSM to DEINIT state
        DEINITIALIZING_WORKLOAD_FAILED, // Failed to switch to DEINIT and kill workload process
        DEINITIALIZING_WORKLOAD_COMPLETED, // Successful switch to DEINIT state and killing workload process
        KILL_PROCESS, // Kill process because watchdog failed
        INIT_STARTED,
        INIT_CANCELED,
        INIT_FAILED,
        INIT_COMPLETED,
        PREMATURE_EXIT, // workload exited without internal sequence
        NO_RESPONSE_FROM_WORKLOAD,
        STARTED
    }

    /**
     * IDLE is the hub: each command state returns to IDLE on WORKLOAD_OK, which reruns
     * onWorkloadProcessIdle every time. Failures split by stage: STARTED, WATCHDOG and SETTINGS
     * fail straight to EXIT, later stages fail into DEINIT, and a failed DEINIT goes to EXIT.
     */
    public StateMachine<WorkloadState, WorkloadCommand> getWorkloadRunConfig(IpcWorkloadRunner handler) {
        final StateMachineConfig<WorkloadState, WorkloadCommand> fsmConfig = new StateMachineConfig<>();

        // The machine starts here without running any entry action; the handler is first called
        // when PROCESS_STARTED moves it to STARTED.
        fsmConfig.configure(NOT_STARTED)
                .permit(PROCESS_STARTED, STARTED);

        fsmConfig.configure(STARTED)
                .onEntry(handler::onWorkloadProcessStarted)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, EXIT);

        // Example: PROCESS_STARTED, WORKLOAD_OK, START_SETTINGS, WORKLOAD_OK visits STARTED, IDLE,
        // SETTINGS, IDLE and calls the started, idle, settings and idle handlers in that order.
        fsmConfig.configure(IDLE)
                .onEntry(handler::onWorkloadProcessIdle)
                .permit(START_WATCHDOG, WATCHDOG)
                .permit(START_SETTINGS, SETTINGS)
                .permit(START_SINGLE_INIT, SINGLE_INIT)
                .permit(START_INIT, INIT)
                .permit(START_WORK, WORK)
                .permit(START_DEINIT, DEINIT)
                .permit(START_FINISH, FINISH)
                .permit(START_RESULTS, RESULTS)
                .permit(START_EXIT, EXIT);

        fsmConfig.configure(WATCHDOG)
                .onEntry(handler::onWorkloadProcessWatchdog)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, EXIT);

        fsmConfig.configure(SETTINGS)
                .onEntry(handler::onWorkloadProcessSettings)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, EXIT);


        fsmConfig.configure(SINGLE_INIT)
                .onEntry(handler::onWorkloadProcessSingleInit)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, DEINIT);

        fsmConfig.configure(INIT)
                .onEntry(handler::onWorkloadProcessInit)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, DEINIT);

        fsmConfig.configure(WORK)
                .onEntry(handler::onWorkloadProcessWork)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, DEINIT);

        fsmConfig.configure(WORK_EXTRA)
                .onEntry(handler::onWorkloadProcessWorkExtra)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, DEINIT);

        fsmConfig.configure(FINISH)
                .onEntry(handler::onWorkloadProcessFinish)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, DEINIT);

        fsmConfig.configure(RESULTS)
                .onEntry(handler::onWorkloadProcessResults)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, DEINIT);

        // A successful deinit returns to IDLE rather than EXIT, so reaching EXIT after a clean
        // deinit still takes START_EXIT from IDLE.
        fsmConfig.configure(DEINIT)
                .onEntry(handler::onWorkloadProcessDeinit)
                .permit(WORKLOAD_OK, IDLE)
                .permit(WORKLOAD_FAIL, EXIT);

        // EXIT has no permits, so it is terminal and any further command is rejected.
        fsmConfig.configure(EXIT)
                .onEntry(handler::onWorkloadProcessExit);

        return new StateMachine<>(NOT_STARTED, fsmConfig);
    }


    /**
     * Main path: START_BENCHMARK, one install result, INITIALIZE_COMPLETED,
     * PRECONDITIONS_COMPLETED and RUN_NEXT_WORKLOAD; then, for each workload, a start,
     * WORKLOAD_COMPLETED, SERVICES_COMPLETED and a result trigger, until FINALIZE_BENCHMARK_RESULT
     * and BENCHMARK_COMPLETED end the run.
     */
    public StateMachine<BmRunExecutionFsmState, BenchmarkTrigger> getMachine(BenchmarkStateHandler handler) {
        final StateMachineConfig<BmRunExecutionFsmState, BenchmarkTrigger> fsmConfig = new StateMachineConfig<>();

        fsmConfig.configure(BmRunExecutionFsmState.NOT_STARTED)
                .permit(START_BENCHMARK, BmRunExecutionFsmState.INSTALL_DLC);

        // Only INSTALL_FAILED leaves the normal path; not allowed, nothing to install and success
        // all continue to initialization.
        fsmConfig.configure(BmRunExecutionFsmState.INSTALL_DLC)
                .onEntry(handler::installDlc)
                .permit(INSTALL_FAILED, BmRunExecutionFsmState.WORKLOAD_ERROR)
                .permit(INSTALL_NOT_ALLOWED, BmRunExecutionFsmState.INITIALIZE_BENCHMARK)
                .permit(NOTHING_TO_INSTALL, BmRunExecutionFsmState.INITIALIZE_BENCHMARK)
                .permit(INSTALL_SUCCESS, BmRunExecutionFsmState.INITIALIZE_BENCHMARK);

        fsmConfig.configure(BmRunExecutionFsmState.INITIALIZE_BENCHMARK)
                .onEntry(handler::initializeBenchmark)
                .permit(INITIALIZE_COMPLETED, BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS);

        // Battery waits branch off here; NOT_ENOUGH_BATTERY is set in the extra states block
        // further down.
        fsmConfig.configure(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS)
                .onEntry(handler::waitBenchmarkPreconditions)
                .permit(PRECONDITIONS_COMPLETED, BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD)
                .permit(BATTERY_TOO_LOW, BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY)
                .permit(BATTERY_LOADING, BmRunExecutionFsmState.WAIT_BATTERY_CHARGING)
                .permit(BENCHMARK_ERROR, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);

        fsmConfig.configure(BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD)
                .onEntry(handler::beforeFirstWorkload)
                .permit(RUN_NEXT_WORKLOAD, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD);

        // Besides BENCHMARK_ERROR, START_WORKLOAD goes straight to WORKLOAD_STARTED, while
        // SHOW_PROGRESS_SCREEN and WAIT_CLEAN_UP route through waiting states that can lead to the
        // separate START_WORKLOAD state.
        fsmConfig.configure(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                .onEntry(handler::willRunNextWorkload)
                .permit(BENCHMARK_ERROR, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT)
                .permit(SHOW_PROGRESS_SCREEN, BmRunExecutionFsmState.WAIT_PROGRESS_SCREEN)
                .permit(WAIT_CLEAN_UP, BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP)
                .permit(START_WORKLOAD, BmRunExecutionFsmState.WORKLOAD_STARTED);

        fsmConfig.configure(BmRunExecutionFsmState.WAIT_PROGRESS_SCREEN)
                .onEntry(handler::waitProgressScreen)
                .permit(WAIT_CLEAN_UP, BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP);

        // From cleanup the pass can also end via PASS_COMPLETED without starting another workload.
        fsmConfig.configure(BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP)
                .onEntry(handler::waitPreviousWorkloadCleanup)
                .permit(PASS_COMPLETED, BmRunExecutionFsmState.PASS_COMPLETED)
                .permit(BENCHMARK_ERROR, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT)
                .permit(START_WORKLOAD, BmRunExecutionFsmState.START_WORKLOAD);

        // This state and WORKLOAD_STARTED both end on WORKLOAD_COMPLETED, but only this one
        // accepts USER_CANCEL and only WORKLOAD_STARTED reacts to WATCHDOG_BARKS.
        fsmConfig.configure(BmRunExecutionFsmState.START_WORKLOAD)
                .onEntry(handler::startWorkload)
                .permit(USER_CANCEL, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT)
                .permit(WORKLOAD_COMPLETED, BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD);

        fsmConfig.configure(BmRunExecutionFsmState.WORKLOAD_STARTED)
                .onEntry(handler::workloadStarted)
                .permit(WATCHDOG_BARKS, BmRunExecutionFsmState.WORKLOAD_ERROR)
                .permit(WORKLOAD_COMPLETED, BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD);

        fsmConfig.configure(BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD)
                .onEntry(handler::waitServicesAfterWorkload)
                .permit(SERVICES_COMPLETED, BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE);

        // RUN_NEXT_WORKLOAD loops back to WILL_RUN_NEXT_WORKLOAD and reruns willRunNextWorkload.
        // ERROR_RECORDED here enters WORKLOAD_ERROR, and firing it again there moves on to
        // finalization.
        fsmConfig.configure(BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE)
                .onEntry(handler::workloadResultAvailable)
                .permit(ERROR_RECORDED, BmRunExecutionFsmState.WORKLOAD_ERROR)
                .permit(USER_CANCEL, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT)
                .permit(PASS_COMPLETED, BmRunExecutionFsmState.PASS_COMPLETED)
                .permit(RUN_NEXT_WORKLOAD, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD);

        // Firing PASS_COMPLETED again here finalizes, as does BATTERY_END_CONDITION_MET, while
        // RUN_NEXT_WORKLOAD or BATTERY_END_CONDITION_NOT_MET return to WILL_RUN_NEXT_WORKLOAD.
        // Example: PASS_COMPLETED fired from a result, then BATTERY_END_CONDITION_NOT_MET, reruns
        // willRunNextWorkload.
        fsmConfig.configure(BmRunExecutionFsmState.PASS_COMPLETED)
                .onEntry(handler::passCompleted)
                .permit(BATTERY_END_CONDITION_NOT_MET, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                .permit(BATTERY_END_CONDITION_MET, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT)
                .permit(RUN_NEXT_WORKLOAD, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                .permit(PASS_COMPLETED, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);

        fsmConfig.configure(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT)
                .onEntry(handler::finalizeBenchmarkResult)
                .permit(BENCHMARK_COMPLETED, BmRunExecutionFsmState.BENCHMARK_COMPLETED);

        // BENCHMARK_COMPLETED has no permits, so benchmarkCompleted is the last entry action and
        // the machine accepts no further triggers.
        fsmConfig.configure(BmRunExecutionFsmState.BENCHMARK_COMPLETED)
                .onEntry(handler::benchmarkCompleted);

        // Extra states
        fsmConfig.configure(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS)
                .permit(NOT_ENOUGH_BATTERY, BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY);

        // The two battery wait states have no entry actions; they change only when a charging
        // trigger or USER_CANCEL is fired.
        fsmConfig.configure(BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY)
                .permit(USER_CANCEL, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT)
                .permit(BATTERY_LOADING, BmRunExecutionFsmState.WAIT_BATTERY_CHARGING);

        // BATTERY_LOADED resumes at BEFORE_FIRST_WORKLOAD without passing through
        // WAIT_BENCHMARK_PRECONDITIONS again.
        fsmConfig.configure(BmRunExecutionFsmState.WAIT_BATTERY_CHARGING)
                .permit(USER_CANCEL, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT)
                .permit(BATTERY_LOADED, BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD);

        // INSTALL_FAILED, WATCHDOG_BARKS and ERROR_RECORDED from a result all enter here;
        // workloadError runs, and then ERROR_RECORDED leads to finalization.
        fsmConfig.configure(BmRunExecutionFsmState.WORKLOAD_ERROR)
                .onEntry(handler::workloadError)
                .permit(ERROR_RECORDED, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);


        // Each battery trigger is permitted once on WAIT_BENCHMARK_PRECONDITIONS.
        return new StateMachine<>(BmRunExecutionFsmState.NOT_STARTED, fsmConfig);
    }
}
