/*
 * Workload result that is also its own score. The ScoreImpl superclass stores the result type,
 * value and status, and this class adds a deviation and an error message. getResultType,
 * getQuantity and getFloatValue map the workload-result interface onto the score's key, name and
 * value. getAsScore returns this same object, so no separate score is built.
 */
package com.nornetec.arielle.model.impl;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.ScoreImpl;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Objects;

/**
 * A workload result value of a known result type; name and unit come from the type. It is its own
 * score.
 */
public class TypedWorkloadResultItem extends ScoreImpl implements WorkloadResultItem {

  private final double deviation;
  private final String errorMessage;

  /**
   * An OK value with no deviation.
   */
  public TypedWorkloadResultItem(ResultType resultType, double value) {
    super(resultType, value);
    // NaN marks a missing deviation; equals compares bit patterns, so two NaN deviations still
    // count as equal.
    this.deviation = Double.NaN;
    this.errorMessage = null;
  }

  /**
   * @param deviation NaN when there is none
   */
  public TypedWorkloadResultItem(ResultType resultType, double value, double deviation,
                                 Status status, String errorMessage) {
    // The status name becomes the fourth superclass argument, so a null status throws
    // NullPointerException here.
    super(resultType, value, status, status.getName());
    this.deviation = deviation;
    this.errorMessage = errorMessage;
  }

  @Override
  public ResultType getResultType() {
    return getScoreKey();
  }

  @Override
  public float getFloatValue() {
    // Narrowing to float keeps only about seven significant digits of the double value.
    return (float) getValue();
  }

  @Override
  public String getQuantity() {
    return getName();
  }

  @Override
  public double getDeviation() {
    return deviation;
  }

  @Override
  public Score getAsScore() {
    return this;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hashCode(deviation, errorMessage);
  }

  @Override
  public boolean equals(Object obj) {
    // The cast below relies on super.equals returning true only for another
    // TypedWorkloadResultItem.
    if (!super.equals(obj)) {
      return false;
    }
    TypedWorkloadResultItem other = (TypedWorkloadResultItem) obj;
    // doubleToLongBits makes NaN equal NaN, unlike ==, but it tells 0.0 and -0.0 apart.
    return Double.doubleToLongBits(deviation) == Double.doubleToLongBits(other.deviation)
        && Objects.equal(errorMessage, other.errorMessage);
  }

  @Override
  public String toString() {
    // The error message is left out of this text.
    return "TypedWorkloadResultItem [resultType=" + getScoreKey() + ", value=" + getValue()
        + ", deviation=" + deviation + ", status=" + getStatus() + "]";
  }
}
