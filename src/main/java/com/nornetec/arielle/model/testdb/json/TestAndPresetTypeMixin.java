/*
 * Jackson mixin for TestAndPresetType. It marks the constructor with this parameter list as the
 * creator and turns off any JsonValue on getJavaConstantName. The empty constructor and the
 * null-returning method are never run; Jackson only applies their annotations.
 */
package com.nornetec.arielle.model.testdb.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.google.common.collect.ImmutableMap;

class TestAndPresetTypeMixin {
  @JsonCreator
  public TestAndPresetTypeMixin(BenchmarkTestFamily benchmarkTestFamily, Preset preset, String uiName,
                                String xmlExportName, String javaConstantName, String camelCaseName, String shortName,
                                ImmutableMap<Product, BenchmarkTestApiFamily> benchmarkTestApiFamilyMapping) {

  }

  @JsonValue(value = false)
  public String getJavaConstantName() {
    return null;
  }
}
