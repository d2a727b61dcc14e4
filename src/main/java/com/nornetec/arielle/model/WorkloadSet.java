/*
 * Groups an ordered list of workloads with a set type and a position inside a benchmark run, with
 * the run as parent for settings. The workload list is immutable, so each add or remove builds a
 * new list and replaces the field. Lookups scan the list in order and return the first match or
 * null. Equality extends the superclass check with the type and the workload list, and the index
 * takes no part in it.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableList;

/**
 * A set of workloads in a benchmark run. Its settings fall back to those of the run.
 */
public class WorkloadSet extends AbstractWorkloadSettingSource {

  private WorkloadSetType type;
  private int index;
  private ImmutableList<Workload> workloads = ImmutableList.of();

  public WorkloadSet(BenchmarkRunState parent) {
    // Leaves the type null; it can be set later with setType.
    this(null, parent);
  }

  public WorkloadSet(WorkloadSetType type, BenchmarkRunState parent) {
    setParent(parent);
    this.type = type;
  }

  public WorkloadSetType getType() {
    return type;
  }

  public void setType(WorkloadSetType type) {
    this.type = type;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public ImmutableList<Workload> getWorkloads() {
    return workloads;
  }

  public void setWorkloads(ImmutableList<Workload> workloads) {
    this.workloads = workloads;
  }

  public void addWorkload(Workload workload) {
    // Copies all current workloads plus the new one into a fresh list; a null workload makes the
    // Guava builder throw NullPointerException.
    workloads = ImmutableList.<Workload>builder().addAll(workloads).add(workload).build();
  }

  /**
   * Removes the very instance given, not an equal one.
   */
  public void removeWorkload(Workload workload) {
    ImmutableList.Builder<Workload> builder = ImmutableList.builder();
    for (Workload w : workloads) {
      // Reference comparison drops every occurrence of that exact instance, so [a, b, a] without a
      // gives [b], while an equal but distinct workload stays; if the instance is absent the list
      // is rebuilt unchanged.
      if (w != workload) {
        builder.add(w);
      }
    }
    workloads = builder.build();
  }

  public int countWorkloads() {
    return workloads.size();
  }

  /**
   * @return the first workload of the type, or null
   */
  public Workload getWorkloadByType(WorkloadType workloadType) {
    for (Workload workload : workloads) {
      // First match wins, so with two workloads of one type the later one is never returned.
      if (workload.getType() == workloadType) {
        return workload;
      }
    }
    return null;
  }

  /**
   * @return the first workload, or null if the set has none
   */
  public Workload getFirstWorkload() {
    return workloads.isEmpty() ? null : workloads.get(0);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Builds on the superclass hash; the index is left out here just as in equals.
    int result = super.hashCode();
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    result = prime * result + ((workloads == null) ? 0 : workloads.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    // Reached only when super.equals returned true for obj.
    WorkloadSet other = (WorkloadSet) obj;
    if (type == null ? other.type != null : !type.equals(other.type)) {
      return false;
    }
    return workloads == null ? other.workloads == null : workloads.equals(other.workloads);
  }

  @Override
  public String toString() {
    return "WorkloadSet [type=" + type + ", index=" + index
        + ", settings=" + StringUtils.countOrNull(getLocalSettings())
        + ", workloads=" + StringUtils.countOrNull(workloads) + "]";
  }
}
