/*
 * Immutable pair of an output type and its text value; equality and hash use both, with the type
 * compared by reference.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.OutputItemType;
import com.google.common.base.Objects;

/**
 * A named output of a workload run, such as the OpenCL device used or an extra file.
 */
public final class WorkloadOutput {

  private final OutputItemType type;
  private final String value;

  public WorkloadOutput(OutputItemType type, String value) {
    this.type = type;
    this.value = value;
  }

  public OutputItemType getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(type, value);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof WorkloadOutput)) {
      return false;
    }
    WorkloadOutput other = (WorkloadOutput) obj;
    // A null value equals only another null value, through Guava's Objects.equal.
    return type == other.type && Objects.equal(value, other.value);
  }

  @Override
  public String toString() {
    return "WorkloadOutput [type=" + type + ", value=" + value + "]";
  }
}
