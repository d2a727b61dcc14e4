/*
 * Commands that act on the whole process rather than one DLC, tagged with the overall command
 * event source.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.chops.model.ChopsEventSource;

public enum OverallCommand implements ChopsTrigger {

    START_DISCOVERY,
    CANCEL;

    @Override
    public ChopsEventSource getEventSource() {
        return ChopsEventSource.OVERALL_COMMAND;
    }

    @Override
    public String toString() {
        return ChopsTriggerCommon.toString(this);
    }
}
