package com.nornetec.arielle.model.testdbloaders;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.ResultType;

/**
 * Holds only the unknown result type, so code needing it avoids loading every benchmark family.
 */
public final class UnknownResultType {
	// The unknown family must be loaded before the constant below is looked up.
	static {
		TestDb.load(BenchmarkTestFamily.UNKNOWN);
	}

	public static final ResultType UNKNOWN =
			TestDb.getResultTypeByJavaConstantName("UNKNOWN");
}
