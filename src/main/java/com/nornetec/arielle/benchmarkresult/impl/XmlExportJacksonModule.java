/*
 * Registers the Jackson mix-ins that shape the XML export of benchmark results and their system
 * information. setupModule attaches one mix-in per target type, so the module must be registered
 * on the mapper before serialization for any of these annotations to apply. The nested classes
 * serve only as annotation sources: Jackson copies their annotations onto the target types and
 * never calls their method bodies, which is why some of them just return null.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.model.device.DeviceClassifier;
import com.nornetec.arielle.model.device.DeviceIdentifier;
import com.nornetec.arielle.model.device.DeviceOs;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.systeminfo.BatteryData;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.MemoryData;
import com.nornetec.arielle.model.systeminfo.PowerSource;
import com.nornetec.arielle.model.systeminfo.SystemInfo;

class XmlExportJacksonModule extends SimpleModule {

  private static final long serialVersionUID = -7023933588524631363L;

  public XmlExportJacksonModule() {
    super("XmlExportJacksonModule", new Version(1, 0, 0, "", "", ""));
  }

  /**
   * JsonValue makes each FormattedNameValueUnit serialize as its value string alone instead of as
   * an object of its properties.
   */
  private static class FormattedNameValueUnitMixin extends FormattedNameValueUnit {

    @Override
    @JsonValue
    public String getValue() {
      return super.getValue();
    }
  }

  /**
   * Drops the frequency, load and scaling governor getters from CPU data in the export; other
   * CpuData properties are still written.
   */
  private class CpuDataMixin extends CpuData {

    @JsonIgnore
    @Override
    public double getAvgOfCoreFrequenciesMhz() {
      return super.getAvgOfCoreFrequenciesMhz();
    }

    @JsonIgnore
    @Override
    public int getMaximumFrequencyHz() {
      return super.getMaximumFrequencyHz();
    }

    @JsonIgnore
    @Override
    public int getMinimumFrequencyHz() {
      return super.getMinimumFrequencyHz();
    }

    @JsonIgnore
    @Override
    public int[] getCoreFrequenciesHz() {
      return super.getCoreFrequenciesHz();
    }

    @JsonIgnore
    @Override
    public long getLoadPercentage() {
      return super.getLoadPercentage();
    }

    @JsonIgnore
    @Override
    public String getScalingGovernor() {
      return super.getScalingGovernor();
    }
  }

  /**
   * Hides only the available RAM reading of memory data.
   */
  private class MemoryDataMixin extends MemoryData {

    @JsonIgnore
    @Override
    public int getAvailableRamMB() {
      return super.getAvailableRamMB();
    }
  }

  /**
   * Only the system data getter is ignored; classifier, identifier and OS keep their default
   * serialization.
   */
  private static class MobileSystemInfoMixin implements MobileSystemInfo {

    @Override
    public DeviceClassifier getDeviceClassifier() {
      return null;
    }

    @Override
    public DeviceIdentifier getDeviceIdentifier() {
      return null;
    }

    @Override
    public DeviceOs getDeviceOs() {
      return null;
    }

    @JsonIgnore
    @Override
    public SystemInfo getSystemData() {
      return null;
    }
  }

  /**
   * Leaves timestamps, battery and power source out of the system info output.
   */
  private class SystemInfoMixin extends SystemInfo {

    @JsonIgnore
    @Override
    public long getUtcTimestampMs() {
      return super.getUtcTimestampMs();
    }

    @JsonIgnore
    @Override
    public long getRelativeTimestampNs() {
      return super.getRelativeTimestampNs();
    }

    @JsonIgnore
    @Override
    public BatteryData getBattery() {
      return super.getBattery();
    }

    @JsonIgnore
    @Override
    public PowerSource getPowerSource() {
      return super.getPowerSource();
    }
  }

  /**
   * Each call maps a target type to the class whose annotations override its own; BenchmarkResult
   * takes the interface XmlBenchmarkResultMixin.
   */
  @Override
  public void setupModule(Module.SetupContext context) {
    context.setMixInAnnotations(BenchmarkResult.class, XmlBenchmarkResultMixin.class);
    context.setMixInAnnotations(FormattedNameValueUnit.class, FormattedNameValueUnitMixin.class);
    context.setMixInAnnotations(CpuData.class, CpuDataMixin.class);
    context.setMixInAnnotations(MemoryData.class, MemoryDataMixin.class);
    context.setMixInAnnotations(MobileSystemInfo.class, MobileSystemInfoMixin.class);
    context.setMixInAnnotations(SystemInfo.class, SystemInfoMixin.class);
  }

}
