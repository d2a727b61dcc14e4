package com.nornetec.choros.util;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.util.TempFolderPathBuilderUtil;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.resultpackage.impl.ResultPackageWriter;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.util.BenchmarkRunStateBuilder;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.choros.events.BenchmarkRunEvent;
import com.nornetec.choros.model.dxinfo.DxInfo;
import com.nornetec.choros.model.type.BenchmarkRunMode;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.monitoring.MonitoringService;
import com.nornetec.choros.runner.BenchmarkBatteryRunConfiguration;
import com.nornetec.choros.runner.BenchmarkFsmFactory;
import com.nornetec.choros.runner.BenchmarkRunConfiguration;
import com.nornetec.choros.runner.BenchmarkRunner;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.SystemInfoServiceImpl;
import com.nornetec.choros.wegame.model.WegameMessage;
import com.nornetec.choros.wegame.service.WegameService;
import com.nornetec.izzy.results.systeminfo.D3dFeatureLevel;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Runs a benchmark: builds the run state, starts the runner context (BenchmarkRunConfiguration)
 * with its run state machine, waits for the run to end, applies the score formulas and writes the
 * result package.
 */
@Component
public class BenchmarkRunUtil {

  private static final Logger log = LoggerFactory.getLogger(BenchmarkRunUtil.class);

  /**
   * Start and finish times are written with whole seconds and an offset, as the result view reads
   * them.
   */
  private static final DateTimeFormatter INFO_TIME_FORMAT =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
  /**
   * Hyphens replace colons because colons are not allowed in Windows file names.
   */
  private static final DateTimeFormatter FILE_TIME_FORMAT =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss", Locale.ROOT);

  /**
   * Both fields are static and volatile, so every instance and thread sees the same mode and flag.
   * The mode is read when a run ends, in getRunStatus.
   */
  private static volatile BenchmarkRunMode benchmarkRunMode = BenchmarkRunMode.NORMAL;
  private static volatile boolean running = false;

  @Autowired(required = false)
  private LicenseKeyService licenseKeyService;

  @Autowired(required = false)
  private WegameService wegameService;

  /**
   * Receives progress of a run: the progress type and the kind of dialog the UI shows for it.
   */
  public interface BenchmarkRunProgress {
    void onProgress(String progressType, String dialogType);
  }

  public static BenchmarkRunMode getBenchmarkRunMode() {
    return benchmarkRunMode;
  }

  public static void setBenchmarkRunMode(BenchmarkRunMode mode) {
    benchmarkRunMode = mode;
  }

  public static boolean isRunning() {
    return running;
  }

  /**
   * Runs the given test with the UI's parameters ("settings" by setting constant name, "workloads"
   * by workload constant name, other entries by setting name). A looping run reports completion
   * only when it stops, so the UI keeps its progress view between rounds.
   */
  public Pair<Status, File> runBenchmark(TestAndPresetType testAndPresetType,
      Map<String, Object> parameters, boolean useSystemInfo, boolean useHardwareMonitoring,
      BenchmarkRunProgress progress, Runnable completed,
      Consumer<ImmutableList<BenchmarkRunError>> errors, boolean loop) {
    BenchmarkRunState runState;
    try {
      // Setup failures go to errors and completed; they are never thrown.
      runState = getRunState(testAndPresetType, ApplicationData.getVersion().getBitness(), parameters);
    } catch (RuntimeException e) {
      log.error("could not set up benchmark run for {}", testAndPresetType, e);
      errors.accept(ImmutableList.of(new BenchmarkRunError(Status.ERROR, String.valueOf(e.getMessage()))));
      completed.run();
      return Pair.makePair(Status.ERROR, null);
    }
    // In a loop, a successful round does not signal completion. The first round with any other
    // status, including CANCEL, calls completed below.
    Runnable onCompleted = loop ? () -> {} : completed;
    Pair<Status, File> result = runBenchmark(runState, ImmutableMap.of(), useSystemInfo,
        useHardwareMonitoring, progress, onCompleted, errors, null, null);
    if (loop && result.first != Status.OK) {
      completed.run();
    }
    return result;
  }

