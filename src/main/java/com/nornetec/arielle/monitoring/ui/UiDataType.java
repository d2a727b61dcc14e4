/*
 * Contract for one kind of UI value. The source series are picked from the map once, then a value
 * of type T is read per sample index, with a list of component numbers to skip.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.List;
import java.util.Map;

public interface UiDataType<T> {
	public List<Series> selectSuitableSourceSeries(Map<SeriesKey, Series> seriesMap);
	public T getSample(int sampleIndex, List<Series> selectedSeriesList, List<Integer> gpusToIgnore);
	public UnitType getUnitType();
	public VariableType getVariableType();
}
