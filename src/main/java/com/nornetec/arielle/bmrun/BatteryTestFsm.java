/*
 * Implements a battery test that repeats the workload pass until the helper reports the end
 * condition. Before the first workload, it waits for refreshed system info and for the battery to
 * be neither too low nor charging. Either problem sends it to a wait state, and leaving that wait
 * goes through CLOSE_BATTERY_WAIT_DIALOG back to the precondition check, so both conditions are
 * re-tested. A run error in any of these states leads to FINALIZE_BENCHMARK_RESULT, either
 * directly or through the dialog close and precondition check.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;

public class BatteryTestFsm extends AbstractBmRunFsm
{

  private final BatteryTestHelper batteryTestHelper;

  public BatteryTestFsm(final BatteryTestHelper batteryTestHelper)
  {
    this.batteryTestHelper = batteryTestHelper;
  }

  @Override
  public BmRunExecutionState processFsmEvent(final BmRunFsmEvent fsmEvent)
  {
    // The helper is handed the event before dispatch, so its battery queries during this step see
    // the current event.
    batteryTestHelper.setFsmEvent(fsmEvent);
    return super.processFsmEvent(fsmEvent);
  }

  @Override
  protected BmRunExecutionState stateWaitBenchmarkPreconditions(final BmRunFsmEvent fsmEvent)
  {
    if (fsmEvent.isRunError())
    {
      return fsmEvent.getExecutionState()
          .stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
    }

    // Wait until system info is refreshed before checking battery
    if (!fsmEvent.isSystemInfoRefreshed())
    {
      return fsmEvent.getExecutionState();
    }

    // Low charge is checked before charging, so a battery that is both too low and charging goes
    // to WAIT_NOT_ENOUGH_BATTERY.
    if (batteryTestHelper.isBatteryTooLow())
    {
      return fsmEvent.getExecutionState()
          .stateTransition(BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY);
    }
    else if (batteryTestHelper.isBatteryCharging())
    {
      return fsmEvent.getExecutionState()
          .stateTransition(BmRunExecutionFsmState.WAIT_BATTERY_CHARGING);
    }
    // The starting charge is recorded only on the path that proceeds to the first workload.
    batteryTestHelper.updateBatteryChargeAtStart();
    return fsmEvent.getExecutionState()
        .stateTransition(BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD);
  }

  @Override
  protected BmRunExecutionState stateNoMoreWorkloadsToRun(final BmRunFsmEvent fsmEvent)
  {
    if (fsmEvent.isRunError())
    {
      return fsmEvent.getExecutionState()
          .stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
    }

    if (batteryTestHelper.isBatteryTestEndConditionMet())
    {
      batteryTestHelper.updateBatteryChargeAtEnd();
      return fsmEvent.getExecutionState()
          .stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
    }

    // If the end condition is not met, another pass starts: the loop counter is incremented and
    // the workload index is reset to the first workload.
    return fsmEvent.getExecutionState()
        .stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
        .incrementLoopingCounter()
        .resetCurrentWorkloadIndex();
  }

  @Override
  protected BmRunExecutionState stateWaitBatteryCharging(final BmRunFsmEvent fsmEvent)
  {
    // A run error exits the wait even while the battery is still charging; the later precondition
    // check then finalizes the result.
    if (batteryTestHelper.isBatteryCharging() && !fsmEvent.isRunError())
    {
      return fsmEvent.getExecutionState();
    }
    else
    {
      return fsmEvent.getExecutionState()
          .stateTransition(BmRunExecutionFsmState.CLOSE_BATTERY_WAIT_DIALOG);
    }
  }

  @Override
  protected BmRunExecutionState stateWaitNotEnoughBattery(final BmRunFsmEvent fsmEvent)
  {
    if (batteryTestHelper.isBatteryTooLow() && !fsmEvent.isRunError())
    {
      return fsmEvent.getExecutionState();
    }
    else
    {
      return fsmEvent.getExecutionState()
          .stateTransition(BmRunExecutionFsmState.CLOSE_BATTERY_WAIT_DIALOG);
    }
  }

  @Override
  protected BmRunExecutionState stateCloseBatteryWaitDialog(final BmRunFsmEvent fsmEvent)
  {
    // Returning to WAIT_BENCHMARK_PRECONDITIONS re-checks refreshed system info, charge level and
    // charging status from the start.
    return fsmEvent.getExecutionState()
        .stateTransition(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS);
  }

}
