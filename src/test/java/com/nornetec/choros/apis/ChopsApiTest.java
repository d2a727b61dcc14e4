/*
 * Setup publishes two DLCs from one generated source folder (a text file and a 300 KiB random
 * blob) to a loopback ChopsContentServer. It stores an older time-spy-test manifest locally and
 * then points chops at that server through a system property. Each request is paired with the
 * count of ended discoveries, and request and behindTheGate wait until that count grows by one.
 * CHOPS_STATE broadcasts are read until both DLCs show the expected states. The ordered tests
 * depend on each other: install, update and repair leave files that uninstall removes, and the
 * last test stops the content server for good.
 */
package com.nornetec.choros.apis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.contentserver.ChopsContentServer;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChopsServiceConfigLive;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.FileSystemUpdateStateService;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.choros.server.TestServer;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * DLC management over the server's /v1/chops service, from the server's start as ChorosApplication
 * starts it, with the content server stand-in on loopback publishing the DLCs of dlcs.json. No
 * licence key is registered, so the licence gates answer as for a basic licence. The tests run in
 * order on one server: each leaves the DLCs where the next one starts.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChopsApiTest {
  /**
   * DLC names as they appear in the dlcName fields of CHOPS_STATE and as folder names under the
   * dlc directory.
   */
  private static final String FIRE_STRIKE = "fire-strike-test";
  private static final String TIME_SPY = "time-spy-test";

  private static File source;
  private static File dlcDir;
  private static ChopsContentServer contentServer;
  private static ChopsApi chopsApi;
  private static TestServer server;
  private static TestServer.Ui ui;
  /** Discoveries that ended (into IDLE_DISCOVERY_DONE from anything but DLC work). */
  private static final AtomicInteger discoveries = new AtomicInteger();

  @BeforeAll
  static void startServer() throws Exception {
    server = new TestServer();
    chopsApi = server.context.getBean(ChopsApi.class);
    // The listener is registered before any request, so no ended discovery is missed; the count
    // only ever grows.
    chopsApi.getChopsClient().addListener(transition -> {
      // Only overall-state changes count. A return to idle straight from WORKING_ON_DLCS is left
      // out, so a DLC command alone does not satisfy a waiter.
      if (transition.didOverallStateChange()
          && transition.getOverallState() == OverallState.IDLE_DISCOVERY_DONE
          && transition.getPrevState().getOverallState() != OverallState.WORKING_ON_DLCS) {
        discoveries.incrementAndGet();
      }
    });

    source = new File(server.home, "source");
    Files.createDirectories(new File(source, "data").toPath());
    Files.write(new File(source, "readme.txt").toPath(), "dlc content\n".getBytes(StandardCharsets.UTF_8));
    byte[] blob = new byte[300 * 1024];
    // The fixed seed gives the same blob bytes on every run.
    new Random(7).nextBytes(blob);
    Files.write(new File(source, "data/blob.bin").toPath(), blob);

    // The stand-in serves fire-strike-test 1.0.0 and time-spy-test 1.1.0; time-spy-test 1.0.0 is
    // installed here already, so it needs an update.
    File content = new File(server.home, "content");
    ChopsProductManifestKey product = new ChopsProductManifestKey(
        new ProductVersionKey(Product.DM, new Version(new int[] {2, 0})));
    ChopsContentServer.publish(content, product, new ChopsDlcKey(FIRE_STRIKE, new Version("1.0.0")), source);
    ChopsDlcManifest<DisembodiedChunk> timeSpy =
        ChopsContentServer.publish(content, product, new ChopsDlcKey(TIME_SPY, new Version("1.1.0")), source);
    // Port 0 picks a free port. The property naming it is set only after the startup discovery has
    // settled, so that discovery ran against the closed port.
    contentServer = new ChopsContentServer(content, 0);
    contentServer.start();

    // the discovery at the start (offline, see TestServer) has ended once the state stays idle
    for (int quiet = 0, waited = 0; quiet < 10 && waited < 30000; quiet++, waited += 50) {
      int count = discoveries.get();
      Thread.sleep(50);
      if (chopsApi.getChopsClient().getState().getOverallState() != OverallState.IDLE_DISCOVERY_DONE
          || count != discoveries.get()) {
        quiet = 0;
      }
    }
    File chopsDir = ApplicationData.getChopsPath();
    dlcDir = new File(chopsDir, "dlc");
    // Emptying the dlc folder leaves only the time-spy-test manifest stored below as installed.
    FileUtils.deleteDirectory(dlcDir);
    // The published manifest's key is rewritten to 1.0.0 before it is stored locally, so
    // time-spy-test looks installed at an older version than the served 1.1.0.
    timeSpy.setKey(new ChopsDlcKey(TIME_SPY, new Version("1.0.0")));
    // Built outside the server's context with the same chops and sideload paths, only to write the
    // local manifest.
    new FileSystemUpdateStateService(chopsDir, ApplicationData.getChopsSideloadPath(),
        new JsonService(new ChopsServiceConfigLive()), new ChunkHashServiceImpl()).storeLocalDlcManifests(timeSpy);
    System.setProperty(ChopsServiceConfigLive.SERVER_PROPERTY, "http://127.0.0.1:" + contentServer.getPort());
    ui = server.connect();
  }

  @AfterAll
  static void stopServer() throws IOException {
    ui.close();
    server.close();
    contentServer.stop();
    FileUtils.deleteDirectory(dlcDir);
  }

  /**
   * Polls every 20 ms until the count is reached, and fails with the client's current state after
   * about 30 seconds.
   */
  private static void awaitDiscoveries(int count) throws InterruptedException {
    for (int waited = 0; discoveries.get() < count; waited += 20) {
      if (waited > 30000) {
        throw new AssertionError("chops discovery did not end, state " + chopsApi.getChopsClient().getState());
      }
      Thread.sleep(20);
    }
  }

  /** Sends the request and waits for the discovery that ends its work. */
  private static void request(String request) throws Exception {
    // The target is read before sending, so a discovery that ends between the send and the wait
    // still counts.
    int count = discoveries.get() + 1;
    ui.send("/v1/chops", request, ImmutableMap.of());
    awaitDiscoveries(count);
  }

  /** Fires the command on the client that ChopsApi created, as ChopsApi does after its checks. */
  private static void behindTheGate(String dlc, DlcCommand command) throws InterruptedException {
    // Skips ChopsApi's licence check; over the API a basic licence refuses INSTALL, as the second
    // test shows.
    int count = discoveries.get() + 1;
    chopsApi.getChopsClient().fireCommand(new ChopsDlcToProductBindingKey(dlc), command);
    awaitDiscoveries(count);
  }

  private static void assertInstalled(String dlc) throws Exception {
    // Byte-for-byte comparison with the source, so a partly written or damaged blob fails here.
    for (String path : new String[] {"readme.txt", "data/blob.bin"}) {
      assertArrayEquals(Files.readAllBytes(new File(source, path).toPath()),
          Files.readAllBytes(new File(dlcDir, dlc + "/" + path).toPath()), path);
    }
  }

  /** The next CHOPS_STATE that lists the two DLCs in these states. */
  private static JsonNode awaitChopsState(String dlc1, String state1, String dlc2, String state2) throws Exception {
    JsonNode last = null;
    // Each ui.await may itself block up to 30 seconds and fails if no CHOPS_STATE arrives. The
    // outer deadline is checked only between messages.
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
      last = ui.await("CHOPS_STATE");
      Map<String, String> states = new HashMap<>();
      // A DLC missing from the broadcast maps to null and never equals the expected state.
      last.path("benchmarks").forEach(s -> states.put(s.path("dlcName").asText(), s.path("installState").asText()));
      if (state1.equals(states.get(dlc1)) && state2.equals(states.get(dlc2))) {
        return last;
      }
    }
    throw new AssertionError("no CHOPS_STATE with " + dlc1 + " " + state1 + ", " + dlc2 + " " + state2 + ", last " + last);
  }

  @Test
  @Order(1)
  void discoveryAndCheckForUpdatesListEachDlcWithItsState() throws Exception {
    request("/discovery");
    // not installed: available, which a basic licence shows as not available due to licence
    awaitChopsState(FIRE_STRIKE, "NOT_AVAILABLE_DUE_TO_LICENSE", TIME_SPY, "UPDATE_REQUIRED");

    request("/checkUpdates");
    ui.await("NO_SOFTWARE_UPDATES_AVAILABLE");
    JsonNode state = awaitChopsState(FIRE_STRIKE, "NOT_AVAILABLE_DUE_TO_LICENSE", TIME_SPY, "UPDATE_REQUIRED");
    // The served version 1.1.0 is reported as "1.1".
    assertEquals("1.1", dlcState(state, TIME_SPY).path("version").asText());
    Set<String> listed = new HashSet<>();
    state.path("benchmarks").forEach(dlc -> listed.add(dlc.path("dlcName").asText()));
    Set<String> defined = new HashSet<>();
    // The listed DLCs must be exactly the dlcName entries of the product database's dlcs.json for
    // version 2.0.
    try (InputStream in = ChopsApi.class.getResourceAsStream("/productdb/3dm/2.0/dlcs.json")) {
      new ObjectMapper().readTree(in).forEach(dlc -> defined.add(dlc.path("dlcName").asText()));
    }
    assertEquals(defined, listed);
  }

  @Test
  @Order(2)
  void installRefusedOverTheApiInstallUpdateAndRepairDoneBehindTheGate() throws Exception {
    // Over the API the basic licence refuses the install, and no folder for the DLC may appear.
    ui.send("/v1/chops", "/install/" + FIRE_STRIKE, ImmutableMap.of());
    assertEquals("INSTALL_FAILED_PERMISSIONS_NOT_MET", ui.await("ERROR").path("errorType").asText());
    assertFalse(new File(dlcDir, FIRE_STRIKE).exists());

    behindTheGate(FIRE_STRIKE, DlcCommand.INSTALL);
    awaitChopsState(FIRE_STRIKE, "FIXED_INSTALL", TIME_SPY, "UPDATE_REQUIRED");
    assertInstalled(FIRE_STRIKE);

    // ChopsApi updates with INSTALL
    behindTheGate(TIME_SPY, DlcCommand.INSTALL);
    // After the update, time-spy-test reports the served version 1.1.
    JsonNode state = awaitChopsState(FIRE_STRIKE, "FIXED_INSTALL", TIME_SPY, "FIXED_INSTALL");
    assertEquals("1.1", dlcState(state, TIME_SPY).path("version").asText());
    assertInstalled(TIME_SPY);

    // Overwrites 1000 bytes with zeros at offset 200 KiB of the 300 KiB blob without changing its
    // size, so REPAIR has to restore the damaged content.
    try (RandomAccessFile blob = new RandomAccessFile(new File(dlcDir, FIRE_STRIKE + "/data/blob.bin"), "rw")) {
      blob.seek(200 * 1024);
      blob.write(new byte[1000]);
    }
    behindTheGate(FIRE_STRIKE, DlcCommand.REPAIR);
    assertInstalled(FIRE_STRIKE);
  }

  @Test
  @Order(3)
  void uninstallRemovesFilesAndStateFollows() throws Exception {
    // Unlike install, uninstall goes through the API and is not refused under the basic licence.
    request("/uninstall/" + FIRE_STRIKE);
    awaitChopsState(FIRE_STRIKE, "NOT_AVAILABLE_DUE_TO_LICENSE", TIME_SPY, "FIXED_INSTALL");
    assertFalse(new File(dlcDir, FIRE_STRIKE).exists());
    // Uninstalling removes the .manifest file beside the DLC folder as well as the folder.
    assertFalse(new File(dlcDir, FIRE_STRIKE + ".manifest").exists());
    assertInstalled(TIME_SPY);
  }

  @Test
  @Order(4)
  void discoveryEndsOfflineWithoutTheContentServer() throws Exception {
    // the setting points at a loopback port where nothing answers any more
    contentServer.stop();
    request("/discovery");
    // nothing can be fetched: what is not installed is not available, what is installed stays
    awaitChopsState(FIRE_STRIKE, "NOT_AVAILABLE", TIME_SPY, "FIXED_INSTALL");
  }

  /**
   * Linear search by dlcName; an absent DLC fails the test with the whole state in the message.
   */
  private static JsonNode dlcState(JsonNode chopsState, String dlc) {
    for (JsonNode state : chopsState.path("benchmarks")) {
      if (dlc.equals(state.path("dlcName").asText())) {
        return state;
      }
    }
    throw new AssertionError(dlc + " not in " + chopsState);
  }
}
