/*
 * Holds the score formulas of one benchmark test family keyed by test-and-preset type, and
 * converts to and from a JSON object whose keys are the types' Java constant names.
 */
package com.nornetec.arielle.productdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class BenchmarkTestFamilyScoreFormulas {
	ImmutableMap<TestAndPresetType, ScoreFormulas> scoreFormulas;

	/**
	 * Jackson passes the whole JSON object as a map; each key is resolved through TestDb, and
	 * build throws if two keys resolve to the same type.
	 */
	@JsonCreator
	public BenchmarkTestFamilyScoreFormulas(Map<String, ScoreFormulas> scoreFormulasMap) {
		ImmutableMap.Builder<TestAndPresetType, ScoreFormulas> formulasBuilder = ImmutableMap.builder();
		for (Map.Entry<String, ScoreFormulas> entry : scoreFormulasMap.entrySet()) {
			formulasBuilder.put(TestDb.getTestByJavaConstantName(entry.getKey()), entry.getValue());
		}
		scoreFormulas = formulasBuilder.build();
	}

	@JsonValue
	public Map<String, ScoreFormulas> toJson() {
		ImmutableMap.Builder<String, ScoreFormulas> formulasBuilder = ImmutableMap.builder();
		for (Map.Entry<TestAndPresetType, ScoreFormulas> entry : scoreFormulas.entrySet()) {
			formulasBuilder.put(entry.getKey().getJavaConstantName(), entry.getValue());
		}
		return formulasBuilder.build();
	}

	/**
	 * Throws instead of returning null for a type the file did not list.
	 */
	public ScoreFormulas getFormulas(TestAndPresetType test) {
		if (scoreFormulas.containsKey(test)) {
			return scoreFormulas.get(test);
		} else {
			throw new RuntimeException(
					"this benchmark test family score formula repository does not contain formulas for "
							+ test.getJavaConstantName());
		}
	}

}
