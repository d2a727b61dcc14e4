/*
 * A template layer for a single workload, built by Jackson from workloadType and settings. Its
 * parent is normally set by the enclosing WorkloadSetTemplate.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;

import java.util.List;

public class WorkloadTemplate extends TemplateLayer
{
  private WorkloadType workloadType;

  @JsonCreator
  public WorkloadTemplate(
      @JsonProperty("workloadType") WorkloadType type,
      @JsonProperty("settings") SettingsTemplate settingTemplates)
  {
    super(settingTemplates);
    this.workloadType = type;
  }

  public WorkloadType getType()
  {
    return workloadType;
  }

  @Override
  public String toString()
  {
    return "WorkloadTemplate{" +
        "type=" + workloadType +
        '}';
  }

  @Override
  public String getLoggingName()
  {
    // Takes the name from the workload type, so a missing workloadType fails here.
    return workloadType.getName();
  }

  public List<ResultType> getResultTypes()
  {
    return null;
  }

  @Override
  public void resolveIncludes(String absoluteRootPath, BenchmarkTestDefRepository repo)
  {
    super.resolveIncludes(absoluteRootPath, repo);
    // After the parent chain and this layer are resolved, the local list is replaced with the
    // merged and sorted getSettings(). This copies the parent's settings into this layer, as
    // mutable copies if the chain reports that all settings are mutable.
    this.setSettings(getSettings());
  }
}
