/*
 * Contract for commands that report their name and their event source.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.chops.model.ChopsEventSource;

public interface ChopsTrigger {

    String name();

    ChopsEventSource getEventSource();

}
