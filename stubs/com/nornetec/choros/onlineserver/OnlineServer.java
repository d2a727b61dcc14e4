/*
 * Stand-in for the maker's result and license web services, which can't be had. It answers only
 * the calls OnlineServiceImpl makes, in the formats it parses:
 *   - result upload (receiver/<product>, multipart part "upfile"): keeps the result package in the
 *     folder under the number it gives it, and answers <response status="ok"> with the landing URL,
 *     or status="error" with a message for a file that is no result package;
 *   - result validation (proxycon/api/v0001/<product>/benchmarkRun?resultUuid=): for a held result,
 *     JSON {landingUri, results} with each of its tests and the problems the project's own model
 *     validator finds in it; 404 for a result it does not hold;
 *   - monitoring data (proxycon/result/monitoringdata/[sw/]<number>): the held result package;
 *   - license activation (prod/LicenseValidator) and key fetches (messaging/<product>/fetch_*_key):
 *     always refused. No key is ever granted.
 * Point the back end at it with -Donline.server=http://127.0.0.1:<port>/.
 *
 *   OnlineServer <folder> <port>
 */
package com.nornetec.choros.onlineserver;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.resultpackage.impl.ResultPackageOpenServiceImpl;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.validation.impl.ArielleModelValidatorServiceImpl;
import com.nornetec.arielle.validation.model.ValidationProblem;
import com.nornetec.arielle.validation.model.ValidationProblemType;
import com.nornetec.arielle.validation.model.ValidationResult;
import com.nornetec.choros.model.online.proxycon.ValidationMessageItem;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineServer {

  private static final Logger logger = LoggerFactory.getLogger(OnlineServer.class);

  private static final Pattern MONITORING_DATA = Pattern.compile("/proxycon/result/monitoringdata/(?:sw/)?(\\d+)");
  private static final String LICENSE_REFUSED = "{\"message\":\"error: license activation refused\"}";
  private static final String KEY_REFUSED = "{\"status\":\"ERROR\",\"licenseKey\":\"\"}";

  private final File folder;
  private final HttpServer server;
  /** Number of each held result package, by the result's UUID. */
  private final Map<String, Integer> held = new ConcurrentHashMap<>();
  private int lastNumber;

  public OnlineServer(File folder, int port) throws IOException {
    this.folder = folder;
    File[] files = folder.listFiles((dir, name) -> name.matches("\\d+\\.zip"));
    if (files != null) {
      for (File file : files) {
        int number = Integer.parseInt(file.getName().replace(".zip", ""));
        lastNumber = Math.max(lastNumber, number);
        String uuid = readUuid(open(Files.readAllBytes(file.toPath())));
        if (uuid != null) {
          held.put(uuid, number);
        }
      }
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    try {
      Matcher monitoring = MONITORING_DATA.matcher(path);
      if (path.startsWith("/receiver/")) {
        receive(exchange);
      } else if (path.startsWith("/proxycon/api/v0001/") && path.endsWith("/benchmarkRun")) {
        validate(exchange);
      } else if (monitoring.matches()) {
        File file = packageFile(Integer.parseInt(monitoring.group(1)));
        if (file.isFile()) {
          send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
          exchange.sendResponseHeaders(404, -1);
        }
      } else if (path.endsWith("/LicenseValidator")) {
        send(exchange, 200, "application/json", LICENSE_REFUSED.getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/messaging/") && path.contains("/fetch_")) {
        send(exchange, 200, "application/json", KEY_REFUSED.getBytes(StandardCharsets.UTF_8));
      } else {
        exchange.sendResponseHeaders(404, -1);
      }
    } catch (RuntimeException e) {
      logger.error("request {} failed", path, e);
      exchange.sendResponseHeaders(500, -1);
    } finally {
      exchange.close();
    }
  }

  private void receive(HttpExchange exchange) throws IOException {
    byte[] zip = filePart(exchange);
    String uuid = zip == null ? null : readUuid(open(zip));
    String reply;
    if (uuid == null) {
      reply = "<response status=\"error\"><message>The file is not a result package.</message></response>";
    } else {
      int number;
      synchronized (held) {
        number = held.containsKey(uuid) ? held.get(uuid) : ++lastNumber;
        Files.write(packageFile(number).toPath(), zip);
        held.put(uuid, number);
      }
      reply = "<response status=\"ok\"><message>Result received.</message><url>" + landingUri(number) + "</url></response>";
    }
    send(exchange, 200, "text/xml", reply.getBytes(StandardCharsets.UTF_8));
  }

  private void validate(HttpExchange exchange) throws IOException {
    Integer number = held.get(queryParameter(exchange.getRequestURI().getRawQuery(), "resultUuid"));
    if (number == null) {
      exchange.sendResponseHeaders(404, -1);
      return;
    }
    BenchmarkRunState run = open(Files.readAllBytes(packageFile(number).toPath()));
    // Every problem the model validator finds is reported with each test of the result.
    ValidationResult validation = new ArielleModelValidatorServiceImpl().getResult(run);
    List<ValidationMessageItem> messages = new ArrayList<>();
    for (ValidationProblemType type : ImmutableList.of(ValidationProblemType.WARNING, ValidationProblemType.ERROR)) {
      for (ValidationProblem problem : validation.getProblems(type)) {
        messages.add(new ValidationMessageItem(type == ValidationProblemType.WARNING, type.name(),
            Locale.ENGLISH, problem.getMessage()));
      }
    }
    Map<String, Object> results = new LinkedHashMap<>();
    for (TestAndPresetType test : run.getTests()) {
      results.put(test.getShortName(), ImmutableMap.of("validationMessages", messages));
    }
    String reply = JsonUtil.serialize(ImmutableMap.of("landingUri", landingUri(number), "results", results));
    send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
  }

  private String landingUri(int number) {
    return "http://127.0.0.1:" + getPort() + "/3dm/" + number;
  }

  private File packageFile(int number) {
    return new File(folder, number + ".zip");
  }

  /**
   * @return the content of the first part of a multipart/form-data body, or null
   */
  private static byte[] filePart(HttpExchange exchange) throws IOException {
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    int at = contentType == null ? -1 : contentType.indexOf("boundary=");
    if (at < 0) {
      return null;
    }
    byte[] body = exchange.getRequestBody().readAllBytes();
    byte[] delimiter = ("\r\n--" + contentType.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
    int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
    int end = start < 0 ? -1 : indexOf(body, delimiter, start + 4);
    return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
  }

  private static int indexOf(byte[] data, byte[] part, int from) {
    for (int i = from; i <= data.length - part.length; i++) {
      int j = 0;
      while (j < part.length && data[i + j] == part[j]) {
        j++;
      }
      if (j == part.length) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return the run state of a result package, or null for other data
   */
  private static BenchmarkRunState open(byte[] zip) {
    try {
      return new ResultPackageOpenServiceImpl().openZip(ByteSource.wrap(zip), "upload.zip").getBenchmarkRunState();
    } catch (RuntimeException e) {
      logger.warn("not a result package: {}", e.getMessage());
      return null;
    }
  }

  /** The UUID the back end validates a result by: its benchmark run id, else its result id. */
  private static String readUuid(BenchmarkRunState run) {
    if (run == null || run.getApplicationInfo() == null) {
      return null;
    }
    InfoItem item = run.getApplicationInfo().getInfoItem(InfoItemType.BENCHMARK_RUN_ID);
    if (item == null) {
      item = run.getApplicationInfo().getInfoItem(InfoItemType.RESULT_ID);
    }
    return item == null ? null : item.getValue();
  }

  private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String queryParameter(String rawQuery, String name) {
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0 && pair.substring(0, eq).equals(name)) {
          return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
      }
    }
    return "";
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("usage: OnlineServer <folder> <port>");
      System.exit(2);
    }
    File folder = new File(args[0]);
    folder.mkdirs();
    // the tests whose result packages it reads, as the back end loads them
    TestDb.load(BenchmarkTestFamily.DM_TESTS);
    OnlineServer server = new OnlineServer(folder, Integer.parseInt(args[1]));
    server.start();
    System.out.println("online services on http://127.0.0.1:" + server.getPort() + "/");
  }
}
