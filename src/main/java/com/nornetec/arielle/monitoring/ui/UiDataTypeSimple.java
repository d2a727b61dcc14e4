/*
 * Reads one numeric value per sample from the single series that matches the variable type, unit
 * and data variant exactly. Selection goes through AbstractDataType, so at most one series is used
 * and extra matches are dropped with a warning.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.List;

public class UiDataTypeSimple extends AbstractDataType<Double> {
	private final DataVariant variant;
	UnitType seriesUnit;
	VariableType variableType;
	
	public UiDataTypeSimple(UnitType seriesUnit, VariableType variableType) {
		// RAW is the default variant, so processed variants need the three-argument constructor.
		this(seriesUnit, variableType, DataVariant.RAW);
	}
	
	public UiDataTypeSimple(UnitType seriesUnit, VariableType variableType, DataVariant variant) {
		this.seriesUnit = seriesUnit;
		this.variableType = variableType;
		this.variant = variant;
	}

	@Override
	protected boolean isMatch(Series s) {
		// All three must be equal by reference, so a series of the same variable in another unit
		// or variant is not picked.
		return s.getVariableType() == variableType && s.getSeriesUnit() == seriesUnit && s.getDataVariant() == variant;
	}

	@Override
	public Double getSample(int sampleIndex, List<Series> seriesList, List<Integer> componentsToIgnore) {
		// Selection gives at most one series and the builder calls this only when there is one; an
		// empty or longer list throws.
		if (seriesList.size() != 1) {
			throw new IllegalArgumentException("Can only handle single series");
		}
		
		// Reads through getDoubleValue, so the series must hold numeric data at this index.
		return seriesList.get(0).getDoubleValue(sampleIndex);
	}

	@Override
	public UnitType getUnitType() {
		return seriesUnit;
	}

	@Override
	public VariableType getVariableType() {
		return variableType;
	}

	@Override
	public String toString() {
		return "UiDataTypeSimple{" +
				"variant=" + variant +
				", seriesUnit=" + seriesUnit +
				", variableType=" + variableType +
				'}';
	}
}
