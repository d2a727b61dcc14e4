/*
 * Callbacks for a per-DLC state machine whose transitions are stateless4j Transition objects over
 * InstallState and ChopsTrigger; each method takes the DLC binding key identifying which DLC it
 * acts on.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.github.oxo42.stateless4j.transitions.Transition;

/**
 * Interface defining the actual state transition code for each DLC state. Methods are called
 * automatically in transitions.
 * 
 */
public interface ChopsDlcStateHandlers {

  void onEnterDlcNotDiscovered(ChopsDlcToProductBindingKey dlc);

  void onDlcStateEntry(ChopsDlcToProductBindingKey dlc, Transition<InstallState, ChopsTrigger> transition);

  /**
   * Receives the current InstallState and the trigger that had no handled transition from that
   * state.
   */
  void onUnhandledDlcTrigger(ChopsDlcToProductBindingKey dlc, InstallState state, ChopsTrigger trigger);

  void onInstallDlc(ChopsDlcToProductBindingKey dlc);

  void onRepairDlc(ChopsDlcToProductBindingKey dlc);

  void onUninstallDlc(ChopsDlcToProductBindingKey dlc);

  boolean isMediaAvailable(ChopsDlcToProductBindingKey dlc);
}
