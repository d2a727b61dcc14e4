package com.nornetec.arielle.model.testdbloaders;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;

/**
 * Loads only the unknown family, so this is lighter than going through AllTestAndPresetTypes for
 * the unknown pair.
 */
public final class UnknownTestAndPresetType {
	// The unknown family must be loaded before the constant below is looked up.
	static {
		TestDb.load(BenchmarkTestFamily.UNKNOWN);
	}

	public static final TestAndPresetType UNKNOWN =
			TestDb.getTest(BenchmarkTestFamily.UNKNOWN, Preset.UNKNOWN);
}
