/*
 * Accumulates clock and temperature samples: CPU values go into lists that keep every value in
 * arrival order, and GPU values go into maps keyed by GPU number that keep one value per GPU.
 * Lookups by GPU number return 0 when nothing was recorded, so a missing GPU and a recorded 0 look
 * the same to callers.
 */
package com.nornetec.izzy.results.systeminfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ClockData {
  private List<Integer> cpuClocks = new ArrayList<>();
  /**
   * TreeMap keeps GPU entries sorted by GPU number.
   */
  private Map<Integer, Integer> gpuCoreClocks = new TreeMap<>();
  private Map<Integer, Integer> gpuMemoryClocks = new TreeMap<>();

  private List<Integer> avgCpuClocks = new ArrayList<>();
  private List<Integer> avgCpuTemperatures = new ArrayList<>();
  private Map<Integer, Integer> avgGpuMemoryClocks = new TreeMap<>();
  private Map<Integer, Integer> avgGpuCoreClocks = new TreeMap<>();
  private Map<Integer, Integer> avgGpuTemperatures = new TreeMap<>();

  public void addCpuClock(int clockValue) {
    cpuClocks.add(clockValue);
  }

  public void addGpuCoreClock(int gpuNum, int clockValue) {
    // A second call with the same gpuNum replaces the earlier clock rather than adding to it, e.g.
    // put(0, 900) then put(0, 1100) leaves 1100.
    gpuCoreClocks.put(gpuNum, clockValue);
  }

  public void addGpuMemoryClock(int gpuNum, int clockValue) {
    gpuMemoryClocks.put(gpuNum, clockValue);
  }

  public void addAverageCpuClock(int clockValue) {
    avgCpuClocks.add(clockValue);
  }

  public void addAverageCpuTemperature(int temperature) {
    avgCpuTemperatures.add(temperature);
  }

  public void addAverageGpuCoreClock(int gpuNum, int clockValue) {
    avgGpuCoreClocks.put(gpuNum, clockValue);
  }

  public void addAverageGpuMemoryClock(int gpuNum, int clockValue) {
    avgGpuMemoryClocks.put(gpuNum, clockValue);
  }

  public void addAverageGpuTemperature(int gpuNum, int temperature) {
    avgGpuTemperatures.put(gpuNum, temperature);
  }

  /**
   * Returns the internal list itself, so a caller that changes it changes this object's data.
   */
  public List<Integer> getCpuClocks() {
    return cpuClocks;
  }

  /**
   * containsKey is checked first because unboxing the null for a missing entry would throw; absent
   * keys give 0.
   */
  public int getGpuCoreClock(int gpuNum) {
    if (gpuCoreClocks.containsKey(gpuNum)) {
      return gpuCoreClocks.get(gpuNum);
    } else {
      return 0;
    }
  }

  public int getGpuMemoryClock(int gpuNum) {
    if (gpuMemoryClocks.containsKey(gpuNum)) {
      return gpuMemoryClocks.get(gpuNum);
    } else {
      return 0;
    }
  }

  public List<Integer> getAverageCpuClocks() {
    return avgCpuClocks;
  }

  public List<Integer> getAverageCpuTemperatures() {
    return avgCpuTemperatures;
  }

  public int getAverageGpuCoreClock(int gpuNum) {
    if (avgGpuCoreClocks.containsKey(gpuNum)) {
      return avgGpuCoreClocks.get(gpuNum);
    } else {
      return 0;
    }
  }

  public int getAverageGpuMemoryClock(int gpuNum) {
    if (avgGpuMemoryClocks.containsKey(gpuNum)) {
      return avgGpuMemoryClocks.get(gpuNum);
    } else {
      return 0;
    }
  }

  public int getAverageGpuTemperature(int gpuNum) {
    if (avgGpuTemperatures.containsKey(gpuNum)) {
      return avgGpuTemperatures.get(gpuNum);
    } else {
      return 0;
    }
  }

}
