package com.nornetec.chops.clientmodel;

/**
 * Options that relax or alter client behaviour, enabled through ChopsClientConfig client flags.
 */
public enum ChopsClientFlags {
    /**
     * Commands that are not suitable for the current state are silently ignored instead of
     * raising an exception.
     */
    IGNORE_COMMANDS_IN_WRONG_STATE,
    /**
     * Engine locks are ignored when the client switches back to idle state.
     */
    IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION,
    /**
     * Commands for unknown DLCs are silently ignored.
     */
    IGNORE_COMMANDS_ON_UNKNOWN_DLCS,
    /**
     * Sends state changes in the same thread that is modifying transition based state.
     */
    SEND_CHOPS_STATE_IN_SAME_THREAD
}
