/*
 * Declares the table of state transitions the benchmark run state machine may take on Android,
 * each identified by from-state, event type and to-state. Helper builders add the three
 * wait-related event types for a wait state in one step, either as exits only or as self-loops
 * plus exits. The driver looks every transition up in this table and rejects any that is missing,
 * so a new state or path in the FSM also needs an entry here. Which of several allowed exits is
 * taken is decided by the FSM, not by this table.
 */
package com.nornetec.arielle.bmrun;

import static com.nornetec.arielle.bmrun.BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME;
import static com.nornetec.arielle.bmrun.BmRunFsmEventType.INTERNAL_TRANSITION;
import static com.nornetec.arielle.bmrun.BmRunFsmEventType.POLLING_TIMER_FIRED;
import static com.nornetec.arielle.bmrun.BmRunFsmEventType.WORKLOAD_RESULT_ADDED;
import static com.nornetec.arielle.bmrun.BmRunFsmEventType.WORKLOAD_WATCHDOG_FIRED;
import static com.nornetec.arielle.bmrun.BmRunFsmTransition.FsmControl.RETURN_CONTROL;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.BENCHMARK_COMPLETED;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.CLOSE_BATTERY_WAIT_DIALOG;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.INITIALIZE_BENCHMARK;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.INSTALL_DLC;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.NOT_STARTED;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.PASS_COMPLETED;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.START_WORKLOAD;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WAIT_BATTERY_CHARGING;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WAIT_PROGRESS_SCREEN;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WORKLOAD_ERROR;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE;
import static com.nornetec.arielle.model.BmRunExecutionFsmState.WORKLOAD_STARTED;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;

/**
 * From NOT_STARTED the run reaches initialization directly or through INSTALL_DLC, then
 * precondition checks. These may detour through the charging or low-battery wait and
 * CLOSE_BATTERY_WAIT_DIALOG before checking again. WILL_RUN_NEXT_WORKLOAD is the hub: it may wait
 * for the progress screen or for cleanup of the previous workload, start a workload, or finalize.
 * After a result or watchdog the run returns to the hub, completes a pass, reports an error or
 * finalizes. BENCHMARK_COMPLETED only loops onto itself.
 */
public class BmRunFsmConstants {

  /**
   * Exit-only variant for adding further exits to a state that already has its self-loops, such as
   * the battery and finalize exits of WAIT_BENCHMARK_PRECONDITIONS.
   */
  private static ArrayList<BmRunFsmTransition> androidStandardWaitExitTransitions(
      BmRunExecutionFsmState waitState, BmRunExecutionFsmState exitState) {
    ArrayList<BmRunFsmTransition> result = new ArrayList<>(6);
    amdroidStandardWaitExitStates(result, waitState, exitState);
    return result;
  }

  /**
   * Appends one transition from waitState to exitState for each of INTERNAL_TRANSITION,
   * POLLING_TIMER_FIRED and BM_RUN_ACTIVITY_RESUME, using the constructor without an explicit
   * control value.
   */
  private static void amdroidStandardWaitExitStates(
      ArrayList<BmRunFsmTransition> result,BmRunExecutionFsmState waitState,
      BmRunExecutionFsmState exitState) {
    // The INTERNAL_TRANSITION exit lets the FSM leave the wait within the driver's internal loop,
    // without waiting for a timer or resume.
    result.add(new BmRunFsmTransition(waitState, INTERNAL_TRANSITION, exitState));
    result.add(new BmRunFsmTransition(waitState, POLLING_TIMER_FIRED, exitState));
    result.add(new BmRunFsmTransition(waitState, BM_RUN_ACTIVITY_RESUME, exitState));
  }

  /**
   * Full wait pattern of six transitions: on any of the three events the state either stays put or
   * leaves for exitState.
   */
  private static ArrayList<BmRunFsmTransition> androidStandardWaitTransitions(
      BmRunExecutionFsmState waitState, BmRunExecutionFsmState exitState) {
    // Capacity matches the six transitions built here.
    ArrayList<BmRunFsmTransition> result = new ArrayList<>(6);
    // Self-loops carry RETURN_CONTROL, so the driver's internal loop ends and the wait continues
    // with the next external event.
    result.add(
        new BmRunFsmTransition(waitState, INTERNAL_TRANSITION, waitState, RETURN_CONTROL));
    result.add(
        new BmRunFsmTransition(waitState, POLLING_TIMER_FIRED, waitState, RETURN_CONTROL));
    result.add(
        new BmRunFsmTransition(waitState, BM_RUN_ACTIVITY_RESUME, waitState, RETURN_CONTROL));

    // Exit entries differ from the self-loops only in their to-state, so both kinds sit side by
    // side in the set.
    amdroidStandardWaitExitStates(result, waitState, exitState);
    return result;
  }

  /**
   * Allowed benchmark run FSM transitions on Android. Wait states stay in place or move on to
   * their exit state on INTERNAL_TRANSITION, POLLING_TIMER_FIRED and BM_RUN_ACTIVITY_RESUME.
   */
  public static final ImmutableSet<BmRunFsmTransition> ANDROID_ALLOWED_TRANSITIONS = ImmutableSet
      .<BmRunFsmTransition>builder()
      // starting run
      .add(new BmRunFsmTransition(NOT_STARTED, BM_RUN_ACTIVITY_RESUME,
          INITIALIZE_BENCHMARK))
      .add(new BmRunFsmTransition(NOT_STARTED, BM_RUN_ACTIVITY_RESUME,
          INSTALL_DLC))
      .addAll(androidStandardWaitTransitions(INSTALL_DLC, INITIALIZE_BENCHMARK))

