/*
 * Enumerates benchmark test families, giving each the set of products that host it, a camel-case
 * name and an ordered set of presets. Static sets group families by kind, such as battery, stress,
 * storage, feature and PCMark Android. Two tables are derived once during class initialization.
 * The first indexes families by host product. The second pairs each battery test with its base
 * test by matching constant names. The lookup methods read only these immutable tables, so the
 * static fields depend on being initialized in the order they are declared.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.util.WordUtils;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

/**
 * Declaration order is significant. It fixes the order of every getByProduct list, and it decides
 * which constant wins when tryParseCamelCaseName finds a match.
 */
public enum BenchmarkTestFamily {


    /**
     * tryParseCamelCaseName falls back to this constant for null input or an unmatched name.
     */
    UNKNOWN(Product.UNKNOWN, Preset.UNKNOWN_ONLY_SET),

    /**
     * Product.TEST also hosts PCM8_OPENCL_TEST, so getUniqueByProduct(Product.TEST) throws rather
     * than returning this family.
     */
    TESTING(ImmutableSet.of(Product.TEST), "Test", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.ENTRY,
            Preset.EXTREME,
            Preset.CUSTOM)),

    IN_DEV_WORKLOADS(Product.PCMA_ONLY_SET, "InDev", Preset.DEFAULT_ONLY_SET),
    BARE_SYSTEM_INFO(Product.SYSTEM_INFO, Preset.DEFAULT_ONLY_SET),

    /**
     * Constants that pass a single Product use the shorter constructor. Their camel-case name is
     * derived from that product's short name, so changing the short name changes what
     * tryParseCamelCaseName accepts.
     */
    PCM05_TEST(Product.PCMARK_05, Preset.DEFAULT_CUSTOM),
    PCMV_TEST(Product.PCMARK_VANTAGE, Preset.DEFAULT_CUSTOM),

    PCM7_TEST(Product.PCMARK_7, Preset.DEFAULT_CUSTOM),

    /**
     * Battery variants are paired with a base test purely by name. Dropping "_BATTERY" from
     * PCM8_WORK_BATTERY_TEST gives PCM8_WORK_TEST. Renaming either constant without the other
     * makes class initialization fail.
     */
    PCM8_WORK_TEST(Product.PCM8_ONLY_SET, "Pcm8Work", Preset.DEFAULT_CUSTOM),
    PCM8_WORK_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm8WorkBattery", Preset.DEFAULT_CUSTOM),

    PCM8_HOME_TEST(Product.PCM8_ONLY_SET, "Pcm8Home", Preset.ACC_CONV_CUSTOM),
    PCM8_HOME_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm8HomeBattery", Preset.ACC_CONV_CUSTOM),

    PCM8_CREATIVE_TEST(Product.PCM8_ONLY_SET, "Pcm8Creative", Preset.ACC_CONV_CUSTOM),
    PCM8_CREATIVE_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm8CreativeBattery", Preset.ACC_CONV_CUSTOM),

    PCM8_ADOBE_TEST(Product.PCM8_ONLY_SET, "Pcm8AdobeCreativeSuite", Preset.DEFAULT_CUSTOM),
    PCM8_ADOBE_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm8AdobeCreativeSuiteBattery", Preset.DEFAULT_CUSTOM),

    PCM8_OFFICE_TEST(Product.PCM8_ONLY_SET, "Pcm8MicrosoftOffice", Preset.DEFAULT_CUSTOM),
    PCM8_OFFICE_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm8MicrosoftOfficeBattery", Preset.DEFAULT_CUSTOM),

    PCM8_STORAGE_TEST(Product.PCM8_ONLY_SET, "Pcm8Storage", Preset.DEFAULT_CUSTOM),

    PCM85_EXPANDED_STORAGE_TEST(Product.PCM8_ONLY_SET, "Pcm85ExpandedStorage", Preset.DEFAULT_CUSTOM),
    PCM8_EXPANDED_STORAGE_TEST(Product.PCM8_ONLY_SET, "Pcm8ExpandedStorage", Preset.DEFAULT_CUSTOM),

    PCM85_ADOBEV2_TEST(Product.PCM8_ONLY_SET, "Pcm85AdobeCreativeCloudv2", Preset.DEFAULT_CUSTOM),
    PCM85_ADOBEV2_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm85AdobeCreativeCloudv2Battery", Preset.DEFAULT_CUSTOM),

    PCM85_STORAGEV2_TEST(Product.PCM8_ONLY_SET, "Pcm85Storagev2", Preset.DEFAULT_CUSTOM),
    PCM85_EXPANDED_STORAGEV2_TEST(Product.PCM8_ONLY_SET, "Pcm85ExpandedStoragev2", Preset.DEFAULT_CUSTOM),

    /**
     * This constant is not listed in PCM8_BATTERY_TESTS, so it has no base-test pairing. Both
     * complementary lookups return an empty set for it.
     */
    @Deprecated
    PCM8_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm8Battery", Preset.DEFAULT_CUSTOM),

    PCM85_WORK_TEST(Product.PCM8_ONLY_SET, "Pcm85Work", Preset.ACC_CONV_CUSTOM),
    PCM85_WORK_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm85WorkBattery", Preset.ACC_CONV_CUSTOM),

    PCM85_HOME_TEST(Product.PCM8_ONLY_SET, "Pcm85Home", Preset.ACC_CONV_CUSTOM),
    PCM85_HOME_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm85HomeBattery", Preset.ACC_CONV_CUSTOM),

    PCM85_CREATIVE_TEST(Product.PCM8_ONLY_SET, "Pcm85Creative", Preset.ACC_CONV_CUSTOM),
    PCM85_CREATIVE_BATTERY_TEST(Product.PCM8_ONLY_SET, "Pcm85CreativeBattery", Preset.ACC_CONV_CUSTOM),

    /**
     * Its host set is {Product.TEST}, not the PCMark 8 set, so it does not appear in PCM8_TESTS.
     */
    PCM8_OPENCL_TEST(ImmutableSet.of(Product.TEST), "Pcm8OpenCl", Preset.ACC_CONV),

    DM06_TEST(Product.DM_06, Preset.DEFAULT_CUSTOM),
    DM05_TEST(Product.DM_05, Preset.DEFAULT_CUSTOM),

    DM03_TEST(Product.DM_03, Preset.DEFAULT_CUSTOM),

    DMV_TEST(Product.DM_VANTAGE, ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.ENTRY,
            Preset.HIGH,
            Preset.EXTREME,
            Preset.CUSTOM)),

    DM11_TEST(Product.DM_11, ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.ENTRY,
            Preset.EXTREME,
            Preset.CUSTOM)),

    FIRE_STRIKE(Product.PCM10_DM_SET, "FireStrike", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.EXTREME,
            Preset.ULTRA,
            Preset.CUSTOM)),

    SKY_DIVER(Product.DM_WINDOWS_ONLY_SET, "SkyDiver", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.UNLIMITED,
            Preset.CUSTOM)),

    CLOUD_GATE(Product.DM_WINDOWS_ONLY_SET, "CloudGate", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.CUSTOM)),

    ICE_STORM(Product.DM_ALL_PLATFORMS_SET, "IceStorm", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.EXTREME,
            Preset.UNLIMITED,
            Preset.CUSTOM)),

    FARANDOLE(Product.DM_ALL_PLATFORMS_SET, "Farandole", ImmutableSet.of(
            Preset.CUSTOM)),

    /**
     * Added to BATTERY_TESTS on its own. Dropping "_BATTERY" pairs it with ICE_STORM.
     */
    ICE_STORM_BATTERY(Product.DM_ALL_PLATFORMS_SET, "IceStormBattery", ImmutableSet.of(
            Preset.PERFORMANCE)),

    /**
     * getDefaultPreset returns ES_30 here because it is listed first. CUSTOM is listed last, so
     * isCustomSupported is true.
     */
    SLING_SHOT(Product.DM_ALL_PLATFORMS_SET, "SlingShot", ImmutableSet.of(
            Preset.ES_30,
            Preset.ES_31,
            Preset.ES_30_UNLIMITED,
            Preset.ES_31_UNLIMITED,
            Preset.ES_30_HDR,
            Preset.ES_31_HDR,
            Preset.ES_30_HDR_UNLIMITED,
            Preset.ES_31_HDR_UNLIMITED,
            Preset.DX_11,
            Preset.DX_11_UNLIMITED,
            Preset.METAL,
            Preset.METAL_UNLIMITED,
            Preset.VULKAN,
            Preset.VULKAN_UNLIMITED,
            Preset.CUSTOM)),

    ICE_STORM_ULTRA(Product.DM_MOBILE_PLATFORMS_SET, "IceStormUltra", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.UNLIMITED,
            Preset.CUSTOM)),

    PCMA_WORK(Product.PCMA_ONLY_SET, "PcmaWork", Preset.DEFAULT_ONLY_SET),
    PCMA_WORK_V2(Product.PCMA_ONLY_SET, "PcmaWorkv2", Preset.DEFAULT_ONLY_SET),
    PCMA_WORK_BATTERY(Product.PCMA_ONLY_SET, "PcmaWorkBattery", Preset.DEFAULT_ONLY_SET),
    PCMA_WORK_V2_BATTERY(Product.PCMA_ONLY_SET, "PcmaWorkv2Battery", Preset.DEFAULT_ONLY_SET),


    PCMA_STORAGE(Product.PCMA_ONLY_SET, "PcmaStorage", Preset.DEFAULT_ONLY_SET),

    PCMA_COMPUTER_VISION(Product.PCMA_ONLY_SET, "PcmaComputerVision", Preset.DEFAULT_ONLY_SET),

    @Deprecated
    PROMO(Product.DM_MOBILE_PLATFORMS_SET, "Promo", ImmutableSet.of(Preset.DEFAULT, Preset.PCMARK)),

    PROMO_ICE_STORM(Product.DM_MOBILE_PLATFORMS_SET, "PromoIceStorm", ImmutableSet.of(Preset.DEFAULT)),

    PROMO_PCMA_WORK(Product.DM_MOBILE_PLATFORMS_SET, "PromoPcmaWork", ImmutableSet.of(Preset.DEFAULT)),

    VRMARK_LATENCY_DISPLAY(ImmutableSet.of(Product.VRMARK), "Latency", ImmutableSet.of(Preset.DEFAULT)),

    VRMARK_LATENCY_VR(ImmutableSet.of(Product.VRMARK), "LatencyVr", ImmutableSet.of(Preset.DEFAULT)),

    VRMARK_LATENCY_ANDROID(ImmutableSet.of(Product.VRMARK), "LatencyAndroid", ImmutableSet.of(Preset.DEFAULT)),

    VRMARK_LATENCY_OCULUS_VR(ImmutableSet.of(Product.VRMARK), "LatencyOculusVr", ImmutableSet.of(Preset.DEFAULT)),

    VRMARK(ImmutableSet.of(Product.VRMARK), "Performance", ImmutableSet.of(Preset.PERFORMANCE)),

    TIME_SPY(Product.DM_WINDOWS_ONLY_SET, "TimeSpy", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.EXTREME,
            Preset.CUSTOM)),

    NIGHT_RAID(Product.DM_WINDOWS_ONLY_SET, "NightRaid", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.CUSTOM)),
    
    PORT_ROYAL(Product.DM_WINDOWS_ONLY_SET, "PortRoyal", ImmutableSet.of(
    		Preset.PERFORMANCE,
    		Preset.CUSTOM,
    		Preset.PERFORMANCE,
    		Preset.CUSTOM)),

    NVIDIA_DLSS(Product.DM_WINDOWS_ONLY_SET, "NvidiaDlss", ImmutableSet.of(
    		Preset.PERFORMANCE,
    		Preset.CUSTOM)),

    PCI_EXPRESS(Product.DM_WINDOWS_ONLY_SET, "PciExpress", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.CUSTOM)),

    VRS(Product.DM_WINDOWS_ONLY_SET, "Vrs", ImmutableSet.of(
    		Preset.PERFORMANCE,
    		Preset.CUSTOM,
            Preset.EXPERIENCE_DESKTOP)),

    VRS2(Product.DM_WINDOWS_ONLY_SET, "Vrs2", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.CUSTOM,
            Preset.EXPERIENCE_DESKTOP)),

    WILD_LIFE(Product.DM_WINDOWS_ONLY_SET, "WildLife",
            ImmutableSet.of(
                    Preset.PERFORMANCE,
                    Preset.UNLIMITED,
                    Preset.CUSTOM,
                    Preset.EXTREME,
                    Preset.EXTREME_UNLIMITED,
                    Preset.EXTREME_CUSTOM,
                    Preset.EXTREME_DX12,
                    Preset.EXTREME_DX12_UNLIMITED,
                    Preset.EXTREME_DX12_CUSTOM)),

    /**
     * There is no Preset.CUSTOM here, so isCustomSupported returns false. STRESS_TESTS lists this
     * family by hand even though its name does not end in _STRESS_TEST.
     */
    WILD_LIFE_SUSTAINED(Product.DM_WINDOWS_ONLY_SET, "WildLifeSustainedTest",
            ImmutableSet.of(
                    Preset.PERFORMANCE,
                    Preset.UNLIMITED,
                    Preset.CUSTOM,
                    Preset.EXTREME,
                    Preset.EXTREME_UNLIMITED,
                    Preset.EXTREME_DX12,
                    Preset.EXTREME_DX12_UNLIMITED)),

    SPEED_WAY(Product.DM_WINDOWS_ONLY_SET, "SpeedWay", ImmutableSet.of(
    		Preset.PERFORMANCE,
            Preset.CUSTOM,
            Preset.INTERACTIVE)),

    CPU_PROFILE(Product.DM_WINDOWS_ONLY_SET, "CpuProfile", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.CUSTOM)),

    /**
     * There is no CUSTOM preset, so isCustomSupported returns false, and the default preset is
     * PERFORMANCE.
     */
    DIRECTX_RAYTRACING_FT(Product.DM_WINDOWS_ONLY_SET, "DirectxRaytracingFt", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.INTERACTIVE)),

    SAMPLER_FEEDBACK_FT(Product.DM_WINDOWS_ONLY_SET, "SamplerFeedbackFt", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.CUSTOM,
            Preset.INTERACTIVE)),

    MESH_SHADER_FT(Product.DM_WINDOWS_ONLY_SET, "MeshShaderFt", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.CUSTOM,
            Preset.INTERACTIVE)),

    INTEL_XESS_FT(Product.DM_WINDOWS_ONLY_SET, "IntelXeSSFt", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.INTERACTIVE)),

    /**
     * The only preset is CUSTOM, so that is also its default preset.
     */
    VR_TEASER(Product.DM_WINDOWS_ONLY_SET, "VrTeaser", ImmutableSet.of(Preset.CUSTOM)),

    VR_PERFORMANCE(Product.DM_WINDOWS_ONLY_SET, "VrPerformance", ImmutableSet.of(Preset.PERFORMANCE)),

    /**
     * DESKTOP is listed first, so it is the default preset.
     */
    VR_PERFORMANCE_ORANGE_ROOM(Product.DM_VRM_SET, "VrPerformanceOrangeRoom", ImmutableSet.of(
    		Preset.DESKTOP,
    		Preset.HMD,
    		Preset.EXPERIENCE_DESKTOP,
    		Preset.EXPERIENCE_HMD,
    		Preset.CUSTOM)),

    VR_PERFORMANCE_BLUE_ROOM(Product.DM_VRM_SET, "VrPerformanceBlueRoom", ImmutableSet.of(
            Preset.DESKTOP,
            Preset.HMD,
            Preset.EXPERIENCE_DESKTOP,
            Preset.EXPERIENCE_HMD,
            Preset.CUSTOM)),

    VR_PERFORMANCE_CYAN_ROOM(Product.DM_WINDOWS_ONLY_SET, "VrPerformanceCyanRoom", ImmutableSet.of(
            Preset.DESKTOP,
            Preset.HMD,
            Preset.EXPERIENCE_DESKTOP,
            Preset.EXPERIENCE_HMD,
            Preset.CUSTOM)),

    /**
     * The default preset is PERFORMANCE, and the four SUST_ presets follow it.
     */
    VRMA_INDIGO_ROOM(Product.VRM_MOBILE_SET, "VrmaIndigoRoom", ImmutableSet.of(
    		Preset.PERFORMANCE,
            Preset.SUST_QUICK,
            Preset.SUST_HOUR,
            Preset.SUST_DAY,
            Preset.SUST_WEEK,
            Preset.EXPERIENCE_HMD,
            Preset.CUSTOM)),

    VRMA_PURPLE_ROOM(Product.VRM_MOBILE_SET, "VrmaPurpleRoom", ImmutableSet.of(
    		Preset.PERFORMANCE,
    		Preset.SUST_QUICK,
            Preset.SUST_HOUR,
            Preset.SUST_DAY,
            Preset.SUST_WEEK,
            Preset.EXPERIENCE_HMD,
            Preset.CUSTOM)),

    VRMA_AMBER_ROOM(Product.VRM_MOBILE_SET, "VrmaAmberRoom", ImmutableSet.of(
    		Preset.PERFORMANCE,
    		Preset.SUST_QUICK,
            Preset.SUST_HOUR,
            Preset.SUST_DAY,
            Preset.SUST_WEEK,
            Preset.EXPERIENCE_HMD,
            Preset.CUSTOM)),

    /**
     * There is no CUSTOM preset, so isCustomSupported returns false for this stress test.
     */
    FIRE_STRIKE_STRESS_TEST(Product.DM_WINDOWS_ONLY_SET, "FireStrikeStressTest", ImmutableSet.of(
            Preset.PERFORMANCE,
            Preset.EXTREME,
            Preset.ULTRA)),

    SKY_DIVER_STRESS_TEST(Product.DM_WINDOWS_ONLY_SET, "SkyDiverStressTest", ImmutableSet.of(
    		Preset.PERFORMANCE)),

    TIME_SPY_STRESS_TEST(Product.DM_WINDOWS_ONLY_SET, "TimeSpyStressTest", ImmutableSet.of(
    		Preset.PERFORMANCE)),

    NIGHT_RAID_STRESS_TEST(Product.DM_WINDOWS_ONLY_SET, "NightRaidStressTest", ImmutableSet.of(
    		Preset.PERFORMANCE)),

    PORT_ROYAL_STRESS_TEST(Product.DM_WINDOWS_ONLY_SET, "PortRoyalStressTest", ImmutableSet.of(
    		Preset.PERFORMANCE)),

    SPEED_WAY_STRESS_TEST(Product.DM_WINDOWS_ONLY_SET, "SpeedWayStressTest", ImmutableSet.of(
    		Preset.PERFORMANCE)),

    DM_STORAGE_TEST(Product.DM_WINDOWS_ONLY_SET, "3DMarkStorageTest", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10Benchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_EXPRESS_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10ExpressBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_EXTENDED_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10ExtendedBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    /**
     * The PCM10 battery-life names contain "_BATTERYLIFE_", so getBatteryTestToBaseTest does not
     * strip them. Each of them is paired with itself.
     */
    PCM10_BATTERYLIFE_MODERN_OFFICE_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10ModernOfficeBatteryLifeBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_BATTERYLIFE_IDLE_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10IdleBatteryLifeBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_BATTERYLIFE_GAMING_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10GamingBatteryLifeBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_BATTERYLIFE_VIDEO_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10VideoBatteryLifeBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_STORAGE_FULL_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10StorageFullBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_STORAGE_QUICK_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10StorageQuickBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_STORAGE_DATA_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10StorageDataBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_STORAGE_CONSISTENCY_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10StorageConsistencyBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_APPLICATIONS_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10ApplicationsBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    PCM10_BATTERYLIFE_APPLICATIONS_BENCHMARK(Product.PCM10_ONLY_SET, "Pcm10ApplicationsBatteryLifeBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    SERVERMARK_VDI_UNIVERSAL_BENCHMARK(Product.SERVERMARK_ONLY_SET, "ServermarkVdiUniversalBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    SERVERMARK_VDI_VMWARE_BENCHMARK(Product.SERVERMARK_ONLY_SET, "ServermarkVdiVMwareBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    SERVERMARK_MT_BENCHMARK(Product.SERVERMARK_ONLY_SET, "ServermarkMtBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM)),

    SERVERMARK_WEB_BENCHMARK(Product.SERVERMARK_ONLY_SET, "ServermarkWebBenchmark", ImmutableSet.of(
            Preset.DEFAULT,
            Preset.CUSTOM));

    /**
     * Every member needs a constant named the same minus "_BATTERY". For example,
     * PCM85_ADOBEV2_BATTERY_TEST needs PCM85_ADOBEV2_TEST, or class initialization fails.
     */
    public static final ImmutableSet<BenchmarkTestFamily> PCM8_BATTERY_TESTS = ImmutableSet.of(
            PCM8_WORK_BATTERY_TEST,
            PCM8_HOME_BATTERY_TEST,
            PCM8_CREATIVE_BATTERY_TEST,
            PCM8_ADOBE_BATTERY_TEST,
            PCM8_OFFICE_BATTERY_TEST,
            PCM85_WORK_BATTERY_TEST,
            PCM85_HOME_BATTERY_TEST,
            PCM85_CREATIVE_BATTERY_TEST,
            PCM85_ADOBEV2_BATTERY_TEST);

    public static final ImmutableSet<BenchmarkTestFamily> PCMA_BATTERY_TESTS = ImmutableSet.of(
            PCMA_WORK_BATTERY,
            PCMA_WORK_V2_BATTERY);

    /**
     * Membership is listed by hand, not derived from names.
     */
    public static final ImmutableSet<BenchmarkTestFamily> STRESS_TESTS = ImmutableSet.of(
            FIRE_STRIKE_STRESS_TEST,
            SKY_DIVER_STRESS_TEST,
            WILD_LIFE_SUSTAINED,
            PORT_ROYAL_STRESS_TEST,
            TIME_SPY_STRESS_TEST,
            NIGHT_RAID_STRESS_TEST,
            SPEED_WAY_STRESS_TEST);

    public static final ImmutableSet<BenchmarkTestFamily> PCM10_BATTERY_TESTS =
            ImmutableSet.<BenchmarkTestFamily> builder()
                    .add(PCM10_BATTERYLIFE_MODERN_OFFICE_BENCHMARK)
                    .add(PCM10_BATTERYLIFE_GAMING_BENCHMARK)
                    .add(PCM10_BATTERYLIFE_IDLE_BENCHMARK)
                    .add(PCM10_BATTERYLIFE_VIDEO_BENCHMARK)
                    .add(PCM10_BATTERYLIFE_APPLICATIONS_BENCHMARK).build();

    /**
     * Union of the PCMA, PCM8 and PCM10 battery sets plus ICE_STORM_BATTERY, 17 families in total.
     * Static fields initialize in textual order, so this field must come after its parts. If a
     * part were declared below it, that part would still be null here and addAll would throw
     * NullPointerException.
     */
    public static final ImmutableSet<BenchmarkTestFamily> BATTERY_TESTS = ImmutableSet
            .<BenchmarkTestFamily> builder().addAll(PCMA_BATTERY_TESTS).addAll(PCM8_BATTERY_TESTS).add(ICE_STORM_BATTERY)
            .addAll(PCM10_BATTERY_TESTS).build();

    public static final ImmutableSet<BenchmarkTestFamily> PCM10_STORAGE_TESTS =
            ImmutableSet.<BenchmarkTestFamily> builder()
                    .add(PCM10_STORAGE_FULL_BENCHMARK)
                    .add(PCM10_STORAGE_QUICK_BENCHMARK)
                    .add(PCM10_STORAGE_DATA_BENCHMARK)
                    .add(PCM10_STORAGE_CONSISTENCY_BENCHMARK)
                    .build();

    public static final ImmutableSet<BenchmarkTestFamily> FEATURE_TESTS = ImmutableSet
            .<BenchmarkTestFamily> builder()
            .add(FARANDOLE)
            .add(NVIDIA_DLSS)
            .add(PCI_EXPRESS)
            .add(VRS)
            .add(VRS2)
            .add(DIRECTX_RAYTRACING_FT)
            .add(MESH_SHADER_FT)
            .add(SAMPLER_FEEDBACK_FT)
            .add(INTEL_XESS_FT)
            .build();

    /**
     * Listed by hand rather than derived from BY_PRODUCT. IN_DEV_WORKLOADS is hosted by the same
     * product set but is not included.
     */
    public static final ImmutableSet<BenchmarkTestFamily> PCMA_TESTS = ImmutableSet.of(
            PCMA_WORK,
            PCMA_WORK_V2,
            PCMA_WORK_BATTERY,
            PCMA_WORK_V2_BATTERY,
            PCMA_STORAGE,
            PCMA_COMPUTER_VISION);

    /**
     * Has a key for every Product constant. Each value lists the families whose host set contains
     * that product, in declaration order, and may be empty. A family with several host products
     * appears under each one.
     */
    private static final ImmutableMap<Product, ImmutableList<BenchmarkTestFamily>> BY_PRODUCT
            = getByProductMap();

    /**
     * Derived from BY_PRODUCT, so it must be declared after it. Every Product is a key, so get
     * never returns null here.
     */
    public static final ImmutableSet<BenchmarkTestFamily> PCM8_TESTS = ImmutableSet.copyOf(BY_PRODUCT.get(Product.PCMARK_8));
    public static final ImmutableSet<BenchmarkTestFamily> DM_TESTS = ImmutableSet.copyOf(BY_PRODUCT.get(Product.DM));

    /**
     * Depends on BATTERY_TESTS and PCM10_BATTERY_TESTS, which are initialized above. The bimap
     * form requires that no two battery tests share a base test.
     */
    private static final ImmutableBiMap<BenchmarkTestFamily, BenchmarkTestFamily> BATTERY_TEST_TO_BASE_TEST
            = getBatteryTestToBaseTest();

    /**
     * Recasting the bimap as a multimap lets findComplementaryTests call inverse() and get sets
     * back for any key.
     */
    private static final ImmutableMultimap<BenchmarkTestFamily, BenchmarkTestFamily> COMPLEMENTARY_TEST_TO_BASE_TEST
            = BATTERY_TEST_TO_BASE_TEST.asMultimap();

    /**
     * Read by getByProductMap to build the product index and by isDmTest.
     */
    private final ImmutableSet<Product> hostProducts;
    /**
     * Iteration order matters: the first element is the default preset.
     */
    private final ImmutableSet<Preset> presets;

    /**
     * The exact string that tryParseCamelCaseName compares against.
     */
    private final String camelCaseName;


    /**
     * Wraps the product in a one-element set and derives the camel-case name from the product's
     * short name.
     */
    BenchmarkTestFamily(Product hostProduct, ImmutableSet<Preset> presets) {
        this(ImmutableSet.of(hostProduct),
                WordUtils.capitalize(hostProduct.getShortName()),
                presets);
    }

    /**
     * Stores the arguments as given.
     */
    BenchmarkTestFamily(ImmutableSet<Product> hostProducts, String camelCaseName, ImmutableSet<Preset> presets) {
        this.hostProducts = hostProducts;
        this.camelCaseName = camelCaseName;
        this.presets = presets;
    }

    public ImmutableSet<Product> getHostProducts() {
        return hostProducts;
    }

    @Deprecated
    public String getCamelCaseName() {
        return camelCaseName;
    }

    /**
     * BY_PRODUCT holds every Product constant, so a product without families gets an empty list.
     * The exception is reached only for a key outside the map, such as null, since
     * ImmutableMap.containsKey(null) returns false.
     */
    public static ImmutableList<BenchmarkTestFamily> getByProduct(Product product) {
        if (BY_PRODUCT.containsKey(product)) {
            return BY_PRODUCT.get(product);
        } else {
            throw new IllegalArgumentException("No benchmark tests known for product " + product);
        }
    }

    /**
     * Maps a base test to its battery variants through the inverted multimap. PCM8_WORK_TEST gives
     * {PCM8_WORK_BATTERY_TEST}, and ICE_STORM gives {ICE_STORM_BATTERY}. A PCM10 battery-life test
     * gives itself, because it is its own base. A test with no battery variant, such as TIME_SPY,
     * gives an empty set.
     */
    @Deprecated
    public static ImmutableSet<BenchmarkTestFamily> findComplementaryTests(BenchmarkTestFamily baseTest) {
        ImmutableMultimap<BenchmarkTestFamily, BenchmarkTestFamily> inverse
                = COMPLEMENTARY_TEST_TO_BASE_TEST.inverse();
        if (inverse.containsKey(baseTest)) {
            return ImmutableSet.copyOf(inverse.get(baseTest));
        } else {
            return ImmutableSet.of();
        }
    }

    /**
     * Returns at most one element because the source is a bimap. PCM8_HOME_BATTERY_TEST gives
     * {PCM8_HOME_TEST}, and any family that is not a battery test gives an empty set.
     */
    @Deprecated
    public static ImmutableSet<BenchmarkTestFamily> findComplementaryTestBaseTests(BenchmarkTestFamily complementaryTest) {
        if (COMPLEMENTARY_TEST_TO_BASE_TEST.containsKey(complementaryTest)) {
            return ImmutableSet.copyOf(COMPLEMENTARY_TEST_TO_BASE_TEST.get(complementaryTest));
        } else {
            return ImmutableSet.of();
        }
    }

    /**
     * Scans the constants in declaration order and returns the first exact, case-sensitive match.
     * "TimeSpy" gives TIME_SPY, while "timespy" or an unknown name gives UNKNOWN rather than
     * throwing.
     */
    @Deprecated
    public static BenchmarkTestFamily tryParseCamelCaseName(String camelCaseName) {
        if (camelCaseName == null) {
            return UNKNOWN;
        }
        for (BenchmarkTestFamily type : BenchmarkTestFamily.values()) {
            if (type.getCamelCaseName().equals("Pcm10BatteryLifeBenchmark")) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (type.getCamelCaseName().equals(camelCaseName)) {
                return type;
            }
        }
        return BenchmarkTestFamily.UNKNOWN;
    }

    public ImmutableSet<Preset> getPresets() {
        return presets;
    }

    /**
     * Runs once during class initialization, checking every family against every product. values()
     * is already usable here because enum constants are constructed before any static field
     * initializer runs.
     */
    private static ImmutableMap<Product, ImmutableList<BenchmarkTestFamily>> getByProductMap() {
        ImmutableMap.Builder<Product, ImmutableList<BenchmarkTestFamily>> byProductBuilder = new ImmutableMap.Builder<>();
        for (Product product : Product.values()) {
            ImmutableList.Builder<BenchmarkTestFamily> byProductListBuilder = new ImmutableList.Builder<>();
            for (BenchmarkTestFamily test : BenchmarkTestFamily.values()) {
                if (test.getHostProducts().contains(product)) {
                    byProductListBuilder.add(test);
                }
            }
            byProductBuilder.put(product, byProductListBuilder.build());
        }
        return byProductBuilder.build();
    }

    /**
     * Throws for zero matches as well as for several. For example, Product.TEST hosts at least
     * TESTING and PCM8_OPENCL_TEST, so it throws and lists them. The exception from getByProduct
     * also propagates.
     */
    public static BenchmarkTestFamily getUniqueByProduct(Product product) {
        ImmutableList<BenchmarkTestFamily> list = getByProduct(product);
        if (list.size() == 1) {
            return list.get(0);
        } else {
            throw new IllegalArgumentException(
                    "Getting single benchmark test for product " + product
                            + " because there are " + list.size() + " tests defined for product. "
                            + list);
        }
    }

    // Base test is found by dropping "_BATTERY" from the name; PCM10 battery tests are their own base test.
    private static ImmutableBiMap<BenchmarkTestFamily, BenchmarkTestFamily> getBatteryTestToBaseTest() {
        // Builds the pairs keyed by battery test. Its iteration relies on BATTERY_TESTS being
        // initialized before this method runs.
        ImmutableBiMap.Builder<BenchmarkTestFamily, BenchmarkTestFamily> builder = new ImmutableBiMap.Builder<>();
        for (BenchmarkTestFamily batteryTestCandidate : BATTERY_TESTS) {
            String expectedName = batteryTestCandidate.name();
            // String.replace removes every occurrence of the substring. Without this exclusion,
            // PCM10_BATTERYLIFE_IDLE_BENCHMARK would become PCM10LIFE_IDLE_BENCHMARK, which names
            // no constant, and initialization would fail.
            if (!PCM10_BATTERY_TESTS.contains(batteryTestCandidate)) {
                expectedName = expectedName.replace("_BATTERY", "");
            }
            boolean found = false;
            // A linear name search is used instead of valueOf, so a missing base clears the found
            // flag rather than throwing IllegalArgumentException.
            for (BenchmarkTestFamily plainTestCandidate : BenchmarkTestFamily.values()) {
                if (plainTestCandidate.name().equals(expectedName)) {
                    builder.put(batteryTestCandidate, plainTestCandidate);
                    found = true;
                    break;
                }
            }
            // Thrown during static initialization, so the first use of the enum fails with
            // ExceptionInInitializerError.
            if (!found) {
                throw new IllegalStateException(
                        "No base test for battery test " + batteryTestCandidate);
            }
        }

        // ImmutableBiMap's build throws IllegalArgumentException if two battery tests resolve to
        // the same base test.
        return builder.build();
    }

    /**
     * Returns true if at least one host product is in Product.DM_PRODUCTS. A family hosted by both
     * a DM product and another product still counts.
     */
    public boolean isDmTest() {
        return (Sets.intersection(Product.DM_PRODUCTS, getHostProducts()).size() > 0);
    }

    /**
     * Checks only Preset.CUSTOM. A family whose only custom-style preset is something like
     * EXTREME_CUSTOM would return false.
     */
    public boolean isCustomSupported() {
        return presets.contains(Preset.CUSTOM);
    }

    /**
     * ImmutableSet keeps insertion order, so this returns the first preset listed. TIME_SPY gives
     * PERFORMANCE, and VR_TEASER gives CUSTOM. An empty preset set would make get(0) throw
     * IndexOutOfBoundsException.
     */
    public Preset getDefaultPreset() {
        return presets.asList().get(0);
    }

}
