/*
 * Derives a key for a variant of an existing series: the name is variant name, slash, original
 * name, and all other properties are copied from the original, which stays reachable through
 * origSeriesKey.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.SeriesKey;

public class VariantSeriesKey  extends AbstractSeriesKey {
	public final SeriesKey origSeriesKey;
	
	public VariantSeriesKey(DataVariant variant, SeriesKey seriesKey) {
		super(variant.getName() + "/" + seriesKey.getName(), 
				variant,
				seriesKey.getVariableType(), 
				seriesKey.getDataSourceType(), 
				seriesKey.getSamplingInfo(), 
				seriesKey.getSeriesUnit());
		origSeriesKey = seriesKey;
	}
}
