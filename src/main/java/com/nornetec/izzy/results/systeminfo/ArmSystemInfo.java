/*
 * Jackson fills the five string fields straight from JSON through their @JsonProperty keys, since
 * there are no setters, and keys not listed here are skipped rather than failing the read.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The short system info of an ARM system; the names are those of the Mini_System_Info section.
 * Memory is in megabytes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArmSystemInfo {

  @JsonProperty("Operating_System")
  private String os;
  @JsonProperty("CPU_Vendor")
  private String cpuVendor;
  @JsonProperty("CPU_Name")
  private String cpuName;
  @JsonProperty("GPU_Name")
  private String gpuName;
  @JsonProperty("Memory")
  private String memory;

  /**
   * Jackson needs this constructor: it builds the object empty and then sets each annotated field,
   * so any field whose key is absent stays null.
   */
  public ArmSystemInfo() {
  }

  public ArmSystemInfo(String os, String cpuVendor, String cpuName, String gpuName, String memory) {
    this.os = os;
    this.cpuVendor = cpuVendor;
    this.cpuName = cpuName;
    this.gpuName = gpuName;
    this.memory = memory;
  }

  public String getOs() {
    return os;
  }

  public String getCpuVendor() {
    return cpuVendor;
  }

  public String getCpuName() {
    return cpuName;
  }

  public String getGpuName() {
    return gpuName;
  }

  public String getMemory() {
    return memory;
  }
}
