/*
 * Decides which benchmark tests and which license flag sets each product, license class and
 * license type unlocks, and maps each test to the DLC name under which it is packaged.
 * getHandledTests combines fixed test lists into per-license bundles, while getLicenseDatas calls
 * getLicenseData once per license class that a product supports, and getLicenseData sends the
 * product-specific cases to one private helper per product. All state is immutable and built when
 * the class loads. getScrambledMessage is separate from the rest and masks license keys inside
 * free text.
 */
package com.nornetec.choros.util;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.license.LicenseData;
import com.nornetec.choros.model.type.LicenseType;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.nornetec.arielle.model.types.BenchmarkTestFamily.*;
import static com.nornetec.choros.model.type.LicenseType.*;

/**
 * A collection of static license utility methods.
 */
public class LicenseUtil {

	/**
	 * Test set for 3DMark keys that unlock everything. The DEVELOPER branch and the complete-key
	 * branch of getHandledTests return it with DM_STORAGE_TEST added, because storage is kept in
	 * its own list.
	 */
	private static final ImmutableList<BenchmarkTestFamily> ALL_3DMARK_TESTS = ImmutableList.of(
			ICE_STORM, CLOUD_GATE, FIRE_STRIKE, SKY_DIVER,
			TIME_SPY, FARANDOLE, SLING_SHOT, FIRE_STRIKE_STRESS_TEST,
			SKY_DIVER_STRESS_TEST, VR_PERFORMANCE, VR_TEASER, NIGHT_RAID,
			NIGHT_RAID_STRESS_TEST, PORT_ROYAL,	PORT_ROYAL_STRESS_TEST, NVIDIA_DLSS,
			PCI_EXPRESS, VRS,	VRS2,	WILD_LIFE, WILD_LIFE_SUSTAINED,	DIRECTX_RAYTRACING_FT,
			SAMPLER_FEEDBACK_FT, MESH_SHADER_FT, CPU_PROFILE, SPEED_WAY, SPEED_WAY_STRESS_TEST,
			INTEL_XESS_FT
	);

	/**
	 * Base bundle that every 3DMark APPLICATION type handled below builds on. Any type that no
	 * branch matches, BASIC included, gets exactly this list.
	 */
	private static final ImmutableList<BenchmarkTestFamily> ALL_ICF_TESTS = ImmutableList.of(
			ICE_STORM, CLOUD_GATE, FIRE_STRIKE, SKY_DIVER, FARANDOLE, SLING_SHOT,
			FIRE_STRIKE_STRESS_TEST, SKY_DIVER_STRESS_TEST,
			VR_PERFORMANCE, VR_TEASER
	);

	/**
	 * Tests unlocked by the TIME_SPY license class. The ADVANCED_ICFT, ADVANCED_ICFTP and
	 * ADVANCED_ICFTPS bundles also include them.
	 */
	private static final ImmutableList<BenchmarkTestFamily> TIME_SPY_TESTS = ImmutableList.of(
			TIME_SPY, TIME_SPY_STRESS_TEST, NIGHT_RAID, NIGHT_RAID_STRESS_TEST
	);

	/**
	 * Tests unlocked by the PORT_ROYAL class. ADVANCED_ICFTP and ADVANCED_ICFTPS add them on top
	 * of the Time Spy tests.
	 */
	private static final ImmutableList<BenchmarkTestFamily> PORT_ROYAL_TESTS = ImmutableList.of(
			PORT_ROYAL, PORT_ROYAL_STRESS_TEST, NVIDIA_DLSS, DIRECTX_RAYTRACING_FT,
			INTEL_XESS_FT
	);

	private static final ImmutableList<BenchmarkTestFamily> STORAGE_TESTS = ImmutableList.of(
			DM_STORAGE_TEST
	);

	/**
	 * Tests unlocked by the SPEED_WAY class. Of the advanced bundles, only ADVANCED_ICFTPS
	 * includes them.
	 */
	private static final ImmutableList<BenchmarkTestFamily> SPEED_WAY_TESTS = ImmutableList.of(
			SPEED_WAY, SPEED_WAY_STRESS_TEST
	);

	private static final ImmutableList<BenchmarkTestFamily> ALL_VRMARK_TESTS = ImmutableList.of(
			VR_PERFORMANCE_ORANGE_ROOM, VR_PERFORMANCE_BLUE_ROOM
	);

	private static final ImmutableList<BenchmarkTestFamily> ALL_PCMARK10_TESTS = ImmutableList.of(
			PCM10_BENCHMARK
	);

