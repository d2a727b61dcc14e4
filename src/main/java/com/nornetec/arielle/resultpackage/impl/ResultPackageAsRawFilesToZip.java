/*
 * Serves each part of a result package from its own ByteSource, given at construction, instead of
 * from an archive. Each byte getter reads its source in full on every call and turns an
 * IOException into an unchecked RuntimeException. Nothing is cached, so evictCaches has nothing to
 * do.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

public class ResultPackageAsRawFilesToZip implements ResultPackageAsRawFiles {


  private final Product product;
  private final ByteSource arielleXmlBytes;
  private final ByteSource siXmlBytes;
  private final ByteSource mobileJsonBytes;
  private final ByteSource servermarkJsonBytes;
  private final ByteSource logFilesBytes;
  private final ByteSource monitoringCsv;
  private final ByteSource monitoringJson;

  private final String sourceId;

  /**
   * All the byte arguments share one type and are matched by position, so swapping two, for
   * example siXmlBytes and mobileSiJsonBytes, still compiles but serves the wrong bytes. Their
   * order also differs from the field declarations.
   */
  public ResultPackageAsRawFilesToZip(ByteSource siXmlBytes, ByteSource mobileSiJsonBytes, ByteSource servermarkSiJsonBytes, ByteSource arielleXmlBytes, ByteSource logFilesBytes, Product product, ByteSource monitoringCsv, ByteSource monitoringJson, String sourceId) {
    super();
    this.product = product;
    this.arielleXmlBytes = arielleXmlBytes;
    this.siXmlBytes = siXmlBytes;
    this.mobileJsonBytes = mobileSiJsonBytes;
    this.servermarkJsonBytes = servermarkSiJsonBytes;
    this.monitoringCsv = monitoringCsv;
    this.monitoringJson = monitoringJson;
    this.sourceId = sourceId;
    this.logFilesBytes = logFilesBytes;
  }

  @Override
  public InputStream getOriginalStream() {
    throw new RuntimeException("not implemented");
  }

  @Override
  public byte[] getSystemInfoXmlBytes() {
      try {
        // ByteSource.read loads the whole source into a new array on each call.
        return siXmlBytes.read();
      }catch (IOException e) {
        throw new RuntimeException();
      }
  }

  @Override
  public byte[] getMobileSystemInfoBytes()  {
    try {
      return mobileJsonBytes.read();
    } catch (IOException e) {
      throw new RuntimeException();
    }
  }

  @Override
  public byte[] getServermarkSystemInfoBytes() {
    try {
      return servermarkJsonBytes.read();
    } catch (IOException e) {
      throw new RuntimeException();
    }
  }

  @Override
  public byte[] getMonitoringData() {
    try {
      return monitoringCsv.read();
    } catch (IOException e) {
      throw new RuntimeException();
    }
  }

  @Override
  public byte[] getMonitoringDataSpecificFile(String fileToOpen) {
    try {
      return monitoringCsv.read();
    } catch (IOException e) {
      throw new RuntimeException();
    }
  }

  @Override
  public byte[] getRawMonitoringData() {
    // No raw monitoring source is held, so this returns an empty array, the value the zip reader
    // also uses for an absent entry.
    return new byte[0];
  }

  @Override
  public byte[] getArielleXmlBytes() {
    try {
      return arielleXmlBytes.read();
    } catch (IOException e) {
      throw new RuntimeException();
    }
  }

  @Override
  public byte[] getHashBytes() {
    // Returns null rather than an empty array, so callers must check for null before reading the
    // length.
    return null;
  }

  @Override
  public byte[] getLogFilesBytes() {
    try {
      return logFilesBytes.read();
    } catch (IOException e) {
      throw new RuntimeException();
    }
  }

  @Override
  public Product getProduct() {
    return product;
  }

  /**
   * Nothing is cached, so there is nothing to clear.
   */
  @Override
  public void evictCaches() {
  }

  @Override
  public String getSourceId() {
    return sourceId;
  }


}
