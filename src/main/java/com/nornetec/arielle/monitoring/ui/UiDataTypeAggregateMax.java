/*
 * Produces, per sample, the largest value across all series of one source variable type, reported
 * under its own unit and variable type. It replaces AbstractDataType's single-series selection
 * with one that takes every series of the source type, and it requires all of them to share one
 * sampling info. Each sample skips series whose third name segment is a listed component number,
 * and it ignores NaN values.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UiDataTypeAggregateMax extends AbstractDataType<Double> {
	private final UnitType unitType;
	private final VariableType variableType;
	private final VariableType sourceVariableType;
	
	public UiDataTypeAggregateMax(UnitType unitType, VariableType varType, VariableType sourceVariableType) {
		this.unitType = unitType;
		this.sourceVariableType = sourceVariableType;
		this.variableType = varType;
	}

	@Override
	public String toString() {
		return "UiDataTypeAggregateMax{" +
				"unitType=" + unitType +
				", variableType=" + variableType +
				", sourceVariableType=" + sourceVariableType +
				'}';
	}

	@Override
	protected boolean isMatch(Series s) {
		return false;
	}
	
	@Override
	public List<Series> selectSuitableSourceSeries(Map<SeriesKey, Series> seriesMap) {
		Collection<Series> seriesList = seriesMap.values();
		List<Series> suitableSeries = new ArrayList<>();

		for (Series s : seriesList) {
			// Only the variable type is compared, so series of any unit or data variant are
			// aggregated together.
			if (s.getVariableType() == sourceVariableType) {
				suitableSeries.add(s);
			}	
		}

		// Throws if the matched series differ in sampling info; an empty match passes and gives an
		// empty list.
		EnsureSingleSamplingInfo(suitableSeries);

		return suitableSeries;
	}
	
	@Override
	public Double getSample(int sampleIndex, List<Series> seriesList, List<Integer> componentsToIgnore) {
		// Stays NaN when every series is ignored or holds NaN at this index.
		double max = Double.NaN;
		for (Series series : seriesList) {
			int number = -1;
			try {
				// For a name a/b/3 the component is 3. Names with fewer than three segments or a
				// non-number there leave -1, which is skipped only if the ignore list holds -1.
				number = Integer.parseInt(series.getName().split("/")[2]);
			} catch (Exception e) {
				// series name carries no component number; keep -1
			}
			
			if (componentsToIgnore.contains(number)) {
				continue;
			}
			
			double value = series.getDoubleValue(sampleIndex);
			// Example: values 40, NaN and 55 give 55; a NaN seed is replaced by the first real
			// value.
			if (!Double.isNaN(value) && (Double.isNaN(max) || max < value)) {
				max = value;
			}
		}
		return max;
	}
	
	private static void EnsureSingleSamplingInfo(List<Series> seriesList) {
		if (seriesList.size() == 0)
			return;

		Set<SamplingInfo> samplingInfos = new HashSet<SamplingInfo>();
		
		for (Series s : seriesList) {
			samplingInfos.add(s.getSamplingInfo());
		}
		
		// Two or more distinct sampling infos reject the whole selection.
		if (samplingInfos.size() > 1) {
			throw new IllegalArgumentException("Can't handle multiple different sampling infos " + samplingInfos.size());
		}
		
		if (samplingInfos.size() == 0) {
			throw new IllegalArgumentException("No samplingInfos found");
		}
	}

	public String getName() {
		return variableType.getName();
	}
	
	@Override
	public UnitType getUnitType() {
		return unitType;
	}
	
	@Override
	public VariableType getVariableType() {
		return variableType;
	}

	/**
	 * Returns a fresh UNKNOWN sampling info on each call, not one taken from the source series.
	 */
	public SamplingInfo getSamplingInfo() {
		return new SamplingInfo(SamplingInfoTypeEnum.UNKNOWN);
	}
}
