/*
 * Commands that can be issued for a single DLC, each tagged with the DLC command event source.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.chops.model.ChopsEventSource;

public enum  DlcCommand implements ChopsTrigger {

    INSTALL,
    UNINSTALL,
    REPAIR,
    UNKNOWN;

    @Override
    public ChopsEventSource getEventSource() {
        return ChopsEventSource.DLC_COMMAND;
    }

    /**
     * Joins the event source and the constant name through ChopsTriggerCommon instead of the plain
     * enum name.
     */
    @Override
    public String toString() {
        return ChopsTriggerCommon.toString(this);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }
}