  /**
   * Runs a complemented run state. The package is always saved in the default result folder
   * (named after the test, its score or FAILED, the time and the file name ending) and returned;
   * with a result path it is also written there.
   */
  public Pair<Status, File> runBenchmark(BenchmarkRunState runState,
      ImmutableMap<String, Object> parameters, boolean useSystemInfo,
      boolean useHardwareMonitoring, BenchmarkRunProgress progress, Runnable completed,
      Consumer<ImmutableList<BenchmarkRunError>> errors, String resultPath,
      String fileNameEnding) {
    // The flag is set before anything can throw, and the finally block always clears it.
    running = true;
    AnnotationConfigApplicationContext context = null;
    try {
      // Applied again, so these parameters can override settings of an already built run state;
      // the first overload passes an empty map.
      applyParameters(runState, parameters);
      // A start time set by the caller is kept.
      if (runState.getApplicationInfo().getInfoItem(InfoItemType.BENCHMARK_START_TIME) == null) {
        runState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.BENCHMARK_START_TIME,
            OffsetDateTime.now().format(INFO_TIME_FORMAT)));
      }

      boolean batteryTest = com.nornetec.arielle.util.BenchmarkRunUtil.isBatteryTestSelected(runState);
      context = new AnnotationConfigApplicationContext();
      // The run state is registered before refresh, so the configuration's beans can receive it.
      context.getBeanFactory().registerSingleton("benchmarkRunState", runState);
      context.register(batteryTest ? BenchmarkBatteryRunConfiguration.class : BenchmarkRunConfiguration.class);
      // Only BENCHMARK_COMPLETED releases the wait below, which has no timeout. The listener is
      // added before refresh, so no event from startup is missed.
      CountDownLatch runEnded = new CountDownLatch(1);
      context.addApplicationListener(new ApplicationListener<BenchmarkRunEvent>() {
        @Override
        public void onApplicationEvent(BenchmarkRunEvent event) {
          if (event.getEventType() == BenchmarkRunEvent.BenchmarkEventType.BENCHMARK_COMPLETED) {
            runEnded.countDown();
          }
        }
      });
      context.refresh();

      // The runner is a proxy (its state actions are asynchronous), so the machine must call it
      // through the interface.
      BenchmarkRunner runner = context.getBean(BenchmarkRunner.class);
      // The state machine must be set before startBenchmark.
      runner.setStateMachine(context.getBean(BenchmarkFsmFactory.class).getMachine(runner));
      ApplicationData.setRunner(runner);

      log.info("running benchmark {}", runState.getSelectedTestAndPresetTypes());
      runner.startBenchmark(useHardwareMonitoring, progress);
      runEnded.await();

