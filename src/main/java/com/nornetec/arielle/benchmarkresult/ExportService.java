package com.nornetec.arielle.benchmarkresult;

import com.nornetec.arielle.benchmarkresult.impl.BenchmarkResultConfig;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Exports several result packages into one byte array in the chosen format.
 */
public interface ExportService {

    /**
     * Exports result as html data.
     */
    @Deprecated
    byte[] exportAsHtml(String dir, String jsonData);

    /**
     * Exports results as html data.
     */
    @Deprecated
    byte[] exportAsHtml(String outputDir, String jobName, String startDateString, String endDateString);

    /**
     * Process resultPackages to HTML.
     */
    byte[] exportAsHtml(ImmutableList<ResultPackageAsModels> resultPackages, BenchmarkResultConfig config);

    /**
     * Exports result file into XML.
     */
    byte[] exportAsXml(ImmutableList<ResultPackageAsModels> resultPackages, BenchmarkResultConfig config);

    /**
     * Export resultpackages into excel sheet.
     */
    byte[] exportAsExcel(ImmutableList<ResultPackageAsModels> resultPackages, BenchmarkResultConfig config);

    /**
     * Returns errors that occurred during the last export, as a map of {@link ResultPackageAsModels} to
     * error message string.
     */
    ImmutableMap<ResultPackageAsModels, String> getErrors();
}
