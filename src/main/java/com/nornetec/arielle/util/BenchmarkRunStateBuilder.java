/*
 * Builds and completes benchmark run states: it lists the tests offered by the classpath DLC
 * definitions, adds implied base tests, and turns a run state with selected tests into concrete
 * workload sets and workloads whose settings have been checked against the repository templates.
 * The main path is complementBenchmarkRunState: it fills in missing sets and workloads, picks a
 * temp directory, and then, per workload, builds an environment map and merges it and the caller's
 * settings into copies of the templates. After that, per-family handlers adjust the result.
 * Finally, duplicate settings are pruned across the run state, set and workload levels, and shared
 * ones are hoisted to parents. Several handlers write static state held by InnabyUtil, and the
 * handler order matters because later handlers read what earlier ones wrote. The deprecated build
 * methods construct a run state straight from one preset template.
 */
package com.nornetec.arielle.util;

import static com.nornetec.arielle.model.types.BenchmarkTestFamily.SPEED_WAY;
import static com.nornetec.arielle.model.types.BenchmarkTestFamily.SPEED_WAY_STRESS_TEST;
import static com.nornetec.arielle.model.types.SettingType.BACKEND;
import static com.nornetec.arielle.model.types.SettingType.BINARY;
import static com.nornetec.arielle.model.types.SettingType.CONFIG_PATH;
import static com.nornetec.arielle.model.types.SettingType.CPU_CONFIG_PATH;
import static com.nornetec.arielle.model.types.SettingType.DESKTOP_HEIGHT;
import static com.nornetec.arielle.model.types.SettingType.DESKTOP_WIDTH;
import static com.nornetec.arielle.model.types.SettingType.DLC_DIRECTORY;
import static com.nornetec.arielle.model.types.SettingType.DLSS_MODE;
import static com.nornetec.arielle.model.types.SettingType.DLSS_OUTPUT_RESOLUTION;
import static com.nornetec.arielle.model.types.SettingType.DLSS_VERSION;
import static com.nornetec.arielle.model.types.SettingType.EDITION;
import static com.nornetec.arielle.model.types.SettingType.ENABLE_AUDIO;
import static com.nornetec.arielle.model.types.SettingType.ENABLE_FIXED_FPS;
import static com.nornetec.arielle.model.types.SettingType.ENABLE_OLD_HLSL_COMPILER;
import static com.nornetec.arielle.model.types.SettingType.ENABLE_WINDOW_MODE;
import static com.nornetec.arielle.model.types.SettingType.ENABLE_XESS;
import static com.nornetec.arielle.model.types.SettingType.FIXED_FPS;
import static com.nornetec.arielle.model.types.SettingType.FRAME_OUTPUT_FILE_NAME;
import static com.nornetec.arielle.model.types.SettingType.FRAME_OUTPUT_SEQUENCE_BEGIN;
import static com.nornetec.arielle.model.types.SettingType.FRAME_OUTPUT_SEQUENCE_END;
import static com.nornetec.arielle.model.types.SettingType.FRAME_OUTPUT_SEQUENCE_LENGTH;
import static com.nornetec.arielle.model.types.SettingType.FRAME_OUTPUT_SEQUENCE_LOCATION;
import static com.nornetec.arielle.model.types.SettingType.FULLSCREEN;
import static com.nornetec.arielle.model.types.SettingType.INTERNAL_GPU_DX12_MEMORY_MB;
import static com.nornetec.arielle.model.types.SettingType.IS_ARM;
import static com.nornetec.arielle.model.types.SettingType.IS_AUDIO_ENABLED;
import static com.nornetec.arielle.model.types.SettingType.IS_HASWELL_DEVICE;
import static com.nornetec.arielle.model.types.SettingType.IS_LOOPING_ENABLED;
import static com.nornetec.arielle.model.types.SettingType.IS_WINDOWED;
import static com.nornetec.arielle.model.types.SettingType.LAUNCH_BINARY;
import static com.nornetec.arielle.model.types.SettingType.LAUNCH_BINARY_ARM;
import static com.nornetec.arielle.model.types.SettingType.LAUNCH_BINARY_X64;
import static com.nornetec.arielle.model.types.SettingType.LAUNCH_BINARY_X86;
import static com.nornetec.arielle.model.types.SettingType.LOADING_BADGE_PATH;
import static com.nornetec.arielle.model.types.SettingType.LOADING_SCREEN_BADGE_PATH;
import static com.nornetec.arielle.model.types.SettingType.LOADING_SCREEN_PATH;
import static com.nornetec.arielle.model.types.SettingType.LOCAL_DOCUMENTS_DIRECTORY;
import static com.nornetec.arielle.model.types.SettingType.LOCAL_PICTURES_DIRECTORY;
import static com.nornetec.arielle.model.types.SettingType.LOOP;
import static com.nornetec.arielle.model.types.SettingType.MUTABLE_TIME_SPY_AND_SLING_SHOT_CPU_SETTINGS;
import static com.nornetec.arielle.model.types.SettingType.OUTPUT_FRAMES_TO_SKIP;
import static com.nornetec.arielle.model.types.SettingType.PRESET;
import static com.nornetec.arielle.model.types.SettingType.REFLECTION_FILTERING_QUALITY;
import static com.nornetec.arielle.model.types.SettingType.REFLECTION_FILTERING_QUALITY_DEMO;
import static com.nornetec.arielle.model.types.SettingType.REFLECTION_FILTERING_QUALITY_GRAPHICS_TEST;
import static com.nornetec.arielle.model.types.SettingType.RENDERING_RESOLUTION;
import static com.nornetec.arielle.model.types.SettingType.RESOURCE_DIRECTORY;
import static com.nornetec.arielle.model.types.SettingType.RESULT_ID;
import static com.nornetec.arielle.model.types.SettingType.RUN_IN_32_BIT_MODE;
import static com.nornetec.arielle.model.types.SettingType.SCREEN_HEIGHT;
import static com.nornetec.arielle.model.types.SettingType.SCREEN_WIDTH;
import static com.nornetec.arielle.model.types.SettingType.SET_NAME;
import static com.nornetec.arielle.model.types.SettingType.TEMPDIR;
import static com.nornetec.arielle.model.types.SettingType.TEMP_PATH;
import static com.nornetec.arielle.model.types.SettingType.TEST_ID;
import static com.nornetec.arielle.model.types.SettingType.THREAD_COUNT;
import static com.nornetec.arielle.model.types.SettingType.VRS_OUTPUT_RESOLUTION;
import static com.nornetec.arielle.model.types.SettingType.VR_RENDERING_RESOLUTION;
import static com.nornetec.arielle.model.types.SettingType.WINDOW_MODE;
import static com.nornetec.arielle.model.types.SettingType.WORKLOAD_NAME;
import static com.nornetec.arielle.model.types.SettingType.WORKLOAD_RESOURCE_ROOT;
import static com.nornetec.arielle.model.types.SettingType.XESS_QUALITY_SETTING;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.license.model.LicenseType;
import com.nornetec.arielle.model.AbstractWorkloadSettingSource;
import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Version.Platform;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.ChangeBehaviour;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.ValueSource;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.structure.WorkloadTemplate;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.DlssQuality;
import com.nornetec.arielle.model.types.DlssVersion;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.types.XessQuality;
import com.nornetec.arielle.model.util.TempFolderPathBuilderUtil;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcProvidedBenchmarkTest;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated, and every
 * method works on the BenchmarkRunState, Workload and WorkloadSet objects passed in.
 */
public final class BenchmarkRunStateBuilder {

  private static final Logger log = LoggerFactory.getLogger(BenchmarkRunStateBuilder.class);

  private BenchmarkRunStateBuilder() {}


  /**
   * Returns a run state whose test list has one entry per distinct (test, version) pair that the
   * classpath DLC definitions advertise for this product and version. Custom tests are listed with
   * the same version as the test that provides them. Every entry gets TestRunType.NONE, and the
   * later methods skip items that are not selected to run, so the caller must mark tests before
   * complementing.
   */
  public static BenchmarkRunState getIntialBenchmarkRunState(Product product,
      Version productVersion) {

    BenchmarkRunState benchmarkRunState = new BenchmarkRunState(product, productVersion);

    ImmutableList.Builder<BenchmarkTestInfoItem> testInfoItemsBuilder = ImmutableList.builder();

    // Definitions are looked up through the class loader of this class, so only DLCs on this class
    // path are seen.
    BenchmarkTestDefRepository dlcProvider = new ClasspathBenchmarkTestDefRepository(
        BenchmarkRunStateBuilder.class);
    ImmutableList<DlcDefinition> dlcs =
        dlcProvider.findDlcDefinitions(new ProductVersionKey(product, productVersion));
    // A set builder is used so that a (test, version) pair offered by several DLCs, or by both a
    // base and a custom entry, is listed once; Guava keeps first-insertion order.
    ImmutableSet.Builder<Pair<TestAndPresetType, Version>> benchmarks = ImmutableSet.builder();
    for (DlcDefinition dlc : dlcs) {
      for (DlcProvidedBenchmarkTest providedBenchmarkTest : dlc.getProvidedBenchmarkTests()) {
        // The DLC entry holds the version as text; it is parsed here and shared by the base and
        // custom test of that entry.
        Version version = new Version(providedBenchmarkTest.getVersion());
        benchmarks.add(Pair.makePair(providedBenchmarkTest.getBenchmarkTest(), version));
        if (providedBenchmarkTest.getCustomTest() != null) {
          benchmarks.add(Pair.makePair(providedBenchmarkTest.getCustomTest(), version));
        }
      }
    }
    for (Pair<TestAndPresetType, Version> pair : benchmarks.build()) {
      BenchmarkTestVersion testVersion = new BenchmarkTestVersion(pair.first, pair.second);
      BenchmarkTestInfoItem testInfoItem =
          new BenchmarkTestInfoItem(testVersion, TestRunType.NONE);
      testInfoItemsBuilder.add(testInfoItem);
    }

    ImmutableList<BenchmarkTestInfoItem> items = testInfoItemsBuilder.build();
    benchmarkRunState.setBenchmarkTestInfoItems(items);
    return benchmarkRunState;
  }

  /**
   * Add default workload sets to a benchmark run state.
   * @param benchmarkRunState Given BenchmarkRunState.
   * @param dlcProvider Benchmark test definition data.
   * @param runDemo Whether to run demo automatically.
   */
  public static void addDefaultWorkloadSets(BenchmarkRunState benchmarkRunState,
      BenchmarkTestDefRepository dlcProvider, boolean runDemo) {
    List<BenchmarkTestInfoItem> benchmarkTestInfoItems =
        benchmarkRunState.getBenchmarkTestInfoItems();
    // A run state without any test items cannot be expanded into workloads, so it fails fast with
    // the same message as getTestInfoItems.
    if (benchmarkTestInfoItems.isEmpty()) {
      throw new IllegalArgumentException("No BenchmarkTestInfoItems found! "
          + "You should define at least one with an EXPLICIT testRunType to complement a "
          + "BenchmarkRunState");
    }

    for (BenchmarkTestInfoItem testInfoItem : benchmarkTestInfoItems) {
      // Tests listed only as available (for example NONE from getIntialBenchmarkRunState)
      // contribute no workload sets.
      if (!testInfoItem.getTestRunType().isSelectedToRun()) {
        continue;
      }
      TestAndPresetType testAndPreset = testInfoItem.getTestAndPresetType();

      // getProductVersion falls back to the item's own test version when the run state carries
      // version "0", so the repository key still names a real version.
      BenchmarkTestKey testKey = new BenchmarkTestKey(benchmarkRunState.getProduct(),
          getProductVersion(benchmarkRunState, testInfoItem), testAndPreset);
      List<WorkloadSetTemplate> setRuns = dlcProvider.findWorkloadSetRuns(testKey);

      for (WorkloadSetTemplate setRun : setRuns) {
        WorkloadSet workloadSet = null;
        // getWorkloadSet reports a missing set type by throwing IllegalArgumentException; that
        // case leaves workloadSet null so the set is created below.
        try {
          workloadSet = benchmarkRunState.getWorkloadSet(setRun.getType());
        } catch (IllegalArgumentException e) {
          log.trace("WorkloadSetType not found, complementing set {}", setRun.getType());
        }
        // A set already present is left exactly as it is; unlike complementWithWorkloads, no
        // missing workloads are added to it.
        if (workloadSet == null) {
          WorkloadSet workloadSetImpl = new WorkloadSet(setRun.getType(), benchmarkRunState);
          // Demo detection here goes by the set type name: any name whose upper-case form contains
          // "DEMO" is skipped when runDemo is false, before any workload is created for it.
          if (setRun.getType().getName().toUpperCase().contains("DEMO") && !runDemo) {
            log.info("skipping demo workload set {}, because not demo", setRun.getType());
            continue;
          }
          // Workloads start with no settings of their own; complementBenchmarkRunState fills them
          // from the templates later.
          for (WorkloadTemplate run : setRun.getWorkloads()) {
            Workload workload = new Workload(run.getType(), workloadSetImpl);
            workloadSetImpl.addWorkload(workload);
          }
          // The set type is recorded as selected before the set is attached, so selection and
          // content stay in step for every set this method creates.
          benchmarkRunState.addSelectedWorkloadSetType(workloadSetImpl.getType());
          benchmarkRunState.addSet(workloadSetImpl);
        }
      }
    }
  }

  @Deprecated
  public static void complementBenchmarkRunState(BenchmarkRunState benchmarkRunState,
      BenchmarkTestDefRepository dlcProvider, boolean runDemo, int threadCount,
      String chopsDataDirectory) {

    // Adapts the old boolean API: the selector keeps every non-demo workload and keeps demo
    // workloads only when runDemo is true. Bitness UNKNOWN makes the main method pick the x86
    // launch binary, and the environment comes from createEnvironmentParameters with the BASIC
    // license and default desktop values.
    complementBenchmarkRunState(benchmarkRunState, dlcProvider, new WorkloadSelector() {
      @Override
      public boolean inSelectedToRun(WorkloadType type) {
        if (type.isDemo()) {
          return runDemo;
        }
        return true;
      }
    }, Version.Bitness.UNKNOWN,
        createEnvironmentParameters(threadCount, chopsDataDirectory), Platform.WINDOWS_DESKTOP);
  }

