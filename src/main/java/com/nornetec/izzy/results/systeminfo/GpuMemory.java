/*
 * Holds a GPU's total memory in megabytes, the name of its memory type and an available-VRAM
 * figure as a mutable bean.
 */
package com.nornetec.izzy.results.systeminfo;

public class GpuMemory {

  private int memoryAmountMb;
  private String memoryType;
  private int availableVram;

  /**
   * No-argument constructor for Jackson; it leaves both numbers at 0 and the type null.
   */
  public GpuMemory() {
  }

  /**
   * When no explicit figure is given, available VRAM is set to the full memory amount.
   */
  public GpuMemory(int memoryAmountMegabytes, String memoryType) {
    this.memoryAmountMb = memoryAmountMegabytes;
    this.memoryType = memoryType;
    this.availableVram = memoryAmountMegabytes;
  }

  public GpuMemory(int memoryAmountMegabytes, String memoryType, int availableVram) {
    this.memoryAmountMb = memoryAmountMegabytes;
    this.memoryType = memoryType;
    this.availableVram = availableVram;
  }

  public int getMemoryAmountMb() {
    return memoryAmountMb;
  }

  public void setMemoryAmountMb(int memoryAmountMb) {
    this.memoryAmountMb = memoryAmountMb;
  }

  public String getMemoryType() {
    return memoryType;
  }

  public void setMemoryType(String memoryType) {
    this.memoryType = memoryType;
  }

  public int getAvailableVram() {
    return availableVram;
  }

  public void setAvailableVram(int availableVram) {
    this.availableVram = availableVram;
  }
}
