package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Where a display sits on the desktop and its size in pixels, with the DPI scaling in percent
 * (0 when not known).
 */
public class DisplayPosition {

  private int left;
  private int top;
  private int width;
  private int height;
  private int scaling;

  public DisplayPosition() {
  }

  public DisplayPosition(int left, int top, int width, int height, int scaling) {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    this.scaling = scaling;
  }

  /**
   * Reads desktop coordinates in the form "Left,Top,Right,Bottom". Other text gives an empty
   * position at 0,0.
   */
  public static DisplayPosition fromRectangleString(String coordinates) {
    try {
      // A null argument throws NullPointerException here, which the catch below turns into the
      // empty position.
      String[] parts = coordinates.split(",");
      // Exactly four parts are required, so "1,2,3" or "1,2,3,4,5" gives the empty position.
      if (parts.length == 4) {
        int left = Integer.parseInt(parts[0].trim());
        int top = Integer.parseInt(parts[1].trim());
        int right = Integer.parseInt(parts[2].trim());
        int bottom = Integer.parseInt(parts[3].trim());
        // The size comes from the corners, e.g. "-1920,0,0,1080" gives left -1920, width 1920 and
        // height 1080. The scaling is not known from a rectangle, so it is 0.
        return new DisplayPosition(left, top, right - left, bottom - top, 0);
      }
    } catch (RuntimeException e) {
      // not a rectangle
    }
    return new DisplayPosition();
  }

  /**
   * Reads a physical size and a scaling percentage; text that is not a number counts as 0.
   */
  public static DisplayPosition fromSizeAndScaling(String width, String height, String scaling) {
    return new DisplayPosition(0, 0, toInt(width), toInt(height), toInt(scaling));
  }

  private static int toInt(String value) {
    try {
      // Null, non-numeric text and numbers beyond the int range all give 0.
      return Integer.parseInt(value.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /**
   * Left and top are dropped. Only the size and the scaling go into the resolution.
   */
  @JsonIgnore
  public DisplayResolution toResolution() {
    return new DisplayResolution(width, height, scaling);
  }

  public int getLeft() {
    return left;
  }

  public void setLeft(int left) {
    this.left = left;
  }

  public int getTop() {
    return top;
  }

  public void setTop(int top) {
    this.top = top;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getScaling() {
    return scaling;
  }

  public void setScaling(int scaling) {
    this.scaling = scaling;
  }
}
