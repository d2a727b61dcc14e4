package com.nornetec.arielle.license.model;

/**
 * License levels known to the benchmark run; the name is what the EDITION setting carries.
 */
public enum LicenseType {
  BASIC("Basic"),
  S("Advanced"),
  PRO("Professional"),
  DEV("Developer");

  /**
   * This is the display name, and it can differ from the constant: S is "Advanced". So one cannot
   * be derived from the other.
   */
  private final String licenseName;

  LicenseType(String licenseName) {
    this.licenseName = licenseName;
  }

  public String getLicenseName() {
    return licenseName;
  }
}
