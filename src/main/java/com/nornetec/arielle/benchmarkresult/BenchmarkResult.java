package com.nornetec.arielle.benchmarkresult;

import com.nornetec.arielle.benchmarkresult.impl.FormattedNameValue;
import com.nornetec.arielle.benchmarkresult.impl.FormattedNameValueObject;
import com.nornetec.arielle.benchmarkresult.impl.FormattedNameValueUnit;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.List;

/**
 * Read-only view of one extracted benchmark run, plus a mutable error message set after
 * extraction.
 */
public interface BenchmarkResult {

    /**
     *  Create a copy of this BenchmarkResult that only includes test results from the requested pass
     */
    BenchmarkResult copyWithOnlyPass(int pass);

    String getSourceId();

    String getTitle();

    String getHeader();

    Score getScore();

    String getGpu();

    String getCpu();

    String getName();

    String getDescription();

    String getBenchmarkRunId();

    String getWorkload();

    /**
     * Returns a human-readable short string describing platform or workload.
     */
    String getNameNotes();

    /**
     * Returns a human-readable summary of test workload.
     */
    String getDescriptionNotes();

    /**
     * Returns a map of pretty printed test results keyed by pass result type.
     */
    ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> getScores();

    /**
     * Returns a list of pretty printed test details.
     */
    List<FormattedNameValue> getResultDetails();

    /**
     * Returns a list of pretty printed test settings.
     */
    List<FormattedNameValue> getSettings();

    /**
     * Returns a list of pretty printed OpenCL information.
     */
    List<FormattedNameValue> getOpenCLs();

    /**
     * Returns a list of pretty printed GPU information.
     */
    List<FormattedNameValueObject> getGpuInfo();

    /**
     * Returns a list of pretty printed CPU information.
     */
    List<FormattedNameValue> getCpuInfo();

    /**
     * Returns a list of pretty printed information about the test execution environment.
     */
    List<FormattedNameValue> getGeneralInfo();

    /**
     * Returns a list of pretty printed storage hardware information.
     */
    List<FormattedNameValueObject> getStorageInfo();

    /**
     * Returns a list of pretty printed battery hardware information.
     */
    List<FormattedNameValueObject> getBatteryInfo();

    /**
     * Returns a list of information about the test run.
     */
    List<FormattedNameValue> getRunInformation();

    /**
     * The only mutator here, so a result is not fully immutable.
     */
    void setError(String error);

    /**
     * Callers should check this before trusting the score and detail lists.
     */
    boolean hasError();

    String getError();

    /**
     * Only one of the three system info getters is expected to apply to a given benchmark type.
     */
    MobileSystemInfo getMobileSystemInfo();

    SystemInfoServermark getServermarkSystemInfo();

    SystemInfo getSystemInfo();

    /**
     * java.util.Date is mutable; callers should not modify the returned value.
     */
    Date getRunDate();

}
