/*
 * Holds one result type with its numeric score as a mutable bean, and turns a map of result types
 * to scores into an immutable list of such beans. Jackson can build it through the no-argument
 * constructor and setters, and it ignores JSON properties it does not know. Equality and hashing
 * use both fields.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * One sub score of a device result: its result type and value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubScoreJson {
	private ResultType resultType;
	private double score;

	/**
	 * Leaves resultType null and score 0 until the setters fill them, which is how a deserializer
	 * builds it.
	 */
	public SubScoreJson() {
	}

	public SubScoreJson(ResultType resultType, double score) {
		this.resultType = resultType;
		this.score = score;
	}

	/**
	 * Makes one bean per entry in the map's iteration order, which for an ImmutableMap is
	 * insertion order. An empty map gives an empty list.
	 */
	public static ImmutableList<SubScoreJson> listOf(ImmutableMap<ResultType, Score> scores) {
		ImmutableList.Builder<SubScoreJson> builder = ImmutableList.builder();
		for (Map.Entry<ResultType, Score> entry : scores.entrySet()) {
			builder.add(new SubScoreJson(entry.getKey(), entry.getValue().getValue()));
		}
		return builder.build();
	}

	public ResultType getResultType() {
		return resultType;
	}

	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SubScoreJson)) return false;
		SubScoreJson that = (SubScoreJson) o;
		// Double.compare treats two NaN scores as equal and tells 0.0 from -0.0, which matches the
		// boxed Double that hashCode hashes.
		return Double.compare(score, that.score) == 0 && Objects.equal(resultType, that.resultType);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(resultType, score);
	}

	@Override
	public String toString() {
		return "SubScoreJson{resultType=" + resultType + ", score=" + score + '}';
	}
}
