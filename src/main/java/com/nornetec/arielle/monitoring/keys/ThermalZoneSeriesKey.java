package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;

/**
 * Temperature of one named thermal zone; the zone name is the third part of the key name.
 */
public class ThermalZoneSeriesKey extends AbstractSeriesKey {

    public ThermalZoneSeriesKey(String zone, VariableType varType, DataSourceType dsType, SamplingInfo samplingInfo) {
        // The zone "cpu0" gives the name <dsType>/<varType>/cpu0:<samplingInfo>, each part as
        // toString prints it. The unit comes from varType, which must not be null.
        super(dsType + "/" + varType + "/" + zone + ":" + samplingInfo, varType, dsType, samplingInfo, varType.getSingleUnitType());
    }
}
