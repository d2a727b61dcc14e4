package com.nornetec.arielle.license;

import com.nornetec.arielle.license.model.LicenseInfo;
import com.nornetec.arielle.license.model.LicenseType;
import com.nornetec.arielle.license.model.ParsedLicenseKey;
import com.nornetec.arielle.model.types.Product;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the license of one product: a key passes only the offline key check of
 * LicenseKeyService. Without a registered key the license is the first one in the product's
 * license data, or BASIC with no key.
 */
public class LicenseManagerImpl implements LicenseManager {
  private static final Logger logger = LoggerFactory.getLogger(LicenseManagerImpl.class);

  /**
   * The per-product checksum secret does not ship with this code. With an empty secret the key
   * check refuses every key.
   */
  private static final String CHECKSUM_SECRET = "";

  private final Product product;
  private final LicenseKeyFileHandler keyFileHandler;
  private final LicenseKeyService licenseKeyService = new LicenseKeyServiceImpl();
  private final ImmutableList<LicenseInfo> deliveredLicenses;
  /**
   * Copy-on-write lets addKeyChangeListener run without the lock while registerLicenseKey
   * iterates. The iteration sees a snapshot of the list.
   */
  private final List<LicenseKeyChangeListener> listeners = new CopyOnWriteArrayList<>();
  private LicenseInfo registeredLicense;

  /**
   * The handler may be null, in which case keys are neither restored nor stored.
   */
  public LicenseManagerImpl(Product product, LicenseKeyFileHandler keyFileHandler) {
    this.product = product;
    this.keyFileHandler = keyFileHandler;
    // The license data is loaded once here, and later changes to it are not seen by this instance.
    this.deliveredLicenses = new LicenseDataLoader().load(product);
    if (keyFileHandler != null) {
      // A restored key goes through the same check as a newly registered one. One that fails is
      // dropped without a log, and getLicenseInfo then falls back.
      String storedKey = keyFileHandler.restoreKey();
      if (storedKey != null) {
        ParsedLicenseKey parsed = licenseKeyService.getLicenseKey(storedKey, CHECKSUM_SECRET);
        if (parsed != null) {
          // The license type comes from the key, not from the delivered license data.
          registeredLicense = new LicenseInfo(parsed.getLicenseType(), parsed);
        }
      }
    }
  }

  @Override
  public synchronized boolean registerLicenseKey(String key) {
    ParsedLicenseKey parsed = licenseKeyService.getLicenseKey(key, CHECKSUM_SECRET);
    if (parsed == null) {
      // Only the product is logged, never the key.
      logger.info("License key refused for product {}", product.getShortName());
      return false;
    }
    // A failed store is only logged. The key still becomes the registered license of this
    // instance.
    if (keyFileHandler != null && !keyFileHandler.storeKey(parsed.getKeyString())) {
      logger.error("Failed to store the license key");
    }
    registeredLicense = new LicenseInfo(parsed.getLicenseType(), parsed);
    // Listeners get the hashed key, never the plain one. They run on the registering thread while
    // this object's lock is held.
    for (LicenseKeyChangeListener listener : listeners) {
      listener.keyChanged(parsed.getHashedKey());
    }
    return true;
  }

  @Override
  public synchronized LicenseInfo getLicenseInfo() {
    if (registeredLicense != null) {
      return registeredLicense;
    }
    if (!deliveredLicenses.isEmpty()) {
      return deliveredLicenses.get(0);
    }
    // Each call that reaches this line builds a new BASIC instance.
    return new LicenseInfo(LicenseType.BASIC, null);
  }

  @Override
  public void addKeyChangeListener(LicenseKeyChangeListener listener) {
    listeners.add(listener);
  }
}
