/*
 * Delivers state-transition events to registered listeners, dropping any listener that throws. The
 * list is an immutable snapshot held in a volatile field, and adding or removing a listener
 * replaces the whole list, so a delivery keeps iterating the list it started with even if
 * listeners change meanwhile.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTransition;
import com.google.common.collect.ImmutableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChopsTransitionListeners {

    private static final Logger log = LoggerFactory.getLogger(ChopsTransitionListeners.class);

    /**
     * The list itself is never mutated; each change builds a new list and assigns it.
     */
    private volatile ImmutableList<ChopsStateListener> stateListeners;

    public ChopsTransitionListeners(ImmutableList<ChopsStateListener> stateListeners) {
        this.stateListeners = stateListeners;
    }

    public void sendStateTransitionEvent(ChopsTransition event) {
        try {
            log.trace("Sending event {} to ChopsStateListeners", event);
            // This snapshot is not affected when removeListener swaps in a new list partway
            // through the loop.
            final ImmutableList<ChopsStateListener> stateListenersCopy = getListeners();
            for (ChopsStateListener stateListener : stateListenersCopy) {
                try {
                    // A listener that throws is logged and removed, and the event still reaches
                    // the remaining listeners.
                    stateListener.onTransition(event);
                } catch (Exception e) {
                    log.error("ChopsStateListener " + stateListener + " threw exception while handling " + event
                            +"\n OFFENDING LISTENER WILL BE REMOVED\n", e);
                    try {
                        removeListener(stateListener);
                    } catch (Exception e2) {
                        log.error("Failed to remove offending listener", e2);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Sending event to ChopsStateListeners failed", e);
        }
    }

    public void addListener(ChopsStateListener listener) {
        stateListeners = new ImmutableList.Builder<ChopsStateListener>()
                .addAll(stateListeners)
                .add(listener)
                .build();
    }

    public void removeListener(ChopsStateListener listener) {
        final ImmutableList.Builder<ChopsStateListener> builder = new ImmutableList.Builder<>();
        for(ChopsStateListener old : stateListeners) {
            // The comparison is by identity, so every entry that is this exact instance is
            // dropped, duplicates included, while equal but distinct objects stay.
            if (old != listener) {
                builder.add(old);
            }
        }
        stateListeners = builder.build();
    }

    public ImmutableList<ChopsStateListener> getListeners() {
        return this.stateListeners;
    }
}
