/*
 * Mutable compound result that holds a raw value and unit with no result type and turns them into
 * a score on demand. A NaN residual stands for none, which isResidualProvided reports. clone
 * copies all three fields into a new object, and equality compares the doubles by bit pattern.
 */
package com.nornetec.arielle.model.impl;

import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.ScoreCustomImpl;
import com.google.common.base.Objects;

/**
 * A legacy compound result with no result type: a value with its own unit and an optional
 * residual (NaN when there is none).
 */
public class CompoundResultImpl implements CompoundResult {

  private double value;
  private String unit = "";
  /**
   * NaN marks no residual; setting any real number, zero included, makes isResidualProvided true.
   */
  private double residual = Double.NaN;

  public CompoundResultImpl() {
  }

  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public boolean isResidualProvided() {
    return !Double.isNaN(residual);
  }

  public double getResidual() {
    return residual;
  }

  public void setResidual(double residual) {
    this.residual = residual;
  }

  /**
   * A score with an UNKNOWN key and no name.
   */
  @Override
  public Score getAsScore() {
    // A new score is made on each call from the current value and unit, so later setValue or
    // setUnit calls do not reach scores made earlier.
    return new ScoreCustomImpl(0, "", value, unit);
  }

  @Override
  public CompoundResultImpl clone() {
    CompoundResultImpl copy = new CompoundResultImpl();
    copy.value = value;
    copy.unit = unit;
    copy.residual = residual;
    return copy;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value, unit, residual);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    CompoundResultImpl other = (CompoundResultImpl) obj;
    // Bit comparison makes two NaN residuals equal and tells 0.0 from -0.0, which matches how the
    // boxed Doubles hash inside Guava's hashCode.
    return Double.doubleToLongBits(value) == Double.doubleToLongBits(other.value)
        && Objects.equal(unit, other.unit)
        && Double.doubleToLongBits(residual) == Double.doubleToLongBits(other.residual);
  }

  @Override
  public String toString() {
    return "CompoundResultImpl [value=" + value + ", unit=" + unit + ", residual=" + residual + "]";
  }
}
