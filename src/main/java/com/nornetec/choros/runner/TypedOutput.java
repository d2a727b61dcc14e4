/*
 * Holds one typed benchmark result, a ResultType with a value and a deviation plus optional
 * checksum, warning, vendor and command-buffer text, tagged TYPED_RESULT. From JSON the result
 * type arrives as a string and is resolved through TestDb, first as a Java constant name and then
 * as a camel-case name; on writing it is emitted under resultType as the camel-case name, which
 * that fallback can read back. Null properties are left out of the JSON. equals and hashCode use
 * only result type, value and deviation.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadType;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TypedOutput extends WorkloadOutput
{
	private ResultType resultType;
	private double value;
	private double deviation;
	private String checksum;
	private String warning;
	private String vendor;
	private String usedSecondaryCommandBuffers;

	public TypedOutput()
	{
		super(WorkloadOutputType.TYPED_RESULT);
	}

	@SuppressWarnings("unused")
	private static WorkloadType workloadType = WorkloadType.VRMARK_LATENCY_DISPLAY_DEFAULT;

	/**
	 * A null resultType string throws NullPointerException at endsWith, before any lookup.
	 */
	@JsonCreator
	public TypedOutput(@JsonProperty("resultType") String resultType, @JsonProperty("value") double value, @JsonProperty("deviation") double deviation)
	{
		this();

		// A name ending in "C" is expanded to end in "CUSTOM"
		if (resultType.endsWith("C")) {
			resultType = resultType + "USTOM";
		}

		this.resultType = TestDb.findResultTypeByJavaConstantName(resultType);

		// The retry uses the already-extended string, so a camel-case name ending in C is also
		// looked up with USTOM appended, e.g. fooC as fooCUSTOM.
		if (this.resultType == UnknownResultType.UNKNOWN) {
			this.resultType = TestDb.getResultTypeByCamelCaseName(resultType);
		}


		this.value = value;
		this.deviation = deviation;
	}

	/**
	 * Takes an already resolved ResultType, so no TestDb lookup or name adjustment happens.
	 */
	public TypedOutput(ResultType resultType, double value, double deviation)
	{
		this();
		this.resultType = resultType;
		this.value = value;
		this.deviation = deviation;
	}


	public TypedOutput(ResultType resultType, double value, double deviation, String checksum)
	{
		this();
		this.resultType = resultType;
		this.value = value;
		this.deviation = deviation;
		this.checksum = checksum;
	}

	/**
	 * Doubles go through Double.compare, so NaN equals NaN while 0.0 and -0.0 differ; result types
	 * are compared by identity, and checksum, warning, vendor and command-buffer text play no
	 * part.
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

		TypedOutput that = (TypedOutput)o;

		if (Double.compare(that.deviation, deviation) != 0)
		{
			return false;
		}
		if (Double.compare(that.value, value) != 0)
		{
			return false;
		}
		if (resultType != that.resultType)
		{
			return false;
		}

		return true;
	}

	@Override public int hashCode()
	{
		int result;
		long temp;
		// A null resultType, as after the no-arg constructor with no setter call, throws
		// NullPointerException here. The doubles are folded from doubleToLongBits, matching the
		// Double.compare test in equals.
		result = resultType.hashCode();
		temp = Double.doubleToLongBits(value);
		result = 31 * result + (int)(temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(deviation);
		result = 31 * result + (int)(temp ^ (temp >>> 32));
		return result;
	}


	public double getDeviation()
	{
		return deviation;
	}

	public double getValue()
	{
		return value;
	}

	@JsonIgnore
	public ResultType getResultType() { return resultType; }

	@JsonProperty("resultType")
	public String getCamelCaseResultType() { return resultType.getCamelCaseName(); }

	public void setDeviation(double deviation)
	{
		this.deviation = deviation;
	}

	public void setResultType(ResultType resultType) { this.resultType = resultType; }

	public void setValue(double value)
	{
		this.value = value;
	}

	/**
	 * Jackson names this property checkSum from the getter, while setChecksum maps to checksum.
	 */
	public String getCheckSum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	public void setWarning(String warning)
	{
		this.warning = warning;
	}

	public String getWarning()
	{
		return warning;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	public String getVendor()
	{
		return vendor;
	}

	public String getUsedSecondaryCommandBuffers()
	{
		return usedSecondaryCommandBuffers;
	}

	public void setUsedSecondaryCommandBuffers(String usedSecondaryCommandBuffers)
	{
		this.usedSecondaryCommandBuffers = usedSecondaryCommandBuffers;
	}

	/**
	 * Prints only the three fields that equals compares.
	 */
	@Override public String toString()
	{
		return "TypedOutput{" + "resultType=" + resultType + ", value=" + value + ", deviation=" + deviation + '}';
	}
}
