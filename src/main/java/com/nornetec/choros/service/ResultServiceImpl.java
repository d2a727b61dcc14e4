/*
 * Turns an uploaded zip into a time-ordered list of FPS, GPU clock and GPU temperature samples,
 * plus a status that says whether the file was accepted. getComparisonData first tries to read the
 * bytes as a standalone monitoring zip through getMonitoringZipData. If that fails, it opens them
 * as a full result package and finds the GPU by matching the USED_ADAPTER_LUID setting against the
 * system info GPUs. Either way it takes a start time from the monitoring CSV, pairs raw FPS values
 * with once-per-second GPU values in collectValuesFromRawData, and checks a stored hash to decide
 * whether to downgrade the status. writeFpsDataToFile then writes such samples as tab-separated
 * lines.
 */
package com.nornetec.choros.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.VariableType;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsModelsFromZip;
import com.nornetec.arielle.resultpackage.impl.ResultPackageOpenServiceImpl;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.ZipUtil;
import com.nornetec.choros.model.ComparisonDataSample;
import com.nornetec.choros.model.type.ComparisonResultStatus;
import com.nornetec.choros.resultdb.BenchmarkResultDbEntry;
import com.nornetec.choros.resultdb.ResultService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.CheckSumUtil;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResultServiceImpl implements ResultService {

    /**
     * Holds what getMonitoringZipData pulled out of a monitoring zip. The untouched entry bytes
     * are kept beside the parsed map so that getFinalHash can recompute the hash over exactly the
     * bytes that were received. A gpuIndex of -1 means no usable index was read.
     */
    private static class MonitoringZipData {
        int gpuIndex = -1;
        String testName = null;
        byte[] monitoringData = null;
        byte[] rawMonitoringData = null;
        Map<String, ImmutableList<Double>> rawData = null;
        byte[] properties = null;
        String hash = null;

        public MonitoringZipData(int gpuIndex, String testName, String preset, byte[] data,
                byte[] rawMonitoringData, Map<String, ImmutableList<Double>> rawData, byte[] properties, String hash) {
            super();
            this.gpuIndex = gpuIndex;
            this.testName = testName;
            this.monitoringData = data;
            this.rawMonitoringData = rawMonitoringData;
            this.rawData = rawData;
            this.properties = properties;
            this.hash = hash;
        }
    }

    private static final Logger log = LoggerFactory.getLogger(ResultServiceImpl.class);

    /**
     * Builds a SystemInfo from a result package's system info XML and raw monitoring model, so
     * that getUsedGpuIndex can map the used adapter LUID to a GPU position.
     */
    @Autowired
    private SystemInfoService systemInfoService;


    @Override
    public List<BenchmarkResultDbEntry> getResults() {
        return null;
    }

    @Override
    public BenchmarkResultDbEntry getResultById(long id) {
        return null;
    }

    /**
     * The status starts as OK and is only ever downgraded. A wrong test gives INCORRECT_TEST.
     * Missing data turns OK into INCORRECT_FILE_FORMAT but leaves INCORRECT_TEST in place.
     * Collected data whose hash does not match also gives INCORRECT_FILE_FORMAT. Samples are
     * returned even when the status is not OK.
     */
    @Override
    public Pair<ComparisonResultStatus, List<ComparisonDataSample>> getComparisonData(BenchmarkTestFamily test, byte[] content) {
        // Becomes true only after both the raw data and the monitoring bytes were found and the
        // start time was read, so any exception before that point leaves it false.
        boolean dataOk = false;
        boolean haskOkFromResultZip = false;
        ComparisonResultStatus status = ComparisonResultStatus.OK;
        List<ComparisonDataSample> samples = new ArrayList<>();
        ResultPackageOpenService openService = new ResultPackageOpenServiceImpl();
        MonitoringZipData monitoringZipData = null;
        try {
            byte[] monitoringDataBytes = null;
            Map<String, ImmutableList<Double>> rawData = null;

            // Stays -1 when the GPU cannot be determined. collectValuesFromRawData then matches no
            // clock or temperature key, because it requires an index of 0 or more, and those
            // fields stay null.
            int gpuIndex = -1;

            //first, try to read the content as a monitoring data zip
            monitoringZipData = getMonitoringZipData(content);
            // Taken only when the zip held data.properties, monitoring.csv and
            // rawmonitoringdata.json. Any other content falls through to the result package path
            // below.
            if (monitoringZipData != null) {
                log.trace("Getting comparison data from monitoring data");
                monitoringDataBytes = monitoringZipData.monitoringData;
                // A missing or different testName leaves rawData null. dataOk therefore stays
                // false and the INCORRECT_TEST status set here survives the final check.
                if (monitoringZipData.testName != null && monitoringZipData.testName.equals(BenchmarkTestApiFamily.SPEED_WAY.name())) {
                    rawData = monitoringZipData.rawData;
                    gpuIndex = monitoringZipData.gpuIndex;
                } else {
                    status = ComparisonResultStatus.INCORRECT_TEST;
                }
            } else {
                log.trace("Getting comparison data from result data");
                ByteSource packageSources = ByteSource.wrap(content);
                // Exceptions thrown by openZip are outside the inner try and reach the outer
                // catch, so the method ends with INCORRECT_FILE_FORMAT.
                ResultPackageAsModelsFromZip models = openService.openZip(packageSources, ApplicationData.getProduct(), "userfile.zip");
                try {
                    //try to decide which gpu was used
                    if (models.getBenchmarkRunState() != null) {
                        SystemInfo systemInfo = systemInfoService.getSystemInfo(models.getSystemInfoXml(), models.getRawMonitoringDataModel());
                        gpuIndex = getUsedGpuIndex(models.getBenchmarkRunState(), systemInfo);
                        Set<TestAndPresetType> tpts = models.getBenchmarkRunState().getSelectedTestAndPresetTypes();
                        // Exactly one selected test is accepted, and it must be Speed Way with the
                        // Performance or the Custom preset. A set holding Speed Way together with
                        // any other test gives INCORRECT_TEST.
                        if (tpts.size() == 1 && (tpts.contains(TestDb.findTest(BenchmarkTestFamily.SPEED_WAY, Preset.PERFORMANCE)) || tpts.contains(TestDb.findTest(BenchmarkTestFamily.SPEED_WAY, Preset.CUSTOM)))) {
                            // The hash of the system info XML and arielle XML bytes is compared
                            // with the package's hash bytes decoded as UTF-8. A mismatch still
                            // lets the data be collected, but the final check then marks the
                            // result INCORRECT_FILE_FORMAT.
                            String hash = CheckSumUtil.calculateHashForByteArrays(models.getSystemInfoXmlBytes(), models.getArielleXmlBytes());
                            if (hash != null && hash.equals(new String(models.getHashBytes(), StandardCharsets.UTF_8))) {
                                haskOkFromResultZip = true;
                            }
                            monitoringDataBytes = models.getMonitoringData();
                            rawData = models.getRawMonitoringDataModel();
                        } else { //tests do not match, set an error status
                            status = ComparisonResultStatus.INCORRECT_TEST;
                        }
                    }
                } catch (Exception e) {
                    log.trace("Getting monitoring data from result file failed!", e);
                }
            }


            // Both inputs are needed: the start time comes from the CSV monitoring data, while the
            // samples themselves come from the raw JSON map.
            if (rawData != null && monitoringDataBytes != null) {
                double startTime = getStartTimeFromMonitoringData(monitoringDataBytes);
                dataOk = true;
                collectValuesFromRawData(rawData, samples, gpuIndex, startTime);

            }
        } catch (Exception e) {
            log.info("Cannot parse fps data", e);
        }
        // For a monitoring zip, the recomputed three-part hash must equal hash.txt. If hash.txt
        // was absent, the stored hash is null, the comparison fails and the status becomes
        // INCORRECT_FILE_FORMAT. For a result package, the flag set above must be true.
        if (!dataOk) {
            if (status == ComparisonResultStatus.OK) {
                status = ComparisonResultStatus.INCORRECT_FILE_FORMAT;
            }
        } else if ((monitoringZipData != null &&
                !getFinalHash(monitoringZipData.monitoringData, monitoringZipData.rawMonitoringData, monitoringZipData.properties).equals(monitoringZipData.hash))
                || (monitoringZipData == null && !haskOkFromResultZip)) {
            status = ComparisonResultStatus.INCORRECT_FILE_FORMAT;
        }

        // Orders the samples by ascending time before they are returned.
        samples.sort(((o1, o2) -> {
            if (o1.getTime() < o2.getTime()) {
                return -1;
            } else {
                return 1;
            }
        }));

        return new Pair<ComparisonResultStatus, List<ComparisonDataSample>>(status, samples);
    }

    /**
     * Returns null unless the properties, CSV and raw JSON entries are all present. hash.txt is
     * optional. Entry names are matched case-insensitively and only as whole names, so a file
     * inside a folder does not match, and a later entry with the same name replaces an earlier
     * one. Bytes that yield none of these entries make the caller fall back to the result package
     * path.
     */
    private MonitoringZipData getMonitoringZipData(byte[] content) {
        MonitoringZipData data = null;
        ZipInputStream zipStream = null;
        try {
            ByteSource zipFileBytes = ByteSource.wrap(content);
            InputStream zipInputStream = zipFileBytes.openBufferedStream();
            zipStream = new ZipInputStream(zipInputStream);

        } catch (Exception e) {
            log.error("Error in opening monitoring zip ", e);
        }

        if (zipStream != null) {
            int gpuIndex = -1;
            String testName = null;
            String preset = null;
            ImmutableMap<String, ImmutableList<Double>> rawMonitoringData = null;
            ZipEntry entry;
            byte[] propertiesContent = null;
            byte[] dataContent = null;
            byte[] rawDataContent = null;
            byte[] hashContent = null;
            try {
                // Read errors partway through keep whatever entries were collected before the
                // failure.
                while ((entry = zipStream.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    if (entryName.toLowerCase().equals("data.properties")) {
                        propertiesContent = ZipUtil.getSingleEntry(entry, zipStream);
                    } else if (entryName.toLowerCase().equals("monitoring.csv")) {
                        dataContent = ZipUtil.getSingleEntry(entry, zipStream);
                    } else if (entryName.toLowerCase().equals("rawmonitoringdata.json")) {
                        rawDataContent = ZipUtil.getSingleEntry(entry, zipStream);
                    } else if (entryName.toLowerCase().equals("hash.txt")) {
                        hashContent = ZipUtil.getSingleEntry(entry, zipStream);
                    }
                }
            } catch (IOException ioe) {
                log.error("Could not read monitoring zip entries", ioe);
            }
            // gpu_index is parsed before testName and preset are read. If it is missing or not an
            // integer, the exception skips both reads, gpuIndex stays -1, testName stays null, and
            // the caller reports INCORRECT_TEST.
            if (propertiesContent != null && dataContent != null && rawDataContent != null) {
                Properties properties = new Properties();
                try (InputStream stream = new ByteArrayInputStream(propertiesContent)) {
                    properties.load(stream);
                    gpuIndex = Integer.parseInt(properties.getProperty("gpu_index"));
                    testName = properties.getProperty("testName");
                    preset = properties.getProperty("preset");
                } catch (Exception e) {
                    log.error("failed to load application properties", e);
                }
                // A JSON that cannot be parsed leaves the raw map null, yet the holder is still
                // built. getComparisonData then finds no rawData and reports the file as unusable.
                try {
                    TypeReference<ImmutableMap<String, ImmutableList<Double>>> typeRef = new TypeReference<ImmutableMap<String, ImmutableList<Double>>>() {
                    };
                    rawMonitoringData = JsonUtil.getCommonCommonMapper().readValue(new String(rawDataContent, "utf-8"), typeRef);
                } catch (Exception e) {
                    log.trace("Failed to deserialize raw monitoring data json", e);
                }
                // The hash text is kept exactly as decoded, with no trimming, because
                // getComparisonData compares it character for character with the recomputed value.
                data = new MonitoringZipData(
                        gpuIndex, testName, preset, dataContent, rawDataContent, rawMonitoringData, propertiesContent,
                        hashContent != null ? new String(hashContent, StandardCharsets.UTF_8) : null);
            }
        }

        return data;
    }

    /**
     * Concatenates the three per-part hash strings in the fixed order monitoring, raw, properties.
     * The order matters because the result is compared as a single string with hash.txt. Returns
     * null if hashing throws.
     */
    private static String getFinalHash(byte[] monitoringDataBytes, byte[] rawMonitoringDataBytes, byte[] propertiesBytes) {
        //final hash is the monitoring data hash + raw monitoring data hash + properties hash
        try {
            String monitoringHash = CheckSumUtil.calculateHashForByteArray(monitoringDataBytes);
            String rawMonitoringHash = CheckSumUtil.calculateHashForByteArray(rawMonitoringDataBytes);
            String propertiesHash = CheckSumUtil.calculateHashForByteArray(propertiesBytes);

            return monitoringHash + rawMonitoringHash + propertiesHash;
        } catch (Exception e) {
            log.error("ResultServiceImpl - generating hash failed!", e);

        }
        return null;
    }

    /**
     * Returns the first time sample whose time value and FPS value at the same index are both
     * non-null and whose time parses as a number. If there is none, it returns 0.0. For example,
     * times [null, "3.5", "4.5"] with FPS [null, null, "60"] give 4.5. If several series share a
     * variable type, the last one in map order is used.
     */
    private double getStartTimeFromMonitoringData(byte[] monitoringDataBytes) {
        double startTime = 0.0;
        Series fpsSeries = null;
        Series timeSeries = null;

        MonitoringData monitoringData = monitoringDataBytes != null ? MonitoringData.fromRawData(monitoringDataBytes) : null;
        if (monitoringData != null) {
            for (Map.Entry<SeriesKey, Series> entry : monitoringData.getSeriesMap().entrySet()) {
                if (entry.getKey().getVariableType() == VariableType.RUN_TIME_SECONDS) {
                    timeSeries = entry.getValue();

                } else if (entry.getKey().getVariableType() == VariableType.FRAMES_PER_SECOND) {
                    fpsSeries = entry.getValue();
                }
            }
        }

        if (timeSeries != null) {
            for (int i = 0; i < timeSeries.getSamples().size(); i++) {
                if (timeSeries.getSamples().get(i) != null && fpsSeries.getSamples().get(i) != null) {
                    try {
                        startTime = Double.parseDouble(timeSeries.getSamples().get(i));
                        return startTime;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return startTime;
    }

    private void collectValuesFromData(byte[] monitoringDataBytes, List<ComparisonDataSample> samples, boolean collectFps, int gpuIndex) {
        Series fpsSeries = null;
        Series timeSeries = null;
        Series gpuTemperatureSeries = null;
        Series gpuCoreClockSeries = null;

        List<Series> gpuTemperatureSeriesList = new ArrayList<Series>();
        List<Series> gpuCoreClockSeriesList = new ArrayList<Series>();

        MonitoringData monitoringData = monitoringDataBytes != null ? MonitoringData.fromRawData(monitoringDataBytes) : null;
        if (monitoringData != null) {
            for (Map.Entry<SeriesKey, Series> entry : monitoringData.getSeriesMap().entrySet()) {
                if (entry.getKey().getVariableType() == VariableType.RUN_TIME_SECONDS) {
                    timeSeries = entry.getValue();
                } else if (entry.getKey().getVariableType() == VariableType.FRAMES_PER_SECOND) {
                    fpsSeries = entry.getValue();
                } else if (entry.getKey().getVariableType() == VariableType.GPU_CORE_CLOCK) {
                    gpuCoreClockSeriesList.add(entry.getValue());
                } else if (entry.getKey().getVariableType() == VariableType.GPU_TEMPERATURE) {
                    gpuTemperatureSeriesList.add(entry.getValue());
                }
            }
        }

        int bestIndex = -1;
        double bestAverage = 0.0;
        if (gpuIndex > -1) {
            bestIndex = gpuIndex;
        } else {
            //pick the gpu with the highest average core clock
            for (Series series : gpuCoreClockSeriesList) {
                double sum = 0.0;
                int count = 0;
                for (int i = 0; i < series.getSamples().size(); i++) {
                    String sample = series.getSamples().get(i);
                    if (sample != null) {
                        double value = Double.parseDouble(sample);
                        sum += value;
                        count++;
                    }
                }
                if (count > 0) {
                    double average = sum / count;
                    if (average > bestAverage) {
                        int seriesIndex = getIndexFromSeriesName(series);
                        if (seriesIndex >= 0) {
                            bestIndex = seriesIndex;
                            bestAverage = average;
                        }
                    }
                }
            }
        }
        if (bestIndex >= 0) {
            for (Series s : gpuCoreClockSeriesList) {
                int seriesIndex = getIndexFromSeriesName(s);
                if (seriesIndex == bestIndex) {
                    gpuCoreClockSeries = s;
                }
            }

            for (Series s : gpuTemperatureSeriesList) {
                int seriesIndex = getIndexFromSeriesName(s);
                if (seriesIndex == bestIndex) {
                    gpuTemperatureSeries = s;
                }
            }
        }

        if (timeSeries != null) {
            Double startTime = null;
            for (int i = 0; i < timeSeries.getSamples().size(); i++) {
                double time = -100;
                Double fps = null;
                double temperature = 0;
                double clock = 0;
                if (timeSeries.getSamples().get(i) != null && fpsSeries.getSamples().get(i) != null) {
                    try {
                        time = Double.parseDouble(timeSeries.getSamples().get(i));
                        fps = collectFps ? Double.parseDouble(fpsSeries.getSamples().get(i)) : null;
                        if (gpuCoreClockSeries != null && gpuCoreClockSeries.getSamples().get(i) != null) {
                            clock = Double.parseDouble(gpuCoreClockSeries.getSamples().get(i));
                        }
                        if (gpuTemperatureSeries != null && gpuTemperatureSeries.getSamples().get(i) != null) {
                            temperature = Double.parseDouble(gpuTemperatureSeries.getSamples().get(i));
                        }

                    } catch (Exception e) {
                    }

                    if (time > -100) {
                        if (startTime == null) {
                            startTime = time;
                        }
                        samples.add(new ComparisonDataSample(time - startTime, fps, clock, temperature));
                    }
                }
            }
        }
    }

    /**
     * Keys are classified by substring. For GPU keys, the third slash-separated part is parsed as
     * the GPU index, so a key of the form a/b/1 has index 1. Only the clock and temperature lists
     * whose index equals gpuIndex are kept. Otherwise they stay empty, and every clock and
     * temperature value is null.
     */
    private void collectValuesFromRawData(Map<String, ImmutableList<Double>> rawData, List<ComparisonDataSample> samples, int gpuIndex, double startTime) {
        List<Double> timeValues = null;
        List<Double> fpsValues = null;
        List<Double> gpuTempValues = new ArrayList<Double>();
        List<Double> gpuClockValues = new ArrayList<Double>();

        if (rawData != null) {
            for (Map.Entry<String, ImmutableList<Double>> entry : rawData.entrySet()) {
                if (entry.getKey().contains("FramesPerSecond")) {
                    fpsValues = entry.getValue();
                } else if (entry.getKey().contains("FPSTimes")) {
                    timeValues = entry.getValue();
                } else if (entry.getKey().contains("GpuCoreClock")) {

                    int index = -1;
                    String[] parts = entry.getKey().split("/");
                    if (parts != null && parts.length >= 3) {
                        try {
                            index = Integer.parseInt(parts[2]);
                        } catch (Exception e) {
                        }
                    }
                    if (index >= 0 && gpuIndex == index) {
                        gpuClockValues = entry.getValue();
                    }
                } else if (entry.getKey().contains("GpuTemperature")) {
                    int index = -1;
                    String[] parts = entry.getKey().split("/");
                    if (parts != null && parts.length >= 3) {
                        try {
                            index = Integer.parseInt(parts[2]);
                        } catch (Exception e) {
                        }
                    }
                    if (index >= 0 && gpuIndex == index) {
                        gpuTempValues = entry.getValue();
                    }
                }
            }
        }
        if (timeValues != null) {
            // GPU clock and temperature hold one value per second from the start of the run, so
            // the start time's whole seconds give the first index. For example, a start time of
            // 4.7 begins at index 4.
            int gpuDataIndex = (int) Math.floor(startTime);
            double compareTime = 0.0;
            // fpsValues is read at the same positions as timeValues. A null FPS value drops the
            // sample entirely.
            for (int i = 0; i < timeValues.size(); i++) {
                Double fpsValue = fpsValues.get(i);
                if (fpsValue != null) {
                    Double temperature = null;
                    Double clock = null;
                    // Only the first sample after each whole-second boundary carries clock and
                    // temperature. With times 0.2, 0.5 and 1.1 and a first index of 4, the sample
                    // at 0.2 takes index 4, the one at 0.5 gets nulls, and the one at 1.1 takes
                    // index 5.
                    if (timeValues.get(i) > compareTime) { //gpu temperature and clock advance once per elapsed second
                        if (gpuTempValues.size() > gpuDataIndex) {
                            temperature = gpuTempValues.get(gpuDataIndex);
                        }
                        if (gpuClockValues.size() > gpuDataIndex) {
                            clock = gpuClockValues.get(gpuDataIndex);
                        }
                        gpuDataIndex++;
                        compareTime = compareTime + 1.0;
                    }
                    // The time is stored as found in the raw data and is not shifted by the start
                    // time.
                    samples.add(new ComparisonDataSample(timeValues.get(i), fpsValues.get(i), clock, temperature));
                }
            }
        }
    }

    @Override
    public void writeFpsDataToFile(List<ComparisonDataSample> samples, File file) {
        if (samples != null) {
            try {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < samples.size(); i++) {
                    ComparisonDataSample sample = samples.get(i);
                    sb.append((sample.getTime() != null ? sample.getTime() : "") + "\t"
                            + (sample.getFps() != null ? sample.getFps() : "") + "\t"
                            + (sample.getClock() != null ? sample.getClock() : "") + "\t"
                            + (sample.getTemperature() != null ? sample.getTemperature() : "") + "\n");
                }
                FileUtils.writeStringToFile(file, sb.toString());

            } catch (IOException ioe) {
                log.info("Could not write comparison data to a temp file", ioe);
            }
        }
    }

    /**
     * Parses the third slash-separated part of the series key name as a GPU index. It returns -1
     * when there are fewer than three parts or when that part is not an integer.
     */
    private int getIndexFromSeriesName(Series series) {
        int index = -1;
        String[] keyParts = series.getKey().getName().split("/");
        if (keyParts.length >= 3) {
            try {
                index = Integer.parseInt(keyParts[2]);
            } catch (Exception e) {

            }
        }
        return index;
    }

    /**
     * Returns the position in systemInfo.getGpu() of the first GPU whose LUID equals the
     * USED_ADAPTER_LUID setting. It returns -1 when the setting or the system info is missing or
     * when no GPU matches. The position is later compared with the index part of the raw data key
     * names.
     */
    private int getUsedGpuIndex(BenchmarkRunState benchmarkRunState, SystemInfo systemInfo) {
        int foundIndex = -1;
        ConcreteSetting gpuSetting = benchmarkRunState.getSettingByType(SettingType.USED_ADAPTER_LUID);
        if (gpuSetting != null && systemInfo != null) {
            long luid = gpuSetting.getLongValue();
            int index = -1;
            for (GraphicsProcessingUnit gpu : systemInfo.getGpu()) {
                index++;
                if (gpu.getLuid() == luid) {
                    foundIndex = index;
                    break;
                }
            }
        }
        return foundIndex;
    }
}
