/*
 * Declares a single operation that builds a BenchmarkResult from a result package in model form,
 * with a config choosing what it holds.
 */
package com.nornetec.arielle.benchmarkresult;

import com.nornetec.arielle.benchmarkresult.impl.BenchmarkResultConfig;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;

public interface BenchmarkResultService {

    BenchmarkResult extractBenchmarkResult(ResultPackageAsModels resultPackage, BenchmarkResultConfig config);

}