  /**
   * Completes a run state in place. The steps are: fix test versions, collect the workload
   * templates, add missing sets and workloads, and set the temp directory. Then, for each workload
   * to run, it builds an environment map, merges settings against template rules and runs the
   * family handlers. Finally it prunes and hoists settings across levels. Any
   * IllegalArgumentException from a handler (for example an invalid DLSS or VRS resolution) or
   * from a missing template aborts the whole call, leaving the run state partly modified.
   */
  public static void complementBenchmarkRunState(BenchmarkRunState benchmarkRunState,
      BenchmarkTestDefRepository dlcProvider, WorkloadSelector workloadSelector,
      Version.Bitness runtimeBitness, Map<SettingType, String> environmentVariables,
      Platform platform) {

    List<ValidationError> validationErrors = Lists.newArrayList();

    Product product = benchmarkRunState.getProduct();
    Version version = benchmarkRunState.getProductVersion();

    // Need the root element and test version at least to work
    List<BenchmarkTestInfoItem> benchmarkTestInfoItems = getTestInfoItems(benchmarkRunState);

    // Must run before getListOfFriendlyWorkloads, which reads the item versions when the product
    // version is "0".
    setTestVersions(benchmarkTestInfoItems, dlcProvider, product, version);

    // The map holds every workload template of every selected test, keyed by workload type. An
    // ImmutableMap builder rejects duplicate keys on build(), so two selected presets declaring
    // the same workload type make this call throw.
    Map<WorkloadType, WorkloadTemplate> friendlyWorkloads =
        getListOfFriendlyWorkloads(product, version, benchmarkTestInfoItems, dlcProvider);

    // Read before complementWithWorkloads adds to the selection, so it is the caller's original
    // choice; an empty set means every set type from the templates is wanted.
    ImmutableSet<WorkloadSetType> selectedWorkloadSets =
        benchmarkRunState.getSelectedWorkloadSetTypes();

    // Captured from the run state's own settings before any workload changes; the first
    // CPU_INSTRUCTION_SET found is used, or null when there is none.
    ConcreteSetting cpuInstructionSetSetting =
        getTimeSpyCpuInstructionSetSetting(benchmarkRunState.getSettings());

    complementWithWorkloads(benchmarkTestInfoItems, selectedWorkloadSets, benchmarkRunState,
        dlcProvider);
    // The workloads are taken as a fixed list after the sets are completed, so removeWorkload
    // inside the loop changes the run state without disturbing this iteration.
    List<Workload> workloadsToRun = getListOfWorkloadsToRun(benchmarkRunState);

    // One UUID per call: every workload gets it as RESULT_ID, and it names the temp subdirectory
    // when no explicit TEMPDIR is set.
    String resultUuid = UUID.randomUUID().toString();
    // Has to happen before the loop, because each workload's TEMPDIR and WORKING_DIRECTORY_BASE
    // fall back to the temp directory chosen here.
    createOrSetTempDirSetting(benchmarkRunState, environmentVariables, resultUuid);

    for (Workload workload : workloadsToRun) {
      // Deselected workloads are removed from the run state and get no settings at all.
      if (!workloadSelector.inSelectedToRun(workload.getType())) {
        log.trace("removing workload {} as it is not selected to run", workload.getType());
        benchmarkRunState.removeWorkload(workload);
        continue;
      }
      // The run-state TEMPDIR setting wins when present; otherwise the directory chosen by
      // createOrSetTempDirSetting is written to the workload. WORKING_DIRECTORY_BASE below follows
      // the same rule.
      if (benchmarkRunState.getSettingByType(SettingType.TEMPDIR) != null) {
        workload.setSetting(benchmarkRunState.getSettingByType(SettingType.TEMPDIR));
      } else {
        workload.setSetting(
            new ConcreteSetting(SettingType.TEMPDIR, benchmarkRunState.getTempDirectory()));
      }

      if (benchmarkRunState.getSettingByType(SettingType.WORKING_DIRECTORY_BASE) != null) {
        workload.setSetting(benchmarkRunState.getSettingByType(SettingType.WORKING_DIRECTORY_BASE));
      } else {
        workload.setSetting(new ConcreteSetting(SettingType.WORKING_DIRECTORY_BASE,
            benchmarkRunState.getTempDirectory()));
      }

      // Throws when the workload type has no template among the selected tests, for example a
      // workload left in the run state from a test that is no longer selected.
      WorkloadTemplate friendlyWorkload = getFriendlyWorkload(friendlyWorkloads,
          workload.getType());

      // hostileSettings are the values currently on the workload (caller-supplied or inherited);
      // friendlySettings are a fresh list of template copies for this workload, which
      // validateAndMerge and handleValueSources then change.
      List<ConcreteSetting> hostileSettings = workload.getSettings();
      List<SettingTemplate> friendlySettings = copy(friendlyWorkload.getSettings());

      boolean isCustomTimeSpyCpu = isCustomTimeSpyCpu(workload);

      // With WORKLOAD_RESOURCE_ROOT "R" this gives "R" + separator + "dlc" + separator; the DLC
      // names below are appended directly to it.
      String dlcDirectory =
          environmentVariables.get(SettingType.WORKLOAD_RESOURCE_ROOT) + File.separator + "dlc"
              + File.separator;

      // WORKLOAD_DLC_NAME and RESOURCE_DLC_NAME each fall back to DLC_NAME; findFriendly throws
      // when DLC_NAME is missing too. For example, DLC_NAME "abc" with neither override gives the
      // same "R/dlc/abc" for both directories.
      SettingTemplate dlcName = findFriendlyOr(SettingType.WORKLOAD_DLC_NAME,
          friendlySettings, SettingType.DLC_NAME);
      SettingTemplate resourceDlcName = findFriendlyOr(SettingType.RESOURCE_DLC_NAME,
          friendlySettings, SettingType.DLC_NAME);
      String resourceDirectory = dlcDirectory + resourceDlcName.getStringValue();
      String workloadDirectory = dlcDirectory + dlcName.getStringValue();

      // The InnabyUtil run flag is written once per workload in loop order: true for these three
      // interactive types and false for any other type.
      if (workload.getType() == WorkloadType.INTEL_XESS_FT_REFERENCE_INTERACTIVE
          || workload.getType() == WorkloadType.INTEL_XESS_FT_TAA_INTERACTIVE
          || workload.getType() == WorkloadType.INTEL_XESS_FT_XESS_INTERACTIVE) {
        InnabyUtil.setInnabyRun(true);
      } else {
        InnabyUtil.setInnabyRun(false);
      }

      // Boolean.parseBoolean yields true only for the text "true" in any letter case; a missing
      // key leaves runningArm false.
      boolean runningArm = false;
      if (environmentVariables.containsKey(SettingType.IS_ARM)) {
        runningArm = Boolean.parseBoolean(environmentVariables.get(SettingType.IS_ARM));
      }

      // A 64-bit ARM host probes the disk for the first existing binary; otherwise BIT64 selects
      // x64, ARM selects the ARM binary and BIT32 or UNKNOWN select x86.
      SettingType launchBinarySetting = null;
      if (runtimeBitness == Version.Bitness.BIT64 && runningArm) {
        // May return null when no template binary exists on disk; then no template matches,
        // launchBinary stays null and the LAUNCH_BINARY, BINARY and DLC_DIRECTORY entries are not
        // added.
        launchBinarySetting = get64BitArmBinary(workloadDirectory, friendlySettings);
      } else {
        launchBinarySetting = runtimeBitness == Version.Bitness.BIT64 ? LAUNCH_BINARY_X64
            : runtimeBitness == Version.Bitness.ARM ? SettingType.LAUNCH_BINARY_ARM
                : LAUNCH_BINARY_X86;
      }

      SettingTemplate launchBinary = findFriendlyOrNull(launchBinarySetting, friendlySettings);
      // A template without an ARM binary falls back to its x86 binary.
      if (launchBinarySetting == SettingType.LAUNCH_BINARY_ARM && launchBinary == null) {
        launchBinary = findFriendlyOrNull(LAUNCH_BINARY_X86, friendlySettings);
      }

      ImmutableMap.Builder<SettingType, String> envBuilder = ImmutableMap.builder();
      // LAUNCH_BINARY and BINARY get the same absolute path, with template slashes turned into the
      // platform separator. For example, "bin/app.exe" under "R/dlc/abc" becomes
      // "R/dlc/abc\bin\app.exe" on Windows.
      if (launchBinary != null) {
        envBuilder.put(LAUNCH_BINARY,
            workloadDirectory + File.separator + launchBinary.getStringValue().replace('/', File
                .separatorChar));
        envBuilder.put(BINARY,
            workloadDirectory + File.separator + launchBinary.getStringValue().replace('/', File
                .separatorChar));
        envBuilder.put(DLC_DIRECTORY,
            dlcDirectory);
      }
      // Environment values are copied in, except THREAD_COUNT for CPU profile workloads. A key
      // that is also put elsewhere in this builder (such as RESULT_ID or PRESET) makes
      // envBuilder.build() throw, because ImmutableMap rejects duplicate keys.
      for (Map.Entry<SettingType, String> entry : environmentVariables.entrySet()) {
        if (entry.getKey() == SettingType.THREAD_COUNT
            && WorkloadType.CPU_PROFILE_WORKLOADS.contains(workload.getType())) {
          continue;
        } else {
          envBuilder.put(entry);
        }
      }
      // "true" only for a 32-bit runtime; UNKNOWN, BIT64 and ARM all give "false".
      envBuilder.put(RUN_IN_32_BIT_MODE,
          Boolean.toString(runtimeBitness == Version.Bitness.BIT32));
      envBuilder.put(RESULT_ID, resultUuid);
      envBuilder.put(RESOURCE_DIRECTORY, resourceDirectory);

      // Cyan room workloads get no WORKLOAD_NAME from here. For the others, the type name
      // "DirectxRaytracingFt" is shortened to "DxrFt" and "DX12" is cut out, so "FooDX12Bar"
      // becomes "FooBar"; WILD_LIFE_WORKLOADS also lose "Dx12".
      if (!WorkloadType.CYAN_ROOM.contains(workload.getType())) {
        String workloadName = workload.getType().getName().equals("DirectxRaytracingFt") ? "DxrFt"
            : workload.getType().getName();
        workloadName = workloadName.replace("DX12", "");
        if (WorkloadType.WILD_LIFE_WORKLOADS.contains(workload.getType())) {
          workloadName = workloadName.replace("Dx12", "");
        }
        envBuilder.put(WORKLOAD_NAME, workloadName);
      }

      // SET_NAME is the name of the parent set type; the rename below applies to CPU profile
      // workloads only.
      String setName = workload.getParentWorkload().getType().getName();
      if (WorkloadType.CPU_PROFILE_WORKLOADS.contains(workload.getType())) {
        if (setName.endsWith("C")) {
          // Replaces the last character with "P"; for a set name "AbcC" this yields "AbcP".
          setName = setName.substring(0, setName.length() - 1) + "P";
        }
      }
      envBuilder.put(SET_NAME, setName);

      // Types without a preset get no PRESET entry; CPU profile workloads report the PERFORMANCE
      // short name whatever their own preset is.
      if (workload.getType().getPreset() != null) {
        if (WorkloadType.CPU_PROFILE_WORKLOADS.contains(workload.getType())) {
          envBuilder.put(PRESET, Preset.PERFORMANCE.getShortName());
        } else {
          envBuilder.put(PRESET, workload.getType().getPreset().getShortName());
        }
      }

      // The order is required. Stray caller settings are dropped first. Environment values are
      // then validated into the template copies, so the hostile merge that follows writes template
      // values that already include them, and caller values still win where present.
      removeUnknownSettings(friendlySettings, hostileSettings, workload);
      validateAndMerge(friendlySettings, envBuilder.build());
      validateAndMerge(friendlySettings, hostileSettings, workload);

      // The handlers read the merged workload settings and some depend on earlier ones. For
      // example, handleInnabySettings reads frame settings that handleNvidiaDlssSettings may have
      // shifted, and handleImageQualitySettings runs last so that it sees the final frame ranges.
      handleHaswellDeviceSettings(workload, environmentVariables);
      handleApiOverheadSettings(workload);
      // envBuilder.build() is called a second time here; the value sources get the same map that
      // was merged above.
      handleValueSources(friendlySettings, envBuilder.build(), workload);
      handleTimeSpySettings(benchmarkRunState, workload, friendlySettings, platform);
      handleCerocSettings(benchmarkRunState, workload, platform);
      handleNightRaidSettings(benchmarkRunState, workload, friendlySettings);
      handlePortRoyalSettings(benchmarkRunState, workload, friendlySettings);
      handleNvidiaDlssSettings(benchmarkRunState, workload, friendlySettings);
      handleVrsSettings(benchmarkRunState, workload, friendlySettings);
      handleAttanSettings(benchmarkRunState, workload, friendlySettings, runningArm);
      handleDxrSettings(benchmarkRunState, workload, friendlySettings);
      handleSpeedWaySettings(benchmarkRunState, workload, friendlySettings);
      // Only the two custom CPU workload types get the run-state instruction set, and only when
      // the run state held one before complementing.
      if (cpuInstructionSetSetting != null && isCustomTimeSpyCpu) {
        // Tell arielle what this custom timespy run should use
        workload.setSetting(new ConcreteSetting(SettingType.CPU_INSTRUCTION_SET,
            cpuInstructionSetSetting.getStringValue()));
      }

      handleVRMarkSettings(benchmarkRunState, workload, environmentVariables);
      handleCyanRoomSettings(workload, environmentVariables);
      handleBlueRoomAndOrangeRoomSettings(workload);
      handlePcmark10FireStrikeSettings(benchmarkRunState, workload);
      handleInnabySettings(benchmarkRunState, workload);
      handleImageQualitySettings(benchmarkRunState, workload);
    }

    // A workload or set setting that is deep-equal to a run-state setting is redundant, because it
    // would be inherited anyway, so it is removed from the lower level.
    for (ConcreteSetting setting : benchmarkRunState.getLocalSettings()) {
      for (Workload w : benchmarkRunState.getAllWorkloads()) {
        clearDeepEqualSettingFrom(setting, w);
      }
      for (WorkloadSet set : benchmarkRunState.getSets()) {
        clearDeepEqualSettingFrom(setting, set);
      }
    }

    // The same pruning one level down: workload copies of their set's settings are removed.
    for (WorkloadSet set : benchmarkRunState.getSets()) {
      for (ConcreteSetting setting : set.getLocalSettings()) {
        for (Workload w : set.getWorkloads()) {
          clearDeepEqualSettingFrom(setting, w);
        }
      }
    }

    // Run-state and set settings that no child resolves to as the same object are dropped; see
    // clearNotNeededSettings for the case with no children.
    clearNotNeededSettings(benchmarkRunState, benchmarkRunState.getAllWorkloads());
    for (WorkloadSet set : benchmarkRunState.getSets()) {
      clearNotNeededSettings(set, set.getWorkloads());
    }

    // Defaults to an empty app list; if several workloads carry PRE_WORKLOAD_APPS_TO_RUN locally,
    // the last one in workload order is the one lifted to the run state.
    ConcreteSetting settingToPushToTop =
        new ConcreteSetting(SettingType.PRE_WORKLOAD_APPS_TO_RUN,
            new String[] {});

    // Here the pruning goes the other way: where a workload keeps a local value, deep-equal copies
    // are removed from its set and from the run state, so each value exists at one level before
    // the hoisting below.
    for (Workload workload : benchmarkRunState.getAllWorkloads()) {
      for (ConcreteSetting setting : workload.getLocalSettings()) {
        if (setting.getType() == SettingType.PRE_WORKLOAD_APPS_TO_RUN) {
          settingToPushToTop = setting;
        }
        clearDeepEqualSettingFrom(setting, benchmarkRunState);
        clearDeepEqualSettingFrom(setting, workload.getParentWorkload());
      }
    }
    for (WorkloadSet set : benchmarkRunState.getSets()) {
      for (ConcreteSetting setting : set.getLocalSettings()) {
        clearDeepEqualSettingFrom(setting, benchmarkRunState);
      }
    }

    // Workloads are hoisted into their sets first, so that settings shared by all sets, including
    // ones just hoisted, can move on to the run state in the next call.
    for (WorkloadSet workloadSet : benchmarkRunState.getSets()) {
      restructureSettingToParent(workloadSet.getWorkloads());
    }
    restructureSettingToParent(benchmarkRunState.getSets());
    // Written after the restructuring, so this setting ends at run-state level whatever the
    // hoisting did.
    benchmarkRunState.setSetting(settingToPushToTop);

    if (log.isTraceEnabled()) {
      printAllSettings(benchmarkRunState);
    }

    // Installed workload versions come from the product's dependency properties file, when that
    // file exists on the class path.
    addVersionInformation(benchmarkRunState);

    if (validationErrors.isEmpty()) {
      return;
    } else {
      // TODO(arielle) Add better exception class
      throw new IllegalArgumentException(validationErrors.toString());
    }
  }

