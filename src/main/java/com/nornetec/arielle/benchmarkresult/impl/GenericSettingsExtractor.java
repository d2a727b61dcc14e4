/*
 * Fills a result's settings with one entry, "Default settings used", which reads "No" when the run
 * state reports custom settings and "Yes" otherwise.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.google.common.collect.ImmutableList;

/**
 * Extracts only the default settings field.
 */
public class GenericSettingsExtractor implements SettingsExtractor {

  @Override
  public void extractSettings(final ResultPackageAsModels resultPackage, final BenchmarkResultImpl benchmarkResult) {
    ImmutableList.Builder<FormattedNameValue> settings = ImmutableList.builder();
    settings.add(new FormattedNameValue("Default settings used", (resultPackage.getBenchmarkRunState().isCustom()) ? "No" : "Yes"));
    benchmarkResult.setSettings(settings.build());
  }
}
