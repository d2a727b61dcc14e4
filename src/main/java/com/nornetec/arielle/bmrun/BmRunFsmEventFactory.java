/*
 * Builds a BmRunFsmEvent snapshot for the given event type.
 */
package com.nornetec.arielle.bmrun;

public interface BmRunFsmEventFactory {
    BmRunFsmEvent getFsmEvent(BmRunFsmEventType type);
}
