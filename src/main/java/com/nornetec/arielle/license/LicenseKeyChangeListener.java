package com.nornetec.arielle.license;

/**
 * Used in conjunction with LicenseManager for retrieving new license key strings if the user has removed a license via the UI.
 */

public interface LicenseKeyChangeListener {
   /**
    * Called by the listener registered to LicenseManager when the user has removed the license key.
    * @param newKey Hashed key or empty string if the key was removed.
    */
    void keyChanged(String newKey);
}
