/*
 * Serves the socket and HTTP requests that start, repeat and stop benchmark runs, and loads the
 * comparison frame-rate samples shown in a runtime graph. registerApis maps each route to a
 * handler. runTest resolves the test, rewrites the request's settings and workload list in place,
 * and decides whether system info and hardware monitoring are collected. It then calls
 * benchmarkRunUtil.runBenchmark once or in a loop, and opens, discards or reports the result file.
 * The last run's settings, workloads and path parameters stay in fields so runTestAgain can replay
 * them. The two comparison endpoints store parsed samples in fpsData, which a later runTest writes
 * to a temp file for the graph.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcProvidedTestFlag;
import com.nornetec.arielle.util.InnabyUtil;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.model.ComparisonDataSample;
import com.nornetec.choros.model.DriveData;
import com.nornetec.choros.model.online.AchievementSubmitResult;
import com.nornetec.choros.model.online.OnlineStatusType;
import com.nornetec.choros.model.online.UrlParameter;
import com.nornetec.choros.model.online.UrlParameterType;
import com.nornetec.choros.model.online.proxycon.SteamAchievementType;
import com.nornetec.choros.model.online.resultvalidation.MonitoringDataResult;
import com.nornetec.choros.model.state.BenchmarkProblem;
import com.nornetec.choros.model.state.BenchmarkTestState;
import com.nornetec.choros.model.state.ProductState;
import com.nornetec.choros.model.state.UiBenchmarkProblem;
import com.nornetec.choros.model.type.BenchmarkRunMode;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.model.type.ComparisonResultStatus;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.monitoring.MonitoringService;
import com.nornetec.choros.resultdb.ResultService;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.ClientStateService;
import com.nornetec.choros.service.GpuService;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.OnlineService;
import com.nornetec.choros.service.ProductStateService;
import com.nornetec.choros.service.ResultServiceImpl;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.steam.service.SteamService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.BenchmarkRunUtil;
import com.nornetec.choros.util.SettingsUtil;
import com.nornetec.choros.wegame.model.WegameMessage;
import com.nornetec.choros.wegame.service.WegameService;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Files;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWebSocketServer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring component has singleton scope by default, so the fields below carry state from one
 * request into the next one, whatever socket sent it.
 */
@Component
public class BenchmarkRunApi extends BaseApi {

  @Autowired
  private SystemInfoService systemInfoService;
  @Autowired
  private MonitoringService monitoringService;
  @Autowired
  private ClientStateService clientStateService;
  @Autowired
  private ResultStorageApi resultStorageApi;
  @Autowired
  private LicenseKeyService licenseKeyService;
  @Autowired
  private BenchmarkRunUtil benchmarkRunUtil;
  @Autowired
  private OnlineService onlineService;
  @Autowired
  private ChopsApi chopsApi;
  @Autowired
  private ProductStateService productStateService;
  @Autowired
  private WegameService wegameService;
  @Autowired
  private SteamService steamService;
  @Autowired
  private ResultService resultService;
  @Autowired
  private GpuService gpuService;

  /**
   * The same map object as the latest runTest request's "settings" parameter. Edits runTest makes
   * later to that parameter (GPU keys, graph file paths, removed loop keys) therefore show up here
   * too.
   */
  private Map<String, Object> oldSettings;
  /**
   * The same list object as the latest request's "workloads" parameter, after the name rewrites
   * and the stress-test override in runTest.
   */
  private List<String> oldWorkloads;
  /**
   * Path parameters of the latest runTest call. runTestAgain reuses them, so a repeat runs the
   * previous testName rather than the one in the /again path.
   */
  private PathParamMap<String, Object> oldPathParams;
  /**
   * Samples from the latest comparison upload or URL lookup; null when none were loaded or loading
   * failed. runTest reads it but never clears it, so one upload serves every later graph run until
   * another comparison request replaces it.
   */
  private List<ComparisonDataSample> fpsData = null;

  /**
   * Sets the adapter and display keys only for test families in OLDER_TESTS_WITH_GPU_SELECTOR. On
   * ARM it always overwrites them with 0 and an empty display. Elsewhere it fills them from
   * gpuService only when DXGI_ADAPTER_LUID is absent, so a value the client already sent is kept.
   */
  private void checkGpuSettings(TestAndPresetType test, LinkedHashMap<String, Object> settings) {
    //set GPU parameters only for older tests that have a GPU selector
    if (BenchmarkTestApiFamily.OLDER_TESTS_WITH_GPU_SELECTOR.contains(test.getBenchmarkTestFamily())) {

      if (ApplicationData.isRunningArm()) {
        // Removing before putting moves both keys to the end of the LinkedHashMap's insertion
        // order; a plain put would leave them where they were.
        settings.remove("DXGI_ADAPTER_LUID");
        settings.remove("DISPLAY_ID");
        settings.put("DXGI_ADAPTER_LUID", 0);
        settings.put("DISPLAY_ID", "");
      } else if (!settings.keySet().stream().anyMatch(s -> s.equals("DXGI_ADAPTER_LUID"))) {
        settings.put("DXGI_ADAPTER_LUID", gpuService.getSelectedGpu(test));
        settings.put("DISPLAY_ID", gpuService.getSelectedDisplay(test));
      }
    }
  }

  /**
   * Runs after injection, so every service is available before a route can be called.
   * /checkComparisonResult is bound to a handler that takes the HTTP session and returns a
   * response, while the others reply over the web socket.
   */
  @PostConstruct
  public void registerApis() {
    addApi(this::stopTest, "/stopTest");
    addApi(this::runTestAgain, "/again/{testName:text}");
    addApi(this::setComparisonResult, "/checkComparisonResult");
    addApi(this::setOnlineComparisonResult, "/checkOnlineComparisonResult");
    // The catch-all testName route is added after the fixed paths.
    addApi(this::runTest, "/{testName:text}");
  }

