/*
 * Records monitoring samples into a shared MonitoringData. It tracks the current sample index and
 * stamps each new sample with its run time in seconds since a System.nanoTime start value.
 * beginNewSample advances the index and writes that run time. addCsvData and addEvent then store
 * values at an index, and addSample refuses any index beyond the current one, so a sample must be
 * begun before data is added to it. Event lookups find a sample by event type, read back its
 * stored run time and add startNanos to give a nanoTime-scale value.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.csv.CsvConstants;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;
import com.google.common.base.Predicate;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MonitoringDataManager adds new data samples with needed basic data
 */
public class MonitoringDataManager {

    private static final Logger logger = LoggerFactory.getLogger(MonitoringDataManager.class);

    private static final long NANOS_IN_SEC = TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS);
    public static final String RUN_TIME_FORMAT = "%.3f";

    private final MonitoringData data;
    private int sampleIndex = -1;
    private final long startNanos;

    public MonitoringDataManager(MonitoringData data, long startNanos) {
        this.data = data;
        // Continues after any samples already in data: with 5 existing samples the index starts at
        // 4 and the next beginNewSample yields 5; with none it starts at -1, so the first sample
        // is 0.
        this.sampleIndex = data.getSampleCount() - 1;
        this.startNanos = startNanos;
    }

    public double timeSecondsSinceStart() {
        // Elapsed nanoseconds divided by NANOS_IN_SEC, e.g. 1,500,000,000 ns since start gives
        // 1.5.
        return (double) (System.nanoTime() - startNanos) / NANOS_IN_SEC;
    }

    /**
     * Adds a new round of samples from SystemInfo.
     * Parses the given csvDataBytes as lines of semicolon separated key;value pairs and adds them as samples.
     * Sample time added by this class only.
     *
     * @param samplingInfo SamplingInfo to add with data.
     * @param sampleIndex  Sample index to use.
     * @param csvDataBytes csv data lines as bytes.
     */
    public void addCsvData(SamplingInfo samplingInfo, int sampleIndex, byte[] csvDataBytes) {
        synchronized (data) {
            // result in format:
            // VariableName;value\nVariableName;value\n...
            final String csvDataString = new String(csvDataBytes, CsvConstants.ENCODING);
            final String[] csvDataLines = csvDataString.split("\n");
            for (int i = 0; i < csvDataLines.length; i++) {
                final String line = csvDataLines[i];
                // Trimming inside splitLineToColumns also drops a trailing carriage return, and
                // blank lines come back empty and are skipped.
                final String[] keyValuePair = splitLineToColumns(line);
                if (keyValuePair.length == 0) {
                    continue;
                }
                // Anything but exactly one key and one value fails the whole call, e.g. "a;b;c";
                // "key;" also fails because String.split drops the trailing empty value.
                if (keyValuePair.length != 2) {
                    throw new IllegalArgumentException("Unexpected monitoring data from SystemInfo: " + line);
                }
                final String keyName = keyValuePair[0];
                final String sample = keyValuePair[1];
                final SeriesKey seriesKey = SeriesKeyUtil.parseByName(keyName, samplingInfo);
                addSample(sampleIndex, seriesKey, sample);
            }
        }
    }

    /**
     * Begins new sample and signals the beginning to monitoring data. This should be called before any samples are added for that time index.
     *
     * @return New sample index.
     */
    public int beginNewSample() {
        synchronized (data) {
            // Incremented before the run time is written so that time lands on the new sample
            // rather than the previous one.
            sampleIndex++;
            addSampleBasicData();
            return sampleIndex;
        }
    }

    public MonitoringData getMonitoringData() {
        synchronized (data) {
            return data;
        }
    }

    public void addEvent(Event e) {
        synchronized (data) {
            // Java monitors are reentrant, so calling beginNewSample while already holding the
            // data lock is allowed; the event is then stored in the new sample beside its run
            // time.
            beginNewSample();
            addSample(sampleIndex, EventSeriesKey.INSTANCE, e.toString());
            logger.info("addEvent sampleIndex:{}, time:{}s, event:{}", sampleIndex, getSampleSecondsSinceStart(sampleIndex), e);
        }
    }

    private void addSampleBasicData() {
        double time = timeSecondsSinceStart();
        // Locale.ROOT keeps '.' as the decimal separator so Double.parseDouble in
        // getSampleSecondsSinceStart can read it back; e.g. 1.23456 s is stored as "1.235", so
        // stored run times have millisecond precision.
        addSample(RunTimeSeriesKey.INSTANCE, String.format(Locale.ROOT, RUN_TIME_FORMAT, time));
    }

    private void addSample(SeriesKey key, String value){
        data.addSample(sampleIndex, key, value);
    }

    public void addSample(int sampleIndexSpecified, SeriesKey key, String value) {
        // Only the upper bound is checked; any earlier index may still be written.
        if (this.sampleIndex < sampleIndexSpecified) {
            throw new IllegalArgumentException("BeginNewSample not called. Index " + sampleIndexSpecified + " is not valid.");
        }
        data.addSample(sampleIndexSpecified, key, value);
    }

    private static String[] splitLineToColumns(String line) {
        line = line.trim();
        if (line.length() == 0) {
            return new String[0];
        }
        final String[] columns = line.split(";");
        return columns;
    }

    /**
     * Reverses the run-time stamp: a stored "1.235" becomes 1,235,000,000 ns, then startNanos is
     * added to give a value on the System.nanoTime scale.
     */
    public long getRunTimeNanos(int sampleId) {
        final double seconds = getSampleSecondsSinceStart(sampleId);
        final long relateiveToBmStartNanos = (long)(seconds * NANOS_IN_SEC);
        final long systemGetNanosTime = relateiveToBmStartNanos + startNanos;
        logger.trace("getRunTimeNanos sampleId{}, sample time from to run start: {}s, in System.getNanos():{}ns", sampleId, seconds, systemGetNanosTime);
        return systemGetNanosTime;
    }

    private double getSampleSecondsSinceStart(int sampleId) {
        // A sample without a run-time value reads as "0", so its run time maps to startNanos.
        return Double.parseDouble(data.getValue(RunTimeSeriesKey.INSTANCE, sampleId, "0"));
    }

    public long getRunTimeNanosForLastEvent(final BenchmarkEventType eventType) {
        // Matches samples whose event string parses to an Event of the requested type; null
        // entries never match.
        final int sampleId = data.findLastMatchingSampleId(EventSeriesKey.INSTANCE, new Predicate<String>() {
            @Override
            public boolean apply(@Nullable String s) {
                if (s == null) {
                    return false;
                }
                return new Event(s).getType() == eventType;
            }
        });

        // A negative id means no matching event, and the start time is returned instead of a
        // sample time.
        if (sampleId < 0) {
            logger.trace("getRunTimeNanosForLastEvent({}), sampleId with event type not found.", eventType);
            return startNanos;
        }

        return getRunTimeNanos(sampleId);
    }

    public long getStartNanos() {
        return startNanos;
    }

    public long getRunTimeNanosForFirstEvent(final BenchmarkEventType eventType) {
        final int sampleId = data.findFirstMatchingSampleId(EventSeriesKey.INSTANCE, new Predicate<String>() {
            @Override
            public boolean apply(@Nullable String s) {
                if (s == null) {
                    return false;
                }
                return new Event(s).getType() == eventType;
            }
        });

        if (sampleId < 0) {
            logger.trace("getRunTimeNanosForFirstEvent({}), sampleId with event type not found.", eventType);
            return startNanos;
        }

        return getRunTimeNanos(sampleId);
    }

    public void fixSampleTime(String event, String workloadName, double timeDelta) {
        if (getMonitoringData() != null) {
            getMonitoringData().fixEventTime(event, workloadName, timeDelta);
        }
    }

    public void addSeries(SeriesKey seriesKey, List<String> times, List<String> samples) {
        // Hands the whole series to MonitoringData.updateSeries, without the sample-index check
        // that addSample applies.
        getMonitoringData().updateSeries(seriesKey, times, samples);
    }
}
