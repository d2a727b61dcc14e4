/*
 * Runs the result screen. It opens benchmark result zip packages from an upload, a raw request
 * body, a path or a file handed over at startup. It answers with the parsed run or broadcasts it,
 * then serves downloads, chart data and online submission for whichever package was opened last.
 * Every open goes through openService.openZip and stores the package in latestOpenedResultFile,
 * which save, export, the graph handlers, submit, resultValidated and addAchievement all read, so
 * a package must be opened before those calls. setLatestResult and ready hand a new file over
 * through fileToOpen, waitForFile and bypassLicenseTest, while submitting and lastValidationResult
 * let addAchievement wait for the asynchronous validation that submit starts and resultValidated
 * finishes. Chart data comes from replaying the package's monitoring CSV through UiDataBuilder,
 * with loading gaps cut out and times and markers shifted to match.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.benchmarkresult.impl.BenchmarkResultConfig;
import com.nornetec.arielle.csv.CsvReader;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.types.internal.ResultValueFormatters;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.ui.UiDataBuilder;
import com.nornetec.arielle.monitoring.ui.UiDataParameters;
import com.nornetec.arielle.monitoring.ui.UiDataTypeSimple;
import com.nornetec.arielle.monitoring.ui.UiDataTypeText;
import com.nornetec.arielle.monitoring.ui.UiDataTypes;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsModelsFromZip;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.ZipUtil;
import com.nornetec.choros.ChorosApplication;
import com.nornetec.choros.model.ApiContext;
import com.nornetec.choros.model.EventChartData;
import com.nornetec.choros.model.online.AchievementSubmitResult;
import com.nornetec.choros.model.online.OnlineResult;
import com.nornetec.choros.model.online.OnlineStatusType;
import com.nornetec.choros.model.online.UrlParameter;
import com.nornetec.choros.model.online.UrlParameterType;
import com.nornetec.choros.model.online.proxycon.SteamAchievementType;
import com.nornetec.choros.model.online.proxycon.ValidationMessageItem;
import com.nornetec.choros.model.online.resultvalidation.ResultValidationResponse;
import com.nornetec.choros.model.online.resultvalidation.ResultValidationResult;
import com.nornetec.choros.model.online.resultvalidation.TestValidationResult;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.resultdb.ChartData;
import com.nornetec.choros.resultdb.FormattedChartData;
import com.nornetec.choros.resultdb.HiloChartData;
import com.nornetec.choros.resultdb.ResultService;
import com.nornetec.choros.runner.EventIndicatorsOutput;
import com.nornetec.choros.runner.EventMarkerOutput;
import com.nornetec.choros.runner.EventOutput;
import com.nornetec.choros.runner.EventRangeOutput;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.OnlineService;
import com.nornetec.choros.service.ResultValidationListener;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.steam.service.SteamService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.DateUtil;
import com.nornetec.choros.util.ParserUtil;
import com.nornetec.izzy.results.UiResult;
import com.nornetec.izzy.results.UiRunResult;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWebSocketServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * As a Spring component it is created once, so the fields below are shared by every request
 * handler and by the OnlineService callback; several are volatile so a write made on one thread is
 * seen by another.
 */
@Component
public class ResultStorageApi extends BaseApi implements ResultValidationListener {

  private static final boolean DEBUG_TEST_RESULT_CHART_WITH_LARGE_BOGUS_DATA = false;

  private static final int LARGE_BOGUS_DATA_AMOUNT = 10000;
  private static final int LARGE_BOGUS_MARKER_DATA_AMOUNT = 1000;

  private static final boolean FORCE_OPTIMAL_DATA_AMOUNT = false;
  private static final int OPTIMAL_DATA_AMOUNT = 250;
  private static final int OPTIMAL_MARKER_DATA_AMOUNT = 20;

  /**
   * Products listed here get a locally built OK validation from submit instead of an upload; the
   * list holds one product.
   */
  private static final ImmutableList<Product> DISMISSED_PRODUCTS =
      ImmutableList.of(Product.VRMARK);

  /**
   * Tests listed here would get the same local answer; the list is empty, so containCommonElements
   * never matches and only the product list applies.
   */
  private static final ImmutableList<TestAndPresetType> DISMISSED_TESTS = ImmutableList.of();

  private List<String> markerNamesAdded = new ArrayList<>();

  @Autowired
  private ResultService resultService;

  @Autowired
  private ResultPackageOpenService openService;

  @Autowired
  private SystemInfoService systemInfoService;

  /**
   * The package opened last, replaced by every successful openZip in readResult and
   * setLatestResult; null until the first open, and read by save, export, the graphs, submit,
   * resultValidated and addAchievement.
   */
  private ResultPackageAsModelsFromZip latestOpenedResultFile;

  @Autowired
  private LicenseKeyService licenseKeyService;

  @Autowired
  private OnlineService onlineService;

  @Autowired
  private ExportService exportService;

  /**
   * File set by setLatestResult for ready to open; ready clears it only after a successful open.
   */
  private File fileToOpen;
  /**
   * True while setLatestResult is opening a package; ready polls it for up to 10 seconds before
   * reading fileToOpen.
   */
  private volatile boolean waitForFile;
  /**
   * Set by setLatestResult so the next ready opens the handed-over file even under a BASIC
   * license; ready resets it after an open attempt.
   */
  private volatile boolean bypassLicenseTest;

  @Autowired SteamService steamService;

  /**
   * Path of the last successful file-based open. It names the package inside readResult(byte[]),
   * names the export download and is what loadLatest reopens; uploads and failed path opens clear
   * it.
   */
  private Path latestLoadedPath;

  /**
   * Set once the UI calls /ready and exposed through isReady.
   */
  private volatile boolean isReady;

  private volatile Runnable readyTask;

  /**
   * Run id of the package opened through openResult; addAchievement sends it as RESULT_UUID when
   * it is present.
   */
  private volatile String lastBenchmarkRunId;
  /**
   * True from the start of an online submit until resultValidated or a local answer ends it;
   * addAchievement waits on it and then forces it false.
   */
  private volatile boolean submitting;
  /**
   * Outcome of the last completed online validation, reset to null when a new submit starts;
   * addAchievement sends achievements only when it reports isValidationOk.
   */
  private volatile ResultValidationResult lastValidationResult;

  @PostConstruct
  public void registerApi() {
    // Handlers with a session argument answer HTTP requests and those with socket and request
    // answer WebSocket messages; the graph handlers read resultId through pathParams.integer and
    // addAchievement reads type as a String.
    addApi(this::load, "/load");
    addApi(this::loadWithBroadcast, "/loadBroadcast");
    addApi(this::loadWithBroadcastPath, "/loadBroadcastPath");
    addApi(this::loadPath, "/loadPath");
    addApi(this::loadLatest, "/loadLatest");
    addApi(this::saveResult, "/save");
    addApi(this::exportResult, "/export");
    addApi(this::resultGraph, "/{resultId:integer}/graph");
    addApi(this::wildLifeGraph1, "/{resultId:integer}/fpsComparisonGraph");
    addApi(this::wildLifeGraph2, "/{resultId:integer}/loopAverageFpsGraph");
    addApi(this::addAchievement, "/addAchievement/{type:text}");
    addApi(this::loadImage, "/loadComparisonImage");
    // Both /validate and /submit are bound to submit, so either request uploads the result and
    // gets its answer through resultValidated.
    addApi(this::submit, "/validate");
    addApi(this::submit, "/submit");
    addApi(this::ready, "/ready");
  }

  /**
   * Handles an HTTP upload whose form field "file" holds the package as Base64 text, possibly as a
   * data URL. parseBody must run first so NanoHTTPD fills getParms from the request body; a parse
   * failure is only printed. A valid result is returned directly as an OPEN_RESULT JSON response,
   * while a wrong product or an unreadable package is reported by broadcast and the HTTP reply is
   * then empty.
   */
  public NanoHTTPD.Response load(PathParamMap<String, Object> pathParams, NanoHTTPD.IHTTPSession session) {
    // An uploaded package has no file behind it, so the old path is cleared: readResult then names
    // it userfile.zip, loadLatest has nothing to reopen and export falls back to the name result.
    latestLoadedPath = null;
    try {
      Map<String, String> files = new HashMap<>();
      try {
        session.parseBody(files);
      } catch (IOException | NanoHTTPD.ResponseException e) {
        e.printStackTrace();
      }

      String b64Str = session.getParms().get("file");
      // A data URL keeps only the payload after the first comma; for
      // data:application/zip;base64,<payload> just <payload> is decoded.
      if (b64Str.startsWith("data:")) {
        b64Str = b64Str.substring(b64Str.indexOf(',') + 1);
      }
      // Base64 text is ASCII, so its UTF-8 bytes match its characters one to one; the decoder
      // throws IllegalArgumentException on characters outside the Base64 alphabet.
      byte[] data = b64Str.getBytes(Charsets.UTF_8);
      byte[] decodedBytes = Base64.getDecoder().decode(data);

      UiRunResult runResult = readResult(decodedBytes);
      // isValid rejects a package holding a test that does not list the running product.
      if (isValid(runResult)) {
        return jsonResult(ChorosMessageType.OPEN_RESULT, 0L, runResult);
      } else {
        broadcastError("WRONG_FORMAT");
      }
    } catch (IOException e) {
      broadcastError("OPEN_FAILED");
    }
    return noContent();
  }

  public boolean isReady() {
    return isReady;
  }