  /**
   * Maps the three EXTREME_DX12 presets to EXTREME, EXTREME_UNLIMITED and EXTREME_CUSTOM within
   * the same family. For example, a request for an EXTREME_DX12_CUSTOM test resolves to that
   * family's EXTREME_CUSTOM entry. Any other preset is returned unchanged.
   */
  private TestAndPresetType fixTestAndPresetType(TestAndPresetType tpt) {
    //we can receive broken test&preset type
    //so fix it
    if (tpt.getPreset() == Preset.EXTREME_DX12) {
      return TestDb.findTest(tpt.getBenchmarkTestFamily(), Preset.EXTREME);
    } else if (tpt.getPreset() == Preset.EXTREME_DX12_UNLIMITED) {
      return TestDb.findTest(tpt.getBenchmarkTestFamily(), Preset.EXTREME_UNLIMITED);
    } else if (tpt.getPreset() == Preset.EXTREME_DX12_CUSTOM) {
      return TestDb.findTest(tpt.getBenchmarkTestFamily(), Preset.EXTREME_CUSTOM);
    } else {
      return tpt;
    }
  }

  /**
   * Applies only to SPEED_WAY_INTERACTIVE. A missing FULLSCREEN counts as fullscreen, so nothing
   * is added. When FULLSCREEN is false, FULLSCREEN_BORDERLESS is forced to false as well. The
   * FULLSCREEN value must be a Boolean because it is cast.
   */
  private void fixSpeedWaySettings(String testName, Map<String, Object> settings) {
    boolean fullScreen = true;
    Map.Entry<String, Object> entryToReplace = null;

    if (testName.equals("SPEED_WAY_INTERACTIVE")) {

      for (Map.Entry<String, Object> entry : settings.entrySet()) {
        if (!entry.getKey().equals("OUTPUT_COLOR_SPACE_INTERACTIVE")) {
          if (entry.getKey().equals("FULLSCREEN")) {
            fullScreen = (boolean) entry.getValue();
          }
        }
      }

      if (!fullScreen) {
        settings.put("FULLSCREEN_BORDERLESS", false);
      }
    }

  }

  /**
   * Replaces the client's workload list in place for the listed test names. Each sustained or
   * custom variant gets its one loop or custom workload, and INTEL_XESS_FT_INTERACTIVE gets three
   * workloads. The list must be mutable and non-null for those names; any other name leaves it
   * untouched.
   */
  private void fixWildLifeWorkloads(String testName, List<String> workloadNames) {
    if (testName.equals("WILD_LIFE_SUSTAINED_PERFORMANCE")) {
      workloadNames.clear();
      workloadNames.add("WILD_LIFE_GT1_LOOP_PERFORMANCE");
    } else if (testName.equals("WILD_LIFE_SUSTAINED_UNLIMITED")) {
      workloadNames.clear();
      workloadNames.add("WILD_LIFE_GT1_LOOP_UNLIMITED");
    } else if (testName.equals("WILD_LIFE_SUSTAINED_EXTREME")) {
      workloadNames.clear();
      workloadNames.add("WILD_LIFE_GT1_LOOP_EXTREME");
    } else if (testName.equals("WILD_LIFE_SUSTAINED_EXTREME_UNLIMITED")) {
      workloadNames.clear();
      workloadNames.add("WILD_LIFE_GT1_LOOP_EXTREME_UNLIMITED");
    } else if (testName.equals("WILD_LIFE_CUSTOM")) {
      workloadNames.clear();
      workloadNames.add("WILD_LIFE_GT1_CUSTOM");
    } else if (testName.equals("INTEL_XESS_FT_INTERACTIVE")) {
      workloadNames.clear();

      workloadNames.add("INTEL_XESS_FT_REFERENCE_INTERACTIVE");
      workloadNames.add("INTEL_XESS_FT_TAA_INTERACTIVE");
      workloadNames.add("INTEL_XESS_FT_XESS_INTERACTIVE");
    }
  }

  /**
   * Normalizes two settings before the run. XESS_QUALITY_SETTING becomes an int: "2" gives 2,
   * while a non-numeric or null value gives 0. XESS_FOLDER is renamed to
   * FRAME_OUTPUT_SEQUENCE_LOCATION, whose value must be a String. handleInnabyFolder reads the new
   * key, so this must run first.
   */
  private void fixSettings(Map<String, Object> settings) {

    if (settings.containsKey("XESS_QUALITY_SETTING")) {
      int value = 0;
      try {
        value = Integer.parseInt(String.valueOf(settings.get("XESS_QUALITY_SETTING")));
      } catch (Exception e) {
        value = 0;
      }
      // Removing first moves the key to the end of insertion order and stores it as an Integer
      // even if it arrived as a String.
      settings.remove("XESS_QUALITY_SETTING");

      settings.put("XESS_QUALITY_SETTING", value);
    }

    //XESS_FOLDER
    if (settings.containsKey("XESS_FOLDER")) {
      String value = (String) settings.get("XESS_FOLDER");
      settings.remove("XESS_FOLDER");

      settings.put("FRAME_OUTPUT_SEQUENCE_LOCATION", value);
    }

  }

  /**
   * Copies the stored settings and workloads back into the request and reruns with the stored path
   * parameters. These are the same objects the earlier run already edited, so the replay sees, for
   * example, TEST_RUN and possibly LOOP or IS_LOOPING_ENABLED already removed.
   */
  public void runTestAgain(
      NanoWebSocketServer.WebSocket webSocket, SocketRequest request, PathParamMap<String, Object> pathParams) {
    request.getParameters().remove("settings");
    request.getParameters().put("settings", oldSettings);

    request.getParameters().remove("workloads");
    request.getParameters().put("workloads", oldWorkloads);

    runTest(webSocket, request, oldPathParams);
  }

