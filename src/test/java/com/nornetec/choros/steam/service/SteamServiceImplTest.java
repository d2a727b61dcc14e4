/*
 * Drives the server through StoreUi, with the store launcher set to Steam, and reads the chops and
 * license states it pushes or answers. One ui, and with it one launcher, is shared by both tests.
 * The tests run in @Order: the first expects no DLC to be owned, and the second then marks one as
 * owned. Running them in any other order would break the first test.
 */
package com.nornetec.choros.steam.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.nornetec.choros.launcher.StoreLauncher;
import com.nornetec.choros.launcher.StoreUi;
import com.nornetec.choros.steam.model.SteamConstants;
import com.nornetec.choros.steam.model.SteamDlcData;
import com.google.common.collect.ImmutableMap;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Steam mode from the store launcher stand-in's start, over the server's API. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SteamServiceImplTest {

  /**
   * BOUGHT and NOT_BOUGHT are the entries at index 0 and 2 of the DLC list. Only BOUGHT is ever
   * marked owned.
   */
  private static final SteamDlcData BOUGHT = SteamConstants.STEAM_DLC_DATAS.get(0);
  private static final SteamDlcData NOT_BOUGHT = SteamConstants.STEAM_DLC_DATAS.get(2);

  /**
   * Started once in start and closed in stop, so the launcher state set by one test is seen by the
   * next.
   */
  private static StoreUi ui;

  @BeforeAll
  static void start() throws Exception {
    ui = new StoreUi(StoreLauncher.Store.STEAM, Files.createTempDirectory("steam-home").toFile()).start();
  }

  @AfterAll
  static void stop() {
    ui.close();
  }

  /**
   * Returns the installState of the benchmark whose dlcName matches the DLC's chops name, or null
   * when the state lists no such benchmark.
   */
  private static String state(JsonNode chopsState, SteamDlcData dlc) {
    for (JsonNode benchmark : chopsState.path("benchmarks")) {
      if (benchmark.path("dlcName").asText().equals(dlc.getChopsDlcName())) {
        return benchmark.path("installState").asText();
      }
    }
    return null;
  }

  @Test
  @Order(1)
  void notOwnedDlcIsNotInstalledAndTheLicenceStaysBasic() throws Exception {
    // The install request is first answered with INSTALLING, and only later with NOT_OWNED, so
    // both states are awaited in that order.
    ui.send("/v1/chops", "/install/" + NOT_BOUGHT.getChopsDlcName(), ImmutableMap.of());
    ui.await("CHOPS_STATE", chops -> "INSTALLING".equals(state(chops, NOT_BOUGHT)));
    JsonNode refused = ui.await("CHOPS_STATE", chops -> "NOT_OWNED".equals(state(chops, NOT_BOUGHT)));
    // The full state is passed as the failure message so a wrong reply can be seen.
    assertTrue(refused.path("noDlcsOwned").asBoolean(), refused.toString());

    // The refused install leaves the overall license type BASIC.
    assertEquals("BASIC", ui.ask("/v1/license", "/status", "LICENSE_STATE").path("overallType").asText());
  }

  @Test
  @Order(2)
  void dlcTheStoreReportsOwnedBecomesInstallable() throws Exception {
    // Ownership changes on the launcher side only, and the server's pushed CHOPS_STATE is awaited
    // to pick it up.
    ui.launcher.ownDlc(BOUGHT.getSteamDlcName());
    JsonNode owned = ui.await("CHOPS_STATE", chops -> "INSTALL_AVAILABLE".equals(state(chops, BOUGHT)));
    assertEquals("NOT_OWNED", state(owned, NOT_BOUGHT));
    // ask reads the current state afresh, confirming that the awaited push was not a one-off.
    JsonNode chopsState = ui.ask("/v1/chops", "/", "CHOPS_STATE");
    assertEquals("INSTALL_AVAILABLE", state(chopsState, BOUGHT));
  }
}
