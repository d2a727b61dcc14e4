/*
 * Catalogs benchmark tests as enum constants, each carrying its host products, display name, short
 * name of at most eight characters, minimum version and an ordered preset set. Lookup tables are
 * derived from those constants when the class initializes, and the static fields run in textual
 * order after the constants exist. WITHOUT_RESULTS feeds WITH_RESULTS, which together with a
 * per-product check yields the single-result set, and BY_PRODUCT groups the constants under every
 * Product value for the product queries. The getBenchmarkTestFamily overloads translate to and
 * from BenchmarkTestFamily by matching constant names, with a few product-dependent renames for
 * mobile and desktop variants. TPTS_WITH_GPU_SELECTOR stays null until createGpuSelectorInfo fills
 * it from TestDb.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.testdb.TestDb;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;

/**
 * Declaration order of the constants is part of the behaviour. parseShortName, the name-matching
 * overloads, WITH_RESULTS and the per-product lists all walk values() from top to bottom.
 * Reordering constants can therefore change which constant is found first and the order of the
 * lists that getByProduct returns.
 */
public enum BenchmarkTestApiFamily {

	/**
	 * parseShortName returns this constant for any short name it cannot match. Its display and
	 * short names are read from Product.UNKNOWN, so they follow whatever that product reports.
	 */
	UNKNOWN(ImmutableSet.of(Product.UNKNOWN), Product.UNKNOWN.getName(), Product.UNKNOWN.getShortName(), new Version("1.0"), Preset.UNKNOWN_ONLY_SET),
	/**
	 * Its first listed preset is PERFORMANCE, so getDefaultPreset returns PERFORMANCE for this
	 * constant. Together with PCM8_OPENCL_TEST it is one of two constants hosted only on
	 * Product.TEST.
	 */
	TESTING(ImmutableSet.of(Product.TEST), "Test", "test", new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.ENTRY, Preset.EXTREME, Preset.CUSTOM)),
	/**
	 * This constant shares PCMA_ONLY_SET with the PCMA_* constants below, so getByProduct for any
	 * product in that set returns it ahead of them, because it is declared earlier.
	 */
	IN_DEV_WORKLOADS(Product.PCMA_ONLY_SET, "In Development Workloads", "indev", new Version("1.0"), Preset.DEFAULT_ONLY_SET),

	BARE_SYSTEM_INFO(ImmutableSet.of(Product.SYSTEM_INFO), Product.SYSTEM_INFO.getName(), Product.SYSTEM_INFO.getShortName(), new Version("1.0"), Preset.DEFAULT_ONLY_SET),

	/**
	 * The legacy families declared here also appear in IS_RESULT_HIDING_ALLOWED_FOR_BASIC_RESULTS.
	 * Each uses its host product's own name and short name, so the eight-character check in the
	 * constructor applies to values that come from Product.
	 */
	PCM05_TEST(ImmutableSet.of(Product.PCMARK_05), Product.PCMARK_05.getName(), Product.PCMARK_05.getShortName(), new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCMV_TEST(ImmutableSet.of(Product.PCMARK_VANTAGE), Product.PCMARK_VANTAGE.getName(), Product.PCMARK_VANTAGE.getShortName(), new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM7_TEST(ImmutableSet.of(Product.PCMARK_7), Product.PCMARK_7.getName(), Product.PCMARK_7.getShortName(), new Version("1.0"), Preset.DEFAULT_CUSTOM),

	/**
	 * Every PCM8 and PCM85 constant on the following lines shares PCM8_ONLY_SET. getByProduct for
	 * a product in that set therefore returns all of them, in the order they are declared here.
	 */
	PCM8_WORK_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work", "pcm8wrk", new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM8_WORK_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work Battery", "pcm8wrkb", new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM8_HOME_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home", "pcm8hme", new Version("1.0"), Preset.ACC_CONV_CUSTOM),
	PCM8_HOME_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home Battery", "pcm8hmeb", new Version("1.0"), Preset.ACC_CONV_CUSTOM),
	PCM8_CREATIVE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative", "pcm8cre", new Version("1.0"), Preset.ACC_CONV_CUSTOM),
	PCM8_CREATIVE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative Battery", "pcm8creb", new Version("1.0"), Preset.ACC_CONV_CUSTOM),
	PCM8_ADOBE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Adobe Creative Suite test", "pcm8adb", new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM8_ADOBE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Adobe Creative Suite Battery test", "pcm8adbb", new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM8_OFFICE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Microsoft Office test", "pcm8off", new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM8_OFFICE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Microsoft Office Battery test", "pcm8offb", new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM8_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Storage test", "pcm8sto", new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM85_EXPANDED_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Expanded Storage test", "pcm8est2", new Version("1.1"), Preset.DEFAULT_CUSTOM),
	PCM8_EXPANDED_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Expanded Storage test", "pcm8est", new Version("1.0"), Preset.DEFAULT_CUSTOM),
	PCM85_ADOBEV2_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Adobe Creative Cloud test", "pcm8ad2", new Version("2.0"), Preset.DEFAULT_CUSTOM),
	PCM85_ADOBEV2_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Adobe Creative Cloud Battery test", "pcm8adb2", new Version("2.0"), Preset.DEFAULT_CUSTOM),
	PCM85_STORAGEV2_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Storage test", "pcm8sto2", new Version("2.0"), Preset.DEFAULT_CUSTOM),
	PCM85_EXPANDED_STORAGEV2_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Expanded Storage test", "pcm8est2", new Version("2.0"), Preset.DEFAULT_CUSTOM),
	/**
	 * This deprecated constant is listed in WITHOUT_RESULTS, so it never appears in WITH_RESULTS
	 * or in the single-result set. It is also absent from PCM8_BATTERY_TESTS.
	 */
	@Deprecated
	PCM8_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Battery Life", "pcm8bat", new Version("1.0"), Preset.DEFAULT_CUSTOM),

	PCM85_WORK_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work", "pcm8wk2", new Version("2.0"), Preset.ACC_CONV_CUSTOM),
	PCM85_WORK_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work Battery", "pcm8wkb2", new Version("2.0"), Preset.ACC_CONV_CUSTOM),
	PCM85_HOME_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home", "pcm8hm3", new Version("3.0"), Preset.ACC_CONV_CUSTOM),
	PCM85_HOME_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home Battery", "pcm8hmb3", new Version("3.0"), Preset.ACC_CONV_CUSTOM),
	PCM85_CREATIVE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative", "pcm8cr3", new Version("3.0"), Preset.ACC_CONV_CUSTOM),
	PCM85_CREATIVE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative Battery", "pcm8crb3", new Version("3.0"), Preset.ACC_CONV_CUSTOM),
	/**
	 * Although it is named like the PCM8 constants, this one is hosted on Product.TEST rather than
	 * PCM8_ONLY_SET. getByProduct(Product.TEST) returns it after TESTING, and
	 * getUniqueByProduct(Product.TEST) throws because that list holds two entries.
	 */
	PCM8_OPENCL_TEST(ImmutableSet.of(Product.TEST), "PCMark 8 Optimal OpenCL Selection", "pcm8ocl", new Version("1.0"), Preset.ACC_CONV),
	DM06_TEST(ImmutableSet.of(Product.DM_06), Product.DM_06.getName(), Product.DM_06.getShortName(), new Version("1.0"), Preset.DEFAULT_CUSTOM),
	DM05_TEST(ImmutableSet.of(Product.DM_05), Product.DM_05.getName(), Product.DM_05.getShortName(), new Version("1.0"), Preset.DEFAULT_CUSTOM),
	DM03_TEST(ImmutableSet.of(Product.DM_03), Product.DM_03.getName(), Product.DM_03.getShortName(), new Version("1.0"), Preset.DEFAULT_CUSTOM),
	
	/**
	 * The first preset in each set literal becomes the default. For this constant and DM11_TEST
	 * that preset is PERFORMANCE.
	 */
	DMV_TEST(ImmutableSet.of(Product.DM_VANTAGE),   Product.DM_VANTAGE.getName(),        Product.DM_VANTAGE.getShortName(),      new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.ENTRY,Preset.HIGH,Preset.EXTREME,Preset.CUSTOM)),
	DM11_TEST(ImmutableSet.of(Product.DM_11),       Product.DM_11.getName(),            Product.DM_11.getShortName(),       new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.ENTRY,Preset.EXTREME,Preset.CUSTOM)),
	/**
	 * This constant is also listed in TESTS_USING_TESSELLATION. It is hosted on PCM10_DM_SET
	 * rather than the Windows-only set used by most of the constants that follow.
	 */
	FIRE_STRIKE(                                    Product.PCM10_DM_SET,               "Fire Strike",          "fs",   new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.EXTREME,Preset.ULTRA,Preset.CUSTOM)),
	SKY_DIVER(                                      Product.DM_WINDOWS_ONLY_SET,        "Sky Diver",            "sd",   new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.UNLIMITED, Preset.CUSTOM)),
	CLOUD_GATE(                                     Product.DM_WINDOWS_ONLY_SET,        "Cloud Gate",           "cg",   new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.CUSTOM)),
	ICE_STORM(                                      Product.DM_WINDOWS_ONLY_SET,        "Ice Storm",            "is",   new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.EXTREME,Preset.UNLIMITED,Preset.CUSTOM)),
	/**
	 * This constant shares the display name "Ice Storm" with ICE_STORM but has its own short name,
	 * "ismobile", which is exactly the eight-character limit. getBenchmarkTestFamily maps it to
	 * BenchmarkTestFamily.ICE_STORM, and the product-aware overloads map ICE_STORM back to it for
	 * Android products.
	 */
	ICE_STORM_MOBILE(                               Product.DM_MOBILE_PLATFORMS_SET,    "Ice Storm",            "ismobile", new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.EXTREME,Preset.UNLIMITED,Preset.CUSTOM)),
	ICE_STORM_BATTERY(                              Product.DM_ALL_PLATFORMS_SET,       "Ice Storm Battery",    "isb",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE)),
	/**
	 * This constant and FARANDOLE_MOBILE share a display name and differ by host set and short
	 * name. The product-aware overloads choose FARANDOLE_MOBILE only for DM_ANDROID.
	 */
	FARANDOLE(                                      Product.DM_WINDOWS_ONLY_SET,        "Api Overhead Test",            "aot",  new Version("1.0"),  ImmutableSet.of(Preset.CUSTOM, Preset.PERFORMANCE)),
    FARANDOLE_MOBILE(                               Product.DM_MOBILE_PLATFORMS_SET,    "Api Overhead Test",            "aotmob",  new Version("1.0"),  ImmutableSet.of(Preset.CUSTOM)),
	/**
	 * Its default preset is ES_30, the first entry of this set. The product-aware overloads reach
	 * this constant through the plain name match, unless DM is involved.
	 */
	SLING_SHOT(                                     Product.DM_MOBILE_PLATFORMS_SET,    "SlingShot",                "ss",  new Version("1.0"),  ImmutableSet.of(Preset.ES_30, Preset.ES_31, Preset.ES_30_UNLIMITED, Preset.ES_31_UNLIMITED,
                                                                                                                                                     Preset.ES_30_HDR, Preset.ES_31_HDR, Preset.ES_30_HDR_UNLIMITED,
                                                                                                                                                     Preset.ES_31_HDR_UNLIMITED, Preset.METAL, Preset.METAL_UNLIMITED,
                                                                                                                                                     Preset.VULKAN, Preset.VULKAN_UNLIMITED, Preset.CUSTOM)),
	/**
	 * Its default preset is DX_11. getBenchmarkTestFamily maps this constant to
	 * BenchmarkTestFamily.SLING_SHOT, and the product-aware overloads map SLING_SHOT back here
	 * when the product is DM.
	 */
	SLING_SHOT_DESKTOP(                             Product.DM_WINDOWS_ONLY_SET ,      "SlingShot",               "sswin",  new Version("1.0"),   ImmutableSet.of(Preset.DX_11, Preset.DX_11_UNLIMITED, Preset.CUSTOM)),
	ICE_STORM_ULTRA(                                Product.DM_MOBILE_PLATFORMS_SET,    "IceStormUltra",        "isu",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.UNLIMITED,Preset.CUSTOM)),
	PCMA_WORK(                                      Product.PCMA_ONLY_SET,              "Pcma Work",            "pcmaw", new Version("1.0"), Preset.DEFAULT_ONLY_SET),
	PCMA_WORK_V2(                                   Product.PCMA_ONLY_SET,              "Pcma Work v2",         "pcmawv2", new Version("2.0"), Preset.DEFAULT_ONLY_SET),
	PCMA_WORK_BATTERY(                              Product.PCMA_ONLY_SET,              "Pcma Work Battery",    "pcmawb", new Version("1.0"), Preset.DEFAULT_ONLY_SET),
	PCMA_WORK_V2_BATTERY(                           Product.PCMA_ONLY_SET,              "Pcma Work v2 Battery", "pcmawv2b", new Version("2.0"), Preset.DEFAULT_ONLY_SET),
	PCMA_STORAGE(                                   Product.PCMA_ONLY_SET,              "Pcma Storage",         "pcmas", new Version("1.0"), Preset.DEFAULT_ONLY_SET),
	PCMA_COMPUTER_VISION(                           Product.PCMA_ONLY_SET,              "Pcma Computer Vision", "pcmacv", new Version("1.0"), Preset.DEFAULT_ONLY_SET),
	/**
	 * This deprecated constant is in WITHOUT_RESULTS, as are PROMO_ICE_STORM and PROMO_PCMA_WORK.
	 */
	@Deprecated
	PROMO(                                          Product.DM_MOBILE_PLATFORMS_SET,    "Promo", "promo", new Version("1.0"), Preset.DEFAULT_ONLY_SET),
	PROMO_ICE_STORM(                                Product.DM_MOBILE_PLATFORMS_SET,    "Promo Ice Storm", "pr-is", new Version("1.0"), Preset.DEFAULT_ONLY_SET),
	PROMO_PCMA_WORK(                                Product.DM_MOBILE_PLATFORMS_SET,    "Promo PCMark for Android Work", "pr-pcmaw", new Version("1.0"), Preset.DEFAULT_ONLY_SET),
	/**
	 * All four latency constants share the single host Product.VRMARK_LATENCY, so getByProduct
	 * returns four entries for it and getUniqueByProduct throws.
	 */
	VRMARK_LATENCY_DISPLAY(                         ImmutableSet.of(Product.VRMARK_LATENCY),    "VRMark Latency Display", "vrm-l-d", new Version("0.5"), Preset.DEFAULT_ONLY_SET),
	VRMARK_LATENCY_ANDROID(                         ImmutableSet.of(Product.VRMARK_LATENCY),    "VRMark Latency Android", "vrm-l-a", new Version("0.5"), Preset.DEFAULT_ONLY_SET),
	VRMARK_LATENCY_VR(                              ImmutableSet.of(Product.VRMARK_LATENCY),    "VRMark Latency VR",      "vrm-l-vr", new Version("0.5"), Preset.DEFAULT_ONLY_SET),
	VRMARK_LATENCY_OCULUS_VR(                       ImmutableSet.of(Product.VRMARK_LATENCY),    "VRMark Latency Oculus VR", "vrm-l-ov", new Version("0.5"), Preset.DEFAULT_ONLY_SET),
	VRMARK(                                         ImmutableSet.of(Product.VRMARK),            "VRMark Performance", "vrm-perf", new Version("0.5"), Preset.DEFAULT_ONLY_SET),
	TIME_SPY(                                       Product.DM_WINDOWS_ONLY_SET,                "Time Spy",           "spy", new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.EXTREME, Preset.CUSTOM)),
	NIGHT_RAID(                                     Product.DM_WINDOWS_ONLY_SET,                "NightRaid",          "nr",  new Version("0.9"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	PORT_ROYAL(                                     Product.DM_WINDOWS_ONLY_SET,                "PortRoyal",          "pr",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM, Preset.PERFORMANCE, Preset.CUSTOM)),
	NVIDIA_DLSS(                                    Product.DM_WINDOWS_ONLY_SET,                "NvidiaDlss",         "nd",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM, Preset.PERFORMANCE, Preset.CUSTOM)),
	VR_TEASER(                                      Product.DM_WINDOWS_ONLY_SET,                "VrTeaser",           "vrt", new Version("0.5"), ImmutableSet.of(Preset.CUSTOM)),
	PCI_EXPRESS(                                    Product.DM_WINDOWS_ONLY_SET,                "PciExpress",         "pcie",new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	VRS(                                            Product.DM_WINDOWS_ONLY_SET,                "Vrs",                "vrs", new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	VRS2(                                           Product.DM_WINDOWS_ONLY_SET,                "Vrs2",               "vrs2",new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	SAMPLER_FEEDBACK_FT(                            Product.DM_WINDOWS_ONLY_SET,                "SamplerFeedbackFt",  "sf",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM, Preset.INTERACTIVE)),
	MESH_SHADER_FT(                                 Product.DM_WINDOWS_ONLY_SET,                "MeshShaderFt",       "ms",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM, Preset.INTERACTIVE)),

	/**
	 * This set has no CUSTOM preset. Its default preset is PERFORMANCE, and INTERACTIVE is the
	 * only other choice.
	 */
	INTEL_XESS_FT(                                  Product.DM_WINDOWS_ONLY_SET,                "IntelXeSSFt",        "xess", new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.INTERACTIVE)),
	
	/**
	 * The set holds nine presets, and PERFORMANCE is first, so it is the default.
	 * createGpuSelectorInfo looks up several of these presets for WILD_LIFE by name.
	 */
	WILD_LIFE(                                      Product.DM_WINDOWS_ONLY_SET,                "Wild Life",    "wl",    new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE,Preset.UNLIMITED, Preset.CUSTOM, Preset.EXTREME,
					                                                                                                                                 Preset.EXTREME_UNLIMITED,Preset.EXTREME_CUSTOM, 
					                                                                                                                                 Preset.EXTREME_DX12, Preset.EXTREME_DX12_UNLIMITED, Preset.EXTREME_DX12_CUSTOM)),
	WILD_LIFE_SUSTAINED(                            Product.DM_WINDOWS_ONLY_SET,                "Wild Life Sustained","wlsus",   new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.UNLIMITED,Preset.CUSTOM, Preset.EXTREME,
																																												 Preset.EXTREME_UNLIMITED,
																																												 Preset.EXTREME_DX12, Preset.EXTREME_DX12_UNLIMITED)),
	SPEED_WAY(                                      Product.DM_WINDOWS_ONLY_SET,                "SpeedWay",     "sw",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM, Preset.INTERACTIVE)),
	CPU_PROFILE(                                    Product.DM_WINDOWS_ONLY_SET,                "CpuProfi8le",  "cpu",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	DIRECTX_RAYTRACING_FT(                          Product.DM_WINDOWS_ONLY_SET,                "DirectxRaytracingFt","dxr",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.INTERACTIVE)),
	VR_PERFORMANCE(                                 Product.DM_WINDOWS_ONLY_SET,                "VrPerformance","vrp",  new Version("0.7"), ImmutableSet.of(Preset.PERFORMANCE)),
	/**
	 * The three VrPerformance room constants list DESKTOP first, so getDefaultPreset returns
	 * DESKTOP for each of them rather than PERFORMANCE.
	 */
	VR_PERFORMANCE_ORANGE_ROOM(                     Product.DM_WINDOWS_ONLY_SET,                "VrPerformanceOrangeRoom","vrpor",  new Version("0.7"), ImmutableSet.of(Preset.DESKTOP, Preset.HMD, Preset.EXPERIENCE_DESKTOP, Preset.EXPERIENCE_HMD, Preset.CUSTOM)),
	VR_PERFORMANCE_BLUE_ROOM(                       Product.DM_WINDOWS_ONLY_SET,                "VrPerformanceBlueRoom","vrpbr",  new Version("0.7"), ImmutableSet.of(Preset.DESKTOP, Preset.HMD, Preset.EXPERIENCE_DESKTOP, Preset.EXPERIENCE_HMD, Preset.CUSTOM)),	
	VR_PERFORMANCE_CYAN_ROOM(                       Product.DM_WINDOWS_ONLY_SET,                "VrPerformanceCyanRoom","vrpcr",  new Version("0.7"), ImmutableSet.of(Preset.DESKTOP, Preset.HMD, Preset.EXPERIENCE_DESKTOP, Preset.EXPERIENCE_HMD, Preset.CUSTOM)),
	/**
	 * The VRMA room constants are hosted on VRM_MOBILE_SET and take PERFORMANCE as their default.
	 * The SUST_* presets in their sets are listed after PERFORMANCE.
	 */
	VRMA_INDIGO_ROOM(                               Product.VRM_MOBILE_SET,                		"VrmaIndigoRoom","vrmair",   new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.SUST_QUICK, Preset.SUST_HOUR, Preset.SUST_DAY, Preset.SUST_WEEK, Preset.EXPERIENCE_HMD, Preset.CUSTOM)),
	VRMA_PURPLE_ROOM(                               Product.VRM_MOBILE_SET,                		"VrmaPurpleRoom","vrmapr",   new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.SUST_QUICK, Preset.SUST_HOUR, Preset.SUST_DAY, Preset.SUST_WEEK, Preset.EXPERIENCE_HMD, Preset.CUSTOM)),
	VRMA_AMBER_ROOM(                                Product.VRM_MOBILE_SET,                		"VrmaAmberRoom","vrmaar",    new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.SUST_QUICK, Preset.SUST_HOUR, Preset.SUST_DAY, Preset.SUST_WEEK, Preset.EXPERIENCE_HMD, Preset.CUSTOM)),
	/**
	 * The stress-test constants mirror the base tests under their own short names. Only
	 * FIRE_STRIKE_STRESS_TEST keeps the EXTREME and ULTRA presets.
	 */
	FIRE_STRIKE_STRESS_TEST(                        Product.DM_WINDOWS_ONLY_SET,                "FireStrikeStressTest","fsst",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.EXTREME, Preset.ULTRA, Preset.CUSTOM)),
	SKY_DIVER_STRESS_TEST(                          Product.DM_WINDOWS_ONLY_SET,                "SkyDiverStressTest","sdst",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	TIME_SPY_STRESS_TEST(                           Product.DM_WINDOWS_ONLY_SET,                "TimeSpyStressTest","tsst",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	NIGHT_RAID_STRESS_TEST(                         Product.DM_WINDOWS_ONLY_SET,                "NightRaidStressTest","nrst",new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	PORT_ROYAL_STRESS_TEST(                         Product.DM_WINDOWS_ONLY_SET,                "PortRoyalStressTest","prst",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	SPEED_WAY_STRESS_TEST(                          Product.DM_WINDOWS_ONLY_SET,                "SpeedWayStressTest",   "swst",  new Version("1.0"), ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
	DM_STORAGE_TEST(                                Product.DM_WINDOWS_ONLY_SET,                "3DMarkStorageTest",   "strg",  new Version("1.0"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	/**
	 * The PCM10 constants list DEFAULT before CUSTOM, so their default preset is DEFAULT. Each of
	 * them is hosted only on PCM10_ONLY_SET.
	 */
	PCM10_BENCHMARK(                                Product.PCM10_ONLY_SET,                     "PCMark 10 Benchmark", "pcm10b", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_EXPRESS_BENCHMARK(                        Product.PCM10_ONLY_SET,                     "PCMark 10 Express Benchmark", "pcm10eb", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_EXTENDED_BENCHMARK(                       Product.PCM10_ONLY_SET,                     "PCMark 10 Extended Benchmark", "pcm10exb", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),

	PCM10_BATTERYLIFE_MODERN_OFFICE_BENCHMARK(      Product.PCM10_ONLY_SET,                     "PCMark 10 Modern Office Battery Life Benchmark", "pcm10blb", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_BATTERYLIFE_IDLE_BENCHMARK(               Product.PCM10_ONLY_SET,                     "PCMark 10 Idle Battery Life Benchmark", "pcm10bli", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_BATTERYLIFE_GAMING_BENCHMARK(             Product.PCM10_ONLY_SET,                     "PCMark 10 Gaming Battery Life Benchmark", "pcm10blg", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_BATTERYLIFE_VIDEO_BENCHMARK(              Product.PCM10_ONLY_SET,                     "PCMark 10 Video Battery Life Benchmark", "pcm10blv", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_STORAGE_FULL_BENCHMARK(                   Product.PCM10_ONLY_SET,                     "PCMark 10 Full System Drive Benchmark", "pcm10sf", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_STORAGE_QUICK_BENCHMARK(                  Product.PCM10_ONLY_SET,                     "PCMark 10 Quick System Drive Benchmark", "pcm10sq", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_STORAGE_DATA_BENCHMARK(                   Product.PCM10_ONLY_SET,                     "PCMark 10 Data Drive Benchmark", "pcm10sd", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_STORAGE_CONSISTENCY_BENCHMARK(            Product.PCM10_ONLY_SET,                     "PCMark 10 Drive Performance Consistency Test", "pcm10sc", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_APPLICATIONS_BENCHMARK(                   Product.PCM10_ONLY_SET,                     "PCMark 10 Applications Benchmark", "pcm10ab", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	PCM10_BATTERYLIFE_APPLICATIONS_BENCHMARK(       Product.PCM10_ONLY_SET,                     "PCMark 10 Applications Battery Life Benchmark", "pcm10bab", new Version("0.9"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	/**
	 * The short name "sm-vdivw" on the next line is exactly eight characters, so it passes the
	 * constructor's length check. A ninth character would make class initialization fail.
	 */
	SERVERMARK_VDI_UNIVERSAL_BENCHMARK(             Product.SERVERMARK_ONLY_SET,                "Servermark VDI Universal Benchmark", "sm-vdiu", new Version("1.0"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	SERVERMARK_VDI_VMWARE_BENCHMARK(                Product.SERVERMARK_ONLY_SET,                "Servermark VDI VMware Benchmark", "sm-vdivw", new Version("1.0"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	SERVERMARK_MT_BENCHMARK(                        Product.SERVERMARK_ONLY_SET,                "Servermark MT Benchmark", "sm-tm", new Version("1.0"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM)),
	SERVERMARK_WEB_BENCHMARK(                       Product.SERVERMARK_ONLY_SET,                "Servermark Web Benchmark", "sm-web", new Version("1.0"), ImmutableSet.of(Preset.DEFAULT, Preset.CUSTOM));

	/**
	 * Membership here comes from explicit listing, not from names or host products. A new battery
	 * constant is excluded until it is added to this set.
	 */
	public static final ImmutableSet<BenchmarkTestApiFamily> PCM8_BATTERY_TESTS = ImmutableSet.of(
			PCM8_WORK_BATTERY_TEST,
			PCM8_HOME_BATTERY_TEST,
			PCM8_CREATIVE_BATTERY_TEST,
			PCM8_ADOBE_BATTERY_TEST,
			PCM8_OFFICE_BATTERY_TEST,
			PCM85_WORK_BATTERY_TEST,
			PCM85_HOME_BATTERY_TEST,
			PCM85_CREATIVE_BATTERY_TEST,
			PCM85_ADOBEV2_BATTERY_TEST
	);

	/**
	 * Moving a constant into this set removes it from WITH_RESULTS and therefore from
	 * getTestsWithSingleResultPerRun as well. This field must stay declared before WITH_RESULTS,
	 * because static fields initialize in textual order.
	 */
	public static final ImmutableSet<BenchmarkTestApiFamily> WITHOUT_RESULTS = ImmutableSet.of(
		UNKNOWN,
		BARE_SYSTEM_INFO,
		TESTING,
		PCM8_OPENCL_TEST,
		PCMA_WORK,
		PCM8_BATTERY_TEST,
		PCM8_EXPANDED_STORAGE_TEST,
		PCM85_EXPANDED_STORAGE_TEST,
		PROMO_ICE_STORM,
		PROMO_PCMA_WORK,
		PCMA_WORK_BATTERY,
		ICE_STORM_ULTRA,
		IN_DEV_WORKLOADS,
		ICE_STORM_BATTERY,
		PROMO,
		PCM85_EXPANDED_STORAGEV2_TEST,
		PCMA_STORAGE,
		VRMARK,
		VRMARK_LATENCY_DISPLAY,
		VRMARK_LATENCY_OCULUS_VR,
		VRMARK_LATENCY_VR,
		VR_TEASER,
		VR_PERFORMANCE,

		VR_PERFORMANCE_BLUE_ROOM,
		VR_PERFORMANCE_ORANGE_ROOM
	);
	/**
	 * Sets.difference yields a live view that iterates values() in declaration order. copyOf
	 * freezes that view into a standalone set, which holds every constant except those in
	 * WITHOUT_RESULTS.
	 */
	public static final ImmutableSet<BenchmarkTestApiFamily> WITH_RESULTS = ImmutableSet.copyOf(Sets.difference(ImmutableSet.copyOf(values()), WITHOUT_RESULTS));

	/**
	 * The builder keeps insertion order, so iteration yields DM11_TEST, FIRE_STRIKE and then
	 * SKY_DIVER.
	 */
	public static final ImmutableSet<BenchmarkTestApiFamily> TESTS_USING_TESSELLATION =
			new com.google.common.collect.ImmutableSet.Builder<BenchmarkTestApiFamily>()
					.add(BenchmarkTestApiFamily.DM11_TEST)
					.add(BenchmarkTestApiFamily.FIRE_STRIKE)
					.add(BenchmarkTestApiFamily.SKY_DIVER)
					.build();

	
	/**
	 * Unlike most sets here, this one holds BenchmarkTestFamily constants, so callers holding this
	 * enum must translate through getBenchmarkTestFamily before checking membership.
	 */
	public static final ImmutableSet<BenchmarkTestFamily> VRS_TESTS = ImmutableSet.of(BenchmarkTestFamily.VRS, BenchmarkTestFamily.VRS2);
	
	
	//TODO: shouldn't be public
	public static ImmutableList<TestAndPresetType> TPTS_WITH_GPU_SELECTOR = null;
	
	
	
	/**
	 * This list holds eighteen BenchmarkTestFamily entries in insertion order. It names families
	 * only, whereas TPTS_WITH_GPU_SELECTOR names specific family and preset pairs.
	 */
	public static final ImmutableList<BenchmarkTestFamily> TESTS_WITH_GPU_SELECTOR = new com.google.common.collect.ImmutableList.Builder<BenchmarkTestFamily>()
			.add(BenchmarkTestFamily.VRS)
			.add(BenchmarkTestFamily.VRS2)
			.add(BenchmarkTestFamily.WILD_LIFE)
			.add(BenchmarkTestFamily.WILD_LIFE_SUSTAINED)
			.add(BenchmarkTestFamily.TIME_SPY)
			.add(BenchmarkTestFamily.TIME_SPY_STRESS_TEST)
			.add(BenchmarkTestFamily.PORT_ROYAL)
			.add(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST)
			.add(BenchmarkTestFamily.NVIDIA_DLSS)
			.add(BenchmarkTestFamily.NIGHT_RAID)
			.add(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST)
			.add(BenchmarkTestFamily.SAMPLER_FEEDBACK_FT)
			.add(BenchmarkTestFamily.MESH_SHADER_FT)
			.add(BenchmarkTestFamily.DIRECTX_RAYTRACING_FT)
			.add(BenchmarkTestFamily.CPU_PROFILE)
			.add(BenchmarkTestFamily.SPEED_WAY)
			.add(BenchmarkTestFamily.SPEED_WAY_STRESS_TEST)
			.add(BenchmarkTestFamily.INTEL_XESS_FT)
			.build();

	/**
	 * Every entry here also appears in TESTS_WITH_GPU_SELECTOR. Eight families from that list are
	 * absent: VRS, VRS2, WILD_LIFE, WILD_LIFE_SUSTAINED, SAMPLER_FEEDBACK_FT, MESH_SHADER_FT,
	 * SPEED_WAY and SPEED_WAY_STRESS_TEST.
	 */
	public static final ImmutableList<BenchmarkTestFamily> OLDER_TESTS_WITH_GPU_SELECTOR = ImmutableList.of(
			BenchmarkTestFamily.TIME_SPY,
			BenchmarkTestFamily.TIME_SPY_STRESS_TEST,
			BenchmarkTestFamily.PORT_ROYAL,
			BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST,
			BenchmarkTestFamily.NVIDIA_DLSS,
			BenchmarkTestFamily.NIGHT_RAID,
			BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST,
			BenchmarkTestFamily.DIRECTX_RAYTRACING_FT,
			BenchmarkTestFamily.CPU_PROFILE,
			BenchmarkTestFamily.INTEL_XESS_FT);
	
	/**
	 * This field holds the display name, which several constants share. The short name, not this
	 * field, is what parseShortName matches.
	 */
	private final String testName;
	/**
	 * The constructor guarantees this value is at most eight characters. parseShortName compares
	 * it with equals, so the match is case-sensitive.
	 */
	private final String testShortName;
	private final Version minimumVersion;
	/**
	 * This set is read by getByProductMap and buildMultipleResultsPerRunSupported when the class
	 * initializes, so both derived tables reflect it.
	 */
	private final ImmutableSet<Product> hostProducts;
	/**
	 * The set's insertion order determines the default preset, so reordering a constant's preset
	 * literal changes what getDefaultPreset returns.
	 */
	private final ImmutableSet<Preset> presets;
	public Preset getDefaultPreset(){
		// The method returns the first preset in insertion order, which ImmutableSet preserves, so
		// reordering a constant's preset literal changes what it returns. For example, SLING_SHOT
		// yields ES_30 and VR_PERFORMANCE_BLUE_ROOM yields DESKTOP. An empty preset set would make
		// get(0) throw.
		return presets.asList().get(0);
	}

	/**
	 * Call this method before reading TPTS_WITH_GPU_SELECTOR, which is null until then. Each call
	 * replaces the list with a fresh one built from TestDb's current state.
	 */
	public static void createGpuSelectorInfo() {
        // Each entry is whatever TestDb.findTest returns for that family and preset pair, in the
        // order listed. ImmutableList.of rejects null elements, so a single failed lookup makes
        // the whole call throw and leaves the field unchanged.
        TPTS_WITH_GPU_SELECTOR = ImmutableList.of(TestDb.findTest(BenchmarkTestFamily.VRS, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.VRS2, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE, Preset.CUSTOM),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE, Preset.UNLIMITED),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE_SUSTAINED, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE_SUSTAINED, Preset.UNLIMITED),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE, Preset.EXTREME),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE, Preset.EXTREME_CUSTOM),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE, Preset.EXTREME_UNLIMITED),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE_SUSTAINED, Preset.EXTREME),
                TestDb.findTest(BenchmarkTestFamily.WILD_LIFE_SUSTAINED, Preset.EXTREME_UNLIMITED),
                TestDb.findTest(BenchmarkTestFamily.TIME_SPY, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.TIME_SPY, Preset.EXTREME),
                TestDb.findTest(BenchmarkTestFamily.TIME_SPY, Preset.CUSTOM),
                TestDb.findTest(BenchmarkTestFamily.TIME_SPY_STRESS_TEST, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.TIME_SPY_STRESS_TEST, Preset.EXTREME),
                TestDb.findTest(BenchmarkTestFamily.PORT_ROYAL, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.PORT_ROYAL, Preset.CUSTOM),
                TestDb.findTest(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.NVIDIA_DLSS, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.NVIDIA_DLSS, Preset.CUSTOM),
                TestDb.findTest(BenchmarkTestFamily.NIGHT_RAID, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.NIGHT_RAID, Preset.CUSTOM),
                TestDb.findTest(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.DIRECTX_RAYTRACING_FT, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.DIRECTX_RAYTRACING_FT, Preset.INTERACTIVE),
                TestDb.findTest(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.SAMPLER_FEEDBACK_FT, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.SAMPLER_FEEDBACK_FT, Preset.INTERACTIVE),
                TestDb.findTest(BenchmarkTestFamily.MESH_SHADER_FT, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.MESH_SHADER_FT, Preset.INTERACTIVE),
                TestDb.findTest(BenchmarkTestFamily.CPU_PROFILE, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.CPU_PROFILE, Preset.CUSTOM),
                TestDb.findTest(BenchmarkTestFamily.SPEED_WAY, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.SPEED_WAY, Preset.INTERACTIVE),
                TestDb.findTest(BenchmarkTestFamily.SPEED_WAY_STRESS_TEST, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.INTEL_XESS_FT, Preset.PERFORMANCE),
                TestDb.findTest(BenchmarkTestFamily.INTEL_XESS_FT, Preset.INTERACTIVE));
    }

    /**
     * @param hostProducts this test can be run on this particular Product(s)
     * @param testName User-friendly name of this test family
     * @param testShortName short name, max of 8 characters
     * @param minimumVersion minimum Product version that supports this test
     */
    private BenchmarkTestApiFamily(ImmutableSet<Product> hostProducts, String testName, String testShortName, Version minimumVersion, ImmutableSet<Preset> presets) {
        // The limit is inclusive: "pcm10exb" and "vrm-l-ov" have exactly eight characters and
        // pass. This check runs while the enum constants are being built, so a longer name fails
        // class initialization itself. A null short name throws NullPointerException here.
        if (testShortName.length() > 8) {
            throw new IllegalArgumentException("Benchmark test short name too long: "+testShortName);
        }
        // The sets are stored as given, without copying.
        this.hostProducts = hostProducts;
        this.testName = testName;
        this.testShortName = testShortName;
        this.minimumVersion = minimumVersion;
        this.presets = presets;
    }

    /**
     * This value is read-only metadata. Nothing in this enum compares it against a product's
     * version.
     */
    public Version getMinimumVersion() {
        return minimumVersion;
    }

    public String getTestName() {
        return testName;
    }

    /**
     * The returned set is the one passed to the constructor. Several constants share the same
     * named set, such as PCM8_ONLY_SET.
     */
    public ImmutableSet<Product> getHostProducts() {
        return hostProducts;
    }

    /**
     * @return tests short name
     */
    public String getShortName() {
        // The value was checked against the eight-character limit at construction.
        return testShortName;
    }

    /**
     * BY_PRODUCT has a key for every Product constant, so a non-null product finds an entry. That
     * entry may be an empty list rather than an exception.
     */
    @Deprecated
    public static ImmutableList<BenchmarkTestApiFamily> getByProduct(Product hostProduct) {
        // The lookup relies on BY_PRODUCT already being initialized. A static initializer placed
        // above its declaration that calls this method would see the field as null.
        if ( BY_PRODUCT.containsKey(hostProduct) ) {
            return BY_PRODUCT.get(hostProduct);
        }
        throw new IllegalArgumentException("No benchmark tests known for product "+hostProduct);
    }

    /**
     * The method throws unless exactly one constant lists the product. For example, Product.TEST
     * yields TESTING and PCM8_OPENCL_TEST, so it throws, and a product listed by no constant fails
     * too, with a size of zero.
     */
    public static BenchmarkTestApiFamily getUniqueByProduct(Product hostProduct) {
        final ImmutableList<BenchmarkTestApiFamily> tests = getByProduct(hostProduct);
        if (tests.size()!=1) {
            throw new IllegalArgumentException("Getting single benchmark test for product "+hostProduct+" because there are "+tests.size()+" tests defined for product. " + tests);
        } else {
            return tests.get(0);
        }
    }

    public ImmutableSet<Preset> getPresets() {
        return presets;
    }

    /**
     * Membership was decided once at class initialization, so this call is a set lookup and does
     * not inspect host products.
     */
    public boolean isMultipleResultsPerRunSupported() {
        return WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT.contains(this);
    }

    /**
     * The method returns true as soon as any constant hosted on the product supports multiple
     * results per run. A product with no tests gives an empty loop and returns false.
     */
    public static boolean isMultipleResultsPerRunSupported(Product host) {
        ImmutableList<BenchmarkTestApiFamily> tests = getByProduct(host);
        for(BenchmarkTestApiFamily test : tests) {
            if ( test.isMultipleResultsPerRunSupported() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scan runs in declaration order and returns the first exact match. Where two constants
     * share a short name, the earlier one always wins. An unknown or null input falls through to
     * UNKNOWN rather than throwing.
     */
    public static BenchmarkTestApiFamily parseShortName(String shortName) {
        for(BenchmarkTestApiFamily type : values()){
            if (type.getShortName().equals(shortName)) {
                return type;
            }
        }
        return BenchmarkTestApiFamily.UNKNOWN;
    }

    /**
     * The set returned here contains the constants in WITH_RESULTS minus those supporting multiple
     * results per run, so anything in WITHOUT_RESULTS is never included.
     */
    public static ImmutableSet<BenchmarkTestApiFamily> getTestsWithSingleResultPerRun() {
        return WITH_SINGLE_RESULT_PER_RUN_SUPPORT;
    }

    /**
     * This field must precede the next one, because static fields initialize in textual order and
     * the single-result set is derived from it.
     */
    private static final ImmutableSet<BenchmarkTestApiFamily> WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT = buildMultipleResultsPerRunSupported();
    /**
     * Both operands are already initialized by this point: WITH_RESULTS is initialized earlier in
     * the file and the multiple-results set on the line above.
     */
    private static final ImmutableSet<BenchmarkTestApiFamily> WITH_SINGLE_RESULT_PER_RUN_SUPPORT = ImmutableSet.copyOf(Sets.difference(WITH_RESULTS, WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT));

    /**
     * The set is a hand-listed group of five legacy constants. No method in this enum reads it.
     */
    public static final ImmutableSet<BenchmarkTestApiFamily> IS_RESULT_HIDING_ALLOWED_FOR_BASIC_RESULTS = ImmutableSet.of(
			PCM05_TEST,
			PCMV_TEST,
			DM03_TEST,
			DM05_TEST,
			DM06_TEST);

	/**
	 * The map is built once at class initialization from the already-constructed constants.
	 * getByProduct is the method here that reads it.
	 */
	private static final ImmutableMap<Product, ImmutableList<BenchmarkTestApiFamily>> BY_PRODUCT = getByProductMap();

	/**
	 * The method iterates every Product and, for each one, every constant, keeping the constants
	 * whose host set contains that product. A constant with several host products appears in
	 * several lists. Each list keeps declaration order, so Product.TEST maps to TESTING followed
	 * by PCM8_OPENCL_TEST.
	 */
	private static ImmutableMap<Product, ImmutableList<BenchmarkTestApiFamily>> getByProductMap() {
        ImmutableMap.Builder<Product, ImmutableList<BenchmarkTestApiFamily>> byProductBuilder = new ImmutableMap.Builder<>();
        for (Product product : Product.values()) {
            ImmutableList.Builder<BenchmarkTestApiFamily> byProductListBuilder = new ImmutableList.Builder<>();
            for (BenchmarkTestApiFamily test : BenchmarkTestApiFamily.values()) {
                if (test.getHostProducts().contains(product)) {
                    byProductListBuilder.add(test);
                }
            }
            // Products that no constant lists still get a key, mapped to an empty list, which is
            // why getByProduct's containsKey check passes for every Product constant.
            byProductBuilder.put(product, byProductListBuilder.build());
        }
        final ImmutableMap<Product, ImmutableList<BenchmarkTestApiFamily>> byProductMap = byProductBuilder.build();
        return byProductMap;
    }

    /**
     * A constant qualifies when at least one of its host products also appears in
     * Product.WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT. The intersection is computed per constant
     * during class initialization.
     */
    private static ImmutableSet<BenchmarkTestApiFamily> buildMultipleResultsPerRunSupported() {
        ImmutableSet.Builder<BenchmarkTestApiFamily> multipleResultsPerRunSupportBuilder = ImmutableSet.builder();
        for (BenchmarkTestApiFamily bmTestType : values()) {
            if ( Sets.intersection(Product.WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT, bmTestType.getHostProducts()).size() > 0 ) {
                multipleResultsPerRunSupportBuilder.add(bmTestType);
            }
        }
        return multipleResultsPerRunSupportBuilder.build();
    }

    /**
     * Three constants are renamed before the general rule applies: ICE_STORM_MOBILE becomes
     * ICE_STORM, SLING_SHOT_DESKTOP becomes SLING_SHOT, and FARANDOLE_MOBILE becomes FARANDOLE.
     * Every other constant maps to the BenchmarkTestFamily constant with the same name, or to null
     * if there is none. A null argument fails with NullPointerException at name().
     */
    public static BenchmarkTestFamily getBenchmarkTestFamily(BenchmarkTestApiFamily sourceTestFamily) {
    	BenchmarkTestFamily testFamily = null;
    	
    	
    	if (sourceTestFamily == ICE_STORM_MOBILE) {
    		testFamily = BenchmarkTestFamily.ICE_STORM;
    	} //Since Dm for Android and Dm Android SS have only one Ice Storm test, there fore this naming fix is needed only for them
		else if (sourceTestFamily ==SLING_SHOT_DESKTOP) {
			testFamily = BenchmarkTestFamily.SLING_SHOT;
		}else if (sourceTestFamily ==FARANDOLE_MOBILE) {
			testFamily = BenchmarkTestFamily.FARANDOLE;
		}else {
			
			// The scan compares names as strings, so renaming a constant in either enum breaks the
			// pairing without any compile error.
			for(BenchmarkTestFamily family : BenchmarkTestFamily.values()) {
	    		if (sourceTestFamily.name().equals(family.name())) {
	    			testFamily = family;    			
	    			break;
	    		}
	    	}
    	}
    	
    	return testFamily;
    }
    
    /**
     * This overload does a pure name match with no product-dependent renames.
     * BenchmarkTestFamily.ICE_STORM therefore always yields ICE_STORM, never ICE_STORM_MOBILE, so
     * translating ICE_STORM_MOBILE there and back does not round-trip. The method returns null
     * when no constant shares the name.
     */
    public static BenchmarkTestApiFamily getBenchmarkTestFamily(BenchmarkTestFamily sourceTestFamily) {
    	BenchmarkTestApiFamily testFamily = null;    		
    	for(BenchmarkTestApiFamily family : BenchmarkTestApiFamily.values()) {
    		if (sourceTestFamily.name().equals(family.name())) {
    			testFamily = family;    			
    			break;
    		}
    	}
    	return testFamily;
    }

    /**
     * The mobile and desktop variants are chosen by product, and everything else falls back to the
     * name match. For example, DM_ANDROID with FARANDOLE gives FARANDOLE_MOBILE, but
     * DM_ANDROID_SLING_SHOT with FARANDOLE gives FARANDOLE. DM_ANDROID with SLING_SHOT gives the
     * plain SLING_SHOT constant. A null product skips the renames, because the comparisons use
     * identity.
     */
    public static BenchmarkTestApiFamily getBenchmarkTestFamily(Product product, BenchmarkTestFamily sourceTestFamily) {
    	BenchmarkTestApiFamily testFamily = null;
    	
    	
    	if ((product == Product.DM_ANDROID || product == Product.DM_ANDROID_SLING_SHOT) && sourceTestFamily == BenchmarkTestFamily.ICE_STORM) {
    		
    		//Since Dm for Android and Dm Android SS have only one Ice Storm test, there fore this naming fix is needed only for them 
    		testFamily = ICE_STORM_MOBILE;
    	} // Mobile Sling Shot use the same naming convation as windows
		else if (product==Product.DM && sourceTestFamily==BenchmarkTestFamily.SLING_SHOT) {
			// This rename applies only when the product is exactly DM. Any other product asking
			// for SLING_SHOT receives the SLING_SHOT constant through the name match.
			testFamily = SLING_SHOT_DESKTOP;
		}else if (product ==Product.DM_ANDROID && sourceTestFamily ==BenchmarkTestFamily.FARANDOLE) {
			testFamily = FARANDOLE_MOBILE;
		}else {
			
			// The fallback is the same declaration-order name scan as in the product-free
			// overload, and it returns null when no name matches.
			for(BenchmarkTestApiFamily family : BenchmarkTestApiFamily.values()) {
	    		if (sourceTestFamily.name().equals(family.name())) {
	    			testFamily = family;    			
	    			break;
	    		}
	    	}
    	}
    	
    	return testFamily;
    }
    
    /**
     * This overload works like the single-product one, but tests membership in a collection. Its
     * ICE_STORM branch checks both DM_ANDROID and DM_ANDROID_SLING_SHOT. The branches are checked
     * in order, so when the collection holds both DM_ANDROID and DM, the ICE_STORM and FARANDOLE
     * mobile mappings still win for those families.
     */
    public static BenchmarkTestApiFamily getBenchmarkTestFamily(Collection<Product> products, BenchmarkTestFamily sourceTestFamily) {
    	BenchmarkTestApiFamily testFamily = null;
    	
    	
    	// Because this branch comes first, a collection holding both DM and DM_ANDROID_SLING_SHOT
    	// still gets ICE_STORM_MOBILE for ICE_STORM. A null collection throws NullPointerException
    	// here.
    	if ((products.contains( Product.DM_ANDROID) || products.contains(Product.DM_ANDROID_SLING_SHOT)) && sourceTestFamily == BenchmarkTestFamily.ICE_STORM) {    		
    		//Since Dm for Android and Dm Android SS have only one Ice Storm test, there fore this naming fix is needed only for them 
    		testFamily = ICE_STORM_MOBILE;
    	} 
    	//Workaround for Sling Shot which exist as a separate product tag and as test
    	else if (products.contains(Product.DM) && sourceTestFamily == BenchmarkTestFamily.SLING_SHOT) {			
			// When the collection holds both DM and DM_ANDROID, a SLING_SHOT request lands here
			// and yields SLING_SHOT_DESKTOP, because this test runs before any mobile alternative.
			testFamily = SLING_SHOT_DESKTOP;
		}
    	else if (products.contains(Product.DM_ANDROID) && sourceTestFamily ==BenchmarkTestFamily.FARANDOLE) {
			// Only DM_ANDROID triggers this rename. A collection holding only
			// DM_ANDROID_SLING_SHOT falls through to the name match and receives FARANDOLE.
			testFamily = FARANDOLE_MOBILE;
		}else {
			
			// If none of the product checks fired, the result is the constant with the same name,
			// or null when there is none.
			for(BenchmarkTestApiFamily family : BenchmarkTestApiFamily.values()) {
	    		if (sourceTestFamily.name().equals(family.name())) {
	    			testFamily = family;    			
	    			break;
	    		}
	    	}
    	}
    	
    	return testFamily;
    }

}
