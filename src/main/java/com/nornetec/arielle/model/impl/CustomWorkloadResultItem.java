/*
 * Mutable result item for a measured value that has no result type; it answers the Score questions
 * with fixed UNKNOWN or OK values and uses the quantity as its name. Value, unit and quantity feed
 * both the item getters and the score made by getAsScore. It also keeps the value text as read, a
 * deviation that is NaN until set and optional start and stop times, all of which count in
 * equality and hash though toString shows only quantity, value and unit.
 */
package com.nornetec.arielle.model.impl;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.ScoreCustomImpl;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;

import java.util.List;

/**
 * A workload result value with no result type: a named quantity with its own unit, as legacy
 * results and custom workload outputs carry. Its result type is UNKNOWN, and as a score it is
 * named by its quantity.
 */
public class CustomWorkloadResultItem implements WorkloadResultItem {

  /**
   * Quantity and unit start empty instead of null, so getName and getUnit return null only if a
   * setter was given null.
   */
  private String quantity = "";
  private String unit = "";
  private double value;
  private String rawValue;
  private double deviation = Double.NaN;
  private DateTime start;
  private DateTime stop;

  public CustomWorkloadResultItem() {
  }

  /**
   * Raw value, deviation and times stay at their defaults: null, NaN and null.
   */
  public CustomWorkloadResultItem(String quantity, String unit, double value) {
    this.quantity = quantity;
    this.unit = unit;
    this.value = value;
  }

  @Override
  public ResultType getResultType() {
    return UnknownResultType.UNKNOWN;
  }

  @Override
  public Score getAsScore() {
    // The score copies the current quantity, value and unit, so a later setValue does not change a
    // score already made.
    return new ScoreCustomImpl(0, quantity, value, unit);
  }

  @Override
  public String getQuantity() {
    return quantity;
  }

  public void setQuantity(String quantity) {
    this.quantity = quantity;
  }

  @Override
  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  @Override
  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  @Override
  public float getFloatValue() {
    // Narrowing to float can lose digits: 0.1 comes back as 0.10000000149011612 when widened
    // again.
    return (float) value;
  }

  @Override
  public int getIntValue() {
    // The cast cuts toward zero: 2.9 gives 2, -2.9 gives -2, NaN gives 0, and values beyond the
    // int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
    return (int) value;
  }

  /**
   * The value as it was written in the result document, or null.
   */
  public String getRawValue() {
    return rawValue;
  }

  public void setRawValue(String rawValue) {
    this.rawValue = rawValue;
  }

  @Override
  public double getDeviation() {
    return deviation;
  }

  public void setDeviation(double deviation) {
    this.deviation = deviation;
  }

  public DateTime getStart() {
    return start;
  }

  public void setStart(DateTime start) {
    this.start = start;
  }

  public DateTime getStop() {
    return stop;
  }

  public void setStop(DateTime stop) {
    this.stop = stop;
  }

  @Override
  public Status getStatus() {
    // Always OK whatever the value, so even a NaN value reports success.
    return Status.OK;
  }

  @Override
  public String getStatusString() {
    return Status.OK.getName();
  }

  @Override
  public ResultType getScoreKey() {
    // Matches getResultType, so both views report the same UNKNOWN type.
    return UnknownResultType.UNKNOWN;
  }

  @Override
  public ResultBaseType getScoreType() {
    return ResultBaseType.UNKNOWN;
  }

  @Override
  public ResultLevelType getScoreLevel() {
    return ResultLevelType.UNKNOWN;
  }

  @Override
  public String getName() {
    return quantity;
  }

  @Override
  public Preset getPreset() {
    return Preset.UNKNOWN;
  }

  @Override
  public String getUnitForUi() {
    return unit;
  }

  @Override
  public List<? extends Score> getSubScores() {
    // Always an empty immutable list, since this item has no sub scores.
    return ImmutableList.of();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(quantity, unit, value, rawValue, deviation, start, stop);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    CustomWorkloadResultItem other = (CustomWorkloadResultItem) obj;
    // Doubles compare by bit pattern, so two NaN deviations are equal, matching the boxed Double
    // hashes Guava builds in hashCode.
    return Objects.equal(quantity, other.quantity)
        && Objects.equal(unit, other.unit)
        && Double.doubleToLongBits(value) == Double.doubleToLongBits(other.value)
        && Objects.equal(rawValue, other.rawValue)
        && Double.doubleToLongBits(deviation) == Double.doubleToLongBits(other.deviation)
        && Objects.equal(start, other.start)
        && Objects.equal(stop, other.stop);
  }

  @Override
  public String toString() {
    return "CustomWorkloadResultItem [quantity=" + quantity + ", value=" + value + ", unit=" + unit
        + "]";
  }
}
