/*
 * Identifies a frame-rate series by data source, variable type and sampling info, naming it
 * source/variable:sampling and taking its unit from the variable type's single unit type.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class TimeSeriesKey  extends AbstractSeriesKey {
	/**
	 * Frame-rate variable types this key is listed for; the constructor accepts any varType.
	 */
	public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(
			VariableType.FRAMES_PER_SECOND,
			VariableType.EMULATED_FRAMES_PER_SECOND
			);

	public TimeSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
		super(dsType + "/" + varType + ":" + samplingInfo.toString(),
				varType,
				dsType, 
				samplingInfo, 
				varType.getSingleUnitType());
		
	}

}
