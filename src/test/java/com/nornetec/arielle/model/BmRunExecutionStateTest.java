/*
 * Checks that execution states behave as values. A transition made by the fixed-passes FSM, and an
 * index increment, each return a new state and leave the original unchanged.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.bmrun.BmRunFsmEvent;
import com.nornetec.arielle.bmrun.BmRunFsmEventType;
import com.nornetec.arielle.bmrun.FixedPassesLoopFsm;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.SettingType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BmRunExecutionStateTest {

  @Test
  void transitionsGiveANewStateAndLeaveTheOldOneAsItWas() {
    BmRunExecutionState passDone =
        new BmRunExecutionState(BmRunExecutionFsmState.PASS_COMPLETED, 0, 2);
    BmRunFsmEvent event = new BmRunFsmEvent(BmRunFsmEventType.INTERNAL_TRANSITION, passDone,
        ImmutableList.of(new ConcreteSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 3)),
        ImmutableList.<BenchmarkRunError>of(), ImmutableSet.of(), null, 2, true, true,
        new SystemInfo(), 0, 0, 0);

    // The FSM throws if the event's state was changed in place.
    BmRunExecutionState next = new FixedPassesLoopFsm().processFsmEvent(event);

    // With 3 fixed passes, finishing pass 0 moves to pass 1, resets the workload index from 2 to 0
    // and sets the state to WILL_RUN_NEXT_WORKLOAD.
    assertEquals(new BmRunExecutionState(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD, 1, 0), next);
    assertEquals(BmRunExecutionFsmState.PASS_COMPLETED, passDone.getFsmState());
    assertEquals(0, passDone.getLoopingCounter());
    assertEquals(2, passDone.getCurrentWorkloadIndex());
    // Incrementing returns index 3 in a new state that is equal by value, while passDone still
    // holds 2.
    assertEquals(new BmRunExecutionState(BmRunExecutionFsmState.PASS_COMPLETED, 0, 3),
        passDone.incrementCurrentWorkloadIndex());
  }
}
