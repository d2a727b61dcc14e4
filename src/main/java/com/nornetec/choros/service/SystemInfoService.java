/*
 * Declares the system information contract: monitoring, system info as an XML document, bytes or
 * objects, DirectX and ARM data, and per-adapter feature checks. stopMonitoring takes the workload
 * end time and returns the collected series as an immutable list of TimeSeries. Graphics adapters
 * are identified by a long LUID, and displays by a string id or name. Several lookups return
 * Optional, so a missing adapter or display is reported as an empty Optional.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.choros.model.DriveData;
import com.nornetec.choros.model.dxinfo.DxInfo;
import com.nornetec.choros.model.type.DeviceInfoAdvanced;
import com.nornetec.choros.model.type.MonitorInfo;
import com.nornetec.choros.monitoring.TimeSeries;
import com.nornetec.izzy.results.systeminfo.ArmUiSystemInfo;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.nornetec.sereia.model.Dimension;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Document;

public interface SystemInfoService {
  boolean startMonitoring();

  /**
   * The second form takes a File for an external temperature reader; the first takes no argument.
   */
  boolean startMonitoring(File externalTemperatureReader);

  ImmutableList<TimeSeries> stopMonitoring(Instant workloadEndTimestamp);

  Document getSystemInfoXml();

  DxInfo getDxInfo();

  SystemInfo getSystemInfo();

  /**
   * These overloads take a parsed XML document and a map of named Double series, and the second
   * also takes MonitoringData; getSystemInfo() takes neither.
   */
  SystemInfo getSystemInfo(final Document schedulerXMLDocument,
                           final ImmutableMap<String, ImmutableList<Double>> seriesByName);

  SystemInfo getSystemInfo(final Document schedulerXMLDocument,
                           final ImmutableMap<String, ImmutableList<Double>> seriesByName,
                           final MonitoringData monitoringData);

  byte[] getSystemInfoBytes();

  DxInfo getInitialDxInfo();

  boolean isArmArchitecture();

  boolean isWindows11();

  Version getSystemInfoVersion();

  SystemInfo getInitialSystemInfo();

  boolean isSystemInfoScanInProgress();

  boolean isInitialSystemInfoCollected();

  Document getArmSystemInfo();

  ArmUiSystemInfo getArmUiSystemInfo();

  /**
   * Capability checks keyed by the adapter LUID, each returning a boolean; the two
   * minimum-driver-version getters below return strings for the same key.
   */
  boolean isXessCompatible(long adapterLuid);

  boolean isDxrCompatible(long adapterLuid);
  boolean isDxr11Compatible(long luid);

  boolean isDlssCompatibleHardware(long luid);

  boolean isDlssCompatibleDrivers(long luid);

  boolean isDlssv21CompatibleDrivers(long luid);

  boolean isDlss3Compatible(long luid);

  String getDlssMinDriverVersion(long luid);

  String getDlssV21MinDriverVersion(long luid);

  int getVrsTierLevel();

  int getOsBuildNumber();

  /**
   * The two-argument form takes an adapter index and a desktop-configuration flag, while the
   * no-argument form takes neither.
   */
  DeviceInfoAdvanced getDefaultAdapter(int defaultAdapterIndex, boolean compresedAdapterDesktopConfigActive);

  DeviceInfoAdvanced getDefaultAdapter();

  /**
   * Picks a display from the given list for the given adapter, which callers usually obtain from
   * getDefaultAdapter.
   */
  MonitorInfo getDefaultDisplay(DeviceInfoAdvanced defaultAdapter,
                                List<MonitorInfo> currentDisplays);

  List<DeviceInfoAdvanced> getAdapterInfo();

  List<MonitorInfo> getDisplayInfo();

  Optional<MonitorInfo> getDisplayInfoById(String adapterId);

  Optional<MonitorInfo> getDisplayInfoByName(String displayName);

  Optional<DeviceInfoAdvanced> getAdapterInfoByLuid(long adapterLuid);

  boolean isDisplayConnectedToGpu(String displayId, String adapterId);

  boolean isVulkanCompatible();

  Dimension getWorkAreaSize(String displayName);

  boolean isSamplerFeedbackCompatible(long adapterLuid);

  boolean isMeshShaderCompatible(long adapterLuid);

  String getDriverVersion(long luid);

  DriveData getDriveData();

  Map<String, String> getExternalExeOutputs();

  void setUsedGpuIndex(int gpuIndex);
}
