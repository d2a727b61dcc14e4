/*
 * Result package view that gives each contained part as raw bytes, adds a lookup of monitoring
 * data by file name, and exposes the package's stream through getOriginalStream.
 */
package com.nornetec.arielle.resultpackage;

import java.io.InputStream;

public interface ResultPackageAsRawFiles extends BaseResultPackage {
    byte[] getSystemInfoXmlBytes();
    byte[] getMobileSystemInfoBytes();
    byte[] getServermarkSystemInfoBytes();
    byte[] getArielleXmlBytes();
    byte[] getMonitoringData();
    byte[] getMonitoringDataSpecificFile(String name);
    byte[] getRawMonitoringData();
    byte[] getHashBytes();
    byte[] getLogFilesBytes();
    InputStream getOriginalStream();
}
