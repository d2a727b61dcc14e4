/*
 * Provides one shared key for the ROOT_COLLECTOR time series, event-sampled and measured in
 * seconds. Both constructors are private, so INSTANCE is the only object. The key also keeps its
 * name without the sampling suffix for lookups that ignore sampling.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public class RootCollectorTimeSeriesKey extends AbstractSeriesKey {
	public static final RootCollectorTimeSeriesKey INSTANCE = new RootCollectorTimeSeriesKey();
	
	private final String nameWithoutSamplingInfo;
	
	private RootCollectorTimeSeriesKey() {
		this(DataSourceType.ROOT_COLLECTOR, VariableType.TIME, new SamplingInfo(SamplingInfoTypeEnum.EVENT), UnitType.SECONDS);
	}
	
	private RootCollectorTimeSeriesKey(DataSourceType dsType, VariableType varType, SamplingInfo samplingInfo, UnitType unitType) {
		super(dsType + "/" + varType + ":" + samplingInfo,
				varType,
				dsType, 
				samplingInfo, 
				unitType);
		// Built from the same parts as the full name but stops before the colon, so it carries no
		// sampling info.
		nameWithoutSamplingInfo = dsType + "/" + varType;
	}		

	public String getNameWithoutSamplingInfo() {
		return nameWithoutSamplingInfo;
	}	
}