	/**
	 * Shared result for any product and class pair without a bundle, so callers get an empty list
	 * rather than null.
	 */
	private static final ImmutableList<BenchmarkTestFamily> EMPTY_TESTS = ImmutableList.of();

	/**
	 * Built when the class loads. Because ImmutableMap.Builder.build rejects duplicate keys,
	 * putting the same test twice makes class initialisation fail.
	 */
	private static ImmutableMap<BenchmarkTestFamily, String> TEST_DLC_NAMES = createTestDlcNamesForProduct();

	/**
	 * Each test in the lists above has an entry. A test family with no entry, or null, fails the
	 * containsKey check and throws, rather than returning null.
	 */
	public static String getDlcNameForTest(BenchmarkTestFamily testFamily) {
		if (TEST_DLC_NAMES.containsKey(testFamily)) {
			return TEST_DLC_NAMES.get(testFamily);
		}
		throw new RuntimeException("Test -> DLC mapping is not initialized correctly, missing value " + testFamily);
	}

	/**
	 * Several tests share one DLC name, for example TIME_SPY and TIME_SPY_STRESS_TEST both map to
	 * "time-spy-test", so the map cannot be inverted into a one-to-one lookup.
	 */
	private static ImmutableMap<BenchmarkTestFamily, String> createTestDlcNamesForProduct() {
		ImmutableMap.Builder<BenchmarkTestFamily, String> builder = ImmutableMap.builder();
		builder.put(VR_PERFORMANCE_BLUE_ROOM, "vrmark-performance-test");
		builder.put(VR_PERFORMANCE_ORANGE_ROOM, "vrmark-performance-test");
		builder.put(PCM10_BENCHMARK, "pcm-10-default");
		builder.put(ICE_STORM, "ice-storm-test");
		builder.put(CLOUD_GATE, "cloud-gate-test");
		builder.put(FIRE_STRIKE, "fire-strike-test");
		builder.put(SKY_DIVER, "sky-diver-test");
		builder.put(FARANDOLE, "api-overhead-test");
		builder.put(VR_TEASER, "vr-teaser");
		builder.put(VR_PERFORMANCE, "vr-performance");
		builder.put(TIME_SPY, "time-spy-test");
		builder.put(SLING_SHOT, "sling-shot-test");
		builder.put(TIME_SPY_STRESS_TEST, "time-spy-test");
		builder.put(FIRE_STRIKE_STRESS_TEST, "fire-strike-test");
		builder.put(SKY_DIVER_STRESS_TEST, "sky-diver-test");
		builder.put(NIGHT_RAID, "night-raid-test");
		builder.put(NIGHT_RAID_STRESS_TEST, "night-raid-test");
		builder.put(PORT_ROYAL, "port-royal-test");
		builder.put(PORT_ROYAL_STRESS_TEST, "port-royal-test");
		builder.put(NVIDIA_DLSS, "nvidia-dlss-test");
		builder.put(PCI_EXPRESS, "pci-express-test");
		builder.put(VRS, "vrs-feature-test");
		builder.put(VRS2, "vrs-feature-test");
		builder.put(WILD_LIFE, "wild-life-test");
		builder.put(WILD_LIFE_SUSTAINED, "wild-life-test");
		builder.put(DIRECTX_RAYTRACING_FT, "directx-raytracing-feature-test");
		builder.put(SAMPLER_FEEDBACK_FT, "sampler-feedback-feature-test");
		builder.put(MESH_SHADER_FT, "mesh-shader-feature-test");
		builder.put(CPU_PROFILE, "cpu-profile-test");
		builder.put(DM_STORAGE_TEST, "storage-test");
		builder.put(SPEED_WAY, "speed-way-test");
		builder.put(SPEED_WAY_STRESS_TEST, "speed-way-test");
		builder.put(INTEL_XESS_FT, "intel-xess-feature-test");
		return builder.build();
	}

