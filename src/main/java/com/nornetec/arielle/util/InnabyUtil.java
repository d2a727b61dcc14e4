/*
 * Keeps the settings of one run in static fields shared by every caller of the process: flags for
 * the run kinds, the XeSS quality values, the resolution, the frame range and the root folder.
 * Callers set these fields through the setters before asking for folders, image data or settings.
 * getImageData scans the taa folder and the folder of the first XeSS quality under the root
 * folder, pairs their image files by sorted index and numbers the pairs from firstFrame. While
 * scanning, it fills a map that getMappedPath later uses to turn report-relative paths back into
 * absolute file paths.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.types.XessQuality;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnabyUtil {

  private static Logger logger = LoggerFactory.getLogger(InnabyUtil.class);

  public static final String REFERENCE_SUBFOLDER = "reference";
  public static final String TAA_SUBFOLDER = "taa";
  public static final String XESS_SUBFOLDER = "xess";

  private static boolean taaRun;
  private static boolean referenceRun;
  private static List<Integer> xessRuns = new ArrayList<>();
  private static int width;
  private static int height;
  private static String xessQuality;
  private static int firstFrame;
  private static int lastFrame;
  private static String rootFolder = null;
  /**
   * Gathers every distinct root folder ever set. clear does not empty it, so deleteRootFolders
   * reaches the folders of earlier runs too.
   */
  private static List<String> rootFolders = new ArrayList<>();
  private static boolean innabyRun;
  /**
   * Maps a report path such as "comparisonImages/taa/x.png" to the absolute path of that file.
   * Only getImageData rebuilds it.
   */
  private static Map<String, String> pathMappings = new HashMap<>();

  /**
   * Holds the image paths for one frame. The reference path is stored but has no getter.
   */
  static class InnabyImageElement {

    private String reference;
    private String normal;
    private String xess;
    private int number;

    public InnabyImageElement(int number, String reference, String normal,
                              String xess) {
      this.number = number;
      this.reference = reference;
      this.normal = normal;
      this.xess = xess;
    }

    public String getNormal() {
      return normal;
    }

    public String getXess() {
      return xess;
    }

    public int getFrame() {
      return number;
    }
  }

  /**
   * Resets utility class
   */
  public static void clear() {
    // Only these four fields are reset. The resolution, frame range, XeSS quality string,
    // reference flag, rootFolders and pathMappings keep their values.
    rootFolder = null;
    innabyRun = false;
    taaRun = false;
    xessRuns.clear();
  }

  /**
   * Set that this is taa run
   */
  public static void setTaaRun(boolean value) {
    taaRun = value;
  }

  /**
   * Get if this is taa run
   */
  public static boolean isTaaRun() {
    return taaRun;
  }

  /**
   * Get if this is reference run
   */
  public static boolean isReferenceRun() {
    return referenceRun;
  }

  /**
   * Add XeSS quality option. Multiple values are possible
   */
  public static void addXessRun(int qualityValue) {
    // Duplicates are kept and order is preserved. getImageData uses only the first entry.
    xessRuns.add(qualityValue);
  }

  /**
   * Get XeSS qualities of current run
   */
  public static List<Integer> getXessRuns() {
    // Returns the live list, so changes a caller makes to it change the run state.
    return xessRuns;
  }

  public static void setXessQuality(String quality) {
    xessQuality = quality;
  }

  public static String getXessQuality() {
    return xessQuality;
  }

  /**
   * Set width of run
   */
  public static void setWidth(int value) {
    width = value;
  }

  /**
   * Get width of run
   */
  public static int getWidth() {
    return width;
  }

  /**
   * Set height of run
   */
  public static void setHeight(int value) {
    height = value;
  }

  /**
   * Get height of run
   */
  public static int getHeight() {
    return height;
  }

  /**
   * Set first frame of run
   */
  public static void setFirstFrame(int number) {
    firstFrame = number;
  }

  /**
   * Get first frame of run
   */
  public static int getFirstFrame() {
    return firstFrame;
  }

  /**
   * Set last frame of run
   */
  public static void setLastFrame(int number) {
    lastFrame = number;
  }

  /**
   * Get last frame of run
   */
  public static int getLastFrame() {
    return lastFrame;
  }

  /**
   * Set if benchmark run comes from innaby
   */
  public static void setInnabyRun(boolean value) {
    innabyRun = value;
  }

  /**
   * Get if benchmark run comes from innaby
   */
  public static boolean isInnabyRun() {
    return innabyRun;
  }

  /**
   * Setup root folder for benchmark run
   */
  public static void setRootFolder(String folder) {
    rootFolder = folder;
    // The contains check keeps each folder listed once, so deleteRootFolders visits it once.
    if (!rootFolders.contains(folder)) {
      rootFolders.add(folder);
    }
  }

  /**
   * Get root folder of the run
   */
  public static String getRootFolder() {
    return rootFolder;
  }

  public static File getTaaFolder() {
    // While rootFolder is null, a null parent makes this the relative path "taa".
    return new File(rootFolder, TAA_SUBFOLDER);
  }

  public static String getXessSubFolder(int qualityValue) {
    return XESS_SUBFOLDER + "_" + XessQuality.getFolderPathValueFromValue(qualityValue);
  }

  public static List<File> getXessFolders() {
    List<File> folders = new ArrayList<>();
    for (int quality : xessRuns) {
      // Folders follow the order in which the qualities were added.
      folders.add(new File(rootFolder, getXessSubFolder(quality)));
    }
    return folders;
  }

  public static void deleteRootFolders() {
    for (String folderName : rootFolders) {
      File folder = new File(folderName);
      RecursiveFileUtil.recursiveDelete(folder);
    }
  }

  public static File getReferenceFolder() {
    return new File(rootFolder, REFERENCE_SUBFOLDER);
  }

  /**
   * Get image paths for innaby report
   */
  public static List<InnabyImageElement> getImageData() {
    List<InnabyImageElement> totalList = new ArrayList<>();
    // Clearing first means getMappedPath resolves only the files from this scan.
    pathMappings.clear();

    List<String> taaList = getPaths(TAA_SUBFOLDER);
    // Throws IndexOutOfBoundsException if no XeSS run has been added.
    List<String> xessList = getPaths(getXessSubFolder(xessRuns.get(0)));
    // Frames are numbered one after another from firstFrame, not from the numbers parsed out of
    // the file names.
    int frame = firstFrame;

    // The taa list sets the number of entries. XeSS images past that count are dropped, and a
    // missing one becomes "".
    for (int i = 0; i < taaList.size(); i++) {
      String refValue = taaList.get(i);
      String normalValue = taaList.size() > i ? taaList.get(i) : "";
      String xessValue = xessList.size() > i ? xessList.get(i) : "";
      totalList.add(new InnabyImageElement(
              frame++, refValue, normalValue, xessValue));
    }
    return totalList;
  }

  private static int getRequiredDiskSpace() {
    // The range is inclusive: firstFrame 10 and lastFrame 19 give 10 frames. With a taa run and
    // two XeSS runs, runs is 3, so the result is 30 images' worth.
    int frames = (lastFrame - firstFrame + 1);
    int runs = (referenceRun == true ? 1 : 0) + (taaRun == true ? 1 : 0) + xessRuns.size();
    int requiredDiskSpace = frames * runs * getImageSize(width, height);
    return requiredDiskSpace;
  }

  private static int getImageSize(int w, int h) {
    // The estimate grows linearly with the pixel count w times h.
    return (int) Math.round(8100.562499999999 * w * h);
  }

  private static List<String> getPaths(String subFolder) {
    // The TreeMap orders files by their parsed number, so the list comes out in ascending frame
    // order. A repeated number replaces the earlier file.
    Map<Integer, String> imageFiles = new TreeMap<>();
    String fileFolder = getRootFolder() + File.separator + subFolder;
    try {
      // If the folder does not exist, listFiles returns null. The resulting NullPointerException
      // is caught below, leaving an empty list.
      for (File child : (new File(fileFolder)).listFiles()) {
        if (!child.isDirectory()) {
          // get root folder of desired depth
          File folderOfDesiredDepth = child.getParentFile().getParentFile();

          // get relative path to folder that is one level deeper
          String relativePath = new File(folderOfDesiredDepth.getAbsolutePath()).toURI()
                  .relativize(child.toURI()).getPath();

          // get image number from image title
          int i = 0;
          // For "taa/frame_0012.png" the text between the last '_' and the last '.' is "0012",
          // giving 12. A name that fails to parse keeps 0, so such files overwrite each other.
          try {
            i = Integer.parseInt(relativePath.substring(relativePath.lastIndexOf("_")
                    + 1, relativePath.lastIndexOf(".")));
          } catch (Exception ex) {
            logger.error("Could not parse integer from path {}", relativePath);
          }
          // The same string is the entry in the report list and the key in pathMappings.
          String value = "comparisonImages/" + subFolder + "/" + child.getName();
          imageFiles.put(i, value);
          pathMappings.put(value, child.getAbsolutePath());
        }
      }
    } catch (Exception ex) {
    }
    List<String> returnValue = new ArrayList<>();
    for (String path : imageFiles.values()) {
      returnValue.add(path);
    }
    return returnValue;
  }

  public static String getMappedPath(String path) {
    if (pathMappings.containsKey(path)) {
      return pathMappings.get(path);
    }
    return null;
  }

  /**
   * Get benchmark settings for innaby report
   */
  public static Map<String, Object> getSettings() {
    // xess_quality is null until setXessQuality is called.
    Map<String, Object> settings = new HashMap<>();

    settings.put("width", width);
    settings.put("height", height);
    settings.put("xess_quality", xessQuality);
    
    return settings;
  }

}
