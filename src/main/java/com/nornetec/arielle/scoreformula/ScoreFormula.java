/*
 * Computes the scores of a benchmark run and returns them either as a whole map keyed by result
 * type or one at a time by base type.
 */
package com.nornetec.arielle.scoreformula;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.collect.ImmutableMap;

public interface ScoreFormula {

  ImmutableMap<ResultType, BenchmarkResult> getResults();

  BenchmarkResult getResult(ResultBaseType baseType);

}
