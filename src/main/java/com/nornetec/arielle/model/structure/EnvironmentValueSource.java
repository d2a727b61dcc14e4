/*
 * Produces a setting value from the environment: without array, the incoming value goes through
 * valueOrOverride; with array, each incoming element is converted alongside the environment entry
 * at the same index.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.SettingType;

import java.util.Map;

public class EnvironmentValueSource extends ValueSource {

	@JsonProperty
	SettingType		comparisonValueFromEnv;

	@JsonProperty
	Object			value;
	/**
	 * Specify an array of SettingTypes that will be used to map incoming values
	 */
	@JsonProperty
	SettingType[]	array;

	@Override
	public Object valueFor(Object value, Map<SettingType, String> env) {
		if(array != null) {
			Object[] v = null;

			Object[] valueArr = (Object[]) value;

			// The result array keeps the incoming array's runtime element type, so an Integer[]
			// input yields an Integer[] of array.length entries.
			if(valueArr instanceof Integer[])
				v = new Integer[array.length];
			else if(valueArr instanceof Double[])
				v = new Double[array.length];
			else if(valueArr instanceof String[])
				v = new String[array.length];
			else if(valueArr instanceof Object[])
				v = new Object[array.length];

			// Element i is paired with the environment entry for array[i], so the incoming array
			// must hold at least array.length elements.
			for(int i = 0; i < array.length; i++) {
				v[i] = convertType(valueArr[i], env.get(array[i]));
			}

			return v;
		} else
			return valueOrOverride(value, env);
	}

	@Override
	public SettingType getComparisonValueFromEnv() {
		return comparisonValueFromEnv;
	}

}
