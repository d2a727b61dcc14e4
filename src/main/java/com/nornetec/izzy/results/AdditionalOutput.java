package com.nornetec.izzy.results;

import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.types.OutputItemType;
import com.google.common.base.Objects;

/**
 * A workload output shown beside the scores, such as the device a workload used, with the name
 * of the workload that gave it.
 */
public class AdditionalOutput {

  private final String workloadName;
  private final OutputItemType type;
  private final String value;

  /**
   * The output must not be null. Its type and value are read once, here.
   */
  public AdditionalOutput(String workloadName, WorkloadOutput output) {
    this.workloadName = workloadName;
    this.type = output.getType();
    this.value = output.getValue();
  }

  public String getWorkloadName() {
    return workloadName;
  }

  public OutputItemType getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AdditionalOutput)) {
      return false;
    }
    AdditionalOutput other = (AdditionalOutput) obj;
    // The type is compared by identity, as an enum. equals and hashCode use the same three fields,
    // so equal outputs collapse into one in sets and maps.
    return Objects.equal(workloadName, other.workloadName) && type == other.type
        && Objects.equal(value, other.value);
  }

  @Override
  public int hashCode() {
    // Guava's Objects.hashCode accepts null fields.
    return Objects.hashCode(workloadName, type, value);
  }
}
