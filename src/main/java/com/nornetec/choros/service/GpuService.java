/*
 * Contract for per-test GPU, display, version, quality and resolution selections, each read and
 * written by TestAndPresetType, plus a check that the basic selections have been made.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.types.TestAndPresetType;

public interface GpuService {

  void selectGpu(TestAndPresetType testAndPresetType, long luid);

  long getSelectedGpu(TestAndPresetType testAndPresetType);

  void selectDisplay(TestAndPresetType testAndPresetType, String displayId);

  String getSelectedDisplay(TestAndPresetType testAndPresetType);

  /**
   * The force flag lets a caller override a version choice that an implementation may otherwise
   * ignore.
   */
  void setVersion(TestAndPresetType testAndPresetType, String version, boolean force);

  String getVersion(TestAndPresetType testAndPresetType);

  void setQuality(TestAndPresetType testAndPresetType, String quality);

  String getQuality(TestAndPresetType testAndPresetType);

  void setResolution(TestAndPresetType testAndPresetType, String resolution);

  String getResolution(TestAndPresetType testAndPresetType);

  boolean isInitialized();
}