	/**
	 * The checks run in order: product first, then license class, then license type. Any product
	 * and class pair that is not listed falls through to EMPTY_TESTS.
	 */
	public static ImmutableList<BenchmarkTestFamily> getHandledTests(Product product, LicenseClass licenseClass,
																	 LicenseType licenseType) {
		// Defines the test bundling per product, license class and license type.

		if (product == Product.DM) {
			if (licenseClass == LicenseClass.TIME_SPY) {
				return TIME_SPY_TESTS;
			}
			if (licenseClass == LicenseClass.PORT_ROYAL) {
				return PORT_ROYAL_TESTS;
			}
			if (licenseClass == LicenseClass.STORAGE) {
				return STORAGE_TESTS;
			}
			if (licenseClass == LicenseClass.SPEED_WAY) {
				return SPEED_WAY_TESTS;
			}
			// Inside the APPLICATION class the type checks run from the largest bundle to the
			// smallest. Any type not listed, BASIC included, falls to the final else and gets
			// ALL_ICF_TESTS.
			if (licenseClass == LicenseClass.APPLICATION){
				// 3DMARK APPLICATION
				if (licenseType == LicenseType.DEVELOPER) {
					// Unlike ALL_3DMARK_TESTS on its own, this list also contains DM_STORAGE_TEST.
					return ImmutableList.<BenchmarkTestFamily>builder()
							.addAll(ALL_3DMARK_TESTS)
							.add(DM_STORAGE_TEST)
							.build();
				} else if (licenseType.isCompleteKey(licenseClass)) {
					// The DEVELOPER check runs first, so a DEVELOPER type never reaches
					// isCompleteKey. A null licenseType does reach it and throws
					// NullPointerException.
					return ImmutableList.<BenchmarkTestFamily>builder()
							.addAll(ALL_3DMARK_TESTS)
							.add(DM_STORAGE_TEST)
							.build();
				} else if (licenseType == ADVANCED_ICFTP) {
					// Holds ALL_ICF_TESTS plus the Time Spy and Port Royal lists plus the listed
					// feature tests. That is ADVANCED_ICFT's bundle plus PORT_ROYAL_TESTS.
					return ImmutableList.<BenchmarkTestFamily>builder()
							.addAll(ALL_ICF_TESTS)
							.addAll(TIME_SPY_TESTS)
							.addAll(PORT_ROYAL_TESTS)
							.add(PCI_EXPRESS)
							.add(VRS)
							.add(VRS2)
							.add(WILD_LIFE)
							.add(WILD_LIFE_SUSTAINED)
							.add(MESH_SHADER_FT)
							.add(SAMPLER_FEEDBACK_FT)
							.add(CPU_PROFILE)
							.build();
				} else if (licenseType == ADVANCED_ICFTPS) {
					// Holds ADVANCED_ICFTP's bundle plus SPEED_WAY_TESTS.
					return ImmutableList.<BenchmarkTestFamily>builder()
							.addAll(ALL_ICF_TESTS)
							.addAll(TIME_SPY_TESTS)
							.addAll(PORT_ROYAL_TESTS)
							.addAll(SPEED_WAY_TESTS)
							.add(PCI_EXPRESS)
							.add(VRS)
							.add(VRS2)
							.add(WILD_LIFE)
							.add(WILD_LIFE_SUSTAINED)
							.add(MESH_SHADER_FT)
							.add(SAMPLER_FEEDBACK_FT)
							.add(CPU_PROFILE)
							.build();
				} else if (licenseType == ADVANCED_ICFT) {
					return ImmutableList.<BenchmarkTestFamily>builder()
							.addAll(ALL_ICF_TESTS)
							.addAll(TIME_SPY_TESTS)
							.add(PCI_EXPRESS)
							.add(VRS)
							.add(VRS2)
							.add(WILD_LIFE)
							.add(WILD_LIFE_SUSTAINED)
							.add(MESH_SHADER_FT)
							.add(SAMPLER_FEEDBACK_FT)
							.add(CPU_PROFILE)
							.build();
				} else if (licenseType == ADVANCED) {
					// Holds ALL_ICF_TESTS plus the eight feature tests that all the advanced
					// variants share. It has no Time Spy, Port Royal or Speed Way tests.
					return ImmutableList.<BenchmarkTestFamily>builder()
							.addAll(ALL_ICF_TESTS)
							.add(PCI_EXPRESS)
							.add(VRS)
							.add(VRS2)
							.add(WILD_LIFE)
							.add(WILD_LIFE_SUSTAINED)
							.add(MESH_SHADER_FT)
							.add(SAMPLER_FEEDBACK_FT)
							.add(CPU_PROFILE)
							.build();
				} else if (licenseType == PROFESSIONAL) {
					// Builds a new list with the same contents as ALL_ICF_TESTS.
					return ImmutableList.<BenchmarkTestFamily>builder()
							.addAll(ALL_ICF_TESTS)
							.build();
				} else  {
					return ALL_ICF_TESTS;
				 }
			}
		} else if (product == Product.VRMARK) {
			if (licenseClass == LicenseClass.APPLICATION) {
				return ALL_VRMARK_TESTS;
			}
		} else if (product == Product.PCMARK_10) {
			if (licenseClass == LicenseClass.APPLICATION) {
				return ALL_PCMARK10_TESTS;
			}
		}
		return EMPTY_TESTS;
	}

