/*
 * Formats a state machine transition as one readable string of source, trigger and destination.
 */
package com.nornetec.arielle.fsmutil;

import com.github.oxo42.stateless4j.transitions.Transition;

public class TransitionUtil {
    /**
     * For source A, trigger go and destination B, this returns [A--(go)-->B].
     */
    public static String toString(Transition<?, ?> t) {
        return "["+t.getSource()+"--("+t.getTrigger()+")-->"
                 +t.getDestination()+"]";
    }
}
