/*
 * Builds the product state shown to the user. For each benchmark test in the product's DLC
 * definitions, it derives the install state, the displayed version, requirement problems,
 * runnability and recommendation flags, and it builds the per-test setting templates.
 * getProductState first refreshes per-adapter GPU problems and writes a default GPU, display and
 * DLSS version into gpuService. getBenchmarkTestStates then reads those selections back through
 * analyzeProblemsForTest and analyzeGpuProblems, which combine license flags, DirectX data from
 * systemInfoService and registry OS build numbers. Mutable fields carry state between calls: the
 * cached DLC definitions, the chosen recommended test and stress test, the last DLSS version
 * pushed, and whether GPU data still needs refreshing.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.BooleanValue;
import com.nornetec.arielle.model.structure.ChangeBehaviour;
import com.nornetec.arielle.model.structure.CuratedSettings;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.SelectableValue;
import com.nornetec.arielle.model.structure.SettingClassifier;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.TextValue;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.structure.WorkloadTemplate;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.AllTestAndPresetTypes;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.DlssQuality;
import com.nornetec.arielle.model.types.DlssResolution;
import com.nornetec.arielle.model.types.DlssVersion;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcProvidedBenchmarkTest;
import com.nornetec.arielle.productdb.DlcProvidedTestFlag;
import com.nornetec.arielle.util.Pair;
import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.choros.apis.WegameApi;
import com.nornetec.choros.model.dxinfo.DxInfo;
import com.nornetec.choros.model.state.BenchmarkProblem;
import com.nornetec.choros.model.state.BenchmarkProblemSeverity;
import com.nornetec.choros.model.state.BenchmarkTestDlc;
import com.nornetec.choros.model.state.BenchmarkTestState;
import com.nornetec.choros.model.state.ProductState;
import com.nornetec.choros.model.state.ProductStateProblem;
import com.nornetec.choros.model.state.UiBenchmarkProblem;
import com.nornetec.choros.model.type.DeviceInfoAdvanced;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.model.type.MonitorInfo;
import com.nornetec.choros.steam.service.SteamService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.RegistryUtil;
import com.nornetec.choros.wegame.service.WegameService;
import com.nornetec.izzy.results.systeminfo.CentralProcessingUnit;
import com.nornetec.izzy.results.systeminfo.D3dFeatureLevel;
import com.nornetec.izzy.results.systeminfo.DisplayDevice;
import com.nornetec.izzy.results.systeminfo.DisplayResolution;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.nornetec.izzy.results.systeminfo.InstructionSet;
import com.nornetec.izzy.results.systeminfo.Memory;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.sun.management.OperatingSystemMXBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component; licenseKeyService and gpuService are injected into fields, so they stay null
 * for an instance created with the no-argument constructor outside the container.
 */
@Component
public class ProductStateServiceImpl implements ProductStateService {
    /**
     * Multiplier that turns the GB counts carried by RAM and VRAM flags into MB thresholds. 1000 -
     * 10 is 990, so a flag worth 4 GB requires (int)(990 * 4.0) = 3960 MB.
     */
    public static final int GB = 1000 - 10;

    private static final Logger logger = LoggerFactory.getLogger(ProductStateServiceImpl.class);

    /**
     * Filled lazily by getDlcDefinitions on first use and reused for the life of the instance;
     * every loop over tests in this class goes through that getter rather than reading this field.
     */
    private ImmutableList<DlcDefinition> dlcDefinitions;
    /**
     * When present, replaces the per-test license type in checkLicenseLevelAtLeast; it changes
     * only through setOverrideLicenseType, which accepts changes only under a developer license.
     */
    private Optional<LicenseType> overrideLicenseType = Optional.empty();
    /**
     * Taken from the SystemInfoServiceImpl singleton in both constructors rather than injected; it
     * supplies adapters, displays, the DirectX snapshot and the per-LUID feature compatibility
     * lookups.
     */
    private SystemInfoService systemInfoService;

    @Autowired
    private LicenseKeyService licenseKeyService;
    /**
     * Set only by the injecting constructor and null otherwise; the Steam branches in
     * getBenchmarkTestStates test it for null before asking it for install states and versions.
     */
    private SteamService steamService;

    /**
     * Starts true and is recomputed after each GPU refresh pass; while the initial system info is
     * not yet collected it stays true, so every getProductState call reruns the per-adapter
     * analysis, and afterwards only force does.
     */
    private boolean updateGpuData = true;
    /**
     * Last DLSS version string pushed to gpuService for the DLSS test; comparing against it means
     * setVersion is called again only when the computed version changes or a refresh is forced.
     */
    private String compatibleDlssVersion = null;

    /**
     * Chosen in the benchmark loop of getBenchmarkTestStates and read in its stress-test loop to
     * place RECOMMENDED_STRESS_TEST; it persists across calls and becomes null when the
     * recommended benchmark has no entry in getMatchingStressTest.
     */
    private TestAndPresetType stresstestToRecommend = null;
    /**
     * Persists across calls, so once a test has been recommended, later refreshes keep flagging
     * that same test unless the Speed Way Performance rule or the ARM rule picks another one.
     */
    private TestAndPresetType testToRecommend = null;

    /**
     * UI group shared by the DLSS version and DLSS quality settings built in getSettingTemplates.
     */
    private static final String DLSS_SETTING_GROUP = "dlss";
    private static final String RENDERING_QUALITY_GROUP = "rendering_quality";
    /**
     * Static builder filled by the static block below. It must be declared before that block and
     * GPU_SELECTOR_TEST_MIN_VERSIONS after it, because static initializers run in source order.
     */
    private static ImmutableMap.Builder<BenchmarkTestFamily, BenchmarkTestDlc> builder =
            ImmutableMap.builder();
    static
    {
        builder.put(BenchmarkTestFamily.TIME_SPY, new BenchmarkTestDlc(new Version("1.2.0.0"), BenchmarkTestFamily.TIME_SPY, "time-spy-test"));
        builder.put(BenchmarkTestFamily.TIME_SPY_STRESS_TEST, new BenchmarkTestDlc(new Version("1.2.0.0"),  BenchmarkTestFamily.TIME_SPY_STRESS_TEST, "time-spy-test"));

        builder.put(BenchmarkTestFamily.PORT_ROYAL, new BenchmarkTestDlc(new Version("1.2.0.0"), BenchmarkTestFamily.PORT_ROYAL, "port-royal-test"));
        builder.put(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST, new BenchmarkTestDlc(new Version("1.2.0.0"), BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST, "port-royal-test"));

        builder.put(BenchmarkTestFamily.NIGHT_RAID, new BenchmarkTestDlc(new Version("1.1.0.0"), BenchmarkTestFamily.NIGHT_RAID, "night-raid-test"));
        builder.put(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST, new BenchmarkTestDlc(new Version("1.1.0.0"),  BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST, "night-raid-test"));

        builder.put(BenchmarkTestFamily.NVIDIA_DLSS, new BenchmarkTestDlc(new Version("1.2.0.0"),  BenchmarkTestFamily.NVIDIA_DLSS, "nvidia-dlss-test"));
        builder.put(BenchmarkTestFamily.DIRECTX_RAYTRACING_FT, new BenchmarkTestDlc(new Version("0.0.0.0"), BenchmarkTestFamily.DIRECTX_RAYTRACING_FT, "directx-raytracing-feature-test"));
    }

    /**
     * Keyed by family for getRequiredDlcVersion(BenchmarkTestFamily) and searched by DLC name in
     * the static overload; families missing here get the version 0.0 from those methods.
     */
    private static ImmutableMap<BenchmarkTestFamily, BenchmarkTestDlc> GPU_SELECTOR_TEST_MIN_VERSIONS = builder.build();

    private static final Version DLSS_V21_MINIMUM_DLC_VERSION = new Version("1.2.0.2");
    private static final Version DLSS_V3_MINIMUM_DLC_VERSION = new Version("1.4.0.0");

    /**
     * Threshold used by isNewWildLifeDlcVersion when comparing the Wild Life DLC version.
     */
    private static final Version WILD_LIFE_EXTREME_MINIMUM_DLC_VERSION = new Version("1.0.1.2");

    /**
     * Windows build numbers compared with RegistryUtil.getWindowsBuildFromRegistry in
     * analyzeGpuProblems; each check there treats a build of zero or below as unknown and adds no
     * OS problem for it.
     */
    private static final int OS_VERSION_17763 = 17763;
    private static final int OS_VERSION_18362 = 18362;
    private static final int OS_VERSION_18363 = 18363;
    private static final int OS_VERSION_19041 = 19041;
    private static final int OS_VERSION_19042 = 19042;
    private static final int OS_VERSION_22000 = 22000;


    /**
     * Per-vendor-id minimum and recommended driver versions for DirectX 12 Ultimate tests, read by
     * checkdx12UltimateDriverVersion; a vendor without an entry gets no driver problem.
     */
    private static final Map<Long, Version> DX12_ULTIMATE_MINIMUM_DRIVER_VERSIONS = ImmutableMap.of();
    private static final Map<Long, Version> DX12_ULTIMATE_RECOMMENDED_DRIVER_VERSIONS = ImmutableMap.of();

    /**
     * Holds the per-test selections: GPU LUID, display, DLSS version, quality and resolution. This
     * class writes defaults into it during a refresh and reads them back when analyzing problems
     * and building settings.
     */
    @Autowired
    private GpuService gpuService;

    /**
     * Leaves steamService null, so the Steam overrides in getBenchmarkTestStates are skipped for
     * this instance.
     */
    public ProductStateServiceImpl() {
        systemInfoService = SystemInfoServiceImpl.getInstance();
    }

    /**
     * Constructor Spring uses for injection; the field injection of licenseKeyService and
     * gpuService happens after it returns, so neither field may be used in here.
     */
    @Autowired
    public ProductStateServiceImpl(SteamService steamService) {
        systemInfoService = SystemInfoServiceImpl.getInstance();
        this.steamService = steamService;
    }

    /**
     * Ignored unless the overall license is DEVELOPER; passing null clears the override so the
     * per-test license types apply again.
     */
    @Override
    public void setOverrideLicenseType(LicenseType licenseType) {
        if (licenseKeyService.getOverallLicenseType() == LicenseType.DEVELOPER) {
            overrideLicenseType = licenseType == null ? Optional.empty() : Optional.of(licenseType);
        }
    }

    /**
     * Same as the two-argument form without force, so the GPU refresh runs only while
     * updateGpuData is still set.
     */
    @Override
    public synchronized ProductState getProductState(ChopsState chopsState) {
        return getProductState(chopsState, false);
    }

    /**
     * A null chopsState yields the initial state with an empty problem list. Otherwise a missing
     * DirectX snapshot adds DX_INFO_MISSING, but the test states are still built. The instance
     * lock keeps the GPU refresh and the recommendation fields consistent between concurrent
     * callers.
     */
    @Override
    public synchronized ProductState getProductState(ChopsState chopsState, boolean force) {
        DxInfo dxInfo = systemInfoService.getInitialDxInfo();
        if (chopsState == null) {
            return getInitialProductState(dxInfo);
        } else {
            ImmutableList.Builder<ProductStateProblem> problems = ImmutableList.builder();
            if (dxInfo == DxInfo.NO_DX_INFO) {
                problems.add(ProductStateProblem.DX_INFO_MISSING);
            }

            // Runs for every test that has a GPU selector. For each adapter it stores the problems
            // that this test would have on that adapter, so adapters can be marked unsuitable
            // before one is chosen.
            if (updateGpuData || force) {
                for (TestAndPresetType test : BenchmarkTestApiFamily.TPTS_WITH_GPU_SELECTOR) {
                    // Null when no DLC definition provides this family and preset; the adapters
                    // then keep an empty problem list.
                    Pair<DlcDefinition, DlcProvidedBenchmarkTest> testDefinition = getTestDlcDefinition(test);
                    for(var adapter: systemInfoService.getAdapterInfo()) {
                        ImmutableList<UiBenchmarkProblem> gpuProblems = ImmutableList.of();
                        GraphicsProcessingUnit selectedGpu = null;
                        int memory = 0;
                        boolean sli = false;
                        // Memory and SLI come from the collected system-info GPU that matches the
                        // adapter. If several match, the last one wins, and with no match the
                        // memory stays 0 and SLI stays false.
                        for (var gpu : systemInfoService.getSystemInfo().getGpu()) {
                            if (SystemInfoServiceImpl.isSameGpu(gpu, adapter)) {
                                memory = gpu.getMemory().getMemoryAmountMb();
                                sli = gpu.isMultiGpuSetup();
                            }
                        }
                        // Looks for the DirectX GPU whose LUID, built from its high and low parts
                        // as everywhere else in this class, equals the adapter ID; the first match
                        // ends the search.
                        for (var gpu : dxInfo.getGpus()) {
                            long gpuLuid = gpu.getPciDeviceId().getHighLuid() << 32 | gpu.getPciDeviceId().getLowLuid();
                            if (adapter.getAdapterID().getId() != gpuLuid) {
                                continue;
                            }
                            selectedGpu = gpu;
                            // Writes the system-info memory and SLI state onto the DirectX GPU
                            // object, which analyzeGpuProblems later reads for the VRAM and
                            // NO_SLI_SUPPORT checks; memory is written only when a positive amount
                            // was found.
                            if (memory > 0) {
                                selectedGpu.getMemory().setMemoryAmountMb(memory);
                            }
                            selectedGpu.setMultiGpuSetup(sli);
                            break;
                        }
                        // selectedGpu may still be null here; analyzeGpuProblems then falls back
                        // to the GPU with the most memory at each feature level, and LUID-based
                        // checks report the feature as missing.
                        if (testDefinition != null) {
                            gpuProblems = analyzeGpuProblems(testDefinition.second, testDefinition.second.getFlags(), dxInfo, selectedGpu, adapter);
                        }
                        adapter.setProblems(gpuProblems);
                        adapter.setIntegrated(dxInfo.isIntegrated(selectedGpu));
                    }

                    // After all adapters are analyzed, the default adapter becomes this test's GPU
                    // selection; LUID 0 is stored when there is no default adapter.
                    DeviceInfoAdvanced initialAdapter = systemInfoService.getDefaultAdapter();
                    long luid = initialAdapter != null ? initialAdapter.getAdapterID().getId() : 0;
                    MonitorInfo initialDisplay = systemInfoService.getDefaultDisplay(initialAdapter, systemInfoService.getDisplayInfo());

                    gpuService.selectGpu(test, luid);
                    if (test.getBenchmarkTestFamily() == BenchmarkTestFamily.NVIDIA_DLSS) {
                        String version = DlssVersion.VERSION_1_0.getValue();
                        if (isDlssV2DlcVersion(chopsState) && initialAdapter != null && initialAdapter.getDlssSupported() && initialAdapter.isDlssV21CompatibleDriver()) {
                            version = DlssVersion.VERSION_2_1.getValue();
                        }
                        if (isDlssV3DlcVersion(chopsState) && initialAdapter != null && initialAdapter.getDlssSupported() && initialAdapter.isDlssV21CompatibleDriver() &&
                                initialAdapter.isDlss2022Supported() && initialAdapter.isDlssG2022Supported() && initialAdapter.getMonitors().size() > 0) {
                            version = DlssVersion.VERSION_3.getValue();
                        }
                        // Pushes the version only when it differs from the last one pushed or a
                        // refresh is forced, so repeated calls with an unchanged result leave
                        // gpuService's DLSS version as it is.
                        if (compatibleDlssVersion == null || !version.equals(compatibleDlssVersion) || force) {
                            compatibleDlssVersion = version;
                            gpuService.setVersion(test, version, false);
                        }
                        // Second pass over the adapters for the DLSS test. analyzeGpuProblems
                        // reads the DLSS version from gpuService, which may just have changed, so
                        // the problems stored in the first pass may no longer match it.
                        for(var adapter: systemInfoService.getAdapterInfo()) {
                            ImmutableList<UiBenchmarkProblem> gpuProblems = ImmutableList.of();
                            GraphicsProcessingUnit selectedGpu = null;
                            for (var gpu : dxInfo.getGpus()) {
                                long gpuLuid = gpu.getPciDeviceId().getHighLuid() << 32 | gpu.getPciDeviceId().getLowLuid();
                                if (adapter.getAdapterID().getId() == gpuLuid) {
                                    selectedGpu = gpu;
                                    break;
                                }
                            }
                            if (testDefinition != null) {
                                gpuProblems = analyzeGpuProblems(testDefinition.second, testDefinition.second.getFlags(), dxInfo, selectedGpu, adapter);
                            }
                            adapter.setProblems(gpuProblems);
                            adapter.setIntegrated(dxInfo.isIntegrated(selectedGpu));
                        }
                    }
                    // A display selection is stored only when a default display exists for the
                    // default adapter; otherwise any earlier selection in gpuService stays.
                    if (initialDisplay != null) {
                        gpuService.selectDisplay(test, initialDisplay.getDeviceId());
                    }
                }
                // Further automatic refreshes stop once the initial system info has been
                // collected. A pass made before that point is repeated on the next call, so
                // analysis based on incomplete system info is redone.
                updateGpuData = !systemInfoService.isInitialSystemInfoCollected();
            }

            // Builds the test states with the selections written above already in gpuService; the
            // first ProductState argument is always an empty list here.
            ImmutableList<BenchmarkTestState> states = getBenchmarkTestStates(chopsState, dxInfo);
            return new ProductState(ImmutableList.of(), states, problems.build());
        }
    }

