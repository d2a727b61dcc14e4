/*
 * Builds battery keys named "source/lookupName:sampling", with the unit taken from the variable
 * type.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class BatterySeriesKey extends AbstractSeriesKey {
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(VariableType.BATTERY_LEVEL, VariableType.BATTERY_TEMPERATURE);

    public BatterySeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        // BATTERY_LEVEL gives the segment "ChargePercentage" and unit BATTERY_PERCENTAGE.
        // samplingInfo must be non-null, since toString is called on it.
        super(dsType + "/" + varType + ":" + samplingInfo.toString(), varType, dsType, samplingInfo, varType.getSingleUnitType());
    }
}
