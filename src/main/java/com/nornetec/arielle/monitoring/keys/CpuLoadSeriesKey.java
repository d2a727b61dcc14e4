/*
 * Builds per-processor CPU load keys, placing the processor index between the lookup name and the
 * sampling part. Index 1 gives "src/CpuLoad/1:sampling", and CPU_LOAD supplies the unit
 * PERCENTAGE.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class CpuLoadSeriesKey extends AbstractSeriesKey {
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(VariableType.CPU_LOAD);

    public CpuLoadSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType, int processorIndex) {
        super(dsType + "/" + varType + "/" + processorIndex + ":" + samplingInfo.toString(), varType, dsType, samplingInfo, varType.getSingleUnitType());
    }

    /**
     * Plain delegation to the base class equality and hash.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
