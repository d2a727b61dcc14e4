/*
 * Immutable key that pairs a pass index with a result type, fit for hash maps because equals and
 * hashCode use both fields. The export and UI names are read from the result type.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Objects;

public class PassResultTypeKeyImpl implements PassResultTypeKey {

	private final int passIndex;
	private final ResultType resultType;

	/**
	 * The default key uses pass index -1 and the UNKNOWN result type.
	 */
	public PassResultTypeKeyImpl() {
		this(-1, UnknownResultType.UNKNOWN);
	}

	public PassResultTypeKeyImpl(int passIndex, ResultType resultType) {
		this.passIndex = passIndex;
		this.resultType = resultType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Subclass instances pass this check, and result types are compared by reference below.
		if (!(o instanceof PassResultTypeKeyImpl))
			return false;

		PassResultTypeKeyImpl that = (PassResultTypeKeyImpl) o;

		if (passIndex != that.passIndex)
			return false;
		if (resultType != that.resultType)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = passIndex;
		result = 31 * result + (resultType != null ? resultType.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).addValue(passIndex).addValue(resultType).toString();
	}

	@Override
	public int getPassIndex() {
		return passIndex;
	}

	/**
	 * Delegates to the result type, so a key built with a null type throws NullPointerException
	 * here and in getUiName, though hashCode tolerates null.
	 */
	@Override
	public String getExportName() {
		return getResultType().getXmlExportName();
	}

	@Override
	public String getUiName() {
		return getResultType().getUiName();
	}

	@Override
	public ResultType getResultType() {
		return resultType;
	}

}
