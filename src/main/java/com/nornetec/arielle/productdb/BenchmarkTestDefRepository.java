/*
 * Declares read access to benchmark product definitions: a test's preset and settings templates,
 * its score formulas, a version's DLC definitions, settings templates by resource name, and a load
 * of the whole product database.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.SettingsTemplate;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public interface BenchmarkTestDefRepository {

	BenchmarkTest get(BenchmarkTestKey benchmarkTestKey);

	@Deprecated
	ImmutableList<WorkloadSetTemplate> findWorkloadSetRuns(BenchmarkTestKey benchmarkTestKey);

	@Deprecated
	PresetTemplate findPresetRuns(BenchmarkTestKey benchmarkTestKey);

	ImmutableList<DlcDefinition> findDlcDefinitions(ProductVersionKey productVersionKey);

	ProductDb loadFullDb();

	/**
	 * Marked non-null: an implementation reports a missing formula set by throwing rather than by
	 * returning null.
	 */
	@Nonnull
	ScoreFormulas findScoreFormulas(BenchmarkTestKey benchmarkTestKey);

	SettingsTemplate getSettingsTemplate(String resource);

}