  /**
   * Resets InnabyUtil, then points its root folder at a new timestamped subfolder. The parent is
   * FRAME_OUTPUT_SEQUENCE_LOCATION when present, otherwise the JVM temp directory. Only the path
   * is set here; no folder is created. Any exception, such as a non-String location value, leaves
   * the root folder null.
   */
  private void handleInnabyFolder(Map<String, Object> settings) {

    InnabyUtil.clear();

    try {
      Optional<Map.Entry<String, Object>> pathSetting =
          settings.entrySet().stream()
              .filter(s -> s.getKey().equals("FRAME_OUTPUT_SEQUENCE_LOCATION"))
              .findFirst();

      // The pattern yields names like 2000-01-31-13-05-09, one per second, so two runs started
      // within the same second get the same folder name.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

      Date date = new Date();

      String dateStr = formatter.format(date);

      File innabyImageDir =
          new File(
              new File(
                  pathSetting.isPresent()
                      ? (String) pathSetting.get().getValue()
                      : System.getProperty("java.io.tmpdir")),
              "3dmark-intel-xess-comparison-images-" + dateStr);

      InnabyUtil.setRootFolder(innabyImageDir.getAbsolutePath());
    } catch (Exception e) {
      InnabyUtil.setRootFolder(null);
    }
  }

  /**
   * A value starting with "data:" is treated as a data URL whose payload follows the first comma.
   * Anything else is taken as a local file path and read whole, so a missing file raises
   * IOException.
   */
  private byte[] getFileBytes(String fileBinaryData) throws IOException {
    if (fileBinaryData.startsWith("data:")) {
      return parseBytesFromString(fileBinaryData);
    } else {
      return parseBytesFromFile(fileBinaryData);
    }
  }

  private byte[] parseBytesFromFile(String binaryData) throws IOException {
    return FileUtils.readFileToByteArray(new File(binaryData));
  }

  private byte[] parseBytesFromString(String binaryData) {
    // With no comma, indexOf gives -1, so the whole string, including "data:", is decoded. The ':'
    // is not Base64, so the decoder throws IllegalArgumentException, which setComparisonResult
    // reports as INCORRECT_FILE_FORMAT.
    return Base64.getDecoder().decode(binaryData.substring(binaryData.indexOf(",") + 1));
  }

  /**
   * Looks up comparison samples by a result page URL and replies to the requesting socket with the
   * outcome. fpsData is cleared first, so a failed lookup also drops samples loaded earlier.
   */
  public void setOnlineComparisonResult(
      NanoWebSocketServer.WebSocket webSocket, SocketRequest request, PathParamMap<String, Object> pathParams) {
    ComparisonResultStatus status = ComparisonResultStatus.OK;

    String url = (String) request.getParameters().get("url");

    MonitoringDataResult result = null;
    int resultId = 0;
    int benchmarkRunId = 0;

    broadcastProgress("LOADING_MONITORING_DATA", "ANIMATED");
    fpsData = null;

    if (url != null) {
      // The id is always the last path segment. It counts as a benchmark-run id when the
      // third-from-last segment is the site host literal, or when the second-to-last segment is
      // "3dm". Otherwise it counts as a result id when the second-to-last segment is the SPEED_WAY
      // short name. For example, ".../3dm/4711" gives benchmarkRunId 4711.
      String[] urlParts = url.split("/");

      if (urlParts.length >= 3) {
        if (urlParts[urlParts.length - 3].equals("3dmark.com"))
        {
          try {
            // A non-numeric last segment leaves the id at 0, which is reported below as
            // INCORRECT_URL_FORMAT.
            benchmarkRunId = Integer.parseInt(urlParts[urlParts.length - 1]);
          } catch (Exception ignored) {
          }
        } else if (urlParts[urlParts.length - 2].equals("3dm"))
        {
          try {
            benchmarkRunId = Integer.parseInt(urlParts[urlParts.length - 1]);
          } catch (Exception ignored) {
          }
        }
        else if (urlParts[urlParts.length - 3].equals("3dmark.com") || urlParts[urlParts.length - 2].equals(BenchmarkTestApiFamily.SPEED_WAY.getShortName())) {
          try {
            resultId = Integer.parseInt(urlParts[urlParts.length - 1]);
          } catch (Exception ignored) {
          }
        }
      }
    }

    // A positive benchmark-run id takes precedence over a result id. A null URL or an unmatched
    // pattern leaves both at 0, so result stays null and only the URL-format status is sent.
    if ((benchmarkRunId == 0) && (resultId == 0)) {
      status = ComparisonResultStatus.INCORRECT_URL_FORMAT;
    } else {
      if (benchmarkRunId > 0) {
        result = onlineService.downloadMonitoringDataByBenchmark(benchmarkRunId);
      }
      else {
        result = onlineService.downloadMonitoringDataByResult(resultId);
      }
    }

    if (result != null) {
      // The check order matters: a network error wins over missing content, and only real content
      // is parsed.
      if (result.getOnlineResult().getStatus() == OnlineStatusType.ERROR) {
        status = ComparisonResultStatus.NETWORK_PROBLEM;
      } else if (result.getContent() == null) {
        status = ComparisonResultStatus.RESULT_NOT_FOUND;
      } else {
        Pair<ComparisonResultStatus, List<ComparisonDataSample>> data =
            resultService.getComparisonData(BenchmarkTestFamily.SPEED_WAY, result.getContent());

        status = data.first;

        // An empty sample list clears fpsData but keeps whatever status the parse returned.
        if (data.second.size() == 0) {
          fpsData = null;
        } else {
          fpsData = data.second;
        }
      }
    }

    Map<String, Object> message = new HashMap<>();
    message.put("fileName", "");
    message.put("url", url);
    message.put("status", status);

    // The reply echoes the URL with an empty file name, mirroring setComparisonResult, so the
    // client can tell the two sources apart.
    jsonResult(webSocket, 0, ChorosMessageType.COMPARISON_RESULT_STATUS, message);
    broadcastProgressCompleted();
  }

