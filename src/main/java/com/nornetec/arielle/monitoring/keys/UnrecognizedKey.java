package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

/**
 * Key whose source or variable is not known; the name is kept as given, followed by the sampling
 * info.
 */
public class UnrecognizedKey extends AbstractSeriesKey {

    public UnrecognizedKey(SamplingInfo samplingInfo, String keyName) {
        // Unlike UndefinedKey, the sampling info is kept and appended: the name "abc" becomes
        // "abc:" followed by samplingInfo's text.
        super(keyName + ":" + samplingInfo, VariableType.UNKNOWN, DataSourceType.UNKNOWN, samplingInfo, UnitType.UNKNOWN);
    }
}