  /**
   * Tries the ARM, then x64, then x86 template binaries and returns the type of the first one
   * whose file exists under workloadDirectory, with template slashes turned into the platform
   * separator. It returns null when none exists or none is declared.
   */
  private static SettingType get64BitArmBinary(String workloadDirectory,
      List<SettingTemplate> settings) {
    SettingType settingType = null;
    // Look at xml for arm, x64, x86 binaries to consider.
    SettingTemplate setting = findFriendlyOrNull(LAUNCH_BINARY_ARM, settings);
    if (setting != null && (new File(workloadDirectory + File.separator + setting
        .getStringValue().replace('/', File
            .separatorChar))).exists()) {
      settingType = LAUNCH_BINARY_ARM;
    }

    if (settingType == null) {
      setting = findFriendlyOrNull(LAUNCH_BINARY_X64, settings);
      if (setting != null && (new File(workloadDirectory + File.separator + setting
          .getStringValue().replace('/', File
              .separatorChar))).exists()) {
        settingType = LAUNCH_BINARY_X64;
      }
    }
    if (settingType == null) {
      setting = findFriendlyOrNull(LAUNCH_BINARY_X86, settings);
      if (setting != null && (new File(workloadDirectory + File.separator + setting
          .getStringValue().replace('/', File
              .separatorChar))).exists()) {
        settingType = LAUNCH_BINARY_X86;
      }
    }
    return settingType;
  }

  /**
   * Linear scan returning the first CPU_INSTRUCTION_SET in the list, or null; the run state's
   * settings are passed in, not a workload's.
   */
  private static ConcreteSetting getTimeSpyCpuInstructionSetSetting(
      List<ConcreteSetting> settings) {
    ConcreteSetting setting = null;
    for (ConcreteSetting cs : settings) {
      if (cs.getType() == SettingType.CPU_INSTRUCTION_SET) {
        setting = cs;
        break;
      }
    }
    return setting;
  }

  private static boolean isCustomTimeSpyCpu(Workload workload) {
    return workload.getType().equals(WorkloadType.TIME_SPY_CPU_TEST_CUSTOM)
        || workload.getType().equals(WorkloadType.TIME_SPY_CPU_TEST_EXTREME_CUSTOM);
  }

  /**
   * A non-empty TEMPDIR setting on the run state is used as the temp directory and is also stored
   * as WORKING_DIRECTORY_BASE. An empty or missing one gives environment TEMPDIR plus the run
   * UUID; for example "/tmp" and "u1" give "/tmp/u1".
   */
  private static void createOrSetTempDirSetting(BenchmarkRunState benchmarkRunState,
      Map<SettingType, String> environmentVariables, String resultUuid) {
    ConcreteSetting tempDirSetting = benchmarkRunState.getSettingByType(SettingType.TEMPDIR);
    if (tempDirSetting != null) {
      if (tempDirSetting.getStringValue().length() > 0) {
        benchmarkRunState
            .setSetting(new ConcreteSetting(SettingType.WORKING_DIRECTORY_BASE, tempDirSetting
                .getStringValue()));
        benchmarkRunState.setTempDirectory(
            Paths.get(tempDirSetting.getStringValue()).toFile());
      } else {
        benchmarkRunState.setTempDirectory(Paths
            .get(environmentVariables.get(SettingType.TEMPDIR), resultUuid).toFile());
      }
    } else {
      benchmarkRunState.setTempDirectory(Paths
          .get(environmentVariables.get(SettingType.TEMPDIR), resultUuid).toFile());
    }
  }

  /**
   * Runs only for workloads carrying VR_RENDERING_RESOLUTION: the value is copied up to the run
   * state, and every workload's RENDERING_RESOLUTION is shrunk to fit 90% of the desktop. A
   * resolution that already fits keeps its size because the scale factor is capped at 1.
   */
  private static void handleVRMarkSettings(BenchmarkRunState benchmarkRunState,
      Workload workload, Map<SettingType, String> environmentVariables) {
    if (workload.getSettingByType(SettingType.VR_RENDERING_RESOLUTION) != null) {
      benchmarkRunState.setSetting(workload.getSettingByType(SettingType.VR_RENDERING_RESOLUTION));
      fixDisplayResolutionOnSmallScreens(benchmarkRunState, environmentVariables);

      // IS_SCENE_AUDIO_ENABLED follows the workload's IS_AUDIO_ENABLED, or the run state's when
      // the workload has none; with neither, no scene audio setting is written.
      if (WorkloadType.VR_EXPERIENCE_TYPES.contains(workload.getType())) {
        ConcreteSetting enableAudio = workload.getSettingByType(SettingType.IS_AUDIO_ENABLED) == null
                                      ? benchmarkRunState.getSettingByType(SettingType.IS_AUDIO_ENABLED)
                                      : workload.getSettingByType(SettingType.IS_AUDIO_ENABLED);

        if (enableAudio != null) {
          ConcreteSetting isAudioEnabled =
              new ConcreteSetting(SettingType.IS_SCENE_AUDIO_ENABLED,
                  enableAudio.getBooleanValue());
          workload.setSetting(isAudioEnabled);
        }
      }
    }
  }

  private static void handlePcmark10FireStrikeSettings(BenchmarkRunState benchmarkRunState,
      Workload workload) {
    // Width and height have to be 0 for PCMark 10 GT1 workloads
    if (benchmarkRunState.getProduct() == Product.PCMARK_10
        && workload.getType() == WorkloadType.FIRE_STRIKE_GT1_PERFORMANCE) {
      ConcreteSetting widthSetting = new ConcreteSetting(SettingType.SCREEN_WIDTH, 0);
      workload.setSetting(widthSetting);
      ConcreteSetting heightSetting = new ConcreteSetting(SettingType.SCREEN_HEIGHT, 0);
      workload.setSetting(heightSetting);
    }
  }

