/*
 * Builds keys for signal series in millivolts, named "source/lookupName:sampling". Because those
 * lookup names contain spaces, a name reads e.g. "src/Motion Signal:sampling".
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class LatencySeriesKey extends AbstractSeriesKey {
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(VariableType.DISPLAY_BRIGHTNESS, VariableType.SERIAL_SIGNAL, VariableType.MOTION_SIGNAL);

    public LatencySeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        super(dsType + "/" + varType + ":" + samplingInfo.toString(), varType, dsType, samplingInfo, varType.getSingleUnitType());
    }
}
