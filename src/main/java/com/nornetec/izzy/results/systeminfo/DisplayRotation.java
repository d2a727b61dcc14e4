package com.nornetec.izzy.results.systeminfo;

/**
 * This enum is supposed to work as a map for DXGI_MODE_ROTATION constants.
 */
public enum DisplayRotation {

  ROTATION_UNSPECIFIED(0),
  ROTATION_IDENTITY(1),
  ROTATION_ROTATE90(2),
  ROTATION_ROTATE180(3),
  ROTATION_ROTATE270(4);

  private final int dxgiConstant;

  DisplayRotation(int dxgiConstant) {
    this.dxgiConstant = dxgiConstant;
  }

  /**
   * Any code not in the table, including 0, maps to ROTATION_UNSPECIFIED.
   */
  public static DisplayRotation getByDxgiConstant(int constant) {
    for (DisplayRotation rotation : values()) {
      if (rotation.dxgiConstant == constant) {
        return rotation;
      }
    }

    return ROTATION_UNSPECIFIED;
  }
}
