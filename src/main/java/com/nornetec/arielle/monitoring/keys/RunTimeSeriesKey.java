/*
 * Provides one shared key for the BENCHMARK run-time series, event-sampled and in seconds.
 * UiDataSampleFilter reads every sample's time from the series stored under INSTANCE. The key also
 * keeps its name without the sampling suffix.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public class RunTimeSeriesKey extends AbstractSeriesKey {
	public static final RunTimeSeriesKey INSTANCE = new RunTimeSeriesKey();
	
	private final String nameWithoutSamplingInfo;
	
	private RunTimeSeriesKey() {
		this(DataSourceType.BENCHMARK, VariableType.RUN_TIME_SECONDS, new SamplingInfo(SamplingInfoTypeEnum.EVENT), UnitType.SECONDS);
	}
	
	private RunTimeSeriesKey(DataSourceType dsType, VariableType varType, SamplingInfo samplingInfo, UnitType unitType) {
		super(dsType + "/" + varType + ":" + samplingInfo,
				varType,
				dsType, 
				samplingInfo, 
				unitType);
		// Same text as the full name up to the colon, e.g. source/variable.
		nameWithoutSamplingInfo = dsType + "/" + varType;
	}		

	public String getNameWithoutSamplingInfo() {
		return nameWithoutSamplingInfo;
	}	
}
