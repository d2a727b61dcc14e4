/*
 * Builds whole-CPU keys with no processor or core index, named "source/lookupName:sampling" and
 * carrying the type's default unit.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class CpuSeriesKey extends AbstractSeriesKey {
    /**
     * Of these seven types, MULTIMEDIA_TIME and CPU_TIME carry SECONDS and the rest carry MHZ or
     * WATTS, as each declares.
     */
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(VariableType.CPU_POWER_CONSUMPTION, VariableType.CPU_FREQUENCY, VariableType.TICK_COUNT, VariableType.MULTIMEDIA_TIME, VariableType.QPF_FREQUENCY, VariableType.QPF_COUNTER, VariableType.CPU_TIME);

    public CpuSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        super(dsType + "/" + varType + ":" + samplingInfo.toString(), varType, dsType, samplingInfo, varType.getSingleUnitType());
    }
}
