/*
 * Declares one operation that updates settings for a given license type.
 */
package com.nornetec.choros.service;

import com.nornetec.choros.model.type.LicenseType;

public interface SettingsService {

  void updateSettingsByLicenseType(LicenseType licenseType);

}
