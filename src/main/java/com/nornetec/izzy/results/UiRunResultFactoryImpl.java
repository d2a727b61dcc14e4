/*
 * Builds UiRunResult objects by switching on the run's product. Only the PCMARK_10 case is
 * assembled field by field here; the other branches pass the state, system info and timestamps to
 * the three-argument UiRunResult constructor. The PCMARK_10 path parses start and finish times
 * with parseDate. It builds per-test results through addResultsToRun, which calls
 * getDeviceSettingValue once. It then collects distinct workload outputs and keeps the last run
 * error. No state is kept between calls, so the methods can be called in any order.
 */
package com.nornetec.izzy.results;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class UiRunResultFactoryImpl implements UiRunResultFactory {

    public UiRunResult getPCMark10Result(BenchmarkRunState benchmarkRunState, SystemInfo systemInfo,
            ImmutableMap<String, ImmutableList<Double>> rawTimestamps) {
        ApplicationInfo applicationInfo = benchmarkRunState.getApplicationInfo();
        // When the run has no BENCHMARK_RUN_ID item, the id is an empty string rather than null.
        String applicationRunId =
                applicationInfo.existInfoItem(InfoItemType.BENCHMARK_RUN_ID)
                        ? applicationInfo.getInfoItem(InfoItemType.BENCHMARK_RUN_ID).getValue() : "";
        // Stays empty on this path; the application version reaches UiRunResult as runVersion
        // instead.
        String applicationVersion = "";

        InfoItem startInfoItem = applicationInfo.getInfoItem(InfoItemType.BENCHMARK_START_TIME);
        InfoItem endInfoItem = applicationInfo.getInfoItem(InfoItemType.BENCHMARK_FINISH_TIME);

        DateTime startTime = parseDate(startInfoItem);
        DateTime endTime = parseDate(endInfoItem);
        // If only one of the two times parsed, both ends take that value, so a run with a missing
        // finish time gets a zero-length span. If neither parsed, both stay null.
        startTime = startTime == null ? endTime : startTime;
        endTime = endTime == null ? startTime : endTime;

        Version runVersion = new Version(applicationInfo.getInfoItem(InfoItemType.APPLICATION_VERSION).getValue());
        // Prefixes "v" to the Version's string form; the system info version below is prefixed the
        // same way.
        String benchmarkVersion = "v" + runVersion;
        String systemInfoDataVersion = "v" + systemInfo.getVersion();
        InfoItem installIdItem = applicationInfo.getInfoItem(InfoItemType.INSTALL_ID);
        String installId = installIdItem != null ? installIdItem.getValue() : "";
        String externalDisplayName = "";
        String externalNotes = "";

        // Joins the computer name and an underscore with java.sql.Timestamp's text for the start
        // time, in the form yyyy-mm-dd hh:mm:ss.f. An empty computer name also drops the
        // underscore, leaving only the timestamp text.
        String consumerFacingUserImportedName =
                (systemInfo.getComputerName().toString().isEmpty() ? "" : systemInfo.getComputerName().toString()
                        + "_") + new Timestamp(startTime.getMillis());

        ImmutableList<UiResult> allEnabledResults = addResultsToRun(benchmarkRunState, rawTimestamps,
                benchmarkRunState.getProduct(), runVersion);

        ImmutableList<AdditionalOutput> additionalOutputList;
        // Keeps each workload-type-name and output pair once, by AdditionalOutput equality. The
        // builder is built again on every check, so the first occurrence wins and insertion order
        // is kept.
        ImmutableList.Builder<AdditionalOutput> outputBuilder = new ImmutableList.Builder<>();
        for (Workload workload : benchmarkRunState.getAllWorkloads()) {
            for (WorkloadResult result : workload.getResults()) {
                for (WorkloadOutput output : result.getOutputs()) {
                    AdditionalOutput addOutput = new AdditionalOutput(workload.getType().getName(), output);
                    if (!outputBuilder.build().contains(addOutput)) {
                        outputBuilder.add(new AdditionalOutput(workload.getType().getName(), output));
                    }
                }
            }
        }
        additionalOutputList = outputBuilder.build();

        // After the loop this holds the last error in iteration order, or null when the run has
        // none.
        BenchmarkRunError runError = null;
        for (BenchmarkRunError bre : benchmarkRunState.getRunErrors()) {
            runError = bre;
        }

        UiRunResult uiRunResult = new UiRunResult(runVersion, startTime, endTime, benchmarkVersion,
                systemInfoDataVersion, allEnabledResults, systemInfo, applicationRunId, applicationVersion,
                externalDisplayName, externalNotes, additionalOutputList, applicationInfo, consumerFacingUserImportedName, externalNotes);
        // May set null, when the loop above found no errors.
        uiRunResult.setBenchmarkRunError(runError);
        uiRunResult.setInstallId(installId);
        return uiRunResult;
    }

    /**
     * The servermark, 3DMark, VRMark and default builders all do the same thing; they are kept
     * apart so that one product can change on its own.
     */
    public UiRunResult getServermarkResult(BenchmarkRunState benchmarkRunState,
                                            SystemInfo systemInfo,
                                            ImmutableMap<String, ImmutableList<Double>> rawTimestamps) {
        return new UiRunResult(benchmarkRunState, systemInfo, rawTimestamps);
    }

    public UiRunResult get3DMarkResult(BenchmarkRunState benchmarkRunState, SystemInfo systemInfo,
            ImmutableMap<String, ImmutableList<Double>> rawTimestamps) {
        return new UiRunResult(benchmarkRunState, systemInfo, rawTimestamps);
    }

    public UiRunResult getVRMarkResult(BenchmarkRunState benchmarkRunState, SystemInfo systemInfo,
            ImmutableMap<String, ImmutableList<Double>> rawTimestamps) {
        return new UiRunResult(benchmarkRunState, systemInfo, rawTimestamps);
    }

    public UiRunResult getDefaultUiRunResult(BenchmarkRunState benchmarkRunState, SystemInfo systemInfo,
            ImmutableMap<String, ImmutableList<Double>> rawTimestamps) {
        return new UiRunResult(benchmarkRunState, systemInfo, rawTimestamps);
    }

    @Override
    public UiRunResult getUiRunResult(BenchmarkRunState benchmarkRunState, SystemInfo systemInfo,
            ImmutableMap<String, ImmutableList<Double>> rawTimestamps) {
        // SERVERMARK_VDI and SERVERMARK_MT share one branch, and any product not listed falls
        // through to the default builder.
        switch (benchmarkRunState.getProduct()) {
            case PCMARK_10:
                return getPCMark10Result(benchmarkRunState, systemInfo, rawTimestamps);
            case SERVERMARK_VDI:
            case SERVERMARK_MT:
                return getServermarkResult(benchmarkRunState, systemInfo, rawTimestamps);
            case DM:
                return get3DMarkResult(benchmarkRunState, systemInfo, rawTimestamps);
            case VRMARK:
                return getVRMarkResult(benchmarkRunState, systemInfo, rawTimestamps);
            default:
                return getDefaultUiRunResult(benchmarkRunState, systemInfo, rawTimestamps);
        }
    }

    /**
     * Returns null for a missing item. Otherwise it tries an offset-carrying format first and then
     * a plain local date-time read in the JVM's default zone. If both formats fail, the second
     * DateTimeParseException propagates to the caller.
     */
    private DateTime parseDate(InfoItem infoItem) {
        if (infoItem == null) return null;
        String timestamp = infoItem.getValue();
        // Remove fractional seconds if present
        timestamp = timestamp.replaceAll("\\.\\d+", "");
        try {
            // First try with an explicit offset in the value
            DateTimeFormatter tzFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
            ZonedDateTime local = ZonedDateTime.parse(timestamp, tzFormatter);
            // We need to give the timezone to Joda as well
            return new DateTime(local.toEpochSecond() * 1000,
                                DateTimeZone.forOffsetMillis(local.getOffset().getTotalSeconds() * 1000));
        } catch (Exception e) {
            // Reached for any failure of the offset parse, including a value that simply has no
            // offset.
            DateTimeFormatter tzFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
            LocalDateTime local = LocalDateTime.parse(timestamp, tzFormatter);
            // Default to local timezone
            return new DateTime(local.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000);
        }
    }

    /**
     * The device name comes from the last workload that has a DEVICE_NAME setting, and the refresh
     * rate from the first workload that has a REFRESH_RATE setting. For example, device "X" with a
     * refresh rate of 143.9 gives "X (144 Hz)". With no device name the result starts with a
     * space, as " (60 Hz)".
     */
    public String getDeviceSettingValue(BenchmarkRunState benchmarkRunState) {
        String device = "";
        ConcreteSetting refreshRateSetting = null;
        for (Workload workload : benchmarkRunState.getAllWorkloads()) {
            ConcreteSetting deviceSetting = workload.getSettingByType(SettingType.DEVICE_NAME);
            if (deviceSetting != null) {
                device = deviceSetting.getStringValue();
            }
            if (refreshRateSetting == null) {
                refreshRateSetting = workload.getSettingByType(SettingType.REFRESH_RATE);
            }
        }

        // An empty refresh-rate string leaves the bare device name; Locale.ROOT keeps the number
        // free of locale-specific digits.
        if (refreshRateSetting != null && !refreshRateSetting.getStringValue().isEmpty()) {
            device = String.format(Locale.ROOT, "%s (%.0f Hz)", device, refreshRateSetting.getFloatValue());
        }
        return device;
    }

    /**
     * Only tests marked isSelectedToRun produce results, in the order the run state lists them.
     * The device string is computed once and set on every result. The stream is sequential, so the
     * lambda adds to the shared builder one at a time.
     */
    public ImmutableList<UiResult> addResultsToRun(BenchmarkRunState benchmarkRunState,
                                                   ImmutableMap<String, ImmutableList<Double>> rawTimestamps,
                                                   Product product,
                                                   Version applicationVersion) {
        ImmutableList.Builder<UiResult> resultsBuilder = new ImmutableList.Builder<>();
        String device = getDeviceSettingValue(benchmarkRunState);
        benchmarkRunState.getBenchmarkTestInfoItems()
                .stream()
                .filter(BenchmarkTestInfoItem::isSelectedToRun)
                .forEach(testInfoItem -> {
                    // Any Throwable thrown while building or tagging a result drops just that
                    // test. The returned list can therefore be shorter than the selected set, or
                    // empty.
                    try {
                        UiResult uiResult = new UiResult(benchmarkRunState, null,
                                                         product,
                                                         applicationVersion,
                                                         testInfoItem,
                                                         rawTimestamps
                        );
                        uiResult.setDevice(device);

                        resultsBuilder.add(uiResult);
                    } catch (Throwable t) {
                        // Tests whose results cannot be built are skipped
                    }
                });

        return resultsBuilder.build();
    }
}
