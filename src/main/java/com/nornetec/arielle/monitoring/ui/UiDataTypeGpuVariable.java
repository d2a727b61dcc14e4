/*
 * Reads one GPU variable's value per sample from a single series. AbstractDataType selects that
 * series by variable type alone, and the unit reported is the variable type's single unit type.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.List;

public class UiDataTypeGpuVariable extends AbstractDataType<Double> {
	public UiDataTypeGpuVariable(VariableType variableType) {
		this.variableType = variableType;
	}

	VariableType variableType;

	@Override
	protected boolean isMatch(Series s) {
		// Any unit or data variant qualifies; with several matches, AbstractDataType keeps only
		// the first.
		return s.getVariableType() == variableType;
	}

	@Override
	public Double getSample(int sampleIndex, List<Series> seriesList, List<Integer> componentsToIgnore) {
		// AbstractDataType yields at most one series, and UiDataBuilder calls this only when the
		// list is non-empty; other callers must pass exactly one.
		if (seriesList.size() != 1) {
			throw new IllegalArgumentException("Can only handle single series");
		}

		return seriesList.get(0).getDoubleValue(sampleIndex);
	}

	@Override
	public UnitType getUnitType() {
		return variableType.getSingleUnitType();
	}

	@Override
	public VariableType getVariableType() {
		return variableType;
	}

	@Override
	public String toString() {
		return "UiDataTypeGpuVariable{" +
				"variableType=" + variableType +
				'}';
	}
}
