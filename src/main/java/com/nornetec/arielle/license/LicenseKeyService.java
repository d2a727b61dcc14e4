package com.nornetec.arielle.license;

import com.nornetec.arielle.license.model.ParsedLicenseKey;

/**
 * Turns key strings into validated, parsed license keys.
 */
public interface LicenseKeyService {

  /**
   * Validates a key from the service.
   */
  boolean isValidKey(String key);

  /**
   * Returns a ParsedLicenseKey for the key or null if it's not valid. The ParsedLicenseKey has been validated and has the plaintext of the key stored for future use.
   */
  ParsedLicenseKey getLicenseKey(String hash, String expiryKey);

  /**
   * Retrieves a plain key from a hash
   * @param hash The key to translate back to plain text
   * @return The plain key
   */
  String getPlainKey(String hash);
}
