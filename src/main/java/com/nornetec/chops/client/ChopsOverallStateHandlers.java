package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.OverallState;
import com.github.oxo42.stateless4j.transitions.Transition;

/**
 * 
 * Interface defining the actual state transition code for each overall state. Methods are called automatically in transitions.
 * 
 */
public interface ChopsOverallStateHandlers {

  /**
   * Runs on entering any overall state, with the transition that led there.
   */
  void onOverallStateEntry(Transition<OverallState, ChopsTrigger> transition);

  /**
   * Called when a trigger has no transition from the current overall state.
   */
  void onUnhandledOverallTrigger(OverallState overallState, ChopsTrigger trigger);

  void onChopsCancel(Transition<OverallState, ChopsTrigger> transition);

  void onChopsBroken();

  void onChopsBrokeCancel();

  void onIdleDiscoveredState();

  void onSomeIdleState();

  /**
   * Fires the next step chained from the current state without an outside command.
   */
  void fireOverallAutomaticTransition();

  void processDiscoveryResult();

  void startDiscovery();
}
