/*
 * Builds the shared "source:name" text used by trigger toString methods.
 */
package com.nornetec.chops.clientmodel;

public final class ChopsTriggerCommon {

    public static String toString(ChopsTrigger t) {
        return t.getEventSource() + ":" + t.name();
    }

}
