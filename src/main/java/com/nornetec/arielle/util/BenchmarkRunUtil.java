/*
 * Scans a run state's selected test-and-preset types and reports whether any is a battery test,
 * stopping at the first match; an empty selection gives false.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.types.TestAndPresetType;

/**
 * Questions about a benchmark run state.
 */
public final class BenchmarkRunUtil {

  private BenchmarkRunUtil() {
  }

  public static boolean isBatteryTestSelected(BenchmarkRunState runState) {
    for (TestAndPresetType testAndPresetType : runState.getSelectedTestAndPresetTypes()) {
      if (testAndPresetType.isBattery()) {
        return true;
      }
    }
    return false;
  }
}
