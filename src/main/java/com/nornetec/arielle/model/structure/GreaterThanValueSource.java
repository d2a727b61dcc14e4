/*
 * Branches on a numeric comparison: the incoming value, possibly overridden from the environment
 * and converted to match the configured value, is tested against that configured value, and either
 * the then or the else source produces the result.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.SettingType;

import java.util.Map;

public class GreaterThanValueSource extends ValueSource {

	@JsonProperty("then")
	ValueSource		doThen;
	@JsonProperty("else")
	ValueSource		doElse;
	SettingType		comparisonValueFromEnv;
	Object			value;

	@Override
	public Object valueFor(Object value, Map<SettingType, String> env) {

		Object v = convertType(this.value, valueOrOverride(value, env));

		// Both sides must be numbers, and the incoming one must be strictly greater; equality or
		// any non-numeric side falls to else. For example, configured 5 with incoming 7 selects
		// then.
		if(v instanceof Number && this.value instanceof Number && Double.compare(((Number) v).doubleValue(), ((Number) this.value).doubleValue()) > 0) {
			return doThen.valueFor(value, env);
		} else
			return doElse.valueFor(value, env);
	}

	@Override
	public SettingType getComparisonValueFromEnv() {
		return comparisonValueFromEnv;
	}

	public void setComparisonValueFromEnv(SettingType comparisonValueFromEnv) {
		this.comparisonValueFromEnv = comparisonValueFromEnv;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
