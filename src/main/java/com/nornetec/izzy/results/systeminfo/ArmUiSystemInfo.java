/*
 * Adapts an ArmSystemInfo into single-entry CPU and GPU lists whose entries carry only a name; a
 * null source yields entries named with an empty string instead of failing.
 */
package com.nornetec.izzy.results.systeminfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ArmUiSystemInfo {

  private ArmSystemInfo systemInfo;

  private static class Cpu {
    private String name = null;
    public Cpu(String name) {
      this.name = name;
    }
    public String getName() {
      return name;
    }
    public List<String> instructionSets() {
      return ImmutableList.of();
    }
  }

  private static class Gpu {
    private String name = null;
    public Gpu(String name) {
      this.name = name;
    }
    public String getName() {
      return name;
    }
  }

  public ArmUiSystemInfo(ArmSystemInfo systemInfo) {
    this.systemInfo = systemInfo;
  }

  /**
   * The list always holds exactly one Cpu, built fresh on each call.
   */
  public List<Cpu> getCpu() {
    return ImmutableList.of(new Cpu(systemInfo != null ? systemInfo.getCpuName() : ""));
  }
  
  public List<Gpu> getGpu() {
    return ImmutableList.of(new Gpu(systemInfo != null ? systemInfo.getGpuName() : ""));
  }

  // TODO: Implement
  public String getGuid() {
    return "guid";
  }

}
