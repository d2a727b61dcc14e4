/*
 * Parses license key strings with GenericAlgorithmLicenseKey and maps the product and type codes
 * they carry to Product and LicenseType values. getLicenseKey passes the key and secret to
 * parseKey, which returns a ParsedLicenseKey or null.
 */
package com.nornetec.arielle.license;

import com.nornetec.arielle.license.model.LicenseKey;
import com.nornetec.arielle.license.model.LicenseType;
import com.nornetec.arielle.license.model.ParsedLicenseKey;
import com.nornetec.arielle.license.model.genericalgorithm.GenericAlgorithmLicenseKey;
import com.nornetec.arielle.model.types.Product;
import com.google.common.collect.ImmutableMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseKeyServiceImpl implements LicenseKeyService {
  private static final Logger logger = LoggerFactory.getLogger(LicenseKeyServiceImpl.class);
  /**
   * Matching against these tables is exact: codes not listed, including lower-case forms, fall
   * back in parseProduct and parseLicenseType rather than failing.
   */
  private static ImmutableMap<String, Product> productIdentifiers = new ImmutableMap.Builder<String, Product>()
    .put("3DA", Product.DM_ANDROID)
    .put("PCMA", Product.PCM_ANDROID)
    .put("VRMA", Product.VRM_ANDROID)
    .build();
  private static ImmutableMap<String, LicenseType> licenseTypeIdentifiers = new ImmutableMap.Builder<String, LicenseType>()
    .put("DEV", LicenseType.DEV)
    .put("PRO", LicenseType.PRO)
    .build();

  @Override
  public boolean isValidKey(String key) {
    throw new RuntimeException("LicenseKeyServiceImpl.isValidKey() not yet implemented");
  }

  @Override
  public ParsedLicenseKey getLicenseKey(String key, String secret) {
    return parseKey(key, secret);
  }

  @Override
  public String getPlainKey(String hashedKey) {
    throw new RuntimeException("LicenseKeyServiceImpl.getPlainKey() not yet implemented");
  }

  /**
   * Parses a key into a GenericAlgorithmLicenseKey. Logs errors if the parsing fails for informational purposes.
   */
  private ParsedLicenseKey parseKey(String keyString, String secret) {
    // Stays null when the key is not valid or valueOf throws IllegalArgumentException, so both
    // cases give callers null. Other exception types are not caught.
    ParsedLicenseKey licenseKey = null;
    try {
      LicenseKey key = GenericAlgorithmLicenseKey.valueOf(keyString, secret);
      if (!key.isValid()) {
        logger.error("License key is not valid");
      } else {
        // The product and type codes go through the tables; the key string and the SHA-512 Base64
        // hash are taken as the parsed key gives them.
        licenseKey = new ParsedLicenseKey(parseProduct(key.getProductCode()), parseLicenseType(key.getTypeCode()), key.getKeyString(), key.getSha512Base64Hash());
        logger.debug("Parsed licensekey");
      }
    } catch (IllegalArgumentException e) {
      // Parse failures on a null or empty key string return null without a log entry.
      if (keyString != null && !keyString.isEmpty()) {
        logger.error("Failed parsing license key");
      }
    }
    return licenseKey;
  }

  /**
   * Parses a product identifier string
   */
  private Product parseProduct(String productIdentifier) {
    // Example: PCMA gives PCM_ANDROID, while an unlisted code such as pcma gives Product.UNKNOWN.
    Product product = Product.UNKNOWN;
    if (productIdentifiers.containsKey(productIdentifier)) {
      product = productIdentifiers.get(productIdentifier);
    }
    return product;
  }

  /**
   * Parses a license type string
   */
  private LicenseType parseLicenseType(String licenseIdentifier) {
    // Example: PRO gives LicenseType.PRO, while an unlisted code such as dev gives BASIC.
    LicenseType licenseType = LicenseType.BASIC;
    if (licenseTypeIdentifiers.containsKey(licenseIdentifier)) {
      licenseType = licenseTypeIdentifiers.get(licenseIdentifier);
    }
    return licenseType;
  }
}
