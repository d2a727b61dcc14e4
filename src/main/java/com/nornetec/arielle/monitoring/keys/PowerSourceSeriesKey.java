/*
 * Source and variable are fixed to CPU_ID and POWER_SOURCE_TYPE, so these keys differ only through
 * their sampling.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;

public class PowerSourceSeriesKey extends AbstractSeriesKey {
    
    public PowerSourceSeriesKey(SamplingInfo samplingInfo) {
        // The unit is UNITLESS, as POWER_SOURCE_TYPE declares.
        super(DataSourceType.CPU_ID + "/" + VariableType.POWER_SOURCE_TYPE + ":" + samplingInfo.toString(), VariableType.POWER_SOURCE_TYPE, DataSourceType.CPU_ID, samplingInfo, VariableType.POWER_SOURCE_TYPE.getSingleUnitType());
    }
}
