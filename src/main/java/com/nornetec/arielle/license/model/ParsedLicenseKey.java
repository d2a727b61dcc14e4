package com.nornetec.arielle.license.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Product;

/**
 * A license key that passed its check, with the product and license type read from it and the
 * SHA-512 hash that stands for the key outside the license code.
 */
public class ParsedLicenseKey {
  private final Product product;
  private final LicenseType licenseType;
  private final String keyString;
  private final String hashedKey;

  /**
   * The JSON property "hashedKey" feeds the parameter sha512Base64Hash. Renaming the property
   * would stop stored data from reading back.
   */
  @JsonCreator
  public ParsedLicenseKey(@JsonProperty("product") Product product,
      @JsonProperty("licenseType") LicenseType licenseType,
      @JsonProperty("keyString") String keyString,
      @JsonProperty("hashedKey") String sha512Base64Hash) {
    // Product is kept for JSON and toString, but it has no getter.
    this.product = product;
    this.licenseType = licenseType;
    this.keyString = keyString;
    this.hashedKey = sha512Base64Hash;
  }

  public LicenseType getLicenseType() {
    return licenseType;
  }

  public String getKeyString() {
    return keyString;
  }

  public String getHashedKey() {
    return hashedKey;
  }

  @Override
  public String toString() {
    // The plain key is left out.
    return "ParsedLicenseKey [product=" + product + ", licenseType=" + licenseType + "]";
  }
}
