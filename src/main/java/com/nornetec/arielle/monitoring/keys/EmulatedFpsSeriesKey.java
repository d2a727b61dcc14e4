/*
 * Builds keys for emulated frame-rate series; the no-argument form gives a default benchmark key
 * with event sampling.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class EmulatedFpsSeriesKey extends AbstractSeriesKey {

	public static ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList
			.of(VariableType.EMULATED_FRAMES_PER_SECOND);

	/**
	 * Defaults to BENCHMARK, EMULATED_FRAMES_PER_SECOND and event sampling, so the unit is
	 * FRAMES_PER_SECOND and the name contains "/EmulatedFramesPerSecond:".
	 */
	public EmulatedFpsSeriesKey() {
		this(new SamplingInfo(SamplingInfoTypeEnum.EVENT), DataSourceType.BENCHMARK,
				VariableType.EMULATED_FRAMES_PER_SECOND);
	}

	/**
	 * samplingInfo must be non-null, since toString is called on it.
	 */
	public EmulatedFpsSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
		super(dsType + "/" + varType + ":" + samplingInfo.toString(), varType, dsType, samplingInfo,
				varType.getSingleUnitType());
	}
}
