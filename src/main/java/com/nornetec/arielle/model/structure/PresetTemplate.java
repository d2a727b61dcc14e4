package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

/**
 * Layer for one preset of a test, between the test's shared settings and its workload sets. Its
 * TestAndPresetType is not in the JSON: the owning BenchmarkTestImpl hands it in, with itself as
 * the parent.
 */
public class PresetTemplate extends TemplateLayer
{
  private final Version testVersion;
  private final ImmutableList<WorkloadSetTemplate> workloadSets;
  private TestAndPresetType testAndPresetType;

  /**
   * Every workload set gets this preset as its parent, so lookups in a set fall back to the
   * preset's settings.
   */
  @JsonCreator
  public PresetTemplate(
      @JsonProperty("version") Version testVersion,
      @JsonProperty("workloadSets") Collection<WorkloadSetTemplate> workloadSets,
      @JsonProperty("settings") SettingsTemplate settingTemplates)
  {
    super(settingTemplates);
    this.testVersion = testVersion;
    // An absent workloadSets field gives an empty list. ImmutableList.copyOf rejects null
    // elements.
    this.workloadSets = workloadSets == null
        ? ImmutableList.<WorkloadSetTemplate>of()
        : ImmutableList.copyOf(workloadSets);

    // Sets the parent on the copied list. At this point the TestAndPresetType is still null, so a
    // set asking its parent for the type gets null.
    for (WorkloadSetTemplate set : this.workloadSets)
    {
      set.setParent(this);
    }
  }

  public TestAndPresetType getTestAndPresetType()
  {
    return testAndPresetType;
  }

  public void setTestAndPresetType(TestAndPresetType testAndPresetType)
  {
    this.testAndPresetType = testAndPresetType;
  }

  /**
   * The preset of the TestAndPresetType handed in; null before that.
   */
  @JsonIgnore
  public Preset getType()
  {
    return testAndPresetType == null ? null : testAndPresetType.getPreset();
  }

  public Version getTestVersion()
  {
    return testVersion;
  }

  public ImmutableList<WorkloadSetTemplate> getWorkloadSets()
  {
    return workloadSets;
  }

  /**
   * The types of the workload sets, in their order.
   */
  @JsonIgnore
  public ImmutableSet<WorkloadSetType> getWorkloadSetTypes()
  {
    // Duplicate types are kept once, at their first position. Guava's builder rejects a null type.
    ImmutableSet.Builder<WorkloadSetType> builder = ImmutableSet.builder();
    for (WorkloadSetTemplate set : workloadSets)
    {
      builder.add(set.getType());
    }
    return builder.build();
  }

  @Override
  public String getLoggingName()
  {
    // Falls back to a fixed name until the TestAndPresetType is handed in.
    return testAndPresetType == null ? "preset" : testAndPresetType.getJavaConstantName();
  }

  @Override
  public String toString()
  {
    return "PresetTemplate{" +
        "testAndPresetType=" + testAndPresetType +
        ", testVersion=" + testVersion +
        ", workloadSets=" + workloadSets +
        '}';
  }
}
