package com.nornetec.choros.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Helper class for handling linked DLC behaviour
 */
public class DlcUtil {

  private static final Map<String, List<String>> LINKED_CHILD_DLCS = ImmutableMap.of("port-royal-test",
      ImmutableList.of("nvidia-dlss-test", "intel-xess-feature-test"));
  private static final List<String> LINKED_DLCS =
      ImmutableList.of("nvidia-dlss-test", "port-royal-test", "intel-xess-feature-test");
  private static final Map<String, List<String>> LINKED_STEAM_CHILD_DLCS = ImmutableMap.of("port-royal-test",
      ImmutableList.of("nvidia-dlss-test", "directx-raytracing-feature-test", "intel-xess-feature-test"));
  private static final List<String> LINKED_STEAM_DLCS =
      ImmutableList.of("nvidia-dlss-test", "port-royal-test", "directx-raytracing-feature-test",
          "intel-xess-feature-test");

  /**
   * Utility method for getting linked dlc for the given dlc name
   * Base case is setting all dlcs next to given dlc linked
   *
   * @param dlcName name of the dlc
   * @return list containing the linked dlc name for given dlc name
   */
  public static List<String> getLinkedDlcs(String dlcName) {
    // Steam installs link every listed DLC to all the others; other installs link only the two
    // feature tests to port-royal-test, one way.
    if (ApplicationData.isSteamInstallation()) {
      if (LINKED_STEAM_DLCS.contains(dlcName)) {
        return LINKED_STEAM_DLCS.stream().filter(name -> !name.equals(dlcName)).collect(Collectors.toList());
      }
      // Unlisted names give an empty list, never null.
      return ImmutableList.of();
    }
    // dlcName must not be null here, or equals throws.
    if (dlcName.equals("nvidia-dlss-test") || dlcName.equals("intel-xess-feature-test")) {
      return ImmutableList.of("port-royal-test");
    }
    return ImmutableList.of();
  }

  /**
   * Utility method for getting linked dlc for the given dlc name
   * Base case is setting all dlcs next to given dlc linked
   *
   * @param dlcName name of the dlc
   * @return list containing the linked dlc name for given dlc name
   */
  public static List<String> getLinkedDlcsForUninstall(String dlcName) {
    if (ApplicationData.isSteamInstallation()) {
      if (LINKED_STEAM_DLCS.contains(dlcName)) {
        return LINKED_STEAM_DLCS.stream().filter(name -> !name.equals(dlcName)).collect(Collectors.toList());
      }
      return ImmutableList.of();
    }
    // On non-Steam installs uninstall links are symmetric, unlike getLinkedDlcs: removing
    // port-royal-test also removes both feature tests.
    if (LINKED_DLCS.contains(dlcName)) {
      return LINKED_DLCS.stream().filter(name -> !name.equals(dlcName)).collect(Collectors.toList());
    }
    return ImmutableList.of();
  }

  /**
   * Utility method for getting linked child dlcs for the given dlc name
   * Base case is setting all child dlcs "next" to given dlc linked as children
   *
   * @param dlcName name of the dlc
   * @return list containing the linked dlc names for given dlc name
   */
  public static List<String> getLinkedChildDlcs(String dlcName) {
    if (ApplicationData.isSteamInstallation()) {
      if (LINKED_STEAM_CHILD_DLCS.containsKey(dlcName)) {
        // Returns the shared immutable list; callers cannot modify it.
        return LINKED_STEAM_CHILD_DLCS.get(dlcName);
      }
      return ImmutableList.of();
    }
    if (LINKED_CHILD_DLCS.containsKey(dlcName)) {
      return LINKED_CHILD_DLCS.get(dlcName);
    }
    return ImmutableList.of();
  }

  /**
   * Utility method for getting linked parent dlc for the given dlc name
   * This is just the inverse of getLinkedChildDlcs method
   *
   * @param dlcName name of the dlc
   * @return linked parent dlc name or null
   */
  public static String getLinkedParentDlc(String dlcName) {
    if (ApplicationData.isSteamInstallation()) {
      // First parent found wins; with one parent in each map the result is unique.
      for (Map.Entry<String, List<String>> entry : LINKED_STEAM_CHILD_DLCS.entrySet()) {
        if (entry.getValue().contains(dlcName)) {
          return entry.getKey();
        }
      }
    } else {
      for (Map.Entry<String, List<String>> entry : LINKED_CHILD_DLCS.entrySet()) {
        if (entry.getValue().contains(dlcName)) {
          return entry.getKey();
        }
      }
    }
    return null;
  }

}
