/*
 * Identifies a result-type group by a set of TestAndPresetType entries and a Preset. Jackson
 * passes in the raw list. That list can hold nulls where the name-resolving deserializer found no
 * test. The constructor drops those nulls and collapses repeats into an ImmutableSet. So keys
 * naming the same tests, in any order or with duplicates, compare equal.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableSet;

import java.util.List;

public class TestDbResultTypeGroupKey {
  private final ImmutableSet<TestAndPresetType> testAndPresetTypes;
  private final Preset preset;

  @JsonCreator
  public TestDbResultTypeGroupKey(@JsonProperty("testAndPresetTypes") List<TestAndPresetType> testAndPresetTypesAndPossiblyNulls,
                                  @JsonProperty("preset") Preset preset) {
    // For example a JSON list [A, null, A, B] becomes the set {A, B}; an all-null list gives an
    // empty set.
    ImmutableSet.Builder<TestAndPresetType> testAndPresetTypesBuilder = new ImmutableSet.Builder<>();
    // Filter out null values already at the json deserialization level
    for (TestAndPresetType testAndPresetTypesAndPossiblyNull : testAndPresetTypesAndPossiblyNulls) {
      if (testAndPresetTypesAndPossiblyNull != null) {
        testAndPresetTypesBuilder.add(testAndPresetTypesAndPossiblyNull);
      }
    }
    this.testAndPresetTypes = testAndPresetTypesBuilder.build();
    this.preset = preset;
  }

  public ImmutableSet<TestAndPresetType> getTestAndPresetTypes() {
    return testAndPresetTypes;
  }

  public Preset getPreset() {
    return preset;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TestDbResultTypeGroupKey)) {
      return false;
    }

    TestDbResultTypeGroupKey that = (TestDbResultTypeGroupKey) o;

    // Presets are compared by reference with !=, not with equals.
    if (preset != that.preset) {
      return false;
    }
    // Set equality ignores order, so {A, B} equals {B, A}.
    if (!testAndPresetTypes.equals(that.testAndPresetTypes)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the set hash with the preset hash using the usual multiplier of 31. Equal keys
    // share the same preset reference and equal sets, so their hashes agree.
    int result = testAndPresetTypes.hashCode();
    result = 31 * result + preset.hashCode();
    return result;
  }
}
