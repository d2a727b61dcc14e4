/*
 * Maps CPU and physics result base types to their unknown-preset counterparts and extends that
 * mapping to the result types loaded from TestDb. A lazily built multimap links each result type
 * that has such a counterpart to the counterpart's result types that share at least one test with
 * it. withSuperficialPresetRemoved follows a link forward and withSpecificPresets follows it
 * backward; both return the input when no link exists.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.testdb.TestDb;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

/**
 * This util class is used to get no preset results for cpu scores, physics tests/scores.
 */
public final class SuperficialPresetUtil {

  /**
   * A bimap, so containsValue can recognise the variants themselves; ImmutableBiMap.of rejects
   * duplicate values, so two base types can never share a variant.
   */
  private static final ImmutableBiMap<ResultBaseType, ResultBaseType> MAP_TO_UNKNOWN_PRESET_VARIANT = ImmutableBiMap.of(
      ResultBaseType.CPU_TEST_1, ResultBaseType.CPU_TEST_1_UNKNOWN_PRESET,
      ResultBaseType.CPU_TEST_2, ResultBaseType.CPU_TEST_2_UNKNOWN_PRESET,
      ResultBaseType.CPU_SCORE, ResultBaseType.CPU_SCORE_UNKNOWN_PRESET,
      ResultBaseType.PHYSICS_SCORE, ResultBaseType.PHYSICS_SCORE_UNKNOWN_PRESET,
      ResultBaseType.PHYSICS_TEST, ResultBaseType.PHYSICS_TEST_UNKNOWN_PRESET);


  /**
   * A cache that is only read and written inside the synchronized getter below; it stays null
   * until a build succeeds.
   */
  private static ImmutableMultimap<ResultType, ResultType> fromSuperficialPresetToUnknownPreset;

  public static boolean hasUnknownPresetVariant(ResultBaseType baseType) {
    return MAP_TO_UNKNOWN_PRESET_VARIANT.containsKey(baseType);
  }

  public static boolean isUnknownPresetVariant(ResultBaseType baseType) {
    return MAP_TO_UNKNOWN_PRESET_VARIANT.containsValue(baseType);
  }

  public static ResultBaseType getUnknownPresetVariant(ResultBaseType baseType) {
    // Returns null for a base type that has no variant; check hasUnknownPresetVariant first.
    return MAP_TO_UNKNOWN_PRESET_VARIANT.get(baseType);
  }

  /**
   * Synchronized so that concurrent first callers build the map only once.
   */
  static synchronized ImmutableMultimap<ResultType, ResultType> getFromSuperficialPresetToUnknownPreset() {
    if (fromSuperficialPresetToUnknownPreset == null) {
      fromSuperficialPresetToUnknownPreset = buildFromSuperficialPresetToUnknownPreset();
    }
    return fromSuperficialPresetToUnknownPreset;
  }

  private static ImmutableMultimap<ResultType, ResultType> buildFromSuperficialPresetToUnknownPreset() {
    TestDb.loadAllBenchmarkTests();
    ImmutableMultimap.Builder<ResultType, ResultType> builder = new ImmutableMultimap.Builder<>();

    for (ResultType resultTypeFrom : TestDb.getResultTypes()) {
      int found = 0;
      ResultBaseType baseTypeFrom = resultTypeFrom.getResultBaseType();
      if (hasUnknownPresetVariant(baseTypeFrom)) {
        ResultBaseType noPresetBaseType = getUnknownPresetVariant(baseTypeFrom);
        // Scans every result type for each source, so the build grows quadratically with the
        // number of result types. A target qualifies only if its base type is the variant and its
        // tests intersect the source's tests.
        for (ResultType scoreTo : TestDb.getResultTypes()) {
          ResultBaseType baseTypeTo = scoreTo.getResultBaseType();
          boolean testsOverlap = Sets.intersection(ImmutableSet.copyOf(TestDb.getTests(resultTypeFrom)), ImmutableSet.copyOf(TestDb.getTests(scoreTo))).size() > 0;
          if (baseTypeTo == noPresetBaseType && testsOverlap) {
            builder.put(resultTypeFrom, scoreTo);
            found++;
          }
        }
      }
      // At most one target may match each source. With two or more, the build throws, the cache
      // stays null and the next call tries again.
      if (found > 1) {
        throw new RuntimeException("Can't find non unique no preset variant for " + resultTypeFrom + ". Found these " + builder.build().get(resultTypeFrom));
      }
    }
    return builder.build();
  }

  public static ResultType withSuperficialPresetRemoved(ResultType resultType) {
    // An ImmutableMultimap returns an empty collection, not null, for a key it lacks, so size() is
    // safe here.
    ImmutableCollection<ResultType> shouldBe1 = getFromSuperficialPresetToUnknownPreset().get(resultType);
    if (shouldBe1.size() == 0) {
      return resultType;
    } else if (shouldBe1.size() == 1) {
      return shouldBe1.iterator().next();
    } else {
      throw new IllegalStateException("No unique mapping for " + resultType + " got " + shouldBe1);
    }
  }

  public static ImmutableSet<ResultType> withSpecificPresets(ResultType resultType) {
    // The inverse leads from an unknown-preset type back to all the specific-preset types linked
    // to it. Several may share one target, hence a set; an unlinked type comes back as a set of
    // itself alone.
    ImmutableMultimap<ResultType, ResultType> inverse = getFromSuperficialPresetToUnknownPreset().inverse();
    ImmutableCollection<ResultType> result = inverse.get(resultType);
    if (result.size() == 0) {
      return ImmutableSet.of(resultType);
    }
    return ImmutableSet.copyOf(result);
  }

}