  /**
   * Takes an uploaded comparison file from a form body. The "file" field is either a data URL or a
   * local path, as getFileBytes decides.
   */
  public NanoHTTPD.Response setComparisonResult(PathParamMap<String, Object> pathParams, NanoHTTPD.IHTTPSession httpSession) {
    ComparisonResultStatus status = ComparisonResultStatus.OK;
    byte[] decodedBytes = null;
    String fileName = "";

    try {
      Map<String, String> files = new HashMap<String, String>();
      try {
        // A body-parse failure is only printed; the parameters read next may then be absent.
        httpSession.parseBody(files);
      } catch (IOException | NanoHTTPD.ResponseException e) {
        e.printStackTrace();
      }

      fileName = (String) httpSession.getParms().get("fileName");
      String fileBinaryData = (String) httpSession.getParms().get("file");
      // An empty fileName means no comparison is wanted, so status stays OK and fpsData is cleared
      // below.
      if (!fileName.isEmpty() && !fileBinaryData.isEmpty()) {
        decodedBytes = getFileBytes(fileBinaryData);
      }

    } catch (Exception e) {
      // Any exception while reading or decoding, including a failed file read, becomes
      // INCORRECT_FILE_FORMAT and clears fpsData.
      status = ComparisonResultStatus.INCORRECT_FILE_FORMAT;
    }

    if (status == ComparisonResultStatus.OK) {
      if (fileName.isEmpty()) {
        fpsData = null;
      } else {
        Pair<ComparisonResultStatus, List<ComparisonDataSample>> data =
            resultService.getComparisonData(BenchmarkTestFamily.SPEED_WAY, decodedBytes);

        status = data.first;

        if (data.second.size() == 0) {
          fpsData = null;
        } else {
          fpsData = data.second;
        }
      }
    } else {
      fpsData = null;
    }

    Map<String, Object> message = new HashMap<>();
    message.put("fileName", fileName);
    message.put("url", "");
    message.put("status", status);

    // The message goes back as the HTTP response body, not over the web socket.
    return jsonResult(ChorosMessageType.COMPARISON_RESULT_STATUS, 0, message);
  }

