/*
 * Keeps per-test selections of GPU, display, version, quality and resolution in five in-memory
 * maps. Every key passes through mapToInternalType first, so several test and preset combinations
 * share one entry. Getters return 0 or an empty string for a test with nothing stored. Version
 * writes obey a flag that the first call with modifiedByUser set to true turns on. The flag is
 * never cleared.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class GpuServiceImpl implements GpuService {

  /**
   * Shared by all test types: once set, automatic version writes are ignored for every test, not
   * just the one the user changed.
   */
  private boolean lockVersionSelection = false;

  private Map<TestAndPresetType,Long> selectedGpus = new HashMap<>();
  private Map<TestAndPresetType,String> selectedDisplays = new HashMap<>();
  private Map<TestAndPresetType,String> selectedVersions = new HashMap<>();
  private Map<TestAndPresetType,String> selectedQualities = new HashMap<>();
  private Map<TestAndPresetType,String> selectedResolutions = new HashMap<>();

  @Override
  public synchronized void selectGpu(TestAndPresetType test, long selectedLuid) {
    selectedGpus.put(mapToInternalType(test), selectedLuid);
  }

  @Override
  public synchronized long getSelectedGpu(TestAndPresetType test) {
    // Without a stored selection the GPU id is 0, which callers have to treat as "none chosen".
    return selectedGpus.getOrDefault(mapToInternalType(test), 0L);
  }

  @Override
  public synchronized void selectDisplay(TestAndPresetType test, String selectedDisplayId) {
    selectedDisplays.put(mapToInternalType(test), selectedDisplayId);
  }

  @Override
  public synchronized String getSelectedDisplay(TestAndPresetType test) {
    return selectedDisplays.getOrDefault(mapToInternalType(test), "");
  }

  @Override
  public void setVersion(TestAndPresetType test, String ver, boolean modifiedByUser) {
    // Trace: setVersion(t,"a",false) stores "a"; setVersion(t,"b",true) stores "b" and locks; a
    // later setVersion(t,"c",false) is skipped and "b" remains.
    if (!lockVersionSelection || modifiedByUser) {
      selectedVersions.put(mapToInternalType(test), ver);
    }
    if (modifiedByUser) {
      lockVersionSelection = true;
    }
  }

  @Override
  public String getVersion(TestAndPresetType test) {
    return selectedVersions.getOrDefault(mapToInternalType(test), "");
  }

  @Override
  public void setResolution(TestAndPresetType test, String resolution) {
    selectedResolutions.put(mapToInternalType(test), resolution);
  }

  @Override
  public String getResolution(TestAndPresetType test) {
    return selectedResolutions.getOrDefault(mapToInternalType(test), "");
  }

  @Override
  public void setQuality(TestAndPresetType test, String quality) {
    selectedQualities.put(mapToInternalType(test), quality);
  }

  @Override
  public String getQuality(TestAndPresetType test) {
    return selectedQualities.getOrDefault(mapToInternalType(test), "");
  }

  @Override
  public synchronized boolean isInitialized() {
    // True only after at least one display and one GPU have been selected, for any test type, not
    // necessarily the same one.
    return selectedDisplays.size() > 0 && selectedGpus.size() > 0;
  }

  /**
   * Collapses the preset so that only EXTREME on a family other than TIME_SPY or
   * TIME_SPY_STRESS_TEST keeps its own key. For example, TIME_SPY with EXTREME and any family with
   * a non-EXTREME preset both map to PERFORMANCE.
   */
  private TestAndPresetType mapToInternalType(TestAndPresetType tpt) {
    BenchmarkTestFamily test = tpt.getBenchmarkTestFamily();
    Preset preset = Preset.PERFORMANCE;
    if ((tpt.getBenchmarkTestFamily() != BenchmarkTestFamily.TIME_SPY &&
            tpt.getBenchmarkTestFamily() != BenchmarkTestFamily.TIME_SPY_STRESS_TEST) &&
            tpt.getPreset() == Preset.EXTREME) {
      preset = Preset.EXTREME;
    }
    return TestDb.findTest(test, preset);
  }
}
