/*
 * Holds one exported benchmark result as plain fields behind the BenchmarkResult interface, each
 * with a getter and, for most, a setter. copyWithOnlyPass builds a second instance that shares
 * every field reference with this one and narrows only the score map to one pass index. The error
 * field drives hasError, and getError is bound to a fixed JSON element name. The two note getters
 * and getRunInformation return constants instead of fields.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The mutable result that BenchmarkResultServiceImpl fills field by field. Name, description, lists
 * and the score map start empty, so a result that only carries an error can still be exported.
 */
public class BenchmarkResultImpl implements BenchmarkResult {

  private String sourceId;
  private String title;
  private String header;
  private Score score;
  private String gpu;
  private String cpu;
  /**
   * Among the strings, only name and description start non-null; sourceId, title, header and the
   * rest stay null until set, and a setter can still store null here.
   */
  private String name = "";
  private String description = "";
  private String benchmarkRunId;
  private String workload;
  /**
   * Keyed by PassResultTypeKey; copyWithOnlyPass reads the pass index of each key to decide which
   * entries it keeps.
   */
  private ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> scores = ImmutableMap.of();
  private List<FormattedNameValue> resultDetails = ImmutableList.of();
  private List<FormattedNameValue> settings = ImmutableList.of();
  private List<FormattedNameValue> openCLs = ImmutableList.of();
  private List<FormattedNameValueObject> gpuInfo = ImmutableList.of();
  private List<FormattedNameValue> cpuInfo = ImmutableList.of();
  private List<FormattedNameValue> generalInfo = ImmutableList.of();
  private List<FormattedNameValueObject> storageInfo = ImmutableList.of();
  private List<FormattedNameValueObject> batteryInfo = ImmutableList.of();
  /**
   * Null means no error; any non-null value, even an empty string, makes hasError return true.
   */
  private String error;
  private MobileSystemInfo mobileSystemInfo;
  private SystemInfoServermark servermarkSystemInfo;
  private SystemInfo systemInfo;
  private Date runDate;

  /**
   * Copies every field; the scores keep only the entries of the given pass index.
   */
  @Override
  public BenchmarkResult copyWithOnlyPass(int pass) {
    // A fresh instance, so each field below overwrites its default; a field added to the class but
    // not assigned here would keep its default in the copy.
    BenchmarkResultImpl copy = new BenchmarkResultImpl();
    copy.sourceId = sourceId;
    copy.title = title;
    copy.header = header;
    // Plain reference assignment: the copy and this result share the Score and every list and info
    // object, and a setter on either instance replaces only its own reference.
    copy.score = score;
    copy.gpu = gpu;
    copy.cpu = cpu;
    copy.name = name;
    copy.description = description;
    copy.benchmarkRunId = benchmarkRunId;
    copy.workload = workload;
    // The builder keeps the source map's iteration order and cannot meet duplicate keys, since
    // they all come from one ImmutableMap.
    ImmutableMap.Builder<PassResultTypeKey, FormattedNameValueUnit> passScores = ImmutableMap.builder();
    for (Map.Entry<PassResultTypeKey, FormattedNameValueUnit> entry : scores.entrySet()) {
      // Exact match on the pass index: with score keys of pass 0 and pass 1, copyWithOnlyPass(1)
      // keeps only the pass 1 entries.
      if (entry.getKey().getPassIndex() == pass) {
        passScores.put(entry);
      }
    }
    // Built even when no entry matched, so the copy holds an empty map rather than null or an
    // error.
    copy.scores = passScores.build();
    copy.resultDetails = resultDetails;
    copy.settings = settings;
    copy.openCLs = openCLs;
    copy.gpuInfo = gpuInfo;
    copy.cpuInfo = cpuInfo;
    copy.generalInfo = generalInfo;
    copy.storageInfo = storageInfo;
    copy.batteryInfo = batteryInfo;
    copy.error = error;
    copy.mobileSystemInfo = mobileSystemInfo;
    copy.servermarkSystemInfo = servermarkSystemInfo;
    copy.systemInfo = systemInfo;
    // Date is mutable and is shared, not cloned, between the two instances.
    copy.runDate = runDate;
    return copy;
  }

