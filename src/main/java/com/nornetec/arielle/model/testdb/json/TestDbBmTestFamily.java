/*
 * Immutable holder for one test-family JSON document, built by Jackson from its
 * resultTypesResources and testAndPresetTypes properties. TestDbJsonUtil.deserializeTestFamily
 * reads it with a mapper whose mixins decide how each TestAndPresetType entry is parsed.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableList;

public final class TestDbBmTestFamily {
  private final ImmutableList<TestAndPresetType> testAndPresetTypes;
  private final ImmutableList<String> resultTypesResources;

  /**
   * Jackson matches arguments by these property names, so the order of keys in the JSON does not
   * matter.
   */
  @JsonCreator
  public TestDbBmTestFamily(@JsonProperty("resultTypesResources") ImmutableList<String> resultTypesResources,
                            @JsonProperty("testAndPresetTypes") ImmutableList<TestAndPresetType> testAndPresetTypes) {
    this.resultTypesResources = resultTypesResources;
    this.testAndPresetTypes = testAndPresetTypes;
  }

  public ImmutableList<String> getResultTypesResources() {
    return resultTypesResources;
  }

  public ImmutableList<TestAndPresetType> getTestAndPresetTypes() {
    return testAndPresetTypes;
  }
}
