/*
 * Pairs a test version with how that test came to be selected in a run, and answers the selection
 * questions by asking the stored run type. The test and preset is read through the held version.
 * Equality and hash cover both fields, and only objects of exactly this class compare equal.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.google.common.base.Objects;

/**
 * A test of a run and how it was selected to run (UNKNOWN unless set).
 */
public class BenchmarkTestInfoItem {

  /**
   * Null after the no-argument constructor until it is set; getTestAndPresetType then throws
   * NullPointerException.
   */
  private BenchmarkTestVersion benchmarkTestVersion;
  private TestRunType testRunType = TestRunType.UNKNOWN;

  public BenchmarkTestInfoItem() {
  }

  public BenchmarkTestInfoItem(BenchmarkTestVersion benchmarkTestVersion, TestRunType testRunType) {
    this.benchmarkTestVersion = benchmarkTestVersion;
    this.testRunType = testRunType;
  }

  public BenchmarkTestVersion getBenchmarkTestVersion() {
    return benchmarkTestVersion;
  }

  public void setBenchmarkTestVersion(BenchmarkTestVersion benchmarkTestVersion) {
    this.benchmarkTestVersion = benchmarkTestVersion;
  }

  public TestRunType getTestRunType() {
    return testRunType;
  }

  public void setTestRunType(TestRunType testRunType) {
    this.testRunType = testRunType;
  }

  /**
   * Delegates to the held version with no null check.
   */
  public TestAndPresetType getTestAndPresetType() {
    return benchmarkTestVersion.getTestAndPresetType();
  }

  /**
   * Both selection checks hand off to the run type, so a run type set to null makes them throw
   * NullPointerException.
   */
  public boolean isSelectedToRun() {
    return testRunType.isSelectedToRun();
  }

  public boolean isExplicitlySelectedToRun() {
    return testRunType.isExplicitlySelectedToRun();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(benchmarkTestVersion, testRunType);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    BenchmarkTestInfoItem other = (BenchmarkTestInfoItem) obj;
    // The run type is compared by reference, the version through its own equals with nulls equal
    // to each other.
    return Objects.equal(benchmarkTestVersion, other.benchmarkTestVersion)
        && testRunType == other.testRunType;
  }

  @Override
  public String toString() {
    return "BenchmarkTestInfoItem [" + benchmarkTestVersion + ", testRunType=" + testRunType + "]";
  }
}
