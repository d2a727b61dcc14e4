/*
 * Bundles the parsed models of one benchmark result package: the run state, three optional
 * system-info models, a source id and raw monitoring series keyed by name. Only the run state is
 * required. Every shorter constructor delegates to the six-argument one, passing null for absent
 * models and an empty map for absent monitoring data. The getters return the stored references
 * unchanged, and getProduct is read through the run state.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class SimpleResultPackageAsModels implements ResultPackageAsModels {

  private final BenchmarkRunState bmRunState;
  private final SystemInfoXmlModel systemInfo;
  private final String sourceId;
  private final MobileSystemInfo mobileSystemInfo;
  private final SystemInfoServermark servermarkSystemInfo;
  /**
   * Monitoring series keyed by name, each an immutable list of doubles; the shorter constructors
   * store an empty map here, while the full constructor stores whatever it is given, including
   * null.
   */
  private final ImmutableMap<String, ImmutableList<Double>> rawMonitoringData;

  public SimpleResultPackageAsModels(BenchmarkRunState bmRunState, SystemInfoXmlModel systemInfo,
      MobileSystemInfo mobileSystemInfo, SystemInfoServermark servermarkSystemInfo,
      String sourceId,
      ImmutableMap<String, ImmutableList<Double>> rawMonitoringData) {
    // Fails fast with a NullPointerException when the run state is null, before any field is
    // assigned; no other argument is checked, so the remaining getters may return null.
    Preconditions.checkNotNull(bmRunState);
    this.bmRunState = bmRunState;
    this.systemInfo = systemInfo;
    this.sourceId = sourceId;
    this.mobileSystemInfo = mobileSystemInfo;
    this.servermarkSystemInfo = servermarkSystemInfo;
    this.rawMonitoringData = rawMonitoringData;
  }

  public SimpleResultPackageAsModels(
      BenchmarkRunState bmRunState, SystemInfoXmlModel systemInfo,
      MobileSystemInfo mobileSystemInfo, SystemInfoServermark servermarkSystemInfo,
      String sourceId) {
    // Supplies an empty immutable map, so callers of this form get an empty map rather than null
    // from getRawMonitoringDataModel.
    this(bmRunState, systemInfo, mobileSystemInfo, servermarkSystemInfo, sourceId,
        new ImmutableMap.Builder<String, ImmutableList<Double>>().build());
  }

  public SimpleResultPackageAsModels(BenchmarkRunState runState,
      ImmutableMap<String, ImmutableList<Double>> rawMonitoringData) {
    // Leaves all three system-info models and the source id null.
    this(runState, null, null, null, null, rawMonitoringData);
  }

  public SimpleResultPackageAsModels(BenchmarkRunState runState) {
    this(runState, null, null, null, null,
        new ImmutableMap.Builder<String, ImmutableList<Double>>().build());
  }

  @Override
  public SystemInfoXmlModel getSystemInfoModel() {
    return systemInfo;
  }

  @Override
  public MobileSystemInfo getMobileSystemInfo() {
    return mobileSystemInfo;
  }

  @Override
  public SystemInfoServermark getServermarkSystemInfo() {
    return servermarkSystemInfo;
  }

  @Override
  public ImmutableMap<String, ImmutableList<Double>> getRawMonitoringDataModel() {
    return rawMonitoringData;
  }

  @Override
  public BenchmarkRunState getBenchmarkRunState() {
    return bmRunState;
  }

  @Override
  public Product getProduct() {
    // Derived from the run state on each call rather than stored; the constructor's null check
    // guarantees bmRunState can be dereferenced here.
    return bmRunState.getProduct();
  }

  @Override
  public void evictCaches() {
  }

  @Override
  public String getSourceId() {
    return sourceId;
  }

  @Override
  public String toString() {
    // With a null source id, string concatenation yields "Result file null".
    return "Result file " + getSourceId();
  }
}
