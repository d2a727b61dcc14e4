/*
 * Projects a sequence of test-and-preset pairs onto their presets or their families. The results
 * are immutable lists in input order with duplicates kept, so each position matches the input.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableList;

public final class TestTypeUtil {

  public static final ImmutableList<Preset> getPresets(Iterable<TestAndPresetType> tests) {
    ImmutableList.Builder<Preset> presets = new ImmutableList.Builder<>();
    for (TestAndPresetType testAndPresetType : tests) {
      // ImmutableList.Builder rejects nulls, so a pair with a null preset makes add throw.
      presets.add(testAndPresetType.getPreset());
    }
    return presets.build();
  }

  public static final ImmutableList<BenchmarkTestFamily> getFamilies(Iterable<TestAndPresetType> tests) {
    ImmutableList.Builder<BenchmarkTestFamily> presets = new ImmutableList.Builder<>();
    for (TestAndPresetType testAndPresetType : tests) {
      presets.add(testAndPresetType.getBenchmarkTestFamily());
    }
    return presets.build();
  }

}
