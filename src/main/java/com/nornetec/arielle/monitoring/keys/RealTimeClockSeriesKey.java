/*
 * Provides one shared key for the CPU_ID real-time clock series, event-sampled and measured in
 * seconds. Both constructors are private, so callers use INSTANCE. Besides the full name, the key
 * keeps the name without its sampling suffix.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public class RealTimeClockSeriesKey extends AbstractSeriesKey {
	public static final RealTimeClockSeriesKey INSTANCE = new RealTimeClockSeriesKey();
	
	private final String nameWithoutSamplingInfo;
	
	private RealTimeClockSeriesKey() {
		this(DataSourceType.CPU_ID, VariableType.REAL_TIME_CLOCK, new SamplingInfo(SamplingInfoTypeEnum.EVENT), UnitType.SECONDS);
	}
	
	private RealTimeClockSeriesKey(DataSourceType dsType, VariableType varType, SamplingInfo samplingInfo, UnitType unitType) {
		super(dsType + "/" + varType + ":" + samplingInfo,
				varType,
				dsType, 
				samplingInfo, 
				unitType);
		// The full name up to, but not including, the colon and sampling info, e.g.
		// source/variable.
		nameWithoutSamplingInfo = dsType + "/" + varType;
	}		

	public String getNameWithoutSamplingInfo() {
		return nameWithoutSamplingInfo;
	}	
}
