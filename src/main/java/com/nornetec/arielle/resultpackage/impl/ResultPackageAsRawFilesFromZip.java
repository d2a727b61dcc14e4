/*
 * Reads single entries of a result package out of zipped bytes held in a ByteSource. Each public
 * getter maps to an EntryType and calls getZipEntry. getZipEntry opens a fresh stream over the
 * whole archive, walks the entries in order, and returns the bytes of the first entry whose name
 * fits that type's rule. Nothing is cached, so every call rescans the archive. Only the benchmark
 * run XML is required; the other lookups return an empty array when their entry is absent.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.nornetec.arielle.util.ZipUtil;
import com.google.common.io.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the entries of a result package from its zip archive.
 */
public class ResultPackageAsRawFilesFromZip implements ResultPackageAsRawFiles {

  private static final Logger log = LoggerFactory.getLogger(ResultPackageAsModelsFromZip.class);
  // Desktop file names
  final static String LEGACY_DESKTOP_SYSTEM_INFO_XML = "SI.xml";
  final static String MONITORING_CSV_ENTRY = "Monitoring.csv";
  final static String MONITORING_JSON_ENTRY = "RawMonitoringData.json";
  final static String LEGACY_MONITORING_DATA_CSV_ENTRY = "MonitoringData.csv";

  // Mobile File Names
  final static String MOBILE_V1_SI_JSON = "SI.json";
  final static String MOBILE_V2_SI_JSON = "Systeminfo.json";

  // Servermark file name
  final static String SERVERMARK_SI_JSON = "Servermark_Systeminfo.json";

  /**
   * Current name of the benchmark run XML, accepted alongside the two legacy Result.xml spellings.
   */
  final static String ARIELLE_XML = "Arielle.xml";
  // Common file names
  private static final String LEGACY_RESULT_XML_LOWER_CASE = "result.xml";
  private static final String LEGACY_RESULT_XML = "Result.xml";
  private static final String HASH_TXT = "hash.txt";
  private static final String LOG_SUFFIX = ".log";

  private final Product product;
  private final ByteSource zipFileBytes;

  private final String sourceId;

  /**
   * Selects which entry-name rule getZipEntry applies; each public getter uses exactly one
   * constant.
   */
  private enum EntryType {
    // For legacy, Desktop result ZIPs
    LEGACY_SYSTEM_INFO_XML,
    MOBILE_SYSTEM_INFO_JSON,
    SERVERMARK_SYSTEM_INFO_JSON,
    MONITORING_DATA,
    MONITORING_DATA_SPECIFIC_FILE,
    RAW_MONITORING_DATA,
    BENCHMARK_RUN,
    HASH,
    PRODUCT_INFO_LOG;
  }

  public ResultPackageAsRawFilesFromZip(ByteSource zipFileBytes, Product product, String sourceId) {
    super();
    this.product = product;
    this.zipFileBytes = zipFileBytes;
    this.sourceId = sourceId;
  }

  @Override
  public InputStream getOriginalStream() {
    try {
      // Opens a new stream over the whole archive; the caller owns it and must close it.
      return this.zipFileBytes.openBufferedStream();
    } catch (IOException e) {
      log.error("failed to open stream", e);
      // A failure to open is logged and turned into an empty stream, not an exception.
      return new ByteArrayInputStream(new byte[0]);
    }
  }

  /**
   * Overload for the entry types that match on fixed names and never look at a caller-supplied
   * file name.
   */
  private byte[] getZipEntry(EntryType type, boolean throwIfNotfound) {
    return getZipEntry(type, throwIfNotfound, "");
  }

