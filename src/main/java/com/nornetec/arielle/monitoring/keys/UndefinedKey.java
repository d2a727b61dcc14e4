package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

/**
 * Key of a known source and variable that no specific key class takes; the name is kept as given,
 * without sampling info.
 */
public class UndefinedKey extends AbstractSeriesKey {

    public UndefinedKey(String keyName) {
        // The source, variable, sampling info and unit are all UNKNOWN, whatever the name says;
        // only the name carries information.
        super(keyName, VariableType.UNKNOWN, DataSourceType.UNKNOWN, new SamplingInfo(SamplingInfoTypeEnum.UNKNOWN), UnitType.UNKNOWN);
    }
}
