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

/**
 * Models view over an already built run state; every system info and monitoring getter returns
 * null here, so callers must handle null.
 */
public class MobileResultPackageAsModels implements ResultPackageAsModels {
  private final BenchmarkRunState bmRunState;

  public MobileResultPackageAsModels(BenchmarkRunState bmRunState) {
    super();
    // Rejects null up front so getProduct and toString can dereference the state without checks.
    Preconditions.checkNotNull(bmRunState);
    this.bmRunState = bmRunState;
  }

  @Override
  public SystemInfoXmlModel getSystemInfoModel() {
    // No Legacy System Info available in a mobile ResultPackage
    return null;
  }

  @Override
  public MobileSystemInfo getMobileSystemInfo() {
    // TODO Add way to fetch System Info for a Mobile device
    return null;
  }

  @Override
  public SystemInfoServermark getServermarkSystemInfo() {
    // TODO Add way to fetch System Info for a Servermark
    return null;
  }

  @Override
  public BenchmarkRunState getBenchmarkRunState() {
    return bmRunState;
  }

  @Override
  public ImmutableMap<String, ImmutableList<Double>> getRawMonitoringDataModel() {
    // No Raw monitoring info for a mobile device
    return null;
  }

  @Override
  public void evictCaches() {

  }

  @Override
  public Product getProduct() {
    return bmRunState.getProduct();
  }

  @Override
  public String getSourceId() {
    // Empty id, as there is no source file behind this package.
    return "";
  }

  @Override
  public String toString() {
    return "BenchmarkRunState " + bmRunState.toString();
  }

}
