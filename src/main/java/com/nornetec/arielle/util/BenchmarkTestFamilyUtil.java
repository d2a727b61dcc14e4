/*
 * Maps a set of test-and-preset types to the set of their families; ImmutableSet.Builder drops
 * duplicates and keeps first-seen order, so two tests of one family yield that family once.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableSet;

/**
 * Conversions between tests and their families.
 */
public final class BenchmarkTestFamilyUtil {

  private BenchmarkTestFamilyUtil() {
  }

  public static ImmutableSet<BenchmarkTestFamily> getBenchmarkTestFamilies(
      ImmutableSet<TestAndPresetType> testAndPresetTypes) {
    ImmutableSet.Builder<BenchmarkTestFamily> builder = ImmutableSet.builder();
    for (TestAndPresetType testAndPresetType : testAndPresetTypes) {
      builder.add(testAndPresetType.getBenchmarkTestFamily());
    }
    return builder.build();
  }
}
