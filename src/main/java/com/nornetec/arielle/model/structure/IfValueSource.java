package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.SettingType;

import java.util.Map;

/**
 * Chooses the then or else branch depending on whether the overridden value
 * equals the incoming value.
 */
public class IfValueSource extends ValueSource {

	@JsonProperty("then")
	ValueSource		doThen;
	@JsonProperty("else")
	ValueSource		doElse;
	SettingType		comparisonValueFromEnv;
	Object			value;

	@Override
	public Object valueFor(Object value, Map<SettingType, String> env) {
		Object v = valueOrOverride(this.value, env);

		// The configured value, or its override from the environment, is compared with the
		// incoming value.
		if(v.equals(value)) {
			return doThen.valueFor(value, env);
		} else
			return doElse.valueFor(value, env);
	}

	@Override
	public SettingType getComparisonValueFromEnv() {
		return comparisonValueFromEnv;
	}

	public Object getValue() {
		return value;
	}

	public void setComparisonValueFromEnv(SettingType comparisonValueFromEnv) {
		this.comparisonValueFromEnv = comparisonValueFromEnv;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
