package com.nornetec.arielle.license.model;

import java.util.List;

/**
 * The license data delivered with a product (productdb/&lt;product&gt;/license_data.json).
 */
public class LicenseData {
  /**
   * Null until set.
   */
  private List<LicenseInfo> licenseInfos;

  public List<LicenseInfo> getLicenseInfos() {
    return licenseInfos;
  }

  public void setLicenseInfos(List<LicenseInfo> licenseInfos) {
    this.licenseInfos = licenseInfos;
  }
}
