/*
 * Builds disk usage keys; DISK_USAGE gives the name "source/DiskUsage:sampling" and the unit
 * DATA_RATE.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class DiskUsageSeriesKey extends AbstractSeriesKey {
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(VariableType.DISK_USAGE);

    public DiskUsageSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        // With no index in the name, two disk usage keys with the same source, type and sampling
        // are equal.
        super(dsType + "/" + varType + ":" + samplingInfo.toString(), varType, dsType, samplingInfo, varType.getSingleUnitType());
    }
}