	/**
	 * Folds variant types into the type shown in the UI. The three professional variants become
	 * PROFESSIONAL and the three ADVANCED_ICF* variants become ADVANCED. Any other type, null
	 * included, is returned unchanged.
	 */
	public static LicenseType getUiType(LicenseType licenseType) {
		if (licenseType == LicenseType.PROFESSIONAL_ALL
				|| licenseType == PROFESSIONAL_DATED
				|| licenseType == LicenseType.PROFESSIONAL_DATED_ALL) {
			return PROFESSIONAL;
		}

		if (licenseType == LicenseType.ADVANCED_ICFT
				|| licenseType == LicenseType.ADVANCED_ICFTP
				|| licenseType == LicenseType.ADVANCED_ICFTPS
		) {
			return LicenseType.ADVANCED;
		}
		return licenseType;
	}

	/**
	 * "Powerful" here means declared at or after sourceType in the LicenseType enum, so reordering
	 * the enum constants changes the result. The result includes sourceType itself. A null
	 * sourceType throws NullPointerException on ordinal().
	 */
	public static ImmutableList<LicenseType> getLicenseTypesAtLeastThisPowerful(LicenseType sourceType) {
		ImmutableList.Builder<LicenseType> builder = ImmutableList.builder();
		for (LicenseType licenseType : LicenseType.values()) {
			if (licenseType.ordinal() >= sourceType.ordinal()) {
				builder.add(licenseType);
			}
		}
		return builder.build();
	}

	/**
	 * Gives the DM product five entries, one per license class, and gives VRMARK and PCMARK_10
	 * only APPLICATION. Any other product gets an empty map. One undefined combination makes the
	 * whole call throw, because getLicenseData throws for it.
	 */
	public static ImmutableMap<LicenseClass, LicenseData> getLicenseDatas(Product product, LicenseType licenseType) {
		ImmutableMap.Builder<LicenseClass, LicenseData> builder = ImmutableMap.builder();
		if (product == Product.DM){
			builder.put(LicenseClass.APPLICATION, getLicenseData(product, licenseType, LicenseClass.APPLICATION));
			builder.put(LicenseClass.TIME_SPY, getLicenseData(product, licenseType, LicenseClass.TIME_SPY));
			builder.put(LicenseClass.PORT_ROYAL, getLicenseData(product, licenseType, LicenseClass.PORT_ROYAL));
			builder.put(LicenseClass.STORAGE, getLicenseData(product, licenseType, LicenseClass.STORAGE));
			builder.put(LicenseClass.SPEED_WAY, getLicenseData(product, licenseType, LicenseClass.SPEED_WAY));
		} else if (product == Product.VRMARK) {
			builder.put(LicenseClass.APPLICATION, getLicenseData(product, licenseType, LicenseClass.APPLICATION));
		} else if (product == Product.PCMARK_10) {
			builder.put(LicenseClass.APPLICATION, getLicenseData(product, licenseType, LicenseClass.APPLICATION));
		}

		return builder.build();
	}

	/**
	 * BASIC and DEVELOPER are checked before the product, so they give the same flags for every
	 * product. Every other type is resolved by the product's helper. A product or type with no
	 * definition leaves licenseData null and throws.
	 */
	public static LicenseData getLicenseData(Product product, LicenseType licenseType, LicenseClass licenseClass) {

		LicenseData licenseData = null;

		if (licenseType == LicenseType.BASIC) {
			licenseData = new LicenseData(false, false, false, false, false);
		} else if (licenseType == DEVELOPER) {
			licenseData = new LicenseData(false, false, false, true, false);
		} else if (product == Product.DM) {
			licenseData = getLicenseDataFor3dmark(licenseType, licenseClass);
		} else if (product == Product.VRMARK) {
			licenseData = getLicenseDataForVrmark(licenseType, licenseClass);
		} else if (product == Product.PCMARK_10) {
			licenseData = getLicenseDataForPcmark10(licenseType, licenseClass);
		}

		if (licenseData == null) {
			throw new RuntimeException("No license data definition found for " + product + "," + licenseType + "," + licenseClass);
		}

		return licenseData;
	}

