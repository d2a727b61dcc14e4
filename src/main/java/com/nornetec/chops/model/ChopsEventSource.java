package com.nornetec.chops.model;

/**
 * Where a chops trigger comes from.
 */
public enum ChopsEventSource {
  OVERALL_COMMAND,
  DLC_COMMAND,
  DISCOVERY_ENGINE,
  DISCOVERY_RESULT,
  UPDATE_ENGINE,
  UNINSTALL_ENGINE,
  CHOPS_CLIENT_INTERNAL;

  /**
   * True for triggers given by a user of the client rather than by chops itself.
   */
  public boolean isCommand() {
    // Only these two count as user commands; a new user-facing source has to be added here too.
    return this == OVERALL_COMMAND || this == DLC_COMMAND;
  }
}
