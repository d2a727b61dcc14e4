/*
 * Turns series-key name strings into SeriesKey objects. A name is slash-separated; a leading
 * variant piece other than RAW is stripped and the parsed remainder is wrapped in a
 * VariantSeriesKey. The remainder's first two pieces give the data source and variable type. These
 * choose a concrete key class by testing each class's VARIABLE_TYPES in a fixed order, with later
 * pieces supplying indexes or identifiers. The single-argument parseByName first splits off a
 * ":<sampling>" suffix and parses it into a SamplingInfo. Names that match no branch end as
 * UndefinedKey or UnrecognizedKey.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.monitoring.keys.BatterySeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuCoreSeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuLoadSeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuSeriesKey;
import com.nornetec.arielle.monitoring.keys.DiskUsageSeriesKey;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.FpsSeriesKey;
import com.nornetec.arielle.monitoring.keys.GpuSeriesKey;
import com.nornetec.arielle.monitoring.keys.LatencySeriesKey;
import com.nornetec.arielle.monitoring.keys.PowerSourceSeriesKey;
import com.nornetec.arielle.monitoring.keys.RamSeriesKey;
import com.nornetec.arielle.monitoring.keys.RealTimeClockSeriesKey;
import com.nornetec.arielle.monitoring.keys.RootCollectorTimeSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;
import com.nornetec.arielle.monitoring.keys.ThermalZoneSeriesKey;
import com.nornetec.arielle.monitoring.keys.TimeSeriesKey;
import com.nornetec.arielle.monitoring.keys.UndefinedKey;
import com.nornetec.arielle.monitoring.keys.UnrecognizedKey;
import com.nornetec.arielle.monitoring.keys.VariantSeriesKey;
import com.nornetec.arielle.util.StringUtils;

public class SeriesKeyUtil {
    /**
     * Parses SeriesKey from string. Constructs specified objects based on VariableType. Uses the given sampling info.
     */
    public static SeriesKey parseByName(String keyName, SamplingInfo samplingInfo) {

        final String[] pieces = keyName.split("/");

        // E.g. "cpu" throws; "a/b" passes this check.
        if (pieces.length < 2) {
            throw new IllegalArgumentException("SeriesKey Name is invalid. It should at least contain source id and some key separated by '/': "+keyName);
        }

        SeriesKey key;

        final DataVariant variant = DataVariant.findByName(pieces[0]);
        // Only a RAW variant keeps the whole name, so its first piece is then read as the data
        // source. For any other variant the rest, e.g. "src/var" from "X/src/var", is parsed and
        // wrapped, and it needs at least two pieces of its own.
        if (variant == DataVariant.RAW) {
            key = parseSeriesKeyByName(keyName, samplingInfo);
        } else {
            key = new VariantSeriesKey(variant, parseSeriesKeyByName(StringUtils.join("/", pieces, 1), samplingInfo) );
        }
        return key;
    }

    private static SeriesKey parseSeriesKeyByName(String keyName, SamplingInfo samplingInfo) {
        final String[] pieces = keyName.split("/");
        final DataSourceType dsType = DataSourceType.findByName(pieces[0]);
        final VariableType varType = VariableType.findByName(pieces[1]);

        // An unknown source or variable type skips every branch and yields UnrecognizedKey.
        if (dsType != DataSourceType.UNKNOWN && varType != VariableType.UNKNOWN) {
            // Branches are tried top to bottom and the first match wins, so reordering can change
            // the key class; a CPU core key needs exactly four pieces, e.g. "src/var/0/3" gives
            // processor 0, core 3.
            if (pieces.length == 4 &&
                    CpuCoreSeriesKey.VARIABLE_TYPES.contains(varType)) {
                final int processorIndex = Integer.parseInt(pieces[2]);
                final int coreIndex = Integer.parseInt(pieces[3]);
                return new CpuCoreSeriesKey(samplingInfo, dsType, varType, processorIndex, coreIndex);
            } else if (TimeSeriesKey.VARIABLE_TYPES.contains(varType)) {
                return new TimeSeriesKey(samplingInfo, dsType, varType);
            } else if (FpsSeriesKey.VARIABLE_TYPES.contains(varType)) {
                return new FpsSeriesKey(samplingInfo, dsType, varType);
            } else if (varType == VariableType.DRAWCALLS_PER_FRAME){
                return new DrawCallsSeriesKey(samplingInfo, dsType, varType);
            } else if (LatencySeriesKey.VARIABLE_TYPES.contains(varType)){
                return new LatencySeriesKey(samplingInfo, dsType, varType);
            } else if (GpuSeriesKey.VARIABLE_TYPES.contains(varType)) {
                // Everything after the variable type is rejoined with '/', so a GPU identifier
                // containing slashes survives intact.
                final String gpuIdentificationString = StringUtils.join("/", pieces, 2);
                return new GpuSeriesKey(samplingInfo, dsType, varType, gpuIdentificationString);

            } else if (CpuSeriesKey.VARIABLE_TYPES.contains(varType)) {
                return new CpuSeriesKey(samplingInfo, dsType, varType);
            } else if (CpuLoadSeriesKey.VARIABLE_TYPES.contains(varType)) {
                // Requires a numeric third piece for the CPU number.
                final int cpuNumber = Integer.parseInt(pieces[2]);
                return new CpuLoadSeriesKey(samplingInfo, dsType, varType, cpuNumber);
            } else if (BatterySeriesKey.VARIABLE_TYPES.contains(varType)) {
                return new BatterySeriesKey(samplingInfo, dsType, varType);
            } else if (VariableType.THERMAL_ZONE_TEMPERATURE.equals(varType) && pieces.length > 2) {
                return new ThermalZoneSeriesKey(pieces[2], varType, dsType, samplingInfo);
            } else if (VariableType.POWER_SOURCE_TYPE.equals(varType)) {
                // Source and variable type are not passed on; only the sampling info is used.
                return new PowerSourceSeriesKey(samplingInfo);
            } else if (keyName.equals(RunTimeSeriesKey.INSTANCE.getNameWithoutSamplingInfo())) {
                return RunTimeSeriesKey.INSTANCE;
            } else if (keyName.equals(EventSeriesKey.INSTANCE.getNameWithoutSamplingInfo())) {
                return EventSeriesKey.INSTANCE;
            } else if (keyName.equals(RootCollectorTimeSeriesKey.INSTANCE.getNameWithoutSamplingInfo())) {
                return RootCollectorTimeSeriesKey.INSTANCE;
            } else if (keyName.equals(RealTimeClockSeriesKey.INSTANCE.getNameWithoutSamplingInfo())) {
                return RealTimeClockSeriesKey.INSTANCE;
            } else if (RamSeriesKey.VARIABLE_TYPES.contains(varType)) {
                return new RamSeriesKey(samplingInfo, dsType, varType);
            } else if (DiskUsageSeriesKey.VARIABLE_TYPES.contains(varType)){
                return new DiskUsageSeriesKey(samplingInfo, dsType, varType);
            } else if (!keyName.contains(":")) {
                return new UndefinedKey(keyName);
            }
        }

        return new UnrecognizedKey(samplingInfo, keyName);
    }


    /**
     * Parse a SeriesKey based on the given name. Sampling info is read from colon-separated value at the end.
     */
    public static SeriesKey parseByName(String keyName) {
        final String[] pieces = keyName.split(":");
        // Only a single colon yields a sampling suffix, e.g. "src/var:I100" gives INTERVAL 100.
        // With no colon or several, sampling is UNKNOWN and only the text before the first colon
        // is parsed.
        if (pieces.length != 2) {
            SamplingInfo samplingInfo = new SamplingInfo("");
            return parseByName(pieces[0], samplingInfo);
        }

        SamplingInfo samplingInfo = new SamplingInfo(pieces[1]);
        return parseByName(pieces[0], samplingInfo);
    }

}