	/**
	 * Only PROFESSIONAL depends on the class. For 3DMark, the four ADVANCED variants give the same
	 * flags.
	 */
	private static LicenseData getLicenseDataFor3dmark(LicenseType licenseType, LicenseClass licenseClass) {
		LicenseData licenseData = null;

		if (licenseType == LicenseType.ADVANCED) {
			licenseData = new LicenseData(false, false, true, false, false);
		} else if (licenseType == LicenseType.ADVANCED_ICFT ) {
			licenseData = new LicenseData(false, false, true, false, false);
		} else if (licenseType == LicenseType.ADVANCED_ICFTP ) {
			licenseData = new LicenseData(false, false, true, false, false);
		} else if (licenseType == LicenseType.ADVANCED_ICFTPS ) {
			licenseData = new LicenseData(false, false, true, false, false);
		} else if (licenseType == LicenseType.PROFESSIONAL) {
			// An APPLICATION key with PROFESSIONAL gets all flags false, while a per-test class
			// with PROFESSIONAL gets only the first flag set.
			licenseData = licenseClass == LicenseClass.APPLICATION ? new LicenseData(false, false, false, false, false) : new LicenseData(true, false, false, false, false);
		} else if (licenseType == LicenseType.PROFESSIONAL_DATED) {
			licenseData = new LicenseData(false, true, false, false, false);
		} else if (licenseType == LicenseType.PROFESSIONAL_ALL) {
			licenseData = new LicenseData(true, false, true, true, true);
		} else if (licenseType == LicenseType.PROFESSIONAL_DATED_ALL) {
			licenseData = new LicenseData(false, true, false, true, false);
		} else if (licenseType == LicenseType.SITE) {
			licenseData = new LicenseData(false, true, false, false, false);
		}

		return licenseData;
	}

	/**
	 * The only types with a definition here are ADVANCED, PROFESSIONAL, PROFESSIONAL_DATED and
	 * SITE. Any other type, for example ADVANCED_ICFT, returns null, and the caller then throws.
	 */
	private static LicenseData getLicenseDataForVrmark(LicenseType licenseType, LicenseClass licenseClass) {

		LicenseData licenseData = null;

		if (licenseType == LicenseType.ADVANCED) {
			licenseData = new LicenseData(false, false, true, true, true);
		} else if (licenseType == LicenseType.PROFESSIONAL) {
			licenseData = new LicenseData(true, false, true, true, true);
		} else if (licenseType == LicenseType.PROFESSIONAL_DATED) {
			licenseData = new LicenseData(false, true, false, true, false);
		} else if (licenseType == LicenseType.SITE) {
			licenseData = new LicenseData(false, true, false, false, false);
		}
		return licenseData;
	}

	/**
	 * No SITE case here, so PCMark 10 with SITE returns null and getLicenseData throws.
	 */
	private static LicenseData getLicenseDataForPcmark10(LicenseType licenseType, LicenseClass licenseClass) {

		LicenseData licenseData = null;

		if (licenseType == LicenseType.ADVANCED) {
			licenseData = new LicenseData(false, false, true, true, false);
		} else if (licenseType == LicenseType.PROFESSIONAL) {
			licenseData = new LicenseData(true, false, true, true, true);
		} else if (licenseType == LicenseType.PROFESSIONAL_DATED) {
			licenseData = new LicenseData(false, true, false, true, false);
		}
		return licenseData;
	}

	public static String getScrambledMessage(String message) {
		// Masks the middle groups of "3DM-" license keys in the message with asterisks
		final String patternStr = "(3DM-.{2,8}-)(.{2,8}-.{2,8}-.{2,8}-)";
		// The pattern is compiled again on every call.
		final Pattern pattern = Pattern.compile(patternStr);

		String replacement = message;

		// repeat until no unmasked key is left
		boolean loop = true;
		try {
			// Each pass masks group 2, which holds at least three hyphens, so the message loses at
			// least three hyphens per pass and the loop ends. For example,
			// "3DM-AAAA-BBBB-CCCC-DDDD-EEEE" becomes "3DM-AAAA-***************EEEE": the prefix
			// and the last group stay, and 15 asterisks replace "BBBB-CCCC-DDDD-".
			while (loop) {
				Matcher m = pattern.matcher(replacement);
				if (m.find()) {
					int start = m.start(2);
					int end = m.end(2);
					int length = end - start;
					// The number of asterisks equals the masked length, so the message keeps its
					// length and the offsets after the key do not move.
					replacement = new StringBuilder(replacement).replace(start, end, Strings.repeat("*", length)).toString();
				} else {
					// no more scrambling to do
					loop = false;
				}
			}
		} catch (Exception ignored) {
		}

		// Any exception is swallowed and the text as masked so far is returned. A null message
		// makes Pattern.matcher throw NullPointerException, which is caught, so the method returns
		// null.
		return replacement;
	}
}
