/*
 * Mutable record for one run of a workload, filled by setters after construction. Status starts as
 * OK and both item lists start empty, so a freshly built result reads as a successful run with no
 * secondary items or outputs. The lists are immutable; adding a secondary item swaps in a new
 * list, and findOutput scans the outputs in order. Equality compares every field, while toString
 * prints only sizes for the lists and leaves out warning, details and checksum.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.OutputItemType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/**
 * The result of one run of a workload: its pass and repeat, status and messages, the primary and
 * secondary result items and the outputs. A result without a status is OK.
 */
public class WorkloadResult {

  private int passIndex;
  private int repeat;
  /**
   * The default holds unless setStatus or the two-argument constructor gives another status.
   */
  private Status status = Status.OK;
  private String errorMessage;
  /**
   * Starts as an empty string while the error message, details and checksum start as null, so
   * absent error text reads as null but absent warning text does not.
   */
  private String warningMessage = "";
  private String detailedInformation;
  private String checksum;
  /**
   * Null until set; nothing in this class fills it in.
   */
  private WorkloadResultItem primaryResultItem;
  private ImmutableList<WorkloadResultItem> secondaryResultItems = ImmutableList.of();
  private ImmutableList<WorkloadOutput> outputs = ImmutableList.of();

  public WorkloadResult() {
  }

  /**
   * Leaves repeat at zero and all messages, items and outputs at their defaults.
   */
  public WorkloadResult(int passIndex, Status status) {
    this.passIndex = passIndex;
    this.status = status;
  }

  public int getPassIndex() {
    return passIndex;
  }

  public void setPassIndex(int passIndex) {
    this.passIndex = passIndex;
  }

  public int getRepeat() {
    return repeat;
  }

  public void setRepeat(int repeat) {
    this.repeat = repeat;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getWarningMessage() {
    return warningMessage;
  }

  public void setWarningMessage(String warningMessage) {
    this.warningMessage = warningMessage;
  }

  public String getDetailedInformation() {
    return detailedInformation;
  }

  public void setDetailedInformation(String detailedInformation) {
    this.detailedInformation = detailedInformation;
  }

  public String getChecksum() {
    return checksum;
  }

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

  public WorkloadResultItem getPrimaryResultItem() {
    return primaryResultItem;
  }

  public void setPrimaryResultItem(WorkloadResultItem primaryResultItem) {
    this.primaryResultItem = primaryResultItem;
  }

  public ImmutableList<WorkloadResultItem> getSecondaryResultItems() {
    return secondaryResultItems;
  }

  /**
   * Stores the list as given; a null argument makes addSecondaryResultItem and toString throw
   * NullPointerException.
   */
  public void setSecondaryResultItems(ImmutableList<WorkloadResultItem> secondaryResultItems) {
    this.secondaryResultItems = secondaryResultItems;
  }

  /**
   * Builds a new list of the old items plus the new one, copying the whole list on each add; with
   * two items, adding a third yields a new three-item list and the old list object is unchanged.
   * Guava's builder throws NullPointerException for a null item.
   */
  public void addSecondaryResultItem(WorkloadResultItem item) {
    secondaryResultItems = ImmutableList.<WorkloadResultItem>builder()
        .addAll(secondaryResultItems)
        .add(item)
        .build();
  }

  public ImmutableList<WorkloadOutput> getOutputs() {
    return outputs;
  }

  public void setOutputs(ImmutableList<WorkloadOutput> outputs) {
    this.outputs = outputs;
  }

  /**
   * @return the first output of the type, or null
   */
  public WorkloadOutput findOutput(OutputItemType type) {
    // Linear scan in list order; with two outputs of the same type only the earlier one is found.
    for (WorkloadOutput output : outputs) {
      if (output.getType() == type) {
        return output;
      }
    }
    return null;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(passIndex, repeat, status, errorMessage, warningMessage,
        detailedInformation, checksum, primaryResultItem, secondaryResultItems, outputs);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    WorkloadResult other = (WorkloadResult) obj;
    return passIndex == other.passIndex
        && repeat == other.repeat
        && status == other.status
        && Objects.equal(errorMessage, other.errorMessage)
        && Objects.equal(warningMessage, other.warningMessage)
        && Objects.equal(detailedInformation, other.detailedInformation)
        && Objects.equal(checksum, other.checksum)
        && Objects.equal(primaryResultItem, other.primaryResultItem)
        && Objects.equal(secondaryResultItems, other.secondaryResultItems)
        && Objects.equal(outputs, other.outputs);
  }

  @Override
  public String toString() {
    return "WorkloadResult [passIndex=" + passIndex + ", repeat=" + repeat + ", status=" + status
        + ", errorMessage=" + errorMessage + ", primaryResultItem=" + primaryResultItem
        + ", secondaryResultItems=" + secondaryResultItems.size()
        + ", outputs=" + outputs.size() + "]";
  }
}
