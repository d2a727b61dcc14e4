/*
 * Identifies a test by its fixed test and preset plus a version that can be replaced later.
 * Equality and hash follow both parts, so two objects for the same test but different versions are
 * not equal.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Objects;

/**
 * A test and preset together with the version of the test.
 */
public class BenchmarkTestVersion {

  private final TestAndPresetType testAndPresetType;
  private Version version;

  public BenchmarkTestVersion(TestAndPresetType testAndPresetType) {
    // Starts with a freshly built Version rather than null, so getVersion does not return null
    // after this constructor unless setVersion is given null.
    this(testAndPresetType, new Version());
  }

  public BenchmarkTestVersion(TestAndPresetType testAndPresetType, Version version) {
    this.testAndPresetType = testAndPresetType;
    this.version = version;
  }

  public TestAndPresetType getTestAndPresetType() {
    return testAndPresetType;
  }

  public Version getVersion() {
    return version;
  }

  /**
   * Replacing the version changes what equals and hashCode see, so an instance held as a key in a
   * hash-based collection is found by its new version only.
   */
  public void setVersion(Version version) {
    this.version = version;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(testAndPresetType, version);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    BenchmarkTestVersion other = (BenchmarkTestVersion) obj;
    return Objects.equal(testAndPresetType, other.testAndPresetType)
        && Objects.equal(version, other.version);
  }

  @Override
  public String toString() {
    return "BenchmarkTestVersion [test=" + testAndPresetType + ", version=" + version + "]";
  }
}
