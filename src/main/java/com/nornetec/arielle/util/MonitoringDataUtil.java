package com.nornetec.arielle.util;

import com.nornetec.arielle.csv.CsvReader;
import com.nornetec.arielle.csv.CsvWriter;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Merges monitoring CSV files into one dataset and one output file.
 */
public class MonitoringDataUtil {

    private static final Logger logger = LoggerFactory.getLogger(MonitoringDataUtil.class);

    /**
     * Collects all the monitoring data from the source folder to one file. NOTE: files in the folder are processed in
     * the alphabetical order
     * @param sourceFolder
     * source folder containing the individual monitoring data files
     * @param resultFile
     * where the combined monitoring data is saved
     */
    public static MonitoringData collectMonitoringData(File sourceFolder, File resultFile) {
        return collectMonitoringData(sourceFolder, resultFile, null);
    }

    /**
     * Collects all the monitoring data from the source folder to one file. NOTE: files in the folder are processed in
     * the alphabetical order
     * @param sourceFolder
     * source folder containing the individual monitoring data files
     * @param resultFile
     * where the combined monitoring data is saved
     * @param suffix
     * only files with this suffix are considered in the source folder, null means all files are taken
     */
    public static MonitoringData collectMonitoringData(File sourceFolder, File resultFile, String suffix) {
        // Returns null when either argument is null. If writing the result fails, the merged data
        // is still returned and the error is only logged.
        MonitoringData resultData = new MonitoringData();
        // Running offset added to each next file's run-time samples, so the files form one
        // continuous timeline.
        double startRunTime = 0.0;
        if (sourceFolder != null && resultFile != null) {
            logger.info("Combining monitoring data to file " + resultFile.getName() + " from folder "
                    + sourceFolder.getAbsolutePath());
            List<File> files = getMonitoringDataFiles(sourceFolder, suffix);

            StringBuffer sb = new StringBuffer();
            for (File file : files) {
                if (file != null) {
                    sb.append(file.getName());
                } else {
                    sb.append("null");
                }
                sb.append(" ");
            }
            logger.debug("folder contains monitoringdata files: " + sb.toString());

            // parse all files and add data to result data
            for (File file : files) {
                if (file != null) {
                    // The max run time of the file just added becomes the offset for the next
                    // file. For example, if file A ends at 10.5 s, file B's sample 0.2 becomes
                    // 10.7.
                    startRunTime = addMonitoringDataToResultData(file, resultData, startRunTime);
                    logger.debug("added monitoring data from file {}. Sample count: {}", file.getName(),
                            resultData.getSampleCount());
                }
            }

            try {
                CsvWriter csvWriter = new CsvWriter(new FileOutputStream(resultFile), resultData);
                csvWriter.write();
            } catch (IOException ioe) {
                logger.error("Writing monitoringdata failed", ioe);
            }
            return resultData;
        } else {
            logger.error("cannot combine monitoring data to file, sourcefolder or resultfile is null");
        }
        return null;
    }

    private static List<File> getMonitoringDataFiles(File sourceFolder, String suffix) {
        // Names are compared case-sensitively with String.compareTo, so uppercase names sort
        // before lowercase ones.
        Comparator<File> fileComparator = new Comparator<File>() {

            @Override
            public int compare(File file1, File file2) {
                if (file1 != null && file2 != null) {
                    return file1.getName().compareTo(file2.getName());
                }
                return 0;
            }
        };

        File[] filesArray = sourceFolder.listFiles();
        if (filesArray == null) {
            // File.listFiles returns null on an I/O error, return empty list to prevent
            // NullPointerExceptions
            return new ArrayList<>();
        }

        List<File> files = new ArrayList<>();
        for (File file : filesArray) {
            // A null or empty suffix accepts every entry. The suffix match ignores case, so ".CSV"
            // matches "a.csv". Directories are not filtered out.
            if (suffix == null || suffix.length() == 0
                    || file.getName().toLowerCase().endsWith(suffix.toLowerCase())) {
                files.add(file);
            }
        }

        // sort file list
        Collections.sort(files, fileComparator);
        return files;
    }

