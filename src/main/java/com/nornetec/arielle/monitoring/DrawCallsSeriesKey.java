/*
 * Keys the draw-calls-per-frame series. The no-argument constructor fills in event sampling and
 * the benchmark source.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.monitoring.keys.AbstractSeriesKey;
import com.google.common.collect.ImmutableList;

public class DrawCallsSeriesKey extends AbstractSeriesKey
{

	public static ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(VariableType.DRAWCALLS_PER_FRAME);

	public DrawCallsSeriesKey()
	{
		this(new SamplingInfo(SamplingInfoTypeEnum.EVENT), DataSourceType.BENCHMARK, VariableType.DRAWCALLS_PER_FRAME);
	}

	public DrawCallsSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType)
	{
		// The key text is built as source/variable:sampling from each part's toString, and the
		// unit type comes from the variable type.
		super(dsType + "/" + varType + ":" + samplingInfo.toString(), varType, dsType, samplingInfo, varType.getSingleUnitType());
	}
}