    /**
     * True only for the VRMARK product when any provided test in any DLC definition already
     * carries RECOMMENDED; the definitions' own flags then decide, and getBenchmarkTestStates
     * skips its own choice.
     */
    private boolean useDefaultRecommended() {
        boolean defaultRecommendationExists = false;
        if (ApplicationData.getProduct() == Product.VRMARK) {
            for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
                for (DlcProvidedBenchmarkTest benchmarkTest: dlcDefinition.getProvidedBenchmarkTests()) {
                    if (benchmarkTest.getFlags().contains(DlcProvidedTestFlag.RECOMMENDED)) {
                        defaultRecommendationExists = true;
                    }
                }
            }
        }
        return defaultRecommendationExists;
    }
    /**
     * Produces one state per non-hidden provided test, with all benchmarks of a DLC before its
     * stress tests, then applies updateLinkedTestState. The benchmark loop must run first because
     * it sets stresstestToRecommend, which the stress loop reads.
     */
    private ImmutableList<BenchmarkTestState> getBenchmarkTestStates(ChopsState chopsState, DxInfo dxInfo) {
        ImmutableList.Builder<BenchmarkTestState> builder = ImmutableList.builder();
        // if the recommendation flag is defaulted back, skip recommendation logic
        boolean skipRecommendationLogic = useDefaultRecommended();

        for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
            InstallState installState = getInstallState(dlcDefinition.getDlcName(), chopsState);
            Version dlcVersion = getDlcVersion(dlcDefinition.getDlcName(), chopsState);
            Version currentDlcVersion = chopsState != null ? chopsState.getCurrentDlcVersion(new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName())) : null;
            if (currentDlcVersion != null && !dlcVersion.isGreaterThanOrEquals(currentDlcVersion)) {
                dlcVersion = currentDlcVersion;
                installState = InstallState.INSTALLED;
            }

            for (DlcProvidedBenchmarkTest benchmarkTest: dlcDefinition.getProvidedBenchmarkTests()) {
                // Stress tests are left for the second loop, so the recommended benchmark and its
                // matching stress test are known before stress-test flags are set.
                if (isStressTest(benchmarkTest.getBenchmarkTest()))
                    continue;

                ImmutableSet<DlcProvidedTestFlag> flags = benchmarkTest.getFlags();
                // Problems depend on the GPU currently selected for the test in gpuService, which
                // the refresh in getProductState may have set just before.
                ImmutableList<UiBenchmarkProblem> problems = analyzeProblemsForTest(benchmarkTest, flags, dxInfo);
                boolean hasNoCriticalProblems;
                if (ApplicationData.isWeGameInstallation()) {
                    // On WeGame an advanced license problem does not count as a critical problem
                    ImmutableList<UiBenchmarkProblem> problemsForWeGame = problems;
                   hasNoCriticalProblems = problemsForWeGame.stream()
                            .filter(p -> p.getBenchmarkProblem().getSeverity() != BenchmarkProblemSeverity.AFFECTED)
                            .filter(p -> p.getBenchmarkProblem().getType() != BenchmarkProblem.ADVANCED_LICENSE_REQUIRED.toString()).count() == 0;
                } else {
                    // AFFECTED problems count as warnings; a problem of any other severity is
                    // critical and keeps this test from being chosen as the recommended one.
                    hasNoCriticalProblems = problems
                            .stream()
                            .filter(p -> p.getBenchmarkProblem().getSeverity() != BenchmarkProblemSeverity.AFFECTED)
                            .count() == 0;
                }
                // Runnable uses the same severity rule as hasNoCriticalProblems, except for the
                // tests that isStillRunnable special-cases by name.
                boolean runnable = isStillRunnable(benchmarkTest, problems);
                boolean hide = isDlcToHide(dlcDefinition, installState);

                // Recommendation is skipped for NOT_RECOMMENDED tests and when
                // useDefaultRecommended holds. Adding RECOMMENDED builds a new set because the
                // definition's flag set is immutable.
                if (!skipRecommendationLogic && !flags.contains(DlcProvidedTestFlag.NOT_RECOMMENDED)) {
                    // Without DirectX info nothing about the hardware is known, so only a test
                    // flagged DEFAULT_RECOMMENDED can be chosen; once one is chosen, later calls
                    // flag only that same test again.
                    if (dxInfo == DxInfo.NO_DX_INFO) {
                        if (testToRecommend == null || testToRecommend == benchmarkTest.getBenchmarkTest()) {
                            if (flags.contains(DlcProvidedTestFlag.DEFAULT_RECOMMENDED)) {
                                testToRecommend = benchmarkTest.getBenchmarkTest();

                                flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags).add(DlcProvidedTestFlag.RECOMMENDED).build();
                                logger.trace("testToRecommend 1 = " + testToRecommend.getJavaConstantName());
                            }
                        }
                    } else if (ApplicationData.isRunningArm()) {
                        // On ARM the recommendation goes to Wild Life Extreme regardless of its
                        // problems, and RECOMMENDED is removed from every other benchmark,
                        // including ones flagged so in their definitions.
                        if (benchmarkTest.getBenchmarkTest().getBenchmarkTestFamily() == BenchmarkTestFamily.WILD_LIFE && benchmarkTest.getBenchmarkTest().getPreset() == Preset.EXTREME) {
                            testToRecommend = benchmarkTest.getBenchmarkTest();
                            flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags).add(DlcProvidedTestFlag.RECOMMENDED).build();
                        } else {
                            flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags.stream().filter(f -> f != DlcProvidedTestFlag.RECOMMENDED).collect(Collectors.toList())).build();
                        }
                    } else if (ApplicationData.isWeGameInstallation() && WegameApi.getWegmeServiceImplSingleton() != null) {
                        // On WeGame the install state comes from the WeGame service before the
                        // choice, so both the install-state condition below and the state built
                        // later use the WeGame value.
                        WegameService ws = WegameApi.getWegmeServiceImplSingleton();
                        installState = ws.getChopsInstallState(dlcDefinition.getDlcName());
                        // Speed Way Performance takes the recommendation whenever it has no
                        // critical problems, is not hidden, and is in one of the listed install
                        // states, replacing any earlier choice.
                        if (benchmarkTest.getBenchmarkTest().getBenchmarkTestFamily() == BenchmarkTestFamily.SPEED_WAY && benchmarkTest.getBenchmarkTest().getPreset() == Preset.PERFORMANCE
                                && hasNoCriticalProblems && !hide
                                && (installState == InstallState.INSTALL_AVAILABLE ||
                                        installState == InstallState.INSTALLED ||
                                        installState == InstallState.INSTALLING ||
                                        installState == InstallState.REPAIRING ||
                                        installState == InstallState.UPDATE_REQUIRED ||
                                        installState == InstallState.UPDATING)) {
                            testToRecommend = benchmarkTest.getBenchmarkTest();
                            flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags).add(DlcProvidedTestFlag.RECOMMENDED).build();
                            logger.trace("testToRecommend wegame 1 = " + testToRecommend.getJavaConstantName());
                            stresstestToRecommend = getMatchingStressTest(benchmarkTest.getBenchmarkTest());
                        } else if (testToRecommend == benchmarkTest.getBenchmarkTest() || (testToRecommend == null && !benchmarkTest.getBenchmarkTest().isCustom() && hasNoCriticalProblems && !hide)) {
                            testToRecommend = benchmarkTest.getBenchmarkTest();
                            flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags).add(DlcProvidedTestFlag.RECOMMENDED).build();
                            logger.trace("testToRecommend wegame 2 = " + testToRecommend.getJavaConstantName());
                            stresstestToRecommend = getMatchingStressTest(benchmarkTest.getBenchmarkTest());
                        }
                    } else {
                        // Same rules as the WeGame branch, but without the install-state condition
                        // on Speed Way Performance.
                        if (benchmarkTest.getBenchmarkTest().getBenchmarkTestFamily() == BenchmarkTestFamily.SPEED_WAY && benchmarkTest.getBenchmarkTest().getPreset() == Preset.PERFORMANCE
                                && hasNoCriticalProblems && !hide) {
                            testToRecommend = benchmarkTest.getBenchmarkTest();
                            flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags).add(DlcProvidedTestFlag.RECOMMENDED).build();
                            logger.trace("testToRecommend 2 = " + testToRecommend.getJavaConstantName());
                            stresstestToRecommend = getMatchingStressTest(benchmarkTest.getBenchmarkTest());
                        } else if (testToRecommend == benchmarkTest.getBenchmarkTest() || (testToRecommend == null && !benchmarkTest.getBenchmarkTest().isCustom() && hasNoCriticalProblems && !hide)) {
                            testToRecommend = benchmarkTest.getBenchmarkTest();
                            flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags).add(DlcProvidedTestFlag.RECOMMENDED).build();
                            logger.trace("testToRecommend 3 = " + testToRecommend.getJavaConstantName());
                            stresstestToRecommend = getMatchingStressTest(benchmarkTest.getBenchmarkTest());
                        }
                    }
                }

                // Hidden tests go through the recommendation step first, where the hide condition
                // already keeps them from being chosen on the WeGame and default paths, and only
                // then are dropped without a state.
                if (hide) {
                    continue;
                }

                // Steam and WeGame installations take the install state and version from their
                // store service instead of the chops state; each service is used only when it is
                // available.
                if (ApplicationData.isSteamInstallation() &&
                        steamService != null) {
                    installState = steamService.getChopsInstallState(dlcDefinition.getDlcName());
                    dlcVersion = steamService.getVersion((dlcDefinition.getDlcName()));
                } else if (ApplicationData.isWeGameInstallation() &&
                        WegameApi.getWegmeServiceImplSingleton() != null) {
                    WegameService ws = WegameApi.getWegmeServiceImplSingleton();
                    installState = ws.getChopsInstallState(dlcDefinition.getDlcName());
                    dlcVersion = ws.getVersion(dlcDefinition.getDlcName());
                }

                Version versionToShow = null;
                if (dlcVersion != null) {
                    if (licenseKeyService.getOverallLicenseType() == LicenseType.DEVELOPER) {
                        versionToShow = dlcVersion;
                    } else {
                        versionToShow = new Version(new int[]{dlcVersion.getMajor(), dlcVersion.getMinor()});
                    }
                }
                BenchmarkTestState state = new BenchmarkTestState(dlcDefinition.getDlcName(), benchmarkTest.getBenchmarkTest(), benchmarkTest.getCustomTest(), benchmarkTest.getDefaultStressTest(), versionToShow, installState, benchmarkTest.getTestVariantGroup(), benchmarkTest.getComparableGroup(),
                        getWorkloadTypesInTest(benchmarkTest), flags, problems, runnable, benchmarkTest.isHidden());
                builder.add(state);
            }

            // Stress tests only. installState and dlcVersion still hold whatever the benchmark
            // loop last assigned for this DLC, including any store override.
            for (DlcProvidedBenchmarkTest benchmarkTest: dlcDefinition.getProvidedBenchmarkTests()) {
                if (!isStressTest(benchmarkTest.getBenchmarkTest()))
                    continue;

                ImmutableSet<DlcProvidedTestFlag> flags = benchmarkTest.getFlags();

                // Stress tests get the same problem analysis as benchmarks but take no part in
                // choosing testToRecommend.
                ImmutableList<UiBenchmarkProblem> problems = analyzeProblemsForTest(benchmarkTest, flags, dxInfo);
                boolean runnable = isStillRunnable(benchmarkTest, problems);
                boolean hide = isDlcToHide(dlcDefinition, installState);

                // On ARM only Wild Life Sustained Extreme becomes the recommended stress test.
                // Elsewhere the stress test matched to the recommended benchmark gets the flag and
                // every other one loses it, unless the test is NOT_RECOMMENDED or no match exists;
                // its flags are then left as defined.
                if (ApplicationData.isRunningArm()) {
                    if (benchmarkTest.getBenchmarkTest().getBenchmarkTestFamily() == BenchmarkTestFamily.WILD_LIFE_SUSTAINED && benchmarkTest.getBenchmarkTest().getPreset() == Preset.EXTREME) {
                        flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags).add(DlcProvidedTestFlag.RECOMMENDED_STRESS_TEST).build();
                    } else {
                        flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags.stream().filter(f -> f != DlcProvidedTestFlag.RECOMMENDED_STRESS_TEST).collect(Collectors.toList())).build();
                    }
                } else {
                    if (stresstestToRecommend != null && !flags.contains(DlcProvidedTestFlag.NOT_RECOMMENDED)) {
                        if (benchmarkTest.getBenchmarkTest().equals(stresstestToRecommend)) {
                            flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags).add(DlcProvidedTestFlag.RECOMMENDED_STRESS_TEST).build();
                        } else {
                            flags = ImmutableSet.<DlcProvidedTestFlag>builder().addAll(flags.stream().filter(f -> f != DlcProvidedTestFlag.RECOMMENDED_STRESS_TEST).collect(Collectors.toList())).build();
                        }
                    }
                }

                if (hide) {
                    continue;
                }

                if (ApplicationData.isSteamInstallation() &&
                        steamService != null) {
                    installState = steamService.getChopsInstallState(dlcDefinition.getDlcName());
                    dlcVersion = steamService.getVersion((dlcDefinition.getDlcName()));
                }

                // Stress-test versions are always reduced to major.minor, whatever the license
                // type.
                BenchmarkTestState state = new BenchmarkTestState(dlcDefinition.getDlcName(), benchmarkTest.getBenchmarkTest(), benchmarkTest.getCustomTest(), benchmarkTest.getDefaultStressTest(), dlcVersion == null ? null : new Version(new int[]{dlcVersion.getMajor(), dlcVersion.getMinor()}), installState, benchmarkTest.getTestVariantGroup(), benchmarkTest.getComparableGroup(),
                        getWorkloadTypesInTest(benchmarkTest), flags, problems, runnable, benchmarkTest.isHidden());
                builder.add(state);
            }
        }
        return updateLinkedTestState(builder.build());
    }

    /**
     * For tests with a GPU selector, resolves the LUID stored in gpuService to its adapter and
     * DirectX GPU. A LUID of zero or below, an unknown adapter, or no matching DirectX GPU leaves
     * the GPU null, and problems are then judged against the best GPU per feature level. The GPU
     * is set only when the adapter was found, so analyzeGpuProblems can read the adapter whenever
     * it gets a GPU.
     */
    private ImmutableList<UiBenchmarkProblem> analyzeProblemsForTest(DlcProvidedBenchmarkTest benchmarkTest, ImmutableSet<DlcProvidedTestFlag> flags, DxInfo dxInfo)
    {
        GraphicsProcessingUnit selectedGpu = null;
        DeviceInfoAdvanced adapter = null;
        if (BenchmarkTestApiFamily.TPTS_WITH_GPU_SELECTOR.contains(benchmarkTest.getBenchmarkTest())) {
            long adapterLuid = gpuService.getSelectedGpu(benchmarkTest.getBenchmarkTest());
            if (adapterLuid > 0) {
                Optional<DeviceInfoAdvanced> optionalGpu = systemInfoService.getAdapterInfoByLuid(adapterLuid);
                adapter = optionalGpu.orElse(null);

                for (var gpu : dxInfo.getGpus()) {
                    long gpuLuid = gpu.getPciDeviceId().getHighLuid() << 32 | gpu.getPciDeviceId().getLowLuid();
                    if (adapter != null && adapterLuid == gpuLuid) {
                        selectedGpu = gpu;
                        break;
                    }
                }
            }
        }
        return analyzeProblems(benchmarkTest, flags, dxInfo, selectedGpu, adapter);
    }

    /**
     * Rewrites the install state of the DLSS and XeSS feature-test entries from the first
     * port-royal-test state, leaving every other entry unchanged and keeping the order. Example:
     * Port Royal at INSTALL_AVAILABLE and DLSS at INSTALLED gives a DLSS state showing
     * INSTALL_AVAILABLE.
     */
    private ImmutableList<BenchmarkTestState> updateLinkedTestState(ImmutableList<BenchmarkTestState> testStates) {
        ImmutableList.Builder<BenchmarkTestState> builder = ImmutableList.builder();
        // FIXED_INSTALL counts as installed alongside INSTALLED for both the Port Royal entry and
        // the linked entries.
        ImmutableList<InstallState> INSTALLED_STATES = ImmutableList.of(InstallState.INSTALLED, InstallState.FIXED_INSTALL);
        Optional<BenchmarkTestState> portRoyalState = testStates.stream().filter(
                state -> state.getDlcName().equals("port-royal-test")
        ).findFirst();

        for(BenchmarkTestState testState : testStates) {
            // While Port Royal is not installed, an installed linked test suite takes over the Port Royal install state
            if (testState.getDlcName().equals("nvidia-dlss-test") && portRoyalState.isPresent()) {
                if (!INSTALLED_STATES.contains(portRoyalState.get().getInstallState()) && INSTALLED_STATES.contains(testState.getInstallState())) {
                    // Copies every field of the linked state except the install state, which is
                    // taken from Port Royal.
                    builder.add(new BenchmarkTestState(testState.getDlcName(), testState.getTest(), testState.getCustomTest(), testState.getDefaultStressTest(), testState.getVersion(), portRoyalState.get().getInstallState(), testState.getTestVariantGroup(), testState.getComparableGroup(),
                            testState.getWorkloads(), testState.getFlags(), testState.getProblems(), testState.isRunnable(), testState.isHidden()));
                } else {
                    builder.add(testState);
                }
            } else if(testState.getDlcName().equals("intel-xess-feature-test") && portRoyalState.isPresent()) {
                if (!INSTALLED_STATES.contains(portRoyalState.get().getInstallState()) && INSTALLED_STATES.contains(testState.getInstallState())) {
                    builder.add(new BenchmarkTestState(testState.getDlcName(), testState.getTest(), testState.getCustomTest(), testState.getDefaultStressTest(), testState.getVersion(), portRoyalState.get().getInstallState(), testState.getTestVariantGroup(), testState.getComparableGroup(),
                            testState.getWorkloads(), testState.getFlags(), testState.getProblems(), testState.isRunnable(), testState.isHidden()));
                } else {
                    builder.add(testState);
                }
            } else {
                builder.add(testState);
            }
        }

        return builder.build();
    }

    /**
     * Stress tests are recognized by their family being in BenchmarkTestFamily.STRESS_TESTS, not
     * by any flag.
     */
    private boolean isStressTest(TestAndPresetType tpt) {
        return BenchmarkTestFamily.STRESS_TESTS.contains(tpt.getBenchmarkTestFamily());
    }

    /**
     * Maps a recommended benchmark to its stress test, or to null for any test not listed, which
     * clears stresstestToRecommend. Wild Life Performance pairs with Wild Life Sustained
     * Performance, and Time Spy Extreme's stress test is looked up in TestDb by family and preset.
     * The map is rebuilt on each call.
     */
    private TestAndPresetType getMatchingStressTest(TestAndPresetType tpt) {
        ImmutableMap.Builder<TestAndPresetType, TestAndPresetType> builder = ImmutableMap.builder();
        builder.put(AllTestAndPresetTypes.FIRE_STRIKE_PERFORMANCE, AllTestAndPresetTypes.FIRE_STRIKE_PERFORMANCE_STRESS_TEST);
        builder.put(AllTestAndPresetTypes.FIRE_STRIKE_EXTREME, AllTestAndPresetTypes.FIRE_STRIKE_EXTREME_STRESS_TEST);
        builder.put(AllTestAndPresetTypes.FIRE_STRIKE_ULTRA, AllTestAndPresetTypes.FIRE_STRIKE_ULTRA_STRESS_TEST);
        builder.put(AllTestAndPresetTypes.SKY_DIVER_PERFORMANCE, AllTestAndPresetTypes.SKY_DIVER_PERFORMANCE_STRESS_TEST);
        builder.put(AllTestAndPresetTypes.TIME_SPY_PERFORMANCE, AllTestAndPresetTypes.TIME_SPY_PERFORMANCE_STRESS_TEST);
        builder.put(AllTestAndPresetTypes.TIME_SPY_EXTREME, TestDb.getTest(BenchmarkTestFamily.TIME_SPY_STRESS_TEST, Preset.EXTREME));
        builder.put(AllTestAndPresetTypes.NIGHT_RAID_PERFORMANCE, AllTestAndPresetTypes.NIGHT_RAID_PERFORMANCE_STRESS_TEST);
        builder.put(AllTestAndPresetTypes.PORT_ROYAL_PERFORMANCE, AllTestAndPresetTypes.PORT_ROYAL_PERFORMANCE_STRESS_TEST);
        builder.put(AllTestAndPresetTypes.SPEED_WAY_PERFORMANCE, AllTestAndPresetTypes.SPEED_WAY_PERFORMANCE_STRESS_TEST);
        builder.put(AllTestAndPresetTypes.WILD_LIFE_PERFORMANCE, AllTestAndPresetTypes.WILD_LIFE_SUSTAINED_PERFORMANCE);
        ImmutableMap<TestAndPresetType, TestAndPresetType> MATCHING_TESTS = builder.build();
        if (MATCHING_TESTS.containsKey(tpt)) {
            return MATCHING_TESTS.get(tpt);
        }
        return null;
    }

    private Version getDlcVersion(String dlcName, ChopsState chopsState) {
        if(chopsState != null) {
            for(Map.Entry<ChopsDlcToProductBindingKey, InstallState> entry : chopsState.getDlcInstallStateMap().entrySet()) {
                if (entry.getKey().getName().equals(dlcName)) {
                    return chopsState.getDlcVersion(entry.getKey());
                }
            }
        }
        return new Version("0.0.0.1");
    }

    /**
     * NOT_DISCOVERED when the chops state is null or has no entry for the DLC; when several keys
     * share the name, the last one iterated wins.
     */
    private InstallState getInstallState(String dlcName, ChopsState chopsState){
        InstallState installState = InstallState.NOT_DISCOVERED;
        if(chopsState != null) {
            for(Map.Entry<ChopsDlcToProductBindingKey, InstallState> entry : chopsState.getDlcInstallStateMap().entrySet()) {
                if (entry.getKey().getName().equals(dlcName)) {
                    installState = entry.getValue();
                }
            }
        }
        return installState;
    }

    /**
     * Finds a provided test matching both the family and the preset. The break leaves only the
     * inner loop, so when several DLCs provide a match, the last DLC's entry is returned; null
     * when nothing matches.
     */
    private Pair<DlcDefinition, DlcProvidedBenchmarkTest> getTestDlcDefinition(TestAndPresetType test) {
        DlcDefinition dlcDefinition = null;
        DlcProvidedBenchmarkTest testDefinition = null;
        for(DlcDefinition dlc: getDlcDefinitions()) {
            for(DlcProvidedBenchmarkTest benchmarkTest: dlc.getProvidedBenchmarkTests()) {
                if (benchmarkTest.getBenchmarkTest().getBenchmarkTestFamily() == test.getBenchmarkTestFamily() &&
                        benchmarkTest.getBenchmarkTest().getPreset() == test.getPreset()) {
                    dlcDefinition = dlc;
                    testDefinition = benchmarkTest;
                    break;
                }
            }
        }
        if (dlcDefinition != null) {
            return new Pair<>(dlcDefinition, testDefinition);
        }
        return null;
    }

    /**
     * Same GPU refresh as getProductState, used before any chops state exists. It has no force
     * option, copies no memory or SLI from system info, and adds no DX_INFO_MISSING problem.
     */
    private ProductState getInitialProductState(DxInfo dxInfo) {
        if (updateGpuData) {
            for (TestAndPresetType test : BenchmarkTestApiFamily.TPTS_WITH_GPU_SELECTOR) {
                Pair<DlcDefinition, DlcProvidedBenchmarkTest> testDefinition = getTestDlcDefinition(test);
                for(var adapter: systemInfoService.getAdapterInfo()) {
                    ImmutableList<UiBenchmarkProblem> problems = null;
                    GraphicsProcessingUnit selectedGpu = null;
                    for (var gpu : dxInfo.getGpus()) {
                        long gpuLuid = gpu.getPciDeviceId().getHighLuid() << 32 | gpu.getPciDeviceId().getLowLuid();
                        if (adapter.getAdapterID().getId() == gpuLuid) {
                            selectedGpu = gpu;
                            break;
                        }
                    }
                    if (testDefinition != null) {
                        problems = analyzeGpuProblems(testDefinition.second, testDefinition.second.getFlags(), dxInfo, selectedGpu, adapter);
                    } else {
                        problems = ImmutableList.of();
                    }
                    adapter.setProblems(problems);
                    adapter.setIntegrated(dxInfo.isIntegrated(selectedGpu));
                }
                DeviceInfoAdvanced initialAdapter = systemInfoService.getDefaultAdapter();
                long luid = initialAdapter != null ? initialAdapter.getAdapterID().getId() : 0;
                gpuService.selectGpu(test, luid);
                if (test.getBenchmarkTestFamily() == BenchmarkTestFamily.NVIDIA_DLSS) {
                    String version = DlssVersion.VERSION_1_0.getValue();
                    // With a null chops state both DLC version checks return false, so the version
                    // here is always 1.0, and the adapter calls after the first && are never
                    // evaluated, even without a default adapter.
                    if (isDlssV2DlcVersion(null) && initialAdapter.getDlssSupported() && initialAdapter.isDlssV21CompatibleDriver()) {
                        version = DlssVersion.VERSION_2_1.getValue();
                    }
                    if (isDlssV3DlcVersion(null) && initialAdapter.getDlssSupported() && initialAdapter.isDlssV21CompatibleDriver() &&
                            initialAdapter.isDlssG2022Supported() && initialAdapter.isDlss2022Supported() && initialAdapter.getMonitors().size() > 0) {
                        version = DlssVersion.VERSION_3.getValue();
                    }
                    // Pushed only when it differs from the last version sent to gpuService.
                    if (compatibleDlssVersion == null || !version.equals(compatibleDlssVersion)) {
                        compatibleDlssVersion = version;
                        gpuService.setVersion(test, version, false);
                    }
                    for(var adapter: systemInfoService.getAdapterInfo()) {
                        ImmutableList<UiBenchmarkProblem> problems = null;
                        GraphicsProcessingUnit selectedGpu = null;
                        for (var gpu : dxInfo.getGpus()) {
                            long gpuLuid = gpu.getPciDeviceId().getHighLuid() << 32 | gpu.getPciDeviceId().getLowLuid();
                            if (adapter.getAdapterID().getId() == gpuLuid) {
                                selectedGpu = gpu;
                                break;
                            }
                        }
                        if (testDefinition != null) {
                            problems = analyzeGpuProblems(testDefinition.second, testDefinition.second.getFlags(), dxInfo, selectedGpu, adapter);
                        } else {
                            problems = ImmutableList.of();
                        }
                        adapter.setProblems(problems);
                        adapter.setIntegrated(dxInfo.isIntegrated(selectedGpu));
                    }
                }
                MonitorInfo initialDisplay = systemInfoService.getDefaultDisplay(initialAdapter, systemInfoService.getDisplayInfo());
                if (initialDisplay != null) {
                    gpuService.selectDisplay(test, initialDisplay.getDeviceId());
                }
            }
            updateGpuData = !systemInfoService.isInitialSystemInfoCollected();
        }
        return new ProductState(ImmutableList.of(), getBenchmarkTestStates(null, dxInfo), ImmutableList.of());
    }

    /**
     * Runnable means no problem with a severity other than AFFECTED, except for the tests named in
     * the switch. For FARANDOLE_CUSTOM the three API problems block it only when all three are
     * present: problems DX 11 and Mantle leave DX 12, so with nothing else it stays runnable,
     * while any other problem of any severity blocks it.
     */
    private boolean isStillRunnable(DlcProvidedBenchmarkTest benchmarkTest, ImmutableList<UiBenchmarkProblem> problems) {
        // Update with new cases if needed
        switch (benchmarkTest.getBenchmarkTest().getJavaConstantName()) {
            default:
                break;
            case "FARANDOLE_CUSTOM":
                ImmutableList<UiBenchmarkProblem> requiredApis = ImmutableList.of(
                        new UiBenchmarkProblem(BenchmarkProblem.API_REQUIREMENT_DX_11),
                        new UiBenchmarkProblem(BenchmarkProblem.API_REQUIREMENT_DX_12),
                        new UiBenchmarkProblem(BenchmarkProblem.API_REQUIREMENT_MANTLE));
                // As long as DX11 or DX12 or Mantle is available, the test can run
                boolean someApiAvailable = !( problems.containsAll(requiredApis));
                boolean noOtherProblems = problems.stream().filter(p -> !requiredApis.contains(p)).collect(Collectors.toList()).isEmpty();
                return someApiAvailable && noOtherProblems;
        }

        long nonAffectedProblems = problems
                .stream()
                .filter(p -> p.getBenchmarkProblem().getSeverity() != BenchmarkProblemSeverity.AFFECTED)
                .count();
        return nonAffectedProblems == 0;
    }

    /**
     * Appends one problem for each license flag that the current license does not reach. WeGame
     * installations read the WEGAME flags and DEVELOPER_LICENSE; other installations read the
     * BASIC, ADVANCED, PROFESSIONAL and DEVELOPER flags, so each group of flags matters only on
     * its own platform.
     */
    private void analyzeLicenseProblems(DlcProvidedBenchmarkTest benchmarkTest, ImmutableSet<DlcProvidedTestFlag> flags, ImmutableList.Builder<UiBenchmarkProblem> problems) {
        if (ApplicationData.isWeGameInstallation()) {
            for (DlcProvidedTestFlag flag : flags) {
                switch (flag) {
                    case DEVELOPER_LICENSE:
                        checkLicenseLevelAtLeast(benchmarkTest, LicenseType.DEVELOPER, BenchmarkProblem.DEVELOPER_LICENSE_REQUIRED, problems);
                        break;
                    case WEGAME_BASIC_LICENSE:
                        if (ApplicationData.isWeGameInstallation()) {
                            checkLicenseLevelAtLeast(benchmarkTest, LicenseType.BASIC, BenchmarkProblem.BASIC_LICENSE_REQUIRED, problems);
                            break;
                        }
                    case WEGAME_ADVANCE_LICENSE:
                        if (ApplicationData.isWeGameInstallation()) {
                            checkLicenseLevelAtLeast(benchmarkTest, LicenseType.ADVANCED, BenchmarkProblem.ADVANCED_LICENSE_REQUIRED, problems);
                            break;
                        }
                        checkLicenseLevelAtLeast(benchmarkTest, LicenseType.DEVELOPER, BenchmarkProblem.DEVELOPER_LICENSE_REQUIRED, problems);
                        break;
                }
            }
        } else {
            for (DlcProvidedTestFlag flag : flags) {
                switch (flag) {
                    case DEVELOPER_LICENSE:
                        checkLicenseLevelAtLeast(benchmarkTest, LicenseType.DEVELOPER, BenchmarkProblem.DEVELOPER_LICENSE_REQUIRED, problems);
                        break;
                    case BASIC_LICENSE:
                        checkLicenseLevelAtLeast(benchmarkTest, LicenseType.BASIC, BenchmarkProblem.BASIC_LICENSE_REQUIRED, problems);
                        break;
                    case ADVANCED_LICENSE:
                        checkLicenseLevelAtLeast(benchmarkTest, LicenseType.ADVANCED, BenchmarkProblem.ADVANCED_LICENSE_REQUIRED, problems);
                        break;
                    case PROFESSIONAL_LICENSE:
                        checkLicenseLevelAtLeast(benchmarkTest, LicenseType.PROFESSIONAL, BenchmarkProblem.PROFESSIONAL_LICENSE_REQUIRED, problems);
                        break;
                }
            }
        }
    }

    /**
     * License problems are always reported. Without DirectX info the method stops there, so
     * hardware problems appear only once a DirectX snapshot exists. The rest checks RAM, OS,
     * bitness, sync settings, CPU features and ARM support, then appends analyzeGpuProblems.
     */
    private ImmutableList<UiBenchmarkProblem> analyzeProblems(DlcProvidedBenchmarkTest benchmarkTest, ImmutableSet<DlcProvidedTestFlag> flags, DxInfo dxInfo, GraphicsProcessingUnit selectedGpu, DeviceInfoAdvanced adapter) {
        ImmutableList.Builder<UiBenchmarkProblem> problems = ImmutableList.builder();

        analyzeLicenseProblems(benchmarkTest, flags, problems);

        if (dxInfo == DxInfo.NO_DX_INFO) {
            return problems.build();
        }

        // Only the first RAM flag found is used; with the GB multiplier a flag worth 8 GB needs
        // (int)(990 * 8.0) = 7920 MB of total memory.
        Optional<DlcProvidedTestFlag> ramRequirement = flags.stream().filter(DlcProvidedTestFlag::isRamFlag).findFirst();
        // Until the initial system info is collected, NO_SYSTEM_INFO makes the sync,
        // instruction-set and core-count checks below add nothing.
        boolean siCollected = systemInfoService.isInitialSystemInfoCollected();
        SystemInfo systemInfo = null;
        if (siCollected) {
            systemInfo = systemInfoService.getInitialSystemInfo();
        } else {
            systemInfo = SystemInfo.NO_SYSTEM_INFO;
        }
        if (ramRequirement.isPresent()) {
            double ramGbRequirement = (double)ramRequirement.map(DlcProvidedTestFlag::getGBCount).orElse(0.0);
            checkRamSize((int)(GB * ramGbRequirement), BenchmarkProblem.NOT_ENOUGH_RAM, getMemory(dxInfo), problems);
        }

        for (DlcProvidedTestFlag flag : flags) {
            switch (flag) {
                case WINDOWS_10:
                    // A build of zero or below skips the check; only a positive build under 9700
                    // is reported as NOT_WINDOWS_10.
                    int osBuild = RegistryUtil.getWindowsBuildFromRegistry();
                    if(osBuild > 0 && osBuild < 9700) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_WINDOWS_10));
                    }
                    break;
                case BITNESS_64:
                    // BITNESS_64 and BITNESS_64_OR_ARM apply the same test: NOT_64_BIT only when
                    // the process is neither 64-bit nor running on ARM.
                    if (!ApplicationData.isRunning64Bit() && !ApplicationData.isRunningArm()) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_64_BIT));
                    }
                    break;
                case BITNESS_64_OR_ARM:
                    if (!ApplicationData.isRunningArm() && !ApplicationData.isRunning64Bit()) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_64_BIT));
                    }
                    break;
                case GSYNC_DISABLED:
                        // A null mode or a missing system info never produces a problem; any
                        // G-SYNC mode other than disabled does.
                        if(systemInfo != SystemInfo.NO_SYSTEM_INFO &&
                                systemInfo.getGsyncMode() != SystemInfo.SyncMode.GSYNC_DISABLED &&
                                systemInfo.getGsyncMode() != null) {
                            problems.add(new UiBenchmarkProblem(BenchmarkProblem.GSYNC_ENABLED));
                        }
                    break;
                case FREESYNC_DISABLED:
                        if (
                                systemInfo != SystemInfo.NO_SYSTEM_INFO &&
                                systemInfo.getFreesyncMode() != SystemInfo.SyncMode.FREESYNC_DISABLED &&
                                systemInfo.getFreesyncMode() != null)  {
                            problems.add(new UiBenchmarkProblem(BenchmarkProblem.FREESYNC_ENABLED));
                        }
                    break;
                case VSYNC_DISABLED:
                    // VSYNC_DISABLED_UNLESS_SPECIFIED counts as disabled, and a null mode adds no
                    // problem.
                    if (
                            systemInfo != SystemInfo.NO_SYSTEM_INFO &&
                            systemInfo.getVsyncMode() != SystemInfo.SyncMode.VSYNC_DISABLED &&
                            systemInfo.getVsyncMode() != SystemInfo.SyncMode.VSYNC_DISABLED_UNLESS_SPECIFIED &&
                            systemInfo.getVsyncMode() != null) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.VSYNC_ENABLED));
                    }
                    break;
                case SSE_41:
                    if (systemInfo != SystemInfo.NO_SYSTEM_INFO) {
                        checkCpusForInstructionsSetRequirement(problems, systemInfo, InstructionSet.SSE41);
                    }
                    break;
                case SSSE3:
                    if (systemInfo != SystemInfo.NO_SYSTEM_INFO) {
                        checkCpusForInstructionsSetRequirement(problems, systemInfo, InstructionSet.SSSE3);
                    }
                    break;
                case CPU_4_CORES:
                    if (systemInfo != SystemInfo.NO_SYSTEM_INFO) {
                        // Takes the CPU with the most cores; a count of 0 is treated as unknown,
                        // so only 1 to 3 cores produce the problem.
                        Optional<CentralProcessingUnit> optionalCpu = systemInfo.getCpu().stream().max((cpu1, cpu2)->cpu1.getCores().size() - cpu2.getCores().size());
                        if (optionalCpu.isPresent() && optionalCpu.get().getCores().size() > 0 && optionalCpu.get().getCores().size() < 4) {
                            problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_ENOUGH_CPU_CORES_4_REQUIRED));
                        }
                    }
                    break;
            }
        }

        // A 32-bit process on ARM runs only tests flagged ARM; all other tests get NOT_ARM.
        if(ApplicationData.isRunningArm() && !ApplicationData.isRunning64Bit()) {
            if(!flags.contains(DlcProvidedTestFlag.ARM)) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_ARM));
            }
        }



        problems.addAll(analyzeGpuProblems(benchmarkTest, flags, dxInfo, selectedGpu, adapter));

        return problems.build();
    }

    /**
     * Checks a test's GPU-related flags against one GPU. With selectedGpu given, every check uses
     * it; with null, the feature-level checks use the GPU with the most memory at each level, and
     * the LUID-based checks report the feature as missing. Every caller passes an adapter whenever
     * it passes a GPU, which the VRS and Vulkan checks rely on.
     */
    private ImmutableList<UiBenchmarkProblem> analyzeGpuProblems(DlcProvidedBenchmarkTest benchmarkTest,
                                     ImmutableSet<DlcProvidedTestFlag> flags,
                                     DxInfo dxInfo,
                                     GraphicsProcessingUnit selectedGpu,
                                     DeviceInfoAdvanced adapter) {
        ImmutableList.Builder<UiBenchmarkProblem> problems = ImmutableList.builder();

        // Fallback candidates per feature level, one lookup each, used only by the
        // DX_FEATURE_LEVEL checks at the end of the method.
        Optional<GraphicsProcessingUnit> bestDx12 = selectedGpu != null ? Optional.of(selectedGpu) : dxInfo.getGpuWithMaxMemory(D3dFeatureLevel.D3D_FEATURE_LEVEL_12_0);
        Optional<GraphicsProcessingUnit> bestDx11 = selectedGpu != null ? Optional.of(selectedGpu) : dxInfo.getGpuWithMaxMemory(D3dFeatureLevel.D3D_FEATURE_LEVEL_11_0);
        Optional<GraphicsProcessingUnit> bestDx10 = selectedGpu != null ? Optional.of(selectedGpu) : dxInfo.getGpuWithMaxMemory(D3dFeatureLevel.D3D_FEATURE_LEVEL_10_0);
        Optional<GraphicsProcessingUnit> bestDx91 = selectedGpu != null ? Optional.of(selectedGpu) : dxInfo.getGpuWithMaxMemory(D3dFeatureLevel.D3D_FEATURE_LEVEL_9_1);
        D3dFeatureLevel dxFlag = null;
        // If several feature-level flags are present, the one iterated last sets dxFlag, and that
        // level picks testRequiredCard for the discrete-GPU, VRAM, Haswell and Ivy Bridge checks.
        for (DlcProvidedTestFlag flag : flags) {
            switch (flag) {
                case DX_FEATURE_LEVEL_12: dxFlag = D3dFeatureLevel.D3D_FEATURE_LEVEL_12_0; break;
                case DX_FEATURE_LEVEL_11: dxFlag = D3dFeatureLevel.D3D_FEATURE_LEVEL_11_0; break;
                case DX_FEATURE_LEVEL_10: dxFlag = D3dFeatureLevel.D3D_FEATURE_LEVEL_10_0; break;
                case DX_FEATURE_LEVEL_9: dxFlag = D3dFeatureLevel.D3D_FEATURE_LEVEL_9_1; break;
            }
        }
        Optional<GraphicsProcessingUnit> testRequiredCard = selectedGpu != null ? Optional.of(selectedGpu) : dxInfo.getGpuWithMaxMemory(dxFlag);

        // Each requirement is the first flag of its kind; a test with two VRAM flags uses only the
        // first one.
        Optional<DlcProvidedTestFlag> dGpuRequirement = flags.stream().filter(DlcProvidedTestFlag::isDiscreteGpuFlag).findFirst();
        Optional<DlcProvidedTestFlag> vramRequirement = flags.stream().filter(DlcProvidedTestFlag::isVramFlag).findFirst();
        Optional<DlcProvidedTestFlag> ramRequirement = flags.stream().filter(DlcProvidedTestFlag::isRamFlag).findFirst();
        Optional<DlcProvidedTestFlag> dxrRequirement = flags.stream().filter(DlcProvidedTestFlag::isDxrFlag).findFirst();
        Optional<DlcProvidedTestFlag> xessRequirement = flags.stream().filter(DlcProvidedTestFlag::isXessFlag).findFirst();
        Optional<DlcProvidedTestFlag> dxr11Requirement = flags.stream().filter(DlcProvidedTestFlag::isDxr11Flag).findFirst();
        Optional<DlcProvidedTestFlag> dlssRequirement = flags.stream().filter(DlcProvidedTestFlag::isDlssFlag).findFirst();
        Optional<DlcProvidedTestFlag> vrsTier1Requirement = flags.stream().filter(DlcProvidedTestFlag::isVrsTier1Flag).findFirst();
        Optional<DlcProvidedTestFlag> vrsTier2Requirement = flags.stream().filter(DlcProvidedTestFlag::isVrsTier2Flag).findFirst();
        Optional<DlcProvidedTestFlag> vulkanRequirement = flags.stream().filter(DlcProvidedTestFlag::isVulkanFlag).findFirst();
        Optional<DlcProvidedTestFlag> vulkanOrArmRequirement = flags.stream().filter(DlcProvidedTestFlag::isVulkanOrArmFlag).findFirst();
        Optional<DlcProvidedTestFlag> meshShaderRequirement = flags.stream().filter(DlcProvidedTestFlag::isMeshShaderFlag).findFirst();
        Optional<DlcProvidedTestFlag> samplerFeedbackRequirement = flags.stream().filter(DlcProvidedTestFlag::isSamplerFeedbackFlag).findFirst();
        Optional<DlcProvidedTestFlag> dx12UltimateRequirement = flags.stream().filter(DlcProvidedTestFlag::isDx12UltimateFlag).findFirst();

        // One registry read is shared by all OS checks; a value of zero or below disables every
        // OS-build check in this method except the DirectX 12 Ultimate one, which then passes.
        int osBuild = RegistryUtil.getWindowsBuildFromRegistry();

        boolean siCollected = systemInfoService.isInitialSystemInfoCollected();
        // Copies the GPU type from the collected system info onto the required card, matched by
        // name, before dxInfo.isIntegrated is asked about that card.
        if (siCollected) {
            SystemInfo systemInfo = systemInfoService.getInitialSystemInfo();
            if (testRequiredCard.isPresent()) {
                for (var gpu : systemInfo.getGpu()) {
                    if (testRequiredCard.get().getName().equals(gpu.getName())) {
                        testRequiredCard.get().setGpuType(gpu.getGpuType());
                    }
                }
            }
        }

        boolean integratedGpuProblemAdded = false;

        // A missing card or an integrated one fails the discrete requirement, and the VRAM check
        // is then skipped so the same cause does not produce a second problem.
        if (dGpuRequirement.isPresent()) {
            if (!testRequiredCard.isPresent() || dxInfo.isIntegrated(testRequiredCard.get())) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.DISCRETE_GPU_REQUIRED));
                integratedGpuProblemAdded = true;
            }
        }

        if (vramRequirement.isPresent()) {
            if (!integratedGpuProblemAdded) {
                double vramGbRequirement = vramRequirement.get().getGBCount();
                double ramGbRequirement = (double) ramRequirement.map(DlcProvidedTestFlag::getGBCount).orElse(0.0);
                // Example: on a discrete GPU a 4 GB VRAM flag needs 3960 MB of GPU memory; on an
                // integrated GPU with a 2 GB VRAM flag and an 8 GB RAM flag, system memory must
                // reach 1980 + 7920 = 9900 MB.
                checkVramSize((int) (GB * vramGbRequirement), (int) (GB * ramGbRequirement), BenchmarkProblem.NOT_ENOUGH_VRAM, testRequiredCard, problems, dxInfo);
            }
        }

        if (xessRequirement.isPresent()) {
            // Windows 11 passes the OS check whatever the build; other systems need build 19042 or
            // later.
            if(osBuild > 0 && !systemInfoService.isWindows11()) {
                if (osBuild < OS_VERSION_19042) {
                    problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_XESS_COMPATIBLE_OS));
                }
            }
            // Without a selected GPU, XeSS hardware support cannot be looked up and is reported as
            // missing.
            if(selectedGpu == null || !systemInfoService.isXessCompatible(selectedGpu.getPciDeviceId().getHighLuid() << 32 | selectedGpu.getPciDeviceId().getLowLuid())) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_XESS_COMPATIBLE));
            }
        }

        boolean dxrProblemAdded = false;
        // An OS problem from the DXR or DXR 1.1 check sets dxrProblemAdded, which later suppresses
        // the whole DLSS block so the old OS is not reported twice.
        if (dxrRequirement.isPresent()) {
            if(osBuild > 0 && osBuild < OS_VERSION_17763) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DXR_COMPATIBLE_OS));
                dxrProblemAdded = true;
            }
            if(selectedGpu == null || !systemInfoService.isDxrCompatible(selectedGpu.getPciDeviceId().getHighLuid() << 32 | selectedGpu.getPciDeviceId().getLowLuid())) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DXR_COMPATIBLE));
            }
        }

        if (dxr11Requirement.isPresent()) {
            if(osBuild > 0 && osBuild < OS_VERSION_19041) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DXR_11_COMPATIBLE_OS));
                dxrProblemAdded = true;
            }
            if(selectedGpu == null || !systemInfoService.isDxr11Compatible(selectedGpu.getPciDeviceId().getHighLuid() << 32 | selectedGpu.getPciDeviceId().getLowLuid())) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DXR_11_COMPATIBLE));
            }
        }

        if (vrsTier1Requirement.isPresent()) {
            if(osBuild > 0 && osBuild < OS_VERSION_18362) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_VRS_COMPATIBLE_OS));
            }
            // With a selected GPU the adapter's shading rate tier decides; otherwise the
            // application-wide VRS tier level does. Tier 1 tests need at least 1 and tier 2 tests
            // at least 2.
            if((selectedGpu != null && adapter.getShadingRateTier() < 1)  || (selectedGpu == null && ApplicationData.getVrsTierLevel() < 1)) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_VRS_COMPATIBLE));
            }
        }

        if (vrsTier2Requirement.isPresent()) {
            if(osBuild > 0 && osBuild < OS_VERSION_18362) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_VRS_COMPATIBLE_OS));
            }
            if((selectedGpu != null && adapter.getShadingRateTier() < 2) || (selectedGpu == null && ApplicationData.getVrsTierLevel() < 2)) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_VRS2_COMPATIBLE));
            }
        }

        // A plain Vulkan requirement always fails on ARM, while the Vulkan-or-ARM requirement is
        // met there. Off ARM both need Vulkan 1.1 on the adapter, or application-level Vulkan
        // support when no GPU is selected; only one of the two requirements is checked.
        if (vulkanRequirement.isPresent()) {
            if(ApplicationData.isRunningArm()) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_VULKAN_COMPATIBLE));
            } else {
                if((selectedGpu != null && !Boolean.TRUE.equals(adapter.getVulkan11Supported()))  || (selectedGpu == null && !ApplicationData.isVulkanCompatible())) {
                    problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_VULKAN_COMPATIBLE));
                }
            }
        } else if (vulkanOrArmRequirement.isPresent()) {
            if(!ApplicationData.isRunningArm()) {
                if((selectedGpu != null && !Boolean.TRUE.equals(adapter.getVulkan11Supported()))  || (selectedGpu == null && !ApplicationData.isVulkanCompatible())) {
                    problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_VULKAN_COMPATIBLE));
                }
            }
        }

        if (meshShaderRequirement.isPresent()) {
            if(osBuild > 0 && osBuild < OS_VERSION_19041) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_MESH_SHADER_COMPATIBLE_OS));
            }
            if (selectedGpu == null || !systemInfoService.isMeshShaderCompatible(selectedGpu.getPciDeviceId().getHighLuid() << 32 | selectedGpu.getPciDeviceId().getLowLuid())) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_MESH_SHADER_COMPATIBLE));
            }
        }

        if (samplerFeedbackRequirement.isPresent()) {
            if (selectedGpu == null || !systemInfoService.isSamplerFeedbackCompatible(selectedGpu.getPciDeviceId().getHighLuid() << 32 | selectedGpu.getPciDeviceId().getLowLuid())) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_SAMPLER_FEEDBACK_COMPATIBLE));
            }
        }

        if (dx12UltimateRequirement.isPresent()) {
            // LUID 0 is used when no GPU is selected; the compatibility lookups still run for it,
            // but the missing GPU alone already adds NOT_DX12_ULTIMATE_COMPATIBLE.
            long luid = selectedGpu != null ? selectedGpu.getPciDeviceId().getHighLuid() << 32 | selectedGpu.getPciDeviceId().getLowLuid() : 0;
            // Here an unknown build of zero or below counts as compatible, and a build of 18363 or
            // later passes.
            boolean isDx12CompatibleOs = osBuild <= 0 || osBuild >= OS_VERSION_18363;
            boolean isDx12Compatible = systemInfoService.isDxr11Compatible(luid) && systemInfoService.isMeshShaderCompatible(luid);
            Optional<DeviceInfoAdvanced> dia = systemInfoService.getAdapterInfoByLuid(luid);
            // Vendor id 0 is passed when no adapter exists for the LUID.
            Optional<BenchmarkProblem> dx12DriverProblem = checkdx12UltimateDriverVersion(dia.isPresent() ? dia.get().getVendorId() : 0, systemInfoService.getDriverVersion(luid));

            if (!isDx12CompatibleOs) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DX12_ULTIMATE_COMPATIBLE_OS));
            }
            if (selectedGpu == null || !isDx12Compatible) {
                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DX12_ULTIMATE_COMPATIBLE));
            }
            if (dx12DriverProblem.isPresent()) {
                problems.add(new UiBenchmarkProblem(dx12DriverProblem.get()));
            }
        }

        if (dlssRequirement.isPresent()) {
            // The DLSS version stored in gpuService for this test decides which hardware and
            // driver checks apply.
            String info = gpuService.getVersion(benchmarkTest.getBenchmarkTest());
            long luid = selectedGpu == null ? 0 : selectedGpu.getPciDeviceId().getHighLuid() << 32 | selectedGpu.getPciDeviceId().getLowLuid();
            if (!dxrProblemAdded) {
                // The conditional operator binds after &&, so the DLSS 3 check is used only when a
                // GPU is selected and the version is 3; otherwise the general DLSS hardware check
                // runs, with LUID 0 when no GPU is selected.
                boolean hardwareDlssCompatible = (selectedGpu != null) && info.equals(DlssVersion.VERSION_3.getValue()) ?
                        systemInfoService.isDlss3Compatible(luid) :
                        systemInfoService.isDlssCompatibleHardware(luid);
                // Version 1.0 uses the plain DLSS driver check, and versions 2.1 and 3 use the 2.1
                // driver check. Without a GPU the drivers never count as compatible, but no driver
                // problem is added in that case.
                boolean driversDlssCompatible = (!info.equals(DlssVersion.VERSION_3.getValue()) && !info.equals(DlssVersion.VERSION_2_1.getValue())) ?
                        ((selectedGpu != null) && systemInfoService.isDlssCompatibleDrivers(luid)) :
                        ((selectedGpu != null) && systemInfoService.isDlssv21CompatibleDrivers(luid));
                // At most one DLSS problem results, in this order: an old OS first, then driver
                // problems on compatible hardware, then missing displays for DLSS 3, and otherwise
                // a hardware problem.
                if(osBuild > 0 && osBuild < OS_VERSION_17763) {
                    problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DXR_COMPATIBLE_OS));
                } else if(hardwareDlssCompatible) {
                    if(!driversDlssCompatible && selectedGpu != null) {
                        if(!info.equals(DlssVersion.VERSION_2_1.getValue()) && !info.equals(DlssVersion.VERSION_3.getValue())) {
                            if (info.equals(DlssVersion.VERSION_1_0.getValue())) {
                                // A known minimum driver version above 0.0 is attached to the
                                // problem so it can be shown; otherwise the variant for an unknown
                                // minimum is used.
                                if(systemInfoService.getDlssMinDriverVersion(luid) != null && new Version(systemInfoService.getDlssMinDriverVersion(luid)).isGreaterThan(new Version("0.0"))) {
                                    problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DLSS_COMPATIBLE_DRIVERS, systemInfoService.getDlssMinDriverVersion(luid)));
                                } else {
                                    problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DLSS_COMPATIBLE_DRIVERS_MIN_VERSION_UNKNOWN));
                                }

                            }
                        } else {
                            if(systemInfoService.getDlssV21MinDriverVersion(luid) != null && new Version(systemInfoService.getDlssV21MinDriverVersion(luid)).isGreaterThan(new Version("0.0"))){
                                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DLSS_V21_COMPATIBLE_DRIVERS, systemInfoService.getDlssV21MinDriverVersion(luid)));
                            } else {
                                problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DLSS_V21_COMPATIBLE_DRIVERS_MIN_VERSION_UNKNOWN));
                            }
                        }
                    } else if (info.equals(DlssVersion.VERSION_3.getValue()) && adapter != null && adapter.getMonitors().size() == 0) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.NO_DISPLAYS_CONNECTED));
                    }
                }
                else {
                    if (info.equals(DlssVersion.VERSION_3.getValue())) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DLSS_V3_COMPATIBLE));
                    } else {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_DLSS_COMPATIBLE_HARDWARE));
                    }
                }
            }
        }

        for (DlcProvidedTestFlag flag : flags) {
            switch (flag) {
                case DX_FEATURE_LEVEL_12:
                    checkDxLevel(D3dFeatureLevel.D3D_FEATURE_LEVEL_12_0, BenchmarkProblem.DX_FEATURE_LEVEL_12, bestDx12, problems);
                    break;
                case DX_FEATURE_LEVEL_11:
                    // Port Royal and its stress test skip the feature level 11 check even when
                    // they carry the flag.
                    BenchmarkTestFamily testFamily = benchmarkTest.getBenchmarkTest().getBenchmarkTestFamily();
                    if (testFamily != BenchmarkTestFamily.PORT_ROYAL && testFamily != BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST) {
                        checkDxLevel(D3dFeatureLevel.D3D_FEATURE_LEVEL_11_0, BenchmarkProblem.DX_FEATURE_LEVEL_11, bestDx11, problems);
                    }
                    break;
                case DX_FEATURE_LEVEL_10:
                    checkDxLevel(D3dFeatureLevel.D3D_FEATURE_LEVEL_10_0, BenchmarkProblem.DX_FEATURE_LEVEL_10, bestDx10, problems);
                    break;
                case DX_FEATURE_LEVEL_9:
                    checkDxLevel(D3dFeatureLevel.D3D_FEATURE_LEVEL_9_1, BenchmarkProblem.DX_FEATURE_LEVEL_9, bestDx91, problems);
                    break;
                case DX_API_LEVEL_12:
                    // Compares the OS version from the DirectX info's MXBean, parsed as a number,
                    // with 10; any lower value adds API_REQUIREMENT_DX_12.
                    if(getOsVersionNumber(dxInfo) < 10) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.API_REQUIREMENT_DX_12));
                    }
                    if(selectedGpu != null) {
                        // A WDDM level from 1 to 1999 on the selected GPU is reported as missing
                        // feature level 12; a level of 0 or below counts as unknown and is
                        // skipped.
                        int wddm = dxInfo.getWddmLevel(selectedGpu);
                        if(wddm > 0 && wddm < 2000) {
                            problems.add(new UiBenchmarkProblem(BenchmarkProblem.DX_FEATURE_LEVEL_12));
                        }
                    }
                    break;
                case STORAGE_OS_VERSION:
                    if(osBuild > 0 && osBuild < 16299) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.NOT_STORAGE_COMPATIBLE_OS));
                    }
                    break;
                case NOT_HASWELL:
                    // Called with the Optional required card, which may be empty when no suitable
                    // GPU was found.
                    if(dxInfo.isDeviceHaswell(testRequiredCard)) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.HASWELL_NOT_SUPPORTED));
                    }
                    break;
                case NOT_IVY_BRIDGE:
                    if(dxInfo.isDeviceIvyBridge(testRequiredCard)) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.IVY_BRIDGE_NOT_SUPPORTED));
                    }
                    break;
                case NO_SLI_SUPPORT:
                    // The multi-GPU state read here is the one getProductState copied from system
                    // info onto the DirectX GPU.
                    if(selectedGpu != null && selectedGpu.isMultiGpuSetup()) {
                        problems.add(new UiBenchmarkProblem(BenchmarkProblem.NO_SLI_SUPPORT));
                    }
                    break;
            }
        }

        return problems.build();
    }

    /**
     * Returns the minimum-driver problem when the installed version is below the vendor's minimum,
     * otherwise the recommended-driver problem when it is below the recommended version, otherwise
     * empty. A null or empty driver string, or a vendor without an entry, gives empty.
     */
    private Optional<BenchmarkProblem> checkdx12UltimateDriverVersion(long vendorId, String driverVersion) {
        // Parse min and current versions
        Optional<BenchmarkProblem> driverProblem = Optional.empty();
        if (driverVersion != null && !driverVersion.isEmpty()) {
            if (DX12_ULTIMATE_MINIMUM_DRIVER_VERSIONS.containsKey(vendorId) &&
                    DX12_ULTIMATE_MINIMUM_DRIVER_VERSIONS.get(vendorId).isGreaterThan(new Version(driverVersion))) {
                        driverProblem = Optional.of(BenchmarkProblem.NOT_DX12_ULTIMATE_COMPATIBLE_DRIVERS);
            }

            if (!driverProblem.isPresent() && DX12_ULTIMATE_RECOMMENDED_DRIVER_VERSIONS.containsKey(vendorId) &&
                    DX12_ULTIMATE_RECOMMENDED_DRIVER_VERSIONS.get(vendorId).isGreaterThan(new Version(driverVersion))) {
                driverProblem = Optional.of(BenchmarkProblem.NOT_DX12_ULTIMATE_RECOMMENDED_DRIVERS);
            }
        }

        return driverProblem;
    }

    /**
     * The requirement is met if any CPU lists the instruction set; only SSE41 and SSSE3 map to a
     * problem, so other sets add nothing when they are missing.
     */
    private void checkCpusForInstructionsSetRequirement(ImmutableList.Builder<UiBenchmarkProblem> problems, SystemInfo systemInfo, InstructionSet requiredInstructionSet) {
        boolean found = false;
        for (CentralProcessingUnit centralProcessingUnit : systemInfo.getCpu()) {
            for (InstructionSet instructionSet: centralProcessingUnit.getInstructionSets()) {
                if (instructionSet == requiredInstructionSet) {
                    found = true;
                    break;
                }
            }
        }
        if (!found ) {
            switch (requiredInstructionSet) {
                case SSE41:
                    problems.add(new UiBenchmarkProblem(BenchmarkProblem.CPU_INSTRUCTION_REQUIREMENT_SSE41));
                    break;
                case SSSE3:
                    problems.add(new UiBenchmarkProblem(BenchmarkProblem.CPU_INSTRUCTION_REQUIREMENT_SSSE3));
                    break;
            }
        }
    }

    /**
     * Operating system data comes from the DirectX info snapshot, and the OS version and name
     * helpers below go through here.
     */
    private OperatingSystemMXBean getOperatingSystemMXBean(DxInfo dxInfo) {
        return dxInfo.getOperatingSystemMXBean();
    }

    /**
     * Total physical memory in bytes, as reported by the com.sun.management bean.
     */
    private long getPhysicalMemorySize(OperatingSystemMXBean os) {
        return os.getTotalPhysicalMemorySize();
    }

    /**
     * Memory totals from the DirectX info snapshot, used by the RAM check in analyzeProblems.
     */
    private Memory getMemory(DxInfo dxInfo) {
        return dxInfo.getMemory();
    }

    /**
     * Double.parseDouble throws NumberFormatException for a version string that is not a single
     * number, such as one with two dots; a value like 10.0 parses to 10.0.
     */
    private double getOsVersionNumber(DxInfo dxInfo)
    {
        OperatingSystemMXBean os = getOperatingSystemMXBean(dxInfo);
        return Double.parseDouble(os.getVersion());
    }

    private String getOsVersionName(DxInfo dxInfo)
    {
        OperatingSystemMXBean os = getOperatingSystemMXBean(dxInfo);
        return os.getName();
    }

    /**
     * Depends on LicenseType constants being declared from lowest to highest, since only ordinals
     * are compared; an override, when set, replaces the test's own license. Example: requiring
     * ADVANCED against a current BASIC adds the problem when ADVANCED is declared after BASIC.
     */
    private void checkLicenseLevelAtLeast(DlcProvidedBenchmarkTest test, LicenseType atLeast, BenchmarkProblem problemInduced, ImmutableList.Builder<UiBenchmarkProblem> problems) {
        LicenseType current = overrideLicenseType.orElse(licenseKeyService.getLicenseTypeForTest(test.getBenchmarkTest().getBenchmarkTestFamily()));

        if (atLeast.ordinal() > current.ordinal()) {
            problems.add(new UiBenchmarkProblem(problemInduced));
        }
    }

    /**
     * Compares total memory in MB with the requirement; an exactly equal amount passes.
     */
    private void checkRamSize(int mbRequired, BenchmarkProblem problemInduced, Memory memory, ImmutableList.Builder<UiBenchmarkProblem> problems) {
        if (memory.getTotalSizeMb() < mbRequired) {
            problems.add(new UiBenchmarkProblem(problemInduced));
        }
    }

    /**
     * An absent GPU always fails. An integrated GPU is measured by total system memory against the
     * VRAM plus RAM requirement; a discrete GPU is measured by its own memory against the VRAM
     * requirement alone.
     */
    public void checkVramSize(int vramMbRequired, int systemMbRequired, BenchmarkProblem problemInduced, Optional<GraphicsProcessingUnit> bestGpu, ImmutableList.Builder<UiBenchmarkProblem> problems, DxInfo dxInfo) {
       if (!bestGpu.isPresent()) {
            problems.add(new UiBenchmarkProblem(problemInduced));
        } else {
           GraphicsProcessingUnit gpu = bestGpu.get();
           int gpuMemoryMb = dxInfo.isIntegrated(gpu) ? dxInfo.getMemory().getTotalSizeMb() : gpu.getMemory().getMemoryAmountMb();
           int mbRequired = dxInfo.isIntegrated(gpu) ? vramMbRequired + systemMbRequired : vramMbRequired;
           if (gpuMemoryMb < mbRequired) {
               problems.add(new UiBenchmarkProblem(problemInduced));
            }
        }
    }

    /**
     * Fails when there is no GPU or when its DirectX feature constant is below the required
     * level's constant; an equal constant passes.
     */
    private void checkDxLevel(D3dFeatureLevel requiredLevel, BenchmarkProblem problemInduced, Optional<GraphicsProcessingUnit> bestGpu, ImmutableList.Builder<UiBenchmarkProblem> problems) {
        if (!bestGpu.isPresent() || bestGpu.get().getDxFeatureConstant() < requiredLevel.getDxConstant()) {
            problems.add(new UiBenchmarkProblem(problemInduced));
        }
    }

    /**
     * Reads the test definition from the classpath for the running product and version on each
     * call and lists the workload type of every workload in every preset and workload set, in
     * order and with duplicates kept.
     */
    private ImmutableList<WorkloadType> getWorkloadTypesInTest(DlcProvidedBenchmarkTest benchmarkTest) {
        ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository(ProductStateServiceImpl.class);
        BenchmarkTest test = repository.get(new BenchmarkTestKey(new ProductVersionKey(ApplicationData.getProduct(), ApplicationData.getVersion()), benchmarkTest.getBenchmarkTest()));
        ImmutableList.Builder<WorkloadType> types = ImmutableList.builder();
        for (PresetTemplate presetTemplate : test.getPresetTemplates()) {
            for (WorkloadSetTemplate setTemplate : presetTemplate.getWorkloadSets()) {
                for (WorkloadTemplate workloadTemplate : setTemplate.getWorkloads()) {
                    types.add(workloadTemplate.getType());
                }
            }
        }
        return types.build();
    }

    /**
     * Matches the test by identity among all provided tests and builds its templates with the
     * current DirectX snapshot; an unknown test gives an empty list.
     */
    @Override
    public ImmutableList<SettingTemplate> getSettings(TestAndPresetType testAndPresetType, ChopsState chopsState, boolean force, boolean forceResolution, boolean forceMode) {
        for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
            for (DlcProvidedBenchmarkTest benchmarkTest: dlcDefinition.getProvidedBenchmarkTests()) {
                if (benchmarkTest.getBenchmarkTest() == testAndPresetType) {
                    return getSettingTemplates(benchmarkTest, systemInfoService.getInitialDxInfo(), chopsState, null, force, forceResolution, forceMode);
                }
            }
        }
        return ImmutableList.of();
    }

    /**
     * Variant with an explicit DLC version and no chops state; the given version replaces the
     * installed DLC version in the selector and DLSS checks, and nothing is forced.
     */
    @Override
    public ImmutableList<SettingTemplate> getSettings(TestAndPresetType testAndPresetType, Version version) {
        for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
            for (DlcProvidedBenchmarkTest benchmarkTest: dlcDefinition.getProvidedBenchmarkTests()) {
                if (benchmarkTest.getBenchmarkTest() == testAndPresetType) {
                    return getSettingTemplates(benchmarkTest, systemInfoService.getInitialDxInfo(), null, version, false, false, false);
                }
            }
        }
        return ImmutableList.of();
    }

    /**
     * Returns the curated settings of the first provided test identical to the given type, or an
     * empty list when none matches.
     */
    @Override
    public ImmutableList<CuratedSettings> getCuratedSettings(TestAndPresetType testAndPresetType) {
        for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
            for (DlcProvidedBenchmarkTest benchmarkTest: dlcDefinition.getProvidedBenchmarkTests()) {
                if (benchmarkTest.getBenchmarkTest() == testAndPresetType) {
                    return benchmarkTest.getCuratedSettings();
                }
            }
        }
        return ImmutableList.of();
    }

    private Version getDlcVersionForTest(ChopsState chopsState, BenchmarkTestFamily test) {
        Version version = null;
        for (DlcDefinition dlcDefinition: getDlcDefinitions()) {
            for (DlcProvidedBenchmarkTest benchmarkTest : dlcDefinition.getProvidedBenchmarkTests()) {
                if (benchmarkTest.getBenchmarkTest().getBenchmarkTestFamily() == test) {
                    if(ApplicationData.isWeGameInstallation()) {
                        version = new Version(999,999,999,999);
                    }
                    else if(ApplicationData.isSteamInstallation()) {
                        version = steamService.getInstalledVersion(dlcDefinition.getDlcName());
                    } else {
                        version = chopsState.getCurrentDlcVersion(new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName()));
                    }
                    break;
                }
            }
        }

        return version != null ? version : new Version(0,0,0,0);
    }

    /**
     * Looks up the minimum selector version by DLC name. Families that share a DLC name also share
     * a version, so the entry findFirst meets does not change the result; unknown names give 0.0.
     */
    public static Version getRequiredDlcVersion(String dlcName) {
        Optional<BenchmarkTestDlc> testInfo = GPU_SELECTOR_TEST_MIN_VERSIONS.values()
                .stream()
                .filter(d -> d.getDlcName().equals(dlcName))
                .findFirst();
        if(testInfo.isPresent()) {
            return testInfo.get().getVersion();
        }

        return new Version(new int[]{0,0});
    }

    /**
     * Never returns null; families without an entry in the minimum-version map get 0.0.
     */
    private Version getRequiredDlcVersion(BenchmarkTestFamily test) {
        Version version = new Version(new int[]{0,0});
        if (GPU_SELECTOR_TEST_MIN_VERSIONS.containsKey(test)) {
            version = GPU_SELECTOR_TEST_MIN_VERSIONS.get(test).getVersion();
        }
        return version;
    }

    /**
     * Convenience form with no explicit version and no forcing.
     */
    public ImmutableList<SettingTemplate> getSettingTemplates(DlcProvidedBenchmarkTest benchmarkTest, DxInfo dxInfo, ChopsState chopsState) {
        return getSettingTemplates(benchmarkTest, dxInfo, chopsState, null, false, false, false);
    }

    /**
     * False whenever chopsState is null, so no DLC or store lookup happens then.
     */
    private boolean isDlssV2DlcVersion(ChopsState chopsState) {
        Version dlssVersion = chopsState != null ? getDlcVersionForTest(chopsState, BenchmarkTestFamily.NVIDIA_DLSS) : null;
        return dlssVersion != null && dlssVersion.isGreaterThanOrEquals(DLSS_V21_MINIMUM_DLC_VERSION);
    }

    private boolean isDlssV3DlcVersion(ChopsState chopsState) {
        Version dlssVersion = chopsState != null ? getDlcVersionForTest(chopsState, BenchmarkTestFamily.NVIDIA_DLSS) : null;
        return dlssVersion != null && dlssVersion.isGreaterThanOrEquals(DLSS_V3_MINIMUM_DLC_VERSION);
    }

    /**
     * Same pattern as the DLSS checks, against the Wild Life Extreme threshold; false for a null
     * chops state.
     */
    private boolean isNewWildLifeDlcVersion(ChopsState chopsState) {
        Version dlssVersion = chopsState != null ? getDlcVersionForTest(chopsState, BenchmarkTestFamily.WILD_LIFE) : null;
        return dlssVersion != null && dlssVersion.isGreaterThanOrEquals(WILD_LIFE_EXTREME_MINIMUM_DLC_VERSION);
    }

    /**
     * Example: 1920x1080 gives 1.778 and 2560x1600 gives 1.6, both inside the bounds; 2560x1080
     * gives 2.37 and is rejected. A height of 0 gives infinity or NaN, and both fail the
     * comparison.
     */
    private boolean isValidWildLifeResolution(int width, int height) {
        // Aspect ratio should be between 1.6 and 1.8
        double minRatio = 1.5999;
        double maxRatio = 1.7999;
        double ratio = ((double)width)/((double)height);
        return  ratio > minRatio && ratio < maxRatio;
    }

    /**
     * Only exact matches of the three listed sizes pass; width and height are compared separately
     * against each pair.
     */
    private boolean isValidIntelXessResolution(int width, int height) {
        ImmutableList<Pair<Integer, Integer>> validResolutions = ImmutableList.of(
                new Pair(1920, 1080),
                new Pair(2560, 1440),
                new Pair(3840, 2160));
        return validResolutions.stream().filter(r -> r.first == width && r.second == height).findFirst().isPresent();
    }

    /**
     * Builds the settings shown for one test: a resolution picker, selector-related settings for
     * tests with a GPU selector, a XeSS output location, and then the definition's own settings
     * minus the types generated here, keeping only visible ones. As a side effect it writes the
     * computed DLSS version into gpuService.
     */
    public ImmutableList<SettingTemplate> getSettingTemplates(DlcProvidedBenchmarkTest benchmarkTest, DxInfo dxInfo, ChopsState chopsState, Version version, boolean force, boolean forceResolution, boolean forceMode) {
        ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository(ProductStateServiceImpl.class);
        BenchmarkTest test = repository.get(new BenchmarkTestKey(new ProductVersionKey(ApplicationData.getProduct(), ApplicationData.getVersion()), benchmarkTest.getBenchmarkTest()));

        TestAndPresetType testAndPresetType = benchmarkTest.getBenchmarkTest();
        PresetTemplate presetTemplate = test.getPresetTemplate(testAndPresetType);
        ImmutableList<SettingTemplate> allForPlatform = presetTemplate.getSettings();

        // A 0 from getSetting means the definition has no such setting, and the steps below try
        // the next source: VR rendering resolution, then rendering resolution width, then the
        // rendering resolution pair.
        int currentResolutionW = getSetting(allForPlatform, SettingType.SCREEN_WIDTH);
        int currentResolutionH = getSetting(allForPlatform, SettingType.SCREEN_HEIGHT);

        if (currentResolutionW == 0) {
            Number[] res = (Number[]) getSettingArray(allForPlatform, SettingType.VR_RENDERING_RESOLUTION);
            if (res != null) {
                currentResolutionW = res[0].intValue();
                currentResolutionH = res[1].intValue();
            }
        }

        DisplayResolution currentResolution = null;
        // If the width came from RENDERING_RESOLUTION_WIDTH, currentResolution stays null and is
        // later resolved from the 16:9 set by width alone.
        if (currentResolutionW == 0) {
            currentResolutionW = getSetting(allForPlatform, SettingType.RENDERING_RESOLUTION_WIDTH);
            if (currentResolutionW == 0) {
                Optional<SettingTemplate> resolution = getSettingTemplate(allForPlatform, SettingType.RENDERING_RESOLUTION);
                if (resolution.isPresent()) {
                    currentResolutionW = ((Integer[])resolution.get().getValue())[0];
                    currentResolutionH = ((Integer[])resolution.get().getValue())[1];

                    // Force extreme benchmarks to have some realistic default resolution, 4k
                    if (benchmarkTest.getBenchmarkTest() == AllTestAndPresetTypes.TIME_SPY_EXTREME ||
                            benchmarkTest.getBenchmarkTest() == AllTestAndPresetTypes.WILD_LIFE_EXTREME) {
                        currentResolutionW = 3840;
                        currentResolutionH = 2160;
                    }

                    currentResolution = new DisplayResolution(currentResolutionW, currentResolutionH);

                }
            }
        } else {
            currentResolution = new DisplayResolution(currentResolutionW, currentResolutionH);
        }

        ImmutableList<GraphicsProcessingUnit> gpus = dxInfo.getGpus();

        ImmutableSet.Builder<DisplayResolution> resolutionSetBuilder = ImmutableSet.builder();
        ImmutableSet.Builder<DisplayResolution> resolutionSetBuilder16_9 = ImmutableSet.builder();
        ImmutableSet.Builder<DisplayResolution> resolutionSetBuilder21_9 = ImmutableSet.builder();

        // Candidates start with the product's common resolutions; the 16:9 and 21:9 subsets are
        // picked by the aspect text in each resolution's flair string.
        ImmutableList<DisplayResolution> commonResolutions = DisplayResolution.getCommonResolutions(ApplicationData.getProduct());
        resolutionSetBuilder.addAll(commonResolutions);
        commonResolutions.stream().filter(r -> r.getFlair().contains("(16:9)")).forEach(resolutionSetBuilder16_9::add);
        commonResolutions.stream().filter(r -> r.getFlair().contains("(21:9)")).forEach(resolutionSetBuilder21_9::add);



        // Adds every resolution of every display on every GPU, and the matching ones to the 16:9
        // and 21:9 subsets; since these are set builders, repeats across displays collapse into
        // one entry.
        IntStream.range(0, gpus.size()).forEach(i -> {
            GraphicsProcessingUnit gpu = gpus.get(i);
            String gpuIdString = i + gpu.toIdentifierString();
            gpu.getDisplays().stream().forEachOrdered(displayDevice -> {
                resolutionSetBuilder.addAll(displayDevice.getResolutions());
                displayDevice.getResolutions().stream().filter(r -> r.getFlair().contains("(16:9)")).forEach(resolutionSetBuilder16_9::add);
            });
            gpu.getDisplays().stream().forEachOrdered(displayDevice -> {
                resolutionSetBuilder.addAll(displayDevice.getResolutions());
                displayDevice.getResolutions().stream().filter(r -> r.getFlair().contains("(21:9)")).forEach(resolutionSetBuilder21_9::add);
            });
        });

        if (currentResolution != null) {
            resolutionSetBuilder.add(currentResolution);
        }
        // With a known current resolution, the full set is offered and includes it. Otherwise only
        // 16:9 sizes are offered, and the first one with the configured width becomes current, or
        // 0x0 if none has it. Example: a rendering width of 2560 picks 2560x1440 when that size is
        // in the 16:9 set.
        ImmutableSet<DisplayResolution> resolutions = currentResolution == null ? resolutionSetBuilder16_9.build() : resolutionSetBuilder.build();
        if (currentResolution == null) {
            int finalCurrentResolutionW = currentResolutionW;
            Optional<DisplayResolution> resolution = resolutions.stream().filter(r -> r.getWidth() == finalCurrentResolutionW).findFirst();
            currentResolution = resolution.orElse(new DisplayResolution(0,0));
        }


        // The XeSS feature test always defaults to 2560x1440
        if(testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.INTEL_XESS_FT) {
           currentResolution = new DisplayResolution(2560, 1440);
        }

        // Wild Life keeps only aspect ratios accepted by isValidWildLifeResolution, and XeSS keeps
        // only its three fixed sizes; other tests offer the whole set.
        List<SelectableValue<String>> resolutionBuilder = new ArrayList<>();
        if(testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.WILD_LIFE) {
            resolutions.stream()
                .filter(r -> isValidWildLifeResolution(r.getWidth(), r.getHeight()))
                .map(r -> new SelectableValue<>(r.toJson(), null, r.toFlairString()))
                .forEach(resolutionBuilder::add);
        } else if(testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.INTEL_XESS_FT) {
            resolutions.stream()
                    .filter(r -> isValidIntelXessResolution(r.getWidth(), r.getHeight()))
                    .map(r -> new SelectableValue<>(r.toJson(), null, r.toFlairString()))
                    .forEach(resolutionBuilder::add);
        } else {
            resolutions.stream()
                    .map(r -> new SelectableValue<>(r.toJson(), null, r.toFlairString()))
                    .forEach(resolutionBuilder::add);
        }

        // Add the primary display's resolution if it is missing from the list and valid for the test
        DisplayDevice primaryDisplayDevice = dxInfo.getPrimaryDisplaydevice(gpus);
        DisplayResolution primaryDisplayResolution = primaryDisplayDevice.getResolution();
        if(!resolutions.contains(primaryDisplayResolution)) {
            SelectableValue<String> selectablePrimaryResolution =
                    new SelectableValue<String>(primaryDisplayResolution.toJson(), null, primaryDisplayResolution.toFlairString());
            if (testAndPresetType.getBenchmarkTestFamily() != BenchmarkTestFamily.INTEL_XESS_FT || isValidIntelXessResolution(primaryDisplayResolution.getWidth(), primaryDisplayResolution.getHeight())) {
                if (testAndPresetType.getBenchmarkTestFamily() != BenchmarkTestFamily.WILD_LIFE ||
                        isValidWildLifeResolution(primaryDisplayResolution.getWidth(), primaryDisplayResolution.getHeight())) {
                    resolutionBuilder.add(selectablePrimaryResolution);
                }
            }
        }
        // Choices are stored as JSON strings, so each one is parsed back with
        // DisplayResolution.valueOf to sort in DisplayResolution order.
        resolutionBuilder.sort((o1, o2) -> {
            DisplayResolution dr1 = DisplayResolution.valueOf(o1.getValue());
            DisplayResolution dr2 = DisplayResolution.valueOf(o2.getValue());
            return dr1.compareTo(dr2);
        });

        // currentDlcVersion stays null for tests without a GPU selector, and it is read only
        // inside the selector block below.
        Version currentDlcVersion = null;
        long luid = gpuService.getSelectedGpu(testAndPresetType);
        Optional<DeviceInfoAdvanced> usedDevice = systemInfoService.getAdapterInfoByLuid(luid);
        if (BenchmarkTestApiFamily.TPTS_WITH_GPU_SELECTOR.contains(testAndPresetType)) {
            currentDlcVersion = version != null ? version : getDlcVersionForTest(chopsState, testAndPresetType.getBenchmarkTestFamily());
        }

        // The current resolution is written as JSON, the same form as the choices, so it can match
        // one of them.
        SettingTemplate resolutionSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, SettingType.UI_SETTING_SCREEN_RESOLUTION,
                        new TextValue(currentResolution.toJson(), false, ImmutableList.copyOf(resolutionBuilder)), ChangeBehaviour.NO_BEHAVIOUR);
        if(testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.INTEL_XESS_FT) {
            // XeSS keeps its resolution in a group of its own; every other test uses the rendering
            // quality group.
            resolutionSetting.setGroup("innaby_resolution");
        } else {
            resolutionSetting.setGroup(RENDERING_QUALITY_GROUP);
        }

        ImmutableList.Builder<SettingTemplate> templates = ImmutableList.builder();
        templates.add(resolutionSetting);

        if (BenchmarkTestApiFamily.TPTS_WITH_GPU_SELECTOR.contains(testAndPresetType)) {
            // Shading rate tier needed for the additional shading rates setting: 0 for Wild Life
            // and Wild Life Sustained, 1 for VRS, and 2 for any other family.
            int shadingRateTierRequirement = (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.WILD_LIFE || testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.WILD_LIFE_SUSTAINED) ? 0 :
                                            (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.VRS ? 1 : 2);


            List<SelectableValue<String>> adapterBuilder = new ArrayList<>();

            // Copied before sorting by description so the service's own list keeps its order; the
            // value of each choice is the adapter ID as text.
            List<DeviceInfoAdvanced> adapters = new ArrayList<>(systemInfoService.getAdapterInfo());
            adapters.sort((a, b) -> a.getDescription().compareTo(b.getDescription()));
            adapters.stream()
                .forEach( info -> {
                    // Skip the Microsoft Basic Render Driver adapter
                    if (!info.getDescription().equalsIgnoreCase("microsoft basic render driver")) {
                        SelectableValue<String> adapterSelection =
                                new SelectableValue<String>("" + info.getAdapterID(), "", info.getDescription(), false);
                        adapterBuilder.add(adapterSelection);
                    }
                });

            // The selector is hidden when the family's minimum DLC version is above the installed
            // one; families without a minimum get 0.0.
            boolean showSelector = true;
            Version requiredVersionForSelector = getRequiredDlcVersion(testAndPresetType.getBenchmarkTestFamily());
            if (requiredVersionForSelector != null) {
                if (requiredVersionForSelector.isGreaterThan(currentDlcVersion)) {
                    showSelector = false;
                }
            }

            // No gpu selector on ARM platforms
            if (ApplicationData.isRunningArm()) {
                showSelector = false;
                force = false;
            }

            // Handle GPU selector DLSS version settings if applicable
            if (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.NVIDIA_DLSS) {
                String qualityToUse = null;
                String resolutionToUse = null;
                boolean useDlssV21 = false;
                boolean useDlssV3 = false;
                boolean isV2Version = !(DLSS_V21_MINIMUM_DLC_VERSION.isGreaterThan(currentDlcVersion));
                boolean isV3Version = !(DLSS_V3_MINIMUM_DLC_VERSION.isGreaterThan(currentDlcVersion));
                String dlssVersion = DlssVersion.VERSION_1_0.getValue();
                if (isV2Version && usedDevice.isPresent() && usedDevice.get().getDlssSupported() && usedDevice.get().isDlssV21CompatibleDriver()) {
                    dlssVersion = DlssVersion.VERSION_2_1.getValue();
                }
                if (isV3Version && usedDevice.isPresent() && usedDevice.get().getDlssSupported() && usedDevice.get().isDlssV21CompatibleDriver() &&
                        usedDevice.get().isDlssG2022Supported() && usedDevice.get().isDlss2022Supported() && usedDevice.get().getMonitors().size() > 0) {
                    dlssVersion = DlssVersion.VERSION_3.getValue();
                }
                // The value read back from gpuService after setVersion, not the computed one,
                // drives the lists built below.
                gpuService.setVersion(testAndPresetType, dlssVersion, false);

                dlssVersion = gpuService.getVersion(testAndPresetType);
                useDlssV21 = dlssVersion.equals(DlssVersion.VERSION_2_1.getValue());
                useDlssV3 = dlssVersion.equals(DlssVersion.VERSION_3.getValue());

                // Output resolutions are 1080p, 1440p and 4K for DLSS 1.0, the same plus 8K for
                // 2.1, and 1440p, 4K and 8K for DLSS 3.
                String[] values = new String[]{DlssResolution.RESOLUTION_1920_1080.getValue(), DlssResolution.RESOLUTION_2560_1440.getValue(), DlssResolution.RESOLUTION_3840_2160.getValue()};
                String[] uiValues = new String[]{DlssResolution.RESOLUTION_1920_1080.getUiValue(), DlssResolution.RESOLUTION_2560_1440.getUiValue(), DlssResolution.RESOLUTION_3840_2160.getUiValue()};
                if (useDlssV21) {
                    values = new String[]{DlssResolution.RESOLUTION_1920_1080.getValue(), DlssResolution.RESOLUTION_2560_1440.getValue(), DlssResolution.RESOLUTION_3840_2160.getValue(), DlssResolution.RESOLUTION_7680_4320.getValue()};
                    uiValues = new String[]{DlssResolution.RESOLUTION_1920_1080.getUiValue(), DlssResolution.RESOLUTION_2560_1440.getUiValue(), DlssResolution.RESOLUTION_3840_2160.getUiValue(), DlssResolution.RESOLUTION_7680_4320.getUiValue()};
                } else if (useDlssV3) {
                    values = new String[]{DlssResolution.RESOLUTION_2560_1440.getValue(), DlssResolution.RESOLUTION_3840_2160.getValue(), DlssResolution.RESOLUTION_7680_4320.getValue()};
                    uiValues = new String[]{DlssResolution.RESOLUTION_2560_1440.getUiValue(), DlssResolution.RESOLUTION_3840_2160.getUiValue(), DlssResolution.RESOLUTION_7680_4320.getUiValue()};
                }
                // Quality and resolution previously stored in gpuService for this test; a missing
                // or empty resolution falls back as described below.
                qualityToUse = gpuService.getQuality(testAndPresetType);
                resolutionToUse = gpuService.getResolution(testAndPresetType);
                if (resolutionToUse == null || resolutionToUse.isEmpty()) {
                    // No resolution set previously, default to 1440p, or 4K for DLSS 3
                    resolutionToUse = useDlssV3 ? DlssResolution.RESOLUTION_3840_2160.getValue() : DlssResolution.RESOLUTION_2560_1440.getValue();
                }
                List<SelectableValue<String>> resolutionList = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    // Only v21 and V3 supports higher resolutions than 4K
                    if (useDlssV21 || useDlssV3 || i <= values.length - 1) {
                        SelectableValue<String> selection = new SelectableValue<>(values[i], "", uiValues[i], false);
                        resolutionList.add(selection);
                    }
                }
                SettingTemplate dlssResolutionSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR,
                        SettingType.DLSS_OUTPUT_RESOLUTION,
                        new TextValue(((resolutionToUse != null && ! resolutionToUse.isEmpty()) ? resolutionToUse : values[1]),
                                false,
                                ImmutableList.copyOf(resolutionList)),
                        ChangeBehaviour.NO_BEHAVIOUR);
                dlssResolutionSetting.setEnabled(true);
                dlssResolutionSetting.setGroup("dlss_output_resolution");
                templates.add(dlssResolutionSetting);
                // Frame generation is shown switched on exactly when DLSS 3 is in use, and the
                // setting cannot be edited.
                SettingTemplate frameGenerationSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR,
                        SettingType.FRAME_GENERATION_ENABLED,
                        new BooleanValue(useDlssV3,
                                true,
                                ImmutableList.of()),
                        ChangeBehaviour.NO_BEHAVIOUR);
                frameGenerationSetting.setEnabled(false);
                frameGenerationSetting.setGroup("dlss_frame_generation");
                templates.add(frameGenerationSetting);
                // Version 1.0 is always offered; the preselected value is 2.1 or 3 when in use,
                // and 1.0 otherwise.
                List<SelectableValue<String>> versionList = new ArrayList<>();
                SelectableValue<String> v10Selection = new SelectableValue<>(DlssVersion.VERSION_1_0.getValue(), "", DlssVersion.VERSION_1_0.getValue(), false);
                versionList.add(v10Selection);
                if (isV2Version) {
                    SelectableValue<String> v21Selection = new SelectableValue<>(DlssVersion.VERSION_2_1.getValue(), "", DlssVersion.VERSION_2_1.getValue(), false);
                    versionList.add(v21Selection);
                }
                if (isV3Version) {
                    SelectableValue<String> v3Selection = new SelectableValue<>(DlssVersion.VERSION_3.getValue(), "", DlssVersion.VERSION_3.getValue(), false);
                    versionList.add(v3Selection);
                }
                SettingTemplate dlssVersionSetting =
                        new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR,
                                SettingType.DLSS_VERSION,
                                new TextValue(
                                        (useDlssV21 ? DlssVersion.VERSION_2_1.getValue() : (useDlssV3 ? DlssVersion.VERSION_3.getValue() : DlssVersion.VERSION_1_0.getValue())),
                                        false, ImmutableList.copyOf(versionList)),
                                ChangeBehaviour.NO_BEHAVIOUR);
                dlssVersionSetting.setEnabled(true);
                dlssVersionSetting.setGroup(DLSS_SETTING_GROUP);
                templates.add(dlssVersionSetting);
                // Quality modes are only offered for DLSS 2.1 and 3
                if (useDlssV21 || useDlssV3) {
                    // Ultra Performance is disabled at 1080p, 1440p and 4K output, so among the
                    // offered resolutions only 8K enables it; other qualities stay enabled.
                    // Without a stored quality, Performance is preselected.
                    List<SelectableValue<String>> qualityList = new ArrayList<>();
                    for (DlssQuality dlssQuality : DlssQuality.values()) {
                        boolean enable = true;
                        if (resolutionToUse.equals(DlssResolution.RESOLUTION_1920_1080.getValue()) && dlssQuality == DlssQuality.ULTRA_PERFORMANCE) {
                            enable = false;
                        } else if (resolutionToUse.equals(DlssResolution.RESOLUTION_2560_1440.getValue()) && dlssQuality == DlssQuality.ULTRA_PERFORMANCE) {
                            enable = false;
                        } else if (resolutionToUse.equals(DlssResolution.RESOLUTION_3840_2160.getValue()) && dlssQuality == DlssQuality.ULTRA_PERFORMANCE) {
                            enable = false;
                        }

                        SelectableValue<String> selection = new SelectableValue<>(dlssQuality.getValue(), "", dlssQuality.getValue(), !enable);
                        qualityList.add(selection);
                    }
                    SettingTemplate dlssQualitySetting =
                            new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR,
                                    SettingType.DLSS_MODE,
                                    new TextValue(((qualityToUse != null && ! qualityToUse.isEmpty()) ? qualityToUse : "Performance"),
                                            false, ImmutableList.copyOf(qualityList)),
                                    ChangeBehaviour.NO_BEHAVIOUR);
                    dlssQualitySetting.setEnabled(true);
                    dlssQualitySetting.setGroup(DLSS_SETTING_GROUP);
                    templates.add(dlssQualitySetting);
                }
            } else if (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.SPEED_WAY) {
                // HDR output is preselected and enabled only when the display selected for Speed
                // Way reports HDR support; the same value drives both the benchmark and the
                // interactive variant.
                String displayId = gpuService.getSelectedDisplay(testAndPresetType);
                Optional<MonitorInfo> selectedDisplay = systemInfoService.getDisplayInfoById(displayId);
                boolean enabled = selectedDisplay.isPresent() && selectedDisplay.get().isHdrSupported();
                SettingTemplate hdrSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, SettingType.OUTPUT_COLOR_SPACE,
                        new BooleanValue(enabled, false, false, ImmutableMultimap.<String, SelectableValue<Boolean>>builder().putAll("allowedValues", ImmutableList.of()).build()), ChangeBehaviour.NO_BEHAVIOUR);
                hdrSetting.setEnabled(enabled);
                hdrSetting.setGroup("options");
                templates.add(hdrSetting);

                SettingTemplate hdrInteractiveSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, SettingType.OUTPUT_COLOR_SPACE_INTERACTIVE,
                        new BooleanValue(enabled, false, false, ImmutableMultimap.<String, SelectableValue<Boolean>>builder().putAll("allowedValues", ImmutableList.of()).build()), ChangeBehaviour.NO_BEHAVIOUR);
                hdrInteractiveSetting.setEnabled(enabled);
                hdrInteractiveSetting.setGroup("interactive_options");
                templates.add(hdrInteractiveSetting);
            }


            // Wild Life Extreme offers a backend choice: DX12 always, and Vulkan only when not
            // running on ARM.
            if (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.WILD_LIFE && testAndPresetType.getPreset() == Preset.EXTREME) {
                List<SelectableValue<String>> backendList = new ArrayList<>();
                if (!ApplicationData.isRunningArm()) {
                    backendList.add(new SelectableValue("vulkan", "", "Vulkan", false));
                }
                backendList.add(new SelectableValue("dx12", "", "DX12", false));
                SettingTemplate backendSetting =
                        new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR,
                                SettingType.BACKEND,
                                new TextValue(ApplicationData.isRunningArm() ? "dx12":"vulkan", // Vulkan is the default backend except on ARM
                                        false, ImmutableList.copyOf(backendList)),
                                ChangeBehaviour.NO_BEHAVIOUR);
                    backendSetting.setEnabled(true);
                    backendSetting.setGroup(RENDERING_QUALITY_GROUP);
                    templates.add(backendSetting);

            }

            // force shows the selectors even below the minimum DLC version, except on ARM, where
            // force was cleared above.
            if (showSelector || force)
            {
                SettingType adapterSettingType = SettingType.ADAPTER_LUID;
                // Older selector tests use the DXGI adapter LUID setting type; the value is the
                // used device's adapter ID, or empty when no device is selected.
                if (BenchmarkTestApiFamily.OLDER_TESTS_WITH_GPU_SELECTOR.contains(testAndPresetType.getBenchmarkTestFamily())) {
                    adapterSettingType = SettingType.DXGI_ADAPTER_LUID;
                }

                SettingTemplate adapterSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, adapterSettingType,
                        new TextValue("" + (usedDevice.isPresent() ? usedDevice.get().getAdapterID() : ""), false, ImmutableList.copyOf(adapterBuilder)), ChangeBehaviour.NO_BEHAVIOUR);
                adapterSetting.setGroup("gpu_selector");
                adapterSetting.setVariant("combobox");
                templates.add(adapterSetting);


                // Displays are sorted by device name, which is also the stored value; the
                // preselected display is the one gpuService holds for this test, or empty when it
                // is not found.
                List<MonitorInfo> displays = new ArrayList<>(systemInfoService.getDisplayInfo());
                String displayId = gpuService.getSelectedDisplay(testAndPresetType);
                Optional<MonitorInfo> recommendedMonitor = systemInfoService.getDisplayInfoById(displayId);
                displays.sort((a, b) -> a.getDeviceName().compareTo(b.getDeviceName()));
                List<SelectableValue<String>> monitorBuilder = new ArrayList<>();
                displays.stream()
                        .forEach( info -> {
                            SelectableValue<String> adapterSelection =
                                    new SelectableValue<String>("" + info.getDeviceName(), "", info.toString(), false);
                            monitorBuilder.add(adapterSelection);
                        });
                SettingTemplate monitorSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, SettingType.DISPLAY_ID,
                        new TextValue("" + (recommendedMonitor.isPresent() ? recommendedMonitor.get().getDeviceName(): ""), false, ImmutableList.copyOf(monitorBuilder)), ChangeBehaviour.NO_BEHAVIOUR);
                monitorSetting.setGroup("display_selector");
                monitorSetting.setVariant("combobox");
                templates.add(monitorSetting);
            }

            // Additional shading rates are preselected and enabled only when the used device
            // reaches the tier computed above.
            if (BenchmarkTestApiFamily.VRS_TESTS.contains(testAndPresetType.getBenchmarkTestFamily())) {
                boolean selected = usedDevice.isPresent() && usedDevice.get().getShadingRateTier() >= shadingRateTierRequirement;
                SettingTemplate shadingRateSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, SettingType.ADDITIONAL_SHADING_RATES_ENABLED,
                        new BooleanValue(selected, !selected, false, ImmutableMultimap.<String, SelectableValue<Boolean>>builder().putAll("allowedValues", ImmutableList.of()).build()), ChangeBehaviour.NO_BEHAVIOUR);
                shadingRateSetting.setEnabled(selected);
                shadingRateSetting.setGroup("vrs_group1");
                templates.add(shadingRateSetting);
            }
        }

        // XeSS output frames default to the JVM temporary directory.
        if (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.INTEL_XESS_FT) {
            SettingTemplate xessPathSetting =
                    new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR,
                            SettingType.FRAME_OUTPUT_SEQUENCE_LOCATION,
                            new TextValue(System.getProperty("java.io.tmpdir"), false, ImmutableList.of()),
                            ChangeBehaviour.NO_BEHAVIOUR);
            xessPathSetting.setEnabled(true);
            templates.add(xessPathSetting);
        }

        // Definition settings whose types are produced above are dropped, so each appears only
        // once; a newly generated setting type needs an entry in this filter too. Screen width and
        // height are covered by the resolution picker.
        templates.addAll(allForPlatform.stream()
                .filter(s -> s.getType() != SettingType.SCREEN_HEIGHT &&
                        s.getType() != SettingType.SCREEN_WIDTH &&
                        s.getType() != SettingType.ADAPTER_LUID &&
                        s.getType() != SettingType.DLSS_MODE &&
                        s.getType() != SettingType.DLSS_VERSION &&
                        s.getType() != SettingType.DLSS_OUTPUT_RESOLUTION &&
                        s.getType() != SettingType.BACKEND &&
                        s.getType() != SettingType.FRAME_OUTPUT_SEQUENCE_LOCATION &&
                        s.getType() != SettingType.OUTPUT_COLOR_SPACE &&
                        s.getType() != SettingType.OUTPUT_COLOR_SPACE_INTERACTIVE &&
                        s.getType() != SettingType.ADDITIONAL_SHADING_RATES_ENABLED &&
                        s.getType() != SettingType.DISPLAY_ID)
                .collect(Collectors.toList()));
        // Invisible templates, whether generated here or from the definition, are removed last.
        return ImmutableList.copyOf(templates.build().stream().filter(SettingTemplate::isVisible).collect(Collectors.toList()));
    }

    /**
     * Returns the raw array value of the first setting of the given type, or null when it is
     * absent; the caller casts it to Number[].
     */
    private Object[] getSettingArray(ImmutableList<SettingTemplate> allForPlatform, SettingType setting) {
        Optional<SettingTemplate> match = allForPlatform.stream()
                .filter(s -> s.getType() == setting)
                .findFirst();
        return match.isPresent() ? (Object[])match.get().getValue() : null;
    }

    /**
     * Returns the first matching setting's integer value, or 0 when absent, so an absent setting
     * cannot be told apart from one actually set to 0.
     */
    private int getSetting(ImmutableList<SettingTemplate> allForPlatform, SettingType setting) {
        Optional<SettingTemplate> match = allForPlatform.stream()
                .filter(s -> s.getType() == setting)
                .findFirst();
        return match.isPresent() ? match.get().getIntValue() : 0;
    }

    private Optional<SettingTemplate> getSettingTemplate(ImmutableList<SettingTemplate> allForPlatform, SettingType setting) {
        return allForPlatform.stream()
                .filter(s -> s.getType() == setting)
                .findFirst();
    }

    /**
     * Loads the product's DLC definitions from the classpath on the first call only; the method is
     * synchronized, so the cache is filled once even with concurrent first calls.
     */
    @Override
    public synchronized ImmutableList<DlcDefinition> getDlcDefinitions() {
        if (dlcDefinitions == null) {
            ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository(ProductStateServiceImpl.class);
            dlcDefinitions = repository.findDlcDefinitions(new ProductVersionKey(ApplicationData.getProduct(), ApplicationData.getVersion()));
        }
        return dlcDefinitions;
    }

    /**
     * Takes the flag name after its first underscore and turns the remaining underscores into
     * dots: a name of the form PREFIX_1_2 gives version 1.2, and a name without an underscore
     * gives 0.0.0.0.
     */
    private synchronized Version getVersionRequirement(DlcProvidedTestFlag dlcProvidedTestFlag) {
        String versionRequirement = dlcProvidedTestFlag.name();
        String[] split = versionRequirement.split("_", 2);
        return (split.length > 1) ? new Version(split[1].replaceAll("_", ".")) : new Version("0.0.0.0");
    }

    /**
     * Returns false for every definition and install state, so hide is false wherever
     * getBenchmarkTestStates reads it.
     */
    @Override
    public boolean isDlcToHide(DlcDefinition dlcDefinition, InstallState installState) {
        return false;
    }

}