    /**
     * Returns the largest shifted run time in this file, or startRunTime if the file has none or
     * fails to open. Samples are appended starting after the longest existing series.
     */
    private static double addMonitoringDataToResultData(File sourceFile, MonitoringData resultData, double startRunTime) {
        double maxRunTime = startRunTime;
        int sampleCount = getSampleCount(resultData);
        logger.info("Adding data from {} to monitoring data", sourceFile);
        try {
            CsvReader csvReader = new CsvReader(new FileInputStream(sourceFile));
            // The -1 argument is passed to parseMonitoringData without change.
            MonitoringData monitoringData = csvReader.parseMonitoringData(-1);

            // add all series from source data to result data
            for (SeriesKey seriesKey : monitoringData.getSeriesKeys()) {
                if (!resultData.getSeriesKeys().contains(seriesKey)) {
                    resultData.addSeries(seriesKey);
                }
            }

            Map<SeriesKey, Series> seriesMap = monitoringData.getSeriesMap();
            for (Map.Entry<SeriesKey, Series> entry : seriesMap.entrySet()) {
                // Each series starts at the same base index, so series shorter than others leave
                // gaps instead of shifting later samples.
                int sampleIndex = sampleCount;
                SeriesKey seriesKey = entry.getKey();
                Series series = entry.getValue();
                List<String> samples = series.getSamples();
                for (String sample : samples) {
                    if (seriesKey.getVariableType() == VariableType.RUN_TIME_SECONDS) {
                        // alter the run time of the source data and get max time
                        if (sample != null) {
                            try {
                                // Rounded to milliseconds to limit floating-point drift from
                                // adding the offset. An unparsable value is kept as it was.
                                double runTime = roundTime(Double.parseDouble(sample) + startRunTime);
                                sample = "" + runTime;
                                if (runTime > maxRunTime) {
                                    maxRunTime = runTime;
                                }
                            } catch (Exception e) {
                                // could not parse runtime, dont alter
                            }
                        }
                    }
                    // add all the samples to result data
                    resultData.addSample(sampleIndex++, seriesKey, sample);
                }
            }
        } catch (IOException ioe) {
            logger.error("Failed to open monitoringdata file", ioe);
        }
        return maxRunTime;
    }

    private static double roundTime(double time) {
        // For example, 1.23456 becomes 1235 / 1000.0 = 1.235.
        return Math.round(time * 1000.0) / 1000.0;
    }

    /**
     * Sample count is the length of the longest series, or 0 when there are none.
     */
    private static int getSampleCount(MonitoringData resultData) {
        int sampleCount = 0;
        Map<SeriesKey, Series> seriesMap = resultData.getSeriesMap();
        for (Series series : seriesMap.values()) {
            if (series.size() > sampleCount) {
                sampleCount = series.size();
            }
        }
        return sampleCount;
    }

    /**
     * Only numeric series are included, keyed by series name. A null input or a null series map
     * returns null. Duplicate names make the builder throw.
     */
    public static ImmutableMap<String, ImmutableList<Double>> getRawMonitoringDataMap(MonitoringData monitoringData) {
        if (monitoringData != null && monitoringData.getSeriesMap() != null) {
            ImmutableMap.Builder<String, ImmutableList<Double>> builder = ImmutableMap.builder();
            for (Map.Entry<SeriesKey, Series> entry : monitoringData.getSeriesMap().entrySet()) {
                Series series = entry.getValue();
                if (series.getSeriesUnit().isNumeric()) {
                    ImmutableList.Builder<Double> values = ImmutableList.builder();
                    for (int i = 0; i < series.getSamples().size(); ++i) {
                        values.add(series.getDoubleValue(i));
                    }
                    builder.put(entry.getKey().getName(), values.build());
                }
            }
            return builder.build();
        }
        return null;
    }
}
