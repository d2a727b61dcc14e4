/*
 * Reads a product's bundled license data, a JSON classpath resource under /productdb/ and the
 * product's short name. It returns this data either whole or, through load, as an immutable list
 * of its LicenseInfo entries. In getLicenseData, a missing resource or a read or parse error is
 * logged, and a new default LicenseData is returned instead.
 */
package com.nornetec.arielle.license;

import com.nornetec.arielle.license.model.LicenseData;
import com.nornetec.arielle.license.model.LicenseInfo;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This loads the licensedata delivered with the implementing product.
 */
public class LicenseDataLoader {

  private static final Logger logger = LoggerFactory.getLogger(LicenseDataLoader.class);
  private static final String LICENSE_DATA_FILENAME = "license_data.json";


  ImmutableList<LicenseInfo> load(Product product) {

    ImmutableList.Builder<LicenseInfo> builder = ImmutableList.builder();

    LicenseData licenseData = getLicenseData(product);
    int licenseCount = 0;
    // Guards against a null result from the JSON deserializer and against data with no license
    // entries; either case yields an empty list.
    if (licenseData != null && licenseData.getLicenseInfos() != null) {
      for (LicenseInfo licenseInfo : licenseData.getLicenseInfos()) {
        builder.add(licenseInfo);
        licenseCount++;
      }
    }

    // licenseCount always equals the size of the built list; with three entries in the file this
    // logs "read 3 licenses".
    logger.debug("read {} licenses from licensedata", licenseCount);

    return builder.build();
  }

  public LicenseData getLicenseData(Product product) {
    LicenseData licenseData = new LicenseData();

    // Locale.ROOT keeps the formatting independent of the default locale. For short name abc the
    // path is /productdb/abc/license_data.json, resolved from the classpath root because it starts
    // with a slash.
    String licenseDataPath = String.format(Locale.ROOT, "/productdb/%s/%s", product.getShortName(), LICENSE_DATA_FILENAME);

    logger.debug("trying to load licensedata for product {} from {}", product.getShortName(), licenseDataPath);

    InputStream is = getClass().getResourceAsStream(licenseDataPath);

    if (is == null) {
      logger.error("missing license data in productdb for product " + product.getShortName() + ", tried " + licenseDataPath);
    } else {
      // read license data file
      try {
        String stringFromStream = CharStreams.toString(new InputStreamReader(is, "UTF-8"));
        licenseData = JsonUtil.deserialize(stringFromStream, LicenseData.class);

      } catch (Exception e) {
        logger.error("license data reading failure", e);
      }
    }

    return licenseData;
  }
}
