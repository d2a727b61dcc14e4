/*
 * Groups four GPU clock readings: core, memory, shader and boost. Each starts at
 * ClockFrequency.ZERO, and with NON_DEFAULT inclusion Jackson leaves out any value still equal to
 * what a default-constructed instance holds, so unset clocks do not appear in the JSON.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class GpuClockFrequency {

  private ClockFrequency gpu = ClockFrequency.ZERO;
  private ClockFrequency memory = ClockFrequency.ZERO;
  private ClockFrequency shader = ClockFrequency.ZERO;
  private ClockFrequency boost = ClockFrequency.ZERO;

  /**
   * Used by Jackson, and it defines the default values that NON_DEFAULT compares against.
   */
  public GpuClockFrequency() {
  }

  /**
   * Sets three clocks and leaves boost at ZERO, so boost is then omitted from the JSON.
   */
  @Deprecated // Use the full set of clock frequencies please
  public GpuClockFrequency(ClockFrequency gpuSpeed, ClockFrequency memorySpeed,
      ClockFrequency shaderSpeed) {
    this.gpu = gpuSpeed;
    this.memory = memorySpeed;
    this.shader = shaderSpeed;
  }

  public GpuClockFrequency(
      ClockFrequency gpuSpeed,
      ClockFrequency memorySpeed,
      ClockFrequency shaderSpeed,
      ClockFrequency gpuBoostSpeed
  ) {
    this.gpu = gpuSpeed;
    this.memory = memorySpeed;
    this.shader = shaderSpeed;
    this.boost = gpuBoostSpeed;
  }

  public ClockFrequency getGpu() {
    return this.gpu;
  }

  public void setGpu(ClockFrequency gpu) {
    this.gpu = gpu;
  }

  public ClockFrequency getMemory() {
    return this.memory;
  }

  public void setMemory(ClockFrequency memory) {
    this.memory = memory;
  }

  public ClockFrequency getShader() {
    return shader;
  }

  public void setShader(ClockFrequency shader) {
    this.shader = shader;
  }

  public ClockFrequency getBoost() {
    return boost;
  }

  public void setBoost(ClockFrequency boost) {
    this.boost = boost;
  }
}
