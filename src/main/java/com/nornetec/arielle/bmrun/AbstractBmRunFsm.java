/*
 * Drives one step of the benchmark-run state machine for each event. processFsmEvent records the
 * event's current execution state, dispatches on the event's FSM state to a per-state hook, and
 * returns the state that hook produces. Hooks must build and return a new state rather than change
 * the one held by the event; a change is detected by equals and rejected with
 * IllegalStateException. Every hook here returns the state unchanged, so a subclass overrides only
 * the states it drives, and any state without an override keeps the machine where it is.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBmRunFsm implements BmRunFsm
{
  protected static final Logger log = LoggerFactory.getLogger(AbstractBmRunFsm.class);

  @Override
  public BmRunExecutionState processFsmEvent(final BmRunFsmEvent fsmEvent)
  {
    // This snapshot is compared afterwards to detect hooks that change the event's state instead
    // of returning a new one.
    final BmRunExecutionState origExecState = fsmEvent.getExecutionState();
    final BmRunExecutionState nextState = invokeStateMethod(fsmEvent);
    if (!fsmEvent.getExecutionState().equals(origExecState))
    {
      throw new IllegalStateException(
          "BmRunFsm implementation should never directly change execution state in BenchmarkRunState. "
              + "It should be returned instead. Orig: " + origExecState + ", " + "new modified: "
              + fsmEvent.getExecutionState() + " event: " + fsmEvent);
    }
    // A real transition is logged at info level, while a step that returns an equal state is
    // logged only at trace level.
    if (!nextState.equals(origExecState))
    {
      log.info(
          "{} transitioned {}->{}, on event type: {}, full new state: {}",
          toString(), origExecState.getFsmState(), nextState.getFsmState(),
          fsmEvent.getType(), nextState
      );
      log.trace("fsmEvent that caused transition: {}", fsmEvent);
    }
    else
    {
      log.trace(
          "{} invoked, but returned same state: {}, event: {}", toString(),
          nextState, fsmEvent
      );
    }
    return nextState;
  }

  /**
   * Maps each FSM state to its hook. PASS_COMPLETED is handled by stateNoMoreWorkloadsToRun, and
   * any state not listed keeps the current execution state.
   */
  public BmRunExecutionState invokeStateMethod(final BmRunFsmEvent fsmEvent)
  {
    switch (fsmEvent.getFsmState())
    {
      case NOT_STARTED:
        return stateNotStarted(fsmEvent);
      case INSTALL_DLC:
        return stateInstallDlc(fsmEvent);
      case INITIALIZE_BENCHMARK:
        return stateInitializeBenchmark(fsmEvent);
      case WAIT_BENCHMARK_PRECONDITIONS:
        return stateWaitBenchmarkPreconditions(fsmEvent);
      case WAIT_BATTERY_CHARGING:
        return stateWaitBatteryCharging(fsmEvent);
      case WAIT_NOT_ENOUGH_BATTERY:
        return stateWaitNotEnoughBattery(fsmEvent);
      case BEFORE_FIRST_WORKLOAD:
        return stateBeforeFirstWorkload(fsmEvent);
      case WAIT_PROGRESS_SCREEN:
        return stateWaitProgressScreen(fsmEvent);
      case WAIT_PREVIOUS_WORKLOAD_CLEANUP:
        return stateWaitPreviousWorkloadCleanup(fsmEvent);
      case WILL_RUN_NEXT_WORKLOAD:
        return stateWillRunNextWorkload(fsmEvent);
      case START_WORKLOAD:
        return stateStartWorkload(fsmEvent);
      case WORKLOAD_STARTED:
        return stateWorkloadStarted(fsmEvent);
      case WORKLOAD_ERROR:
        return stateWorkloadError(fsmEvent);
      case WAIT_SERVICES_AFTER_WORKLOAD:
        return stateWaitServicesAfterWorkload(fsmEvent);
      case WORKLOAD_RESULT_AVAILABLE:
        return stateWorkloadResultAvailable(fsmEvent);
      case PASS_COMPLETED:
        return stateNoMoreWorkloadsToRun(fsmEvent);
      case CLOSE_BATTERY_WAIT_DIALOG:
        return stateCloseBatteryWaitDialog(fsmEvent);
      case FINALIZE_BENCHMARK_RESULT:
        return stateFinalizeBenchmarkResult(fsmEvent);
      case BENCHMARK_COMPLETED:
        return stateBenchmarkCompleted(fsmEvent);
      default:
        return fsmEvent.getExecutionState();
    }
  }

  /**
   * The default hook returns the state unchanged, so without an override the machine stays in this
   * state on every event.
   */
  protected BmRunExecutionState stateWorkloadError(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateFinalErrorDialog(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWorkloadResultAvailable(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateInstallDlc(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateBeforeFirstWorkload(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateFinalizeBenchmarkResult(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateBenchmarkCompleted(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWillRunNextWorkload(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWorkloadStarted(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitServicesAfterWorkload(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateNotStarted(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateNoMoreWorkloadsToRun(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateInitializeBenchmark(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitBenchmarkPreconditions(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateStartWorkload(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitBatteryCharging(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitNotEnoughBattery(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitProgressScreen(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateCloseBatteryWaitDialog(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitPreviousWorkloadCleanup(final BmRunFsmEvent fsmEvent)
  {
    return fsmEvent.getExecutionState();
  }

  /**
   * The simple class name identifies the concrete FSM in the transition log lines.
   */
  @Override
  public String toString()
  {
    return getClass().getSimpleName();
  }
}
