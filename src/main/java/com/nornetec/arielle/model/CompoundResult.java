package com.nornetec.arielle.model;

import com.nornetec.arielle.model.scores.Score;

/**
 * The combined result of a workload over its passes.
 */
public interface CompoundResult {

  /**
   * A copy that can be changed without changing this result.
   */
  CompoundResult clone();

  /**
   * May return the result itself, not a copy, so changes to it reach the result.
   */
  Score getAsScore();
}
