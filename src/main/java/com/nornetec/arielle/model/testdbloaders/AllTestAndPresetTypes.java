/*
 * Exposes named TestAndPresetType constants, each filled by looking up one benchmark family and
 * preset pair in TestDb. The static block runs TestDb.loadAllBenchmarkTests() first, and only then
 * are the field initializers evaluated. The class holds no state of its own beyond these final
 * references. Callers only read the fields, and the first read of any field triggers the whole
 * load and every lookup below in a single class initialization.
 */
package com.nornetec.arielle.model.testdbloaders;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;

/**
 * Every field is a reference returned by a method call, not a compile-time constant, so it is
 * never inlined into callers. Touching any one field therefore initializes the class, which loads
 * the full test database and runs every getTest call listed here before the value is returned.
 */
public final class AllTestAndPresetTypes {
	// The test db must be loaded before the constants below are looked up.
	static {
		// Java runs static blocks and static field initializers in the order they appear in the
		// source. This block must stay above the first field; moved below, the getTest calls would
		// run against a database that has not been loaded yet.
		TestDb.loadAllBenchmarkTests();
	}

	/**
	 * Pairs the UNKNOWN family with the UNKNOWN preset, the same arguments
	 * UnknownTestAndPresetType uses. That class loads only the UNKNOWN family, so it can supply
	 * this value without loading every benchmark family.
	 */
	public static final TestAndPresetType UNKNOWN=
			TestDb.getTest(BenchmarkTestFamily.UNKNOWN, Preset.UNKNOWN);
	/**
	 * Passes the same family and preset as PCM7_TEST_DEFAULT further down, so both fields come
	 * from identical lookup arguments.
	 */
	public static final TestAndPresetType PCM7=
			TestDb.getTest(BenchmarkTestFamily.PCM7_TEST, Preset.DEFAULT);
	public static final TestAndPresetType PCM85_WORK_TEST_ACCELERATED=
			TestDb.getTest(BenchmarkTestFamily.PCM85_WORK_TEST, Preset.ACCELERATED);
	public static final TestAndPresetType PCM8_WORK_TEST_DEFAULT=
			TestDb.getTest(BenchmarkTestFamily.PCM8_WORK_TEST, Preset.DEFAULT);
	public static final TestAndPresetType PCM85_HOME_TEST_ACCELERATED=
			TestDb.getTest(BenchmarkTestFamily.PCM85_HOME_TEST, Preset.ACCELERATED);
	public static final TestAndPresetType PCM85_HOME_BATTERY_TEST_ACCELERATED=
			TestDb.getTest(BenchmarkTestFamily.PCM85_HOME_BATTERY_TEST, Preset.ACCELERATED);
	public static final TestAndPresetType PCM8_HOME_TEST_ACCELERATED=
			TestDb.getTest(BenchmarkTestFamily.PCM8_HOME_TEST, Preset.ACCELERATED);
	public static final TestAndPresetType PCM8_HOME_TEST_CONVENTIONAL=
			TestDb.getTest(BenchmarkTestFamily.PCM8_HOME_TEST, Preset.CONVENTIONAL);
	public static final TestAndPresetType PCM85_CREATIVE_TEST_ACCELERATED=
			TestDb.getTest(BenchmarkTestFamily.PCM85_CREATIVE_TEST, Preset.ACCELERATED);
	public static final TestAndPresetType PCM85_CREATIVE_TEST_CONVENTIONAL=
			TestDb.getTest(BenchmarkTestFamily.PCM85_CREATIVE_TEST, Preset.CONVENTIONAL);
	/**
	 * One family can appear several times with different presets, so each distinct preset of
	 * ICE_STORM gets its own field and its own lookup.
	 */
	public static final TestAndPresetType ICE_STORM_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.ICE_STORM, Preset.PERFORMANCE);
	public static final TestAndPresetType ICE_STORM_EXTREME=
			TestDb.getTest(BenchmarkTestFamily.ICE_STORM, Preset.EXTREME);
	public static final TestAndPresetType ICE_STORM_UNLIMITED=
			TestDb.getTest(BenchmarkTestFamily.ICE_STORM, Preset.UNLIMITED);
	public static final TestAndPresetType ICE_STORM_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.ICE_STORM, Preset.CUSTOM);
	/**
	 * ICE_STORM_BATTERY is its own family key, not a preset of ICE_STORM, so it is looked up
	 * separately.
	 */
	public static final TestAndPresetType ICE_STORM_BATTERY_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.ICE_STORM_BATTERY, Preset.PERFORMANCE);
	public static final TestAndPresetType CLOUD_GATE_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.CLOUD_GATE, Preset.PERFORMANCE);
	public static final TestAndPresetType CLOUD_GATE_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.CLOUD_GATE, Preset.CUSTOM);
	public static final TestAndPresetType FIRE_STRIKE_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.FIRE_STRIKE, Preset.PERFORMANCE);
	/**
	 * Stress-test variants use their own family keys, such as FIRE_STRIKE_STRESS_TEST, with the
	 * preset picking Extreme, Performance or Ultra. They are separate from the plain FIRE_STRIKE
	 * entries.
	 */
	public static final TestAndPresetType FIRE_STRIKE_EXTREME_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.FIRE_STRIKE_STRESS_TEST, Preset.EXTREME);
	public static final TestAndPresetType FIRE_STRIKE_PERFORMANCE_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.FIRE_STRIKE_STRESS_TEST, Preset.PERFORMANCE);
	public static final TestAndPresetType FIRE_STRIKE_ULTRA_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.FIRE_STRIKE_STRESS_TEST, Preset.ULTRA);
	/**
	 * Uses the same family and preset arguments as DM11_TEST_PERFORMANCE further down.
	 */
	public static final TestAndPresetType DM11_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.DM11_TEST, Preset.PERFORMANCE);
	public static final TestAndPresetType FIRE_STRIKE_EXTREME=
			TestDb.getTest(BenchmarkTestFamily.FIRE_STRIKE, Preset.EXTREME);
	public static final TestAndPresetType FIRE_STRIKE_ULTRA=
			TestDb.getTest(BenchmarkTestFamily.FIRE_STRIKE, Preset.ULTRA);
	public static final TestAndPresetType SKY_DIVER_UNLIMITED=
			TestDb.getTest(BenchmarkTestFamily.SKY_DIVER, Preset.UNLIMITED);
	public static final TestAndPresetType SKY_DIVER_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.SKY_DIVER, Preset.CUSTOM);
	public static final TestAndPresetType SKY_DIVER_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.SKY_DIVER, Preset.PERFORMANCE);
	public static final TestAndPresetType SKY_DIVER_PERFORMANCE_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.SKY_DIVER_STRESS_TEST, Preset.PERFORMANCE);
	public static final TestAndPresetType FARANDOLE_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.FARANDOLE, Preset.CUSTOM);
	public static final TestAndPresetType TIME_SPY_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.TIME_SPY, Preset.PERFORMANCE);
	public static final TestAndPresetType TIME_SPY_EXTREME=
			TestDb.getTest(BenchmarkTestFamily.TIME_SPY, Preset.EXTREME);
	public static final TestAndPresetType TIME_SPY_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.TIME_SPY, Preset.CUSTOM);
	public static final TestAndPresetType TIME_SPY_EXTREME_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.TIME_SPY, Preset.CUSTOM);
	public static final TestAndPresetType TIME_SPY_PERFORMANCE_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.TIME_SPY_STRESS_TEST, Preset.PERFORMANCE);
	public static final TestAndPresetType TIME_SPY_EXTREME_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.TIME_SPY_STRESS_TEST, Preset.EXTREME);
	public static final TestAndPresetType WILD_LIFE_EXTREME=
			TestDb.getTest(BenchmarkTestFamily.WILD_LIFE, Preset.EXTREME);
	public static final TestAndPresetType NIGHT_RAID_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.NIGHT_RAID, Preset.PERFORMANCE);
	public static final TestAndPresetType NIGHT_RAID_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.NIGHT_RAID, Preset.CUSTOM);
	public static final TestAndPresetType NIGHT_RAID_PERFORMANCE_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST, Preset.PERFORMANCE);
	public static final TestAndPresetType PORT_ROYAL_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.PORT_ROYAL, Preset.PERFORMANCE);
	public static final TestAndPresetType PORT_ROYAL_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.PORT_ROYAL, Preset.CUSTOM);
	public static final TestAndPresetType PORT_ROYAL_PERFORMANCE_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST, Preset.PERFORMANCE);
	public static final TestAndPresetType NVIDIA_DLSS_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.NVIDIA_DLSS, Preset.PERFORMANCE);
	public static final TestAndPresetType NVIDIA_DLSS_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.NVIDIA_DLSS, Preset.CUSTOM);
	public static final TestAndPresetType WILD_LIFE_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.WILD_LIFE, Preset.PERFORMANCE);
	/**
	 * WILD_LIFE_SUSTAINED is a separate family key from WILD_LIFE, even though both are paired
	 * with the same PERFORMANCE and UNLIMITED presets.
	 */
	public static final TestAndPresetType WILD_LIFE_SUSTAINED_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.WILD_LIFE_SUSTAINED, Preset.PERFORMANCE);
	public static final TestAndPresetType SPEED_WAY_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.SPEED_WAY, Preset.PERFORMANCE);
	public static final TestAndPresetType SPEED_WAY_PERFORMANCE_STRESS_TEST=
			TestDb.getTest(BenchmarkTestFamily.SPEED_WAY_STRESS_TEST, Preset.PERFORMANCE);
	public static final TestAndPresetType WILD_LIFE_UNLIMITED=
			TestDb.getTest(BenchmarkTestFamily.WILD_LIFE, Preset.UNLIMITED);
	public static final TestAndPresetType WILD_LIFE_SUSTAINED_UNLIMITED=
			TestDb.getTest(BenchmarkTestFamily.WILD_LIFE_SUSTAINED, Preset.UNLIMITED);
	public static final TestAndPresetType SLING_SHOT_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.SLING_SHOT, Preset.CUSTOM);
	/**
	 * SLING_SHOT is paired with API-specific presets such as DX_11, ES_30 and ES_31, each with a
	 * separate UNLIMITED variant. That gives seven SLING_SHOT fields, counting CUSTOM.
	 */
	public static final TestAndPresetType SLING_SHOT_DX_11=
			TestDb.getTest(BenchmarkTestFamily.SLING_SHOT, Preset.DX_11);
	public static final TestAndPresetType SLING_SHOT_DX_11_UNLIMITED=
			TestDb.getTest(BenchmarkTestFamily.SLING_SHOT, Preset.DX_11_UNLIMITED);
	public static final TestAndPresetType SLING_SHOT_ES_30=
			TestDb.getTest(BenchmarkTestFamily.SLING_SHOT, Preset.ES_30);
	public static final TestAndPresetType SLING_SHOT_ES_31=
			TestDb.getTest(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31);
	public static final TestAndPresetType SLING_SHOT_ES_30_UNLIMITED=
			TestDb.getTest(BenchmarkTestFamily.SLING_SHOT, Preset.ES_30_UNLIMITED);
	public static final TestAndPresetType SLING_SHOT_ES_31_UNLIMITED=
			TestDb.getTest(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31_UNLIMITED);
	/**
	 * PCMA_WORK and PCMA_WORK_BATTERY are two family keys, each used with the DEFAULT preset.
	 */
	public static final TestAndPresetType PCMA_WORK_DEFAULT=
			TestDb.getTest(BenchmarkTestFamily.PCMA_WORK, Preset.DEFAULT);
	public static final TestAndPresetType PCMA_WORK_BATTERY_DEFAULT=
			TestDb.getTest(BenchmarkTestFamily.PCMA_WORK_BATTERY, Preset.DEFAULT);
	public static final TestAndPresetType FIRE_STRIKE_CUSTOM=
			TestDb.getTest(BenchmarkTestFamily.FIRE_STRIKE, Preset.CUSTOM);
	public static final TestAndPresetType DM11_TEST_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.DM11_TEST, Preset.PERFORMANCE);
	/**
	 * DM06_TEST and DM03_TEST are both used only with DEFAULT, while DM11_TEST and DMV_TEST are
	 * used with PERFORMANCE.
	 */
	public static final TestAndPresetType DM06_TEST_DEFAULT=
			TestDb.getTest(BenchmarkTestFamily.DM06_TEST, Preset.DEFAULT);
	public static final TestAndPresetType DM03_TEST_DEFAULT=
			TestDb.getTest(BenchmarkTestFamily.DM03_TEST, Preset.DEFAULT);
	public static final TestAndPresetType DMV_TEST_PERFORMANCE=
			TestDb.getTest(BenchmarkTestFamily.DMV_TEST, Preset.PERFORMANCE);
	/**
	 * This lookup repeats the arguments used for PCM7, so adding or changing one of the two does
	 * not affect the other field's initializer.
	 */
	public static final TestAndPresetType PCM7_TEST_DEFAULT=
			TestDb.getTest(BenchmarkTestFamily.PCM7_TEST, Preset.DEFAULT);

	/**
	 * The three PCM10 fields each use a different family key with the DEFAULT preset. The preset
	 * stays the same for all three, so only the family decides which entry is returned.
	 */
	public static final TestAndPresetType PCM10_EXPRESS =
		TestDb.getTest(BenchmarkTestFamily.PCM10_EXPRESS_BENCHMARK, Preset.DEFAULT);
	public static final TestAndPresetType PCM10_EXTENDED =
		TestDb.getTest(BenchmarkTestFamily.PCM10_EXTENDED_BENCHMARK, Preset.DEFAULT);
	/**
	 * This is the last initializer in the class. A new constant added anywhere after the static
	 * block also runs after the load, so textual order is the only ordering rule a new field has
	 * to follow.
	 */
	public static final TestAndPresetType PCM10_BENCHMARK =
		TestDb.getTest(BenchmarkTestFamily.PCM10_BENCHMARK, Preset.DEFAULT);
}
