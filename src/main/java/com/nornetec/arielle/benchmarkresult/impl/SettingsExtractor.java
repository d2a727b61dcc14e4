/*
 * Contract for filling a benchmark result's settings from a parsed result package.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.nornetec.arielle.resultpackage.ResultPackageAsModels;

public interface SettingsExtractor {

  void extractSettings(ResultPackageAsModels resultPackage,
      BenchmarkResultImpl benchmarkResultImpl);
}