      // The finish time is recorded for failed and cancelled runs too.
      runState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.BENCHMARK_FINISH_TIME,
          OffsetDateTime.now().format(INFO_TIME_FORMAT)));
      MonitoringService monitoring = context.getBean(MonitoringService.class);
      Status status = getRunStatus(runState);
      // Scores are computed only for OK runs. The package is written either way.
      if (status == Status.OK) {
        applyScoreFormulas(runState, monitoring);
      }
      if (!runState.getRunErrors().isEmpty()) {
        errors.accept(runState.getRunErrors());
      }

      byte[] systemInfo = useSystemInfo ? getSystemInfoBytes(context.getBean(SystemInfoService.class)) : null;
      File resultFile = writeResultPackage(runState, monitoring, systemInfo, fileNameEnding);
      // The copy replaces an existing file at that path. If the copy fails, the whole call reports
      // ERROR even though the package in the default folder exists.
      if (resultFile != null && resultPath != null) {
        File target = new File(resultPath);
        if (target.getAbsoluteFile().getParentFile() != null) {
          target.getAbsoluteFile().getParentFile().mkdirs();
        }
        Files.copy(resultFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        log.info("result saved to {}", target.getAbsolutePath());
      }

      // Only OK runs use up an item. If that fails, the call returns no file although the package
      // was written.
      if (status == Status.OK && ApplicationData.isWeGameInstallation() && wegameService != null) {
        // Every completed WeGame run uses up one bought run.
        if (wegameService.useItem() == WegameMessage.WEGAME_USEITEM_ERROR) {
          completed.run();
          return Pair.makePair(Status.WEGAME_NO_SERVER_CONNESSION, null);
        }
      }
      // Every path out of this method, the catch blocks included, calls completed exactly once.
      completed.run();
      return Pair.makePair(status, resultFile);
    } catch (InterruptedException e) {
      // The interrupt flag is set again so callers further up still see the interruption.
      Thread.currentThread().interrupt();
      log.error("interrupted while waiting for the benchmark run", e);
      completed.run();
      return Pair.makePair(Status.CANCEL, null);
    } catch (IOException | RuntimeException e) {
      log.error("benchmark run failed", e);
      errors.accept(ImmutableList.of(new BenchmarkRunError(Status.ERROR, String.valueOf(e.getMessage()))));
      completed.run();
      return Pair.makePair(Status.ERROR, null);
    } finally {
      // The context is inactive when refresh failed, and then it is not closed here.
      if (context != null && context.isActive()) {
        context.close();
      }
      running = false;
    }
  }

  /**
   * Builds the run state of a test from the product database: the test's workload sets, narrowed
   * to the workloads named in the parameters, with the parameters' settings and this machine's
   * environment (DLC folder, processors, display, licence edition).
   */
  public BenchmarkRunState getRunState(TestAndPresetType testAndPresetType, Version.Bitness bitness,
      Map<String, Object> parameters) {
    BenchmarkRunState runState = new BenchmarkRunState(ApplicationData.getProduct(), ApplicationData.getVersion());
    runState.setBenchmarkTestInfoItems(ImmutableList.of(
        new BenchmarkTestInfoItem(new BenchmarkTestVersion(testAndPresetType), TestRunType.EXPLICIT)));
    applyParameters(runState, parameters);
    // GPU_COUNT is set only when the parameters did not set it and a count above zero is known.
    if (ApplicationData.getGpuCount() > 0 && runState.getSettingByType(SettingType.GPU_COUNT) == null) {
      runState.setSetting(new ConcreteSetting(SettingType.GPU_COUNT, ApplicationData.getGpuCount()));
    }

    // An empty selection lets every workload through the filter below.
    ImmutableSet<WorkloadType> selectedWorkloads = getSelectedWorkloads(parameters);
    BenchmarkRunStateBuilder.complementBenchmarkRunState(runState,
        new ClasspathBenchmarkTestDefRepository(getClass()),
        w -> selectedWorkloads.isEmpty() || selectedWorkloads.contains(w),
        bitness,
        createEnvironmentParameters(),
        ApplicationData.getVersion().getPlatform());
    updateApplicationInfo(runState);
    return runState;
  }

  /**
   * Names the application and the run: the application name and version, and a run id that is
   * the workloads' result id when they have one.
   */
  public void updateApplicationInfo(BenchmarkRunState runState) {
    runState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_NAME, ApplicationData.getProduct().getName()));
    runState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_VERSION, ApplicationData.getVersion().toString()));
    // A run id that is already set is kept.
    if (runState.getApplicationInfo().getInfoItem(InfoItemType.BENCHMARK_RUN_ID) == null) {
      ConcreteSetting resultId = runState.getSettingsFromWorkloads(SettingType.RESULT_ID);
      if (resultId != null) {
        runState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.BENCHMARK_RUN_ID, resultId.getStringValue()));
      }
    }
  }

  /**
   * Asks the runner of the current run to cancel it; the run then ends as cancelled.
   */
  public void stopBenchmark(BenchmarkRunProgress progress, BenchmarkRunner runner) {
    // Without a runner, or with no run in progress, nothing is reported to the UI.
    if (runner == null || !running) {
      log.info("no benchmark running, nothing to stop");
      return;
    }
    progress.onProgress("CANCELLING_BENCHMARK", "ANIMATED");
    runner.stopBenchmark();
  }

  /**
   * Removes the shaders Time Spy compiled into its temp folder, so a run never uses shaders
   * compiled by an earlier one.
   */
  public static void deleteCompiledShaders(BenchmarkRunState runState) {
    if (runState.getTempDirectory() == null || runState.getTempDirectory().getParent() == null) {
      return;
    }
    deleteRecursive(new File(TempFolderPathBuilderUtil.getFinalPath(runState.getTempDirectory().getParent(),
        ApplicationData.getVersion().getPlatform(), "timespy")));
  }

  /**
   * deleteQuietly removes folders with their contents, ignores a missing file and throws nothing.
   */
  public static void deleteRecursive(File file) {
    FileUtils.deleteQuietly(file);
  }

  private static Status getRunStatus(BenchmarkRunState runState) {
    // A cancellation takes precedence over other errors; otherwise the first error's status
    // decides.
    if (runState.findCancelError() != null) {
      return Status.CANCEL;
    }
    if (!runState.getRunErrors().isEmpty()) {
      return runState.getRunErrors().get(0).getStatus();
    }
    // As in the runner, a workload without a result does not fail a run that skips workloads.
    return benchmarkRunMode == BenchmarkRunMode.SKIP_WORKLOAD ? Status.OK : runState.getBenchmarkRunStatus();
  }

  /**
   * The formulas of each selected test write its scores into the run state.
   */
  private static void applyScoreFormulas(BenchmarkRunState runState, MonitoringService monitoring) {
    ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository(BenchmarkRunUtil.class);
    for (BenchmarkTestInfoItem item : runState.getBenchmarkTestInfoItems()) {
      // A failure in one test's formulas is logged, and the other tests still get their scores.
      if (!item.getTestRunType().isSelectedToRun()) {
        continue;
      }
      try {
        repository.findScoreFormulas(new BenchmarkTestKey(runState.getProduct(), runState.getProductVersion(), item.getTestAndPresetType()))
            .applyFormulas(runState, monitoring.getRawMonitoringData());
      } catch (RuntimeException e) {
        log.error("could not compute the scores of {}", item.getTestAndPresetType(), e);
      }
    }
  }

  private static byte[] getSystemInfoBytes(SystemInfoService systemInfoService) {
    try {
      return systemInfoService.getSystemInfoBytes();
    } catch (RuntimeException e) {
      log.error("no system info for the result", e);
      // The package is then written without system info and without a hash.
      return null;
    }
  }

  private static File writeResultPackage(BenchmarkRunState runState, MonitoringService monitoring,
      byte[] systemInfo, String fileNameEnding) {
    // The name takes the form <extra info><yyyy-MM-dd'T'HH-mm-ss><ending>.<product name in lower
    // case>-result.
    String fileName = String.format(Locale.ROOT, "%s%s%s.%s-result",
        AutosaveFilenameUtil.getExtraInfoForFileName(runState),
        OffsetDateTime.now().format(FILE_TIME_FORMAT),
        fileNameEnding == null ? "" : fileNameEnding,
        ApplicationData.getProduct().getName().toLowerCase(Locale.ROOT));
    File resultFile = new File(ApplicationData.getDefaultResultSavePath(), fileName);

    ResultPackageWriter writer = new ResultPackageWriter();
    writer.setRunState(runState);
    writer.setMonitoringCsv(monitoring.writeMonitoringCsvToDisk());
    writer.setRawMonitoringData(monitoring.writeRawMonitoringDataToDisk());
    if (systemInfo != null) {
      writer.setSystemInfoBytes(systemInfo);
      // The package hash covers the system info and the run state as they are stored.
      byte[] runStateXml = XmlUtil.documentToByteArray(new JavaxDomResultXmlSerializerImpl().serializeDocumentInvalid(runState));
      // The order of the arrays (system info, then run state XML) is part of the hash.
      String hash = CheckSumUtil.calculateHashForByteArrays(systemInfo, runStateXml);
      if (hash != null) {
        writer.setResultPackageHashBytes(hash.getBytes(StandardCharsets.UTF_8));
      }
    }
    File written = writer.writeTo(resultFile);
    // With no package written, the caller gets a null file and skips the copy, but keeps the run
    // status.
    if (written == null) {
      log.error("could not write the result to {}", resultFile);
    } else {
      log.info("result written to {}", written.getAbsolutePath());
    }
    return written;
  }

  /**
   * "settings" holds settings by constant name; any other entry named like a setting is one too.
   */
  private static void applyParameters(BenchmarkRunState runState, Map<String, Object> parameters) {
    if (parameters == null) {
      return;
    }
    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
      // Keys in "settings" are setting constant names; every other key is a setting name.
      // "workloads" only filters workloads and is not a setting.
      if ("settings".equals(entry.getKey()) && entry.getValue() instanceof Map) {
        for (Map.Entry<?, ?> setting : ((Map<?, ?>) entry.getValue()).entrySet()) {
          setSetting(runState, SettingType.getByConstantName(String.valueOf(setting.getKey())), setting.getValue());
        }
      } else if (!"workloads".equals(entry.getKey())) {
        setSetting(runState, SettingType.get(entry.getKey()), entry.getValue());
      }
    }
  }

  private static void setSetting(BenchmarkRunState runState, SettingType type, Object value) {
    // Unknown setting names and null values are skipped without notice.
    if (type != SettingType.UNKNOWN && value != null) {
      runState.setSetting(new ConcreteSetting(type, value));
    }
  }

  private static ImmutableSet<WorkloadType> getSelectedWorkloads(Map<String, Object> parameters) {
    ImmutableSet.Builder<WorkloadType> builder = ImmutableSet.builder();
    Object workloads = parameters == null ? null : parameters.get("workloads");
    // Anything other than a list selects nothing, which means every workload runs.
    if (workloads instanceof List) {
      for (Object name : (List<?>) workloads) {
        for (WorkloadType type : WorkloadType.values()) {
          // Names must equal the constant name exactly, case included. Unknown names are dropped,
          // so a list of only unknown names runs every workload.
          if (type.name().equals(String.valueOf(name))) {
            builder.add(type);
          }
        }
      }
    }
    return builder.build();
  }

  /**
   * This machine as the product database sees it: processors, the DLC folder, the licence
   * edition, the usable DirectX 12 memory and the desktop size (the --screenWidth/--screenHeight
   * of the start when given, else the primary display).
   */
  private Map<SettingType, String> createEnvironmentParameters() {
    LicenseType licenseType = licenseKeyService != null ? licenseKeyService.getOverallLicenseType() : LicenseType.BASIC;
    // Stays -1 when no GPU reaches feature level 11_0.
    int dx12MemoryMb = -1;
    int desktopWidth = ApplicationData.getScreenSize().first;
    int desktopHeight = ApplicationData.getScreenSize().second;
    boolean isHaswellDevice = false;
    try {
      DxInfo dxInfo = SystemInfoServiceImpl.getInstance().getDxInfo();
      Optional<GraphicsProcessingUnit> gpu = dxInfo.getGpuWithMaxMemory(D3dFeatureLevel.D3D_FEATURE_LEVEL_11_0);
      if (gpu.isPresent()) {
        isHaswellDevice = dxInfo.isDeviceHaswell(gpu);
        dx12MemoryMb = dxInfo.getUsableDx12Memory(gpu);
      }
      // The start size is used unless either side is zero or less.
      if (desktopWidth <= 0 || desktopHeight <= 0) {
        desktopWidth = dxInfo.getPrimaryDisplaydevice(dxInfo.getGpus()).getResolution().getWidth();
        desktopHeight = dxInfo.getPrimaryDisplaydevice(dxInfo.getGpus()).getResolution().getHeight();
      }
    } catch (RuntimeException e) {
      // Any failure keeps the values gathered so far.
      log.info("no display information, the workloads keep their own resolution");
    }
    return BenchmarkRunStateBuilder.createEnvironmentParameters(
        Runtime.getRuntime().availableProcessors(),
        ApplicationData.getChopsPath().getAbsolutePath(),
        licenseType.arielleType(),
        dx12MemoryMb,
        Math.max(desktopWidth, 0),
        Math.max(desktopHeight, 0),
        isHaswellDevice,
        ApplicationData.getProduct(),
        ApplicationData.isRunningArm());
  }
}
