/*
 * Gives UI data types a default series selection: keep each series in the map for which the
 * subclass's isMatch is true, and hand back at most one. When several match, a warning is logged
 * and only the first is returned.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDataType<T> implements UiDataType<T> {
	private static final Logger logger = LoggerFactory.getLogger(AbstractDataType.class);

	@Override
	public List<Series> selectSuitableSourceSeries(Map<SeriesKey, Series> seriesMap) {
		Collection<Series> seriesList = seriesMap.values();
		List<Series> suitableSeries = new ArrayList<>();

		for (Series s : seriesList) {
			if (isMatch(s)) {
				suitableSeries.add(s);
			}			
		}
		
		// Which series counts as first follows the map's value iteration order, so with several
		// matches the choice depends on the map implementation.
		if (suitableSeries.size() > 1) {
			logger.warn("More than one series matching series " + getUnitType() + " and " + getVariableType() +  ". Using only the first, ignoring rest.");
			List<Series> singleSeries = new ArrayList<>();
			singleSeries.add(suitableSeries.get(0));
			return singleSeries;
		}
		
		return suitableSeries;
		
		
	}
	
	protected abstract boolean isMatch(Series s);
		
}
