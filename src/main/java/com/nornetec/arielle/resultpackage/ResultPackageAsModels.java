/*
 * Result package view that exposes its contents as parsed models: system info, mobile and
 * servermark system info, the benchmark run state, and raw monitoring data as lists of numbers
 * keyed by string. The three system-info getters are marked @CheckForNull, so callers must handle
 * their absence.
 */
package com.nornetec.arielle.resultpackage;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.CheckForNull;

public interface ResultPackageAsModels extends BaseResultPackage {

    @CheckForNull
    SystemInfoXmlModel getSystemInfoModel();

    BenchmarkRunState getBenchmarkRunState();

    @CheckForNull
    MobileSystemInfo getMobileSystemInfo();

    @CheckForNull
    SystemInfoServermark getServermarkSystemInfo();

    ImmutableMap<String, ImmutableList<Double>> getRawMonitoringDataModel();
}