  @Override
  public String getSourceId() {
    return sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  @Override
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  @Override
  public Score getScore() {
    return score;
  }

  public void setScore(Score score) {
    this.score = score;
  }

  @Override
  public String getGpu() {
    return gpu;
  }

  public void setGpu(String gpu) {
    this.gpu = gpu;
  }

  @Override
  public String getCpu() {
    return cpu;
  }

  public void setCpu(String cpu) {
    this.cpu = cpu;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String getBenchmarkRunId() {
    return benchmarkRunId;
  }

  public void setBenchmarkRunId(String benchmarkRunId) {
    this.benchmarkRunId = benchmarkRunId;
  }

  @Override
  public String getWorkload() {
    return workload;
  }

  public void setWorkload(String workload) {
    this.workload = workload;
  }

  /**
   * Nothing fills the notes yet.
   */
  @Override
  public String getNameNotes() {
    return null;
  }

  @Override
  public String getDescriptionNotes() {
    // Returns null just like getNameNotes, with no field behind it.
    return null;
  }

  @Override
  public ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> getScores() {
    return scores;
  }

  public void setScores(ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> scores) {
    // Replaces the map wholesale; an ImmutableMap cannot take new entries, so a caller builds the
    // full map before setting it.
    this.scores = scores;
  }

  @Override
  public List<FormattedNameValue> getResultDetails() {
    return resultDetails;
  }

  public void setResultDetails(List<FormattedNameValue> resultDetails) {
    // Stores the given reference, so a mutable list passed here stays shared with the caller and
    // with any copy made later.
    this.resultDetails = resultDetails;
  }

  @Override
  public List<FormattedNameValue> getSettings() {
    return settings;
  }

  public void setSettings(List<FormattedNameValue> settings) {
    this.settings = settings;
  }

  @Override
  public List<FormattedNameValue> getOpenCLs() {
    return openCLs;
  }

  public void setOpenCLs(List<FormattedNameValue> openCLs) {
    this.openCLs = openCLs;
  }

  @Override
  public List<FormattedNameValueObject> getGpuInfo() {
    return gpuInfo;
  }

  public void setGpuInfo(List<FormattedNameValueObject> gpuInfo) {
    this.gpuInfo = gpuInfo;
  }

  @Override
  public List<FormattedNameValue> getCpuInfo() {
    return cpuInfo;
  }

  public void setCpuInfo(List<FormattedNameValue> cpuInfo) {
    this.cpuInfo = cpuInfo;
  }

  @Override
  public List<FormattedNameValue> getGeneralInfo() {
    return generalInfo;
  }

  public void setGeneralInfo(List<FormattedNameValue> generalInfo) {
    this.generalInfo = generalInfo;
  }

  @Override
  public List<FormattedNameValueObject> getStorageInfo() {
    return storageInfo;
  }

  public void setStorageInfo(List<FormattedNameValueObject> storageInfo) {
    this.storageInfo = storageInfo;
  }

  @Override
  public List<FormattedNameValueObject> getBatteryInfo() {
    return batteryInfo;
  }

  public void setBatteryInfo(List<FormattedNameValueObject> batteryInfo) {
    this.batteryInfo = batteryInfo;
  }

  /**
   * Nothing fills the run information yet.
   */
  @Override
  public List<FormattedNameValue> getRunInformation() {
    return ImmutableList.of();
  }

  @Override
  public void setError(String error) {
    // Passing null clears the error, which makes hasError return false again.
    this.error = error;
  }

  @Override
  public boolean hasError() {
    return error != null;
  }

  /**
   * Exported under the element name of export error rows.
   */
  @Override
  @JsonProperty(ExportConstants.RESULT_ERROR_ELEM)
  public String getError() {
    return error;
  }

  @Override
  public MobileSystemInfo getMobileSystemInfo() {
    return mobileSystemInfo;
  }

  public void setMobileSystemInfo(MobileSystemInfo mobileSystemInfo) {
    this.mobileSystemInfo = mobileSystemInfo;
  }

  @Override
  public SystemInfoServermark getServermarkSystemInfo() {
    return servermarkSystemInfo;
  }

  public void setServermarkSystemInfo(SystemInfoServermark servermarkSystemInfo) {
    this.servermarkSystemInfo = servermarkSystemInfo;
  }

  @Override
  public SystemInfo getSystemInfo() {
    return systemInfo;
  }

  public void setSystemInfo(SystemInfo systemInfo) {
    this.systemInfo = systemInfo;
  }

  @Override
  public Date getRunDate() {
    return runDate;
  }

  public void setRunDate(Date runDate) {
    this.runDate = runDate;
  }

  @Override
  public String toString() {
    // Prints only the source id, header, scores and error; the info lists, system info and run
    // date do not appear.
    return "BenchmarkResultImpl [sourceId=" + sourceId + ", header=" + header + ", scores=" + scores
        + ", error=" + error + "]";
  }
}
