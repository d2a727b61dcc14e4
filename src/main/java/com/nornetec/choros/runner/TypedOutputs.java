/*
 * Holds a series of values for one ResultType, tagged TYPED_LOOP_RESULTS, resolving and writing
 * the result type the same way as the single-value typed output. The array is cloned by both
 * constructors, by setValues and by getValues, so callers never share it with this object. After
 * the no-arg constructor, values stays null until setValues runs.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.ResultType;

import java.util.Arrays;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TypedOutputs extends WorkloadOutput
{
	private ResultType resultType;
	private double[] values;

	public TypedOutputs()
	{
		super(WorkloadOutputType.TYPED_LOOP_RESULTS);
	}

	@JsonCreator
	public TypedOutputs(@JsonProperty("resultType") String resultType, @JsonProperty("values") double[] values)
	{
		this();

		// A name ending in "C" is expanded to end in "CUSTOM"
		if (resultType.endsWith("C")) {
			resultType = resultType + "USTOM";
		}

		this.resultType = TestDb.findResultTypeByJavaConstantName(resultType);

		if (this.resultType == UnknownResultType.UNKNOWN) {
			this.resultType = TestDb.getResultTypeByCamelCaseName(resultType);
		}

		// JSON without a values field throws NullPointerException at clone, as does a null
		// resultType at endsWith above.
		this.values = values.clone();
	}

	public TypedOutputs(ResultType resultType, double[] values)
	{
		this();
		this.resultType = resultType;
		this.values = values.clone();
	}

	/**
	 * Values are compared element by element with Arrays.equals, and result types by identity.
	 */
	@Override public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		TypedOutputs that = (TypedOutputs)o;

		if (!Arrays.equals(values, that.values))
		{
			return false;
		}
		if (resultType != that.resultType)
		{
			return false;
		}

		return true;
	}

	/**
	 * Arrays.hashCode is widened to long before the fold, which leaves nonnegative hashes
	 * unchanged and inverts the bits of negative ones, e.g. -1 contributes 0. A null resultType
	 * throws NullPointerException.
	 */
	@Override public int hashCode()
	{
		int result;
		long temp;
		result = resultType.hashCode();
		temp = Arrays.hashCode(values);
		result = 31 * result + (int)(temp ^ (temp >>> 32));
		return result;
	}


	public double[] getValues()
	{
		return values.clone();
	}

	@JsonIgnore
	public ResultType getResultType() { return resultType; }

	@JsonProperty("resultType")
	public String getCamelCaseResultType() { return resultType.getCamelCaseName(); }

	public void setResultType(ResultType resultType) { this.resultType = resultType; }

	public void setValues(double[] values)
	{
		this.values = values.clone();
	}

	@Override public String toString()
	{
		return "TypedOutput{" + "resultType=" + resultType + ", values=" + Arrays.toString(values) + '}';
	}
}
