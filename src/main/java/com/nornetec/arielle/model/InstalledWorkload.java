/*
 * Immutable value naming a workload type and the version installed for it; equality and hash
 * depend only on these two final fields, so it can serve as a map key or set element.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.WorkloadType;
import com.google.common.base.Objects;

/**
 * A workload installed on the system, with its version.
 */
public final class InstalledWorkload {

  private final WorkloadType workloadType;
  private final Version version;

  public InstalledWorkload(WorkloadType workloadType, Version version) {
    this.workloadType = workloadType;
    this.version = version;
  }

  public WorkloadType getWorkloadType() {
    return workloadType;
  }

  public Version getVersion() {
    return version;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(workloadType, version);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof InstalledWorkload)) {
      return false;
    }
    InstalledWorkload other = (InstalledWorkload) obj;
    // The type is compared by reference and the version by its equals, with null versions equal to
    // each other.
    return workloadType == other.workloadType && Objects.equal(version, other.version);
  }

  @Override
  public String toString() {
    return "InstalledWorkload [" + workloadType + " " + version + "]";
  }
}
