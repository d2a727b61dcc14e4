/*
 * Holds the position of a benchmark run as three values that never change once built; each step
 * method returns a new object with one value changed and the others copied. Callers advance a run
 * by replacing their reference: INITIAL_FSM_STATE.incrementCurrentWorkloadIndex() gives
 * (NOT_STARTED, 0, 1) and leaves the original untouched. Equality compares all three values, so a
 * state made by the no-argument constructor equals INITIAL_FSM_STATE.
 */
package com.nornetec.arielle.model;

import com.google.common.base.Objects;

/**
 * Where a benchmark run is: the state machine state, the pass (looping counter) and the index of
 * the current workload. Immutable; each change gives a new state.
 */
public final class BmRunExecutionState {

  public static final BmRunExecutionState INITIAL_FSM_STATE =
      new BmRunExecutionState(BmRunExecutionFsmState.NOT_STARTED, 0, 0);

  /**
   * Shared marker state; any other state holding INVALID with both counters at zero compares equal
   * to it.
   */
  public static final BmRunExecutionState INVALID_STATE =
      new BmRunExecutionState(BmRunExecutionFsmState.INVALID, 0, 0);

  private final BmRunExecutionFsmState fsmState;
  private final int loopingCounter;
  private final int currentWorkloadIndex;

  /**
   * The initial state: not started, first pass, first workload.
   */
  public BmRunExecutionState() {
    this(BmRunExecutionFsmState.NOT_STARTED, 0, 0);
  }

  public BmRunExecutionState(BmRunExecutionFsmState fsmState, int loopingCounter,
                             int currentWorkloadIndex) {
    this.fsmState = fsmState;
    this.loopingCounter = loopingCounter;
    this.currentWorkloadIndex = currentWorkloadIndex;
  }

  public BmRunExecutionFsmState getFsmState() {
    return fsmState;
  }

  public int getLoopingCounter() {
    return loopingCounter;
  }

  public int getCurrentWorkloadIndex() {
    return currentWorkloadIndex;
  }

  /**
   * Keeps both counters, so moving the state machine does not restart the pass or the workload.
   */
  public BmRunExecutionState stateTransition(BmRunExecutionFsmState newFsmState) {
    return new BmRunExecutionState(newFsmState, loopingCounter, currentWorkloadIndex);
  }

  public BmRunExecutionState incrementLoopingCounter() {
    // Plain int addition, so past Integer.MAX_VALUE the counter wraps to a negative value.
    return new BmRunExecutionState(fsmState, loopingCounter + 1, currentWorkloadIndex);
  }

  public BmRunExecutionState incrementCurrentWorkloadIndex() {
    return new BmRunExecutionState(fsmState, loopingCounter, currentWorkloadIndex + 1);
  }

  public BmRunExecutionState resetCurrentWorkloadIndex() {
    // Only the workload index goes back to zero; the pass count and machine state are kept, so (s,
    // 2, 5) becomes (s, 2, 0).
    return new BmRunExecutionState(fsmState, loopingCounter, 0);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(fsmState, loopingCounter, currentWorkloadIndex);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // An instanceof check is enough because the class is final, so no subclass instance can reach
    // this comparison.
    if (!(obj instanceof BmRunExecutionState)) {
      return false;
    }
    BmRunExecutionState other = (BmRunExecutionState) obj;
    return fsmState == other.fsmState
        && loopingCounter == other.loopingCounter
        && currentWorkloadIndex == other.currentWorkloadIndex;
  }

  @Override
  public String toString() {
    return "BmRunExecutionState [fsmState=" + fsmState + ", loopingCounter=" + loopingCounter
        + ", currentWorkloadIndex=" + currentWorkloadIndex + "]";
  }
}
