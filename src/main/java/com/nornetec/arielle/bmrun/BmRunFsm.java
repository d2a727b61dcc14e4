/*
 * Computes the next run execution state from a single FSM event.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionState;

public interface BmRunFsm {
  BmRunExecutionState processFsmEvent(BmRunFsmEvent event);
}
