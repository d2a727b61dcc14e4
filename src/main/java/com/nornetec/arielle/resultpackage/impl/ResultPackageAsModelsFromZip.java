/*
 * Turns a result package into deserialized model objects, and also passes its raw bytes and DOM
 * documents straight through from the wrapped raw-files and raw-XML views. The model getters parse
 * lazily. System info XML goes through systemInfoSerializer. The benchmark run XML gets optional
 * quirk fixups and then goes through resultSerializer. Mobile and Servermark JSON are parsed on
 * every call. Only the benchmark run state and the legacy system info model are cached in fields,
 * and evictCaches clears them together with the delegates' own caches.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawXml;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteSource;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ResultPackageAsModelsFromZip
    implements ResultPackageAsModels, ResultPackageAsRawXml, ResultPackageAsRawFiles {

  private static final Logger log = LoggerFactory.getLogger(ResultPackageAsModelsFromZip.class);
  private final ResultPackageAsRawXml xmls;
  private final ResultPackageAsRawFiles files;
  /**
   * Optional; when null the benchmark run XML is deserialized with no quirk handling.
   */
  private final QuirksMode quirksMode;
  private final SystemInfoXmlSerializer systemInfoSerializer;
  private final SystemInfoSerializer mobileSystemInfoSerializer;
  private final SystemInfoSerializer servermarkSystemInfoSerializer;
  private final ResultSerializer resultSerializer;

  // model caches
  private BenchmarkRunState bmRunModel;
  /**
   * After the first getSystemInfoModel call this holds either the parsed model or EMPTY_INSTANCE
   * until evictCaches runs.
   */
  private SystemInfoXmlModel systemInfo;
  /**
   * Given ready-made to the constructor and returned as is; evictCaches does not reset it, since
   * there is nothing here to rebuild it from.
   */
  private ImmutableMap<String, ImmutableList<Double>> rawMonitoringDataModel;

  public ResultPackageAsModelsFromZip(ResultPackageAsRawFiles rawFiles,
                                      ResultPackageAsRawXml xmls,
                                      ImmutableMap<String, ImmutableList<Double>> rawMonitoringDataModel,
                                      QuirksMode quirksMode,
                                      SystemInfoXmlSerializer systemInfoSerializer,
                                      SystemInfoSerializer mobileSystemInfoSerializer,
                                      SystemInfoSerializer servermarkSystemInfoSerializer,
                                      ResultSerializer resultSerializer) {
    // None of the collaborators are checked for null here; a null delegate surfaces only when a
    // getter that uses it is called.
    this.files = rawFiles;
    this.xmls = xmls;
    this.quirksMode = quirksMode;
    this.systemInfoSerializer = systemInfoSerializer;
    this.mobileSystemInfoSerializer = mobileSystemInfoSerializer;
    this.resultSerializer = resultSerializer;
    this.rawMonitoringDataModel = rawMonitoringDataModel;
    this.servermarkSystemInfoSerializer = servermarkSystemInfoSerializer;
  }

  @Override
  public InputStream getOriginalStream() {
    return files.getOriginalStream();
  }

  // ResultPackageAsModels implementation
  @Override
  public SystemInfoXmlModel getSystemInfoModel() {

    Document systemInfoXmlDoc = xmls.getSystemInfoXml();

    // Parse failures are logged and swallowed, so a broken SystemInfo XML does not stop processing
    // of the result data.
    if (systemInfo == null) {
      try {
        systemInfo = systemInfoSerializer.deserializeDocument(systemInfoXmlDoc);
      } catch (Exception e) {
        log.warn(
            "Invalid SystemInfo XML found!\n" + getSourceId() + "\nContinuing with only result data.",
            e);
      }
    }
    // Caching the empty instance after a failure means later calls return it without retrying the
    // parse until evictCaches.
    if (systemInfo == null) {
      systemInfo = SystemInfoXmlModel.EMPTY_INSTANCE;
    }
    return systemInfo;
  }

  @Override
  public MobileSystemInfo getMobileSystemInfo() {
    // Not cached: each call fetches the bytes from files again and deserializes them anew.
    byte[] jsonData = files.getMobileSystemInfoBytes();
    // Todo handle invalid JSON properly
    return mobileSystemInfoSerializer.deserialize(jsonData);
  }

  @Override
  public SystemInfoServermark getServermarkSystemInfo() {
    byte[] jsonData = files.getServermarkSystemInfoBytes();
    SystemInfoServermark systemInfoServermark = null;

    // An empty array stands for an absent entry, which is what ResultPackageAsRawFilesFromZip
    // returns when the archive has no Servermark system info; callers then get null.
    if (jsonData.length == 0) {
      return null;
    } else {
      systemInfoServermark =
          JsonUtil.deserialize(SystemInfoServermark.class, ByteSource.wrap(jsonData));
      return systemInfoServermark;
    }
  }

  @Override
  public BenchmarkRunState getBenchmarkRunState() {
    if (bmRunModel == null) {
      Document arielleXml = xmls.getArielleXml();
      // Quirk handling works on the DOM before deserialization, so its fixups are what
      // resultSerializer sees; it runs only on the call that builds the cached model.
      if (quirksMode != null) {
        quirksMode.handleQuirks(arielleXml, xmls.getProduct());
      }
      bmRunModel = resultSerializer.deserializeDocument(arielleXml);
    }
    return bmRunModel;
  }

  /**
   * The product comes from the deserialized run state, not from xmls.getProduct, which is used
   * only for quirk handling.
   */
  @Override
  public Product getProduct() {
    //note we may attempt to create the bmRunModel even if it hasn't been asked for yet :(
    return getBenchmarkRunState().getProduct();
  }

  /**
   * After this, the next model getter re-reads and re-parses everything from the underlying bytes.
   */
  @Override
  public void evictCaches() {
    // clear cache
    this.bmRunModel = null;
    this.systemInfo = null;
    xmls.evictCaches();
    files.evictCaches();
  }

  @Override
  public String getSourceId() {
    return xmls.getSourceId();
  }

  // taking calls for raw files
  @Override
  public byte[] getSystemInfoXmlBytes() {
    // The raw-file getters below pass straight through to files and add no caching of their own.
    return files.getSystemInfoXmlBytes();
  }

  @Override
  public byte[] getArielleXmlBytes() {
    return files.getArielleXmlBytes();
  }

  @Override
  public byte[] getMobileSystemInfoBytes() {
    return files.getMobileSystemInfoBytes();
  }

  @Override
  public byte[] getServermarkSystemInfoBytes() {
    return files.getServermarkSystemInfoBytes();
  }

  @Override
  public byte[] getMonitoringData() {
    return files.getMonitoringData();
  }

  @Override
  public byte[] getMonitoringDataSpecificFile(String fileToOpen) {
    return files.getMonitoringDataSpecificFile(fileToOpen);
  }

  @Override
  public byte[] getRawMonitoringData() {
    return files.getRawMonitoringData();
  }

  @Override
  public ImmutableMap<String, ImmutableList<Double>> getRawMonitoringDataModel() {
    return rawMonitoringDataModel;
  }

  @Override
  public byte[] getHashBytes() {
    return files.getHashBytes();
  }

  @Override
  public byte[] getLogFilesBytes() {
    return files.getLogFilesBytes();
  }

  // ResultPackageAsRawXml implementation
  @Override
  public Document getSystemInfoXml() {
    return xmls.getSystemInfoXml();
  }

  @Override
  public Document getArielleXml() {
    return xmls.getArielleXml();
  }

  @Override
  public String toString() {
    return "Result file " + files.getSourceId();
  }

  /**
   * Exposes the same raw-files view that the byte getters delegate to.
   */
  public ResultPackageAsRawFiles getFiles() {
    return files;
  }

}
