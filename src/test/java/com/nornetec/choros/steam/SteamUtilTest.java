/*
 * Checks how SteamUtil.collectDlcData turns the launcher's "dlcs:name:owned,installed:..." reply
 * into DlcData entries, for both a well-formed and a damaged reply. user.home points at an empty
 * temporary folder, so no DLC content is found on disk.
 */
package com.nornetec.choros.steam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.choros.model.type.SteamDlcStateType;
import com.nornetec.choros.steam.model.DlcData;
import com.nornetec.choros.steam.model.SteamConstants;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The launcher's DLC list reply as SteamServiceImpl reads it. */
class SteamUtilTest {

  /**
   * FIRST and SECOND are the names at index 0 and 2 of the DLC list.
   */
  private static final String FIRST = SteamConstants.STEAM_DLC_DATAS.get(0).getSteamDlcName();
  private static final String SECOND = SteamConstants.STEAM_DLC_DATAS.get(2).getSteamDlcName();

  @BeforeAll
  static void home() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("steam-util").toString());
  }

  /**
   * Keys each entry by its name, so a later entry with the same name would overwrite an earlier
   * one.
   */
  private static Map<String, DlcData> collect(String reply) {
    Map<String, DlcData> dlcs = new HashMap<>();
    for (DlcData dlc : SteamUtil.collectDlcData(reply)) {
      dlcs.put(dlc.getDlcName(), dlc);
    }
    return dlcs;
  }

  @Test
  void dlcListGivesOwnershipAndNoInstallWithoutLocalContent() {
    // FIRST is reported "true,true", yet it is not installed below, because the temporary home
    // holds no local content for it.
    Map<String, DlcData> dlcs = collect("dlcs:" + FIRST + ":true,true:" + SECOND + ":false,false:"
        + SteamConstants.TIME_SPY_FREE + ":true,false:" + SteamConstants.TIME_SPY_FULL + ":true,false");
    assertTrue(dlcs.get(FIRST).isOwned());
    assertFalse(dlcs.get(FIRST).isInstalled());
    assertFalse(dlcs.get(SECOND).isOwned());
    // with the full version owned, the two entries become the full one
    assertEquals(3, dlcs.size());
    assertTrue(dlcs.get(SteamConstants.TIME_SPY_FULL).isOwned());
    assertNull(dlcs.get(SteamConstants.TIME_SPY_FREE));
  }

  @Test
  void malformedReplyOwnsNothing() {
    // the first character lost on the pipe, a state that is not "owned,installed", an unknown
    // name and a name without a state
    Map<String, DlcData> dlcs = collect("lcs:" + FIRST + ":yes:Unknown DLC:true,true:" + SECOND);
    assertFalse(dlcs.get(FIRST).isOwned());
    // Only FIRST and the Time Spy entry remain. The unknown name and the stateless SECOND give no
    // entry.
    assertEquals(2, dlcs.size());
    // The free Time Spy entry is present even though the reply never named it. It is unowned and
    // in the UPGRADE_REQUIRED state.
    DlcData timeSpy = dlcs.get(SteamConstants.TIME_SPY_FREE);
    assertFalse(timeSpy.isOwned());
    assertEquals(SteamDlcStateType.UPGRADE_REQUIRED, timeSpy.getDlcState());
  }
}