      // benchmark preconditions
      .addAll(androidStandardWaitTransitions(INITIALIZE_BENCHMARK, WAIT_BENCHMARK_PRECONDITIONS))

      // check exit conditions
      .addAll(
          androidStandardWaitTransitions(WAIT_BENCHMARK_PRECONDITIONS, BEFORE_FIRST_WORKLOAD))
      .addAll(androidStandardWaitExitTransitions(WAIT_BENCHMARK_PRECONDITIONS,
          FINALIZE_BENCHMARK_RESULT))
      .addAll(androidStandardWaitExitTransitions(WAIT_BENCHMARK_PRECONDITIONS,
          WAIT_BATTERY_CHARGING))
      .addAll(androidStandardWaitExitTransitions(WAIT_BENCHMARK_PRECONDITIONS,
          WAIT_NOT_ENOUGH_BATTERY))

      .addAll(
          androidStandardWaitTransitions(WAIT_BATTERY_CHARGING, CLOSE_BATTERY_WAIT_DIALOG))
      .addAll(
          androidStandardWaitTransitions(WAIT_NOT_ENOUGH_BATTERY, CLOSE_BATTERY_WAIT_DIALOG))
      .add(new BmRunFsmTransition(CLOSE_BATTERY_WAIT_DIALOG,
          INTERNAL_TRANSITION, WAIT_BENCHMARK_PRECONDITIONS))

      // run workload
      .add(new BmRunFsmTransition(BEFORE_FIRST_WORKLOAD,
          INTERNAL_TRANSITION, WILL_RUN_NEXT_WORKLOAD))
      .add(new BmRunFsmTransition(WILL_RUN_NEXT_WORKLOAD,
          INTERNAL_TRANSITION, WAIT_PROGRESS_SCREEN))

      .addAll(androidStandardWaitTransitions(WAIT_PROGRESS_SCREEN, WILL_RUN_NEXT_WORKLOAD))
      .add(new BmRunFsmTransition(WILL_RUN_NEXT_WORKLOAD,
          INTERNAL_TRANSITION, WAIT_PREVIOUS_WORKLOAD_CLEANUP))

      .addAll(androidStandardWaitTransitions(WAIT_PREVIOUS_WORKLOAD_CLEANUP,
          WILL_RUN_NEXT_WORKLOAD))

      .add(new BmRunFsmTransition(WILL_RUN_NEXT_WORKLOAD,
          INTERNAL_TRANSITION, START_WORKLOAD))

      .add(
          new BmRunFsmTransition(WILL_RUN_NEXT_WORKLOAD, INTERNAL_TRANSITION,
              FINALIZE_BENCHMARK_RESULT))

      .add(new BmRunFsmTransition(START_WORKLOAD, INTERNAL_TRANSITION, WORKLOAD_STARTED,
          RETURN_CONTROL))

      .add(
          new BmRunFsmTransition(WORKLOAD_STARTED, BM_RUN_ACTIVITY_RESUME,
              WORKLOAD_STARTED,
              RETURN_CONTROL))

      //workload is running
      .add(new BmRunFsmTransition(WORKLOAD_STARTED, WORKLOAD_WATCHDOG_FIRED,
          WAIT_SERVICES_AFTER_WORKLOAD))

      .add(
          new BmRunFsmTransition(WORKLOAD_STARTED, WORKLOAD_RESULT_ADDED,
              WAIT_SERVICES_AFTER_WORKLOAD))

      .addAll(androidStandardWaitTransitions(WAIT_SERVICES_AFTER_WORKLOAD,
          WORKLOAD_RESULT_AVAILABLE))

      .add(new BmRunFsmTransition(WORKLOAD_RESULT_AVAILABLE,
          INTERNAL_TRANSITION, WORKLOAD_ERROR))

      .add(new BmRunFsmTransition(WORKLOAD_RESULT_AVAILABLE,
          INTERNAL_TRANSITION, FINALIZE_BENCHMARK_RESULT))

      .add(new BmRunFsmTransition(WORKLOAD_RESULT_AVAILABLE,
          INTERNAL_TRANSITION, WILL_RUN_NEXT_WORKLOAD))

      .add(new BmRunFsmTransition(WORKLOAD_RESULT_AVAILABLE,
          INTERNAL_TRANSITION, PASS_COMPLETED))

      .add(new BmRunFsmTransition(PASS_COMPLETED,
          INTERNAL_TRANSITION, FINALIZE_BENCHMARK_RESULT))

      .add(new BmRunFsmTransition(PASS_COMPLETED,
          INTERNAL_TRANSITION, WILL_RUN_NEXT_WORKLOAD))

      .add(
          new BmRunFsmTransition(WORKLOAD_ERROR, INTERNAL_TRANSITION, WILL_RUN_NEXT_WORKLOAD))

      .add(new BmRunFsmTransition(WORKLOAD_ERROR, INTERNAL_TRANSITION,
          FINALIZE_BENCHMARK_RESULT))

      //result is collected, generate score
      .add(
          new BmRunFsmTransition(FINALIZE_BENCHMARK_RESULT, INTERNAL_TRANSITION,
              BENCHMARK_COMPLETED))

      .add(
          new BmRunFsmTransition(BENCHMARK_COMPLETED, INTERNAL_TRANSITION,
              BENCHMARK_COMPLETED, RETURN_CONTROL))
      .add(
          new BmRunFsmTransition(BENCHMARK_COMPLETED,
              BM_RUN_ACTIVITY_RESUME,
              BENCHMARK_COMPLETED, RETURN_CONTROL))
      .build();
}
