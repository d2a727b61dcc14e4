/*
 * Builds a display-ready summary of one benchmark run: the test and preset, a version label, the
 * setting templates to show and the re-evaluated scores. The main constructor fetches the preset's
 * setting templates through getSettingTemplatesFromRunState and getSettingTemplates, which fill
 * each template with the value the run actually used. It then filters and groups those templates
 * by test family and appends display details. Scores are recomputed from the repository's
 * formulas. Failures in template lookup or score evaluation are logged at trace level and yield
 * empty lists instead of exceptions.
 */
package com.nornetec.izzy.results;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.scores.EvaluationMode;
import com.nornetec.arielle.model.scores.ScoreEvaluator;
import com.nornetec.arielle.model.scores.VirtualMachineState;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.BooleanValue;
import com.nornetec.arielle.model.structure.ChangeBehaviour;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.SelectableValue;
import com.nornetec.arielle.model.structure.SettingClassifier;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.SimpleSettingTemplate;
import com.nornetec.arielle.model.structure.TextValue;
import com.nornetec.arielle.model.structure.UiSettingTemplate;
import com.nornetec.arielle.model.structure.ValuePrototype;
import com.nornetec.arielle.model.structure.ValueSet;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.DlssQuality;
import com.nornetec.arielle.model.types.DlssVersion;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.XessQuality;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcProvidedBenchmarkTest;
import com.nornetec.arielle.productdb.ScoreFormulas;
import com.nornetec.izzy.results.systeminfo.DisplayResolution;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiResult {

  private static final Logger log = LoggerFactory.getLogger(UiResult.class);

  /**
   * Group names written into templates. getSettingTemplates' first pass accepts every group from
   * RESOLUTION_GROUP through DLSS_GROUP, and its last pass takes RENDERING_QUALITY_GROUP and
   * DXR_RENDERING_QUALITY_GROUP.
   */
  private static final String RESOLUTION_GROUP = "innaby";
  private static final String OPTIONS_GROUP = "options";
  private static final String CUSTOM_OPTIONS_GROUP = "custom_options";
  private static final String SERVERMARK_CLIENTS_GROUP = "servermark_clients";
  private static final String SERVERMARK_SCONLINE_GROUP = "servermark_server_connection";
  private static final String OUTPUT_RESOLUTION_GROUP = "dlss_output_resolution";
  private static final String VRS_GROUP_1 = "vrs_group1";
  private static final String VRS_GROUP_2 = "vrs_group2";
  private static final String DLSS_GROUP = "dlss";
  private static final String RENDERING_QUALITY_GROUP = "rendering_quality";
  private static final String DXR_RENDERING_QUALITY_GROUP = "dxr_rendering_quality";

  /**
   * Only the full constructor sets these fields, except device and storageDevice. settings has no
   * setter, so it stays null after the no-argument constructor.
   */
  private TestAndPresetType testName;
  private String testVersion;
  private BenchmarkScore scores;
  private String device;
  private UiStorageDevice storageDevice;
  private ImmutableList<UiSettingTemplate> settings;

  public UiResult() {}

  public UiResult(BenchmarkRunState runState, Product product, Version applicationVersion,
                  BenchmarkTestInfoItem test) {
    // Passes no used display, so no display settings are added, and passes an empty monitoring map
    // to the score evaluation.
    this(runState, null, product, applicationVersion, test, new ImmutableMap.Builder<String, ImmutableList<Double>>().build());
  }

  private boolean isValidDisplay(UsedDisplay usedDisplay) {
    // A display is used only when it is non-null and has both a GPU name and a display name;
    // getDisplaySettings also requires a display id before it adds the GPU and display entries.
    return usedDisplay != null &&
        !usedDisplay.getGpuName().isEmpty() &&
        !usedDisplay.getDisplayName().isEmpty();
  }

  public UiResult(BenchmarkRunState runState, UsedDisplay usedDisplay, Product product, Version applicationVersion,
                  BenchmarkTestInfoItem test, ImmutableMap<String, ImmutableList<Double>> rawMonitoringData) {
    // Builds the settings list in two steps: it collects raw templates, then keeps and groups only
    // the types the family allows, appending some held-back entries in a fixed order. Scores are
    // computed last.
    this.testName = test.getTestAndPresetType();
    Version v = test.getBenchmarkTestVersion().getVersion();
    // The Version's string form with a leading "v".
    this.testVersion = "v" + v;

    ConcreteSetting dlssVersionSetting = runState.getSettingByType(SettingType.DLSS_VERSION);
    // True only when the run's DLSS_VERSION string equals the value of VERSION_2_1 or VERSION_3.
    // Otherwise any DLSS_MODE template is dropped in the loop below.
    boolean isDlssVersionWithMode = dlssVersionSetting != null &&
        (dlssVersionSetting.getStringValue().equals(DlssVersion.VERSION_2_1.getValue()) ||
            dlssVersionSetting.getStringValue().equals(DlssVersion.VERSION_3.getValue()));
    DlssVersion dlssVersion = DlssVersion.getVersionFromValue(dlssVersionSetting != null ? dlssVersionSetting.getStringValue() : null);

    List<SettingTemplate> templates = getSettingTemplatesFromRunState(
            test.getTestAndPresetType(),
            runState.getSettingsFromWorkloads(),
            product,
            applicationVersion,
            dlssVersion);

    List<UiSettingTemplate> uiTemplates = new ArrayList<>();

    // Both CUSTOM and EXTREME_CUSTOM count as custom presets.
    boolean isCustom = test.getTestAndPresetType().getPreset() == Preset.CUSTOM
        || test.getTestAndPresetType().getPreset() == Preset.EXTREME_CUSTOM;
    // Selects which setting types each family shows. An empty list means every template is shown
    // for a custom preset and none for any other preset, as decided at the end of the loop.
    ImmutableList<SettingType> limitedUiSet = ImmutableList.of();
    if (test.getTestAndPresetType().getBenchmarkTestFamily() == BenchmarkTestFamily.NVIDIA_DLSS) {
      limitedUiSet = ImmutableList.of(
          SettingType.DLSS_OUTPUT_RESOLUTION,
          SettingType.DLSS_VERSION,
          SettingType.DLSS_MODE);
    } else if (test.getTestAndPresetType().getBenchmarkTestFamily() == BenchmarkTestFamily.DIRECTX_RAYTRACING_FT) {
      limitedUiSet = ImmutableList.of(SettingType.SAMPLE_COUNT_PER_FRAME);
    } else if (BenchmarkTestApiFamily.VRS_TESTS.contains(test.getTestAndPresetType().getBenchmarkTestFamily())) {
      limitedUiSet = ImmutableList.of(SettingType.UI_SETTING_SCREEN_RESOLUTION);
    } else if (BenchmarkTestFamily.WILD_LIFE == test.getTestAndPresetType().getBenchmarkTestFamily()
        || BenchmarkTestFamily.WILD_LIFE_SUSTAINED == test.getTestAndPresetType().getBenchmarkTestFamily()) {
      if (isCustom) {
        // For custom Wild Life runs the resolution is shown as well as the backend; other presets
        // show only the backend.
        limitedUiSet = ImmutableList.of(SettingType.UI_SETTING_SCREEN_RESOLUTION, SettingType.BACKEND);
      } else {
        limitedUiSet = ImmutableList.of(SettingType.BACKEND);
      }
    } else if (BenchmarkTestFamily.CPU_PROFILE == test.getTestAndPresetType().getBenchmarkTestFamily()) {
      if (isCustom) {
        limitedUiSet = ImmutableList.of(SettingType.IS_WINDOWED, SettingType.IS_BORDERLESS, SettingType.IS_LOOPING_ENABLED);
      } else {
        limitedUiSet = ImmutableList.of();
      }
    } else if (test.getTestAndPresetType().getBenchmarkTestFamily() == BenchmarkTestFamily.INTEL_XESS_FT) {
      // RENDERING_RESOLUTION here also makes the loop pick up the UI_SETTING_SCREEN_RESOLUTION
      // template, which is not in the list itself.
      limitedUiSet = ImmutableList.of(
              SettingType.XESS_QUALITY_SETTING,
              SettingType.RENDERING_RESOLUTION);
    } else {
      // limitedUiSet already starts empty, so in this branch it is empty for custom and non-custom
      // presets alike.
      if (!isCustom) {
        limitedUiSet = ImmutableList.of();
      }
    }

    SettingTemplate dlssResolutionTemplate = null;
    SettingTemplate dlssVersionTemplate = null;
    SettingTemplate dlssQualityTemplate = null;
    SettingTemplate backendTemplate = null;
    SettingTemplate resolutionTemplate = null;

    for (SettingTemplate st : templates) {
      // A template whose type is listed is handled in one of three ways. VRS families put it in
      // VRS_GROUP_1 and append it at once. DLSS output resolution, DLSS version, DLSS mode and
      // backend are grouped and held back. Any other listed type is appended in template order.
      if (limitedUiSet.size() > 0) {
        if (limitedUiSet.contains(st.getType())) {
          if (BenchmarkTestApiFamily.VRS_TESTS.contains(test.getBenchmarkTestVersion().getTestAndPresetType().getBenchmarkTestFamily())) {
            st.setGroup(VRS_GROUP_1);
          } else if (st.getType() == SettingType.DLSS_OUTPUT_RESOLUTION) {
            st.setGroup(OUTPUT_RESOLUTION_GROUP);
            dlssResolutionTemplate = st;
            continue;
          } else if (st.getType() == SettingType.DLSS_VERSION) {
            st.setGroup(DLSS_GROUP);
            dlssVersionTemplate = st;
            continue;
          } else if (st.getType() == SettingType.BACKEND) {
            st.setGroup(RENDERING_QUALITY_GROUP);
            backendTemplate = st;
            continue;
          } else if (st.getType() == SettingType.DLSS_MODE) {
            // A DLSS_MODE template is skipped entirely unless the DLSS version supports a mode.
            if (!isDlssVersionWithMode) {
              continue;
            }
            st.setGroup(DLSS_GROUP);
            dlssQualityTemplate = st;
            continue;
          }
          uiTemplates.add(st);
        } else if (st.getType() == SettingType.UI_SETTING_SCREEN_RESOLUTION
            && limitedUiSet.contains(SettingType.RENDERING_RESOLUTION)) {
          // The screen resolution template is held back so that it lands last, in
          // RESOLUTION_GROUP.
          st.setGroup(RESOLUTION_GROUP);
          resolutionTemplate = st;
        }
      }
      // Non-custom presets with an empty list add nothing here, so their settings come only from
      // the appended entries below.
      if (limitedUiSet.size() == 0 && isCustom) {
        uiTemplates.add(st);
      }
    }

    SettingTemplate fullScreenTemplate = null;
    // Only Wild Life Sustained shows FULLSCREEN. It is built from the run's boolean value rather
    // than from a preset template, with an empty allowedValues list, and only when the run
    // recorded that setting.
    if (test.getBenchmarkTestVersion().getTestAndPresetType().getBenchmarkTestFamily()
        == BenchmarkTestFamily.WILD_LIFE_SUSTAINED) {
      ConcreteSetting fullScreenSetting = runState.getSettingByType(SettingType.FULLSCREEN);
      if (fullScreenSetting != null) {
        fullScreenTemplate = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, SettingType.FULLSCREEN,
            new BooleanValue(fullScreenSetting.getBooleanValue(), true, false, ImmutableMultimap.<String,
                SelectableValue<Boolean>>builder().putAll("allowedValues", ImmutableList.of()).build()), ChangeBehaviour.NO_BEHAVIOUR);
        fullScreenTemplate.setGroup(OPTIONS_GROUP);
      }
    }

    // The appended order is fixed: DLSS version, output resolution, DLSS mode, backend, display
    // entries, fullscreen, then screen resolution. Example: a custom DLSS run on VERSION_3 lists
    // version, output resolution and mode after any templates already added.
    if (dlssVersionTemplate != null) {
      uiTemplates.add(dlssVersionTemplate);
    }

    if (dlssResolutionTemplate != null) {
      uiTemplates.add(dlssResolutionTemplate);
    }

    if (dlssQualityTemplate != null) {
      uiTemplates.add(dlssQualityTemplate);
    }

    if (backendTemplate != null) {
      uiTemplates.add(backendTemplate);
    }

    if (isValidDisplay(usedDisplay)) {
      for (UiSettingTemplate st : getDisplaySettings(usedDisplay, test.getTestAndPresetType().getBenchmarkTestFamily())) {
        uiTemplates.add(st);
      }
    }

    if (fullScreenTemplate != null) {
      uiTemplates.add(fullScreenTemplate);
    }

    if (resolutionTemplate != null) {
      uiTemplates.add(resolutionTemplate);
    }

    // Freezes the list so getSettings hands out an immutable view.
    this.settings = ImmutableList.copyOf(uiTemplates);

    // If the repository lookup, formula fetch or evaluation throws, nothing is added and
    // BenchmarkScore receives an empty state list.
    ImmutableList.Builder<VirtualMachineState> vm = ImmutableList.builder();
    try {
      ClasspathBenchmarkTestDefRepository testDefRepository = new ClasspathBenchmarkTestDefRepository();
      ScoreFormulas formulas = testDefRepository.findScoreFormulas(new BenchmarkTestKey(product, applicationVersion, this.testName));
      ScoreEvaluator evaluator = new ScoreEvaluator(EvaluationMode.STRICT);
      vm.addAll(evaluator.evaluate(runState, testDefRepository.getClass(), formulas.getPassFormula(), formulas.getWholeRunFormulas(), rawMonitoringData));
    } catch (Exception e) {
      // Trace level, so a failed recalculation is normally invisible in logs.
      log.trace("failed to recalculate scores", e);
    }
    this.scores = new BenchmarkScore(runState, testName, vm.build());
  }

  // Display settings of the used display; VRS tests also get their shading rate settings.
  private List<SimpleSettingTemplate> getDisplaySettings(UsedDisplay usedDisplay, BenchmarkTestFamily test) {
    // The display entries share a group with the family's other settings: VRS_GROUP_1 for VRS
    // tests, RENDERING_QUALITY_GROUP otherwise.
    String settingGroup = BenchmarkTestApiFamily.VRS_TESTS.contains(test) ? VRS_GROUP_1 : RENDERING_QUALITY_GROUP;

    ImmutableList.Builder<SimpleSettingTemplate> builder = new ImmutableList.Builder<>();
    // The three display entries need a non-empty GPU name and display id. The display label is the
    // name and display string joined by one space, and the boolean is turned into "true" or
    // "false" by string concatenation.
    if (!usedDisplay.getGpuName().isEmpty() && !usedDisplay.getDisplayId().isEmpty()) {
      builder.add(new SimpleSettingTemplate(
          settingGroup,
          "GPU_NAME",
          usedDisplay.getGpuName()));
      builder.add(new SimpleSettingTemplate(
          settingGroup,
          "DISPLAY_NAME",
          usedDisplay.getDisplayName() + " " + usedDisplay.getDisplayString()));
      builder.add(new SimpleSettingTemplate(
          settingGroup,
          "GPU_CONNECTED_TO_DISPLAY",
          usedDisplay.isAttachedToGpu() + ""));
    }
    // For VRS tests the shading-rate entries go into VRS_GROUP_2 even when the display id check
    // above failed. The tile size is added only when it is non-null.
    if (BenchmarkTestApiFamily.VRS_TESTS.contains(test)) {
      builder.add(new SimpleSettingTemplate(
          VRS_GROUP_2,
          "ADDITIONAL_SHADING_RATES_ENABLED",
          usedDisplay.isAdditionalShadingRatesEnabled() + ""));
      if (usedDisplay.getShadingRateImageTileSize() != null) {
        builder.add(new SimpleSettingTemplate(
            VRS_GROUP_2,
            "SHADING_RATE_IMAGE_TILE_SIZE",
            usedDisplay.getShadingRateImageTileSize() + ""));
      }
    }
    return builder.build();
  }

  public TestAndPresetType getTestName() {
    return this.testName;
  }

  public void setTestName(TestAndPresetType testName) {
    this.testName = testName;
  }

  public String getTestVersion() {
    return this.testVersion;
  }

  public void setTestVersion(String testVersion) {
    this.testVersion = testVersion;
  }

  public BenchmarkScore getScores() {
    return this.scores;
  }

  public void setScores(BenchmarkScore scores) {
    this.scores = scores;
  }

  public void setDevice(String device) {
    this.device = device;
  }

  public String getDevice() {
    return this.device;
  }

  public ImmutableList<UiSettingTemplate> getSettings() {
    return this.settings;
  }

  /**
   * Searches every DLC definition for the product and version for a provided test equal to tpt. If
   * several match, the last match wins because settings is overwritten. Returns an empty list when
   * the definitions are null, no test matches, or any step throws.
   */
  public ImmutableList<SettingTemplate> getSettingTemplatesFromRunState(
          TestAndPresetType tpt,
          List<ConcreteSetting> sourceSettings,
          Product product,
          Version version,
          DlssVersion dlssVersion) {
    ImmutableList<SettingTemplate> settings = ImmutableList.of();
    try {
      ClasspathBenchmarkTestDefRepository testDefRepository = new ClasspathBenchmarkTestDefRepository();
      ImmutableList<DlcDefinition> dlcDefinitions = testDefRepository.findDlcDefinitions(new ProductVersionKey(product, version));

      if (dlcDefinitions != null) {
        for (DlcDefinition dlcDefinition : dlcDefinitions) {
          for (DlcProvidedBenchmarkTest benchmarkTest : dlcDefinition.getProvidedBenchmarkTests()) {
            if (benchmarkTest.getBenchmarkTest() == tpt) {
              settings = getSettingTemplates(benchmarkTest, sourceSettings, product, version, dlssVersion);
            }
          }
        }
      }
    } catch (Exception ex) {
      log.trace("could not gather custom settings", ex);
    }

    return settings;
  }

  /**
   * Produces templates in passes whose order becomes the display order: accepted-group settings, a
   * synthetic resolution, backend, LIMIT_PASSING, then rendering-quality settings. A preset
   * template is included only when the run holds a concrete setting of its type. Lookup failures
   * propagate to the caller.
   */
  public ImmutableList<SettingTemplate> getSettingTemplates(
          DlcProvidedBenchmarkTest benchmarkTest,
          List<ConcreteSetting> sourceSettings,
          Product product,
          Version version,
          DlssVersion dlssVersion) {
    ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository();
    BenchmarkTest test = repository.get(new BenchmarkTestKey(new ProductVersionKey(product, version), benchmarkTest.getBenchmarkTest()));
    TestAndPresetType testAndPresetType = benchmarkTest.getBenchmarkTest();

    PresetTemplate presetTemplate = test.getPresetTemplate(testAndPresetType);
    ImmutableList.Builder<SettingTemplate> builder = ImmutableList.builder();

    List<SettingTemplate> allForPlatform = new ArrayList<>(presetTemplate.getSettings());
    // Sorting by orderIndex ascending makes every later pass follow the preset's own ordering.
    allForPlatform.sort((a, b) -> a.getOrderIndex() - b.getOrderIndex());

    ImmutableSet<String> acceptedSettingGroups = ImmutableSet.of(RESOLUTION_GROUP, OPTIONS_GROUP, CUSTOM_OPTIONS_GROUP,
      SERVERMARK_CLIENTS_GROUP, SERVERMARK_SCONLINE_GROUP, OUTPUT_RESOLUTION_GROUP, VRS_GROUP_1, VRS_GROUP_2, DLSS_GROUP);

    // The Farandole family skips this first pass, so its accepted-group settings never appear.
    if (testAndPresetType.getBenchmarkTestFamily() != BenchmarkTestFamily.FARANDOLE) {
      for (SettingTemplate st : allForPlatform) {
        ConcreteSetting realSetting = getSetting(st.getType(), sourceSettings);
        // Hidden, ungrouped and screen width or height templates are excluded; the screen size is
        // shown instead as the single combined resolution built below.
        if (realSetting != null && !st.isHidden() && st.getGroup() != null && acceptedSettingGroups.contains(st.getGroup()) &&
          !isResolutionSetting(st.getType())) {
          builder.add(createSettingTemplate(st, realSetting, dlssVersion));
        }
      }
    }

    // A missing setting gives 0. If SCREEN_WIDTH is absent, the height is derived at 16:9 from
    // RENDERING_RESOLUTION_WIDTH using integer division, which discards any SCREEN_HEIGHT.
    // Example: 2560 / 16 * 9 = 1440; 1366 gives 85 * 9 = 765.
    int width = getResolutionFromSetting(getSetting(SettingType.SCREEN_WIDTH, sourceSettings));
    int height = getResolutionFromSetting(getSetting(SettingType.SCREEN_HEIGHT, sourceSettings));
    if (width == 0) {
      width = getResolutionFromSetting(getSetting(SettingType.RENDERING_RESOLUTION_WIDTH, sourceSettings));
      height = width / 16 * 9;
    }
    // An array-valued resolution overrides both numbers, taken from elements 0 and 1. The first
    // one present wins, in this order: VR, DLSS output, VRS output, then RENDERING_RESOLUTION.
    if (getSetting(SettingType.VR_RENDERING_RESOLUTION, sourceSettings) != null) {
      ConcreteSetting resolution = getSetting(SettingType.VR_RENDERING_RESOLUTION, sourceSettings);
      Integer[] intArr = resolution.getIntegerArrayValue();
      width = intArr[0];
      height = intArr[1];
    } else if (getSetting(SettingType.DLSS_OUTPUT_RESOLUTION, sourceSettings) != null) {
      ConcreteSetting resolution = getSetting(SettingType.DLSS_OUTPUT_RESOLUTION, sourceSettings);
      Integer[] intArr = resolution.getIntegerArrayValue();
      width = intArr[0];
      height = intArr[1];
    } else if (getSetting(SettingType.VRS_OUTPUT_RESOLUTION, sourceSettings) != null) {
      ConcreteSetting resolution = getSetting(SettingType.VRS_OUTPUT_RESOLUTION, sourceSettings);
      Integer[] intArr = resolution.getIntegerArrayValue();
      width = intArr[0];
      height = intArr[1];
    } else if (getSetting(SettingType.RENDERING_RESOLUTION, sourceSettings) != null) {
      ConcreteSetting resolution = getSetting(SettingType.RENDERING_RESOLUTION, sourceSettings);
      Integer[] intArr = resolution.getIntegerArrayValue();
      width = intArr[0];
      height = intArr[1];
    }
    DisplayResolution currentResolution = new DisplayResolution(width, height);
    // A resolution entry is added only when both dimensions are non-zero. Its value is the JSON
    // form, with one selectable option labelled by toFlairString.
    if (currentResolution.getWidth() != 0 && currentResolution.getHeight() != 0) {
      String resolutionValue = currentResolution.toJson();
      SettingTemplate resolutionSetting = new SettingTemplate(
            SettingClassifier.USER_EDITABLE_REGULAR,
            SettingType.UI_SETTING_SCREEN_RESOLUTION,
            new TextValue(
                resolutionValue,
                false,
              ImmutableList.of(
                  new SelectableValue(
                      resolutionValue,
                      null,
                      currentResolution.toFlairString())
            )), ChangeBehaviour.NO_BEHAVIOUR, false,
            RENDERING_QUALITY_GROUP, 0, null, null, false);
      builder.add(resolutionSetting);
    }

    if (getSetting(SettingType.BACKEND, sourceSettings) != null) {
      ConcreteSetting backendSetting = getSetting(SettingType.BACKEND, sourceSettings);
      // Only an exact, case-sensitive "dx12" shows as "DX12"; every other backend string shows as
      // "Vulkan".
      String value = backendSetting.getStringValue().equals("dx12") ? "DX12" : "Vulkan";
      SettingTemplate backendTemplate = new SettingTemplate(
        SettingClassifier.USER_EDITABLE_REGULAR,
        SettingType.BACKEND,
        new TextValue(
          value,
          false,
          ImmutableList.of(new SelectableValue(value, null, value)
          )), ChangeBehaviour.NO_BEHAVIOUR, false,
        RENDERING_QUALITY_GROUP, 0, null, null, false);
      builder.add(backendTemplate);
    }

    // LIMIT_PASSING settings are added here for every family except the ServerMark VDI ones.
    if (testAndPresetType.getBenchmarkTestFamily() != BenchmarkTestFamily.SERVERMARK_VDI_VMWARE_BENCHMARK &&
      testAndPresetType.getBenchmarkTestFamily() != BenchmarkTestFamily.SERVERMARK_VDI_UNIVERSAL_BENCHMARK) {
      for (SettingTemplate st : allForPlatform) {
        ConcreteSetting realSetting = getSetting(st.getType(), sourceSettings);
        // LIMIT_PASSING templates are taken whatever their hidden flag or group.
        if (realSetting != null && realSetting.getType() == SettingType.LIMIT_PASSING) {
          builder.add(createSettingTemplate(st, realSetting, dlssVersion));
        }
      }
    }

    for (SettingTemplate st : allForPlatform) {
      ConcreteSetting realSetting = getSetting(st.getType(), sourceSettings);
      // This last pass places rendering-quality and DXR rendering-quality settings after
      // everything else, again skipping hidden and screen width or height templates.
      if (realSetting != null && !st.isHidden() && st.getGroup() != null &&
        (st.getGroup().equals(RENDERING_QUALITY_GROUP) || st.getGroup().equals(DXR_RENDERING_QUALITY_GROUP)) &&
        !isResolutionSetting(st.getType())) {
        builder.add(createSettingTemplate(st, realSetting, dlssVersion));
      }
    }

    return builder.build();
  }

  private boolean isResolutionSetting(SettingType type) {
    return (type == SettingType.SCREEN_HEIGHT || type == SettingType.SCREEN_WIDTH);
  }

  private SettingTemplate createSettingTemplate(SettingTemplate st, ConcreteSetting realSetting, DlssVersion dlssVersion) {
    // Writes the run's value into a copy of the preset's value set and builds a new template,
    // leaving the preset's template untouched.
    ValueSet newValueSet = st.getValueSet().copy();
    ValuePrototype vp = st.getValuePrototype();
    // DLSS_MODE is parsed as an integer whatever its prototype, because DlssQuality maps integer
    // workload values.
    if (realSetting.getType() == SettingType.DLSS_MODE) {
      vp = ValuePrototype.INTEGER;
    }
    Object numberValue = getNumberValue(vp, realSetting.getStringValue());
    if (numberValue != null) {
      if (realSetting.getType() == SettingType.COLOR_SATURATION) {
        // Color saturation is stored as a fraction and shown scaled by 100. Example: "0.5" with a
        // FLOAT prototype becomes 50.0.
        newValueSet.trySet(100d * (Double)numberValue);
      } else if (realSetting.getType() == SettingType.DLSS_MODE) {
        newValueSet.trySet(DlssQuality.getUiValueFromWorkloadValue(dlssVersion, (Integer)numberValue));
      } else if (realSetting.getType() == SettingType.XESS_QUALITY_SETTING) {
        newValueSet.trySet(XessQuality.getUiValueFromWorkloadValue((Integer)numberValue));
      } else {
        newValueSet.trySet(numberValue);
      }
    } else if (realSetting.getType() == SettingType.XESS_QUALITY_SETTING) {
      // Non-numeric XeSS values, for example with a prototype that is neither INTEGER nor FLOAT,
      // fall back to the setting's integer value for the mapping.
      newValueSet.trySet(XessQuality.getUiValueFromWorkloadValue(realSetting.getIntValue()));
    } else {
      newValueSet.trySetString(realSetting.getStringValue());
    }
    // The result always has NO_BEHAVIOUR and the same false flags as the synthetic templates, and
    // it keeps the source template's group, order, variant and validator.
    SettingTemplate template = new SettingTemplate(st.getSettingClassifier(), st.getType(), newValueSet, ChangeBehaviour.NO_BEHAVIOUR, false,
      st.getGroup(), st.getOrderIndex(), st.getVariant(), st.getValidator(), false);
    // Units are copied only when the run's units string is non-empty.
    if (realSetting.getUnits().length() > 0) template.setUnits(realSetting.getUnits());
    return template;
  }

  /**
   * Tries an integer parse first, then a double parse. The result is an Integer for INTEGER
   * prototypes and a Double for FLOAT, so "2.5" gives 2 under INTEGER. A string that cannot be
   * parsed, a null string or any other prototype yields null.
   */
  private Object getNumberValue(ValuePrototype type, String settingString) {
    Object number = null;
    try {
      number = Integer.parseInt(settingString);
    } catch (Exception e) {
      try {
        number = Double.parseDouble(settingString);
      } catch (Exception ignore) {
      }
    }
    if (number != null) {
      switch (type) {
        case INTEGER:
          return ((Number) number).intValue();
        case FLOAT:
          return ((Number) number).doubleValue();
      }
    }
    return null;
  }

  private int getResolutionFromSetting(ConcreteSetting setting) {
    // 0 stands for "not recorded" and triggers the width fallback in getSettingTemplates.
    return setting != null ? setting.getIntValue() : 0;
  }

  public UiStorageDevice getStorageDevice() {
    return this.storageDevice;
  }

  public void setStorageDevice(UiStorageDevice storageDevice) {
    this.storageDevice = storageDevice;
  }

  private ConcreteSetting getSetting(SettingType type, List<ConcreteSetting> sourceSettings) {
    // Linear scan that returns the first setting of the given type; duplicates after it are
    // ignored. Returns null when none exists.
    for (ConcreteSetting cs : sourceSettings) {
      if (cs.getType() == type) {
        return cs;
      }
    }
    return null;
  }
}
