/*
 * A template layer for a set of workloads, built by Jackson from setType, workloads and settings.
 * Each workload gets this set as its parent, so setting lookups that miss in a workload fall
 * through to the set's settings.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class WorkloadSetTemplate extends TemplateLayer
{
  WorkloadSetType setType;
  private ImmutableList<WorkloadTemplate> workloads;

  @JsonCreator
  public WorkloadSetTemplate(
      @JsonProperty("setType") WorkloadSetType type,
      @JsonProperty("workloads") Collection<WorkloadTemplate> workloads,
      @JsonProperty("settings") SettingsTemplate settingTemplates)
  {
    super(settingTemplates);
    this.setType = type;
    // Guava's copyOf throws NullPointerException for a null collection or a null element, so
    // "workloads" must be present in the JSON.
    this.workloads = ImmutableList.copyOf(workloads);

    // Links each workload to this set. The loop runs after super() has built this layer's own
    // list.
    for (WorkloadTemplate wl : workloads)
    {
      wl.setParent(this);
    }
  }

  public WorkloadSetType getType()
  {
    return setType;
  }

  public List<WorkloadTemplate> getWorkloads()
  {
    return workloads;
  }

  @Override
  public String toString()
  {
    return "WorkloadSetTemplate{" +
        "type=" + setType +
        ", workloads=" + workloads +
        '}';
  }

  @Override
  public String getLoggingName()
  {
    // Takes the name from the set type, so a missing setType fails here.
    return setType.getName();
  }

}
