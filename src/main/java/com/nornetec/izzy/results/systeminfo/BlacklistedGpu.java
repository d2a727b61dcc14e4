/*
 * Enumerates GPU display names and groups some of them into two fixed lists that callers can check
 * a device against by constant.
 */
package com.nornetec.izzy.results.systeminfo;

import com.google.common.collect.ImmutableList;

public enum BlacklistedGpu {
  HD_GRAPHICS_4200("HD Graphics 4200"),
  HD_GRAPHICS_4400("HD Graphics 4400"),
  HD_GRAPHICS_4600("HD Graphics 4600"),
  HD_GRAPHICS_P4600("HD Graphics P4600"),
  HD_GRAPHICS_P4700("HD Graphics P4700"),
  HD_GRAPHICS_5000("HD Graphics 5000"),
  IRIS_GRAPHICS_5100("Iris(TM) Graphics 5100"),
  IRIS_PRO_GRAPHICS_5200("Iris(TM) Pro Graphics 5200"),
  HD_GRAPHICS_2500("HD Graphics 2500"),
  HD_GRAPHICS_4000("HD Graphics 4000"),
  HD_GRAPHICS_P4000("HD Graphics P4000");

  private String name;
  /**
   * Holds five of the constants; HD_GRAPHICS_5000, IRIS_GRAPHICS_5100 and IRIS_PRO_GRAPHICS_5200
   * appear in neither list.
   */
  public static final ImmutableList<BlacklistedGpu> listOfHaswellDevices = ImmutableList.of(
      HD_GRAPHICS_4200,
      HD_GRAPHICS_4400,
      HD_GRAPHICS_4600,
      HD_GRAPHICS_P4600,
      HD_GRAPHICS_P4700
    );
  public static final ImmutableList<BlacklistedGpu> listOfIvyBridgeDevices = ImmutableList.of(
      HD_GRAPHICS_2500,
      HD_GRAPHICS_4000,
      HD_GRAPHICS_P4000
    );

  BlacklistedGpu(String name) {
    this.name = name;
  }

  /**
   * Returns the display string, which differs from name(), for example "HD Graphics 4200" versus
   * HD_GRAPHICS_4200.
   */
  public String getName() {
    return name;
  }
}
