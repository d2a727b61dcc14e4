package com.nornetec.arielle.license;

import com.nornetec.arielle.model.types.Product;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for the LicenseManager.
 * The purpose of this class is to hide the license key file handler implementation details of individual products. This class should
 * be constructed in such a way as to catch all the local key file handler implementation classes during runtime.
 */
public class LicenseManagerFactory {
  private static final Logger logger = LoggerFactory.getLogger(LicenseManagerFactory.class);
  /**
   * Cached singleton held in unsynchronized static state; concurrent first calls could each build
   * a manager.
   */
  private static LicenseManager licenseManager = null;
  private static Product product = Product.UNKNOWN;
  private static LicenseKeyFileHandler keyFileHandler = null;

  /**
   * Builds the manager once on first use by probing for known handler classes; later calls return
   * the cached one.
   */
  public static LicenseManager getLicenseManager() {
    if (licenseManager == null) {
      initializeLicenseManager();
      logger.debug("Creating new license manager for product " + product.getShortName());
      licenseManager = new LicenseManagerImpl(product, keyFileHandler);
    }
    return licenseManager;
  }

  /**
   * A null productToLoad always rebuilds the manager and replaces the cached one; otherwise an
   * existing manager is returned even for a different handler class.
   */
  public static LicenseManager getLicenseManager(Class<? extends LicenseKeyFileHandler> keyFileHandlerClass, Product productToLoad) {
    if (licenseManager == null || productToLoad == null) {
      if (keyFileHandlerClass == null) {
        // It is not possible to deduce the product if this is the case, so we try to initialize in another way
        initializeLicenseManager();
      } else {
        initializeLicenseManager(keyFileHandlerClass, productToLoad);
      }
      logger.debug("Creating new license manager for product " + product.getShortName());
      licenseManager = new LicenseManagerImpl(product, keyFileHandler);
    }
    return licenseManager;
  }

  private static void initializeLicenseManager(Class<? extends LicenseKeyFileHandler> keyFileHandlerClass, Product productToLoad) {
    try {
      // Needs a public no-arg constructor; on failure the product and handler keep their previous
      // values and the manager is still built.
      keyFileHandler = keyFileHandlerClass.newInstance();
      product = productToLoad;
      logger.debug("Loading " + keyFileHandlerClass.getName() + " for " + productToLoad.getName());
    } catch (InstantiationException | IllegalAccessException re) {
      logger.error("Error loading " + keyFileHandlerClass.getName() + " for " + productToLoad.getName());
    }
  }

  /**
   * Tries known handler classes in order, keeping the first that loads together with its product;
   * if none load, the handler stays null and the product unchanged.
   */
  private static void initializeLicenseManager() {
    // Attempt to load the 3DMark keyfilehandler.
    try {
      keyFileHandler = (LicenseKeyFileHandler) LicenseManagerFactory.class.getClassLoader().loadClass("com.nornetec.dmandroid.application.service.LicenseKeyFileHandlerImpl").newInstance();
      product = Product.DM_ANDROID;
      logger.debug("Found 3dma keyfilehandler");
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
    }

    // Skips this probe once a handler already exists, including one left from an earlier call.
    if (keyFileHandler == null) {
      // If we haven't found a handler, try to load the PCMark keyfilehandler
      try {
        keyFileHandler = (LicenseKeyFileHandler) LicenseManagerFactory.class.getClassLoader().loadClass("com.nornetec.gypsum.util.LicenseKeyFileHandlerImpl").newInstance();
        product = Product.PCM_ANDROID;
        logger.debug("Found pcma keyfilehandler");
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      }
    }

    if (keyFileHandler == null) {
      logger.error("Found no keyfilehandler");
    }
  }

}