  /**
   * Runs one benchmark request end to end. Every path that handles the run returns inside the try
   * block. Control reaches badRequest at the end only after a license problem or a caught
   * exception.
   */
  public void runTest(
      NanoWebSocketServer.WebSocket webSocket, SocketRequest request, PathParamMap<String, Object> pathParams) {

    String testName = (String) pathParams.get("testName");

    File tempDir = null;

    // Stored before anything else so runTestAgain can replay this request. oldSettings must be set
    // here because setUsedGpu reads it next.
    oldPathParams = pathParams;

    oldSettings = (LinkedHashMap) request.getParameters().get("settings");

    setUsedGpu();

    TestAndPresetType testAndPresetType = TestDb.getTestByJavaConstantName(testName);

    testAndPresetType = fixTestAndPresetType(testAndPresetType);

    // From here on, testName is the resolved constant name, so the name checks below and the
    // OPEN_VIEW message use the corrected preset.
    testName = testAndPresetType.getJavaConstantName();

    // Start time for the interactive achievement check, which needs a run longer than 310000 ms
    // (310 seconds).
    Date startDate  = new Date();

    List<String> workloadNames = (List<String>) request.getParameters().get("workloads");

    fixWildLifeWorkloads(testName, workloadNames);

    fixSpeedWaySettings(testName, oldSettings);

    oldWorkloads = workloadNames;

    // The stress-test family always runs one fixed loop workload. oldWorkloads is the request's
    // own list, so the workloads read later in the try block see this too.
    if (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.SPEED_WAY_STRESS_TEST) {
      oldWorkloads.clear();
      oldWorkloads.add("SPEED_WAY_GT1_LOOP_PERFORMANCE");
    }
    ApplicationData.setLanguage(clientStateService.getClientState().getLanguage());

    // This is the same map already stored in oldSettings at the top, so fixSettings and the GPU
    // and folder steps below edit both.
    Map<String, Object> settings = (LinkedHashMap) request.getParameters().get("settings");

    fixSettings(settings);

    oldSettings = settings;

    checkGpuSettings(testAndPresetType, (LinkedHashMap)request.getParameters().get("settings"));

    // The image-folder setup must follow fixSettings, which renames XESS_FOLDER to the key
    // handleInnabyFolder reads.
    if (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.INTEL_XESS_FT && testAndPresetType.getPreset() == Preset.INTERACTIVE) {
      handleInnabyFolder(settings);
    }

    ProductState productState =
        productStateService.getProductState(chopsApi.getChopsClient().getState());

    BenchmarkTestState benchmark = productState.findFirstBenchmarkForTest(testAndPresetType);

    // The run proceeds unless the benchmark's problem list contains ADVANCED_LICENSE_REQUIRED;
    // otherwise a permissions error is sent, followed by badRequest.
    if (!benchmark.getProblems().contains(new UiBenchmarkProblem(BenchmarkProblem.ADVANCED_LICENSE_REQUIRED))) {
        log.info("starting benchmark {}", testAndPresetType);
        log.trace("path parameters {}", JsonUtil.serializeObjectToPrettyJsonString(pathParams));
        log.trace("request parameters {}", JsonUtil.serializeObjectToPrettyJsonString(request.getParameters()));

        // The log path is added as a top-level request parameter, beside "settings" rather than
        // inside it.
        request.getParameters().put(SettingType.BASE_LOG_PATH.getName(), ApplicationData.getDefaultBaseLogPath().getAbsolutePath());

        // if running a vr teaser test, don't send results to system info or hardware monitoring
        boolean runningVrTeaser = false;
        // The VR teaser check applies only to product DM and the four listed VR families.
        if (ApplicationData.getProduct() == Product.DM) {
          runningVrTeaser =
              testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.VR_PERFORMANCE_ORANGE_ROOM
              || testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.VR_PERFORMANCE_BLUE_ROOM
              || testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.VR_TEASER
              || testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.VR_PERFORMANCE;
        }

        boolean runningNoResult = benchmark.getFlags().contains(DlcProvidedTestFlag.NO_RESULT);
        // Image quality tools don't need system info or hardware monitoring data
        boolean imageQualityTool =
            getStringSetting(request.getParameters(), SettingType.FRAME_OUTPUT_FILE_NAME, null) != null;
        // Each flag defaults to true when its setting is absent or not a Boolean, then is turned
        // off for teasers, image-quality tool runs and NO_RESULT tests. Example: SCAN_SYSTEM_INFO
        // absent and FRAME_OUTPUT_FILE_NAME set gives useSystemInfo false.
        boolean useSystemInfo =
            getBooleanSetting(request.getParameters(), SettingType.SCAN_SYSTEM_INFO, true)
                && !runningVrTeaser
                && !imageQualityTool
                && !runningNoResult;
        boolean useHardwareMonitoring =
            getBooleanSetting(request.getParameters(), SettingType.HARDWARE_MONITORING, true)
                && !runningVrTeaser
                && !imageQualityTool
                && !runningNoResult;

    // Show runtime FPS graph
        if ((testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.SPEED_WAY)
            && ((testAndPresetType.getPreset() == Preset.PERFORMANCE)
                || (testAndPresetType.getPreset() == Preset.CUSTOM))) {

          // Graph support applies to SPEED_WAY PERFORMANCE or CUSTOM and is off unless
          // SHOW_RUNTIME_GRAPHS is true.
          boolean showGraphs =
              getBooleanSetting(request.getParameters(), SettingType.SHOW_RUNTIME_GRAPHS, false);

          if (showGraphs) {
            try {
                tempDir = Files.createTempDir();
                File speedwayTempFile =
                    File.createTempFile("3dmark-speed-way-comparison-data", ".tmp", tempDir);

                // A fresh ResultServiceImpl shadows the injected resultService field inside this
                // block.
                ResultService resultService = new ResultServiceImpl();

              // Without comparison samples, a flat placeholder is written instead so the graph
              // still has a file to read.
              if (fpsData != null) {
                resultService.writeFpsDataToFile(fpsData, speedwayTempFile);
              }
              else
              {
                // Appends 61 lines, for seconds 0 through 60 inclusive, each holding three zero
                // values separated by tabs.
                for (int time = 0; time <= 60; time++) {
                  String line = time + "\t0.0\t0.0\t0.0\n";
                  FileUtils.writeStringToFile(speedwayTempFile, line, true);
                }
              }

              ((LinkedHashMap) request.getParameters().get("settings"))
                  .put("READ_FPS_SAMPLES_FILENAME", speedwayTempFile.getAbsolutePath());

              ((LinkedHashMap) request.getParameters().get("settings"))
                  .put("HW_DATA_FOLDER", speedwayTempFile.getParentFile().getAbsolutePath());

              ((LinkedHashMap) request.getParameters().get("settings")).put("FPS_GRAPH_MODE", 3);

            }
            catch (IOException ioe) {
              // An I/O failure is only logged, and the run continues without some or all of the
              // graph settings.
              log.info("Could not write comparison data to a temp file", ioe);
            }
          }
        }

        try {
          Pair<Status, File> writtenFile = null;
          log.trace("SETTINGS runTest request parameters: {}", JsonUtil.serializeObjectToPrettyJsonString(settings));

          // Must run before runBenchmark because it sets the static run mode and removes TEST_RUN
          // from the settings.
          checkIfTestRun(settings);

          // An absent workload list becomes empty, which makes singleWorkload false.
          List<String> workloads = (List<String>) request.getParameters().get("workloads");
          if (workloads == null) {
            workloads = new ArrayList<>();
          }

          boolean timeSpyLooping = isTimeSpyLooping(testAndPresetType, settings);
          boolean singleWorkload = workloads.size() == 1;
          boolean loopRequested = isLoopRequested(request, false);
          // Gives -1 when LOOP_COUNT is absent or not an Integer, so the loop-count check below is
          // skipped.
          int loopCount = getIntegerSetting(request.getParameters(), SettingType.LOOP_COUNT, -1);

          // While looping, system info is never collected. Hardware monitoring stays on only for
          // SPEED_WAY with comparison samples loaded, which feeds the graph.
          if (loopRequested) {
            useHardwareMonitoring = useHardwareMonitoring && fpsData != null && testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.SPEED_WAY;

            useSystemInfo = false;
          }

          // Instead of auto-looping, run multiple workloads on selected test
          if (((loopRequested && !singleWorkload) || timeSpyLooping)) {
            log.trace("running multiple workloads in loop mode");
            boolean timeSpyCpuOnly = singleWorkload ? isTimeSpyCpuOnly(workloads) : false;
            if (!timeSpyLooping && !timeSpyCpuOnly) {
              settings.remove("LOOP");
              settings.remove("LOOP_COUNT");
            } else if ((timeSpyLooping && !loopRequested)
                || (timeSpyLooping && !singleWorkload)
                || timeSpyCpuOnly) {
              settings.remove(SettingType.IS_LOOPING_ENABLED.name());
            }
          }

          // A loop count above 1 without looping is checked against the license. loopRequested is
          // false here, so an advanced license passes only when the count equals the test's
          // default.
          if (!loopRequested && loopCount > 1) {

            int defaultSettingLoopCount =
                getIntegerDefaultSettings(testAndPresetType, SettingType.LOOP_COUNT, 1);

            if (!validLoopcountForStressTest(
                testAndPresetType.getBenchmarkTestFamily(),
                loopRequested,
                loopCount,
                defaultSettingLoopCount)) {
              broadcastError("STRESS_TEST_LOOP_COUNT_ERROR_VALUE");
              broadcastProgressCompleted();
              return;
            }
          }
          // DM WeGame
          if (ApplicationData.isWeGameInstallation()) {
            WegameMessage wegameMessage = WegameApi.updateAssetSingleton();
            if (!wegameMessage.equals(WegameMessage.WEGAME_ASSET_OK)) {
              broadcastError("CONNECTION_SERVER_LOST_OR_NUMBER_OF_RUNS_INSUFFICIENT");
              broadcastProgressCompleted();
              return;
            } else {
              log.info("UpdateAsset - OK");
            }
          }

          boolean settingsFileDeleted;

          int workloadNumber = 0;
          int currentWorkload = 0;

          Map<String, Object> parameters = request.getParameters();
          log.trace("SETTINGS BenchmarkRunApi.runTest parameters after changes: {}", JsonUtil.serializeObjectToPrettyJsonString(parameters));

          // Whether the settings files were deleted decides whether runBenchmark and the restore
          // step below use them during loops.
          settingsFileDeleted = SettingsUtil.deleteFiles();

          // Runs at least once and repeats while looping is requested. Neither flag changes inside
          // the loop, so a looping run ends through the break on a non-OK status or an exception.
          do {
            workloadNumber++;

            // Setting drive
            if (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.DM_STORAGE_TEST) {
              DriveData driveData = ApplicationData.getDriveData();
              if (driveData.getSelectedDrive() != null) {
                settings.put(SettingType.STORAGE_PATH.name(), driveData.getSelectedDrive());
              }
              if (driveData.getPhysicalDrive() != null) {
                settings.put(SettingType.PHYSICAL_DRIVE.name(), driveData.getPhysicalDrive());
              }
            }

            if (loopRequested && settingsFileDeleted) {
              //check to restore corrupted settings

              log.trace("SETTINGS BenchmarkRunApi.runTest parameters before runBenchmark: {}", JsonUtil.serializeObjectToPrettyJsonString(parameters));

              // Compares the parameters with the copy saved in settings1.tmp. When a saved copy is
              // returned, it replaces parameters for this iteration and every later one.
              Optional<ImmutableMap<String, Object>> savedSettings =
                  SettingsUtil.checkSettings(
                      ImmutableMap.copyOf(parameters), "settings1.tmp");

              if (savedSettings.isPresent()) {
                log.error("SETTINGS error BenchmarkRunApi.runTest - restoring saved values!");
                parameters = savedSettings.get();

              }
            }

            // System info is collected only on the first iteration. A teaser run uses the handler
            // that also treats CANCEL as harmless.
            writtenFile =
                benchmarkRunUtil.runBenchmark(
                    testAndPresetType,
                    parameters,
                    workloadNumber > 1 ? false : useSystemInfo,
                    useHardwareMonitoring,
                    this::broadcastProgress,
                    this::broadcastProgressCompleted,
                    runningVrTeaser ? this::runErrorsAcceptCancel : this::runErrors,
                        loopRequested && settingsFileDeleted);

            log.trace("SETTINGS BenchmarkRunApi.runTest parameters after benchmarkRunUtil.runBenchmark: {}", JsonUtil.serializeObjectToPrettyJsonString(parameters));

            if (++currentWorkload >= workloads.size()) {
              currentWorkload = 0;
            }

            // Clean up result files after each run if time spy looping
            if (writtenFile != null) {
              if (writtenFile.first == Status.OK) {
                try {
                  if (timeSpyLooping) {
                    if (!writtenFile.getSecond().delete()) {
                      writtenFile.getSecond().deleteOnExit();
                    }
                  }
                } catch (Exception e) {
                  log.error("Could not delete result file {}", writtenFile.getSecond().getName());
                }
              } else {
                // Break loop if the run failed
                break;
              }
            }
          } while (loopRequested || timeSpyLooping);

          // Removes the graph temp folder and file once the last run has finished with them.
          if (tempDir != null) {
            try {
              FileUtils.deleteDirectory(tempDir);
            } catch (Exception e) {
              log.info("Could not delete temp folder {}", tempDir, e);
            }
          }


          // Handles the final result. Teaser and NO_RESULT files are deleted and a UI view is
          // opened instead. Image-quality tool runs open nothing. Any other run opens the result
          // file.
          if (writtenFile != null && writtenFile.second != null) {
              if (runningVrTeaser) {
                if (!writtenFile.second.delete()) {
                  log.warn("could not delete vr teaser result file");
                }
                jsonResult(webSocket,0, ChorosMessageType.OPEN_TEASERS);
              } else if (runningNoResult) {
                if (!writtenFile.second.delete()) {
                  log.warn("could not delete result file");
                }

                if (testAndPresetType.getPreset() == Preset.INTERACTIVE) {
                  if (ApplicationData.isSteamInstallation()) {

                    Date endDate = new Date();

                    // Example: a run lasting 6 minutes gives 360000 ms, which is above 310000, so
                    // the achievement is submitted with a Steam ticket. A non-200 reply is only
                    // logged.
                    if (endDate.getTime() - startDate.getTime() > 310000) {
                      log.info("Sending achievement {}", SteamAchievementType.INTERACTIVE);
                      List<UrlParameter> achievementRequestParameters = new ArrayList<UrlParameter>();
                      achievementRequestParameters.add(new UrlParameter(UrlParameterType.STEAM_AUTH_TICKET, steamService.getTicket()));
                      AchievementSubmitResult submitResult = onlineService.submitAchievement(SteamAchievementType.INTERACTIVE, achievementRequestParameters);

                      if (submitResult != null) {
                        if (submitResult.getOnlineResult() != null) {
                          if (submitResult.getOnlineResult().getHttpStatus() != 200) {
                            log.info("Achievement submit failure, http status is {}", submitResult.getOnlineResult().getHttpStatus());
                          }
                        }
                      }
                    }
                  }
                }
                // An image-comparison run sends the captured images, settings and folder; any
                // other no-result test opens the view the client named in currentUiViews.
                if (InnabyUtil.isInnabyRun()) {
                  Map<String, Object> message = new HashMap<>();
                  message.put("imageData", InnabyUtil.getImageData());
                  message.put("settings", InnabyUtil.getSettings());
                  message.put("imagePath", InnabyUtil.getRootFolder());
                  message.put("status", writtenFile.first);

                  jsonResult(webSocket, 0, ChorosMessageType.OPEN_IMAGE_COMPARISON, message);
                } else {
                  Map<String, String> viewMessage = new HashMap<>();
                  viewMessage.put("view", (String) request.getParameters().get("currentUiViews"));
                  viewMessage.put("testName", testName);

                  jsonResult(webSocket, 0, ChorosMessageType.OPEN_VIEW, viewMessage);
                }
              } else if (imageQualityTool) {
                // Image quality tool runs don't open a result here
            } else {
              if (wegameService.isUsersLastRun()) { // This "if" is only for wegame
                // This result is recorded as the latest before it is opened. A RuntimeException
                // while opening is swallowed and still falls through to the return below.
                resultStorageApi.setLatestResult(writtenFile.second);
                try {
                  resultStorageApi.openResult(
                      webSocket, writtenFile.second, false);
                } catch (RuntimeException e) {
                  // ignored
                } catch (Exception e) {
                  if (ApplicationData.getTempShaderFolderAccessDenied()){
                    // When the temp shader folder was not writable, that folder is reported, with
                    // slashes shown as backslashes, instead of the raw exception.
                    broadcastError("FAILED_TO_RUN_BENCHMARK",new Exception(String.format("3DMark cannot write files to folder %s. Please, correct folder permissions.%n", ApplicationData.getTempShaderFolderPath().replace("/", "\\"))));
                  }else {
                    broadcastError("FAILED_TO_RUN_BENCHMARK", e);
                  }
                  broadcastProgressCompleted();
                  log.error("unable to open result", e);

                  return;
                }

              } else {
                // The third openResult argument is true here and false in the WeGame last-run
                // branch above.
                resultStorageApi.openResult(webSocket, writtenFile.second, true);
              }
            }
            return;
          } else if (ApplicationData.isWeGameInstallation()
              && writtenFile.second == null
              && writtenFile.first == Status.WEGAME_NO_SERVER_CONNESSION) {
            // A WeGame run with no file and a lost-connection status gets the same message as the
            // pre-run asset check.
            broadcastError("CONNECTION_SERVER_LOST_OR_NUMBER_OF_RUNS_INSUFFICIENT");
            broadcastProgressCompleted();
            return;
          }
          // Any other missing result, such as a failed status with no file, is reported as a write
          // failure.
          broadcastError("COULD_NOT_WRITE_RESULT_FILE");
          broadcastProgressCompleted();
          return;

        } catch (Exception e) {
          // Same reporting as the open-result failure above. The caught exception may come from
          // any step in the try block, not only from opening.
          if (ApplicationData.getTempShaderFolderAccessDenied()){
            broadcastError("FAILED_TO_RUN_BENCHMARK",new Exception(String.format("3DMark cannot write files to folder %s. Please, correct folder permissions.%n", ApplicationData.getTempShaderFolderPath().replace("/", "\\"))));
          }else {
            broadcastError("FAILED_TO_RUN_BENCHMARK", e);
          }
          broadcastProgressCompleted();
          log.error("unable to open result", e);
        }
    } else {
        broadcastError("RUN_FAILED_PERMISSIONS_NOT_MET");
    }
    // Reached after the license problem or a caught exception, since every other path returns
    // earlier.
    badRequest(webSocket);
  }

