package com.nornetec.arielle.license.model;

/**
 * A license key of some product and type; isValid tells whether the key passed its check.
 */
public interface LicenseKey {

  String getKeyString();

  String getTypeCode();

  String getProductCode();

  boolean isValid();

  String getSha512Base64Hash();

  String getTypeCodeWithoutNumber();

  int getOriginalActivationCount();
}
