/*
 * A key made of a pass index and a result type, with export and UI names.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.ResultType;

public interface PassResultTypeKey {

	int getPassIndex();

	String getExportName();

	String getUiName();

	ResultType getResultType();

}
