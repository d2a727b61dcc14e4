/*
 * Holds current, default and average clock speeds in megahertz as doubles, with value equality
 * over all three.
 */
package com.nornetec.izzy.results.systeminfo;

public class ClockFrequency {

  /**
   * All three speeds are 0.0.
   */
  public static final ClockFrequency ZERO = new ClockFrequency(0, 0, 0);

  private double currentMhz;
  private double defaultMhz;
  private double averageMhz;

  public ClockFrequency() {
  }

  public ClockFrequency(double currentSpeed, double defaultSpeed, double averageSpeed) {
    currentMhz = currentSpeed;
    defaultMhz = defaultSpeed;
    averageMhz = averageSpeed;
  }

  public double getCurrentMhz() {
    return currentMhz;
  }

  /**
   * Setters take int, so fractional megahertz can only come in through the three-argument
   * constructor.
   */
  public void setCurrentMhz(int currentMhz) {
    this.currentMhz = currentMhz;
  }

  public double getDefaultMhz() {
    return defaultMhz;
  }

  public void setDefaultMhz(int defaultMhz) {
    this.defaultMhz = defaultMhz;
  }

  public double getAverageMhz() {
    return averageMhz;
  }

  public void setAverageMhz(int averageMhz) {
    this.averageMhz = averageMhz;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ClockFrequency)) return false;

    ClockFrequency that = (ClockFrequency) o;

    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
    if (Double.compare(that.currentMhz, currentMhz) != 0) return false;
    if (Double.compare(that.defaultMhz, defaultMhz) != 0) return false;
    if (Double.compare(that.averageMhz, averageMhz) != 0) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes only the current and default speeds; objects that are equal under equals still share
    // a hash because equals compares both of those fields too.
    long temp = Double.doubleToLongBits(currentMhz);
    int result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(defaultMhz);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

}