  /**
   * WebSocket handler that forwards a score-based achievement for the result just shown, only when
   * ApplicationData.isSteamInstallation() is true and the test belongs to one of the six listed
   * families. It waits for a running submit to finish, then sends the achievement through
   * OnlineService only if the last online validation passed. Every outcome is only logged; nothing
   * is answered on the socket.
   */
  public void addAchievement(NanoWebSocketServer.WebSocket socket, SocketRequest request,
      PathParamMap<String, Object> pathParams) {
    // The type segment is upper-cased to match SteamAchievementType constant names; a literal
    // "null" becomes "NULL" and is logged as an empty type.
    String type = ((String) pathParams.get("type")).toUpperCase();
    String percentile = (String) request.getParameters().get("percentile");
    String message = (String) request.getParameters().get("message");
    final String testName = (String) request.getParameters().get("test");
    // The test parameter is a TestDb Java constant name; tpt.getBenchmarkTestFamily() is called
    // without a null check, so the name must resolve.
    TestAndPresetType tpt = TestDb.getTestByJavaConstantName(testName);
    ImmutableList<BenchmarkTestFamily> testsToHandle = ImmutableList.of(BenchmarkTestFamily.WILD_LIFE,
        BenchmarkTestFamily.NIGHT_RAID, BenchmarkTestFamily.TIME_SPY,
        BenchmarkTestFamily.PORT_ROYAL, BenchmarkTestFamily.FIRE_STRIKE,
        BenchmarkTestFamily.SPEED_WAY);
    if (ApplicationData.isSteamInstallation()
        && testsToHandle.contains(tpt.getBenchmarkTestFamily())) {
      String benchmarkRunId = "";
      // The run id is read through a null-guarded chain and used only in the log line; it stays
      // empty when any link is missing.
      if (this.latestOpenedResultFile != null
          && this.latestOpenedResultFile.getBenchmarkRunState() != null
          && this.latestOpenedResultFile.getBenchmarkRunState().getApplicationInfo() != null
          && this.latestOpenedResultFile.getBenchmarkRunState().getApplicationInfo()
              .getInfoItem(InfoItemType.BENCHMARK_RUN_ID) != null) {
        benchmarkRunId =
            this.latestOpenedResultFile.getBenchmarkRunState().getApplicationInfo()
                .getInfoItem(InfoItemType.BENCHMARK_RUN_ID).getValue();
      }
      log.info(
          "Handling score based achievement for result {}: test = {}, type = {}, percentile = {}, message = {}",
          benchmarkRunId,
          tpt.getBenchmarkTestFamily(),
          type.equals("NULL") ? "" : type,
          percentile,
          message);
      SteamAchievementType steamAchievementType = null;
      try {
        // valueOf throws for names that are not constants, such as NULL, leaving the type null so
        // no achievement is sent.
        steamAchievementType = SteamAchievementType.valueOf(type);
      } catch (Exception e) {
        // invalid achievement type
      }
      if (steamAchievementType != null) {
        // wait for an ongoing result submit to finish
        Date start = new Date();
        long timeSpent = 0;
        // Polls every 250 ms for up to 9.5 seconds of wall time, about 38 checks at most, while
        // submit's online call is outstanding; resultValidated clears submitting when the answer
        // arrives.
        while (submitting && timeSpent < 9500) {
          try {
            Thread.sleep(250);
          } catch (Exception e) {
            // thread sleep interrupted
          }
          timeSpent = new Date().getTime() - start.getTime();
        }
        // Cleared even after a timeout, so a submit flag left set does not make the next
        // achievement wait again.
        submitting = false;
        boolean validationOk = false;
        // A null result, from a submit that has not answered, was reset or never ran, counts as
        // not valid.
        if (lastValidationResult != null) {
          validationOk = lastValidationResult.isValidationOk();
        }
        if (validationOk) {
          log.info("Sending achievement {}", steamAchievementType);
          List<UrlParameter> achievementRequestParameters = new ArrayList<>();
          UrlParameter steamTicketParameter = null;
          // lastBenchmarkRunId is set only by openResult; when it is null the request carries no
          // RESULT_UUID.
          if (lastBenchmarkRunId != null) {
            achievementRequestParameters
                .add(new UrlParameter(UrlParameterType.RESULT_UUID, lastBenchmarkRunId));
          }
          achievementRequestParameters
              .add(new UrlParameter(UrlParameterType.TEST_TYPE,
                  tpt.getBenchmarkTestFamily().name()));
          // The ticket parameter is kept in its own variable so the second request below can swap
          // it out.
          steamTicketParameter =
              new UrlParameter(UrlParameterType.STEAM_AUTH_TICKET, steamService.getTicket());
          achievementRequestParameters.add(steamTicketParameter);
          AchievementSubmitResult submitResult = onlineService
              .submitAchievement(steamAchievementType, achievementRequestParameters);
          // Only a response with a status other than 200 is logged; a null result or null online
          // result passes without a log line.
          if (submitResult != null && submitResult.getOnlineResult() != null && submitResult
              .getOnlineResult().getHttpStatus() != 200) {
            log.info("Achievement submit failure, http status is {}",
                submitResult.getOnlineResult().getHttpStatus());
          }
          // GREAT, EXCELLENT and LEGENDARY earn an extra SHOOT_FOR_THE_MOON achievement when
          // DateUtil.isChineseNewYear is true for the current date.
          if ((steamAchievementType == SteamAchievementType.GREAT
              || steamAchievementType == SteamAchievementType.EXCELLENT
              || steamAchievementType == SteamAchievementType.LEGENDARY)
              && DateUtil.isChineseNewYear(new Date())) {
            log.info("Sending achievement {}", SteamAchievementType.SHOOT_FOR_THE_MOON);
            // The first ticket is removed and a new one from steamService.getTicket() is added, so
            // the second request carries its own ticket while RESULT_UUID and TEST_TYPE are
            // reused.
            achievementRequestParameters.remove(steamTicketParameter);
            achievementRequestParameters
                .add(new UrlParameter(UrlParameterType.STEAM_AUTH_TICKET,
                    steamService.getTicket()));
            AchievementSubmitResult moonSubmitResult = onlineService
                .submitAchievement(SteamAchievementType.SHOOT_FOR_THE_MOON, achievementRequestParameters);
            if (moonSubmitResult != null && moonSubmitResult.getOnlineResult() != null && moonSubmitResult
                .getOnlineResult().getHttpStatus() != 200) {
              log.info("Achievement submit failure, http status is {}",
                  moonSubmitResult.getOnlineResult().getHttpStatus());
            }
          }
        } else {
          log.info("Result is not valid, achievement not sent");
        }
      }
    } else {
      // For families outside the list, or when isSteamInstallation is false, the flag is cleared
      // at once because no achievement will wait on it.
      submitting = false;
    }
  }

  /**
   * WebSocket handler that opens the package at the request's path parameter and answers only the
   * asking socket with OPEN_RESULT. Any failure, from a missing parameter to an unreadable zip, is
   * broadcast as OPEN_FAILED, and the progress indicator is completed either way. This route sends
   * the result without the isValid product check.
   */
  public void loadPath(NanoWebSocketServer.WebSocket socket,
      SocketRequest request,
      PathParamMap<String, Object> pathParams) {
    broadcastProgress("OPENING_RESULT", "ANIMATED");
    try {
      Path path = Paths.get((String) request.getParameters().get("path"));
      jsonResult(socket, 0, ChorosMessageType.OPEN_RESULT, readResult(path));
    } catch (Exception e) {
      log.error("failed to open file", e);
      broadcastError("OPEN_FAILED");
    }
    broadcastProgressCompleted();
  }

  /**
   * Reopens the file of the last successful path-based open; after an upload or a failed open
   * latestLoadedPath is null, so this reports OPEN_FAILED and logs a null file name.
   */
  public void loadLatest(NanoWebSocketServer.WebSocket socket,
      SocketRequest request,
      PathParamMap<String, Object> pathParams) {
    broadcastProgress("OPENING_RESULT", "ANIMATED");

    if (latestLoadedPath != null && latestLoadedPath.toFile().exists()) {
      try {
        Path path = latestLoadedPath;
        jsonResult(socket, 0, ChorosMessageType.OPEN_RESULT, readResult(path));
      } catch (Exception e) {
        log.error("failed to open file", e);
        broadcastError("OPEN_FAILED");
      }
    } else {
      log.error("File {} does not exist", latestLoadedPath);
      broadcastError("OPEN_FAILED");
    }
    broadcastProgressCompleted();
  }


  /**
   * Opens a package held in memory. latestOpenedResultFile is replaced as soon as openZip
   * succeeds, before system info is built, so a later failure still leaves the new package
   * current. The package is named by latestLoadedPath when one is set, otherwise userfile.zip, and
   * this method never changes latestLoadedPath. Any exception is wrapped in an IOException.
   */
  private UiRunResult readResult(byte[] data) throws IOException {
    try {
      ResultPackageAsModelsFromZip models =
          openService.openZip(ByteSource.wrap(data),
              ApplicationData.getProduct(),
              latestLoadedPath != null ? latestLoadedPath.toString() :
              "userfile.zip");
      latestOpenedResultFile = models;

      byte[] monitoringDataBytes = models.getMonitoringData();
      // Monitoring data is optional; without it null is passed to getSystemInfo alongside the XML
      // and the raw monitoring model.
      MonitoringData monitoringData =
          monitoringDataBytes != null ? MonitoringData.fromRawData(monitoringDataBytes) : null;

      SystemInfo systemInfo =
          systemInfoService.getSystemInfo(models.getSystemInfoXml(),
              models.getRawMonitoringDataModel(),
              monitoringData);
      return new UiRunResult(models.getBenchmarkRunState(), systemInfo,
          models.getRawMonitoringDataModel());
    } catch (Exception e) {
      throw new IOException("failed to open result", e);
    }
  }

  @Nullable
  private UiRunResult readResult(Path path) throws IOException {
    try {
      ResultPackageAsModelsFromZip models =
          openService.openZip(Files.asByteSource(path.toFile()), ApplicationData.getProduct(), path.toString());
      latestOpenedResultFile = models;

      byte[] monitoringDataBytes = models.getMonitoringData();
      MonitoringData monitoringData =
          monitoringDataBytes != null ? MonitoringData.fromRawData(monitoringDataBytes) : null;

      SystemInfo systemInfo =
          systemInfoService.getSystemInfo(models.getSystemInfoXml(),
              models.getRawMonitoringDataModel(),
              monitoringData);
      UiRunResult result = new UiRunResult(models.getBenchmarkRunState(), systemInfo,
          models.getRawMonitoringDataModel());
      latestLoadedPath = path;
      return result;
    } catch (Exception e) {
      latestLoadedPath = null;
      throw new IOException("failed to open result", e);
    }
  }

