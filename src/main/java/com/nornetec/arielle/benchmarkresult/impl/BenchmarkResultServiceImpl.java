/*
 * Builds a BenchmarkResult view model from a parsed result package: hardware details, the header
 * and overall score, per-pass formatted scores filtered by the config, run details such as date,
 * duration and id, settings, and OpenCL or encoder device rows. extractBenchmarkResult drives the
 * whole process. It first reduces the raw monitoring series to a ClockData of peak GPU and CPU
 * clocks. The system-info section then compares those peaks with the clocks reported in the system
 * info XML and shows the larger one. Small private helpers turn strings into numbers or display
 * text and give 0, "" or "N/A" when parsing fails instead of letting the exception escape.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import static com.nornetec.arielle.model.testdb.TestDb.findResultTypeByTestAndLevel;
import static com.nornetec.arielle.model.testdb.TestDb.findResultTypes;
import static com.nornetec.arielle.model.types.InfoItemType.APPLICATION_VERSION;
import static com.nornetec.arielle.model.types.InfoItemType.BENCHMARK_FINISH_TIME;
import static com.nornetec.arielle.model.types.InfoItemType.BENCHMARK_RUN_ID;
import static com.nornetec.arielle.model.types.InfoItemType.BENCHMARK_START_TIME;
import static com.nornetec.arielle.model.types.InfoItemType.LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME;
import static com.nornetec.arielle.model.types.InfoItemType.PHOTOEDITING_OPENCL_11_DEVICE_NAME;
import static com.nornetec.arielle.model.types.InfoItemType.RESULT_ID;
import static com.nornetec.arielle.model.types.InfoItemType.USERSETTING_DESCRIPTION;
import static com.nornetec.arielle.model.types.InfoItemType.USERSETTING_NAME;
import static com.nornetec.arielle.model.types.InfoItemType.VIDEOCHAT2_OPENCL_11_DEVICE_NAME;
import static com.nornetec.arielle.model.types.InfoItemType.VIDEOCHAT_OPENCL_11_DEVICE_NAME;
import static com.nornetec.arielle.model.types.InfoItemType.VIDEOEDITING4K1_OPENCL_12_DEVICE_NAME;
import static com.nornetec.arielle.model.types.InfoItemType.VIDEOEDITING_OPENCL_12_DEVICE_NAME;
import static com.nornetec.arielle.model.types.InfoItemType.VIDEOGROUPCHAT2_OPENCL_11_DEVICE_NAME;
import static com.nornetec.arielle.model.types.InfoItemType.VIDEOGROUPCHAT_OPENCL_11_DEVICE_NAME;
import static com.nornetec.arielle.model.types.ResultLevelType.OVERALL;
import static com.nornetec.arielle.model.types.internal.Unit.UNITLESS;
import static com.nornetec.arielle.util.DateUtils.nornetecDateFormat;
import static java.util.Locale.ENGLISH;

import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.benchmarkresult.BenchmarkResultService;
import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.PassResultTypeKeyImpl;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.si.BatteryXmlModel;
import com.nornetec.arielle.model.si.CoreXmlModel;
import com.nornetec.arielle.model.si.CpuIdInfoXmlModel;
import com.nornetec.arielle.model.si.CpuIdMotherboardXmlModel;
import com.nornetec.arielle.model.si.CpuIdProcessorXmlModel;
import com.nornetec.arielle.model.si.CpuIdSpdModuleXmlModel;
import com.nornetec.arielle.model.si.DisplayXmlModel;
import com.nornetec.arielle.model.si.GpuXmlModel;
import com.nornetec.arielle.model.si.GpuzInfoXmlModel;
import com.nornetec.arielle.model.si.MemoryType;
import com.nornetec.arielle.model.si.OperatingSystemInfoXmlModel;
import com.nornetec.arielle.model.si.StorageDeviceXmlModel;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.internal.ResultValueFormatter;
import com.nornetec.arielle.model.types.internal.SimpleDecimalFormatter;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsModelsFromZip;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;
import com.nornetec.arielle.serialization.xml.impl.SystemInfoXmlSerializerImpl;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkResultServiceImpl implements BenchmarkResultService {

  private static final Logger log = LoggerFactory.getLogger(ExportServiceImpl.class);

  /**
   * Unit-less formatter with five decimals. It is used only for custom workload scores, which have
   * a name but no ResultType and so no formatter of their own.
   */
  private static final SimpleDecimalFormatter simple5DecimalFormatter =
      new SimpleDecimalFormatter(UNITLESS, 5);

  /**
   * Returns a new BenchmarkResultImpl on each call. Mobile system info takes precedence over the
   * legacy XML model. When both are null, no hardware sections are filled. The header, score and
   * Test Version steps read the first explicitly selected test from the run state, so the package
   * must contain one. The settings extractor from the config runs after every other field is set
   * and may overwrite them.
   */
  @Override
  public BenchmarkResult extractBenchmarkResult(
      ResultPackageAsModels resultPackage, BenchmarkResultConfig config) {

    // Get the input data models required to extract the BenchmarkResult
    SystemInfoXmlModel legacySystemInfoXmlModel = resultPackage.getSystemInfoModel();
    MobileSystemInfo mobileSystemInfo = resultPackage.getMobileSystemInfo();
    SystemInfoServermark servermarkSystemInfos = resultPackage.getServermarkSystemInfo();
    BenchmarkRunState bmRunState = resultPackage.getBenchmarkRunState();

    // Create the result
    BenchmarkResultImpl model = new BenchmarkResultImpl();

    // Get fallback clock information from monitoring data
    ClockData clockData = getClockData(resultPackage.getRawMonitoringDataModel());

    // Set the sourceId if stored in the resultPackage
    model.setSourceId(resultPackage.getSourceId());

    // ----------------------------
    // ----------------------------
    // System information
    // ----------------------------
    // ----------------------------
    if (mobileSystemInfo != null) {
      // In the mobile case the legacy XML model and the Servermark info are not copied into the
      // result.
      model.setMobileSystemInfo(mobileSystemInfo);
    } else if (legacySystemInfoXmlModel != null) {

      // Servermark info is attached only in the legacy branch, next to the structured SystemInfo
      // filled below.
      model.setServermarkSystemInfo(servermarkSystemInfos);
      SystemInfo structured = new SystemInfo();
      model.setSystemInfo(structured);

      GpuzInfoXmlModel gpuZInfo = legacySystemInfoXmlModel.getGpuZInfo();
      // The title and the summary fields use only the first GPU and the first processor; the GPU
      // and CPU lists built below cover all of them.
      GpuXmlModel firstGpu = gpuZInfo.getFirstGpu();
      String gpuName = firstGpu.getCardName();
      CpuIdInfoXmlModel cpuIdInfo = legacySystemInfoXmlModel.getCpuIdInfo();
      CpuIdProcessorXmlModel firstCpu = cpuIdInfo.getFirstProcessor();
      String cpuName = firstCpu.getProcessorSpecification();

      CpuIdMotherboardXmlModel motherboard = cpuIdInfo.getMotherboard();
      String motherboardName = motherboard.getMainboardVendor() + " " + motherboard.getMainboardModel();
      String bios = motherboard.getBiosVendor() + " " + motherboard.getBiosVersion();

      // Example: GPU name "G", CPU name "C" and board "V M" give "G video card benchmark result -
      // C,V M", with no space after the comma.
      model.setTitle(gpuName + " video card benchmark result - " + cpuName + "," + motherboardName);

      structured.setCpuLogicalCoreCount(cpuIdInfo.getLogicalCoreCount());
      structured.setCpuPhysicalCoreCount(cpuIdInfo.getPhysicalCoreCount());

      model.setGpu(gpuName);
      model.setCpu(cpuName);

      // Add CPUs
      Builder<CpuData> cpuDataBuilder = new ImmutableList.Builder<>();
      for (CpuIdProcessorXmlModel cpuIdProcessorXmlModel : cpuIdInfo.getProcessors()) {
        CpuData cpuData = new CpuData();
        cpuData.setName(cpuIdProcessorXmlModel.getProcessorSpecification());
        cpuData.setStockClockFrequency(cpuIdProcessorXmlModel.getStockClockFrequency());

        // Starting at 0 means a processor with no cores reports a max clock of 0.
        int maxClockFrequency = 0;
        for (CoreXmlModel coreXmlModel : cpuIdProcessorXmlModel.getCores()) {
          maxClockFrequency = Math.max(maxClockFrequency, coreXmlModel.getCoreClockFrequency());
        }
        cpuData.setMaxClockFrequency(maxClockFrequency);
        cpuData.setPhysicalCoreCount(cpuIdProcessorXmlModel.getCoreCount());
        cpuData.setLogicalCoreCount(cpuIdProcessorXmlModel.getThreadCount());
        cpuDataBuilder.add(cpuData);
      }
      structured.setCpus(cpuDataBuilder.build());

      // Add GPU infos
      Builder<FormattedNameValueObject> gpuInfos = new ImmutableList.Builder<>();
      // i is a 1-based display index, while ClockData is keyed by the GPU number taken from the
      // monitoring series name, hence i - 1; this assumes the XML GPU order matches that
      // numbering.
      int i = 1;
      for (GpuXmlModel gpu : gpuZInfo.getGpus()) {
        // Add monitoring clock data as a fallback
        int coreClock = clockData.getGpuCoreClock(i - 1);
        int memoryClock = clockData.getGpuMemoryClock(i - 1);

        Builder<FormattedNameValue> gpuInfo = new ImmutableList.Builder<>();

        // An empty name/value row separates one GPU block from the next, so it is added for every
        // GPU except the first.
        if (i > 1) gpuInfo.add(new FormattedNameValue("", ""));
        gpuInfo.add(new FormattedNameValue("GPU", gpu.getCardName()));
        gpuInfo.add(new FormattedNameValue("Manufacturer", gpu.getVendorName()));
        gpuInfo.add(
            new FormattedNameValue(
                "Dedicated Video Memory", gpu.getMemSize() + " MB " + gpu.getMemType()));
        gpuInfo.add(
            new FormattedNameValue(
                "Total Available Graphics Memory", gpu.getAvailableMemSize() + " MB"));
        // Shows the largest of the monitored peak, the current clock and the default clock; for
        // example monitoring 1800 with XML strings "1500" and "1400" gives "1800 MHz".
        gpuInfo.add(
            new FormattedNameValue(
                "Core Clock", getMaxClock(coreClock, gpu.getClockGpu(), gpu.getClockGpuDefault()) + " MHz"));
        // The boost clock gets no monitoring fallback (0). It is used only to decide whether to
        // show the row; when both strings fail to parse or are not positive, the value stays
        // empty.
        int boostClock = getMaxClock(0, gpu.getBoostClockGpu(), gpu.getBoostClockGpuDefault());
        gpuInfo.add(
            new FormattedNameValue(
                "Boost Clock", boostClock > 0 ? gpu.getBoostClockGpu() + " MHz" : ""));
        gpuInfo.add(
            new FormattedNameValue(
                "Memory Clock",
                getMaxClock(memoryClock, gpu.getClockMem(), gpu.getClockMemDefault()) + " MHz"));
        gpuInfo.add(new FormattedNameValue("Driver Version", gpu.getDriverVer()));
        // Display numbering restarts at 1 for each GPU and uses post-increment, so rows read
        // "Display 1", "Display 2" and so on.
        int displayNum = 1;
        for (DisplayXmlModel display : gpu.getDisplays()) {
          gpuInfo.add(
              new FormattedNameValue(
                  "Display " + displayNum++, display.getName() + " (" + display.getResolution() + ")"));
        }
        gpuInfos.add(new FormattedNameValueObject("#" + i, gpuInfo.build()));
        i++;
      }
      model.setGpuInfo(gpuInfos.build());

      // Add storage device info's
      Builder<FormattedNameValueObject> storageInfos = new ImmutableList.Builder<>();
      i = 1;
      for (StorageDeviceXmlModel storageDevice : legacySystemInfoXmlModel.getStorageDevices()) {
        Builder<FormattedNameValue> storageInfo = new ImmutableList.Builder<>();
        storageInfo.add(new FormattedNameValue("Device name", storageDevice.getName()));
        // Integer division truncates at each step, so 500,107,862,016 bytes become 488,386,584,
        // then 476,940, then 465 "GB".
        long size = storageDevice.getSizeInBytes() / 1024 / 1024 / 1024;
        storageInfo.add(new FormattedNameValue("Size", size + " GB"));
        storageInfo.add(new FormattedNameValue(
            "Write caching",
            storageDevice.isWriteCacheEnabled() ? "Enabled" : "Disabled"
        ));
        storageInfo.add(new FormattedNameValue(
            "Write cache buffer flush",
            storageDevice.isWriteCachePowerProtected() ? "Enabled" : "Disabled"
        ));
        storageInfos.add(new FormattedNameValueObject("#" + i, storageInfo.build()));
        i++;
      }
      model.setStorageInfo(storageInfos.build());

      // Add batteries
      Builder<FormattedNameValueObject> batteries = new ImmutableList.Builder<>();
      i = 1;
      for (BatteryXmlModel battery : legacySystemInfoXmlModel.getBatteries()) {
        Builder<FormattedNameValue> batteryInfo = new ImmutableList.Builder<>();
        batteryInfo.add(new FormattedNameValue("Battery", battery.getDeviceName()));
        batteryInfo.add(new FormattedNameValue("Manufacturer", battery.getManufactureName()));
        batteryInfo.add(new FormattedNameValue("Type", battery.getChemistry()));
        batteryInfo.add(new FormattedNameValue("Cycle count", battery.getCycleCount()));
        batteryInfo.add(new FormattedNameValue("Designed capacity", battery.getDesignedCapacity() + " mWh"));
        batteryInfo.add(new FormattedNameValue("Full charged capacity", battery.getFullChargedCapacity() + " mWh"));
        // Wear level is the percentage of the designed capacity that is lost; see
        // getWearLevelValue for the parsing and formatting rules.
        batteryInfo.add(new FormattedNameValue("Wear level", getWearLevelValue(battery.getDesignedCapacity(), battery.getFullChargedCapacity())));
        batteries.add(new FormattedNameValueObject("#" + i, batteryInfo.build()));
        i++;
      }
      model.setBatteryInfo(batteries.build());

      // Add CPU info
      Builder<FormattedNameValue> cpuInfo = new ImmutableList.Builder<>();
      cpuInfo.add(new FormattedNameValue("CPU", cpuName));
      cpuInfo.add(new FormattedNameValue("Clock Frequency", firstCpu.getStockClockFrequency() + " MHz"));
      // Takes the larger of the highest monitored CPU clock and the first processor's reported max
      // clock, so a missing monitoring series (0) leaves the XML value.
      cpuInfo.add(
          new FormattedNameValue(
              "Max Frequency",
              Math.max(getMaxCpuClockFromMonitoringData(clockData), firstCpu.getMaxClockFrequency())
                  + " MHz"));
      cpuInfo.add(new FormattedNameValue("Processors", "" + cpuIdInfo.getProcessors().size()));
      // The multiplier appears only for multi-socket systems: 2 processors with 8 cores and 16
      // threads each give "2x 8 (16)", while one processor gives "8 (16)".
      cpuInfo.add(
          new FormattedNameValue(
              "Cores",
              (cpuIdInfo.getProcessors().size() > 1 ? cpuIdInfo.getProcessors().size() + "x " : "")
                  + firstCpu.getCoreCount()
                  + " ("
                  + firstCpu.getThreadCount()
                  + ")"));
      // A null or whitespace-only package string is shown as "-".
      cpuInfo.add(
          new FormattedNameValue(
              "Package",
              firstCpu.getProcessorPackage() != null && !firstCpu.getProcessorPackage().trim().isEmpty()
                  ? firstCpu.getProcessorPackage()
                  : "-"));
      model.setCpuInfo(cpuInfo.build());

      // Add General info
      Builder<FormattedNameValue> generalInfo = new ImmutableList.Builder<>();
      OperatingSystemInfoXmlModel operatingSystemInfo = legacySystemInfoXmlModel.getOperatingSystemInfo();
      generalInfo.add(
          new FormattedNameValue(
              "Operating System",
              operatingSystemInfo.getName()
                  + " "
                  + operatingSystemInfo.getWindowsEnvironment()
                  + " "
                  + operatingSystemInfo.getWindowsVersion()));
      generalInfo.add(new FormattedNameValue("Motherboard", motherboardName));
      
      ImmutableList.Builder<FormattedNameValue> memorySlots = new Builder<>();
      // Total memory is the sum of the SPD module sizes in MB. Integer.parseInt throws
      // NumberFormatException on a non-numeric size, and that exception is not caught here.
      int totalMemory = 0;
      String memoryClockSpeedString = "";
      String memoryType = "";
      int ii = 1;
      for (CpuIdSpdModuleXmlModel spdModule : cpuIdInfo.getSpdInfo().getSpdModules()) {
        totalMemory += Integer.parseInt(spdModule.getModuleSize());
        memorySlots.add(
            new FormattedNameValue(
                "Memory " + (ii), renderCpuModuleString(cpuIdInfo, spdModule)));
        ii++;
      }
      // Fallback for packages loaded from a zip that list no SPD modules: total memory, clock
      // speed and type are read from the raw system info XML instead.
      if (totalMemory == 0
          && cpuIdInfo.getSpdInfo().getSpdModules().isEmpty()
          && resultPackage instanceof ResultPackageAsModelsFromZip) {

        ResultPackageAsModelsFromZip modelsFromZip = (ResultPackageAsModelsFromZip) resultPackage;
        SystemInfoXmlSerializer systemInfoXmlSerializer = new SystemInfoXmlSerializerImpl();
        totalMemory =
            systemInfoXmlSerializer.getTotalSystemMemoryForDevice(modelsFromZip.getSystemInfoXml());
        Pair<Integer, MemoryType> memoryClockSpeedAndType =
            systemInfoXmlSerializer.getMemoryClockSpeedAndType(modelsFromZip.getSystemInfoXml());
        int memoryClockSpeed = memoryClockSpeedAndType.first;
        // An UNKNOWN memory type and a clock speed that is not positive both leave their parts
        // empty; 16384 MB at 3200 gives "16384 MB <type name> @3200 Mhz".
        if (!memoryClockSpeedAndType.second.equals(MemoryType.UNKNOWN)) {
          memoryType = memoryClockSpeedAndType.second.getName();
        }
        if (memoryClockSpeed > 0) {
          memoryClockSpeedString = " @" + memoryClockSpeed + " Mhz";
        }
      }
      // With SPD modules the Memory row carries one sub-row per slot and only the total; the type
      // and speed strings stay empty in that case because only the fallback sets them.
      if (memorySlots.build().size() > 0) {
        generalInfo.add(new FormattedNameValue("Memory", totalMemory + " MB", memorySlots.build()));
      } else {
        generalInfo.add(
            new FormattedNameValue(
                "Memory", totalMemory + " MB " + memoryType + memoryClockSpeedString));
      }
      generalInfo.add(new FormattedNameValue("BIOS", bios.toString()));
      generalInfo.add(
          new FormattedNameValue("System Drive Model", legacySystemInfoXmlModel.getSystemDrive().getName()));
      // Width and height are inserted as-is, for example "1920 x 1080 px".
      generalInfo.add(
          new FormattedNameValue(
              "Resolution",
              String.format(
                  "%s x %s px",
                  legacySystemInfoXmlModel.getOperatingSystemInfo().getDesktopWidth(),
                  legacySystemInfoXmlModel.getOperatingSystemInfo().getDesktopHeight())));
      generalInfo.add(
          new FormattedNameValue(
              "Power plan", legacySystemInfoXmlModel.getPowerSchemeInfo().getName()));

      model.setGeneralInfo(generalInfo.build());
    }
    // ----------------------------
    // ----------------------------
    // / System information
    // ----------------------------
    // ----------------------------

    // build the Header
    TestAndPresetType testAndPresetType =
        bmRunState.findFirstExplicitBenchmarkTestInfoitem().getTestAndPresetType();

    // The same testAndPresetType, from the first explicitly selected test, is reused below for the
    // overall score lookup and the Test Version row, and getOpenClDevicesForTests looks it up
    // again for non-PCMark 10 runs.
    model.setHeader(testAndPresetType.getUiName());

    // look up the overall score result value and add it to the result
    ResultType overallScoreType = findResultTypeByTestAndLevel(testAndPresetType, OVERALL);

    // The score is left unset when the overall result type found for this test has the constant
    // name UNKNOWN.
    if (!overallScoreType.getJavaConstantName().equals("UNKNOWN")) {
      model.setScore(bmRunState.getResult(overallScoreType));
    }

    // look up some info about the user, if specified
    ApplicationInfo applicationInfo = bmRunState.getApplicationInfo();

    InfoItem userSettingName = applicationInfo.getInfoItem(USERSETTING_NAME);
    // Name and description default to an empty string here; the block after Result Details sets
    // them again from the same info items when those exist.
    model.setName(userSettingName != null ? userSettingName.getValue() : "");

    InfoItem userSettingDescription = applicationInfo.getInfoItem(USERSETTING_DESCRIPTION);
    model.setDescription(userSettingDescription != null ? userSettingDescription.getValue() : "");

    ConcreteSetting workloadName = bmRunState.getSettingsFromWorkloads(SettingType.WORKLOAD);
    // The workload value is converted with toString because the setting value is not necessarily a
    // string.
    model.setWorkload(workloadName != null ? workloadName.getValue().toString() : "");

    ImmutableMap.Builder<PassResultTypeKey, FormattedNameValueUnit> filteredScores =
        ImmutableMap.builder();

    ImmutableSet.Builder<ResultType> resultTypeBuilder = ImmutableSet.builder();

    // AVERAGE_FPS is removed only from each test's basic result types; the extra types added for
    // PCMark 10 are not checked against this list.
    ImmutableList<ResultType> ignoredTypes =
        ImmutableList.of(TestDb.findResultTypeByJavaConstantName("AVERAGE_FPS"));

    // Collects every result type that may appear in the scores. resultTypeBuilder is a set
    // builder, so a type reached through several tests or paths is kept once.
    for (BenchmarkTestInfoItem testInfo : bmRunState.getBenchmarkTestInfoItems()) {

      boolean isImplicitlySelected = !testInfo.isExplicitlySelectedToRun();

      // When the config accepts only explicitly run tests, tests that ran only implicitly add no
      // result types.
      if (config.isAcceptOnlyExplicitlyRunTests() && isImplicitlySelected) {
        continue;
      }

      ImmutableCollection.Builder<ResultType> builder = ImmutableList.builder();
      ImmutableCollection<ResultType> basicTypes = findResultTypes(testInfo.getTestAndPresetType());
      // PCMark 10 tests get extra types. Custom presets add the default preset's types. Battery
      // tests add the default modern office battery types. Every non-battery test adds the fixed
      // Fire Strike list. The else belongs to isBattery, so a custom non-battery test gets both
      // the default-preset extras and the Fire Strike list.
      if (testInfo.getTestAndPresetType().getProducts().contains(Product.PCMARK_10)) {
        if (testInfo.getTestAndPresetType().isCustom()) {
          ImmutableCollection<ResultType> extraTypes =
              findResultTypes(
                  TestDb.findTest(
                      testInfo.getTestAndPresetType().getBenchmarkTestFamily(), Preset.DEFAULT));
          for (ResultType resultType : extraTypes) {
            // Extras that are already basic types are skipped because the basic types are appended
            // after this, minus the ignored ones.
            if (!basicTypes.contains(resultType)) {
              builder.add(resultType);
            }
          }
        }
        if (testInfo.getTestAndPresetType().isBattery()) {
          ImmutableCollection<ResultType> extraTypes =
              findResultTypes(
                  TestDb.findTest(
                      BenchmarkTestFamily.PCM10_BATTERYLIFE_MODERN_OFFICE_BENCHMARK,
                      Preset.DEFAULT));
          for (ResultType resultType : extraTypes) {
            if (!basicTypes.contains(resultType)) {
              builder.add(resultType);
            }
          }
        }
        else {
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GRAPHICS_SCORE_CUSTOM_FOR_PASS"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GRAPHICS_SCORE_P_FOR_PASS"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GRAPHICS_SCORE_CUSTOM"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GRAPHICS_SCORE_P"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_PHYSICS_SCORE_CUSTOM_FOR_PASS"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_PHYSICS_SCORE_P_FOR_PASS"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_PHYSICS_SCORE_CUSTOM"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_PHYSICS_SCORE_P"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_COMBINED_SCORE_CUSTOM_FOR_PASS"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_COMBINED_SCORE_P_FOR_PASS"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_COMBINED_SCORE_CUSTOM"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_COMBINED_SCORE_P"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GT1_P"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GT1_CUSTOM"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GT2_P"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_GT2_CUSTOM"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_PHYSICS_P"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_PHYSICS_CUSTOM"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_COMBINED_P"));
          builder.add(TestDb.findResultTypeByJavaConstantName("FIRE_STRIKE_COMBINED_CUSTOM"));
        }
      }
      for (ResultType basicType : basicTypes) {
        if (!ignoredTypes.contains(basicType)) {
          builder.add(basicType);
        }
      }
      ImmutableCollection<ResultType> selectedResultTypes = builder.build();

      for (ResultType selectedResultType : selectedResultTypes) {
        // Only types whose level appears in the config's level list are kept; for example, a
        // config listing only OVERALL keeps just the overall score types.
        if (config.getLevelTypes().contains(selectedResultType.getResultLevelType())) {
          resultTypeBuilder.add(selectedResultType);
        }
      }
    }

    ImmutableSet<ResultType> selectedResultTypes = resultTypeBuilder.build();
    // The loop runs from -1 up to and including the run count, so a run count of 3 visits passes
    // -1, 0, 1, 2 and 3, which is five map lookups.
    for (int pass = -1; pass <= bmRunState.getRunCount(); pass++) {
      ImmutableMap<ResultType, Score> scoresForPassIndex = bmRunState.getScoresForPassIndex(pass);

      for (Entry<ResultType, Score> scoreEntry : scoresForPassIndex.entrySet()) {
        ResultType type = scoreEntry.getKey();

        // Scores whose type was not selected above are dropped, which applies both the
        // explicit-test rule and the level filter.
        if (!selectedResultTypes.contains(type)) {
          continue;
        }

        // XML formatting wins when both the XML and PDF flags are set; with neither set the
        // regular UI formatter is used.
        final ResultValueFormatter formatter;
        if (config.isXmlExportFormatting()) {
          formatter = type.getXmlExportFormatter();
        } else if (config.isPdfExportFormatting()) {
          formatter = type.getPdfExportFormatter();
        } else {
          formatter = type.getFormatter();
        }
        // Value and unit are formatted separately so the unit can be shown in its own column; the
        // unit is always the English form.
        String stringValue = formatter.formatForUiWithoutSuffixUnit(scoreEntry.getValue().getValue());
        String stringUnit = formatter.getUnitForUi().getEnglishUnit();

        // ImmutableMap.Builder.build rejects duplicate keys, so each (pass, key) pair may be put
        // only once across both the typed and the custom score loops.
        filteredScores.put(
            new PassResultTypeKeyImpl(pass, type),
            new FormattedNameValueUnit(type.getUiName(), stringValue, stringUnit));
      }

      // Custom workload results are keyed by pass and score name instead of a ResultType,
      // formatted with five decimals, and take their unit string from the score itself.
      if (config.isUnknownScoresIncluded()) {
        for (Workload workload : bmRunState.getAllWorkloads()) {
          for (Score score : workload.findCustomResults(pass)) {
            filteredScores.put(
                new UntypedPassResultTypeKeyImpl(pass, score.getName()),
                new FormattedNameValueUnit(
                    score.getName(),
                    simple5DecimalFormatter.formatForUiWithoutSuffixUnit(score.getValue()),
                    score.getUnit()));
          }
        }
      }
    }

    model.setScores(filteredScores.build());

    // ----------------------------
    // ----------------------------
    // Result Details
    // ----------------------------
    // ----------------------------
    ImmutableList.Builder<FormattedNameValue> resultDetailsJson = ImmutableList.builder();

    // The SystemInfo version row appears only when a legacy model is present and reports itself
    // valid; mobile-only packages omit it.
    if (legacySystemInfoXmlModel != null && legacySystemInfoXmlModel.isValid()) {
      resultDetailsJson.add(
          new FormattedNameValue("SystemInfo Version", legacySystemInfoXmlModel.getVersion().toString()));
    }

    // The UI Version row is always added, with an empty value when the application version item is
    // missing.
    InfoItem uiVersionItem = applicationInfo.getInfoItem(APPLICATION_VERSION);
    if (uiVersionItem != null) {
      resultDetailsJson.add(new FormattedNameValue("UI Version", uiVersionItem.getValue()));
    } else {
      resultDetailsJson.add(new FormattedNameValue("UI Version", ""));
    }
    // Test Version is read for the same first explicit test as the header; the lookup chain is not
    // null-checked.
    resultDetailsJson.add(
        new FormattedNameValue(
            "Test Version",
            bmRunState
                .getBenchmarkTestInfoItem(testAndPresetType)
                .getBenchmarkTestVersion()
                .getVersion()
                .toString()));

    // Date
    InfoItem finishTimeItem = applicationInfo.getInfoItem(BENCHMARK_FINISH_TIME);
    DateTime finishDateTime = null;
    // A missing finish time gives an empty Date row, leaves runDate unset and also suppresses the
    // Duration row below. DateTime.parse expects an ISO-8601 string and throws on anything else.
    if (finishTimeItem == null) {
      resultDetailsJson.add(new FormattedNameValue("Date", ""));
    } else {
      finishDateTime = DateTime.parse(finishTimeItem.getValue()).toDateTime();
      model.setRunDate(DateTime.parse(finishTimeItem.getValue()).toDate());
      resultDetailsJson.add(
          new FormattedNameValue(
              "Date", nornetecDateFormat(DateTime.parse(finishTimeItem.getValue()), ENGLISH)));
    }
    InfoItem startInfoItem = applicationInfo.getInfoItem(BENCHMARK_START_TIME);
    // Duration needs both timestamps. A malformed start time makes DateTime.parse throw before the
    // null check is reached.
    if (startInfoItem != null && finishDateTime != null) {
      DateTime startDateTime = DateTime.parse(startInfoItem.getValue()).toDateTime();
      if (startDateTime != null) {
        Duration duration = new Duration(startDateTime, finishDateTime);
        // Duration
        long hours = duration.toStandardHours().getHours() % 60;
        int minutes = (duration.toStandardSeconds().getSeconds() % 3600) / 60;
        int seconds = (duration.toStandardSeconds().getSeconds()) % 60;
        String durationOutput = "";
        if (hours > 0) durationOutput += hours + " h ";
        if (minutes > 0) durationOutput += minutes + " m ";
        durationOutput += seconds + " s ";
        resultDetailsJson.add(new FormattedNameValue("Duration", durationOutput));
      }
    }

    // Result id
    InfoItem benchmarkRunIdInfoItem = applicationInfo.getInfoItem(BENCHMARK_RUN_ID);
    // RESULT_ID is the fallback when BENCHMARK_RUN_ID is absent; if neither exists only a warning
    // is logged, no Id row is added and benchmarkRunId stays unset.
    if (benchmarkRunIdInfoItem == null) {
      benchmarkRunIdInfoItem = applicationInfo.getInfoItem(RESULT_ID);
    }

    if (benchmarkRunIdInfoItem == null) {
      log.warn("Benchmark result does not have benchmark_run_id GUID!");
    } else {
      resultDetailsJson.add(new FormattedNameValue("Id", benchmarkRunIdInfoItem.getValue()));
      model.setBenchmarkRunId(benchmarkRunIdInfoItem.getValue());
    }

    model.setResultDetails(resultDetailsJson.build());
    // / Result Details

    InfoItem info_userSetting_name = applicationInfo.getInfoItem(USERSETTING_NAME);
    InfoItem info_userSetting_description = applicationInfo.getInfoItem(USERSETTING_DESCRIPTION);

    // Re-applies name and description only when the items exist, so the empty defaults set earlier
    // stay otherwise.
    if (info_userSetting_name != null) {
      model.setName(applicationInfo.getInfoItem(USERSETTING_NAME).getValue());
    }

    if (info_userSetting_description != null) {
      model.setDescription(applicationInfo.getInfoItem(USERSETTING_DESCRIPTION).getValue());
    }

    // ----------------------------
    // ----------------------------
    // Settings
    // ----------------------------
    // ----------------------------
    config.getSettingsExtractor().extractSettings(resultPackage, model);
    // ---------
    // / Settings
    // ---------

    // ----------------------------
    // ----------------------------
    // OpenCL
    // ----------------------------
    // ----------------------------
    model.setOpenCLs(getOpenClDevicesForTests(bmRunState));
    // ---------
    // / OpenCL
    // ---------

    // return the model
    return model;
  }

  /**
   * Example: designed "50000" and full "45000" give 100 * 5000 / 50000 = 10.0, so "10.0%". Any
   * parse failure gives "". A designed value of 0 does not throw because the division is in
   * double, so it yields an infinite or NaN percentage. String.format uses the default locale for
   * the decimal separator.
   */
  private String getWearLevelValue(String designedCapacity, String fullChargedCapacity) {

    int designedValue = 0;
    int fullChargeValue = 0;
    String wearLevelValue = "";
    try {
      designedValue = Integer.parseInt(designedCapacity);
      fullChargeValue = Integer.parseInt(fullChargedCapacity);
      double wearValue = 100.0 * (designedValue - fullChargeValue) / designedValue;
      wearLevelValue = String.format("%.1f%s", wearValue, "%");
    } catch (Exception e) {
      wearLevelValue = "";
    }

    return wearLevelValue;
  }

  /**
   * Builds one slot line such as "Maker 8192MB <type> (1600MHz 16-18-18-36-2T) 3200MHz 25600MB/s".
   * The timings come from the shared memory info, not the module. CAS latency is parsed as a
   * double and truncated, so "16.0" becomes 16. A null module type leaves the type empty, and a
   * non-numeric one gives the UNKNOWN name. Any other exception, such as missing memory info, is
   * logged at trace level and gives "N/A".
   */
  private String renderCpuModuleString(CpuIdInfoXmlModel cpuIdInfo, CpuIdSpdModuleXmlModel spdModule) {
    try {
      String moduleType = "";
      if (spdModule.getModuleType() != null) {
        try {
          MemoryType memoryType =
              MemoryType.getByCpuZConstant(Integer.parseInt(spdModule.getModuleType()));
          moduleType = memoryType.getName();
        } catch (NumberFormatException numEx) {
          moduleType = MemoryType.UNKNOWN.getName();
        }
      }

      String casRasTras =
          String.format(
              "%s-%s-%s-%s-%sT",
              (int) Double.parseDouble(cpuIdInfo.getMemory().getCasLatency()),
              cpuIdInfo.getMemory().getRasToCasDelay(),
              cpuIdInfo.getMemory().getRasPrecharge(),
              cpuIdInfo.getMemory().getTras(),
              cpuIdInfo.getMemory().getCommandRate());

      return String.format(
          "%s %sMB %s (%sMHz %s) %sMHz %sMB/s",
          spdModule.getManufacturer(),
          spdModule.getModuleSize(),
          moduleType,
          cpuIdInfo.getMemory().getClockFrequency(),
          casRasTras,
          spdModule.getMarketingFrequency(),
          spdModule.getMaxTransferRate());

    } catch (Exception e) {
      log.trace("Parsing CpuIdSpdModule failed");
    }

    return "N/A";
  }

  /**
   * Strings that are null or not numeric count as 0, so the result is the largest of the three
   * values that parse, for example (0, "1500", "x") gives 1500 and (0, null, null) gives 0.
   */
  private static int getMaxClock(int clockVal, String clockStr, String clockStr2) {
    int clockVal2 = 0;
    int clockVal3 = 0;
    try {
      clockVal2 = Integer.parseInt(clockStr);
    } catch (Exception e) {
    }
    try {
      clockVal3 = Integer.parseInt(clockStr2);
    } catch (Exception e2) {
    }
    return Math.max(clockVal, Math.max(clockVal2, clockVal3));
  }

  /**
   * Sums the thread count of every core across all processors and returns the total as a decimal
   * string; no processors gives "0".
   */
  private static String countLogicalProcessors(CpuIdInfoXmlModel cpuIdInfo) {
    int logicalProcessorCount = 0;
    for (CpuIdProcessorXmlModel processor : cpuIdInfo.getProcessors()) {
      for (CoreXmlModel core : processor.getCores()) {
        logicalProcessorCount += core.getThreadCount();
      }
    }
    return String.valueOf(logicalProcessorCount);
  }

  /**
   * PCMark 10 runs take their rows from the outputs of the first result of each set's first
   * workload. Other products add rows only when the first explicit test uses the ACCELERATED
   * preset, and those rows come from per-set info items. Every row is named after the set's UI
   * name.
   */
  private static List<FormattedNameValue> getOpenClDevicesForTests(BenchmarkRunState bmRunState) {

    Builder<FormattedNameValue> openCls = ImmutableList.builder();

    if (bmRunState.getProduct() == Product.PCMARK_10) {
      for (WorkloadSet workloadSet : bmRunState.getSets()) {
        WorkloadResult workloadResult = workloadSet.getFirstWorkload().getFirstResult();
        if (workloadResult != null) {
          ImmutableList<WorkloadOutput> workloadOutput = workloadResult.getOutputs();
          for (WorkloadOutput workloadOutput_item : workloadOutput) {
            String type = "";
            // Output types other than OpenCL device and video encoder get an empty label, giving a
            // value such as ", name".
            if (workloadOutput_item.getType() == OutputItemType.OPENCL_DEVICE) {
              type = "OpenCL";
            } else if (workloadOutput_item.getType() == OutputItemType.VIDEO_ENCODER) {
              type = "Video Encoder";
            }
            String encoder = workloadOutput_item.getValue();
            // An empty value becomes " Unknown" with a leading space, so the row reads for example
            // "OpenCL,  Unknown".
            if (encoder.isEmpty()) {
              encoder = " Unknown";
            }
            openCls.add(new FormattedNameValue(workloadSet.getType().getUiName(), type + ", " + encoder));
          }
        }
      }
    } else {
      TestAndPresetType testAndPresetType =
          bmRunState.findFirstExplicitBenchmarkTestInfoitem().getTestAndPresetType();
      if (Preset.ACCELERATED == testAndPresetType.getPreset()) {
        for (WorkloadSet workloadSet : bmRunState.getSets()) {
          String[] deviceAndHeader =
              BenchmarkResultServiceImpl.getTestDeviceAndHeader(workloadSet.getType(), bmRunState);
          // A row is added only when the device name passes isNotEmpty; the header suffix is
          // appended to the set's UI name, for example "<set name> OpenCL 1.1 Device".
          if (StringUtils.isNotEmpty(deviceAndHeader[0])) {
            openCls.add(
                new FormattedNameValue(
                    workloadSet.getType().getUiName() + deviceAndHeader[1], deviceAndHeader[0]));
          }
        }
      }
    }
    return openCls.build();
  }

  /**
   * Returns a two-element array of device name and header suffix. Both are null for set types
   * without a mapping, and both stay null when the info item is missing, because the
   * NullPointerException from getValue is caught and logged before either is assigned.
   */
  private static String[] getTestDeviceAndHeader(
      WorkloadSetType workloadSetType, BenchmarkRunState bmRunState) {
    ApplicationInfo applicationInfo = bmRunState.getApplicationInfo();
    String testDevice = null;
    String header = null;
    try {
      if (WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC_ACCELERATED == workloadSetType) {
        testDevice = applicationInfo.getInfoItem(LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME).getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM85_VIDEO_CHAT_ACCELERATED == workloadSetType) {
        testDevice = applicationInfo.getInfoItem(VIDEOCHAT2_OPENCL_11_DEVICE_NAME).getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT_ACCELERATED == workloadSetType) {
        testDevice = applicationInfo.getInfoItem(VIDEOGROUPCHAT2_OPENCL_11_DEVICE_NAME).getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1_ACCELERATED == workloadSetType) {
        testDevice =
            applicationInfo.getInfoItem(VIDEOEDITING4K1_OPENCL_12_DEVICE_NAME).getValue();
        header = " OpenCL 1.2 Device";
      } else if (WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2_ACCELERATED == workloadSetType) {
        testDevice =
            applicationInfo.getInfoItem(VIDEOEDITING4K1_OPENCL_12_DEVICE_NAME).getValue();
        header = " OpenCL 1.2 Device";
      } else if (WorkloadSetTypeEnum.PCM8_VIDEO_CHAT_ACCELERATED == workloadSetType) {
        testDevice = applicationInfo.getInfoItem(VIDEOCHAT_OPENCL_11_DEVICE_NAME).getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT_ACCELERATED == workloadSetType) {
        testDevice = applicationInfo.getInfoItem(VIDEOGROUPCHAT_OPENCL_11_DEVICE_NAME).getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2_ACCELERATED == workloadSetType) {
        testDevice = applicationInfo.getInfoItem(VIDEOEDITING_OPENCL_12_DEVICE_NAME).getValue();
        header = " OpenCL 1.2 Device";
      } else if (WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1_ACCELERATED == workloadSetType
          || WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2_ACCELERATED == workloadSetType) {
        testDevice = applicationInfo.getInfoItem(PHOTOEDITING_OPENCL_11_DEVICE_NAME).getValue();
        header = " OpenCL 1.1 Device";
      }
    } catch (NullPointerException npe) {
      log.warn("unable to get test and header data", npe);
    }
    // The string literal is the receiver so a null device is compared without error; a device
    // reported as "Disabled" is shown as "Not in use".
    if ("Disabled".equals(testDevice)) {
      testDevice = "Not in use";
    }
    return new String[] {testDevice, header};
  }

  /**
   * Sorts the monitoring series by key substring into GPU core, GPU memory and CPU clock groups,
   * then stores each series' peak rounded to an int. GPU series are keyed by the number in the
   * third slash-separated segment of the key, while CPU series are kept in encounter order. Peaks
   * start at 0, so empty or all-negative series give 0.
   */
  private ClockData getClockData(ImmutableMap<String, ImmutableList<Double>> monitoringData) {

    // magic value GPU-Z uses to denote N/A
    double NO_GPUZ_DATA_CORE_VALUE = 12750;

    ClockData clockData = new ClockData();

    // Series that resolve to the same GPU number overwrite each other, so the last one seen wins;
    // names that cannot be parsed all map to GPU 0.
    Map<Integer, ImmutableList<Double>> gpuCoreClockSeries = new LinkedHashMap<>();
    Map<Integer, ImmutableList<Double>> gpuMemoryClockSeries = new LinkedHashMap<>();
    List<ImmutableList<Double>> cpuClockSeries = new ArrayList<>();

    if (monitoringData != null) {
      for (Map.Entry<String, ImmutableList<Double>> entry : monitoringData.entrySet()) {
        // The checks run in this order, so a key is put in the first group whose substring it
        // contains; keys matching none are ignored.
        if (entry.getKey().contains("GpuCoreClock")) {
          gpuCoreClockSeries.put(getGpuNumFromName(entry.getKey()), entry.getValue());
        } else if (entry.getKey().contains("GpuMemoryClock")) {
          gpuMemoryClockSeries.put(getGpuNumFromName(entry.getKey()), entry.getValue());
        } else if (entry.getKey().contains("ProcessorCoreClockFrequency")) {
          cpuClockSeries.add(entry.getValue());
        }
      }
    }

    // Max finding for GPU Core Clock
    for (Map.Entry<Integer, ImmutableList<Double>> entry : gpuCoreClockSeries.entrySet()) {
      double maxValue = 0;
      for (int i = 0; i < entry.getValue().size(); ++i) {
        maxValue = entry.getValue().get(i) > maxValue ? entry.getValue().get(i) : maxValue;
      }
      // Example: the series [1500.0, 1822.4, 1700.0] stores 1822. A peak exactly equal to the
      // GPU-Z marker is stored as 0 so that getMaxClock falls back to the XML clocks.
      clockData.addGpuCoreClock(
          entry.getKey(),
          maxValue == NO_GPUZ_DATA_CORE_VALUE ? 0 : (int) Math.round(maxValue));
    }

    // Max finding for GPU Memory Clock
    for (Map.Entry<Integer, ImmutableList<Double>> entry : gpuMemoryClockSeries.entrySet()) {
      double maxValue = 0;
      for (int i = 0; i < entry.getValue().size(); ++i) {
        maxValue = entry.getValue().get(i) > maxValue ? entry.getValue().get(i) : maxValue;
      }
      clockData.addGpuMemoryClock(
          entry.getKey(),
          maxValue == NO_GPUZ_DATA_CORE_VALUE ? 0 : (int) Math.round(maxValue));
    }

    // Max finding for CPU Clock
    for (ImmutableList<Double> values : cpuClockSeries) {
      double maxValue = 0;
      for (int i = 0; i < values.size(); ++i) {
        maxValue = values.get(i) > maxValue ? values.get(i) : maxValue;
      }
      clockData.addCpuClock((int) Math.round(maxValue));
    }

    return clockData;
  }

  /**
   * Example: "x/y/1/GpuCoreClock" gives 1. Fewer than three segments or a non-numeric third
   * segment give 0.
   */
  private int getGpuNumFromName(String name) {
    int gpuNum = 0;
    try {
      gpuNum = Integer.parseInt(name.split("/")[2]);
    } catch (Exception e) {
    }
    return gpuNum;
  }

  /**
   * Highest CPU clock over all monitored series, or 0 when there are none; that 0 leaves the XML
   * max frequency in charge of the Max Frequency row.
   */
  private int getMaxCpuClockFromMonitoringData(ClockData clockData) {
    int maxClock = 0;
    for (int clockValue : clockData.getCpuClocks()) {
      maxClock = clockValue > maxClock ? clockValue : maxClock;
    }
    return maxClock;
  }

  /**
   * Mutable holder filled only by getClockData. GPU maps are TreeMaps keyed by GPU number, and
   * getCpuClocks returns the internal list itself rather than a copy.
   */
  static class ClockData {
    private List<Integer> cpuClocks = new ArrayList<>();
    private Map<Integer, Integer> gpuCoreClocks = new TreeMap<>();
    private Map<Integer, Integer> gpuMemoryClocks = new TreeMap<>();

    public void addCpuClock(int clockValue) {
      cpuClocks.add(clockValue);
    }

    public void addGpuCoreClock(int gpuNum, int clockValue) {
      // put replaces any earlier value for the same GPU number.
      gpuCoreClocks.put(gpuNum, clockValue);
    }

    public void addGpuMemoryClock(int gpuNum, int clockValue) {
      gpuMemoryClocks.put(gpuNum, clockValue);
    }

    public List<Integer> getCpuClocks() {
      return cpuClocks;
    }

    /**
     * An unknown GPU number gives 0, which getMaxClock treats as the lowest candidate, so the XML
     * clocks are used instead.
     */
    public int getGpuCoreClock(int gpuNum) {
      if (gpuCoreClocks.containsKey(gpuNum)) {
        return gpuCoreClocks.get(gpuNum);
      } else {
        return 0;
      }
    }

    public int getGpuMemoryClock(int gpuNum) {
      if (gpuMemoryClocks.containsKey(gpuNum)) {
        return gpuMemoryClocks.get(gpuNum);
      } else {
        return 0;
      }
    }
  }
}
