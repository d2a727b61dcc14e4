package com.nornetec.arielle.license.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A license of the application: its type and, when a key was registered, the key.
 */
public class LicenseInfo {
  private final LicenseType licenseType;
  private final ParsedLicenseKey licenseKey;

  @JsonCreator
  public LicenseInfo(@JsonProperty("licenseType") LicenseType licenseType,
      @JsonProperty("licenseKey") ParsedLicenseKey licenseKey) {
    this.licenseType = licenseType;
    this.licenseKey = licenseKey;
  }

  public LicenseType getLicenseType() {
    return licenseType;
  }

  /**
   * Null when no key is registered.
   */
  public ParsedLicenseKey getLicenseKey() {
    return licenseKey;
  }

  @Override
  public String toString() {
    return "LicenseInfo [licenseType=" + licenseType + ", licenseKey=" + licenseKey + "]";
  }
}