  /**
   * Finds the system-info GPU whose LUID matches the client's ADAPTER_LUID and stores its index,
   * or -1 when none matches. Example: "12345" against GPUs with LUIDs 777 and 12345 gives index 1.
   * An absent or unparseable value counts as 0. This reads ADAPTER_LUID, not the DXGI_ADAPTER_LUID
   * key that checkGpuSettings writes.
   */
  private void setUsedGpu() {
    String luid = null;

    for (Map.Entry<String, Object> entry : oldSettings.entrySet()) {
      if (entry.getKey().equals("ADAPTER_LUID")) {
        if (entry.getValue() instanceof String)
          luid = (String) entry.getValue();
        else
          luid = "" + entry.getValue();
      }
    }


    int index = -1;
    int selectedIndex = -1;

    for (GraphicsProcessingUnit gpu : systemInfoService.getSystemInfo().getGpu()) {
      index++;

      long luidValue = 0;

      try {
        luidValue = Long.parseLong(luid);
      } catch (Exception e) {
        //ignored
      }

      if (gpu.getLuid() == luidValue) {
        selectedIndex = index;
        break;
      }
    }

    systemInfoService.setUsedGpuIndex(selectedIndex);
  }

  /**
   * True only for a list with at most one entry where that entry contains TIME_SPY_CPU; an empty
   * list gives false.
   */
  private boolean isTimeSpyCpuOnly(List<String> workloads) {
    if (workloads.size() > 1) {
      return false;
    }

    for (String workload : workloads) {
      if (workload.contains("TIME_SPY_CPU")) {
        return true;
      }
    }

    return false;
  }

