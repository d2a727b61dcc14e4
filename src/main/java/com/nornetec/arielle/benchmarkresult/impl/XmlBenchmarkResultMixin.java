/*
 * Supplies Jackson annotations for BenchmarkResult in the XML export, installed by
 * XmlExportJacksonModule. It hides the headline fields and the detail lists, gives the run and
 * note fields explicit property names, and leaves name and description under their default names.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.scores.Score;
import com.google.common.collect.ImmutableMap;

import java.util.List;

@SuppressWarnings({"unused"})
interface XmlBenchmarkResultMixin extends BenchmarkResult {

  @JsonIgnore
  String getTitle();

  @JsonIgnore
  String getHeader();

  @JsonIgnore
  Score getScore();

  @JsonIgnore
  String getGpu();

  @JsonIgnore
  String getCpu();

  String getName();

  String getDescription();

  @JsonProperty("benchmarkRunId")
  String getBenchmarkRunId();

  @JsonProperty("workload")
  String getWorkload();

  @JsonProperty("nameNotes")
  String getNameNotes();

  @JsonProperty("descriptionNotes")
  String getDescriptionNotes();

  // Scores are written under the property name "SKIP_MARKER" as a flat object of export name to
  // value by ScoreMapXmlExportSerializer, which throws if the map mixes passes.
  @JsonProperty("SKIP_MARKER")
  @JsonSerialize(using = ScoreMapXmlExportSerializer.class)
  ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> getScores();

  @JsonIgnore
  @JsonSerialize(using = SystemInfoXmlExportSerializer.class)
  List<FormattedNameValue> getResultDetails();

  @JsonIgnore
  List<FormattedNameValue> getSettings();

  @JsonIgnore
  List<FormattedNameValue> getOpenCLs();

  @JsonIgnore
  List<FormattedNameValueObject> getGpuInfo();

  @JsonIgnore
  List<FormattedNameValueObject> getStorageInfo();

  @JsonIgnore
  List<FormattedNameValueObject> getBatteryInfo();

  @JsonIgnore
  List<FormattedNameValue> getCpuInfo();

  @JsonIgnore
  List<FormattedNameValue> getGeneralInfo();

  @JsonIgnore
  List<FormattedNameValue> getRunInformation();
}
