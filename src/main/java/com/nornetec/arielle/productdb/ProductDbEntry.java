/*
 * Holds the data kept for one product version: DLC definitions keyed by DLC name, and benchmark
 * run templates keyed by test-and-preset type. DLC definitions are replaced as a whole set from a
 * list. Templates are added one at a time, and the latest template of a type wins.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;

public class ProductDbEntry {

  private final ProductVersionKey entryKey;

  private ImmutableMap<String, DlcDefinition> dlcDefinitions = ImmutableMap.of();
  private HashMap<TestAndPresetType,PresetTemplate> benchmarkTestRunTemplates =
      new HashMap<>();

  public ProductDbEntry(ProductVersionKey entryKey) {
    this.entryKey = entryKey;
  }

  public void setDlcDefinitions(ImmutableList<DlcDefinition> dlcDefinitionsList){
    ImmutableMap.Builder<String, DlcDefinition> builder = new ImmutableMap.Builder<>();
    for (DlcDefinition dlcDefinition : dlcDefinitionsList) {
      // The Guava builder's build rejects a repeated DLC name (and put rejects nulls) by throwing,
      // so the old map stays in place when the list holds duplicates.
      builder.put(dlcDefinition.getDlcName(), dlcDefinition);
    }
    this.dlcDefinitions = builder.build();
  }

  public ImmutableMap<String, DlcDefinition> getDlcDefinitions() {
    return dlcDefinitions;
  }

  public void putBenchmarkTestRunTemplate(PresetTemplate benchmarkTestRunTemplate) {
    // A second template with the same test-and-preset type replaces the first.
    benchmarkTestRunTemplates.put(benchmarkTestRunTemplate.getTestAndPresetType(),
        benchmarkTestRunTemplate);
  }

  public PresetTemplate getBenchmarkTestRunTemplate(TestAndPresetType testType) {
    // Returns null when no template has been stored for that type.
    return benchmarkTestRunTemplates.get(testType);
  }

  public ImmutableMap<TestAndPresetType, PresetTemplate> getBenchmarkTestRunTemplates(){
    // Copies the map, so callers get a snapshot that later puts do not change.
    return ImmutableMap.copyOf(benchmarkTestRunTemplates);
  }

  @Override
  public String toString() {
    // Reports only the sizes of the two maps, not their contents.
    return Objects.toStringHelper(this)
        .add("enryKey", entryKey)
        .add("dlcDefinitions", dlcDefinitions.size())
        .add("benchmarkTestRunTemplates", benchmarkTestRunTemplates.size())
        .toString();
  }
}