  /**
   * IS_LOOPING_ENABLED takes priority whenever the key is present, even if its value is not a
   * Boolean, which then yields the default. Example: {IS_LOOPING_ENABLED: false, LOOP: true} gives
   * false. Only without that key is LOOP used.
   */
  private boolean isLoopRequested(SocketRequest request, boolean defaultValue) {
    Object settings = request.getParameters().get("settings");

    if (settings instanceof Map) {
      try {
        Map value = (Map) settings;
        if (value.containsKey(SettingType.IS_LOOPING_ENABLED.toString())) {
          return getBooleanSetting(request.getParameters(), SettingType.IS_LOOPING_ENABLED, defaultValue);
        }
      } catch (ClassCastException cx) {
        log.error("settings parameter is not a map");
        return false;
      } catch (Exception e) {
        log.error("Oops could not read that setting {}", e);
      }
    }

    return getBooleanSetting(request.getParameters(), SettingType.LOOP, defaultValue);
  }

  /**
   * Looks only at TIME_SPY and CPU_PROFILE. Unlike getBooleanSetting, it casts the value, so a
   * non-Boolean IS_LOOPING_ENABLED throws instead of falling back to false.
   */
  private boolean isTimeSpyLooping(TestAndPresetType testAndPresetType, Map<String, Object> settings) {
    boolean timeSpyLooping = false;
    if (testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.TIME_SPY ||
            testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.CPU_PROFILE) {
      for (Map.Entry<String, Object> entry : settings.entrySet()) {
        if (entry.getKey().equals(SettingType.IS_LOOPING_ENABLED.name())) {
          timeSpyLooping = (boolean) entry.getValue();
        }
      }
    }
    return timeSpyLooping;
  }

