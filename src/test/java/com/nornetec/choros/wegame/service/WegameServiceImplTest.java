/*
 * Drives the server in WeGame experience mode through StoreUi. The shared ui gets the workload
 * installed into the launcher's DLC folder before start, and its launcher is given no runs. As a
 * result, the asset query reports zero runs, a run request is refused and buying is refused. A
 * separate ui, given one run before it starts, shows that the launcher's run count reaches the
 * server.
 */
package com.nornetec.choros.wegame.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornetec.choros.launcher.StoreLauncher;
import com.nornetec.choros.launcher.StoreUi;
import com.nornetec.choros.standin.StandInWorkload;
import com.google.common.collect.ImmutableMap;

import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** WeGame mode from the store launcher stand-in's start, over the server's API. */
class WegameServiceImplTest {

  private static StoreUi ui;

  @BeforeAll
  static void start() throws Exception {
    // Construction and start are split here so the workload is in place before start.
    ui = new StoreUi(StoreLauncher.Store.WEGAME_EXPERIENCE, Files.createTempDirectory("wegame-home").toFile());
    StandInWorkload.install(ui.launcher.getDlcDir());
    ui.start();
  }

  @AfterAll
  static void stop() {
    ui.close();
  }

  @Test
  void assetQueryGivesZeroRuns() throws Exception {
    // Zero, because the shared launcher was never given runs.
    assertEquals(0, ui.ask("/v1/wegame", "/getUserAssets/run", "WEGAME_RUNS").path("quantity").asInt());
  }

  @Test
  void runIsRefusedForLackOfRuns() throws Exception {
    // The settings map is empty, and the first ERROR message is accepted whatever its content.
    ui.send("/v1/run", "/FIRE_STRIKE_PERFORMANCE", ImmutableMap.of("settings", new LinkedHashMap<>()));
    assertEquals("CONNECTION_SERVER_LOST_OR_NUMBER_OF_RUNS_INSUFFICIENT",
        ui.await("ERROR", error -> true).path("errorType").asText());
  }

  @Test
  void buyingIsRefused() throws Exception {
    ui.send("/v1/wegame", "/buyItem", ImmutableMap.of("id", 1, "quantity", 1));
    assertEquals("WEGAME_PURCHASE_REFUSED", ui.await("WEGAME_ERROR", error -> true).path("errorType").asText());
  }

  @Test
  void runTheStoreReportsReachesTheServer() throws Exception {
    // Its own home and launcher keep the one run away from the shared ui. addRuns comes before
    // start, and try-with-resources closes this ui.
    try (StoreUi oneRun = new StoreUi(StoreLauncher.Store.WEGAME_EXPERIENCE,
        Files.createTempDirectory("wegame-home").toFile())) {
      oneRun.launcher.addRuns(1);
      oneRun.start();
      assertEquals(1, oneRun.ask("/v1/wegame", "/getUserAssets/run", "WEGAME_RUNS").path("quantity").asInt());
    }
  }
}