  /**
   * Runs only when the run state includes the INTEL_XESS_FT family. It gathers resolution, frame
   * range, output location and quality from the workload, stores them in InnabyUtil's static
   * state, and prepares the image output folders for the interactive runs.
   */
  private static void handleInnabySettings(BenchmarkRunState benchmarkRunState, Workload workload) {

    if (benchmarkRunState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.INTEL_XESS_FT)) {
      String folder = null;
      if (workload.getType() == WorkloadType.INTEL_XESS_FT_XESS_ON_PERFORMANCE
          || workload.getType() == WorkloadType.INTEL_XESS_FT_XESS_OFF_PERFORMANCE) {
        // Both performance variants, XeSS on and off, get the same WORKLOAD_NAME value.
        workload.setSetting(new ConcreteSetting(WORKLOAD_NAME, "PortRoyalIntelXeSSOn"));
      }
      ConcreteSetting endFrameSetting = null;
      ConcreteSetting startFrameSetting = null;
      ConcreteSetting frameCountSetting = null;
      ConcreteSetting framesToSkipSetting = null;
      for (ConcreteSetting setting : workload.getSettings()) {
        // The value is read as "width,height"; "2560, 1440" gives 2560 and 1440. A missing or
        // non-numeric part leaves that dimension at 0, or at its parsed value if only the second
        // part fails, and the values are still passed on.
        if (setting.getType() == RENDERING_RESOLUTION) {
          String[] values = setting.getStringValue().split(",");
          int width = 0;
          int height = 0;
          try {
            width = Integer.parseInt(values[0].trim());
            height = Integer.parseInt(values[1].trim());
          } catch (Exception e) {
            // Use default value
          }
          InnabyUtil.setHeight(height);
          InnabyUtil.setWidth(width);
        } else if (setting.getType() == FRAME_OUTPUT_SEQUENCE_BEGIN) {
          startFrameSetting = setting;
        } else if (setting.getType() == FRAME_OUTPUT_SEQUENCE_END) {
          endFrameSetting = setting;
        } else if (setting.getType() == FRAME_OUTPUT_SEQUENCE_LENGTH) {
          frameCountSetting = setting;
        } else if (setting.getType() == OUTPUT_FRAMES_TO_SKIP) {
          framesToSkipSetting = setting;
        } else if (setting.getType() == FRAME_OUTPUT_SEQUENCE_LOCATION) {
          // The first non-empty output location seen while InnabyUtil has no root folder becomes
          // the root; later workloads keep that root.
          if (!setting.getStringValue().isEmpty() && InnabyUtil.getRootFolder() == null) {
            InnabyUtil.setRootFolder(setting.getStringValue());
          }
        }
      }
      ConcreteSetting enableXessSetting = workload.getSettingByType(ENABLE_XESS);
      ConcreteSetting qualitySetting = workload.getSettingByType(XESS_QUALITY_SETTING);
      // With XeSS on, a missing or empty quality is replaced by XessQuality.getDefaultValue(), but
      // qualityValue stays 4 in that case. Otherwise the setting is re-stored as an int, and an
      // unparsable value falls back to 4. InnabyUtil receives the UI form of qualityValue.
      if (enableXessSetting != null && enableXessSetting.getBooleanValue()) {
        int qualityValue = 4;
        if (qualitySetting == null || qualitySetting.getStringValue().isEmpty()) {
          qualitySetting = new ConcreteSetting(XESS_QUALITY_SETTING, XessQuality.getDefaultValue());
          workload.setSetting(qualitySetting);
        } else {
          workload.removeSettingByType(XESS_QUALITY_SETTING);
          try {
            qualityValue = qualitySetting.getIntValue();
          } catch (Exception e) {
            // Keep the fallback quality value
          }
          workload.setSetting(new ConcreteSetting(XESS_QUALITY_SETTING, qualityValue));
        }
        // Need the ui value for the quality mode, not the value sent to the app
        InnabyUtil.setXessQuality(XessQuality.getUiValueFromWorkloadValue(qualityValue));
      } else {
        // Clean up possible setting left behind by template
        workload.removeSettingByType(XESS_QUALITY_SETTING);
      }

      // TAA runs write to root/"taa"/taa.bmp. XeSS interactive runs write to a subfolder picked by
      // InnabyUtil from the quality int and register that quality with addXessRun; other types
      // leave folder null and skip the folder handling.
      if (workload.getType() == WorkloadType.INTEL_XESS_FT_TAA_INTERACTIVE) {
        InnabyUtil.setTaaRun(true);
        folder = InnabyUtil.getRootFolder() + File.separator + "taa";
        workload.setSetting(
            new ConcreteSetting(FRAME_OUTPUT_FILE_NAME,
                folder + File.separator + "taa.bmp"));
      } else if (workload.getType() == WorkloadType.INTEL_XESS_FT_XESS_INTERACTIVE) {
        InnabyUtil.addXessRun(qualitySetting.getIntValue());
        folder = InnabyUtil.getRootFolder() + File.separator
            + InnabyUtil.getXessSubFolder(qualitySetting.getIntValue());
        workload.setSetting(
            new ConcreteSetting(FRAME_OUTPUT_FILE_NAME,
                folder + File.separator + "xess.bmp"));
      }
      // mkdir creates one level only, so the root folder is created before the image folder inside
      // it. An existing image folder has its plain files deleted, while subdirectories are kept.
      if (folder != null) {
        File rootFolder = new File(InnabyUtil.getRootFolder());
        if (!rootFolder.exists()) {
          try {
            rootFolder.mkdir();
          } catch (Exception e) {
            log.error("Could not create image output folder ", e);
          }
        }
        File imageFolder = new File(folder);
        if (!imageFolder.exists()) {
          try {
            imageFolder.mkdir();
          } catch (Exception e) {
            log.error("Could not create image output folder ", e);
          }
        } else {
          // Someone had the same output directory as last, clean it out
          boolean success = true;
          for (File file : imageFolder.listFiles()) {
            if (!file.isDirectory()) {
              success = success && file.delete();
            }
          }
          if (!success) {
            log.info("Could not delete content from {}", imageFolder.getAbsolutePath());
          }
        }
      }
      // Frame handling needs one of the three interactive types, a start frame, and an end frame
      // or a frame count. A positive count overrides the end: start 100 and count 50 give end 149.
      // The begin written back is start minus frames to skip, so 100 - 31 = 69, while InnabyUtil
      // keeps 100 and 149.
      if ((workload.getType() == WorkloadType.INTEL_XESS_FT_XESS_INTERACTIVE
          || workload.getType() == WorkloadType.INTEL_XESS_FT_REFERENCE_INTERACTIVE
          || workload.getType() == WorkloadType.INTEL_XESS_FT_TAA_INTERACTIVE)
          && startFrameSetting != null
          && (endFrameSetting != null || frameCountSetting != null)) {
        int startFrame = startFrameSetting.getIntValue();
        int endFrame = 0;
        if (endFrameSetting != null && endFrameSetting.getIntValue() > 0) {
          endFrame = endFrameSetting.getIntValue();
        }
        // Use the frame count setting if that was set
        if (frameCountSetting != null && frameCountSetting.getIntValue() > 0) {
          endFrame = startFrame + frameCountSetting.getIntValue() - 1;
          workload.setSetting(new ConcreteSetting(FRAME_OUTPUT_SEQUENCE_END, endFrame));
        }
        // Start earlier by the frames to skip, the requested start frame is kept for the output
        if (startFrameSetting != null) {
          int framesToSkip = framesToSkipSetting != null ? framesToSkipSetting.getIntValue() : 0;
          workload.setSetting(
              new ConcreteSetting(FRAME_OUTPUT_SEQUENCE_BEGIN, startFrame - framesToSkip));
        }
        InnabyUtil.setFirstFrame(startFrame);
        InnabyUtil.setLastFrame(endFrame);
      }
    }
  }

  /* The setting is also resolved from the parent workload set and the run state,
     so it is updated on all three levels. */
  private static void handleApiOverheadSettings(Workload workload) {
    // Applies only to the FARANDOLE custom types. An empty value is removed from the workload, its
    // set and the run state. "false" or "true", in any letter case, is written as "0" or "1" at
    // all three levels. Any other text is left as it is.
    if (isApiOverheadWorkload(workload)) {
      ConcreteSetting setting = workload.getSettingByType(SettingType.USE_SECONDARY_COMMAND_BUFFERS);
      if (setting != null) {
          if (setting.getStringValue().isEmpty()) {
            // Clean up used settings
            workload.removeSettingByType(
              SettingType.USE_SECONDARY_COMMAND_BUFFERS);
            workload.getParent().removeSettingByType(
              SettingType.USE_SECONDARY_COMMAND_BUFFERS);
            workload.getParent().getParent().removeSettingByType(
              SettingType.USE_SECONDARY_COMMAND_BUFFERS);
          } else if (setting.getStringValue().toLowerCase(Locale.ROOT).equals("false")) {
            workload.setSetting(
                new ConcreteSetting(
                    SettingType.USE_SECONDARY_COMMAND_BUFFERS, "0")
            );
            workload.getParent().setSetting(
              new ConcreteSetting(SettingType.USE_SECONDARY_COMMAND_BUFFERS, "0"));
            workload.getParent().getParent().setSetting(
              new ConcreteSetting(SettingType.USE_SECONDARY_COMMAND_BUFFERS, "0"));
          } else if (setting.getStringValue().toLowerCase(Locale.ROOT).equals(
              "true")) {
            workload.setSetting(
                new ConcreteSetting(
                    SettingType.USE_SECONDARY_COMMAND_BUFFERS, "1")
            );
            workload.getParent().setSetting(
              new ConcreteSetting(SettingType.USE_SECONDARY_COMMAND_BUFFERS, "1"));
            workload.getParent().getParent().setSetting(
              new ConcreteSetting(SettingType.USE_SECONDARY_COMMAND_BUFFERS, "1"));
          }
      }
    }
  }

  /**
   * Nine custom FARANDOLE workload types count as API overhead workloads.
   */
  private static boolean isApiOverheadWorkload(Workload workload) {
    return workload.getType() == WorkloadType.FARANDOLE_VULKAN_CUSTOM
        || workload.getType() == WorkloadType.FARANDOLE_OPENGL_ES_30_CUSTOM
        || workload.getType() == WorkloadType.FARANDOLE_DX11_1_MULTI_THREADED_CUSTOM
        || workload.getType() == WorkloadType.FARANDOLE_DX11_1_SINGLE_THREADED_CUSTOM
        || workload.getType() == WorkloadType.FARANDOLE_DX11_MULTI_THREADED_CUSTOM
        || workload.getType() == WorkloadType.FARANDOLE_DX11_SINGLE_THREADED_CUSTOM
        || workload.getType() == WorkloadType.FARANDOLE_DX12_CUSTOM
        || workload.getType() == WorkloadType.FARANDOLE_FT1_CUSTOM
        || workload.getType() == WorkloadType.FARANDOLE_MANTLE_CUSTOM;
  }

  /**
   * Null-safe: a missing setting counts as zero, and so does a non-positive value.
   */
  private static boolean settingHasNonZeroValue(ConcreteSetting setting) {
    return setting != null && setting.getIntValue() > 0;
  }

  /**
   * Looks at the four frame-range settings on the workload and on the run state. If any of these
   * eight is above zero, both IS_AUDIO_ENABLED and ENABLE_AUDIO are set to false on the workload.
   */
  private static void handleImageQualitySettings(BenchmarkRunState benchmarkRunState,
      Workload workload) {
    ConcreteSetting startFrameSettingWorkload = workload
        .getSettingByType(SettingType.FRAME_SEQUENCE_BEGIN);
    ConcreteSetting endFrameSettingWorkload = workload
        .getSettingByType(SettingType.FRAME_SEQUENCE_END);
    ConcreteSetting startFrameOutputSettingWorkload = workload
        .getSettingByType(SettingType.FRAME_OUTPUT_SEQUENCE_BEGIN);
    ConcreteSetting endFrameOutputSettingWorkload = workload
        .getSettingByType(SettingType.FRAME_OUTPUT_SEQUENCE_END);
    ConcreteSetting startFrameSetting = benchmarkRunState
        .getSettingByType(SettingType.FRAME_SEQUENCE_BEGIN);
    ConcreteSetting endFrameSetting = benchmarkRunState
        .getSettingByType(SettingType.FRAME_SEQUENCE_END);
    ConcreteSetting startFrameOutputSetting = benchmarkRunState
        .getSettingByType(SettingType.FRAME_OUTPUT_SEQUENCE_BEGIN);
    ConcreteSetting endFrameOutputSetting = benchmarkRunState
        .getSettingByType(SettingType.FRAME_OUTPUT_SEQUENCE_END);

    if (settingHasNonZeroValue(startFrameSetting)
        || settingHasNonZeroValue(endFrameSetting)
        || settingHasNonZeroValue(startFrameOutputSetting)
        || settingHasNonZeroValue(endFrameOutputSetting)
        || settingHasNonZeroValue(startFrameSettingWorkload)
        || settingHasNonZeroValue(endFrameSettingWorkload)
        || settingHasNonZeroValue(startFrameOutputSettingWorkload)
        || settingHasNonZeroValue(endFrameOutputSettingWorkload)) {
      workload.setSetting(new ConcreteSetting(IS_AUDIO_ENABLED, false));
      workload.setSetting(new ConcreteSetting(ENABLE_AUDIO, false));
    }
  }

  /**
   * Applies to TIME_SPY_WORKLOADS only. The custom CPU test takes CONFIG_PATH from the run-state
   * CPU_CONFIG_PATH and is rendered at 1920x1080. The extreme demo is forced to 3840x2160, and the
   * extreme CPU tests to 1920x1080 at a fixed 30 fps. Every TIME_SPY workload gets the loading
   * screen turned on and a TEMP_PATH under the parent of the run temp directory.
   */
  private static void handleTimeSpySettings(BenchmarkRunState benchmarkRunState,
      Workload workload, List<SettingTemplate> friendlySettings, Platform platform) {
    if (WorkloadType.TIME_SPY_WORKLOADS.contains(workload.getType())) {
      if (workload.getType().equals(WorkloadType.TIME_SPY_CPU_TEST_CUSTOM)
          && workload.getSettingByType(CPU_CONFIG_PATH) != null
          && benchmarkRunState.getSettingByType(CPU_CONFIG_PATH) != null) {
        // The path and resolution are changed on the setting objects in place, so this branch
        // needs both CONFIG_PATH and RENDERING_RESOLUTION to be present on the workload.
        workload.getSettingByType(CONFIG_PATH).setValue(
            benchmarkRunState.getSettingByType(CPU_CONFIG_PATH).getStringValue());
        ConcreteSetting setting = workload.getSettingByType(RENDERING_RESOLUTION);
        setting.setValue(new Integer[] {1920, 1080});
      } else if (workload.getType().equals(WorkloadType.TIME_SPY_DEMO_EXTREME)) {
        ConcreteSetting setting =
            new ConcreteSetting(RENDERING_RESOLUTION, new Integer[] {3840, 2160});
        updateWorkloadSetting(workload, setting);
      } else if (workload.getType().equals(WorkloadType.TIME_SPY_CPU_TEST_EXTREME_CUSTOM)
          || workload.getType().equals(WorkloadType.TIME_SPY_CPU_TEST_EXTREME)) {
        ConcreteSetting resolutionSetting =
            new ConcreteSetting(RENDERING_RESOLUTION, new Integer[] {1920, 1080});
        updateWorkloadSetting(workload, resolutionSetting);
        // ENABLE_FIXED_FPS is written back as a new setting with its current value, while
        // FIXED_FPS is pinned to 30.
        ConcreteSetting fixedFpsSettingBool =
            new ConcreteSetting(ENABLE_FIXED_FPS,
                workload.getSettingByType(ENABLE_FIXED_FPS).getValue());
        updateWorkloadSetting(workload, fixedFpsSettingBool);

        ConcreteSetting fixedFpsSetting = new ConcreteSetting(FIXED_FPS, 30);
        updateWorkloadSetting(workload, fixedFpsSetting);

      }

      // A loading screen turned off is turned back on; a missing setting is left missing.
      if (workload.getSettingByType(SettingType.DRAW_LOADING_SCREEN) != null &&
          !workload.getSettingByType(SettingType.DRAW_LOADING_SCREEN).getBooleanValue()) {
        workload.removeSettingByType(SettingType.DRAW_LOADING_SCREEN);
        workload.setSetting(new ConcreteSetting(SettingType.DRAW_LOADING_SCREEN, true));
      }

      // TempFolderPathBuilderUtil builds the final path from the run directory's parent, the
      // platform and the "timespy" name, so this needs the temp directory chosen by
      // createOrSetTempDirSetting.
      updateWorkloadSetting(workload, new ConcreteSetting(TEMP_PATH,
          TempFolderPathBuilderUtil.getFinalPath(benchmarkRunState.getTempDirectory().getParent(),
              platform, "timespy")));
    }
  }

  private static void handleCerocSettings(BenchmarkRunState benchmarkRunState, Workload workload,
      Platform platform) {
    // Same TEMP_PATH scheme as the TIME_SPY handler, with the "cpuprofile" name, for CPU profile
    // workloads.
    if (WorkloadType.CPU_PROFILE_WORKLOADS.contains(workload.getType())) {
      updateWorkloadSetting(workload, new ConcreteSetting(TEMP_PATH,
          TempFolderPathBuilderUtil.getFinalPath(benchmarkRunState.getTempDirectory().getParent(),
              platform, "cpuprofile")));
    }
  }

  private static void handleNightRaidSettings(BenchmarkRunState benchmarkRunState,
      Workload workload, List<SettingTemplate> friendlySettings) {
    // NIGHT_RAID_WORKLOADS all get THREAD_COUNT 0. The two CPU tests are also locked to fixed fps
    // 30, and the three custom types get audio turned off.
    if (WorkloadType.NIGHT_RAID_WORKLOADS.contains(workload.getType())) {
      if (workload.getType().equals(WorkloadType.NIGHT_RAID_CPU_TEST_PERFORMANCE)
          || workload.getType().equals(WorkloadType.NIGHT_RAID_CPU_TEST_CUSTOM)) {
        ConcreteSetting fixedFpsSettingBool = new ConcreteSetting(ENABLE_FIXED_FPS, true);
        updateWorkloadSetting(workload, fixedFpsSettingBool);

        ConcreteSetting fixedFpsSetting = new ConcreteSetting(FIXED_FPS, 30);
        updateWorkloadSetting(workload, fixedFpsSetting);

      }

      // Override thread count to 0
      ConcreteSetting threadCountSetting = new ConcreteSetting(THREAD_COUNT, 0);
      updateWorkloadSetting(workload, threadCountSetting);

      if (workload.getType().equals(WorkloadType.NIGHT_RAID_GT1_CUSTOM)
          || workload.getType().equals(WorkloadType.NIGHT_RAID_GT2_CUSTOM)
          || workload.getType().equals(WorkloadType.NIGHT_RAID_CPU_TEST_CUSTOM)) {
        ConcreteSetting isAudioEnabledSetting = new ConcreteSetting(IS_AUDIO_ENABLED, false);
        updateWorkloadSetting(workload, isAudioEnabledSetting);
      }
    }
  }

  private static void handlePortRoyalSettings(BenchmarkRunState benchmarkRunState,
      Workload workload, List<SettingTemplate> friendlySettings) {

    // For the PORT_ROYAL_STRESS_TEST family, the boolean ENABLE_WINDOW_MODE is turned into the
    // text WINDOW_MODE: true gives "windowed" and false gives "full_screen".
    if (benchmarkRunState.getBenchmarkTestFamilies().contains(
        BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST
    )) {
      ConcreteSetting windowedSetting = workload.getSettingByType(ENABLE_WINDOW_MODE);
      if (windowedSetting != null) {
        workload.removeSettingByType(WINDOW_MODE);
        workload.setSetting(new ConcreteSetting(
            WINDOW_MODE,
            windowedSetting.getBooleanValue() ? "windowed" : "full_screen")
        );
      }
    }

    // The "high" default only makes sure a REFLECTION_FILTERING_QUALITY setting exists. Its value
    // is then overwritten from the demo or graphics-test UI setting, depending on isDemo, so that
    // UI setting must be present on the workload.
    if (WorkloadType.PORT_ROYAL_WORKLOADS.contains(workload.getType())) {
      // Override thread count to 0
      ConcreteSetting threadCountSetting = new ConcreteSetting(THREAD_COUNT, 0);
      updateWorkloadSetting(workload, threadCountSetting);

      ConcreteSetting reflectionFilteringQualitySetting = workload
          .getSettingByType(REFLECTION_FILTERING_QUALITY);
      if (reflectionFilteringQualitySetting == null) {
        reflectionFilteringQualitySetting = new ConcreteSetting(REFLECTION_FILTERING_QUALITY,
            "high");
        updateWorkloadSetting(workload, reflectionFilteringQualitySetting);
      }

      // Demo runs also get fluids and ray-traced photon mapping turned back on and are limited to
      // one GPU.
      if (workload.isDemo()) {
        ConcreteSetting disableFluids = new ConcreteSetting(
            SettingType.DISABLE_FLUIDS, false);
        updateWorkloadSetting(workload, disableFluids);
        ConcreteSetting disableRtPhotonMapping = new ConcreteSetting(
            SettingType.DISABLE_RT_PHOTON_MAPPING, false);
        updateWorkloadSetting(workload, disableRtPhotonMapping);
        ConcreteSetting maxGpuCount = new ConcreteSetting(
            SettingType.MAX_GPU_COUNT, 1);
        updateWorkloadSetting(workload, maxGpuCount);
        ConcreteSetting reflectionFilteringQualityUiSetting = workload
            .getSettingByType(REFLECTION_FILTERING_QUALITY_DEMO);
        reflectionFilteringQualitySetting.setValue(reflectionFilteringQualityUiSetting.getValue());
      } else {
        ConcreteSetting reflectionFilteringQualityUiSetting = workload
            .getSettingByType(REFLECTION_FILTERING_QUALITY_GRAPHICS_TEST);
        reflectionFilteringQualitySetting.setValue(reflectionFilteringQualityUiSetting.getValue());
      }
    }
  }

  private static void handleSpeedWaySettings(BenchmarkRunState benchmarkRunState,
                                               Workload workload, List<SettingTemplate> friendlySettings) {
    // Empty LOCAL_DOCUMENTS_DIRECTORY and LOCAL_PICTURES_DIRECTORY settings are dropped for both
    // SPEED_WAY families. The OUTPUT_COLOR_SPACE and FULLSCREEN rules that follow depend on which
    // family is present.
    if (benchmarkRunState.getBenchmarkTestFamilies().contains(SPEED_WAY)
        || benchmarkRunState.getBenchmarkTestFamilies().contains(SPEED_WAY_STRESS_TEST)) {
      ConcreteSetting documentsFolderSetting = workload.getSettingByType(LOCAL_DOCUMENTS_DIRECTORY);
      if (documentsFolderSetting != null && documentsFolderSetting.getStringValue().isEmpty()) {
        workload.removeSettingByType(LOCAL_DOCUMENTS_DIRECTORY);
      }
      ConcreteSetting picturesFolderSetting = workload.getSettingByType(LOCAL_PICTURES_DIRECTORY);
      if (picturesFolderSetting != null && picturesFolderSetting.getStringValue().isEmpty()) {
        workload.removeSettingByType(LOCAL_PICTURES_DIRECTORY);
      }
      if (benchmarkRunState.getBenchmarkTestFamilies().contains(SPEED_WAY)) {
        // If any selected test uses the PERFORMANCE preset, OUTPUT_COLOR_SPACE is removed for this
        // workload. Otherwise a boolean HDR choice is written as 1 or 0.
        if (benchmarkRunState.getTests().stream().anyMatch(tpt -> tpt.getPreset() == Preset.PERFORMANCE)) {
          workload.removeSettingByType(SettingType.OUTPUT_COLOR_SPACE);
        } else {
          ConcreteSetting hdrSetting =
              workload.getSettingByType(SettingType.OUTPUT_COLOR_SPACE);
          if (hdrSetting != null) {
            workload.removeSettingByType(SettingType.OUTPUT_COLOR_SPACE);
            workload.setSetting(new ConcreteSetting(SettingType.OUTPUT_COLOR_SPACE,
                hdrSetting.getBooleanValue() ? 1 : 0));
          }
        }

        workload.removeSettingByType(SettingType.OUTPUT_COLOR_SPACE_INTERACTIVE);
      } else if (benchmarkRunState.getBenchmarkTestFamilies()
          .contains(SPEED_WAY_STRESS_TEST)) {
        ConcreteSetting windowedSetting = workload.getSettingByType(ENABLE_WINDOW_MODE);
        if (windowedSetting != null) {
          workload.removeSettingByType(FULLSCREEN);
          workload.setSetting(new ConcreteSetting(
              FULLSCREEN,
              !windowedSetting.getBooleanValue())
          );
        }
      }
    }
  }

  private static void handleAttanSettings(BenchmarkRunState benchmarkRunState,
      Workload workload, List<SettingTemplate> friendlySettings, boolean runningArm) {

    // For WILD_LIFE_SUSTAINED every workload is set to loop, and FULLSCREEN is set to the negation
    // of ENABLE_WINDOW_MODE when that setting is present.
    if (benchmarkRunState.getBenchmarkTestFamilies().contains(
        BenchmarkTestFamily.WILD_LIFE_SUSTAINED
    )) {
      ConcreteSetting loopSetting = new ConcreteSetting(LOOP, true);
      updateWorkloadSetting(workload, loopSetting);

      ConcreteSetting windowedSetting = workload.getSettingByType(ENABLE_WINDOW_MODE);
      if (windowedSetting != null) {
        workload.removeSettingByType(FULLSCREEN);
        workload.setSetting(new ConcreteSetting(
            FULLSCREEN,
            !windowedSetting.getBooleanValue())
        );
      }
    }
    // The ARM overrides apply to every workload on an ARM host, whatever its family: the dx12
    // backend and the old HLSL compiler flag.
    if (runningArm) {
      workload.removeSettingByType(BACKEND);
      workload.setSetting(new ConcreteSetting(BACKEND, "dx12"));
      workload.removeSettingByType(ENABLE_OLD_HLSL_COMPILER);
      workload.setSetting(new ConcreteSetting(ENABLE_OLD_HLSL_COMPILER, true));
    }
  }

  private static void handleDxrSettings(BenchmarkRunState benchmarkRunState,
      Workload workload, List<SettingTemplate> friendlySettings) {
    // For DIRECTX_RAYTRACING_FT, the text SAMPLE_COUNT_PER_FRAME is copied as an int into
    // SAMPLE_COUNT_PER_FRAME_WORKLOAD. A missing or non-numeric value, whose exception is caught,
    // gives 12.
    if (benchmarkRunState.getBenchmarkTestFamilies().contains(
        BenchmarkTestFamily.DIRECTX_RAYTRACING_FT
    )) {
      ConcreteSetting sampleRateSetting = workload.getSettingByType(
          SettingType.SAMPLE_COUNT_PER_FRAME);
      workload.removeSettingByType(SettingType.SAMPLE_COUNT_PER_FRAME_WORKLOAD);
      int sampleCount = 12;
      try {
        sampleCount = Integer.parseInt(sampleRateSetting.getStringValue());
      } catch (Exception e) {
        sampleCount = 12;
      }
      workload.setSetting(new ConcreteSetting(SettingType.SAMPLE_COUNT_PER_FRAME_WORKLOAD,
          sampleCount));
    }
  }

  private static void handleNvidiaDlssSettings(BenchmarkRunState benchmarkRunState,
      Workload workload, List<SettingTemplate> friendlySettings) {
    // DLSS output is limited to these four sizes; a value outside them aborts
    // complementBenchmarkRunState.
    ImmutableList<Pair<Integer, Integer>> allowedResolutions = ImmutableList
        .of(new Pair<>(1920, 1080), new Pair<>(2560, 1440),
            new Pair<>(3840, 2160), new Pair<>(7680, 4320));

    // For the DLSS workloads: the custom on and off types get fixed workload names and every type
    // gets THREAD_COUNT 0. Reflection quality comes from the graphics-test UI setting, the DLSS
    // output resolution becomes RENDERING_RESOLUTION, and the mode and frame range are adjusted by
    // DLSS version.
    if (WorkloadType.NVIDIA_DLSS_WORKLOADS.contains(workload.getType())) {
      if (workload.getType() == WorkloadType.NVIDIA_DLSS_ON_CUSTOM) {
        workload.setSetting(new ConcreteSetting(WORKLOAD_NAME, "PortRoyalNvidiaDLSSOn"));
      } else if (workload.getType() == WorkloadType.NVIDIA_DLSS_OFF_CUSTOM) {
        workload.setSetting(new ConcreteSetting(WORKLOAD_NAME, "PortRoyalNvidiaDLSSOff"));
      }
      // Override thread count to 0
      ConcreteSetting threadCountSetting = new ConcreteSetting(THREAD_COUNT, 0);
      updateWorkloadSetting(workload, threadCountSetting);

      ConcreteSetting reflectionFilteringQualitySetting = workload
          .getSettingByType(REFLECTION_FILTERING_QUALITY);
      if (reflectionFilteringQualitySetting == null) {
        reflectionFilteringQualitySetting = new ConcreteSetting(REFLECTION_FILTERING_QUALITY,
            "high");
        updateWorkloadSetting(workload, reflectionFilteringQualitySetting);
      }
      ConcreteSetting reflectionFilteringQualityUiSetting = workload
          .getSettingByType(REFLECTION_FILTERING_QUALITY_GRAPHICS_TEST);
      reflectionFilteringQualitySetting.setValue(reflectionFilteringQualityUiSetting.getValue());

      // "2560, 1440" parses to [2560, 1440] and passes the check; "1280,720" throws
      // IllegalArgumentException, and non-numeric text throws NumberFormatException.
      String[] ctldata =
          workload.getSettingByType(DLSS_OUTPUT_RESOLUTION).getStringValue().split(",");
      Integer[] newVal = new Integer[ctldata.length];
      for (int i = 0; i < ctldata.length; i++) {
        newVal[i] = Integer.parseInt(ctldata[i].trim());
      }

      if (!allowedResolutions.contains(new Pair<>(newVal[0], newVal[1]))) {
        throw new IllegalArgumentException(
            String.format("(%d, %d) is not a valid DLSS output resolution", newVal[0], newVal[1]));
      }
      ConcreteSetting renderingResolution = workload.getSettingByType(RENDERING_RESOLUTION);
      renderingResolution.setValue(newVal);

      ConcreteSetting versionSetting = workload.getSettingByType(DLSS_VERSION);
      ConcreteSetting modeSetting = workload.getSettingByType(DLSS_MODE);

      // Version 1.0 gets no DLSS_MODE at all. Otherwise the UI mode text is mapped through
      // DlssQuality for the version, which is null when no DLSS_VERSION setting exists.
      if (modeSetting != null) {
        DlssVersion version = null;

        if (versionSetting != null) {
          version = DlssVersion.getVersionFromValue(versionSetting.getStringValue());
        }

        if (version == DlssVersion.VERSION_1_0) {
          workload.removeSettingByType(DLSS_MODE);
        } else {
          modeSetting = new ConcreteSetting(DLSS_MODE, DlssQuality.getWorkloadValueFromUiValue(
              version,
              modeSetting.getStringValue()));
          updateWorkloadSetting(workload, modeSetting);
        }
      }

      // With version 2.1 the output sequence starts 31 frames earlier and those frames are skipped.
      ConcreteSetting modeFrameSequenceSetting =
          workload.getSettingByType(SettingType.MODE_FRAME_SEQUENCE);
      // Needs MODE_FRAME_SEQUENCE true, version 2.1, a begin of at least 31 (so it stays
      // non-negative) and an end. A range 100..199 becomes 69..200 with 31 frames to skip.
      if (modeFrameSequenceSetting != null
              && modeFrameSequenceSetting.getBooleanValue()
              && versionSetting != null
              && DlssVersion.getVersionFromValue(versionSetting.getStringValue())
                      == DlssVersion.VERSION_2_1) {
        ConcreteSetting firstFrameSetting =
                workload.getSettingByType(SettingType.FRAME_OUTPUT_SEQUENCE_BEGIN);
        ConcreteSetting lastFrameSetting =
                workload.getSettingByType(SettingType.FRAME_OUTPUT_SEQUENCE_END);

        if (firstFrameSetting != null
                && firstFrameSetting.getIntValue() >= 31
                && lastFrameSetting != null) {
          // Offset set(31 extra frames in total).
          firstFrameSetting = new ConcreteSetting(SettingType.FRAME_OUTPUT_SEQUENCE_BEGIN,
                  firstFrameSetting.getIntValue() - 31);
          updateWorkloadSetting(workload, firstFrameSetting);
          lastFrameSetting = new ConcreteSetting(SettingType.FRAME_OUTPUT_SEQUENCE_END,
                  lastFrameSetting.getIntValue() + 1);
          updateWorkloadSetting(workload, lastFrameSetting);
          ConcreteSetting skipFramesSetting =
                  new ConcreteSetting(SettingType.OUTPUT_FRAMES_TO_SKIP, 31);
          workload.setSetting(skipFramesSetting);
        }
      }
    }
  }

  private static void handleVrsSettings(BenchmarkRunState benchmarkRunState, Workload workload,
      List<SettingTemplate> friendlySettings) {
    // VRS output must be one of these 35 sizes; the chosen size is written in place into
    // SCREEN_WIDTH and SCREEN_HEIGHT, so both settings must already exist on the workload.
    if (WorkloadType.VRS_WORKLOADS.contains(workload.getType())) {
      ImmutableList<Pair<Integer, Integer>> allowedResolutions = ImmutableList
          .of(new Pair<>(640, 480), new Pair<>(720, 480),
              new Pair<>(720, 576), new Pair<>(800, 600),
              new Pair<>(1024, 600), new Pair<>(1152, 864),
              new Pair<>(1176, 664), new Pair<>(1200, 960),
              new Pair<>(1280, 720), new Pair<>(1280, 768),
              new Pair<>(1280, 800), new Pair<>(1280, 960),
              new Pair<>(1280, 1024), new Pair<>(1360, 768),
              new Pair<>(1440, 480), new Pair<>(1440, 900),
              new Pair<>(1600, 900), new Pair<>(1600, 1024),
              new Pair<>(1600, 1200), new Pair<>(1680, 1050),
              new Pair<>(1768, 992), new Pair<>(1920, 1080),
              new Pair<>(1920, 1200), new Pair<>(1920, 1440),
              new Pair<>(2048, 1152), new Pair<>(2160, 1440),
              new Pair<>(2560, 1440), new Pair<>(2560, 1600),
              new Pair<>(3200, 1800), new Pair<>(3840, 2160),
              new Pair<>(3840, 2400), new Pair<>(4096, 2304),
              new Pair<>(5120, 2880), new Pair<>(7680, 4320),
              new Pair<>(8192, 4608));

      // "1920, 1080" parses to [1920, 1080]; a size missing from the list throws
      // IllegalArgumentException with the pair in the message.
      String[] ctldata =
          workload.getSettingByType(VRS_OUTPUT_RESOLUTION).getStringValue().split(",");
      Integer[] newVal = new Integer[ctldata.length];
      for (int i = 0; i < ctldata.length; i++) {
        newVal[i] = Integer.parseInt(ctldata[i].trim());
      }

      if (!allowedResolutions.contains(new Pair<>(newVal[0], newVal[1]))) {
        throw new IllegalArgumentException(
            String.format("(%d, %d) is not a valid VRS output resolution", newVal[0], newVal[1]));
      }

      ConcreteSetting renderingResolutionWidth = workload.getSettingByType(SCREEN_WIDTH);
      renderingResolutionWidth.setValue(newVal[0]);
      ConcreteSetting renderingResolutionHeight = workload.getSettingByType(SCREEN_HEIGHT);
      renderingResolutionHeight.setValue(newVal[1]);
    }
  }

  private static void handleHaswellDeviceSettings(Workload workload,
      Map<SettingType, String> environmentVariables) {
    // When the environment flag IS_HASWELL_DEVICE parses as true, the two TIME_SPY demo types run
    // at 1920x1080 with TEST_ID "demo_low".
    if ((workload.getType().equals(WorkloadType.TIME_SPY_DEMO_CUSTOM) || workload.getType()
        .equals(
            WorkloadType.TIME_SPY_DEMO_PERFORMANCE)) &&
        environmentVariables.containsKey(SettingType.IS_HASWELL_DEVICE) &&
        Boolean.parseBoolean(environmentVariables.get(SettingType.IS_HASWELL_DEVICE))) {
      Integer[] integerArrayValue = {1920, 1080};
      workload.removeSettingByType(RENDERING_RESOLUTION);
      workload
          .setSetting(new ConcreteSetting(RENDERING_RESOLUTION, integerArrayValue));
      workload.removeSettingByType(TEST_ID);
      workload.setSetting(new ConcreteSetting(TEST_ID, "demo_low"));
    }
  }

  private static void handleCyanRoomSettings(Workload workload,
      Map<SettingType, String> environmentVariables) {
    // A missing IS_WINDOWED counts as not windowed, so the desktop-size rule below applies to the
    // benchmark desktop custom type by default.
    ConcreteSetting windowedModeSetting = workload.getSettingByType(IS_WINDOWED);
    boolean windowedMode = (windowedModeSetting != null) && windowedModeSetting
        .getBooleanValue();

    // The desktop custom experience renders at its VR resolution and doesn't loop, and the HMD
    // custom experience doesn't loop either.
    if (workload.getType().equals(WorkloadType.VR_EXPERIENCE_CYAN_ROOM_DESKTOP_CUSTOM)) {
      ConcreteSetting vrResolutionSetting = workload.getSettingByType(VR_RENDERING_RESOLUTION);
      if (vrResolutionSetting != null) {
        workload.removeSettingByType(RENDERING_RESOLUTION);
        workload
            .setSetting(new ConcreteSetting(RENDERING_RESOLUTION, vrResolutionSetting.getValue()));
      }
      workload.removeSettingByType(IS_LOOPING_ENABLED);
      workload.setSetting(new ConcreteSetting(IS_LOOPING_ENABLED, false));
    } else if (workload.getType().equals(WorkloadType.VR_EXPERIENCE_CYAN_ROOM_HMD_CUSTOM)) {
      workload.removeSettingByType(IS_LOOPING_ENABLED);
      workload.setSetting(new ConcreteSetting(IS_LOOPING_ENABLED, false));
    } else if (workload.getType().equals(WorkloadType.VR_EXPERIENCE_CYAN_ROOM_DESKTOP)
        || (workload.getType().equals(WorkloadType.VR_BENCHMARK_CYAN_ROOM_DESKTOP_CUSTOM)
        && !windowedMode)) {
      // The desktop experience, and the benchmark desktop custom type when not windowed, render at
      // the desktop size. "2560" and "1440" give [2560, 1440]; a 0 size leaves the resolution as
      // it is, and a missing key throws inside the try and is ignored.
      try {
        double width = Double.parseDouble(environmentVariables.get(DESKTOP_WIDTH));
        double height = Double.parseDouble(environmentVariables.get(DESKTOP_HEIGHT));

        if (width > 0 && height > 0) {
          Integer[] integerArrayValue = {(int) width, (int) height};
          workload.removeSettingByType(RENDERING_RESOLUTION);
          workload
              .setSetting(new ConcreteSetting(RENDERING_RESOLUTION, integerArrayValue));
        }
      } catch (Exception e) {
        // Desktop size not available, keep the current resolution
      }
    }
  }

  private static void handleBlueRoomAndOrangeRoomSettings(Workload workload) {
    // The two custom desktop experiences render at their VR resolution when one is set.
    if (workload.getType().equals(WorkloadType.VR_EXPERIENCE_BLUE_ROOM_DESKTOP_CUSTOM)
        || workload.getType().equals(WorkloadType.VR_EXPERIENCE_ORANGE_ROOM_DESKTOP_CUSTOM)) {
      ConcreteSetting vrResolutionSetting = workload.getSettingByType(VR_RENDERING_RESOLUTION);
      if (vrResolutionSetting != null) {
        workload.removeSettingByType(RENDERING_RESOLUTION);
        workload
            .setSetting(new ConcreteSetting(RENDERING_RESOLUTION, vrResolutionSetting.getValue()));
      }
    }
  }

  private static void handleValueSources(List<SettingTemplate> friendlySettings,
      ImmutableMap<SettingType, String> env, Workload workload) {
    // Templates with an onChange value source recompute their value from the workload's current
    // value and the environment map. The workload must already hold a setting of that type, which
    // the earlier merges provide.
    for (SettingTemplate friendlySetting : friendlySettings) {
      ChangeBehaviour onChange = friendlySetting.getOnChange();

      if (onChange == null || onChange.getValueSource() == null) {
        continue;
      }

      Object value = workload.getSettingByType(friendlySetting.getType()).getValue();
      ValueSource valueSource = onChange.getValueSource();

      value = valueSource.valueFor(value, env);

      // Resolution results are written as new settings, but a width below 1 skips the write after
      // the old setting has been removed. Other types take the template's model setting, and only
      // when its value set accepts the computed value.
      if (friendlySetting.getType().equals(SettingType.RENDERING_RESOLUTION)
          || friendlySetting.getType().equals(SettingType.VR_RENDERING_RESOLUTION)) {
        workload.removeSettingByTypeWithParentResolution(friendlySetting.getType());
        ConcreteSetting concreteSetting =
            new ConcreteSetting(friendlySetting.getType(), value);
        // Skip resolutions with a non-positive width
        if (concreteSetting.getIntegerArrayValue()[0] != null &&
            concreteSetting.getIntegerArrayValue()[0] < 1) {
          continue;
        }

        workload.setSetting(concreteSetting);
      } else if (friendlySetting.getValueSet().trySet(value)) {
        workload.removeSettingByTypeWithParentResolution(friendlySetting.getType());
        workload.setSetting(friendlySetting.toModelSetting());
      }
    }
  }

  /**
   * Caller settings whose type has no template are removed. Walking from the workload up through
   * its parents, each level loses its local copy of that type only when the text values match, so
   * a parent holding a different value keeps it.
   */
  private static void removeUnknownSettings(List<SettingTemplate> friendlySettings,
      List<ConcreteSetting> hostileSettings, Workload workload) {
    // Remove any setting which is not in the DLC definition.
    for (ConcreteSetting hostileSetting : hostileSettings) {
      boolean settingFound = false;
      for (SettingTemplate friendlySetting : friendlySettings) {
        if (friendlySetting.getType() == hostileSetting.getType()) {
          settingFound = true;
          break;
        }
      }
      if (!settingFound) {
        SettingSource<ConcreteSetting> settingSource = workload;
        while (settingSource != null) {
          ConcreteSetting deleteIfMatch =
              SettingUtil.findSettingByType(settingSource.getLocalSettings(), null,
                  hostileSetting.getType());
          if (deleteIfMatch != null &&
              deleteIfMatch.getStringValue().equals(hostileSetting.getStringValue())) {
            settingSource.removeSettingByType(hostileSetting.getType());
          }
          settingSource = settingSource.getParent();
        }
      }
    }
  }

  /**
   * Replaces each item's test version with the version named by its preset template, changing the
   * item's BenchmarkTestVersion in place. Unlike getProductVersion, this uses the run state's
   * product version as given. Items whose test has no matching preset template are skipped.
   */
  private static void setTestVersions(List<BenchmarkTestInfoItem> benchmarkTestInfoItems,
      BenchmarkTestDefRepository dlcProvider, Product product, Version version) {
    // Set the versions for the testinfoitems
    for (BenchmarkTestInfoItem item : benchmarkTestInfoItems) {
      BenchmarkTest test = dlcProvider.get(
          new BenchmarkTestKey(product, version, item.getTestAndPresetType()));
      PresetTemplate presetTemplate = test.getPresetTemplate(item.getTestAndPresetType());
      if (presetTemplate == null) {
        log.trace("Preset template is null for test {}",
            item.getTestAndPresetType().getJavaConstantName());
        continue;
      }
      item.getBenchmarkTestVersion().setVersion(presetTemplate.getTestVersion());
    }
  }

  /**
   * Builds a new immutable list of copy() results, one list per workload iteration; the list is
   * fixed, but its elements are changed later by trySet calls.
   */
  private static List<SettingTemplate> copy(ImmutableList<SettingTemplate> settings) {
    ImmutableList.Builder<SettingTemplate> copy = ImmutableList.builder();
    for (SettingTemplate setting : settings) {
      copy.add(setting.copy());
    }
    return copy.build();
  }

  /**
   * A missing type is reported with IllegalArgumentException naming it.
   */
  private static WorkloadTemplate getFriendlyWorkload(
      Map<WorkloadType, WorkloadTemplate> friendlyWorkloads, WorkloadType type) {
    WorkloadTemplate friendlyWorkload = friendlyWorkloads.get(type);
    if (friendlyWorkload == null) {
      throw new IllegalArgumentException("Could not find allowed workload with type " + type + "!");
    }
    return friendlyWorkload;
  }

  /**
   * Pushes environment values into the template copies. Unknown or equal values are skipped, and a
   * differing value on an immutable template throws. Numeric templates clamp out-of-range values:
   * THREAD_COUNT "128" with max 64 becomes "64". Other values go through trySetFriendlySetting.
   */
  private static void validateAndMerge(List<SettingTemplate> friendlySettings,
      Map<SettingType, String> environmentVariables) {
    for (Map.Entry<SettingType, String> entry : environmentVariables.entrySet()) {
      SettingTemplate friendlySetting = findFriendlyOrNull(entry.getKey(), friendlySettings);
      if (friendlySetting == null) {
        continue;
      }
      if (friendlySetting.getStringValue().equals(entry.getValue())) {
        continue;
      }
      if (friendlySetting.isImmutable()) {
        throw new IllegalArgumentException(
            "Not allowed to change immutable setting " + friendlySetting.getType() + "!");
      } else if ((friendlySetting.getValueSet().getValue() instanceof Number)
          && (Integer.parseInt(entry.getValue()) > friendlySetting
          .getValueSet().getMaxValue()
          .intValue()) && (friendlySetting.getValueSet()
          .getMaxValue()
          .intValue() != Integer.MAX_VALUE)) {
        trySetFriendlySetting(friendlySetting.getValueSet().getMaxValue().toString(), friendlySetting);
      } else if ((friendlySetting.getValueSet().getValue() instanceof Number)
          && (Integer.parseInt(entry.getValue()) < friendlySetting.getValueSet().getMinValue()
          .intValue()) && (friendlySetting.getValueSet().getMaxValue().intValue()
          != Integer.MIN_VALUE)) {
        trySetFriendlySetting(friendlySetting.getValueSet().getMinValue().toString(), friendlySetting);
      } else {
        trySetFriendlySetting(entry.getValue(), friendlySetting);
      }
    }
  }

  /**
   * Fails the whole complement when the template's value set rejects the text, naming whether the
   * setting is immutable.
   */
  private static void trySetFriendlySetting(String value, SettingTemplate friendlySetting) {
    if (!friendlySetting.getValueSet().trySetString(value)) {
      throw new IllegalArgumentException(
        "Not allowed to set " + (friendlySetting.isImmutable() ? "immutable" : "mutable")
            + " setting "
            + friendlySetting.getType() + " to '" + value + "'!");
    }
  }

  /**
   * Unlike findFriendlyOrNull, an absent type is an error here, with a RuntimeException.
   */
  private static SettingTemplate findFriendly(SettingType key,
      List<SettingTemplate> friendlySettings) {
    for (SettingTemplate setting : friendlySettings) {
      if (setting.getType() == key) {
        return setting;
      }
    }
    throw new RuntimeException("Could not find friendly setting " + key);
  }

  /**
   * Returns the template for key, else the one for or; throws only when both are missing.
   */
  private static SettingTemplate findFriendlyOr(SettingType key,
      List<SettingTemplate> friendlySettings, SettingType or) {
    SettingTemplate friendlyOrNull = findFriendlyOrNull(key, friendlySettings);
    if (friendlyOrNull != null) {
      return friendlyOrNull;
    }
    return findFriendly(or, friendlySettings);
  }

  private static SettingTemplate findFriendlyOrNull(SettingType key,
      List<SettingTemplate> friendlySettings) {
    for (SettingTemplate setting : friendlySettings) {
      if (setting.getType() == key) {
        return setting;
      }
    }
    return null;
  }

  /**
   * First caller setting of the given type, or null.
   */
  private static ConcreteSetting findHostile(SettingType key,
      List<ConcreteSetting> hostileSettings) {
    for (ConcreteSetting setting : hostileSettings) {
      if (setting.getType() == key) {
        return setting;
      }
    }
    return null;
  }

  /**
   * Merges caller values into the workload under template rules. Templates with no caller value
   * are written as they are. Equal values are normalized. Immutable templates replace the caller
   * value at every level. For custom CPU workloads, settings outside the mutable CPU set keep the
   * template value. Resolutions are taken as given, and other values must pass the template's
   * value set. Caller setting objects are changed in place.
   */
  private static void validateAndMerge(List<SettingTemplate> friendlySettings,
      List<ConcreteSetting> hostileSettings, Workload workload) {
    for (SettingTemplate friendlySetting : friendlySettings) {
      ConcreteSetting hostileSetting = findHostile(friendlySetting.getType(), hostileSettings);
      if (hostileSetting == null) {
        workload.setSetting(friendlySetting.toModelSetting());
        continue;
      }

      // Loading screen paths always take the template value.
      if (friendlySetting.getType() == LOADING_BADGE_PATH
          || friendlySetting.getType() == LOADING_SCREEN_PATH
          || friendlySetting.getType() == LOADING_SCREEN_BADGE_PATH) {
        hostileSetting.setValue(friendlySetting.getValue());
      }

      // An equal value is still parsed through the template's value set, so the stored value takes
      // the template's typed form; the template setting is then written to the workload.
      if (friendlySetting.getStringValue().equals(hostileSetting.getStringValue())) {
        if (friendlySetting.getValueSet().trySetString(hostileSetting.getStringValue())) {
          hostileSetting.setValue(friendlySetting.getValue());
        } else {
          String message =
            String.format("could not use invalid value '%s' for %s setting %s!",
                hostileSetting.getStringValue(), friendlySetting.isImmutable() ? "immutable"
                : "mutable", friendlySetting.getType());
          log.trace(message);
        }
        workload.setSetting(friendlySetting.toModelSetting());
        continue;
      }

      // A differing value for an immutable template is logged at trace level and replaced
      // everywhere by the template value, instead of failing the run.
      if (friendlySetting.isImmutable()) {
        String message = String
            .format("not allowed to use '%s' as value for immutable setting %s; the only "
                    + "allowed value is '%s'!", hostileSetting.getStringValue(),
              hostileSetting.getType(), friendlySetting.getStringValue());
        boolean dieOnFailure = false;
        if (dieOnFailure) {
          throw new IllegalArgumentException(message);
        }
        workload.removeSettingByTypeWithParentResolution(friendlySetting.getType());
        workload.setSetting(friendlySetting.toModelSetting());
        log.trace("skipping parameter definition due to: {}", message);
        continue;
      }

      if (friendlySetting.getType().equals(SettingType.SCALING_MODE)
          && WorkloadType.TIME_SPY_WORKLOADS.contains(workload.getType())) {
        // Time Spy uses "scaled" where other workloads use "stretched".
        if (hostileSetting.getValue().equals("stretched")) {
          hostileSetting.setValue("scaled");
        }
      }

      // For settings outside MUTABLE_TIME_SPY_AND_SLING_SHOT_CPU_SETTINGS, the three custom CPU
      // workloads ignore the caller value and keep the template one. On other workloads,
      // RENDERING_RESOLUTION and VR_RENDERING_RESOLUTION take the caller value without validation.
      if (!MUTABLE_TIME_SPY_AND_SLING_SHOT_CPU_SETTINGS.contains(friendlySetting.getType())) {
        if (workload.getType().equals(WorkloadType.TIME_SPY_CPU_TEST_CUSTOM)
            || workload.getType().equals(WorkloadType.TIME_SPY_CPU_TEST_EXTREME_CUSTOM)
            || workload.getType().equals(WorkloadType.SLING_SHOT_PHYSICS_CUSTOM)) {
          updateWorkloadSetting(workload, friendlySetting.toModelSetting());
          continue;
        } else if (friendlySetting.getType() == RENDERING_RESOLUTION
            || friendlySetting.getType() == VR_RENDERING_RESOLUTION) {
          updateWorkloadSetting(workload, hostileSetting);
          continue;
        }
      }

      // An accepted value is replaced by the template's parsed value; a rejected one is logged as
      // an error, and the caller value stays on the workload unchanged.
      if (friendlySetting.getValueSet().trySetString(hostileSetting.getStringValue())) {
        hostileSetting.setValue(friendlySetting.getValue());
      } else {
        String message =
            String.format("could not use invalid value '%s' for %s setting %s!",
                hostileSetting.getStringValue(), friendlySetting.isImmutable() ? "immutable"
                    : "mutable", friendlySetting.getType());
        log.error(message);
      }
    }
  }

  /**
   * Collects the workload templates of every selected test's preset, resolving version "0" to the
   * test's own version as getProductVersion does; duplicate workload types make build() throw.
   */
  private static Map<WorkloadType, WorkloadTemplate> getListOfFriendlyWorkloads(Product product,
      Version productVersion, List<BenchmarkTestInfoItem> benchmarkTestInfoItems,
      BenchmarkTestDefRepository dlcProvider) {

    ImmutableMap.Builder<WorkloadType, WorkloadTemplate> friendlyWorkloads = ImmutableMap.builder();

    for (BenchmarkTestInfoItem testInfoItem : benchmarkTestInfoItems) {
      if (!testInfoItem.getTestRunType().isSelectedToRun()) {
        continue;
      }

      Version version = productVersion;
      if (version.equals(new Version("0"))) {
        version = testInfoItem.getBenchmarkTestVersion().getVersion();
      }
      TestAndPresetType testAndPreset = testInfoItem.getTestAndPresetType();

      BenchmarkTestKey testKey = new BenchmarkTestKey(product, version, testAndPreset);
      PresetTemplate presetStructure = dlcProvider.findPresetRuns(testKey);

      for (WorkloadSetTemplate setTemplate : presetStructure.getWorkloadSets()) {
        for (WorkloadTemplate workloadTemplate : setTemplate.getWorkloads()) {
          friendlyWorkloads.put(workloadTemplate.getType(), workloadTemplate);
        }
      }
    }

    return friendlyWorkloads.build();
  }

  private static ImmutableMap<WorkloadType, Workload> getMapOfWorkloadsToRun(
      BenchmarkRunState benchmarkRunState) {
    return benchmarkRunState.getAllWorkloadsMap();
  }

  private static ImmutableList<Workload> getListOfWorkloadsToRun(
      BenchmarkRunState benchmarkRunState) {
    return benchmarkRunState.getAllWorkloads();
  }

  /**
   * Orders workloads by the position of their type among the template map keys. A type missing
   * from that map gets index -1 and sorts before all known ones; the small indices make the
   * subtraction comparator free of overflow.
   */
  private static ImmutableMap<WorkloadType, Workload> getSortedListOfWorkloadsToRun(
      BenchmarkRunState benchmarkRunState,
      Map<WorkloadType, WorkloadTemplate> friendlyWorkloads) {

    Map<WorkloadType, Workload> workloadsToRun = getMapOfWorkloadsToRun(benchmarkRunState);

    // The canonical Workload order as specified in WorkloadTemplate
    final List<WorkloadType> canonicalWorkloadTypeOrder =
        ImmutableList.copyOf(friendlyWorkloads.keySet());

    List<WorkloadType> workloadTypesToRunSorted = new ArrayList<WorkloadType>(
        workloadsToRun.keySet());
    Collections.sort(workloadTypesToRunSorted, new Comparator<WorkloadType>() {
      @Override
      public int compare(WorkloadType wt1, WorkloadType wt2) {
        int wt1Index = canonicalWorkloadTypeOrder.indexOf(wt1);
        int wt2Index = canonicalWorkloadTypeOrder.indexOf(wt2);
        return wt1Index - wt2Index;
      }
    });

    ImmutableMap.Builder<WorkloadType, Workload> sortedWorkloadsToRunBuilder =
        ImmutableMap.builder();

    for (WorkloadType workloadType : workloadTypesToRunSorted) {
      sortedWorkloadsToRunBuilder.put(workloadType, workloadsToRun.get(workloadType));
    }

    return sortedWorkloadsToRunBuilder.build();
  }

  private static List<BenchmarkTestInfoItem> getTestInfoItems(
      BenchmarkRunState benchmarkRunState) {
    List<BenchmarkTestInfoItem> benchmarkTestInfoItems =
        benchmarkRunState.getBenchmarkTestInfoItems();
    if (benchmarkTestInfoItems.isEmpty()) {
      throw new IllegalArgumentException("No BenchmarkTestInfoItems found! "
          + "You should define at least one with an EXPLICIT testRunType to complement a "
          + "BenchmarkRunState");
    }
    return benchmarkTestInfoItems;
  }

  /**
   * Like addDefaultWorkloadSets, with three differences. A non-empty selection limits which set
   * types are added. Nothing is filtered as demo here. Existing sets get any workload types they
   * lack, and types already present are not added twice.
   */
  private static void complementWithWorkloads(List<BenchmarkTestInfoItem> benchmarkTestInfoItems,
      ImmutableSet<WorkloadSetType> selectedWorkloadSets, BenchmarkRunState benchmarkRunState,
      BenchmarkTestDefRepository dlcProvider) {
    for (BenchmarkTestInfoItem testInfoItem : benchmarkTestInfoItems) {
      if (!testInfoItem.getTestRunType().isSelectedToRun()) {
        continue;
      }
      TestAndPresetType testAndPreset = testInfoItem.getTestAndPresetType();
      BenchmarkTestKey testKey = new BenchmarkTestKey(benchmarkRunState.getProduct(),
          getProductVersion(benchmarkRunState, testInfoItem), testAndPreset);

      List<WorkloadSetTemplate> setRuns = dlcProvider.findWorkloadSetRuns(testKey);

      for (WorkloadSetTemplate setRun : setRuns) {
        WorkloadSet workloadSet = null;
        try {
          workloadSet = benchmarkRunState.getWorkloadSet(setRun.getType());
        } catch (IllegalArgumentException e) {
          // continue
        }
        if (!selectedWorkloadSets.isEmpty() && !selectedWorkloadSets.contains(
            setRun.getType())) {
          continue;
        }
        if (workloadSet == null) {
          WorkloadSet workloadSetImpl = new WorkloadSet(setRun.getType(), benchmarkRunState);
          for (WorkloadTemplate run : setRun.getWorkloads()) {
            Workload workload = new Workload(run.getType(), workloadSetImpl);
            workloadSetImpl.addWorkload(workload);
          }
          benchmarkRunState.addSelectedWorkloadSetType(workloadSetImpl.getType());
          benchmarkRunState.addSet(workloadSetImpl);
        } else {
          for (WorkloadTemplate run : setRun.getWorkloads()) {
            if (workloadSet.getWorkloadByType(run.getType()) != null) {
              continue;
            }
            Workload workload = new Workload(run.getType(), workloadSet);
            workloadSet.addWorkload(workload);
          }
        }
      }
    }
  }

  /*
   * Copies the hashed license key to the run state and to every workload that has
   * a license key setting.
   */
  private static void addLicenseKey(BenchmarkRunState bmRunState) {

    ApplicationInfo applicationInfo = bmRunState.getApplicationInfo();
    // An ApplicationInfo is created and attached when the run state has none, so the upgrade key
    // always has a place to go.
    if (applicationInfo == null) {
      applicationInfo = new ApplicationInfo();
      bmRunState.setApplicationInfo(applicationInfo);
    }

    String hashedKey =
        LicenseManagerFactory.getLicenseManager().getLicenseInfo().getLicenseKey().getHashedKey();
    applicationInfo.setInfo(new InfoItemImpl(InfoItemType.UPGRADE_KEY, hashedKey));

    // The hashed key replaces LICENSE_KEY only where the run state or a workload already has that
    // setting; nowhere is it added.
    if (bmRunState.getSettingByType(SettingType.LICENSE_KEY) != null) {
      bmRunState.setSetting(new ConcreteSetting(SettingType.LICENSE_KEY, hashedKey));
    }
    for (Workload workload : bmRunState.getAllWorkloads()) {
      if (workload.getSettingByType(SettingType.LICENSE_KEY) != null) {
        workload.setSetting(new ConcreteSetting(SettingType.LICENSE_KEY, hashedKey));
      }
    }
  }

  /**
   * For example, product version "0" with test version "1.2" gives "1.2"; any other product
   * version is returned as it is.
   */
  private static Version getProductVersion(BenchmarkRunState bmRunState,
      BenchmarkTestInfoItem testInfoItem) {
    Version version = null;
    version = bmRunState.getProductVersion();
    log.debug("version number from applicationInfo {}", version.toString());

    // Version 0 means no product version, fall back to the test version.
    if (version.equals(new Version("0"))) {
      log.debug("no version number from applicationInfo because it was 0");
      version = testInfoItem.getBenchmarkTestVersion().getVersion();
      log.debug("version number from testInfoItem {}", version.toString());
    }
    return version;
  }

  private static void printAllSettings(BenchmarkRunState benchmarkRunState) {
    log.trace("BenchmarkRunState settings: ");
    printSettings(benchmarkRunState);
    for (WorkloadSet set : benchmarkRunState.getSets()) {
      log.trace("Set {} settings: ", set.getType());
      printSettings(set);
      for (Workload wl : set.getWorkloads()) {
        log.trace("workload {} settings: ", wl.getType());
        printSettings(wl);
      }
    }
  }

  /**
   * Moves a setting from a source to its parent when every sibling holds a deep-equal copy. A
   * sibling holding an equal but not deep-equal one, or one lacking it, keeps it on the source.
   * TIME_SPY workloads keep non-mutable settings. With a single source there are no siblings, so
   * all its local settings move to the parent.
   */
  private static void restructureSettingToParent(
      ImmutableList<? extends SettingSource<ConcreteSetting>> whatToMove) {
    for (SettingSource<ConcreteSetting> source : whatToMove) {
      SettingSource<ConcreteSetting> parent = source.getParent();
      settingLoop:
      for (ConcreteSetting setting : source.getLocalSettings()) {
        boolean notFoundInAllSiblings = false;
        for (SettingSource<ConcreteSetting> sibling : whatToMove) {
          if (sibling == source) {
            continue;
          }
          boolean notFound = true;
          for (ConcreteSetting wlSetting : sibling.getLocalSettings()) {
            if (wlSetting.equals(setting)) {
              notFound = false;
              if (!wlSetting.deepEquals(setting)) {
                continue settingLoop;
              }
            }
          }
          notFoundInAllSiblings = notFoundInAllSiblings || notFound;
        }
        if (notFoundInAllSiblings) {
          continue;
        }

        // Keep Time Spy workload settings on the workload unless they are mutable cpu settings
        boolean isTimeSpyWorkload =
            source instanceof Workload
                && WorkloadType.TIME_SPY_WORKLOADS.contains(((Workload) source).getType());

        if (isTimeSpyWorkload
            && !SettingType.MUTABLE_TIME_SPY_AND_SLING_SHOT_CPU_SETTINGS
            .contains(setting.getType())) {
          continue;
        }

        source.removeSettingByType(setting.getType());
        parent.setSetting(setting);
      }
    }

  }

  private static void printSettings(AbstractWorkloadSettingSource settingSource) {
    for (ConcreteSetting globalSetting : settingSource.getLocalSettings()) {
      log.trace("    {} -> {}", globalSetting.getType(), globalSetting.getStringValue());
    }
  }

  /**
   * Removes, by type, each local setting that is deep-equal to the given one; settings of the same
   * type with other values stay.
   */
  private static void clearDeepEqualSettingFrom(ConcreteSetting setting,
      AbstractWorkloadSettingSource settingSource) {
    for (ConcreteSetting localSetting : settingSource.getLocalSettings()) {
      if (localSetting.deepEquals(setting)) {
        settingSource.removeSettingByType(localSetting.getType());
      }
    }
  }

  /**
   * A parent setting survives only if some child's resolved settings contain that very object,
   * compared with ==; an equal copy does not count. With an empty child list, every local setting
   * of the parent is removed.
   */
  private static void clearNotNeededSettings(AbstractWorkloadSettingSource parent,
      ImmutableList<? extends AbstractWorkloadSettingSource> children) {
    parentSettingLoop:
    for (ConcreteSetting parentSetting : parent.getLocalSettings()) {
      for (AbstractWorkloadSettingSource child : children) {
        for (ConcreteSetting setting : child.getSettings()) {
          if (setting == parentSetting) {
            continue parentSettingLoop;
          }
        }
      }
      parent.removeSettingByType(parentSetting.getType());
    }
  }


  /**
   * For each listed test, TestDb names the base tests it needs. Listed ones that are not selected
   * are marked IMPLICIT, and unlisted ones are added as IMPLICIT with the version of the test that
   * needs them. Tests already selected keep their run type.
   */
  public static void complementBenchmarkTests(BenchmarkRunState runState) {
    for (BenchmarkTestInfoItem testInfoItem : runState.getBenchmarkTestInfoItems()) {
      TestAndPresetType testAndPresetType = testInfoItem.getTestAndPresetType();

      for (TestAndPresetType complementary : TestDb
          .findComplementaryTestBaseTests(testAndPresetType)) {
        BenchmarkTestInfoItem existing = runState.findBenchmarkTestInfoItem(complementary);
        if (existing != null) {
          if (!existing.isSelectedToRun()) {
            existing.setTestRunType(TestRunType.IMPLICIT);
          }
        } else {
          Version version = testInfoItem.getBenchmarkTestVersion().getVersion();
          BenchmarkTestVersion testVersion = new BenchmarkTestVersion(complementary, version);
          BenchmarkTestInfoItem implicitTestInfoItem =
              new BenchmarkTestInfoItem(testVersion, TestRunType.IMPLICIT);
          runState.addBenchmarkTestInfoitem(implicitTestInfoItem);
        }
      }
    }
  }

  /*
  Reads the installed workload versions from the product's dependency properties
  and adds them to the run state.
   */
  private static void addVersionInformation(BenchmarkRunState benchmarkRunState) {
    Product product = benchmarkRunState.getProduct();
    Properties dependencies = loadDependencies(product);
    for (String propertyKey : dependencies.stringPropertyNames()) {
      // Keys must have three slash-separated parts ending in "version". With product short name
      // "abc", the key "x/Def/version" gives "AbcDef". That name is looked up as a workload type,
      // and UNKNOWN results are skipped.
      if (propertyKey.endsWith("/version")) {
        String[] split = propertyKey.split("/");
        if (split.length != 3) {
          continue;
        }
        String name = split[1];
        String completeName = product.getShortName();
        completeName = Character.toUpperCase(completeName.charAt(0)) + completeName.substring(1)
            + name;
        WorkloadType workloadType = WorkloadType.findByName(completeName);
        if (workloadType != WorkloadType.UNKNOWN) {
          benchmarkRunState.addInstalledWorkload(workloadType,
              new Version(dependencies.getProperty(propertyKey)));
        }
      }
    }
  }

  /*
  Sets the PCMark for Android test versions from the installed work workload version.
   */
  private static void updateTestVersions(BenchmarkRunState benchmarkRunState) {
    Product product = benchmarkRunState.getProduct();
    // Only PCM_ANDROID is handled. Each of its tests gets the trimmed work version; a test missing
    // from the run state throws inside the try and is skipped.
    if (product == Product.PCM_ANDROID) {
      Version version = getWorkVersion();
      ImmutableCollection<TestAndPresetType> tpts = TestDb.findTestsByProduct(product);
      for (TestAndPresetType tpt : tpts) {
        try {
          BenchmarkTestInfoItem infoItem = benchmarkRunState.getBenchmarkTestInfoItem(tpt);
          if (version != null) {
            infoItem.setBenchmarkTestVersion(new BenchmarkTestVersion(tpt, version));
          }
        } catch (Exception ignore) {
        }
      }
    }
  }

  /**
   * Scans the PCM_ANDROID dependency keys for a middle part of "PCMarkAndroidWork" and keeps
   * getVersionString(2) of its value; the last matching key wins, and null means none matched.
   */
  private static Version getWorkVersion() {
    String WORK_NAME = "PCMarkAndroidWork";
    Product product = Product.PCM_ANDROID;
    Properties dependencies = loadDependencies(product);
    Version version = null;
    for (String propertyKey : dependencies.stringPropertyNames()) {
      if (propertyKey.endsWith("/version")) {
        String[] split = propertyKey.split("/");
        if (split.length != 3) {
          continue;
        }
        String name = split[1];
        if (name.equals(WORK_NAME)) {
          Version fullVersion = new Version(dependencies.getProperty(propertyKey));
          if (fullVersion != null) {
            version = new Version(fullVersion.getVersionString(2));
          }
        }
      }
    }
    return version;
  }

  /**
   * Reads "<shortName>-dependencies.properties" through the class loader. A missing file gives an
   * empty Properties, and a read error is logged and returns what was loaded so far, so callers
   * never get null.
   */
  private static Properties loadDependencies(Product product) {
    InputStream stream = BenchmarkRunStateBuilder.class.getClassLoader()
        .getResourceAsStream(product.getShortName() + "-dependencies.properties");
    if (stream == null) {
      log.debug("could not find dependency properties, unable to report dependencies and "
          + "versions in the result file");
      return new Properties();
    }

    Properties dependencies = new Properties();
    try {
      dependencies.load(stream);
    } catch (IOException e) {
      log.error("failed to load dependency properties, unable to report dependencies and "
              + "versions in the result file",
          e);
    }
    return dependencies;
  }

  @Deprecated
  public static BenchmarkRunState build(Product product, Version productVersion,
      BenchmarkTest benchmarkTest,
      Preset preset, BenchmarkTestVersion bmTestVersion) {
    // Uses the first preset template whose type equals preset and returns null when none does.
    // Sets and workloads get the templates' model settings, demo ones included, and the product
    // version is replaced by the test version.
    for (PresetTemplate presetTemplate : benchmarkTest.getPresetTemplates()) {
      if (presetTemplate.getType() == preset) {
        BenchmarkRunState bmRunState =
            new BenchmarkRunState(product, productVersion);

        bmRunState.setSettings(presetTemplate.getModelSettings());

        ImmutableList.Builder<BenchmarkTestInfoItem> builder = ImmutableList.builder();
        builder.add(new BenchmarkTestInfoItem(bmTestVersion, TestRunType.EXPLICIT));
        bmRunState.setBenchmarkTestInfoItems(builder.build());

        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.setInfo(
            new InfoItemImpl(InfoItemType.BENCHMARK_TEST,
                bmTestVersion.getTestAndPresetType().getCamelCaseName()));
        bmRunState.setApplicationInfo(applicationInfo);

        ImmutableList.Builder<WorkloadSet> workloadSetBuilder = ImmutableList.builder();
        for (WorkloadSetTemplate workloadSetTemplate : presetTemplate.getWorkloadSets()) {
          WorkloadSet set = new WorkloadSet(workloadSetTemplate.getType(), bmRunState);
          set.setSettings(workloadSetTemplate.getModelSettings());

          ImmutableList.Builder<Workload> workloadBuilder = ImmutableList.builder();
          for (WorkloadTemplate workloadTemplate : workloadSetTemplate.getWorkloads()) {
            Workload workload = new Workload(workloadTemplate.getType(), set);
            workload.setSettings(workloadTemplate.getModelSettings());
            workloadBuilder.add(workload);
          }

          set.setWorkloads(workloadBuilder.build());
          workloadSetBuilder.add(set);
        }
        bmRunState.setSets(workloadSetBuilder.build());
        bmRunState.setSelectedWorkloadSetTypes(presetTemplate.getWorkloadSetTypes());
        bmRunState.setProductVersion(bmTestVersion.getVersion());

        return bmRunState;
      }
    }
    return null;
  }


  @Deprecated
  public static BenchmarkRunState buildState(BenchmarkTest benchmarkTest, Preset preset,
      String versionName, boolean runDemo) {
    BenchmarkRunState bmRunState = null;
    // Unlike build, there is no early return: if several preset templates match, the last one
    // builds the returned state. Null means none matched.
    for (PresetTemplate presetTemplate : benchmarkTest.getPresetTemplates()) {
      if (presetTemplate.getType() == preset) {
        TestAndPresetType testAndPresetType = presetTemplate.getTestAndPresetType();

        bmRunState = new BenchmarkRunState(benchmarkTest.getProduct(), new Version(versionName));

        bmRunState.setProduct(benchmarkTest.getProduct());
        bmRunState.setSettings(presetTemplate.getModelSettings());
        bmRunState.setBenchmarkTestInfoItems(buildTestVersions(benchmarkTest, testAndPresetType));
        bmRunState.setApplicationInfo(
            buildApplicationInfo(benchmarkTest, testAndPresetType, versionName));
        bmRunState.setSets(buildWorkloadSets(bmRunState, presetTemplate, runDemo));

        ImmutableSet.Builder<WorkloadSetType> builder = ImmutableSet.builder();
        // Demo set types are left out of the selection when runDemo is false, matching
        // buildWorkloadSets, which leaves out those sets.
        for (WorkloadSetType setType : presetTemplate.getWorkloadSetTypes()) {
          if (setType.isDemo() && !runDemo) {
            continue;
          }
          builder.add(setType);
        }

        bmRunState.setSelectedWorkloadSetTypes(builder.build());
      }
    }
    return bmRunState;
  }

  private static ImmutableList<BenchmarkTestInfoItem> buildTestVersions(
      BenchmarkTest benchmarkTest, TestAndPresetType testAndPresetType) {
    ImmutableList.Builder<BenchmarkTestInfoItem> builder = ImmutableList.builder();
    // One EXPLICIT item carrying the test's own version, so the built state runs exactly this
    // test.
    BenchmarkTestVersion bmTestVersion = new BenchmarkTestVersion(
        testAndPresetType, benchmarkTest.getBenchmarkTestVersion());
    builder.add(new BenchmarkTestInfoItem(bmTestVersion, TestRunType.EXPLICIT));
    return builder.build();
  }

  private static ApplicationInfo buildApplicationInfo(BenchmarkTest benchmarkTest,
      TestAndPresetType testAndPresetType, String versionName) {
    ApplicationInfo applicationInfo = new ApplicationInfo();
    applicationInfo.setInfo(new InfoItemImpl(
        InfoItemType.BENCHMARK_TEST,
        testAndPresetType.getCamelCaseName()));

    // The same version name is stored as both UI and application version.
    applicationInfo.setInfo(new InfoItemImpl(
        InfoItemType.UI_VERSION,
        versionName));

    applicationInfo.setInfo(new InfoItemImpl(
        InfoItemType.APPLICATION_VERSION,
        versionName));

    return applicationInfo;
  }

  private static ImmutableList<WorkloadSet> buildWorkloadSets(BenchmarkRunState bmRunState,
      PresetTemplate presetTemplate, boolean runDemo) {
    ImmutableList.Builder<WorkloadSet> workloadSetBuilder = ImmutableList.builder();

    for (WorkloadSetTemplate workloadSetTemplate : presetTemplate.getWorkloadSets()) {
      boolean addSet = true;
      WorkloadSet set = new WorkloadSet(workloadSetTemplate.getType(), bmRunState);
      set.setSettings(workloadSetTemplate.getModelSettings());

      ImmutableList.Builder<Workload> workloadBuilder = ImmutableList.builder();
      for (WorkloadTemplate workloadTemplate : workloadSetTemplate
          .getWorkloads()) {
        Workload workload = new Workload(workloadTemplate.getType(), set);
        workload.setSettings(workloadTemplate.getModelSettings());

        // One demo workload with runDemo false drops its whole set from the result, not just that
        // workload.
        if (workload.isDemo() && !runDemo) {
          addSet = false;
          continue;
        }
        workloadBuilder.add(workload);
      }
      if (addSet) {
        set.setWorkloads(workloadBuilder.build());
        workloadSetBuilder.add(set);
      }
    }
    return workloadSetBuilder.build();
  }


  /**
   * Add new benchmark run and install ids to the benchmark run state.
   * @param bmRunState  benchmark run state.
   */
  public static void addUuidsToBenchmarkRunState(BenchmarkRunState bmRunState) {
    if (bmRunState.getApplicationInfo() == null) {
      bmRunState.setApplicationInfo(new ApplicationInfo());
    }
    // Both ids are new random UUIDs on every call, so calling twice replaces the earlier run and
    // install ids.
    bmRunState.getApplicationInfo().setInfo(
        new InfoItemImpl(InfoItemType.BENCHMARK_RUN_ID, UUID.randomUUID().toString()));
    bmRunState.getApplicationInfo().setInfo(
        new InfoItemImpl(InfoItemType.INSTALL_ID, UUID.randomUUID().toString()));
  }

  public static Map<SettingType, String> createEnvironmentParameters(int availableProcessors,
      String chopsDataDirectory) {
    // Defaults: BASIC license, dx12 memory -1, desktop 0x0, not IS_HASWELL_DEVICE, product UNKNOWN
    // and not ARM; the temp path falls back to java.io.tmpdir.
    return createEnvironmentParameters(availableProcessors, chopsDataDirectory, LicenseType.BASIC,
        -1, 0, 0, false, Product.UNKNOWN, false);
  }

  public static Map<SettingType, String> createEnvironmentParameters(int availableProcessors,
      String chopsDataDirectory,
      LicenseType license) {
    return createEnvironmentParameters(availableProcessors, chopsDataDirectory, license, -1, 0, 0,
        false, Product.UNKNOWN, false);
  }

  public static Map<SettingType, String> createEnvironmentParameters(int availableProcessors,
      String chopsDataDirectory,
      LicenseType license,
      int dx12MemoryMb,
      int desktopWidth,
      int desktopHeight,
      boolean isHaswellDevice,
      Product product,
      boolean isArm) {
    return createEnvironmentParameters(availableProcessors, chopsDataDirectory, license,
        dx12MemoryMb, desktopWidth, desktopHeight, isHaswellDevice, product, null, isArm);
  }

  /**
   * Create environment parameters map for benchmarkRunState from the input.
   */
  public static Map<SettingType, String> createEnvironmentParameters(int availableProcessors,
      String chopsDataDirectory, LicenseType license, int dx12MemoryMb, int desktopWidth,
      int desktopHeight, boolean isHaswellDevice, Product product, String tempDirpath,
      boolean isArm) {
    // Every value is stored as text, so 8 processors become "8". WORKLOAD_RESOURCE_ROOT is left
    // out when no data directory is given, and EDITION is left out for PCMARK_10.
    ImmutableMap.Builder<SettingType, String> environment = ImmutableMap.builder();
    environment.put(THREAD_COUNT, "" + availableProcessors);
    environment.put(INTERNAL_GPU_DX12_MEMORY_MB, "" + dx12MemoryMb);
    environment.put(DESKTOP_WIDTH, "" + desktopWidth);
    environment.put(DESKTOP_HEIGHT, "" + desktopHeight);
    environment.put(IS_HASWELL_DEVICE, "" + isHaswellDevice);

    if (chopsDataDirectory != null) {
      environment.put(WORKLOAD_RESOURCE_ROOT, chopsDataDirectory);
    }

    // Fall back to the system temp directory when no path is given
    if (tempDirpath != null) {
      environment.put(TEMPDIR, tempDirpath);
    } else {
      environment.put(TEMPDIR, System.getProperty("java.io.tmpdir"));
    }

    String editionName;
    if (product != Product.PCMARK_10) {
      editionName = license.getLicenseName();
      environment.put(EDITION, editionName);
    }

    environment.put(IS_ARM, "" + isArm);

    return environment.build();
  }

  /**
   * On smaller screens some Workloads would not fit in the default (`1920x1080`)res.
   */
  public static void fixDisplayResolutionOnSmallScreens(BenchmarkRunState benchmarkRunState,
      Map<SettingType, String> environmentVariables) {
    // Each workload's resolution is fitted into 90% of the desktop: a 1600x900 desktop gives a
    // usable 1440x810, so 1920x1080 scales by 0.75 to 1440x810. The setting is then re-added as
    // the workload's own.
    for (Workload w : benchmarkRunState.getAllWorkloads()) {
      ConcreteSetting renderingResolution = w.getSettingByType(SettingType.RENDERING_RESOLUTION);
      Pair<Double, Double> desktopSize = getUsableAreaOfDesktop(
          Double.parseDouble(environmentVariables.get(DESKTOP_WIDTH)),
          Double.parseDouble(environmentVariables.get(DESKTOP_HEIGHT)),
          0.9);

      if (renderingResolution != null) {
        Integer[] scaledResolution =
            getScaledResolution(renderingResolution.getIntegerArrayValue(), desktopSize);
        renderingResolution.setValue(scaledResolution);
        w.removeSettingByType(renderingResolution.getType());
        w.setSetting(renderingResolution);
      }
    }
  }

  /**
   * Scales oversized workload values to the desktop width or height.
   */
  public static Integer[]  getScaledResolution(Integer[] resolution,
      Pair<Double, Double> desktopSize) {
    // Get the min width/height ratio we have to shrink the resolution to.
    double wr = desktopSize.first / resolution[0];
    double hr = desktopSize.second / resolution[1];
    double scale;
    if (wr < hr) {
      scale = wr;
    } else {
      scale = hr;
    }
    // Interpolate on shrink only,
    // set the scale factor for resolution to be of no greater than to 1.
    scale = Math.min(scale, 1);
    // The scaled size is truncated to int, so 1920 * 0.75 gives 1440. A 0x0 desktop gives scale 0,
    // and the zero check then keeps the original 1920x1080 instead of returning 0x0.
    int width = resolution[0] * scale != 0
            ? (int) (resolution[0] * scale) : resolution[0];
    int height = resolution[1] * scale != 0
            ? (int) (resolution[1] * scale) : resolution[1];
    return new Integer[] {width, height};
  }

  /**
   * Both sides are multiplied by the factor: 1920x1080 at 0.9 gives 1728.0 x 972.0.
   */
  public static Pair<Double, Double> getUsableAreaOfDesktop(double width,
      double height, double scalingFactor) {
    double scaledWidth = width * scalingFactor;
    double scaledHeight = height * scalingFactor;

    return Pair.makePair(scaledWidth, scaledHeight);
  }

  private static void updateWorkloadSetting(Workload workload, ConcreteSetting setting) {
    // Replace any existing setting of the same type
    if (workload.getSettingByType(setting.getType()) != null) {
      workload.removeSettingByType(setting.getType());
    }
    workload.setSetting(setting);
  }

}
