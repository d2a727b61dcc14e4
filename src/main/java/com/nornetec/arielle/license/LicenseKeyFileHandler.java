package com.nornetec.arielle.license;

/*
 * This interface describes how the license service stores and restores license keys locally.
 */
public interface LicenseKeyFileHandler {
  /**
   * The file key handler implementation should handle storing the key locally such that the same key can be retrieved using restoreKey().
   * @return true if the key was successfully stored
   */
  boolean storeKey(String key);

  /**
   * Used by the license service when looking up local license keys
   * @return The key that was stored earlier. If no keys have been stored this function should return null.
   */
  String restoreKey();
}