  /**
   * Downloads the original bytes of the latest package unchanged as a chunked response;
   * latestOpenedResultFile must be set. The suggested name comes from the product name in lower
   * case, so a product named Foo yields result.foo-result.
   */
  public NanoHTTPD.Response saveResult(PathParamMap<String, Object> pathParams, NanoHTTPD.IHTTPSession session) {
    NanoHTTPD.Response resp = NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
        latestOpenedResultFile.getOriginalStream());
    resp.addHeader("Content-Disposition", String
        .format("attachment; filename=result.%s-result",
            ApplicationData.getProduct().getName().toLowerCase(Locale.ROOT)));
    // These headers tell the browser to revalidate instead of serving a stored copy of the
    // download.
    resp.addHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
    resp.addHeader("Pragma", "public");
    return resp;
  }

  /**
   * Exports the latest package as XML with the all-tests default settings and names the download
   * after the last opened file without its final extension. Example: /runs/my.run.zip gives my.run
   * and a download named my.run.xml; a name without a dot is kept whole, and with no loaded path
   * the name is result.
   */
  public NanoHTTPD.Response exportResult(PathParamMap<String, Object> pathParams, NanoHTTPD.IHTTPSession session) {
    String suffixFreeName = "result";
    // The field is copied once into a local so the null check and the later reads see the same
    // path.
    Path latestLoadedPath = this.latestLoadedPath;
    if (latestLoadedPath != null) {
      try {
        Path pathFileName = latestLoadedPath.getFileName();
        latestLoadedPath.toString();
        // A getFileName() of null, as for a root path, gives an empty base name and a download
        // called .xml.
        String fileName = pathFileName == null ? "" : pathFileName.toString();
        suffixFreeName = fileName;
        int indexOfDot = fileName.lastIndexOf('.');
        if (indexOfDot != -1) {
          suffixFreeName = suffixFreeName.substring(0, indexOfDot);
        }
      } catch (Exception e) {
        // A failure while deriving the name is logged at trace level and keeps whatever name was
        // set before it.
        log.trace("export failed", e);
      }
    }

    byte[] bytes =
        exportService.exportAsXml(ImmutableList.of(latestOpenedResultFile), BenchmarkResultConfig.ALL_TESTS_XML_DEFAULTS);

    NanoHTTPD.Response resp =
        NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
            new ByteArrayInputStream(bytes), bytes.length);
    resp.addHeader("Content-Disposition", String.format("attachment; filename=" + suffixFreeName + ".xml"));
    resp.addHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
    resp.addHeader("Pragma", "public");
    return resp;
  }

  /**
   * Only records the file; nothing is opened until ready runs and picks it up.
   */
  public void loadWithBroadcast(File fileToOpen) {
    this.fileToOpen = fileToOpen;
  }

  /**
   * Called by the UI once it can receive broadcasts. It hides the splash, then waits for any
   * handover in setLatestResult to finish before opening fileToOpen and broadcasting it. A BASIC
   * license blocks the open unless setLatestResult granted a bypass, and in that case fileToOpen
   * is left set for a later ready call.
   */
  public void ready(NanoWebSocketServer.WebSocket socket, SocketRequest request,
                    PathParamMap<String, Object> pathParams) {
    ChorosApplication.disableSplash();
    isReady = true;
    int maxWaitTime = 10000;
    int waitTime = 0;
    // Polls in 500 ms steps, at most 20 times to reach the 10 second limit, while setLatestResult
    // is still opening its package.
    while (waitForFile && waitTime < maxWaitTime) {
      try {
        Thread.sleep(500);
      } catch (Exception e) {
        log.error("Thread interrupted", e);
      }
      waitTime += 500;
    }
    // Cleared after a timeout so later ready calls do not wait again.
    waitForFile = false;
    if (fileToOpen == null) {
      return;
    }
    if (licenseKeyService.getOverallLicenseType() == LicenseType.BASIC && !bypassLicenseTest) {
      return;
    }

    broadcastProgress("OPENING_RESULT", "ANIMATED");
    try {
      UiRunResult runResult = readResult(Paths.get(fileToOpen.toURI()));
      // Cleared only after a successful read, so a failed open leaves the same file for the next
      // ready call.
      fileToOpen = null;
      broadcastOpenResult(runResult);
    } catch (Exception e) {
      log.trace("open failed", e);
      broadcastError("OPEN_FAILED");
    }
    // Reached after any open attempt; the early returns above leave the bypass in place.
    bypassLicenseTest = false;
    broadcastProgressCompleted();
  }

  /**
   * Opens a package sent as the raw HTTP body and broadcasts the result to all clients. Exactly
   * content-length bytes are read, and ByteStreams.readFully throws EOFException when fewer
   * arrive, which is reported as OPEN_FAILED. The HTTP reply is always 200 with OK; the real
   * outcome travels only by broadcast.
   */
  public NanoHTTPD.Response loadWithBroadcast(PathParamMap<String, Object> pathParams, NanoHTTPD.IHTTPSession session) {
    broadcastProgress("OPENING_RESULT", "ANIMATED");
    // The body has no file behind it, so the previous path is dropped as in load.
    latestLoadedPath = null;
    try {
      int contentLength =
          Integer.parseInt(session.getHeaders().get("content-length"));
      InputStream inputStream = session.getInputStream();
      byte[] data = new byte[contentLength];
      ByteStreams.readFully(inputStream, data);

      UiRunResult runResult = readResult(data);
      broadcastOpenResult(runResult);
    } catch (IOException e) {
      log.trace("open failed", e);
      broadcastError("OPEN_FAILED");
    }
    broadcastProgressCompleted();
    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "OK");
  }

  /**
   * Like loadPath, but the path comes from the HTTP parameters and the result goes to every client
   * by broadcast after the isValid check; the reply is always 200 OK.
   */
  public NanoHTTPD.Response loadWithBroadcastPath(PathParamMap<String, Object> pathParams,
      NanoHTTPD.IHTTPSession session) {
    broadcastProgress("OPENING_RESULT", "ANIMATED");
    try {
      Path path = Paths.get(session.getParms().get("path"));
      UiRunResult runResult = readResult(path);
      broadcastOpenResult(runResult);
    } catch (Exception e) {
      log.error("failed to open file", e);
      broadcastError("OPEN_FAILED");
    }
    broadcastProgressCompleted();
    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "OK");
  }

  private void broadcastOpenResult(UiRunResult runResult) {
    if (!isValid(runResult)) {
      broadcastError("WRONG_FORMAT");
    } else {
      broadcastJsonResult(0L, ChorosMessageType.OPEN_RESULT, runResult);
    }
  }

  /**
   * Rejects the run if any of its tests does not list the running product; a run without results
   * passes.
   */
  private boolean isValid(UiRunResult runResult) {
    for (UiResult uiResult : runResult.getResults()) {
      if (!uiResult.getTestName().getProducts().contains(ApplicationData.getProduct())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Opens a newly written package for the socket that ran it, records its run id for
   * addAchievement and marks whether the UI may offer a rerun. An IOException from readResult
   * propagates to the caller.
   */
  public void openResult(NanoWebSocketServer.WebSocket socket, File writtenFile,
      boolean allowRerun) throws IOException {
    broadcastProgress("OPENING_RESULT", "ANIMATED");
    UiRunResult result = readResult(writtenFile.toPath());
    lastBenchmarkRunId = result.getBenchmarkRunId();
    result.setAllowRerun(allowRerun);
    jsonResult(socket, 0, ChorosMessageType.OPEN_RESULT, result);
    broadcastProgressCompleted();
  }

  /**
   * Hands a newly written package over to ready. waitForFile is raised while openZip runs so a
   * concurrent ready waits instead of finding no file, and bypassLicenseTest lets that ready open
   * it under a BASIC license. On failure the error is logged, fileToOpen keeps its earlier value
   * and the bypass stays set; waitForFile is lowered in every case.
   */
  public void setLatestResult(File writtenFile) {
    try {
      bypassLicenseTest = true;
      waitForFile = true;
      ResultPackageAsModelsFromZip models =
          openService.openZip(Files.asByteSource(writtenFile), ApplicationData.getProduct(), writtenFile.getAbsolutePath());
      latestOpenedResultFile = models;
      latestLoadedPath = writtenFile.toPath();
      fileToOpen = writtenFile;
    } catch (Exception e) {
      log.error("Result read failed", e);
    }
    waitForFile = false;
  }

  /**
   * Builds the detailed or battery chart for the latest opened package; resultId is only logged,
   * so the chart always comes from the last package opened. Missing monitoring data, no open
   * package or a run without an explicit test item gives a bad request.
   */
  public void resultGraph(NanoWebSocketServer.WebSocket socket,
      SocketRequest request,
      PathParamMap<String, Object> pathParams) {
    log.trace("requested result graph with index {}", pathParams.integer("resultId"));
    String[] workloads = array((String) request.getParameters().get("workloads"), "|");
    if (latestOpenedResultFile != null) {
      BenchmarkRunState runState = latestOpenedResultFile.getBenchmarkRunState();
      BenchmarkTestInfoItem explicitBenchmarkTestInfoitem =
          runState.findFirstExplicitBenchmarkTestInfoitem();
      byte[] monitoringData = latestOpenedResultFile.getMonitoringData();
      if (monitoringData == null) {
        badRequest(socket);
        return;
      }
      log.debug("monitoring data {} bytes", monitoringData.length);
      CsvReader csvReader =
          new CsvReader(new ByteArrayInputStream(monitoringData));

      MonitoringData monitoringDataModel = null;
      try {
        monitoringDataModel = csvReader.parseMonitoringData(Integer.MAX_VALUE);
      } catch (IOException e) {
        log.error("failed to read monitoring data", e);
      }
      if (explicitBenchmarkTestInfoitem != null) {
        // Battery tests chart score, battery level and temperature per pass; every other test gets
        // the time-series charts with markers.
        if (explicitBenchmarkTestInfoitem.getTestAndPresetType().isBattery()) {
          jsonResult(socket, 0, ChorosMessageType.RESULT_GRAPH,
              getBatteryResultChartData(runState, monitoringDataModel));
        } else {
          jsonResult(socket, 0, ChorosMessageType.RESULT_GRAPH,
              getDetailedResultChartData(runState, monitoringDataModel,
                  workloads));
        }
        return;
      }
    }
    badRequest(socket);
  }

  /**
   * Same checks as resultGraph, then answers FPS_COMPARISON_GRAPH with the best and worst loops'
   * FPS curves; for a run outside the stress families the payload is an empty map.
   */
  public void wildLifeGraph1(NanoWebSocketServer.WebSocket socket,
      SocketRequest request,
      PathParamMap<String, Object> pathParams) {
    log.trace("requested stresstest graph1 with index {}", pathParams.integer("resultId"));
    if (latestOpenedResultFile != null) {
      BenchmarkRunState runState = latestOpenedResultFile.getBenchmarkRunState();
      BenchmarkTestInfoItem explicitBenchmarkTestInfoitem =
          runState.findFirstExplicitBenchmarkTestInfoitem();
      byte[] monitoringData = latestOpenedResultFile.getMonitoringData();
      if (monitoringData == null) {
        badRequest(socket);
        return;
      }
      log.debug("monitoring data {} bytes", monitoringData.length);
      CsvReader csvReader =
          new CsvReader(new ByteArrayInputStream(monitoringData));

      MonitoringData monitoringDataModel = null;
      try {
        monitoringDataModel = csvReader.parseMonitoringData(Integer.MAX_VALUE);
      } catch (IOException e) {
        log.error("failed to read monitoring data", e);
      }
      if (explicitBenchmarkTestInfoitem != null) {
        jsonResult(socket, 0, ChorosMessageType.FPS_COMPARISON_GRAPH,
            getSustainedTestChartData(runState, monitoringDataModel));
        return;
      }
    }
    badRequest(socket);
  }

  /**
   * Same checks again, answering LOOP_SCORE_GRAPH with one point per loop score and the best and
   * worst loop numbers.
   */
  public void wildLifeGraph2(NanoWebSocketServer.WebSocket socket,
      SocketRequest request,
      PathParamMap<String, Object> pathParams) {
    log.trace("requested stresstest graph2 with index {}", pathParams.integer("resultId"));
    if (latestOpenedResultFile != null) {
      BenchmarkRunState runState = latestOpenedResultFile.getBenchmarkRunState();
      BenchmarkTestInfoItem explicitBenchmarkTestInfoitem =
          runState.findFirstExplicitBenchmarkTestInfoitem();
      byte[] monitoringData = latestOpenedResultFile.getMonitoringData();
      if (monitoringData == null) {
        badRequest(socket);
        return;
      }
      log.debug("monitoring data {} bytes", monitoringData.length);
      CsvReader csvReader =
          new CsvReader(new ByteArrayInputStream(monitoringData));

      MonitoringData monitoringDataModel = null;
      try {
        monitoringDataModel = csvReader.parseMonitoringData(Integer.MAX_VALUE);
      } catch (IOException e) {
        log.error("failed to read monitoring data", e);
      }
      if (explicitBenchmarkTestInfoitem != null) {
        jsonResult(socket, 0, ChorosMessageType.LOOP_SCORE_GRAPH,
            getSustainedTestChartData2(runState, monitoringDataModel));
        return;
      }
    }
    badRequest(socket);
  }

  /**
   * Finds the id that addresses the result online, trying the BENCHMARK_RUN_ID info item, then the
   * RESULT_ID info item, then RESULT_ID settings in the workload sets. latestOpenedResultFile must
   * be set, and the run state must carry application info. Returns null when nothing is found.
   */
  private String getResultUuidForLatestResult() {
    String resultUuid = null;
    if (latestOpenedResultFile.getBenchmarkRunState() == null) {
      log.error("result has no benchmarkrunstate");
      return resultUuid;
    }
    InfoItem item = latestOpenedResultFile.getBenchmarkRunState().getApplicationInfo()
        .getInfoItem(InfoItemType.BENCHMARK_RUN_ID);
    if (item == null) {
      item = latestOpenedResultFile.getBenchmarkRunState().getApplicationInfo()
          .getInfoItem(InfoItemType.RESULT_ID);
    }
    if (item == null) {
      // A set-level RESULT_ID returns at once; otherwise the set's workloads are searched only
      // while no id has been found. Example: set A has no set setting but a workload holding X,
      // set B has set setting Y; X is found first, yet B's set setting still returns Y.
      ImmutableList<WorkloadSet> sets = latestOpenedResultFile.getBenchmarkRunState().getSets();
      for (WorkloadSet set : sets) {
        log.trace("searching for resultuuid from set {}", set.getType().getName());
        Setting uuidSetting = set.getSettingByType(SettingType.RESULT_ID);
        if (uuidSetting != null) {
          resultUuid = uuidSetting.getStringValue();
          log.trace("found resultuuid {}", resultUuid);
          return resultUuid;
        } else {
          ImmutableList<Workload> workloads = set.getWorkloads();
          if (resultUuid == null) {
            for (Workload workload : workloads) {
              log.trace("searching for resultuuid from workload {}", workload);
              Setting workloadUuidSetting = workload.getSettingByType(SettingType.RESULT_ID);
              if (workloadUuidSetting != null) {
                resultUuid = workloadUuidSetting.getStringValue();
                log.trace("found resultuuid {}", resultUuid);
                break;
              }
            }
          }
        }
      }
      return resultUuid;
    } else {
      resultUuid = item.getValue();
      log.trace("found resultuuid {} from application info", resultUuid);
    }
    return resultUuid;
  }

  /**
   * Asks the service synchronously to validate the latest result by its id and answers
   * RESULT_VALIDATION on the socket; it uploads nothing and changes no shared state.
   */
  public void validate(NanoWebSocketServer.WebSocket socket,
      SocketRequest request,
      PathParamMap<String, Object> pathParams) {
    log.trace("result validation request");
    String resultUuid = getResultUuidForLatestResult();
    if (resultUuid != null) {
      log.trace("validating result {}", resultUuid);
      List<UrlParameter>
          parameters =
          Arrays.asList(new UrlParameter(UrlParameterType.RESULT_UUID, resultUuid));
      ResultValidationResult validationResult =
          onlineService.validateResult(parameters);
      jsonResult(socket, 0, ChorosMessageType.RESULT_VALIDATION, validationResult);
    } else {
      log.error("could not get resultUuid from result");
      badRequest(socket);
    }
  }

  /**
   * True as soon as one element of the first list is in the second; an empty first list gives
   * false.
   */
  private boolean containCommonElements(ImmutableList<TestAndPresetType> tpts1,
      ImmutableList<TestAndPresetType> tpts2) {
    boolean containCommon = false;
    for (TestAndPresetType tpt : tpts1) {
      if (tpts2.contains(tpt)) {
        containCommon = true;
        break;
      }
    }
    return containCommon;
  }

  /**
   * Uploads the latest package for online validation and answers RESULT_VALIDATION on the socket.
   * Dismissed products get a local OK answer at once. Otherwise the result id is looked up and
   * request parameters are built, and either an asynchronous submit is started, answered later by
   * resultValidated, or, when the client turned validation off, a local ERROR answer is sent.
   */
  public void submit(NanoWebSocketServer.WebSocket socket,
      SocketRequest request,
      PathParamMap<String, Object> pathParams) {
    log.trace("result submit request");
    if (latestOpenedResultFile == null) {
      log.error("no open result file!");
      badRequest(socket);
      return;
    }
    // The run state's tests are compared only when the product is not dismissed, because || stops
    // at the first true operand.
    if (DISMISSED_PRODUCTS.contains(ApplicationData.getProduct()) ||
        containCommonElements(
        DISMISSED_TESTS, latestOpenedResultFile.getBenchmarkRunState().getTests())) {
      // The local answer has an OK online status and empty strings; checkBenchmarkRunStatus then
      // judges the run state itself with null as the status argument.
      ResultValidationResult validationResult =
          new ResultValidationResult(
              new OnlineResult(OnlineStatusType.OK, ""),
              "",
              "",
              null);
      validationResult
          .checkBenchmarkRunStatus(latestOpenedResultFile.getBenchmarkRunState(), null);
      jsonResult(socket, 0, ChorosMessageType.RESULT_VALIDATION, validationResult);
      return;
    }
    // Resetting both before the upload makes addAchievement wait for this submission and keeps it
    // from reusing the verdict of an earlier one.
    lastValidationResult = null;
    submitting = true;
    String resultUuid = getResultUuidForLatestResult();
    if (resultUuid == null) {
      submitting = false;
      log.error("could not get resultUuid from result");
      badRequest(socket);
    } else {
      log.trace("submitting result {}", resultUuid);
      // By default the result is shown online and validated, unless the client says otherwise.
      boolean hideResult = request.getBooleanParameter("HIDE_RESULT_ONLINE", false);
      boolean validateResult = request.getBooleanParameter("VALIDATE_RESULT_ONLINE", true);
      List<UrlParameter> parameters = new ArrayList<>();
      parameters.add(new UrlParameter(UrlParameterType.RESULT_UUID, resultUuid));
      parameters.add(new UrlParameter(UrlParameterType.HIDE, Boolean.toString(hideResult)));
      // The JVM default locale is sent in its toString form, such as en_US.
      parameters.add(new UrlParameter(UrlParameterType.LOCALE, Locale.getDefault().toString()));

      // Platform identity is added only for the matching installation check: an auth ticket from
      // steamService, or the id from ApplicationData.getWegameUserId.
      if (ApplicationData.isSteamInstallation()) {
        parameters.add(new UrlParameter(UrlParameterType.STEAM_AUTH_TICKET, steamService.getTicket()));
      }

      if (ApplicationData.isWeGameInstallation()) {
        parameters.add(
                new UrlParameter(UrlParameterType.WEGAME_ID, ApplicationData.getWegameUserId().toString()));
      }

      ResultValidationResult validationResult;
      if (validateResult) {
        // The original package stream is uploaded with this object as listener, and the ApiContext
        // carries the socket so resultValidated answers the right client; submitting stays true
        // until then.
        onlineService.submitResult(latestOpenedResultFile.getOriginalStream(), parameters, this,
            new ApiContext(socket, null));
      } else {
        // With validation off, a local ERROR answer is built and judged against the run state with
        // ERROR as the status, and submitting is cleared because no callback will come.
        validationResult =
            new ResultValidationResult(
                new OnlineResult(OnlineStatusType.ERROR, ""),
                "",
                "",
                null);
        validationResult
            .checkBenchmarkRunStatus(latestOpenedResultFile.getBenchmarkRunState(),
                OnlineStatusType.ERROR);
        submitting = false;
        jsonResult(socket, 0, ChorosMessageType.RESULT_VALIDATION, validationResult);
      }
    }
  }

  private void writeDebugInfoXml(ZipOutputStream zos) {
    String diString =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<settings>\n" +
            "<setting>\n" +
            "<name>skip_file_checks</name>\n" +
            "<value>true</value>\n" +
            "</setting>\n" +
            "<setting>\n" +
            "<name>omit_debug_anomaly</name>\n" +
            "<value>false</value>\n" +
            "</setting>\n" +
            "<setting>\n" +
            "<name>skip_si_tampering_checks</name>\n" +
            "<value>true</value>\n" +
            "</setting>\n" +
            "</settings>";
    try {
      ZipUtil.writeEntry(zos, "DI.xml", ByteSource.wrap(diString.getBytes(Charsets.UTF_8)));
    } catch (IOException ioe) {
      log.error("could not write DI.xml", ioe);
    }
  }

  /**
   * Builds the battery chart: one overall score per pass, plus battery level and temperature taken
   * when each new pass begins. Returns null without monitoring data. When both value series exist,
   * the event series must be present too; if either value series is missing, those two arrays stay
   * all zero.
   */
  private Map<String, Object> getBatteryResultChartData(BenchmarkRunState runState,
      MonitoringData md) {
    // Arrays get runCount + 1 slots so pass indices from 0 to runCount fit; slots without data
    // stay 0.
    int[] testScoresPerPass = new int[runState.getRunCount() + 1];
    int[] batteryLevelsAtPassStart = new int[runState.getRunCount() + 1];
    int[] temperatureLevelsAtPassStart = new int[runState.getRunCount() + 1];
    if (md == null) {
      return null;
    }

    for (BenchmarkResult benchmarkResult : runState.getResults()) {
      ResultType resultType = benchmarkResult.getResultType();
      // Only results scored at TEST_OVERALL_SINGLE_PASS level are placed, each at its pass index;
      // a later result for the same pass overwrites an earlier one.
      if (resultType.getResultBaseType().getScoreLevel() ==
          ResultLevelType.TEST_OVERALL_SINGLE_PASS) {
        int pass = benchmarkResult.getPassIndex();
        int value = benchmarkResult.getIntValue();
        testScoresPerPass[pass] = value;
      }
    }

    Map<SeriesKey, Series> seriesMap = md.getSeriesMap();
    Series eventSeries = seriesMap.get(EventSeriesKey.INSTANCE);

    Series batterySeries = findMatchingSeries(VariableType.BATTERY_LEVEL, seriesMap);
    Series temperatureSeries = findMatchingSeries(VariableType.BATTERY_TEMPERATURE, seriesMap);

    boolean collectNextValues = false;
    int lastRepeatIndex = -1;
    int valueIndex = 0;

    if (batterySeries != null && temperatureSeries != null) {
      for (int i = 0; i < md.getSampleCount(); ++i) {
        // The flag is tested before the current sample's event is read, so values come from a
        // later sample than the event that raised it: the first one where both battery and
        // temperature are present. Values are truncated to int, so 87.9 becomes 87.
        if (collectNextValues) {
          String battery = batterySeries.getValue(i);
          String temperature = temperatureSeries.getValue(i);
          if (battery != null && temperature != null) {
            collectNextValues = false;
            batteryLevelsAtPassStart[valueIndex] = (int) Double.parseDouble(battery);
            temperatureLevelsAtPassStart[valueIndex] = (int) Double.parseDouble(temperature);
            // Slots fill in order of arrival, not by repeat index: if repeat indices 0 and 2 are
            // seen, their values land in slots 0 and 1.
            valueIndex++;
          }
        }

        String value = eventSeries.getValue(i);

        if (value != null) {
          Event e = new Event(value);
          // Only a repeat index larger than any seen so far marks a new pass, so repeated events
          // of the same pass and negative indices are ignored.
          if (e.repeatIndex >= 0) {
            if (e.repeatIndex > lastRepeatIndex) {
              collectNextValues = true;
              lastRepeatIndex = e.repeatIndex;
            }
          }
        }
      }
    }

    Map<String, Object> chartData = new HashMap<>();
    // The chart type is the family name of the first explicit test item, which must exist.
    chartData.put("type", runState.findFirstExplicitBenchmarkTestInfoitem()
        .getTestAndPresetType().getBenchmarkTestFamily().name());
    chartData.put("isBattery", true);
    chartData.put("tests", new Object[]{wrapAsSeries("PCMA_WORK", testScoresPerPass)});
    chartData.put("battery", wrapAsSeries("battery_percentage", batteryLevelsAtPassStart));
    chartData.put("temperature", wrapAsSeries("temperature_celsius", temperatureLevelsAtPassStart));
    return chartData;
  }

  /**
   * Returns the first series whose key has the given variable type, in the map's iteration order,
   * or null; with several matching series, that order decides which one wins.
   */
  private Series findMatchingSeries(VariableType variableType, Map<SeriesKey, Series> seriesMap) {
    for (Map.Entry<SeriesKey, Series> entry : seriesMap.entrySet()) {
      if (entry.getKey().getVariableType() == variableType) {
        return entry.getValue();
      }
    }
    return null;
  }

  /**
   * Wraps values as a name and values pair, the shape the battery payload uses for each series.
   */
  private Map<String, Object> wrapAsSeries(String series, int[] values) {
    Map<String, Object> chartData = new HashMap<>();
    chartData.put("name", series);
    chartData.put("values", values);
    return chartData;
  }

  /**
   * For the five stress families, overlays the FPS curves of the best and worst loop. Loop scores
   * from getLoopScores pick the loops, FPS charts and markers are built as for the detailed chart,
   * and getGraphForLoop cuts each loop out by its BeginWorkloadWork markers. Any other run gives
   * an empty map.
   */
  public Map<String, Object> getSustainedTestChartData(BenchmarkRunState runState,
      MonitoringData md) {
    Map<String, Object> data = new HashMap<>();
    // The chart family comes from the first test, or is UNKNOWN for a run without tests.
    BenchmarkTestFamily test = BenchmarkTestFamily.UNKNOWN;
    if (runState.getTests().size() > 0) {
      test = runState.getTests().get(0).getBenchmarkTestFamily();
    }
    if (runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.WILD_LIFE_SUSTAINED)
        || runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.TIME_SPY_STRESS_TEST)
        || runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST)
        || runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST)
        || runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.SPEED_WAY_STRESS_TEST)) {
      List<Pair> loadingTimes = getLoadingTimes(md);
      List<ChartData> chartData = serializeGraphs(md, loadingTimes, test);
      List<EventOutput>
          events = createNewMarkerChartData(test, md, loadingTimes).getEvents();
      double bestAverage = 0;
      double worstAverage = 999999.9;
      int bestLoop = 1;
      int worstLoop = 1;
      int index = 0;
      // Loops are numbered from 1 in score order, and strict comparisons keep the first of equal
      // scores. Example: scores 50, 60, 60, 40 give best loop 2 and worst loop 4; with no scores
      // both stay 1.
      for (Double value : getLoopScores(runState)) {
        if (value > bestAverage) {
          bestAverage = value;
          bestLoop = index + 1;
        }
        if (value < worstAverage) {
          worstAverage = value;
          worstLoop = index + 1;
        }
        index++;
      }
      data.put("graphs", createComparisonGraph(
              bestLoop,
              getGraphForLoop(bestLoop, chartData, events),
              worstLoop,
              getGraphForLoop(worstLoop, chartData, events))
      );
    }
    return data;
  }

  /**
   * Collects one score per loop. For WILD_LIFE_SUSTAINED these are the per-pass graphics scores of
   * the five listed result types, skipping negative pass indices, in the order of
   * runState.getResults(). For the other stress families they are the primary result values of the
   * first workload in the first set, which must exist. The first matching family decides; any
   * other run gives an empty list.
   */
  private ImmutableList<Double> getLoopScores(BenchmarkRunState runState) {
    ImmutableList.Builder<Double> builder = ImmutableList.builder();
    if (runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.WILD_LIFE_SUSTAINED)) {
      ImmutableList resultTypesToHandle = ImmutableList.of(
        TestDb.findResultTypeByJavaConstantName("WILD_LIFE_SUSTAINED_GRAPHICS_SCORE_P_FOR_PASS"),
        TestDb.findResultTypeByJavaConstantName("WILD_LIFE_SUSTAINED_GRAPHICS_SCORE_X_FOR_PASS"),
        TestDb.findResultTypeByJavaConstantName("WILD_LIFE_SUSTAINED_GRAPHICS_SCORE_X_DX12_FOR_PASS"),
        TestDb.findResultTypeByJavaConstantName("WILD_LIFE_SUSTAINED_GRAPHICS_SCORE_U_FOR_PASS"),
        TestDb.findResultTypeByJavaConstantName("WILD_LIFE_SUSTAINED_GRAPHICS_SCORE_XU_FOR_PASS")
      );
      for (BenchmarkResult result : runState.getResults()) {
        if (resultTypesToHandle.contains(result.getResultType())
            && result.getPassIndex() >= 0) {
          builder.add(result.getValue());
        }
      }
    } else if (runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST)) {
      for (WorkloadResult result : runState.getSets().get(0).getWorkloads().get(0).getResults()) {
        if (result.getPrimaryResultItem() != null) {
          builder.add(result.getPrimaryResultItem().getValue());
        }
      }
    } else if (runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.TIME_SPY_STRESS_TEST)) {
      for (WorkloadResult result : runState.getSets().get(0).getWorkloads().get(0).getResults()) {
        if (result.getPrimaryResultItem() != null) {
          builder.add(result.getPrimaryResultItem().getValue());
        }
      }
    } else if (runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST)) {
      for (WorkloadResult result : runState.getSets().get(0).getWorkloads().get(0).getResults()) {
        if (result.getPrimaryResultItem() != null) {
          builder.add(result.getPrimaryResultItem().getValue());
        }
      }
    } else if (runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.SPEED_WAY_STRESS_TEST)) {
      for (WorkloadResult result : runState.getSets().get(0).getWorkloads().get(0).getResults()) {
        if (result.getPrimaryResultItem() != null) {
          builder.add(result.getPrimaryResultItem().getValue());
        }
      }
    }
    return builder.build();
  }

  /**
   * Builds the loop score chart: one point per loop, keyed from 1, plus the best and worst loop
   * numbers. Scores are formatted as scores for WILD_LIFE_SUSTAINED and as FPS for the other
   * families; any other run gives an empty map.
   */
  public Map<String, Object> getSustainedTestChartData2(BenchmarkRunState runState,
      MonitoringData md) {
    Map<String, Object> data = new HashMap<>();
    if (runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.WILD_LIFE_SUSTAINED)
        || runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST)
        || runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.TIME_SPY_STRESS_TEST)
        || runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST)
        || runState.getBenchmarkTestFamilies()
        .contains(BenchmarkTestFamily.SPEED_WAY_STRESS_TEST)) {
      // The TreeMap walks keys in ascending order, so the running index below always equals the
      // current entry's key.
      Map<Integer, Double> loopScores = new TreeMap<>();
      int index = 0;
      for (Double value : getLoopScores(runState)) {
        loopScores.put(index + 1, value);
        index++;
      }
      FormattedChartData chartData = new FormattedChartData();
      chartData.setType(VariableType.LOOP_SCORE);
      chartData.setUnit(UnitType.UNITLESS);
      index = 1;
      int bestLoop = 1;
      int worstLoop = 1;
      double bestValue = -1.0;
      // Worst starts at 9999999.9, so a run whose scores all exceed it keeps loop 1 as worst; ties
      // keep the first loop because the comparisons are strict.
      double worstValue = 9999999.9;
      for (Map.Entry<Integer, Double> entry : loopScores.entrySet()) {
        if (entry.getValue() > bestValue) {
          bestValue = entry.getValue();
          bestLoop = index;
        }
        if (entry.getValue() < worstValue) {
          worstValue = entry.getValue();
          worstLoop = index;
        }
        index++;
        String value;
        if (runState.getBenchmarkTestFamilies()
            .contains(BenchmarkTestFamily.WILD_LIFE_SUSTAINED)) {
          value = ResultValueFormatters.SCORE_FORMATTER.formatNumberForUi(entry.getValue());
        } else {
          value = ResultValueFormatters.FPS_FORMATTER.formatNumberForUi(entry.getValue());
        }
        // Spaces from the formatter are stripped so each value stays one token; a formatted 1 234
        // becomes 1234.
        chartData.addPoint(entry.getKey(), value.replace(" ", ""));
      }
      chartData.setBestLoop(bestLoop);
      chartData.setWorstLoop(worstLoop);
      data.put("graphs", ImmutableList.of(chartData));
    }
    return data;
  }

  /**
   * For Product.DM only, pairs each BEGIN_WORKLOAD_WORK time with a time when FPS samples resume,
   * giving the intervals that the charts cut out; other products get an empty list. Example:
   * starts 10, 30 and ends 12, 32 give (10,12) and (30,32).
   */
  private List<Pair> getLoadingTimes(MonitoringData md) {
    List<Pair> loadingTimes = new ArrayList<>();
    if (ApplicationData.getProduct() == Product.DM) {
      List<Double> startTimes = getLoadingStartTimes(md);
      List<Double> endTimes = getLoadingEndTimes(md);
      boolean skipOne = false;
      try {
        // More ends than starts yields no intervals; in the normal case a pair is kept only when
        // its end is after its start.
        if (startTimes.size() >= endTimes.size()) {
          // When the first end comes after the second start, the first start has no end of its
          // own, so it gets a one-second interval and every later start pairs with the end one
          // place back. Example: starts 10, 30, 50 and ends 35, 55 give (10,11), (30,35), (50,55).
          if (startTimes.size() > 1 && endTimes.get(0) > startTimes.get(1)) {
            skipOne = true;
          }
          for (int i = 0; i < startTimes.size(); i++) {
            if (skipOne) {
              if (i == 0) {
                loadingTimes.add(new Pair(startTimes.get(i), startTimes.get(i) + 1));
              } else {
                loadingTimes.add(new Pair(startTimes.get(i), endTimes.get(i - 1)));
              }
            } else {
              if (endTimes.size() > i) {
                if (endTimes.get(i) > startTimes.get(i)) {
                  loadingTimes.add(new Pair(startTimes.get(i), endTimes.get(i)));
                }
              }
            }
          }
        }
      } catch (Exception e) {
        // An index error, such as two starts with no ends failing on endTimes.get(0), discards all
        // intervals instead of returning a partial list.
        loadingTimes.clear();
      }
    }
    return loadingTimes;
  }

  /**
   * Builds the detailed payload: time series under graphs, event markers shifted by the same
   * loading gaps under markers, and workload types in order of first appearance under workloads.
   */
  public Map<String, Object> getDetailedResultChartData(BenchmarkRunState runState,
      MonitoringData md, String[] workloads) {
    Map<String, Object> data = new HashMap<>();
    BenchmarkTestFamily test = BenchmarkTestFamily.UNKNOWN;
    if (runState.getTests().size() > 0) {
      test = runState.getTests().get(0).getBenchmarkTestFamily();
    }

    List<Pair> loadingTimes = getLoadingTimes(md);
    List<ChartData> chartData = serializeGraphs(md, loadingTimes, test);
    data.put("graphs", chartData);
    List<EventOutput> events = createNewMarkerChartData(test, md, loadingTimes).getEvents();
    data.put("markers", events);
    data.put("workloads", createMarkerEntriesData(md));
    return data;
  }

  private Map<Integer, Double> collectLoopAverages(List<ChartData> chartData,
      List<EventOutput> events) {
    Map<Integer, Double> averages = new HashMap<>();
    long loopCount = events.stream().filter(e ->
    {
      boolean beginMarker = false;
      if (e instanceof EventMarkerOutput) {
        EventMarkerOutput emo = (EventMarkerOutput) e;
        if (emo.getOutputName().equals("BeginWorkloadWork")) {
          beginMarker = true;
        }
      }
      return beginMarker;
    }).count();
    for (int i = 1; i <= loopCount; i++) {
      Map<Double, Double> fpsData = getGraphForLoop(i, chartData, events);
      double sum = 0;
      int count = 0;
      for (Double value : fpsData.values()) {
        if (value != null) {
          sum += value;
          count++;
        }
      }
      averages.put(i, sum / count);
    }
    return averages;
  }

  /**
   * Cuts the first FPS chart down to one loop: points whose time lies in the half-open range from
   * getLoopTimes, keyed and sorted by time. Without an FPS chart the map is empty.
   */
  private Map<Double, Double> getGraphForLoop(int loopNumber, List<ChartData> chartData,
      List<EventOutput> events) {
    Map<Double, Double> graph = new TreeMap<>();
    Pair<Double, Double> loopTimes = getLoopTimes(loopNumber, events);
    Optional<ChartData> fpsData =
        chartData.stream().filter(cd -> cd.getUnit() == UnitType.FRAMES_PER_SECOND).findFirst();
    if (loopTimes != null && fpsData.isPresent()) {
      int index = 0;
      for (Double time : fpsData.get().getTime()) {
        // Times and values are matched by list position, so both lists must stay in step; the
        // lower bound is inclusive, so a point exactly at the loop start belongs to that loop.
        if (time >= loopTimes.first && time < loopTimes.second) {
          graph.put(time, fpsData.get().getData().get(index));
        }
        index++;
      }
    }
    return graph;
  }

  /**
   * Loop n runs from the nth BeginWorkloadWork marker to the next one. Example: markers at 5, 65
   * and 125 give loop 2 as 65 to 125 and loop 3 as 125 to 9999, the open end. A loop number with
   * no marker keeps start -1.
   */
  private Pair<Double, Double> getLoopTimes(int loopNumber, List<EventOutput> events) {
    double startTime = -1;
    double endTime = 9999;
    int currentLoop = 1;
    for (EventOutput event : events) {
      if (event instanceof EventMarkerOutput) {
        EventMarkerOutput emo = (EventMarkerOutput) event;
        if (emo.getOutputName().equals("BeginWorkloadWork")) {
          if (currentLoop == loopNumber) {
            startTime = emo.getMsSinceStart();
          } else if (currentLoop == loopNumber + 1) {
            endTime = emo.getMsSinceStart();
          }
          currentLoop++;
        }
      }
    }
    return new Pair<>(startTime, endTime);
  }

  /**
   * Re-indexes both loops from 0 so the best and worst loops overlay on one x axis, padding the
   * shorter one with null. Example: 3 and 5 points give 5 positions, the last two of the shorter
   * chart null. Values come in time order because getGraphForLoop returns TreeMaps.
   */
  private List<ChartData> createComparisonGraph(int bestLoop,
      Map<Double, Double> chartData1,
      int worstLoop,
      Map<Double, Double> chartData2) {
    List<ChartData> graphs = new ArrayList<>();
    ChartData chart1 = new ChartData();
    ChartData chart2 = new ChartData();
    int size = Math.max(chartData1.size(), chartData2.size());
    Iterator<Double> it1 = chartData1.values().iterator();
    Iterator<Double> it2 = chartData2.values().iterator();
    chart1.setType(VariableType.FRAMES_PER_SECOND_BEST_LOOP);
    chart1.setUnit(UnitType.FRAMES_PER_SECOND);
    chart1.setLoop(bestLoop);
    chart2.setType(VariableType.FRAMES_PER_SECOND_WORST_LOOP);
    chart2.setUnit(UnitType.FRAMES_PER_SECOND);
    chart2.setLoop(worstLoop);
    for (int i = 0; i < size; i++) {
      Double value1 = it1.hasNext() ? it1.next() : null;
      Double value2 = it2.hasNext() ? it2.next() : null;
      chart1.addPoint(i, value1);
      chart2.addPoint(i, value2);
    }
    graphs.add(chart1);
    graphs.add(chart2);
    return graphs;
  }

  /**
   * Builds one chart per displayed variable from the monitoring data: loading gaps cut out, empty
   * charts dropped, FPS spikes smoothed and every time axis padded to a common range. Null
   * monitoring data gives an empty list.
   */
  private ImmutableList<ChartData> serializeGraphs(MonitoringData md,
      List<Pair> loadingTimes,
      BenchmarkTestFamily test) {

    ImmutableList.Builder<ChartData> graphs = ImmutableList.builder();
    if (md == null) {
      return graphs.build();
    }

    UiDataTypes dataTypes = new UiDataTypes(ApplicationData.getProduct());

    VariableType[] dataToDisplay = null;

    ImmutableList<VariableType>
        gpuVariables =
        ImmutableList.of(VariableType.GPU_TEMPERATURE, VariableType.GPU_LOAD,
            VariableType.GPU_MEMORY_CLOCK,
            VariableType.GPU_CORE_CLOCK, VariableType.GPU_SHADER_FREQUENCY);
    // VRMARK_LATENCY shows only display brightness; every other product gets FPS, per-loop FPS
    // averages, CPU and GPU temperatures and loads, and the clocks.
    if (ApplicationData.getProduct() == Product.VRMARK_LATENCY) {
      dataToDisplay = new VariableType[]{VariableType.DISPLAY_BRIGHTNESS};
    } else {
      dataToDisplay =
          new VariableType[]{VariableType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND_AVG_PER_LOOP,
              VariableType.CPU_TEMPERATURE, VariableType.GPU_TEMPERATURE, VariableType.GPU_LOAD,
              VariableType.CPU_LOAD,
              VariableType.CPU_FREQUENCY, VariableType.GPU_MEMORY_CLOCK, VariableType.GPU_CORE_CLOCK,
              VariableType.GPU_SHADER_FREQUENCY};
    }
    log.debug("creating charts from {}", md.getSeriesKeys());
    List<Integer> gpusToIgnore = collectNonUsedGpus(md);
    for (VariableType variableType : dataToDisplay) {
      UiDataParameters parameters = new UiDataParameters<>();
      // CPU_PROFILE runs skip the GPU variables listed above.
      if (test == BenchmarkTestFamily.CPU_PROFILE) {
        if (gpuVariables.contains(variableType)) {
          continue;
        }
      }
      // For products other than DM, FPS keeps only samples between the begin and end of workload
      // work; DM instead removes its loading gaps through loadingTimes.
      if (variableType == VariableType.FRAMES_PER_SECOND && ApplicationData.getProduct() !=
          Product.DM) {
        parameters.EventTypeKeepStart = BenchmarkEventType.BEGIN_WORKLOAD_WORK;
        parameters.EventTypeKeepEnd = BenchmarkEventType.END_WORKLOAD_WORK;
      }
      try {
        // A variable type that getBy cannot resolve throws and is skipped.
        parameters.UiDataType = dataTypes.getBy(variableType);
      } catch (Exception e) {
        continue;
      }
      ChartData chartData = createChartData(md, parameters, loadingTimes, gpusToIgnore);
      // The chart is added before spike smoothing, but the builder holds the same object, so the
      // smoothed values still reach the result.
      if (chartData.getData().size() > 0) {
        graphs.add(chartData);
      }
      // replace outlier spikes with the previous value
      if (variableType == VariableType.FRAMES_PER_SECOND && chartData.getData().size() > 10) {
        double median = getMedianValue(chartData.getData());
        double lastValue = 0;
        for (int i = 0; i < chartData.getData().size(); i++) {
          Double value = chartData.getData().get(i);
          if (value != null) {
            if (value > 500 * median) {
              chartData.getData().set(i, lastValue);
            } else {
              lastValue = value;
            }
          }
        }
      }
    }
    // align all charts to the same time range
    double minTime = Double.MAX_VALUE;
    double maxTime = Double.MIN_VALUE;
    // Each build() gives a new list over the same ChartData objects, so the time lists edited here
    // are the ones returned.
    for (ChartData chartData : graphs.build()) {
      minTime = Math.min(minTime, chartData.getTime().get(0));
      maxTime = Math.max(maxTime, chartData.getTime().get(chartData.getTime().size() - 1));
    }
    // A chart missing the common first or last time gets it added to its time list, so all charts
    // span the same range.
    for (ChartData chartData : graphs.build()) {
      if (chartData.getTime().get(0) != minTime) {
        chartData.getTime().add(0, minTime);
      }
      if (chartData.getTime().get(chartData.getTime().size() - 1) != maxTime) {
        chartData.getTime().add(maxTime);
      }
    }

    return graphs.build();
  }

  /**
   * Lists GPU numbers whose load series reads zero throughout; the list is passed to UiDataBuilder
   * as the GPUs to ignore. Only GPU_LOAD series whose names split on / into exactly four parts
   * count, the third part being the number: for a name like x/y/1/z that is 1.
   */
  private List<Integer> collectNonUsedGpus(MonitoringData md) {
    List<Integer> gpusToIgnore = new ArrayList<>();
    for (SeriesKey seriesKey : md.getSeriesKeys()) {
      if (seriesKey.getVariableType() == VariableType.GPU_LOAD) {
        String[] parts = seriesKey.getName().split("/");
        if (parts.length == 4) {
          int number = -1;
          try {
            number = Integer.parseInt(parts[2]);
          } catch (Exception e) {
            // A non-numeric third part skips the series.
            continue;
          }
          boolean onlyZeroValues = true;
          for (String sample : md.getSeriesMap().get(seriesKey).getSamples()) {
            boolean zeroValue = false;
            if (sample == null) {
              zeroValue = true;
            } else {
              double value = 0.0;
              try {
                value = Double.parseDouble(sample);
              } catch (Exception e) {
              }
              // Null, zero, NaN and unparseable samples all count as zero, since a failed parse
              // leaves value at 0.0.
              zeroValue = value == 0 || Double.isNaN(value);
            }
            if (!zeroValue) {
              onlyZeroValues = false;
            }
          }
          // More than 10 samples are needed, so a short all-zero series does not mark its GPU
          // unused.
          if (md.getSeriesMap().get(seriesKey).getSamples().size() > 10 && onlyZeroValues) {
            gpusToIgnore.add(number);
          }
        }
      }
    }
    return gpusToIgnore;
  }

  /**
   * Median of the non-null values, taken as the element at index size / 2 after an ascending sort,
   * which is the upper middle for an even count. Example: 3, 1, 4, 2 sorts to 1, 2, 3, 4 and gives
   * 3. At least one non-null value is needed.
   */
  private double getMedianValue(ArrayList<Double> values) {
    ArrayList<Double> tempValues = new ArrayList<>();
    values.stream().forEach(value -> {
      if (value != null) {
        tempValues.add(value);
      }
    });
    tempValues.sort((a, b) ->
    {
      return a < b ? -1 : a.doubleValue() == b.doubleValue() ? 0 : 1;
    });
    return tempValues.get(tempValues.size() / 2);
  }

  /**
   * Replays the raw event column and returns, in sample order, the time in seconds of every
   * BEGIN_WORKLOAD_WORK event; an empty workload list is set and no GPUs are ignored.
   */
  protected List<Double> getLoadingStartTimes(MonitoringData md) {
    final List<Double> startTimes = new ArrayList<>();
    UiDataParameters parameters = new UiDataParameters<>();
    parameters.UiDataType = new UiDataTypeText(UnitType.UNKNOWN, VariableType.EVENTS, DataVariant.RAW);
    parameters.Workloads = new ArrayList<>();
    UiDataBuilder<String> uiDataBuilder =
        new UiDataBuilder<>(parameters, md, ImmutableList.of());
    uiDataBuilder.build(
        (builder, sampleIndex, timeSeconds, sampleValue) ->
        {
          if (sampleValue != null) {
            Event event = new Event(sampleValue);
            if (event.getType() == BenchmarkEventType.BEGIN_WORKLOAD_WORK) {
              startTimes.add(timeSeconds);
            }
          }
          return true;
        });
    return startTimes;
  }

  /**
   * Replays the raw FPS column as text and returns each time a non-null sample follows a null one,
   * including a first non-null sample, since the history starts as null. Example: samples null,
   * null, 60, 61, null, 59 at seconds 0 to 5 give 2 and 5. Samples with NaN times are not
   * recorded.
   */
  protected List<Double> getLoadingEndTimes(MonitoringData md) {
    final List<Double> endTimes = new ArrayList<>();
    UiDataParameters parameters = new UiDataParameters<>();
    // Single-element lists serve as mutable holders because the lambda can only capture
    // effectively final locals.
    final List<String> prevSample = new ArrayList<>();
    final List<Double> prevTimes = new ArrayList<>();

    prevSample.add(null);
    parameters.UiDataType =
        new UiDataTypeText(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND, DataVariant.RAW);
    parameters.Workloads = new ArrayList<>();
    UiDataBuilder<String> uiDataBuilder =
        new UiDataBuilder<>(parameters, md, ImmutableList.of());
    uiDataBuilder.build(
        (builder, sampleIndex, timeSeconds, sampleValue) ->
        {
          if (prevSample.get(0) == null && sampleValue != null && !Double.isNaN(timeSeconds)) {
            endTimes.add(timeSeconds);
          }
          prevTimes.clear();
          prevTimes.add(timeSeconds);
          prevSample.clear();
          prevSample.add(sampleValue);
          return true;
        });
    return endTimes;
  }

  /**
   * Returns the distinct workload types seen in begin-work, begin-init and end-work events, in
   * order of first appearance thanks to the LinkedHashSet.
   */
  protected Set<WorkloadType> createMarkerEntriesData(MonitoringData md) {
    Set<WorkloadType> workloads = new LinkedHashSet<>();
    UiDataParameters parameters = new UiDataParameters<>();
    final List<String> workloadNames = new ArrayList<>();
    parameters.UiDataType = new UiDataTypeText(UnitType.UNKNOWN, VariableType.EVENTS, DataVariant.RAW);
    parameters.Workloads = new ArrayList<>();
    UiDataBuilder<String> uiDataBuilder =
        new UiDataBuilder<>(parameters, md, ImmutableList.of());
    uiDataBuilder.build(
        (builder, sampleIndex, timeSeconds, sampleValue) ->
        {
          if (sampleValue != null) {
            Event event = new Event(sampleValue);
            if (event.getType() == BenchmarkEventType.BEGIN_WORKLOAD_WORK
                || event.getType() == BenchmarkEventType.BEGIN_WORKLOAD_INIT
                || event.getType() == BenchmarkEventType.END_WORKLOAD_WORK) {
              workloads.add(event.getWorkloadType());
              workloadNames.add(event.getWorkloadType().getName());
            }
          }
          return true;
        });
    return workloads;
  }

  /**
   * Turns the event column into chart markers for the events isEventToKeep allows: indicator times
   * grouped by name, ranges paired by name, workload event markers and phase markers named after
   * their workload. Phase markers are shifted by the same loading gaps removed from the charts;
   * indicators, ranges and workload events keep their raw times.
   */
  protected EventChartData createNewMarkerChartData(BenchmarkTestFamily test,
      MonitoringData md, List<Pair> loadingTimes) {
    Map<String, Double> rangeStartTimes = new HashMap<>();
    Map<String, List<Double>> indicatorTimes = new HashMap<>();
    double prevTime = 0;

    EventChartData data = new EventChartData();
    UiDataParameters parameters = new UiDataParameters<>();
    parameters.UiDataType = new UiDataTypeText(UnitType.UNKNOWN, VariableType.EVENTS, DataVariant.RAW);
    UiDataBuilder<String> uiDataBuilder =
        new UiDataBuilder<>(parameters, md, ImmutableList.of());
    uiDataBuilder.build((builder, sampleIndex, timeSeconds, sampleValue) -> {
      if (sampleValue != null) {
        Event event = new Event(sampleValue);
        if (isEventToKeep(test, event.getType())) {
          if (event.getType() == BenchmarkEventType.INDICATOR) {
            // All times of one indicator name are collected and emitted after the replay as a
            // single output, in HashMap order.
            List<Double> times = indicatorTimes.get(event.getName());
            if (times == null) {
              times = new ArrayList<>();
            }
            times.add(timeSeconds);
            indicatorTimes.put(event.getName(), times);
            return true;
          } else if (event.getType() == BenchmarkEventType.RANGE_START) {
            // A second RANGE_START with the same name before its end replaces the first start
            // time.
            rangeStartTimes.put(event.getName(), timeSeconds);
            return true;
          } else if (event.getType() == BenchmarkEventType.RANGE_END) {
            // A RANGE_END without a start falls through to the shared return and adds nothing.
            if (rangeStartTimes.containsKey(event.getName())) {
              EventRangeOutput rangeOutput = new EventRangeOutput(event.getName(),
                  rangeStartTimes.get(event.getName()), timeSeconds);
              data.addEvent(rangeOutput);
              return true;
            }
          } else if (event.getType() == BenchmarkEventType.WORKLOAD_EVENT) {
            EventMarkerOutput markerOutput =
                new EventMarkerOutput(event.getEventTypeString(), timeSeconds);
            // For DM the workload event marker is built but not added.
            if (ApplicationData.getProduct() != Product.DM) {
              markerOutput.setName(
                  String.format(Locale.ROOT,
                      "WORKLOAD_EVENT_%s",
                      event.getName()
                          .replaceAll(" ", "_").toUpperCase(Locale.ROOT)));
              data.addEvent(markerOutput);
            }
          } else {
            // Shifted by the loading time elapsed before it, matching the times createChartData
            // plots.
            double deltaTime = computeDelta(timeSeconds, loadingTimes);
            EventMarkerOutput
                markerOutput =
                new EventMarkerOutput(event.getEventTypeString(), timeSeconds - deltaTime);
            // For CPU profile workloads, begin-init becomes LOADING and end-work becomes
            // PROCESSING_RESULT; any other kept event is named after its workload type constant.
            if (markerOutput.getOutputName().equals("BeginWorkloadInit") &&
                WorkloadType.CPU_PROFILE_WORKLOADS.contains(event.getWorkloadType())) {
              markerOutput.setName("LOADING");
              data.addEvent(markerOutput);
            } else if (markerOutput.getOutputName().equals("EndWorkloadWork") &&
                WorkloadType.CPU_PROFILE_WORKLOADS.contains(event.getWorkloadType())) {
              markerOutput.setName("PROCESSING_RESULT");
              data.addEvent(markerOutput);
            } else {
              markerOutput.setName(event.getWorkloadType().name());
              data.addEvent(markerOutput);
            }
          }
          return true;
        }
      }
      return true;
    });
    for (Map.Entry<String, List<Double>> entry : indicatorTimes.entrySet()) {
      EventIndicatorsOutput output = new EventIndicatorsOutput(entry.getKey());
      output.setMsSinceStart(entry.getValue().toArray(new Double[0]));
      data.addEvent(output);
    }
    return data;
  }

  /**
   * Simpler marker form: one start point per kept event, labelled with the event type name, at its
   * raw time with no loading shift.
   */
  protected com.nornetec.choros.resultdb.EventChartData createMarkerChartData(
      BenchmarkTestFamily test, MonitoringData md) {
    com.nornetec.choros.resultdb.EventChartData data =
        new com.nornetec.choros.resultdb.EventChartData();
    UiDataParameters parameters = new UiDataParameters<>();
    parameters.UiDataType = new UiDataTypeText(UnitType.UNKNOWN, VariableType.EVENTS, DataVariant.RAW);
    UiDataBuilder<String> uiDataBuilder =
        new UiDataBuilder<>(parameters, md, ImmutableList.of());
    uiDataBuilder.build((builder, sampleIndex, timeSeconds, sampleValue) -> {
      if (sampleValue != null) {
        Event event = new Event(sampleValue);
        if (isEventToKeep(test, event.getType())) {
          data.addStartPoint(timeSeconds, event.getType().getName());
        }
      }
      return true;
    });
    return data;
  }

  /**
   * CPU_PROFILE runs also keep BEGIN_WORKLOAD_INIT and END_WORKLOAD_WORK, which become the LOADING
   * and PROCESSING_RESULT markers; other runs keep BEGIN_WORKLOAD_WORK as their only workload
   * phase event.
   */
  private boolean isEventToKeep(BenchmarkTestFamily test, BenchmarkEventType eventType) {
    if (test == BenchmarkTestFamily.CPU_PROFILE) {
      return (eventType == BenchmarkEventType.BEGIN_WORKLOAD_WORK
          || eventType == BenchmarkEventType.BEGIN_WORKLOAD_INIT
          || eventType == BenchmarkEventType.END_WORKLOAD_WORK
          || eventType == BenchmarkEventType.WORKLOAD_EVENT
          || eventType == BenchmarkEventType.RISE_START
          || eventType == BenchmarkEventType.RISE_END
          || eventType == BenchmarkEventType.FALL_START
          || eventType == BenchmarkEventType.FALL_END
          || eventType == BenchmarkEventType.INDICATOR
          || eventType == BenchmarkEventType.RANGE_START
          || eventType == BenchmarkEventType.RANGE_END
          || eventType == BenchmarkEventType.RENDER_CALL
      );
    } else {
      return (
          eventType == BenchmarkEventType.BEGIN_WORKLOAD_WORK
              || eventType == BenchmarkEventType.WORKLOAD_EVENT
              || eventType == BenchmarkEventType.RISE_START
              || eventType == BenchmarkEventType.RISE_END
              || eventType == BenchmarkEventType.FALL_START
              || eventType == BenchmarkEventType.FALL_END
              || eventType == BenchmarkEventType.INDICATOR
              || eventType == BenchmarkEventType.RANGE_START
              || eventType == BenchmarkEventType.RANGE_END
              || eventType == BenchmarkEventType.RENDER_CALL);
    }
  }

  private HiloChartData createHiloChartData(MonitoringData md,
      UiDataParameters parameters,
      UnitType unit,
      VariableType variableType, double divider) {
    final HiloChartData data = new HiloChartData();

    parameters.UiDataType = new UiDataTypeSimple(unit, variableType, DataVariant.HIGH);
    UiDataBuilder<Double>
        uiDataBuilder =
        (UiDataBuilder<Double>) new UiDataBuilder(parameters, md, ImmutableList.of());
    uiDataBuilder.build((UiDataBuilder.OutputSampleDelegate<Double>) (builder, sampleIndex, timeSeconds, sampleValue) ->
    {
      if (!Double.isNaN(sampleValue)) {
        data.addPoint(timeSeconds, sampleValue / divider, 0d, 0d);
      }
      return true;
    });

    parameters.UiDataType = new UiDataTypeSimple(unit, variableType, DataVariant.LOW);
    uiDataBuilder = new UiDataBuilder<>(parameters, md, ImmutableList.of());
    uiDataBuilder.build((UiDataBuilder.OutputSampleDelegate<Double>) (new UiDataBuilder.OutputSampleDelegate<Double>() {
      int counter = 0;

      public boolean sample(UiDataBuilder builder, int sampleIndex, double timeSeconds,
          Double sampleValue) {
        if (!Double.isNaN(sampleValue)) {
          data.getLow().set(counter++, sampleValue / divider);
        }
        return true;
      }
    }));

    parameters.UiDataType = new UiDataTypeSimple(unit, variableType, DataVariant.AVERAGE);
    uiDataBuilder = new UiDataBuilder<>(parameters, md, ImmutableList.of());
    uiDataBuilder.build((UiDataBuilder.OutputSampleDelegate<Double>) (new UiDataBuilder.OutputSampleDelegate<Double>() {
      int counter = 0;

      public boolean sample(UiDataBuilder builder, int sampleIndex, double timeSeconds,
          Double sampleValue) {
        if (!Double.isNaN(sampleValue)) {
          data.getAvg().set(counter++, sampleValue / divider);
        }
        return true;
      }
    }));
    return data;
  }

  private MonitoringData readMonitoringData(String csvPath) {
    if (csvPath == null) {
      return null;
    }
    try {
      return new CsvReader(new File(csvPath))
          .parseMonitoringData(Integer.MAX_VALUE);
    } catch (IOException e) {
      log.error("Reading {}", csvPath, e);
      return null;
    }
  }

  /**
   * Replays one variable through UiDataBuilder into a chart. Samples at negative times or inside a
   * loading interval are dropped, the rest move left by the loading time before them, and a NaN
   * value becomes a null gap except for DISPLAY_BRIGHTNESS, where it is dropped.
   */
  private ChartData createChartData(MonitoringData md,
                                    UiDataParameters parameters,
                                    List<Pair> loadingTimes,
                                    List<Integer> gpusToIgnore) {
    final ChartData data = new ChartData();

    UiDataBuilder uiDataBuilder = new UiDataBuilder<>(parameters, md, gpusToIgnore);
    data.setType(parameters.UiDataType.getVariableType());
    data.setUnit(parameters.UiDataType.getUnitType());
    // Minimum and maximum sample times over all samples, dropped ones included, kept only for the
    // debug log; an array lets the anonymous class update them.
    final double[] timeRange = {Double.MAX_VALUE, Double.MIN_VALUE};
    uiDataBuilder.build(new UiDataBuilder.OutputSampleDelegate<Double>() {
      @Override
      public boolean sample(UiDataBuilder builder, int sampleIndex, double timeSeconds,
          Double sampleValue) {
        timeRange[0] = Math.min(timeSeconds, timeRange[0]);
        timeRange[1] = Math.max(timeSeconds, timeRange[1]);
        if (!isInsideLoadingTimes(timeSeconds, loadingTimes) && timeSeconds >= 0) {
          double deltaTime = computeDelta(timeSeconds, loadingTimes);
          if (!Double.isNaN(sampleValue)) {
            data.addPoint(timeSeconds - deltaTime, sampleValue);
          } else {
            if (parameters.UiDataType.getVariableType() != VariableType.DISPLAY_BRIGHTNESS) {
              data.addPoint(timeSeconds - deltaTime, null);
            }
          }
        }
        return true;
      }
    });
    log.debug("added {} points to {} ({} - {} seconds)", data.getData().size(),
        parameters.UiDataType.getVariableType(),
        timeRange[0], timeRange[1]);
    return data;
  }

  /**
   * Sums the lengths of the loading intervals that ended at or before the given time. Example:
   * intervals (10,12) and (30,35) give 7 at time 40, so that sample plots at 33, and give 2 at
   * time 20.
   */
  private double computeDelta(double time, List<Pair> loadingTimes) {
    double delta = 0.0;
    for (Pair pair : loadingTimes) {
      if (time >= (Double) pair.second) {
        delta += (Double) pair.second - (Double) pair.first;
      }
    }
    return delta;
  }

  /**
   * Bounds are inclusive, so a sample exactly at an interval's start or end is dropped.
   */
  private boolean isInsideLoadingTimes(double time, List<Pair> loadingTimes) {
    boolean isInside = false;
    for (Pair times : loadingTimes) {
      if (time >= (Double) times.first && time <= (Double) times.second) {
        isInside = true;
        break;
      }
    }
    return isInside;
  }

  /**
   * Adds per-test results from the online response; if the response gave none, one result per test
   * of the run is built from the XML status and message. A status other than ok with a non-empty
   * message yields a failing message item; otherwise the test result carries no messages.
   */
  private void fillOnlineErrorValidationResult(
      BenchmarkRunState benchmarkRunState,
      ResultValidationResult validationResult) {
    for (TestValidationResult tvr : getTestValidationResults(validationResult.getOnlineResult(),
        validationResult.getResultValidationResponse())) {
      validationResult.addResult(tvr);
    }
    if (validationResult.getResults() == null || validationResult.getResults().size() == 0) {
      ImmutableList<TestAndPresetType> tests = benchmarkRunState.getTests();
      for (TestAndPresetType test : tests) {
        TestValidationResult testValidationResult = null;
        // Status and message are parsed from the same response once per test, and both must be
        // non-null since equals and isEmpty are called on them.
        String
            responseStatus =
            ParserUtil.parseStatusFromXmlResponse(validationResult.getOnlineResult().getResponse());
        String
            message =
            ParserUtil.parseMessageFromXmlResponse(validationResult.getOnlineResult().getResponse());
        if (!responseStatus.equals("ok") && !message.isEmpty()) {
          ValidationMessageItem
              messageItem =
              new ValidationMessageItem(false, message, Locale.ENGLISH, message);
          testValidationResult = new TestValidationResult(new ValidationMessageItem[]{messageItem});
        } else {
          testValidationResult = new TestValidationResult(null);
        }
        testValidationResult.setOnlineResult(validationResult.getOnlineResult());
        testValidationResult.setTest(test);
        validationResult.addResult(testValidationResult);
      }
    }
  }

  /**
   * Attaches the online result and the test found by short name to each entry of the response's
   * results, modifying those entries in place; no response gives an empty list.
   */
  private List<TestValidationResult> getTestValidationResults(OnlineResult onlineResult,
      ResultValidationResponse validationResponse) {
    List<TestValidationResult> testValidationResults = new ArrayList<>();
    if (validationResponse != null) {
      for (Map.Entry<String, TestValidationResult> entry : validationResponse.getResults().entrySet()) {
        TestValidationResult result = entry.getValue();
        result.setOnlineResult(onlineResult);
        result.setTest(TestDb.findTestByShortName(entry.getKey()));
        testValidationResults.add(result);
      }
    }
    return testValidationResults;
  }

  /**
   * Callback for the asynchronous submit. It removes the uploaded temporary file, decides from the
   * workload result statuses whether per-test results are filled in, checks the run status, stores
   * the verdict for addAchievement, clears submitting and answers the socket kept in the
   * ApiContext.
   */
  @Override
  public void resultValidated(ApiContext context,
      ResultValidationResult validationResult) {
    deleteFile(context.getTempFile());
    BenchmarkRunState runState =
        latestOpenedResultFile.getBenchmarkRunState();
    boolean addValidationResults = true;
    Set<WorkloadResult> errorResults = new HashSet<>();
    Set<WorkloadResult> cancelResults = new HashSet<>();
    Set<WorkloadResult> okResults = new HashSet<>();
    for (Workload workload : runState.getAllWorkloads()) {
      for (WorkloadResult result : workload.getResults()) {
        // Results that are neither OK nor CANCEL count as errors unless their workload is a demo.
        switch (result.getStatus()) {
          case OK:
            okResults.add(result);
            break;
          case CANCEL:
            cancelResults.add(result);
            break;
          default:
            if (!workload.isDemo()) {
              errorResults.add(result);
            }
            break;
        }
      }
    }
    // For FARANDOLE runs addValidationResults keeps its initial true; for every other family it is
    // true only with no error results and no cancelled results.
    if (runState.getBenchmarkTestFamilies().contains(BenchmarkTestFamily.FARANDOLE)) {
      if (okResults.size() > 0) {
        addValidationResults = true;
      }
    } else {
      addValidationResults = errorResults.isEmpty() && cancelResults.isEmpty();
    }

    if (addValidationResults) {
      fillOnlineErrorValidationResult(runState, validationResult);
    }
    validationResult
        .checkBenchmarkRunStatus(runState, null);
    // Stored before submitting is cleared, so an addAchievement waiting in its loop sees the new
    // verdict as soon as it leaves the loop.
    lastValidationResult = validationResult;
    submitting = false;
    jsonResult(context.getWebSocket(), 0, ChorosMessageType.RESULT_VALIDATION, validationResult);
  }

  /**
   * A null file is ignored; a failed delete is only logged.
   */
  private void deleteFile(File tempFile) {
    if (tempFile != null) {
      if (!tempFile.delete()) {
        log.info("failed to delete temporary file in {}", tempFile.getAbsolutePath());
      }
    }
  }

  /**
   * Reads the file named by the file parameter, writes its Base64 text to a new temporary .bin
   * file and serves that file, so the client receives Base64 text typed text/plain by the .bin
   * suffix. If reading or writing fails, path keeps the original name and the raw file is served
   * with a type from its own suffix. A file that cannot be opened gives NOT_FOUND with a null
   * stream.
   */
  public NanoHTTPD.Response loadImage(PathParamMap<String, Object> pathParams, NanoHTTPD.IHTTPSession session) {
    Map<String, String> files = new HashMap<>();
    try {
      session.parseBody(files);
    } catch (IOException | NanoHTTPD.ResponseException e) {
      e.printStackTrace();
    }
    String path = session.getParms().get("file");
    try {
      byte[] content = FileUtils.readFileToByteArray(new File(path));
      byte[] encodedContent = Base64.getEncoder().encode(content);
      File tempFile = File.createTempFile("3dmark-comparison-image", ".bin");
      FileUtils.writeByteArrayToFile(tempFile, encodedContent);
      path = tempFile.getAbsolutePath();
    } catch (IOException e) {
    }
    Pair<InputStream, Long> resourceStream = getInputStream(path);
    NanoHTTPD.Response.Status status = resourceStream.first == null ? NanoHTTPD.Response.Status.NOT_FOUND
        : NanoHTTPD.Response.Status.OK;
    if (status != NanoHTTPD.Response.Status.OK) {
      log.warn("resource search for {} -> {}", path, status);
    }
    NanoHTTPD.Response
        response =
        NanoHTTPD.newFixedLengthResponse(status, mimeTypeForResource(path), resourceStream.first,
            resourceStream.second);
    response.addHeader("Accept-Ranges", "bytes");
    return response;
  }

  /**
   * Opens the file and reads its size for the fixed-length response; an IOException gives a null
   * stream and size 0.
   */
  private Pair<InputStream, Long> getInputStream(String path) {
    try {
      File file = new File(path);
      return Pair.makePair(java.nio.file.Files.newInputStream(file.toPath()),
          java.nio.file.Files.size(file.toPath()));
    } catch (IOException e) {
      log.info("resource missing '{}' ", path);
      return Pair.makePair(null, 0L);
    }
  }

  /**
   * Resolves a path under webroot. The code source location of StaticResourceApi is URL-decoded,
   * turning %20 back into spaces; when it ends in .jar the webroot beside the jar is used,
   * otherwise webroot relative to the working directory. Example: /opt/app/lib/app.jar gives
   * /opt/app/lib/webroot/<relativePath>; a failed lookup falls back to the relative form.
   */
  public static Path getWebrootPath(String relativePath) {
    String currentDir;
    try {
      currentDir = URLDecoder.decode(StaticResourceApi.class.getProtectionDomain()
              .getCodeSource()
              .getLocation()
              .getPath(),
          "UTF-8");
    } catch (Exception e) {
      currentDir = "";
    }
    if (currentDir.endsWith(".jar")) {
      String path = new File(new File(currentDir).getParent(), "webroot").getAbsolutePath();
      return Paths.get(path, relativePath);
    }
    return Paths.get("webroot", relativePath);
  }

  private static Range<Long> parseRange(Matcher matcher, long originalSize) {
    String from = matcher.group(1);
    String to = matcher.group(2);

    long start = from.length() == 0 ? -1 : Integer.parseInt(from);
    long end = to.length() == 0 ? -1 : Integer.parseInt(to);
    if (start == -1) {
      start = originalSize - end;
    }
    if (end == -1) {
      end = originalSize - 1;
    }
    return Range.closed(start, end);
  }

  /**
   * Matches the suffix case-sensitively, so image.PNG is served as text/plain; unknown suffixes
   * and names without one also fall back to text/plain.
   */
  private String mimeTypeForResource(String path) {
    String suffix = getFileNameSuffix(path);
    switch (suffix) {
      case "html":
        return "text/html";
      case "css":
        return "text/css";
      case "js":
        return "application/javascript";
      case "jpeg":
      case "jpg":
        return "image/jpeg";
      case "mp4":
        return "video/mp4";
      case "webm":
        return "video/webm";
      case "png":
        return "image/png";
      case "bmp":
        return "image/bmp";
      case "svg":
        return "image/svg+xml";
      case "ico":
        return "image/vnd.microsoft.icon";
      case "pdf":
        return "application/pdf";
      case "zip":
        return "application/x-zip-compressed";
      case "gz":
      case "gzip":
        return "application/x-gzip";
      default:
        return "text/plain";
    }
  }

  /**
   * Returns the text after the last dot, or an empty string when the dot is missing, first or
   * last: a.tar.gz gives gz, while .hidden and name. give empty. The whole string is searched, so
   * a dot in a directory counts: dir.x/file gives x/file.
   */
  public static String getFileNameSuffix(String fileName) {
    if (fileName == null) {
      throw new IllegalArgumentException("file name == null");
    }

    int pos = fileName.lastIndexOf('.');
    if (pos > 0 && pos < (fileName.length() - 1)) {
      return fileName.substring(pos + 1);
    }
    return "";
  }
}
