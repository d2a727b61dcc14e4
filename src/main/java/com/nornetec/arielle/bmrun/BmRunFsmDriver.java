/*
 * Feeds events into the benchmark run state machine and applies the states it returns to the
 * shared run state. For each event the factory builds an FSM event, the FSM computes a new state,
 * and the driver checks the from/event/to triple against the allowed table before storing it. It
 * then keeps issuing INTERNAL_TRANSITION events for as long as the matched transition asks for
 * internal handling. A guard copy of the last stored state makes the next call fail if other code
 * changed the run state in between.
 */
package com.nornetec.arielle.bmrun;

import static com.nornetec.arielle.bmrun.BmRunFsmEventType.INTERNAL_TRANSITION;
import static com.nornetec.arielle.bmrun.BmRunFsmTransition.FsmControl.HANDLE_NEXT_STATE_INTERNALLY;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BmRunFsmDriver {

  protected final static Logger log = LoggerFactory.getLogger(BmRunFsmDriver.class);

  private BmRunExecutionState executionStateGuard;

  private final BenchmarkRunState bmRunState;
  private final ImmutableMap<BmRunFsmTransition, BmRunFsmTransition> allowedTransitions;
  private final BmRunFsm bmRunFsm;
  private final BmRunFsmEventFactory eventFactory;

  public BmRunFsmDriver(
      BenchmarkRunState bmRunState,
      Collection<BmRunFsmTransition> allowedTransitions,
      BmRunFsm bmRunFsm,
      BmRunFsmEventFactory eventFactory) {

    // Each allowed transition maps to itself, so a lookup by an equal triple returns the stored
    // instance with its control value; duplicate entries in the input make build throw
    // IllegalArgumentException.
    ImmutableMap.Builder<BmRunFsmTransition, BmRunFsmTransition> builder = ImmutableMap.builder();
    for (BmRunFsmTransition allowedTransition : allowedTransitions) {
      builder.put(allowedTransition, allowedTransition);
    }
    this.allowedTransitions = builder.build();

    this.bmRunState = bmRunState;
    this.eventFactory = eventFactory;
    this.bmRunFsm = bmRunFsm;
    executionStateGuard = bmRunState.getBmRunExecutionState();
  }

  public void processEvent(final BmRunFsmEventType eventType) {
    ensureStateNotChangedFromOutside();

    BmRunFsmTransition transition = processSingleEvent(eventType);

    // Stops at the first transition whose control is not HANDLE_NEXT_STATE_INTERNALLY, such as the
    // RETURN_CONTROL self-loops of wait states.
    while (transition.getFsmControl() == HANDLE_NEXT_STATE_INTERNALLY) {
      transition = processSingleEvent(INTERNAL_TRANSITION);
    }
  }

  private BmRunFsmTransition processSingleEvent(BmRunFsmEventType eventType) {
    BmRunFsmEvent fsmEvent = eventFactory.getFsmEvent(eventType);
    BmRunExecutionState newState = bmRunFsm.processFsmEvent(fsmEvent);
    return doTransition(newState, eventType);
  }

  private BmRunFsmTransition doTransition(BmRunExecutionState newState,
      BmRunFsmEventType eventType) {
    // The from-state is read from the run state, which still holds the previous state at this
    // point.
    BmRunFsmTransition transition = new BmRunFsmTransition(getFsmState(), eventType,
        newState.getFsmState());
    // Checked again after the FSM call, so a write to the run state made during event creation or
    // processing throws instead of being overwritten.
    ensureStateNotChangedFromOutside();
    // Throws before anything is stored, so a rejected move leaves the guard and the run state
    // unchanged.
    transition = getOriginalTransition(transition);
    // The guard gets the same object that is stored next, so the following equality check passes.
    executionStateGuard = newState;
    getBenchmarkRunState().setBmRunExecutionState(newState);
    if (transition.getFrom() == transition.getTo()) {
      log.info("Identity transition {}, full new state: {}", transition, newState);
    }
    return transition;
  }

  private BmRunFsmTransition getOriginalTransition(BmRunFsmTransition transition) {
    if (allowedTransitions.containsKey(transition)) {
      return allowedTransitions.get(transition);
    }
    throw new IllegalArgumentException("Invalid FSM state transition: " + transition);
  }

  private void ensureStateNotChangedFromOutside() {
    if (!executionStateGuard.equals(getBmRunExecutionState())) {
      throw new IllegalStateException(
          "Benchmark run execution state changed in between calls to methods of " + getClass()
              .getSimpleName() + " old: " + executionStateGuard + " new: "
              + getBmRunExecutionState());
    }
  }

  private BmRunExecutionFsmState getFsmState() {
    return getBenchmarkRunState().getFsmState();
  }

  private BenchmarkRunState getBenchmarkRunState() {
    return bmRunState;
  }

  public BmRunExecutionState getBmRunExecutionState() {
    return getBenchmarkRunState().getBmRunExecutionState();
  }
}