  private byte[] getZipEntry(EntryType type, boolean throwIfNotfound, String fileToOpen) {
    // Each lookup reopens the archive and scans it from the start, so the cost grows with the
    // number of entries before the match.
    try (InputStream zipInputStream = zipFileBytes.openBufferedStream();
        ZipInputStream zipStream = new ZipInputStream(zipInputStream)) {
      // These streams are closed on every path.

      ZipEntry entry;
      // Entries are visited in archive order and the first match returns; an archive holding both
      // SI.json and Systeminfo.json yields whichever comes first.
      while ((entry = zipStream.getNextEntry()) != null) {
        String entryName = entry.getName();
        switch (type) {
          case MOBILE_SYSTEM_INFO_JSON:
            if (entryName.equals(MOBILE_V1_SI_JSON) ||
                entryName.equals(MOBILE_V2_SI_JSON)) {
              return ZipUtil.getSingleEntry(entry, zipStream);
            }
            break;

          case SERVERMARK_SYSTEM_INFO_JSON:
            if (entryName.equals(SERVERMARK_SI_JSON)) {
              return ZipUtil.getSingleEntry(entry, zipStream);
            } break;

          case LEGACY_SYSTEM_INFO_XML:
            if (entryName.equals(LEGACY_DESKTOP_SYSTEM_INFO_XML)) {
              return ZipUtil.getSingleEntry(entry, zipStream);
            }
            break;

          case MONITORING_DATA:
            switch (entryName) {
              case MONITORING_CSV_ENTRY:
                return ZipUtil.getSingleEntry(entry, zipStream);
              case LEGACY_MONITORING_DATA_CSV_ENTRY:
                return ZipUtil.getSingleEntry(entry, zipStream);
            }
            break;
          case MONITORING_DATA_SPECIFIC_FILE:
            if (entryName.equals(fileToOpen)) {
              return ZipUtil.getSingleEntry(entry, zipStream);
            }
            break;
          case RAW_MONITORING_DATA:
            switch (entryName) {
              case MONITORING_JSON_ENTRY:
                return ZipUtil.getSingleEntry(entry, zipStream);
            }
            break;

          case BENCHMARK_RUN:
            switch (entryName) {
              case ARIELLE_XML:
                return ZipUtil.getSingleEntry(entry, zipStream);
              // Matching is exact, so result.xml and Result.xml are accepted but RESULT.XML is
              // not.
              case LEGACY_RESULT_XML_LOWER_CASE:
                return ZipUtil.getSingleEntry(entry, zipStream);
              case LEGACY_RESULT_XML:
                return ZipUtil.getSingleEntry(entry, zipStream);
            }
            break;

          case HASH:
            // The name is lowercased before comparing, so Hash.TXT matches as well as hash.txt.
            if (entryName.toLowerCase(Locale.ROOT).equals(HASH_TXT)) {
              return ZipUtil.getSingleEntry(entry, zipStream);
            }
            break;

          case PRODUCT_INFO_LOG:
            // Only the first entry ending in .log, in any case, is returned, even if the archive
            // holds several.
            if (entryName.toLowerCase(Locale.ROOT).endsWith(LOG_SUFFIX)) {
              return ZipUtil.getSingleEntry(entry, zipStream);
            }
            break;

          // All nine EntryType constants have cases, so this is reached only for a constant added
          // without one, and it would return whatever entry is read first.
          default:
            return ZipUtil.getSingleEntry(entry, zipStream);
        }
      }

    } catch (Exception e) {
      // Any failure while scanning, including one thrown by ZipUtil, is rethrown unchecked with
      // the source id in the message.
      throw new RuntimeException("Opening result zip " + this.getSourceId(), e);
    }

    // Reached only when the scan finished with no matching entry.
    String message = "Failed to read item " + type + " from zip " + this.getSourceId();
    // Only getArielleXmlBytes passes true; every other getter gets an empty array for a missing
    // entry.
    if (throwIfNotfound) {
      throw new RuntimeException(message);
    } else {
      log.trace(message);
      return new byte[0];
    }
  }


  @Override
  public byte[] getSystemInfoXmlBytes() {
    // If this is a Desktop result package there will only be one SystemInfo xml file in it
    return getZipEntry(EntryType.LEGACY_SYSTEM_INFO_XML, false);
  }

  @Override
  public byte[] getMobileSystemInfoBytes()  {
    // If this is a Mobile result package, there will only be one SystemInfo json file in it
    return getZipEntry(EntryType.MOBILE_SYSTEM_INFO_JSON, false);
  }

  @Override
  public byte[] getServermarkSystemInfoBytes() {
    return getZipEntry(EntryType.SERVERMARK_SYSTEM_INFO_JSON, false);
  }

  @Override
  public byte[] getMonitoringData() {
    return getZipEntry(EntryType.MONITORING_DATA, false);
  }

  @Override
  public byte[] getMonitoringDataSpecificFile(String fileToOpen) {
    // The entry name must equal fileToOpen exactly, with no case folding.
    return getZipEntry(EntryType.MONITORING_DATA_SPECIFIC_FILE, false, fileToOpen);
  }

  @Override
  public byte[] getRawMonitoringData() {
    return getZipEntry(EntryType.RAW_MONITORING_DATA, false);
  }

  @Override
  public byte[] getArielleXmlBytes() {
    return getZipEntry(EntryType.BENCHMARK_RUN, true);
  }

  @Override
  public byte[] getHashBytes() {
    return getZipEntry(EntryType.HASH, false);
  }

  @Override
  public byte[] getLogFilesBytes() {
    return getZipEntry(EntryType.PRODUCT_INFO_LOG, false);
  }

  @Override
  public Product getProduct() {
    return product;
  }

  /**
   * Nothing to clear, since getZipEntry keeps no bytes between calls.
   */
  @Override
  public void evictCaches() {
  }

  @Override
  public String getSourceId() {
    return sourceId;
  }

  @Override
  public String toString() {
    return "Result file " + this.getSourceId();
  }

}
