package com.nornetec.arielle.model;

import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.ResultType;

/**
 * One value measured by a workload: typed by a result type, or a custom quantity with its own
 * unit, whose result type is UNKNOWN.
 */
public interface WorkloadResultItem extends Score {

  ResultType getResultType();

  @Override
  double getValue();

  float getFloatValue();

  String getQuantity();

  @Override
  String getUnit();

  /**
   * NaN when no deviation was measured.
   */
  double getDeviation();

  /**
   * Custom items build a new score on each call, named by the quantity.
   */
  Score getAsScore();
}
