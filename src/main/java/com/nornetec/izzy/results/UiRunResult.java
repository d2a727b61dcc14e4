/*
 * Builds a JSON-serializable summary of one benchmark run from a BenchmarkRunState. The run-state
 * constructor reads the run id, notes, start and end times, version and workload platform from the
 * application info. It moves the used GPU to the front of the system info, describes the used
 * display when a GPU-selecting test ran, creates one UiResult per selected test, and gathers the
 * visible workload outputs without duplicates. Its steps depend on order: usedDisplay, info and
 * productVersion must be set before addResultsToRun reads them. The other constructors and setters
 * take values directly, and equals and hashCode compare a fixed subset of the fields.
 */
package com.nornetec.izzy.results;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadPlatformType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.izzy.results.systeminfo.DisplayDevice;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.nornetec.izzy.utils.DataUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiRunResult {

  /**
   * Written and read through the JsonUtil offset serializers, so the value keeps its UTC offset in
   * JSON; the same holds for runEnd.
   */
  private @Nonnull @JsonSerialize(using = JsonUtil.OffsetDateTimeSerializer.class)
  @JsonDeserialize(using = JsonUtil.OffsetDateTimeDeserializer.class) DateTime runStart;
  private @Nonnull @JsonSerialize(using = JsonUtil.OffsetDateTimeSerializer.class)
  @JsonDeserialize(using = JsonUtil.OffsetDateTimeDeserializer.class) DateTime runEnd;
  /**
   * Set only by the value constructors or the setter; the run-state constructor never assigns it.
   */
  private @Nonnull String duration;
  private @Nonnull String uiVersion;
  private @Nonnull String systemInfoVersion;
  private @Nonnull ImmutableList<UiResult> results;
  private @Nonnull SystemInfo systemInfo;
  private @Nonnull String benchmarkRunId;
  private @Nonnull String workload;
  private @Nullable String nameNotes;
  private @Nullable String descriptionNotes;
  private @Nullable BenchmarkRunError benchmarkRunError;
  private @Nonnull ImmutableList<AdditionalOutput> additionalOutputs = ImmutableList.of();
  /**
   * allowRerun starts false and changes only through its setter; useNewUi is set by
   * checkNightRaidStressTestResult, and isEmulatedWorkload is set by the run-state constructor.
   */
  private boolean isEmulatedWorkload, allowRerun = false, useNewUi;
  private int id;
  private String name, descr, installId;
  /**
   * Null unless the run contained a test from a GPU-selector family; it is handed to every
   * UiResult built in addResultsToRun.
   */
  private @Nullable UsedDisplay usedDisplay;

  /**
   * Final and left out of JSON; addResultsToRun reads the application name from it, so it must be
   * non-null before that call.
   */
  @JsonIgnore final @Nullable ApplicationInfo info;
  /**
   * Excluded from JSON on both the field and its getter; every UiResult built from this run
   * receives it.
   */
  @JsonIgnore private Version productVersion;

  /**
   * Left out of the JSON when null; every constructor leaves it null, and only
   * setServermarkSystemInfo fills it.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL) private @Nullable SystemInfoServermark systemInfoServermark;

  @JsonIgnore
  private static final Logger log = LoggerFactory.getLogger(UiResult.class);

  /**
   * Leaves every field at its default and fixes info to null; addResultsToRun needs info, so it
   * cannot be called on instances made this way.
   */
  public UiRunResult() {
    info = null;
  }

  public UiRunResult(BenchmarkRunState runState, SystemInfo systemInfo, ImmutableMap<String, ImmutableList<Double>> rawMonitoringData) {

    // Falls back to an empty string when the application info has no run id item, so this field is
    // never null on this path.
    this.benchmarkRunId = runState.getApplicationInfo().existInfoItem(InfoItemType.BENCHMARK_RUN_ID) ? runState.getApplicationInfo().getInfoItem
        (InfoItemType.BENCHMARK_RUN_ID).getValue() : "";
    // The two notes stay null, not empty, when the user did not set them.
    if (runState.getApplicationInfo().existInfoItem(InfoItemType.USERSETTING_NAME)) {
      this.nameNotes = runState.getApplicationInfo().getInfoItem(InfoItemType.USERSETTING_NAME).getValue();
    }
    if (runState.getApplicationInfo().existInfoItem(InfoItemType.USERSETTING_DESCRIPTION)) {
      this.descriptionNotes = runState.getApplicationInfo().getInfoItem(InfoItemType.USERSETTING_DESCRIPTION).getValue();
    }

    getDeviceSettingValue(runState);
    // Store and then sort gpus
    ConcreteSetting adapterLuid = runState.getSettingByType(SettingType.USED_ADAPTER_LUID);
    // The USED_ADAPTER_LUID setting takes priority, and ADAPTER_LUID is used only when it is
    // absent.
    if (adapterLuid == null) {
      adapterLuid = runState.getSettingByType(SettingType.ADAPTER_LUID);
    }
    if (adapterLuid != null && !adapterLuid.getStringValue().isEmpty()) {
      // Mutates the SystemInfo passed in by the caller, so the caller's object also sees the
      // reordered GPU list; this happens before createUsedDisplay scans the same list.
      systemInfo.setGpu(this.sortGpus(adapterLuid.getStringValue(), systemInfo.getGpu()));
    }

    // Get used display
    final boolean isRunWithGpuSelected = runState
        .getTests()
        .stream()
        .anyMatch(tpt -> BenchmarkTestApiFamily.TESTS_WITH_GPU_SELECTOR.contains(tpt.getBenchmarkTestFamily()));
    if (isRunWithGpuSelected) {
      // Must run before addResultsToRun, because each UiResult is built with the usedDisplay
      // value.
      usedDisplay = createUsedDisplay(runState, systemInfo);
    }

    // Assigned before addResultsToRun, which reads it through getInfo().
    this.info = runState.getApplicationInfo();

    final InfoItem startInfoItem = info.getInfoItem(InfoItemType.BENCHMARK_START_TIME);
    final InfoItem endInfoItem = info.getInfoItem(InfoItemType.BENCHMARK_FINISH_TIME);
    final InfoItem workloadPlatformInfoItem = info.getInfoItem(InfoItemType.WORKLOAD_PLATFORM);
    String workloadPlatformValue = "";

    if (workloadPlatformInfoItem != null) {
      workloadPlatformValue = workloadPlatformInfoItem.getValue();
    }
    // Either time may be missing. A missing one copies the other, and if both are missing both
    // fields stay null.
    DateTime start = parseDate(startInfoItem);
    DateTime end = parseDate(endInfoItem);

    if (start == null) {
      start = end;
    }

    if (end == null) {
      end = start;
    }

    // Precondition: the application info carries an APPLICATION_VERSION item; productVersion must
    // be set here because addResultsToRun passes it to every UiResult.
    Version version = new Version(info.getInfoItem(InfoItemType.APPLICATION_VERSION).getValue());
    this.productVersion = version;
    this.runStart = start;
    this.runEnd = end;
    this.uiVersion = "v" + version;
    this.systemInfoVersion = "v" + systemInfo.getVersion();
    this.systemInfo = systemInfo;
    this.systemInfoServermark = null;
    // Emulated means the product version string ends in "ARM" while the workload platform resolves
    // to X86; an empty or unknown platform value gives false.
    this.isEmulatedWorkload =
        uiVersion.endsWith("ARM") && WorkloadPlatformType.findWorkloadPlatformTypeByValue(workloadPlatformValue) == WorkloadPlatformType.X86;
    // Runs after usedDisplay, info and productVersion are set, since result creation reads all
    // three.
    addResultsToRun(runState, systemInfo, rawMonitoringData);

    checkNightRaidStressTestResult(runState);

    final ImmutableList.Builder<AdditionalOutput> outputBuilder = new ImmutableList.Builder<>();

    for (Workload workload : runState.getAllWorkloads()) {
      for (WorkloadResult result : workload.getResults()) {
        // Each output is keyed by its workload type name, and an equal AdditionalOutput already in
        // the builder is skipped, so the first occurrence is kept in encounter order.
        for (WorkloadOutput output : getVisibleWorkloadOutputs(result.getOutputs())) {
          final AdditionalOutput additionalOutput = new AdditionalOutput(workload.getType().getName(), output);
          if (!outputBuilder.build().contains(additionalOutput)) {
            outputBuilder.add(new AdditionalOutput(workload.getType().getName(), output));
          }
        }
      }
    }

    // After this loop the field holds the last error in the list, and it keeps its previous value
    // when the list is empty.
    for (BenchmarkRunError runError : runState.getRunErrors()) {
      this.benchmarkRunError = runError;
    }
    this.additionalOutputs = outputBuilder.build();
  }

  /**
   * Keeps every output except the storage, volume, original power scheme, unknown and extra-file
   * types, and preserves the input order.
   */
  private List<WorkloadOutput> getVisibleWorkloadOutputs(List<WorkloadOutput> outputs) {
    return outputs
        .stream()
        .filter(
            o -> o.getType() != OutputItemType.STORAGE_PATH &&
                o.getType() != OutputItemType.STORAGE_DRIVE &&
                o.getType() != OutputItemType.STORAGE_DRIVE_NAME &&
                o.getType() != OutputItemType.VOLUME_PATH &&
                o.getType() != OutputItemType.VOLUME_NAME &&
                o.getType() != OutputItemType.VOLUME_SERIAL &&
                o.getType() != OutputItemType.VOLUME_FLAGS &&
                o.getType() != OutputItemType.VOLUME_MAX_COMPONENT_LENGTH &&
                o.getType() != OutputItemType.VOLUME_FILESYSTEM &&
                o.getType() != OutputItemType.ORIGINAL_POWER_SCHEME_NAME &&
                o.getType() != OutputItemType.UNKNOWN &&
                o.getType() != OutputItemType.EXTRA_FILE
        )
        .collect(Collectors.toList());
  }

  /**
   * Copies the arguments as given. usedDisplay and benchmarkRunError are not set, the three
   * boolean flags stay false, and systemInfoServermark stays null.
   */
  public UiRunResult(
      Version productVersion, DateTime runStart,
      DateTime runEnd, String duration, String uiVersion, String systemInfoVersion,
      ImmutableList<UiResult> results, SystemInfo systemInfo, String benchmarkRunId, String workload,
      @Nullable String nameNotes, @Nullable String descriptionNotes, ImmutableList<AdditionalOutput> additionalOutputs, @Nullable ApplicationInfo info, String name,
      String descr
  ) {
    this.productVersion = productVersion;
    this.runStart = runStart;
    this.runEnd = runEnd;
    this.duration = duration;
    this.uiVersion = uiVersion;
    this.systemInfoVersion = systemInfoVersion;
    this.results = results;
    this.systemInfo = systemInfo;
    this.systemInfoServermark = null;
    this.benchmarkRunId = benchmarkRunId;
    this.workload = workload;
    this.nameNotes = nameNotes;
    this.descriptionNotes = descriptionNotes;
    this.additionalOutputs = additionalOutputs;
    this.info = info;
    this.name = name;
    this.descr = descr;
  }

  public UiRunResult(
      Version productVersion, DateTime runStart,
      DateTime runEnd, String uiVersion, String systemInfoVersion, ImmutableList<UiResult> results,
      SystemInfo systemInfo, String benchmarkRunId, String workload, @Nullable String nameNotes,
      @Nullable String descriptionNotes, ImmutableList<AdditionalOutput> additionalOutputs,
      @Nullable ApplicationInfo info, String name, String descr
  ) {
    // Delegates with an empty duration.
    this(productVersion, runStart, runEnd, "", uiVersion, systemInfoVersion, results, systemInfo, benchmarkRunId, workload,
        nameNotes, descriptionNotes, additionalOutputs, info, name, descr
    );
  }

  public void setAllowRerun(boolean allow) {
    allowRerun = allow;
  }

  public boolean getAllowRerun() {
    return this.allowRerun;
  }

  // Get FPS vs Score result toggle
  private void checkNightRaidStressTestResult(BenchmarkRunState runState) {

    boolean useFpsResult = false;
    if (runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST) ||
        runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.TIME_SPY_STRESS_TEST) ||
        runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST)) {
      WorkloadSet workloadSet;
      // An empty set list, or a first set with no workloads, leaves useFpsResult false.
      if (runState.getSets().size() > 0) {
        workloadSet = runState.getSets().get(0);

        if (workloadSet.getWorkloads().size() > 0) {
          Workload workload = workloadSet.getWorkloads().get(0);
          if (workload.getResults().size() > 1) {
            useFpsResult = true;
          } else if (workload.getResults().size() > 0 && workload.getResults().get(0).getPrimaryResultItem() != null) {
            useFpsResult = workload.getResults().get(0).getPrimaryResultItem().getValue() > 0;
          }
        }
      }
    }
    this.useNewUi = useFpsResult || runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.SPEED_WAY_STRESS_TEST);
  }

  /**
   * Used display things
   */
  private UsedDisplay createUsedDisplay(BenchmarkRunState runState, SystemInfo systemInfo) {

    long adapterLuid = 0;
    String displayId = "Unknown";
    ConcreteSetting adapterName = runState.getSettingByType(SettingType.ADAPTER_NAME);
    ConcreteSetting displayName = runState.getSettingByType(SettingType.DISPLAY_NAME);
    ConcreteSetting displaystring = runState.getSettingByType(SettingType.DISPLAY_STRING);

    ConcreteSetting adapterLuidSetting = runState.getSettingByType(SettingType.USED_ADAPTER_LUID);
    // As in the constructor, USED_ADAPTER_LUID is preferred over ADAPTER_LUID.
    if (adapterLuidSetting == null) {
      adapterLuidSetting = runState.getSettingByType(SettingType.ADAPTER_LUID);
    }
    if (adapterLuidSetting != null && !adapterLuidSetting.getStringValue().isEmpty()) {
      try {
        adapterLuid = Long.parseLong(adapterLuidSetting.getStringValue());
      } catch (Exception e) {
      }
    }

    ConcreteSetting displayIdSetting = runState.getSettingByType(SettingType.DISPLAY_ID);
    // DISPLAY_ID is preferred, and PRESENT_DISPLAY is used only when it is absent.
    if (displayIdSetting == null) {
      displayIdSetting = runState.getSettingByType(SettingType.PRESENT_DISPLAY);
    }
    if (displayIdSetting != null) {
      displayId = displayIdSetting.getStringValue();
    }
    String adapterNameString = "";
    String displayNameString = "";
    String displayStringString = "";
    String displayIdString = "";

    // When all three name settings exist they are used directly and the display id string becomes
    // a single space; otherwise the names are looked up in the system's GPU and display lists.
    if (adapterName != null && displayName != null && displaystring != null) {
      adapterNameString = adapterName.getStringValue();
      displayNameString = displayName.getStringValue();
      displayStringString = displaystring.getStringValue();
      displayIdString = " ";
    } else {
      // If several GPUs or displays match, the last one scanned wins; with no match the strings
      // stay empty.
      for (GraphicsProcessingUnit gpu : systemInfo.getGpu()) {
        if (gpu.hasLuid(adapterLuid)) {
          adapterNameString = gpu.getName();
        }
        for (DisplayDevice device : gpu.getDisplays()) {
          if (device.getDeviceId().equals(displayId)) {
            displayNameString = device.getDeviceName();
            displayStringString = device.getDeviceString();
            displayIdString = device.getDeviceId();
          }
        }
      }
    }

    boolean requestAdditionalShadingRate = false;
    ConcreteSetting additionalShadingRateSetting = runState.getSettingByType(SettingType.ADDITIONAL_SHADING_RATES_ENABLED);
    if (additionalShadingRateSetting != null) {
      requestAdditionalShadingRate = additionalShadingRateSetting.getBooleanValue();
    }
    // Stays null when the info item is missing or its value is not an integer.
    Integer imageTileSize = null;
    InfoItem imageTileSizeInfoItem = runState.getApplicationInfo().getInfoItem(InfoItemType.SHADING_RATE_IMAGE_TILE_SIZE);
    if (imageTileSizeInfoItem != null) {
      try {
        imageTileSize = Integer.parseInt(imageTileSizeInfoItem.getValue());
      } catch (Exception e) {
      }
    }

    Boolean displayConnectedToUsedGpu = false;
    InfoItem displayConnectedToGpuInfoItem = runState.getApplicationInfo().getInfoItem(InfoItemType.DISPLAY_CONNECTED_TO_GPU);
    if (displayConnectedToGpuInfoItem != null) {
      try {
        // Any value other than "true" in any letter case yields false.
        displayConnectedToUsedGpu = Boolean.parseBoolean(displayConnectedToGpuInfoItem.getValue());
      } catch (Exception e) {
      }
    }

    return new UsedDisplay(
        adapterNameString, displayNameString, displayStringString, displayIdString, displayConnectedToUsedGpu,
        requestAdditionalShadingRate, imageTileSize
    );
  }

  /**
   * Stable partition: GPUs with the wanted LUID come first, then the rest, each group in its
   * original order. For example, [A, B, C] with B matching becomes [B, A, C]. An unparsable LUID
   * is logged and 0 is searched for instead.
   */
  private ImmutableList<GraphicsProcessingUnit> sortGpus(String luid, List<GraphicsProcessingUnit> gpus) {
    ImmutableList.Builder<GraphicsProcessingUnit> sortedList = ImmutableList.<GraphicsProcessingUnit>builder();
    long tempLuid = 0;
    try {
      tempLuid = Long.parseLong(luid);
    } catch (Exception e) {
      log.error("Adapter luid has a non valid value {}", luid);
    }
    final long luidToFind = tempLuid;
    gpus.stream().forEach(gpu -> {
      if (gpu.hasLuid(luidToFind)) {
        sortedList.add(gpu);
      }
    });
    gpus.stream().forEach(gpu -> {
      if (!gpu.hasLuid(luidToFind)) {
        sortedList.add(gpu);
      }
    });
    return sortedList.build();
  }

  /**
   * Parse run start, end from info items
   *
   * @param infoItem
   *
   * @return date
   */
  private DateTime parseDate(InfoItem infoItem) {
    // A null item gives null, which the constructor resolves by copying the other endpoint.
    if (infoItem == null) {
      return null;
    }
    String value = infoItem.getValue();

    // Truncate to .ss
    value = value.replaceAll("\\.\\d+", "");

    try {
      DateTimeFormatter tzFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

      // First tries a form with an offset such as "+02:00" or "Z"; the Joda DateTime keeps that
      // same fixed offset as its zone.
      ZonedDateTime local = ZonedDateTime.parse(value, tzFormatter);

      return new DateTime(local.toEpochSecond() * 1000, DateTimeZone.forOffsetMillis(1000 * local.getOffset().getTotalSeconds()));
    } catch (Exception e) {
      // Without an offset the time is read in the JVM default zone, and the result uses Joda's
      // default zone; if this parse also fails, the exception leaves the constructor.
      DateTimeFormatter tzFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

      LocalDateTime local = LocalDateTime.parse(value, tzFormatter);

      return new DateTime(local.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000);
    }
  }

  /**
   * Get device (name) setting value from running workloads
   *
   * @return String device name
   */
  public String getDeviceSettingValue(BenchmarkRunState runState) {
    // Among workloads, the last DEVICE_NAME setting wins and the first REFRESH_RATE setting wins.
    String device = "";
    ConcreteSetting refreshRate = null;

    for (Workload workload : runState.getAllWorkloads()) {
      ConcreteSetting deviceSetting = workload.getSettingByType(SettingType.DEVICE_NAME);
      if (deviceSetting != null) {
        device = deviceSetting.getStringValue();
      }
      if (refreshRate == null) {
        refreshRate = workload.getSettingByType(SettingType.REFRESH_RATE);
      }
    }

    if (refreshRate != null && !refreshRate.getStringValue().isEmpty()) {
      // The rate is rounded to a whole number, so "Panel" with 59.94 becomes "Panel (60 Hz)"; with
      // no device name the result starts with a space.
      device = String.format(Locale.ROOT, "%s (%.0f Hz)", device, refreshRate.getFloatValue());
    }
    return device;
  }

  public void addResultsToRun(BenchmarkRunState runState, SystemInfo systemInfo, ImmutableMap<String, ImmutableList<Double>> rawMonitoringData) {

    final ImmutableList.Builder<UiResult> resultsBuilder = new ImmutableList.Builder<>();

    // getInfo() must be non-null here, which holds only on the run-state constructor path.
    Product product = Product.parseName(getInfo().getInfoItem(InfoItemType.APPLICATION_NAME).getValue());
    String deviceName = getDeviceSettingValue(runState);

    // One storage device object is computed once and shared by every result.
    UiStorageDevice st = DataUtil.getStorageDevice(runState, systemInfo);

    // Only tests marked selected-to-run become results, each in list order.
    runState
        .getBenchmarkTestInfoItems()
        .stream()
        .filter(BenchmarkTestInfoItem::isSelectedToRun)
        .forEach(benchmarkTestInfoItem -> {
          try {
            UiResult result =
                new UiResult(runState, usedDisplay, product, getProductVersion(), benchmarkTestInfoItem, rawMonitoringData);
            result.setDevice(deviceName);
            result.setStorageDevice(st);
            resultsBuilder.add(result);
          } catch (Throwable t) {
            log.trace("failed to create UiResult", t);
          }
        });
    // Replaces any previous results instead of appending to them.
    setResults(resultsBuilder.build());
  }

  public @Nonnull DateTime getRunStart() {
    return runStart;
  }

  public void setRunStart(@Nonnull DateTime runStart) {
    this.runStart = runStart;
  }

  public @Nonnull DateTime getRunEnd() {
    return runEnd;
  }

  public void setRunEnd(@Nonnull DateTime runEnd) {
    this.runEnd = runEnd;
  }

  public @Nonnull String getDuration() {
    return duration;
  }

  public void setDuration(@Nonnull String duration) {
    this.duration = duration;
  }

  public @Nonnull String getUiVersion() {
    return uiVersion;
  }

  public void setUiVersion(@Nonnull String uiVersion) {
    this.uiVersion = uiVersion;
  }

  public @Nonnull String getSystemInfoVersion() {
    return systemInfoVersion;
  }

  public void setSystemInfoVersion(@Nonnull String systemInfoVersion) {
    this.systemInfoVersion = systemInfoVersion;
  }

  public @Nonnull ImmutableList<UiResult> getResults() {
    return results;
  }

  public void setResults(@Nonnull ImmutableList<UiResult> results) {
    this.results = results;
  }

  public @Nonnull SystemInfo getSystemInfo() {
    return systemInfo;
  }

  public void setSystemInfo(@Nonnull SystemInfo systemInfo) {
    this.systemInfo = systemInfo;
  }

  /**
   * The only way to give this field a non-null value, since every constructor sets it to null.
   */
  public void setServermarkSystemInfo(@Nonnull SystemInfoServermark systemInfoServermark) {
    this.systemInfoServermark = systemInfoServermark;
  }

  public @Nullable SystemInfoServermark getSystemInfoServermark() {
    return systemInfoServermark;
  }

  public @Nonnull String getBenchmarkRunId() {
    return benchmarkRunId;
  }

  public void setBenchmarkRunId(@Nonnull String benchmarkRunId) {
    this.benchmarkRunId = benchmarkRunId;
  }

  public @Nonnull String getWorkload() {
    return workload;
  }

  public @Nullable String getNameNotes() {
    return nameNotes;
  }

  public @Nullable String getDescriptionNotes() {
    return descriptionNotes;
  }

  public void setWorkload(@Nonnull String workload) {
    this.workload = workload;
  }

  public void setNameNotes(@Nullable String nameNotes) {
    this.nameNotes = nameNotes;
  }

  public void setDescriptionNotes(@Nullable String descriptionNotes) {
    this.descriptionNotes = descriptionNotes;
  }

  public boolean isEmulatedWorkload() {
    return isEmulatedWorkload;
  }

  public @Nonnull ImmutableList<AdditionalOutput> getAdditionalOutputs() {
    return additionalOutputs;
  }

  public void setAdditionalOutputs(@Nonnull ImmutableList<AdditionalOutput> additionalOutputs) {
    this.additionalOutputs = additionalOutputs;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return this.descr;
  }

  public void setDescription(String descr) {
    this.descr = descr;
  }

  @JsonIgnore
  public @Nullable ApplicationInfo getInfo() {
    return info;
  }

  @JsonIgnore
  public Version getProductVersion() {
    return productVersion;
  }

  public void setProductVersion(Version productVersion) {
    this.productVersion = productVersion;
  }

  public void setBenchmarkRunError(BenchmarkRunError error) {
    this.benchmarkRunError = error;
  }

  public BenchmarkRunError getBenchmarkRunError() {
    return this.benchmarkRunError;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public void setInstallId(String installId) {
    this.installId = installId;
  }

  public String getInstallId() {
    return this.installId;
  }

  /**
   * False unless the run-state constructor set it through checkNightRaidStressTestResult.
   */
  public boolean isUseNewUi() {
    return useNewUi;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UiRunResult that = (UiRunResult) o;
    // Compares fifteen fields. The three boolean flags, id, name, description, installId,
    // usedDisplay and benchmarkRunError are ignored, so runs differing only in those are equal.
    return Objects.equals(runStart, that.runStart) &&
        Objects.equals(runEnd, that.runEnd) &&
        Objects.equals(duration, that.duration) &&
        Objects.equals(uiVersion, that.uiVersion) &&
        Objects.equals(systemInfoVersion, that.systemInfoVersion) &&
        Objects.equals(results, that.results) &&
        Objects.equals(systemInfo, that.systemInfo) &&
        Objects.equals(benchmarkRunId, that.benchmarkRunId) &&
        Objects.equals(workload, that.workload) &&
        Objects.equals(nameNotes, that.nameNotes) &&
        Objects.equals(descriptionNotes, that.descriptionNotes) &&
        Objects.equals(additionalOutputs, that.additionalOutputs) &&
        Objects.equals(info, that.info) &&
        Objects.equals(productVersion, that.productVersion) &&
        Objects.equals(systemInfoServermark, that.systemInfoServermark);
  }

  @Override
  public int hashCode() {
    // Hashes the same fifteen fields that equals compares, so equal objects have equal hash codes.
    return Objects.hash(
        runStart, runEnd, duration, uiVersion, systemInfoVersion, results, systemInfo,
        benchmarkRunId, workload, nameNotes, descriptionNotes, additionalOutputs, info,
        productVersion, systemInfoServermark
    );
  }
}
