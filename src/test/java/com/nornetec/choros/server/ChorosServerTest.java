/*
 * Starts one TestServer for the whole class and writes a sample result package into its home
 * folder. The tests then use plain HTTP calls and websocket UI connections to check the handshake,
 * the client, product and licence states, test settings, settings persistence across a restart,
 * result loading, saving and export, licence-key refusal, static pages and routing errors. The
 * server is shared static state: one test closes it and starts a new one, and later tests use
 * whichever instance is current.
 */
package com.nornetec.choros.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.impl.ResultPackageWriter;
import com.nornetec.arielle.resultpackage.impl.SampleRunState;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.izzy.results.systeminfo.SystemInfo;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server's jobs over its real API, from the server's start as ChorosApplication starts it,
 * talked to as the UI does, over https/wss on loopback.
 */
class ChorosServerTest {

  /**
   * Parses JSON replies and converts edited settings back into plain lists.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Replaced by appSettingsPersistOverRestartAndReset; stopServer closes whichever instance is
   * current at the end.
   */
  private static TestServer server;
  private static File resultFile;

  @BeforeAll
  static void startServer() throws Exception {
    server = new TestServer();

    BenchmarkRunState run = SampleRunState.fireStrike("run-a", 1);
    // as the runner names the application in every run it writes
    run.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_NAME, Product.DM.getName()));
    // The package is assembled from the run state, a system info XML from the classpath and hash
    // bytes. It is written into the server's home, and resultFile serves both as uploaded bytes
    // and as a path.
    ResultPackageWriter writer = new ResultPackageWriter();
    writer.setRunState(run);
    try (InputStream in = SystemInfo.class.getResourceAsStream("/com/nornetec/izzy/utils/si-x86.xml")) {
      writer.setSystemInfoDocument(XmlUtil.streamToDocument(in));
    }
    writer.setResultPackageHashBytes("hash".getBytes(Charsets.UTF_8));
    resultFile = writer.writeTo(new File(server.home, "fire-strike.zip"));
  }

  @AfterAll
  static void stopServer() {
    server.close();
  }

  /**
   * Response bodies are decoded as UTF-8.
   */
  private static String text(HttpResponse<byte[]> response) {
    return new String(response.body(), Charsets.UTF_8);
  }

  /** The value of the setting of this type in a list of settings. */
  private static JsonNode setting(JsonNode settings, String type) {
    // The settings list is an array of objects, each keyed by its setting type. The first object
    // that has the key wins, and a missing type fails the test.
    for (JsonNode setting : settings) {
      if (setting.has(type)) {
        return setting.get(type);
      }
    }
    throw new AssertionError("no setting " + type);
  }

  @Test
  void connectingUiGetsStatesAndNoSystemInfo() throws Exception {
    assertEquals("yes, this is dog", text(server.get("/v1/handshake/?msg=hello")));
    TestServer.Ui ui = server.connect();
    // Each ask names the service, the path under it and the reply message type to wait for, and
    // returns the content of that reply.
    JsonNode clientState = ui.ask("/v1/client-state", "/", "CLIENT_STATE");
    assertEquals(ApplicationData.getVersion().toString(), clientState.path("version").asText());
    assertEquals("BASIC", clientState.path("licenseState").path("overallType").asText());
    JsonNode productState = ui.ask("/v1/product-state", "/", "PRODUCT_STATE");
    assertTrue(productState.path("benchmarks").size() > 0);
    assertEquals("BASIC", ui.ask("/v1/license", "/status", "LICENSE_STATE").path("overallType").asText());
    // there is no system info helper on this machine
    JsonNode systemInfo = ui.ask("/v1/systeminfo", "/startQuery", "SYSTEM_INFO");
    // The comparison is between JSON trees, so field order in the reply does not matter.
    assertEquals(MAPPER.readTree(JsonUtil.serialize(SystemInfo.NO_SYSTEM_INFO)), systemInfo.path("systeminfo"));
    ui.close();
  }

  @Test
  void testSettingsComeFromTestDb() throws Exception {
    TestServer.Ui ui = server.connect();
    JsonNode settings = ui.ask("/v1/settings", "/FIRE_STRIKE_PERFORMANCE", "SETTINGS");
    assertEquals("FIRE_STRIKE_PERFORMANCE", settings.path("testName").asText());
    // The DLC_NAME setting of this test is the value held in the test database.
    assertEquals("fire-strike-test", setting(settings.path("settings"), "DLC_NAME").asText());
    ui.close();
  }

  @Test
  void appSettingsPersistOverRestartAndReset() throws Exception {
    TestServer.Ui ui = server.connect();
    JsonNode settings = ui.ask("/v1/client-state", "/", "CLIENT_STATE").path("applicationSettings");
    assertTrue(setting(settings, "HARDWARE_MONITORING").asBoolean());
    // The flag is changed in place inside the received array, so the whole list, with every other
    // setting unchanged, is what gets persisted.
    for (JsonNode setting : settings) {
      if (setting.has("HARDWARE_MONITORING")) {
        ((ObjectNode) setting).put("HARDWARE_MONITORING", false);
      }
    }
    ui.send("/v1/client-state", "/persist", ImmutableMap.of("settings", MAPPER.convertValue(settings, List.class)));
    // persisting answers nothing: the stored settings show in the client state
    for (int tries = 0; setting(ui.ask("/v1/client-state", "/", "CLIENT_STATE").path("applicationSettings"), "HARDWARE_MONITORING").asBoolean(); tries++) {
      assertTrue(tries < 50, "settings not persisted");
      Thread.sleep(100);
    }
    ui.close();

    // the settings file stays where the first server kept it: ApplicationData keeps its paths once read
    server.close();
    // The second server has to read the stored false back. /reset then replies with the default
    // value, true.
    server = new TestServer();
    ui = server.connect();
    assertFalse(setting(ui.ask("/v1/client-state", "/", "CLIENT_STATE").path("applicationSettings"), "HARDWARE_MONITORING").asBoolean());
    assertTrue(setting(ui.ask("/v1/client-state", "/reset", "CLIENT_STATE").path("applicationSettings"), "HARDWARE_MONITORING").asBoolean());
    ui.close();
  }

  @Test
  void resultPackageLoadsSavesAndExports() throws Exception {
    byte[] bytes = Files.readAllBytes(resultFile.toPath());
    // The form field holds a data URL of the base64-encoded zip, URL-encoded as form bodies
    // require.
    String form = "file=" + URLEncoder.encode("data:application/zip;base64," + Base64.getEncoder().encodeToString(bytes), "UTF-8");
    HttpResponse<byte[]> loaded = server.send(HttpRequest.newBuilder(URI.create(server.url("/v1/result/load")))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form)).build());
    // The load route answers the HTTP request itself with the OPEN_RESULT message.
    JsonNode reply = MAPPER.readTree(loaded.body());
    assertEquals("OPEN_RESULT", reply.path("messageType").asText());
    assertOpened(reply.path("message"));

    // The UI connects before loadBroadcastPath, because that route answers OK over HTTP and pushes
    // OPEN_RESULT only to UIs already connected.
    TestServer.Ui ui = server.connect();
    String path = URLEncoder.encode(resultFile.getPath(), "UTF-8");
    assertEquals("OK", text(server.get("/v1/result/loadBroadcastPath?path=" + path)));
    assertOpened(ui.await("OPEN_RESULT"));
    // Loading by path and loading the latest result are both answered over the websocket with
    // OPEN_RESULT.
    ui.send("/v1/result", "/loadPath", ImmutableMap.of("path", resultFile.getPath()));
    assertOpened(ui.await("OPEN_RESULT"));
    ui.send("/v1/result", "/loadLatest", ImmutableMap.of());
    assertOpened(ui.await("OPEN_RESULT"));
    ui.close();

    // Save returns the loaded package's bytes unchanged.
    assertArrayEquals(bytes, server.get("/v1/result/save").body());
    HttpResponse<byte[]> exported = server.get("/v1/result/export");
    // The export is an attachment named after the package with an .xml extension, and it carries
    // the sample run's graphics score.
    assertEquals("attachment; filename=fire-strike.xml", exported.headers().firstValue("Content-Disposition").orElse(""));
    assertTrue(text(exported).contains("<FireStrikeGraphicsScoreP>11000</FireStrikeGraphicsScoreP>"), text(exported));
  }

  /** The opened result shows the run's score and the system info parsed from the package. */
  private static void assertOpened(JsonNode result) {
    // Only the first test's first component score and the OS specification parsed from the
    // package's system info are checked.
    JsonNode test = result.path("results").path(0);
    assertEquals("FIRE_STRIKE_PERFORMANCE", test.path("testName").asText());
    assertEquals(11000.0, test.path("scores").path("componentScores").path(0).path("score").asDouble());
    assertEquals("Windows 10 Pro 64-bit (10.0.19045)", result.path("systemInfo").path("os").path("specification").asText());
  }

  @Test
  void licenceIsBasicAndMadeUpKeyIsRefused() throws Exception {
    TestServer.Ui ui = server.connect();
    // The key is refused with the invalid-key message. The unregister reply is a client state that
    // is still BASIC.
    JsonNode refused = ui.ask("/v1/license", "/3DM-PRO-22222-33333-44444-55555/register", "LICENSE_VALIDATION");
    assertEquals("ERROR", refused.path("status").asText());
    assertEquals(LicenseKeyService.VALIDATION_MESSAGE_INVALID, refused.path("message").asText());
    JsonNode unregistered = ui.ask("/v1/license", "/APPLICATION/3DM-PRO-22222-33333-44444-55555/unregister", "CLIENT_STATE");
    assertEquals("BASIC", unregistered.path("licenseState").path("overallType").asText());
    ui.close();
  }

  @Test
  void viewHasEditionNameAndPathsOutsideWebrootAreRefused() throws Exception {
    HttpResponse<byte[]> view = server.get("/view.html");
    assertEquals(200, view.statusCode());
    // The page served from the webroot names the product's Basic Edition.
    assertTrue(text(view).contains(ApplicationData.getProduct().getName() + " Basic Edition"), text(view));
    // A path that climbs out of the webroot is answered with 400 rather than a file.
    assertEquals(400, server.get("/../view.html").statusCode());
  }

  @Test
  void unknownRoutesAreRefused() throws Exception {
    // An unknown HTTP route gets 400. Over the websocket, an unknown path and an HTTP-only handler
    // such as /save each get their own BAD_REQUEST text.
    assertEquals(400, server.get("/v1/result/nosuch").statusCode());
    TestServer.Ui ui = server.connect();
    assertEquals("could not match request to service", ui.ask("/v1/result", "/nosuch", "BAD_REQUEST").asText());
    assertEquals("web socket not supported on handler", ui.ask("/v1/result", "/save", "BAD_REQUEST").asText());
    // a handler that fails on its input answers with an error
    assertEquals("INTERNAL_ERROR", ui.ask("/v1/settings", "/NO_SUCH_TEST", "ERROR").path("errorType").asText());
    ui.close();
  }
}
