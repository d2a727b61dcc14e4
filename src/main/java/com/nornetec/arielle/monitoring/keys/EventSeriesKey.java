/*
 * Provides one shared key for benchmark event series. Both constructors are private, so the only
 * instance is INSTANCE. Alongside the full name, it stores the name without the ":sampling"
 * suffix.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public class EventSeriesKey extends AbstractSeriesKey {

    private final String nameWithoutSamplingInfo;
    
    private EventSeriesKey() {
        // EVENTS declares no unit, and UnitType.UNKNOWN is also passed explicitly here.
        this(DataSourceType.BENCHMARK, VariableType.EVENTS, new SamplingInfo(SamplingInfoTypeEnum.EVENT), UnitType.UNKNOWN);
    }

    private EventSeriesKey(DataSourceType dsType, VariableType varType, SamplingInfo samplingInfo, UnitType unitType) {
        super(dsType + "/" + varType + ":" + samplingInfo, varType, dsType, samplingInfo, unitType);
        // Same prefix as the full name, e.g. "src/Events" against "src/Events:sampling".
        nameWithoutSamplingInfo = dsType + "/" + varType;
    }
    
    public String getNameWithoutSamplingInfo() {
        return nameWithoutSamplingInfo;
    }
    
    /**
     * Built once when the class initializes; code needing the event key reads this field.
     */
    public static final EventSeriesKey INSTANCE = new EventSeriesKey();
}
