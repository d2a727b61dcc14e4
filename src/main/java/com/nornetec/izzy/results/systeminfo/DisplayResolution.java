/*
 * Models a screen resolution as a width, a height and an optional DPI scaling percentage, and
 * converts it to and from a display string. JSON uses only that string: the fields are ignored,
 * toJson writes "W × H" with an optional ", N% DPI scaling" suffix, and valueOf reads that form
 * back as well as the compact "WxH" form used in the built-in lists. getFlair and toFlairString
 * add aspect-ratio and named-format labels derived from the dimensions.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.types.Product;
import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayResolution {

  /**
   * Built at class load through valueOf, so every entry has scaling 0. Entries are ordered by
   * width, then height, which is the order compareTo uses.
   */
  public final static ImmutableList<DisplayResolution> commonResolutions3Dmark =
      ImmutableList.of(
          valueOf("640x480"),
          valueOf("720x480"),
          valueOf("720x576"),
          valueOf("800x600"),
          valueOf("1024x600"),
          valueOf("1024x768"),
          valueOf("1152x864"),
          valueOf("1176x664"),
          valueOf("1200x960"),
          valueOf("1280x720"),
          valueOf("1280x768"),
          valueOf("1280x800"),
          valueOf("1280x960"),
          valueOf("1280x1024"),
          valueOf("1360x768"),
          valueOf("1440x480"),
          valueOf("1440x900"),
          valueOf("1600x900"),
          valueOf("1600x1024"),
          valueOf("1600x1200"),
          valueOf("1680x1050"),
          valueOf("1768x992"),
          valueOf("1920x1080"),
          valueOf("1920x1200"),
          valueOf("1920x1440"),
          valueOf("2048x1152"),
          valueOf("2160x1440"),
          valueOf("2560x1080"),
          valueOf("2560x1440"),
          valueOf("2560x1600"),
          valueOf("3200x1800"),
          valueOf("3440x1440"),
          valueOf("3840x2160"),
          valueOf("3840x2400"),
          valueOf("4096x2304"),
          valueOf("5120x2160"),
          valueOf("5120x2880"),
          valueOf("7680x4320"),
          valueOf("8192x4608")
      );


  /**
   * Holds every entry of the 3DMark list plus 1366x768, 2048x1536, 2264x1348, 2664x1586 and
   * 3024x1680, in the same width-then-height order.
   */
  public final static ImmutableList<DisplayResolution> commonResolutionsVrmark =
      ImmutableList.of(
          valueOf("640x480"),
          valueOf("720x480"),
          valueOf("720x576"),
          valueOf("800x600"),
          valueOf("1024x600"),
          valueOf("1024x768"),
          valueOf("1152x864"),
          valueOf("1176x664"),
          valueOf("1200x960"),
          valueOf("1280x720"),
          valueOf("1280x768"),
          valueOf("1280x800"),
          valueOf("1280x960"),
          valueOf("1280x1024"),
          valueOf("1360x768"),
          valueOf("1366x768"),
          valueOf("1440x480"),
          valueOf("1440x900"),
          valueOf("1600x900"),
          valueOf("1600x1024"),
          valueOf("1600x1200"),
          valueOf("1680x1050"),
          valueOf("1768x992"),
          valueOf("1920x1080"),
          valueOf("1920x1200"),
          valueOf("1920x1440"),
          valueOf("2048x1152"),
          valueOf("2048x1536"),
          valueOf("2160x1440"),
          valueOf("2264x1348"),
          valueOf("2560x1080"),
          valueOf("2560x1440"),
          valueOf("2560x1600"),
          valueOf("2664x1586"),
          valueOf("3024x1680"),
          valueOf("3200x1800"),
          valueOf("3440x1440"),
          valueOf("3840x2160"),
          valueOf("3840x2400"),
          valueOf("4096x2304"),
          valueOf("5120x2160"),
          valueOf("5120x2880"),
          valueOf("7680x4320"),
          valueOf("8192x4608")
      );

  @JsonIgnore
  private int width;
  @JsonIgnore
  private int height;
  @JsonIgnore
  private int scaling; // Scaling factor in percents

  public DisplayResolution(int width, int height) {
    this.width = width;
    this.height = height;
    this.scaling = 0;
  }

  public DisplayResolution(int width, int height, int scaling) {
    this.width = width;
    this.height = height;
    this.scaling = scaling;
  }

  /**
   * Only VRMARK gets the VRMark list; every other value, null included, gets the 3DMark list.
   */
  public static ImmutableList<DisplayResolution> getCommonResolutions(Product product) {
    if (product == Product.VRMARK) {
      return commonResolutionsVrmark;
    }

    return commonResolutions3Dmark;
  }

  /**
   * Multiplication sign placed between width and height. It is a compile-time constant and so is
   * inlined, which lets the earlier-initialised lists above use it through valueOf; a non-constant
   * initialiser would still be null while they are built.
   */
  public final static String RESOLUTION_SEPARATOR = "\u00D7";

  /**
   * Accepts "800x600", "800×600", "800 × 600", and any of these followed by ", N% DPI scaling".
   * Malformed numbers end in a NumberFormatException.
   */
  @JsonCreator
  public static DisplayResolution valueOf(String widthXheight) {

    int scale = 0;

    //Typical format string for the checking.
    //800x600, 125% DPI scaling
    if (widthXheight.contains("DPI")) {
      // The size is the text before the first comma and the scale is the first run of digits after
      // it, so a DPI string needs a comma after the size; "800x600, 125% DPI scaling" gives a
      // scale of 125.
      String[] subStrings = widthXheight.split(",");

      widthXheight = subStrings[0];

      final Pattern pattern = Pattern.compile("\\d+");
      final Matcher matcher = pattern.matcher(subStrings[1]);

      // If the suffix has no digits, or its value is 0, the size is read as unscaled and scaling
      // stays 0.
      if (matcher.find()) {
        scale = Integer.parseInt(matcher.group());
      }
    }

    // Turns the compact "x" form into the multiplication sign, so the splits below only need to
    // handle that one separator.
    widthXheight = widthXheight.replaceAll("x", RESOLUTION_SEPARATOR);

    // A scaled value is read like an unscaled one, in the spaced form "800 × 600" or the compact
    // form "800×600", and then given the scale.
    if (scale > 0) {
      // The recursive call finds no "DPI" and returns scaling 0, and only its dimensions are kept:
      // "800×600" with a scale of 125 yields 800, 600, 125.
      DisplayResolution unscaled = valueOf(widthXheight);

      return new DisplayResolution(
          unscaled.width,
          unscaled.height,
          scale
      );
    }

    // The spaced form splits into three tokens, so the width is token 0 and the height is token 2:
    // "800 × 600" gives ["800", "×", "600"].
    if (widthXheight.contains(" ")) {
      String[] subStrings = widthXheight.split(" ");
      return new DisplayResolution(
          Integer.parseInt(subStrings[0]),
          Integer.parseInt(subStrings[2])
      );
    }

    String[] subStrings = widthXheight.split(RESOLUTION_SEPARATOR);
    return new DisplayResolution(
        Integer.parseInt(subStrings[0]),
        Integer.parseInt(subStrings[1])
    );
  }

  /**
   * Produces the form that valueOf reads back. Locale.ROOT keeps the digits ASCII, and %% writes a
   * literal percent sign: 1920×1080 at 150 gives "1920 × 1080, 150% DPI scaling".
   */
  @JsonValue
  public String toJson() {
    if (scaling > 0) {
      return String.format(
          Locale.ROOT,
          "%d %s %d, %d%% DPI scaling",
          width,
          RESOLUTION_SEPARATOR,
          height,
          scaling
      );
    }

    return String.format(
        Locale.ROOT, "%d %s %d", width, RESOLUTION_SEPARATOR, height
    );
  }


  /**
   * Puts the ratio label first and the named-format label second, each with its leading space;
   * 1920x1080 gives " (16:9) (1080p)".
   */
  public String getFlair() {
    return String.format(Locale.ROOT, "%s%s", getRatioFlair(), getDensityFlair());
  }

  /**
   * Matches exact sizes only, in either orientation through match, so 1080x1920 is also labelled
   * 1080p; 720x576 and 704x576 both map to 576p.
   */
  private String getDensityFlair() {
    int w = width;
    int h = height;

    if (match(w, h, 7680, 4320)) {
      return " (8K)";
    } else if (match(w, h, 3840, 2160)) {
      return " (4K)";
    } else if (match(w, h, 3024, 1680)) {
      return " (HTC Vive)";
    } else if (match(w, h, 2664, 1586)) {
      return " (Oculus Rift)";
    } else if (match(w, h, 1920, 1080)) {
      return " (1080p)";
    } else if (match(w, h, 1280, 720)) {
      return " (720p)";
    } else if (match(w, h, 720, 576)) {
      return " (576p)";
    } else if (match(w, h, 704, 576)) {
      return " (576p)";
    } else if (match(w, h, 640, 480)) {
      return " (480p)";
    } else if (match(w, h, 480, 360)) {
      return " (360p)";
    } else if (match(w, h, 640, 360)) {
      return " (wide 360p)";
    }

    return "";
  }

  private boolean match(int w, int h, int w1, int h1) {
    if (w == w1 && h == h1) {
      return true;
    } else if (h == w1 && w == h1) {
      return true;
    }

    return false;
  }

  private String getRatioFlair() {
    // Reduces the size by its greatest common divisor: 1920 and 1080 share 120, which gives 16:9.
    int r = gcd(width, height);

    // gcd returns 0 only when both sides are 0, and returning here avoids dividing by zero.
    if (r == 0) {
      return "";
    }

    int w = width / r;
    int h = height / r;
    // 2560x1080 reduces to 64:27 and 3440x1440 to 43:18; both are shown as 21:9.
    if (w == 64 && h == 27) {
      // 64/27<->2.3:1 (inexact)
      w = 21;
      h = 9;
    } else if (w == 43 && h == 18) {
      // 43/18 <-> 2.39:1 (inexact)
      w = 21;
      h = 9;
    }

    // Reduced ratios outside the accepted set, such as 683:384 from 1366x768, get no label.
    if (goodPair(w, h)) {
      return String.format(" (%d:%d)", w, h);
    }

    return "";
  }

  /**
   * Accepts 4:3, 5:4, 16:10, 16:9 and 256:135 in both orientations, but 21:9 in landscape only.
   */
  private boolean goodPair(int w, int h) {
    if (w == 4 && h == 3) {
      return true;
    } else if (w == 3 && h == 4) {
      return true;
    } else if (w == 5 && h == 4) {
      return true;
    } else if (w == 4 && h == 5) {
      return true;
    } else if (w == 16 && h == 10) {
      return true;
    } else if (w == 10 && h == 16) {
      return true;
    } else if (w == 16 && h == 9) {
      return true;
    } else if (w == 9 && h == 16) {
      return true;
    } else if (w == 256 && h == 135) {
      return true;
    } else if (w == 135 && h == 256) {
      return true;
    } else if (w == 21 && h == 9) {
      return true;
    }

    return false;
  }

  /**
   * Euclid's algorithm by recursion: gcd(1920, 1080) steps through (1080, 840), (840, 240), (240,
   * 120) and (120, 0), and returns 120.
   */
  private int gcd(int a, int b) {
    if (b == 0) {
      return a;
    }

    return gcd(b, a % b);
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

  public String toFlairString() {
    return String.format(Locale.ROOT, "%s%s", toJson(), getFlair());
  }

  @JsonIgnore
  public int compareTo(DisplayResolution dr) {
    // Compares width first, then height, and ignores scaling, so two sizes that differ only in
    // scaling compare as 0 while equals treats them as different.
    return (width == dr.width) ? height - dr.height : width - dr.width;
  }

  public int getScaling() {
    return scaling;
  }

  public void setScaling(int scaling) {
    this.scaling = scaling;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DisplayResolution that = (DisplayResolution) o;
    // Scaling is part of equality, so a resolution with non-zero scaling is never found in the
    // common lists by contains or indexOf.
    return width == that.width
        && height == that.height
        && scaling == that.scaling;
  }

  @Override
  public int hashCode() {
    return Objects.hash(width, height, scaling);
  }

}
