/*
 * A mutable holder of one core's figures that can be built whole or field by field; nothing here
 * checks the values against each other.
 */
package com.nornetec.izzy.results.systeminfo;

/**
 * One CPU core: its thread count, clock and clock multiplier.
 */
public class CpuCore {

  private int threadCount;
  private ClockFrequency frequency;
  private float multiplier;

  /**
   * This leaves threadCount at 0, multiplier at 0.0 and frequency null until the setters fill
   * them.
   */
  public CpuCore() {
  }

  public CpuCore(int threadCount, ClockFrequency frequency, float multiplier) {
    this.threadCount = threadCount;
    this.frequency = frequency;
    this.multiplier = multiplier;
  }

  public int getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(int threadCount) {
    this.threadCount = threadCount;
  }

  public ClockFrequency getFrequency() {
    return frequency;
  }

  public void setFrequency(ClockFrequency frequency) {
    this.frequency = frequency;
  }

  public float getMultiplier() {
    return multiplier;
  }

  public void setMultiplier(float multiplier) {
    this.multiplier = multiplier;
  }
}
