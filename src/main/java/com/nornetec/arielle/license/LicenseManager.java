package com.nornetec.arielle.license;

import com.nornetec.arielle.license.model.LicenseInfo;

/*
 * This interface describes a service for handling license keys within a product.
 */
public interface LicenseManager {
  /**
   * Registers a new license key to the application.
   * @return true if the key was registered successfully
   */
  boolean registerLicenseKey(String key);

  /**
   * Retrieves information about the current application license(s)
   */
  LicenseInfo getLicenseInfo();

  /**
   * Adds a listener for key changes. The key is still registered to the application even if the listener is used.
   */
  void addKeyChangeListener(LicenseKeyChangeListener listener);
}
