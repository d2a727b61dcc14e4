package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.google.common.base.Objects;

/**
 * One allowed step of the benchmark run FSM. Equality covers only from, event and to, so a
 * transition built from an observed step finds the allowed one, which carries the control.
 */
public class BmRunFsmTransition {

  /**
   * What the driver does after the transition: go on with an internal transition, or return to the
   * caller and wait for the next outside event.
   */
  public enum FsmControl {
    HANDLE_NEXT_STATE_INTERNALLY,
    RETURN_CONTROL
  }

  private final BmRunExecutionFsmState from;
  private final BmRunFsmEventType event;
  private final BmRunExecutionFsmState to;
  /**
   * The control is not part of equals or hashCode.
   */
  private final FsmControl fsmControl;

  public BmRunFsmTransition(BmRunExecutionFsmState from, BmRunFsmEventType event,
      BmRunExecutionFsmState to) {
    // The control defaults to handling the next state internally. Pass RETURN_CONTROL explicitly
    // where the driver must stop and wait.
    this(from, event, to, FsmControl.HANDLE_NEXT_STATE_INTERNALLY);
  }

  public BmRunFsmTransition(BmRunExecutionFsmState from, BmRunFsmEventType event,
      BmRunExecutionFsmState to, FsmControl fsmControl) {
    this.from = from;
    this.event = event;
    this.to = to;
    this.fsmControl = fsmControl;
  }

  public BmRunExecutionFsmState getFrom() {
    return from;
  }

  public BmRunExecutionFsmState getTo() {
    return to;
  }

  public FsmControl getFsmControl() {
    return fsmControl;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BmRunFsmTransition that = (BmRunFsmTransition) o;
    // fsmControl is left out, so a transition built with the default control matches an allowed
    // one that carries RETURN_CONTROL. The enums compare by identity.
    return from == that.from && event == that.event && to == that.to;
  }

  @Override
  public int hashCode() {
    // This must hash the same three fields that equals compares. Adding fsmControl to only one of
    // the two would break set and map lookups.
    return Objects.hashCode(from, event, to);
  }

  @Override
  public String toString() {
    return from + " --" + event + "--> " + to + " (" + fsmControl + ")";
  }
}
