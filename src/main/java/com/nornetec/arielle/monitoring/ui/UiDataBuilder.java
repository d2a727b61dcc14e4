/*
 * Turns monitoring data into per-sample UI values for one UiDataType. build first asks the data
 * type to pick its source series, then lets UiDataSampleFilter walk the samples inside the kept
 * event windows. For each kept sample, it reads a value from the selected series and passes it,
 * with the builder, index and contracted time, to the caller's OutputSampleDelegate. When that
 * delegate returns false, the walk stops.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiDataBuilder<T> {
	private static final Logger logger = LoggerFactory.getLogger(UiDataBuilder.class);
	
	public final MonitoringData data;
	public final UiDataParameters<T> parameters;
	/**
	 * Component numbers handed to the data type only for GPU variable types, so those series are
	 * left out of the value.
	 */
	public final List<Integer> gpusToIgnore;
	
	public UiDataBuilder(UiDataParameters parameters, MonitoringData data, List<Integer> gpusToIgnore) {
		this.parameters = parameters;
		this.data = data;
		this.gpusToIgnore = gpusToIgnore;
	}
	
	public void build(final OutputSampleDelegate<T> output) {
		// Selection runs once per build, and the same list is reused for every sample.
		final List<Series> selectedSeries = parameters.UiDataType.selectSuitableSourceSeries(data.getSeriesMap());
		logger.trace("Found {} out of {} series that match required UiDataType {}", selectedSeries.size(), data.getSeriesMap().size(), parameters.UiDataType);
		
		// With no matching series nothing is emitted and the filter never runs, so the delegate is
		// not called at all.
		if (selectedSeries.size() > 0) {
			UiDataSampleFilter sampleFilter = new UiDataSampleFilter(parameters, data);
			sampleFilter.filter(new UiDataSampleFilter.UiDataSampleDelegate() {
				
				@Override
				public boolean sample(int sampleIndex, double timeSeconds) {
					// Only these six GPU variable types get the ignore list; any other type
					// receives an empty list, so no component is skipped.
					boolean isGpuType = parameters.UiDataType.getVariableType() == VariableType.GPU_LOAD ||
							parameters.UiDataType.getVariableType() == VariableType.GPU_CORE_CLOCK ||
							parameters.UiDataType.getVariableType() == VariableType.GPU_MEMORY_CLOCK ||
							parameters.UiDataType.getVariableType() == VariableType.GPU_SHADER_FREQUENCY ||
							parameters.UiDataType.getVariableType() == VariableType.GPU_TEMPERATURE ||
							parameters.UiDataType.getVariableType() == VariableType.GPU_TIME;
					T value = parameters.UiDataType.getSample(sampleIndex, selectedSeries, isGpuType ? gpusToIgnore : ImmutableList.<Integer>of());
					// A false result is passed back to the filter, which ends the walk at this
					// sample.
					return output.sample(UiDataBuilder.this, sampleIndex, timeSeconds, value);
				}
			});
		}
	}
	
	public VariableType getVariableType() {
		return parameters.UiDataType.getVariableType();
	}
	
	public UnitType getUnitType() {
		return parameters.UiDataType.getUnitType();
	}
	
	public UiDataType getUiDataType() {
		return parameters.UiDataType;
	}
	
	/**
	 * Receives each kept sample; returning false stops further samples.
	 */
	public interface OutputSampleDelegate<T> {
		boolean sample(UiDataBuilder builder, int sampleIndex, double timeSeconds, T value);
	}
}