  public void stopTest(NanoWebSocketServer.WebSocket webSocket, SocketRequest request, PathParamMap<String, Object> pathParams) {

    log.trace("api:/stopTest");
    // Stops whatever runner ApplicationData currently holds, regardless of which socket started
    // it.
    benchmarkRunUtil.stopBenchmark(this::broadcastProgress, ApplicationData.getRunner());
  }

  private void checkIfTestRun(Map<String, Object> settings) {
    //Test run check: BenchmarkRunMode must be set to normal here, just in case TEST_RUN has a wrong value
    BenchmarkRunUtil.setBenchmarkRunMode(BenchmarkRunMode.NORMAL);
    // A global test run skips workloads and leaves any TEST_RUN key in place. Otherwise TEST_RUN
    // is compared case-insensitively, so "True" skips workloads, and the key is removed either
    // way.
    if (ApplicationData.isTestRun()) {
      BenchmarkRunUtil.setBenchmarkRunMode(BenchmarkRunMode.SKIP_WORKLOAD);
    } else if (settings.containsKey(SettingType.TEST_RUN.name())) {
      String testRunValue = settings.get(SettingType.TEST_RUN.name()).toString();
      if (testRunValue.toUpperCase().equals("TRUE")) {
        BenchmarkRunUtil.setBenchmarkRunMode(BenchmarkRunMode.SKIP_WORKLOAD);
      }
      settings.remove(SettingType.TEST_RUN.name());
    }
  }

  /**
   * Reads a value from the nested "settings" map by enum name. Any non-null value is turned into a
   * string, so FRAME_OUTPUT_FILE_NAME set to false still counts as set.
   */
  private String getStringSetting(
      Map<String, Object> parameters, SettingType settingType, String defaultValue) {
    Object settings = parameters.get("settings");
    if (settings instanceof Map) {
      Object value = ((Map) settings).get(settingType.name());
      if (value != null) {
        return value.toString();
      }
    }
    return defaultValue;
  }

  /**
   * Only an actual Boolean counts; a string "true" gives the default.
   */
  private boolean getBooleanSetting(
      Map<String, Object> parameters, SettingType settingType, boolean defaultValue) {
    Object settings = parameters.get("settings");
    if (settings instanceof Map) {
      Object value = ((Map) settings).get(settingType.name());
      if (value instanceof Boolean) {
        return (Boolean) value;
      }
    }
    return defaultValue;
  }

  /**
   * Only an actual Integer counts. Example: LOOP_COUNT sent as "5" gives the default, -1 in
   * runTest, so no loop-count check happens.
   */
  private int getIntegerSetting(
      Map<String, Object> parameters, SettingType settingType, int defaultValue) {
    Object settings = parameters.get("settings");
    if (settings instanceof Map) {
      Object value = ((Map) settings).get(settingType.name());
      if (value instanceof Integer) {
        return (Integer) value;
      }
    }
    return defaultValue;
  }

  /**
   * Every error is logged, but OK and STARTED entries are not broadcast to clients.
   */
  protected void runErrors(ImmutableList<BenchmarkRunError> errors) {
    for (BenchmarkRunError benchmarkRunError : errors) {
      log.error("error {}", benchmarkRunError);

      switch (benchmarkRunError.getStatus()) {
        case OK:
        case STARTED:
          break;
        default:
          broadcastError(benchmarkRunError.getStatus().name(), benchmarkRunError.getMessage());
          break;
      }
    }
  }

  /**
   * Variant for teaser runs, where a user cancel is expected and is logged but not broadcast.
   */
  protected void runErrorsAcceptCancel(ImmutableList<BenchmarkRunError> errors) {
    for (BenchmarkRunError benchmarkRunError : errors) {
      log.error("error {}", benchmarkRunError);

      switch (benchmarkRunError.getStatus()) {
        case OK:
        case STARTED:
        case CANCEL:
          break;
        default:
          broadcastError(benchmarkRunError.getStatus().name(), benchmarkRunError.getMessage());
          break;
      }
    }
  }

  private boolean validLoopcountForStressTest(
      BenchmarkTestFamily benchmarkTestFamily,
      boolean loopRequested,
      int loopCount,
      int defaultSettingLoopCount) {
    // BASIC is always rejected, and an unlisted license type falls to default and is rejected too.
    // Advanced types pass when looping or when the count equals the default, for example 20
    // against a default of 20. Professional, site and developer licenses always pass.
    LicenseType licenseType = licenseKeyService.getLicenseTypeForTest(benchmarkTestFamily);
    switch (licenseType) {
      case BASIC:
        return false;
      case ADVANCED:
      case ADVANCED_ICFT:
      case ADVANCED_ICFTP:
      case ADVANCED_ICFTPS:
        if (loopRequested || (loopCount == defaultSettingLoopCount)) {
          return true;
        } else {
          return false;
        }
      case PROFESSIONAL:
      case PROFESSIONAL_ALL:
      case PROFESSIONAL_DATED_ALL:
      case PROFESSIONAL_DATED:
        return true;
      case SITE:
        return true;
      case DEVELOPER:
        return true;
      default:
        return false;
    }
  }

  /**
   * Obtains default setting values, which are used for initial presets. This is not current settings
   * values, but default settings values
   */
  private int getIntegerDefaultSettings(
      TestAndPresetType testAndPresetType, SettingType settingType, int defaultValue) {
    BenchmarkTestKey benchmarkTestKey =
        new BenchmarkTestKey(
            ApplicationData.getProduct(), ApplicationData.getVersion(), testAndPresetType);
    // A new repository is built on every call, and the definition is keyed by the running product,
    // its version and the test.
    ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository();
    BenchmarkTest benchmarkTest = repository.get(benchmarkTestKey);
    // The value read is LOOP_COUNT, which is the only setting runTest asks this method for.
    return benchmarkTest.getIntSetting(SettingType.LOOP_COUNT, defaultValue);
  }
}
