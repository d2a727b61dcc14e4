/*
 * Reads one value per sample as text, from the single series matching the variable type, unit and
 * data variant exactly. Selection goes through AbstractDataType, which keeps at most one match.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.List;

public class UiDataTypeText extends AbstractDataType<String> {
	private final DataVariant variant;
	UnitType seriesUnit;
	VariableType variableType;
	
	public UiDataTypeText(UnitType seriesUnit, VariableType variableType) {
		// Defaults to the RAW variant.
		this(seriesUnit, variableType, DataVariant.RAW);
	}
	
	public UiDataTypeText(UnitType seriesUnit, VariableType variableType, DataVariant variant) {
		this.seriesUnit = seriesUnit;
		this.variableType = variableType;
		this.variant = variant;
	}

	@Override
	protected boolean isMatch(Series s) {
		// A series must match all three by reference; the same variable in another unit or variant
		// is skipped.
		return s.getVariableType() == variableType && s.getSeriesUnit() == seriesUnit && s.getDataVariant() == variant;
	}

	@Override
	public String getSample(int sampleIndex, List<Series> seriesList, List<Integer> componentsToIgnore) {
		// Exactly one series is required; the builder only calls this when selection found one.
		if (seriesList.size() != 1) {
			throw new IllegalArgumentException("Can only handle single series");
		}
		
		// Uses getValue rather than getDoubleValue, so the stored string is returned unconverted.
		return seriesList.get(0).getValue(sampleIndex);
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
		return "UiDataTypeText{" +
				"variant=" + variant +
				", seriesUnit=" + seriesUnit +
				", variableType=" + variableType +
				'}';
	}
}
