package com.nornetec.arielle.model.testdbloaders;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.ResultType;

/**
 * Result types that code names directly. Unlike AllTestAndPresetTypes, this loads no families
 * beyond the unknown one: a named type resolves from the families loaded when this class is first
 * used, and is UNKNOWN when its family is not among them.
 */
public final class AllResultTypes {
	public static final ResultType UNKNOWN = UnknownResultType.UNKNOWN;

	/**
	 * Looked up once, when this class is initialized; loading the family later does not change
	 * this constant.
	 */
	public static final ResultType PCMA_WORK_SCORE =
			TestDb.findResultTypeByJavaConstantName("PCMA_WORK_SCORE");
}
