/*
 * Holds process-wide application state in static fields and resolves the folders and files the
 * program reads and writes. Product, version and mode come from application.properties on the
 * classpath, which is loaded once and cached. Folder roots come from Windows known folders or the
 * registry, or from the user home on Linux and macOS; each is cached after its first lookup and
 * replaced by a fallback when the lookup throws. Most derived paths are built as
 * root/COMPANY_NAME/product name/..., and several prefer a Documents folder, then fall back to the
 * common application data folder when that one cannot be created or written. The installation
 * flags set by setSteamSettings or setWeGameSettings steer the chops folder, the version suffix
 * and the product flavor, so they must be set before the first getVersion or getChopsPath call,
 * because both cache their results.
 */
package com.nornetec.choros.util;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.model.DriveData;
import com.nornetec.choros.model.DriveInfo;
import com.nornetec.choros.model.type.Mode;
import com.nornetec.choros.model.type.ProductEdition;
import com.nornetec.choros.model.type.ProductFlavor;
import com.nornetec.choros.runner.BenchmarkRunner;
import com.nornetec.choros.service.LicenseKeyServiceImpl;
import com.google.common.base.Charsets;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Ole32;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.ptr.PointerByReference;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationData {

  /**
   * Banner texts returned by getLogLogo, one per product family; each is five lines joined with
   * \n, with backslashes doubled for Java string escaping.
   */
  private static final String vrmark =
      " __     ______  __  __            _    \n"
      + " \\ \\   / /  _ \\|  \\/  | __ _ _ __| | __\n"
      + "  \\ \\ / /| |_) | |\\/| |/ _` | '__| |/ /\n"
      + "   \\ V / |  _ <| |  | | (_| | |  |   < \n"
      + "    \\_/  |_| \\_\\_|  |_|\\__,_|_|  |_|\\_\\";

  private static final String dmark =
      "  _____ ____  __  __            _    \n"
      + " |___ /|  _ \\|  \\/  | __ _ _ __| | __\n"
      + "   |_ \\| | | | |\\/| |/ _` | '__| |/ /\n"
      + "  ___) | |_| | |  | | (_| | |  |   < \n"
      + " |____/|____/|_|  |_|\\__,_|_|  |_|\\_\\";

  private static final String pcmark =
      "  ____   ____ __  __            _    \n"
      + " |  _ \\ / ___|  \\/  | __ _ _ __| | __\n"
      + " | |_) | |   | |\\/| |/ _` | '__| |/ /\n"
      + " |  __/| |___| |  | | (_| | |  |   < \n"
      + " |_|    \\____|_|  |_|\\__,_|_|  |_|\\_\\";

  private static final Logger logger = LoggerFactory.getLogger(ApplicationData.class);

  /**
   * This is a compile-time constant, so classes that read it get the value inlined and must be
   * recompiled when it changes.
   */
  public static final boolean EXCLUDE_LICENSE_VERIFICATION_CHECKSUMS = false;

  /**
   * Platform capability flags filled in by setters elsewhere; each getter returns the last value
   * set, which is false or 0 before any set.
   */
  private static boolean running64Bit;
  private static boolean runningArm;
  private static boolean dxrCompatible;
  private static boolean dlssCompatible;
  private static boolean vulkanCompatible;
  private static boolean cmdlineRun;
  private static int vrsTierLevel;
  private static int osBuildNumber;

  private static boolean testRun;
  private static long preWorkloadDelay;
  private static String language;

  private static BenchmarkRunner runner = null;
  /**
   * A live map from open web sockets to their ids. ConcurrentHashMap lets threads add and remove
   * entries without this class's lock, and getWebSockets hands out this same map, not a copy.
   */
  private static Map<NanoWebSocketServer.WebSocket, UUID> webSockets = new ConcurrentHashMap<>();

  public static final String COMPANY_NAME = "UL";

  private static final String COMPANY_NAME_OLD = "Nornetec";

  private static boolean tempShaderFolderAccessDenied = false;

  /**
   * Static synchronized methods lock ApplicationData.class, so this accessor shares one lock with
   * every synchronized path lookup in the class.
   */
  public static synchronized boolean getTempShaderFolderAccessDenied() {
    return tempShaderFolderAccessDenied;
  }

  public static synchronized void setTempShaderFolderAccessDenied(
      boolean tempShaderFolderAccessDenied) {
    ApplicationData.tempShaderFolderAccessDenied = tempShaderFolderAccessDenied;
  }

  /**
   * Starts as the empty string rather than null, so the getter returns null only after null is
   * set.
   */
  private static String tempShaderFolderPath = "";


  public static synchronized String getTempShaderFolderPath() {
    return tempShaderFolderPath;
  }

  public static synchronized void setTempShaderFolderPath(String tempShaderFolderPath) {
    ApplicationData.tempShaderFolderPath = tempShaderFolderPath;
  }

  public static synchronized Map<NanoWebSocketServer.WebSocket, UUID> getWebSockets() {
    return webSockets;
  }

  /**
   * Replacing the map affects only later getWebSockets callers; code already holding the old map
   * keeps using it.
   */
  public static synchronized void setWebSockets(Map<NanoWebSocketServer.WebSocket, UUID> webSockets) {
    ApplicationData.webSockets = webSockets;
  }

  private static Properties appProperties;

  public static BenchmarkRunner getRunner() {
    return ApplicationData.runner;
  }

  public static void setRunner(BenchmarkRunner runner) {
    ApplicationData.runner = runner;
  }

  /**
   * Chooses the banner by getProduct(), so it reads application.properties. The DM case gets
   * dmark, the three PCMARK_* cases share pcmark, and any other product gets the literal "unknown
   * app".
   */
  public static String getLogLogo() {
    switch (getProduct()) {
      case DM:
        return dmark;
      case PCMARK_8:
      case PCMARK_E:
      case PCMARK_10:
        return pcmark;
      case VRMARK:
        return vrmark;
      default:
        return "unknown app";
    }
  }

  public static void setLanguage(String language) {
    ApplicationData.language = language;
  }

  public static String getLanguage() {
    return language;
  }

  public static boolean isRunning64Bit() {
    return ApplicationData.running64Bit;
  }

  public static void setRunning64Bit(boolean running64Bit) {
    ApplicationData.running64Bit = running64Bit;
  }

  public static boolean isVulkanCompatible() {
    return vulkanCompatible;
  }

  public static void setVulkanCompatible(boolean vulkanCompatible) {
    ApplicationData.vulkanCompatible = vulkanCompatible;
  }


  public static int getVrsTierLevel() {
    return vrsTierLevel;
  }

  public static void setVrsTierLevel(int tierLevel) {
    vrsTierLevel = tierLevel;
  }

  public static int getOsBuildNumber() {
    return osBuildNumber;
  }

  public static void setOsBuildNumber(int buildNumber) {
    osBuildNumber = buildNumber;
  }


  public static boolean isRunningArm() {
    return ApplicationData.runningArm;
  }

  public static void setRunningArm(boolean runningArm) {
    ApplicationData.runningArm = runningArm;
  }


  /**
   * Replaces the drive list but keeps the user's choice: the first selected drive in the old data
   * is looked up in the new data by partition number and serial number.
   */
  public static void setDriveData(DriveData data) {
    // With no old data there is nothing to carry over, so the new list keeps whatever selection
    // flags it came with.
    if (driveData != null) {
      Optional<DriveInfo> selectedDrive = getDriveData().getDriveInfos().stream()
          .filter(driveInfo -> driveInfo.isSelected()).findFirst();
      // If no old drive was selected, the new list is left untouched as well.
      if (selectedDrive.isPresent()) {
        // Each new drive is first unselected, then each one matching both keys is selected; if two
        // entries match, both end up selected.
        data.getDriveInfos().stream()
            .forEach(driveInfo -> { driveInfo.setSelected(false);
              if (driveInfo.getPartitionNumber() == selectedDrive.get().getPartitionNumber()
                  && driveInfo.getSerialNumber().equals(selectedDrive.get().getSerialNumber())) {
                driveInfo.setSelected(true);
              } });
      }
    }
    // The field is assigned last so that getDriveData above still returned the old list during the
    // carry-over.
    driveData = data;
  }

  public static DriveData getDriveData() {
    // Returns a fresh empty DriveData without storing it, so changes made to that object are lost;
    // setDriveData is the only way to keep data.
    if (driveData == null) {
      return new DriveData();
    }
    return driveData;
  }

  public static void setTestRun(boolean isTest) {
    testRun = isTest;
  }

  public static boolean isTestRun() {
    return testRun;
  }

  /**
   * The kinds of folder readPath can resolve; on Windows, getWindowsPath maps each one to a known
   * folder or a registry lookup.
   */
  private enum PathType {
    DOCUMENTS, SYSTEM_INFO_DIRECTORY, APPLICATION_DATA, COMMON_APPLICATION_DATA, PICTURES;
  }
  /**
   * Set by the no-argument getVersion on its first call and never cleared afterwards.
   */
  private static Version version = null;
  /**
   * Always BASIC: the field is final and getEdition only returns it.
   */
  private static final ProductEdition edition = ProductEdition.BASIC;
  private static String installationId;
  /**
   * Volatile, so a write by setSteamSettings on one thread is seen by readers on other threads;
   * the other installation flags are plain fields.
   */
  private static volatile boolean isSteamInstallation = false;
  private static boolean isChopsCustomDirDefined = false;
  private static String steamDlcDir;
  private static String steamUserDir;
  private static boolean isWeGameInstallation = false;
  private static boolean isWeGameExperienceInstallation = false;
  private static boolean isWeGameAdvanceInstallation = false;
  private static String wegameDlcDir;
  private static String wegameUserDir;
  private static String wegame_user_id;
  private static boolean english = false;
  /**
   * Stays -1 until setPort is called.
   */
  private static int port = -1;

  /**
   * Caches for resolved folders and files. Each getter fills its cache on first success and
   * returns it afterwards, so later changes on disk or in the flags are not seen.
   */
  private static String cachedMyDocumentsPath;
  private static String cachedSystemInfoPath;
  private static String cachedLocalAppDataPath;
  private static String cachedCommonAppDataPath;
  private static File cachedResultSavePath;
  private static File cachedBaseLogPath;
  private static File cachedSystemInfoExecutable;
  private static File cachedChopsPath;
  private static File cachedChopsSideloadPath;
  private static File cachedLicenseKeyPath;
  private static File cachedApplicationSettingsPath;
  private static File customChopsPath;

  /**
   * Computed during class initialization, so loading this class already reads
   * application.properties and resolves the common application data folder. getCustomPathTextFile
   * overwrites this value on its first call.
   */
  private static File customPathText = new File(
      Paths.get(getCommonAppData(), COMPANY_NAME, getProduct().getName(), "customPathInUse.txt")
      .toString());

  private static int gpuCount;
  private static int screenWidth;
  private static int screenHeight;
  private static DriveData driveData;
  private static boolean addScheduledTask = true;

  private static boolean trace;
  private static boolean useDevChops;
  private static boolean useDevPromoMsgs;

  public static boolean isTrace() {
    return trace;
  }

  public static void setTrace(boolean trace) {
    ApplicationData.trace = trace;
  }

  public static int getGpuCount() {
    return gpuCount;
  }
  public static void setGpuCount(int gpuCount) {
    ApplicationData.gpuCount = gpuCount;
  }

  /**
   * The pair order is width then height, matching the parameter order of setScreenSize.
   */
  public static Pair<Integer, Integer> getScreenSize() {
    return new Pair<Integer, Integer>(screenWidth, screenHeight);
  }

  public static void setScreenSize(int screenWidth, int screenHeight) {
    ApplicationData.screenHeight = screenHeight;
    ApplicationData.screenWidth = screenWidth;
  }

  /**
   * Parsed from the product property on every call; Enum.valueOf throws if the property is missing
   * or names no Product constant.
   */
  public static Product getProduct() {
    return Product.valueOf(getApplicationProperties().getProperty("product"));
  }

  /**
   * Loads the properties once under the class lock. If loading throws IOException, the empty
   * Properties object stays cached and is never reloaded, so later getProperty calls return null.
   */
  private static synchronized Properties getApplicationProperties() {
    if (appProperties == null) {
      appProperties = new Properties();
      try {
        try (InputStream is = ApplicationData.class
            .getResourceAsStream("/application.properties")) {
          appProperties.load(is);
        }
      } catch (IOException e) {
        logger.error("failed to load application properties", e);
      }
    }
    return appProperties;
  }

  /**
   * Returns a path only: neither the file nor its folders are created here.
   */
  public static synchronized File getDebugSettingsPath() {
    return new File(
        getLocalAppData(), Paths.get(COMPANY_NAME, getProduct().getName(), "debug-settings.properties").toString());
  }

  /**
   * Builds a new Version on every call, unlike getVersion(). It checks ARM before bitness, so an
   * ARM run reports ARM whatever bitness is passed.
   */
  public static synchronized Version getVersion(Version.Bitness bitness) {
    String arch = isRunningArm() ? "ARM" : bitness == Version.Bitness.BIT64 ? "64" : "32";

    // Platform letters follow the same precedence as getProductFlavor: s first, then we, then wa,
    // otherwise none.
    String platform = "";
    if (isSteamInstallation()) {
      platform = "s";
    } else if (isWeGameExperienceInstallation()) {
      platform = "we";
    } else if (isWeGameAdvanceInstallation()) {
      platform = "wa";
    }

    // For example, a version property of 1.2.3 on a 64-bit run with no installation flags gives
    // flavour 64 and the string "1.2.3 64"; with the s flag it becomes "1.2.3 s64".
    String flavour = String.format(Locale.ROOT, "%s%s", platform, arch);
    return new Version(String.format(Locale.ROOT, "%s %s", getApplicationProperties().getProperty("version"), flavour));
  }
  /**
   * Returns the cached Version once it is built, so the bitness, ARM and installation flags must
   * be set before the first call. Unlike getVersion(Bitness), this method checks 64-bit before
   * ARM, so a run flagged both 64-bit and ARM reports 64.
   */
  public static synchronized Version getVersion() {
    if (version != null) {
      return version;
    }

    // add arch to version also
    String arch = isRunning64Bit() ? "64" : isRunningArm() ? "ARM" : "32";

    String platform = "";
    if (isSteamInstallation()) {
      platform = "s";
    } else if (isWeGameExperienceInstallation()) {
      platform = "we";
    } else if (isWeGameAdvanceInstallation()) {
      platform = "wa";
    }

    String flavour = String.format(Locale.ROOT, "%s%s", platform, arch);
    // Same format as getVersion(Bitness): the version property, a space, then the platform letters
    // and the arch.
    version = new Version(String.format(Locale.ROOT, "%s %s", getApplicationProperties().getProperty("version"), flavour));
    return version;
  }

  public static ProductEdition getEdition() {
    return edition;
  }

  public static synchronized void setPort(int newPort) {
    port = newPort;
  }

  public static synchronized int getPort() {
    return port;
  }

  /**
   * Returns Documents/<product name>/<testFolderName> without creating it, or null when the
   * Documents folder is not writable; the lookup is not cached.
   */
  public static synchronized File getDocumentsFolderForTest(String testFolderName) {
    File documentsFolder = new File(getUserDocumentsPath());

    if ((documentsFolder == null || !documentsFolder.canWrite()))
      return null;

    return new File(new File(documentsFolder, getProduct().getName()), testFolderName);
  }

  /**
   * Same as getDocumentsFolderForTest, but under the Pictures folder; returns null when that
   * folder is not writable.
   */
  public static synchronized File getPicturesFolderForTest(String testFolderName) {
    File pictureFolder = new File(getUserPicturesPath());
    if (pictureFolder.canWrite()) {
      return new File(new File(pictureFolder, getProduct().getName()), testFolderName);
    }

    return null;
  }

  /**
   * Prefers Documents/<product name>. When that folder cannot be created or written, it uses the
   * Results folder under the common application data product folder instead, and caches whichever
   * one it chose.
   */
  public static synchronized File getDefaultResultSavePath() {
    if (cachedResultSavePath != null) {
      return cachedResultSavePath;
    }
    boolean folderCreated = true;
    // createDirectoryIfMissing throws when mkdirs fails; catching the exception here turns that
    // case into the fallback rather than an error.
    try {
      cachedResultSavePath = createDirectoryIfMissing(new File(getMyDocumentsPath(), getProduct().getName()));
    } catch (Exception e) {
      folderCreated = false;
    }
    // If creation threw, cachedResultSavePath is still null, so the log line below shows null as
    // the original folder.
    if (!folderCreated || !testFolderIsWriteable(cachedResultSavePath)) {
      File originalFolder = cachedResultSavePath;
      // The fallback is not checked for writability. If it cannot be created, a RuntimeException
      // propagates and nothing is cached.
      cachedResultSavePath = createDirectoryIfMissing(
          new File(getCommonAppData(), Paths.get(COMPANY_NAME, getProduct().getName(), "Results").toString()));
      logger.info("Cannot write to {}, using {} instead", originalFolder, cachedResultSavePath);
    }
    return cachedResultSavePath;
  }

  /**
   * Null counts as not writable, so the callers' fallback check still works after a failed
   * creation left their cache null.
   */
  public static synchronized boolean testFolderIsWriteable(File folder) {
    if (folder == null) {
      return false;
    }
    return folder.canWrite();
  }

  /**
   * Always the Results folder under common application data, created if missing and not cached.
   */
  public static synchronized File getProgramDataResultsPath() {
    return createDirectoryIfMissing(
        new File(getCommonAppData(), Paths.get(COMPANY_NAME, getProduct().getName(), "Results").toString()));
  }

  /**
   * Same pattern as getDefaultResultSavePath, using Documents/<product name>/Log. The fallback is
   * the product folder itself under common application data, with no Log subfolder.
   */
  public static synchronized File getDefaultBaseLogPath() {
    if (cachedBaseLogPath != null)
      return cachedBaseLogPath;

    boolean folderCreated = true;
    try {
      cachedBaseLogPath = createDirectoryIfMissing(
          new File(getMyDocumentsPath(), getProduct().getName() + "/Log"));
      } catch (Exception e) {
        folderCreated = false;
      }
      if (!folderCreated || !testFolderIsWriteable(cachedBaseLogPath)) {
        File originalFolder = cachedBaseLogPath;
        cachedBaseLogPath = createDirectoryIfMissing(
            new File(getCommonAppData(), Paths.get(COMPANY_NAME, getProduct().getName()).toString()));
        logger.info("Cannot write to {}, using {} instead", originalFolder, cachedBaseLogPath);
      }
    return cachedBaseLogPath;
  }

  /**
   * Picks the chops folder by precedence: the store DLC folder when a store installation is
   * flagged, then a custom path recorded in customPathInUse.txt, then the default folder.
   */
  public static synchronized File getChopsPath() {
    if (cachedChopsPath != null)
      return cachedChopsPath;

    // A null steamDlcDir makes new File throw NullPointerException, which the catch below handles.
    // A failure returns null without caching, so the next call tries again.
    if (isSteamInstallation == true) {
      try {
        cachedChopsPath = createDirectoryIfMissing(new File(steamDlcDir));
      } catch (Exception e) {
        logger.info("File getChopsPath() - Exception:" + e.toString());
        return null;
      }
    } else if (isWeGameInstallation) {
      try {
        logger.info("wegameDlcDir = " + wegameDlcDir);
        cachedChopsPath = createDirectoryIfMissing(new File(wegameDlcDir));
      } catch (Exception e) {
        logger.info("File getChopsPath() - Exception:" + e.toString());
        return null;
      }
    } else if (isCustomChopsPathDefined()) {
      return getCustomChopsPath();
    } else {
      // Only this branch and the store branches fill the cache, so once a default or store path is
      // cached, a custom path set later is not seen until restart.
      cachedChopsPath = createDirectoryIfMissing(getDefaultChopsPath());
    }

    return cachedChopsPath;
  }

  /**
   * True only when the old Nornetec chops folder holds data and the new default chops folder is
   * missing or empty. sizeOfDirectory counts file bytes, so a folder with only empty files counts as
   * empty.
   */
  public static boolean hasOldChopsPathInUse() {
    // This is the legacy chops folder under the old company name in common application data.
    Path oldPath = Paths.get(getCommonAppData(), COMPANY_NAME_OLD, getProduct().getName(), "chops");
    if (Files.exists(oldPath)) {
      // Passing true is needed here: with false, getDefaultChopsPath returns the legacy folder
      // itself while it holds data, and the test would compare that folder with itself.
      File defaultChopsPath = getDefaultChopsPath(true);
      return FileUtils.sizeOfDirectory(oldPath.toFile()) > 0
          && (!defaultChopsPath.exists() || FileUtils.sizeOfDirectory(defaultChopsPath) == 0);
    }

    return false;
  }

  public static synchronized File getDefaultChopsPath() {
    return getDefaultChopsPath(false);
  }

  /*
   * Returns the old Nornetec chops path while it still holds data, unless dlcMigrationCall is
   * true; otherwise returns the default chops path.
   */
  public static synchronized File getDefaultChopsPath(boolean dlcMigrationCall) {
    if (isOldNornetecDlcPathInUse() && !dlcMigrationCall) {
      return getOldNornetecDlcChopsPath().toFile();
    }
    // For example, a common application data root of C:\ProgramData gives
    // C:\ProgramData\<COMPANY_NAME>\<product name>\chops.
    return new File(getCommonAppData(),
        Paths.get(COMPANY_NAME, getProduct().getName(), "chops").toString());
  }

  /**
   * Looks for the file relative to the working directory first, then under the common application
   * data product folder. It returns the second location even when neither file exists, so callers
   * test existence themselves. Each call overwrites the static customPathText.
   */
  public static File getCustomPathTextFile() {
    // check existence as relative path first
    customPathText = new File("customPathInUse.txt");
    if (!Files.exists(customPathText.toPath())) {
      customPathText = new File(Paths
          .get(getCommonAppData(), COMPANY_NAME, getProduct().getName(), "customPathInUse.txt")
          .toString());
    }
    return customPathText;
  }

  /**
   * Records chopsPath in customPathInUse.txt, unless chopsPath/chops equals the default chops
   * folder; in that case the file is left as it is.
   */
  private static void setCustomChopsPath(File chopsPath) {

    Path path = Paths.get(getCustomPathTextFile().getAbsolutePath());

    boolean changePath =
        Paths.get(chopsPath.toPath().toString(), "chops")
            .compareTo(getDefaultChopsPath(true).toPath()) != 0;

    if (!changePath) {
      return;
    }

    if (chopsPath.toPath() != Paths.get(getCommonAppData())) {

      try {
        // getFullPath keeps the directory prefix with its trailing separator, so
        // C:\dir\customPathInUse.txt gives C:\dir\.
        String fullPath = FilenameUtils.getFullPath(path.toString());
        // The folders and an empty file are created first so the write below has a target; an
        // existing file is truncated and overwritten by Files.write.
        if (!Files.exists(path)) {
          Path p = Files.createDirectories(Paths.get(fullPath));
          if (Files.exists(p)) {
            Files.createFile(path);
          }
        }


        if (Files.exists(path)) {
          // Stores the absolute path as UTF-8 with no newline; getCustomChopsPath reads back only
          // the first line.
          Files.write(path, chopsPath.getAbsolutePath().getBytes(Charsets.UTF_8));
        }
      } catch (IOException e) {
        // IO failures surface as unchecked exceptions, so the IOException catch in changeChopsPath
        // does not handle them.
        throw new RuntimeException("failed to create property file ", e);
      }
    } else if (Files.exists(path)) {
      // returning to default path -> delete customPathInUse.txt
      try {
        Files.delete(getCustomPathTextFile().toPath());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads the recorded path from the text file. When the file is missing, it returns the value
   * from the last successful read, or null if there was none.
   */
  public static File getCustomChopsPath() {
    // Read the path where DLCs are
    File textWithPath = getCustomPathTextFile();
    if (Files.exists(textWithPath.toPath())) {
      String customPath = readFile(textWithPath.getAbsolutePath());
      if (Paths.get(customPath).isAbsolute()) {
        // Absolute path
        customChopsPath = new File(customPath);
      } else {
        // A relative entry is joined to the working directory by plain string concatenation with
        // no separator. For example, user.dir C:\app and entry \dlc give C:\app\dlc, so a relative
        // entry must start with a separator.
        String parent = System.getProperty("user.dir");
        String chopsPath = parent + customPath;
        customChopsPath = new File(chopsPath);
      }
    }
    return customChopsPath;
  }

  /**
   * Moves the chops location to installerDefinedChopsPath. Nothing happens when
   * installerDefinedChopsPath/chops already equals defaultChopsPath, or when the destination
   * itself is defaultChopsPath.
   */
  public static void changeChopsPath(String installerDefinedChopsPath, File defaultChopsPath) {
    Path customChopsPath = Paths.get(installerDefinedChopsPath, "chops");

    if (customChopsPath.compareTo(defaultChopsPath.toPath()) != 0) {

      // Created before the comparison below, so the destination folder exists even when nothing
      // ends up recorded.
      File destinationFile = createDirectoryIfMissing(new File(installerDefinedChopsPath));

      if (!destinationFile.getAbsolutePath().equals(defaultChopsPath.getAbsolutePath())) {
        // If default dlc existed, copy it
        if (Files.exists(defaultChopsPath.toPath())) {
          try {
            logger.info("Copy\u0131ng ex\u0131st\u0131ng dlc f\u0131les");
            FileUtils.copyDirectory(defaultChopsPath, destinationFile);
            setCustomChopsPath(destinationFile);
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          setCustomChopsPath(destinationFile);
        }

      }
    }

  }

  /**
   * Uses the current getChopsPath result as the folder to copy from; that may be a store, custom
   * or default folder.
   */
  public static void changeChopsPath(String installerDefinedChopsPath) {
    File defaultChopsPath = getChopsPath();
    changeChopsPath(installerDefinedChopsPath, defaultChopsPath);
  }



  /**
   * Tests for the file on every call; the field only mirrors the last answer.
   */
  public static Boolean isCustomChopsPathDefined() {
    Path customPathFile = Paths.get(getCustomPathTextFile().getAbsolutePath());
    if (Files.exists(customPathFile)) {
      isChopsCustomDirDefined = true;
    } else {
      isChopsCustomDirDefined = false;
    }

    return isChopsCustomDirDefined;

  }

  /**
   * Returns the first line of the file decoded as UTF-8, or null when the file is missing or
   * reading fails; both of those cases are logged.
   */
  public static String readFile(String filename) {
    String line = null;
    Path path = Paths.get(filename);
    if (Files.exists(path)) {
      try {
        List<String> lines = Files.readAllLines(path, Charsets.UTF_8);
        line = lines.get(0);
      } catch (IOException e) {
        logger.error("failed to read property file", e);
      }
    } else {
      logger.error("chops property file missing");
    }
    return line;
  }



  private static void writeVrmarkPerformanceManifest(File manifestFile) {

    Version version = getVersion();

    final String manifest = String.format("{%n" + "  \"key\" : "
        + "\"vrmark-performance-test_000000_0000%02d_00%04d_000000_______\",%n"
        + "  \"flags\" : [ ],%n" + "  \"chopsFiles\" : [ ],%n" + "  \"localizations\" : [ ],%n"
        + "  \"chainedDlcs\" : [ ]%n" + "}", version.getMinor(), version.getBuildNumber());
    try (OutputStream os = new FileOutputStream(manifestFile)) {
      os.write(manifest.getBytes("UTF-8"));
    } catch (IOException e) {
    }
  }

  public static synchronized File getDxInfoExecutable() {
    return getExeUtilPath("dxinfo.exe");
  }

  public static synchronized File getArchitectureDetectorPath() {
    return getExeUtilPath("DetectArchitecture.exe");
  }

  public static synchronized File getDxrCompatibilityDetectorPath() {
    return getExeUtilPath("DXR_info.exe");
  }

  public static synchronized File getSubfolderPath(String subFolder) {
    return getExeUtilPath(subFolder);
  }

  public static synchronized File getDxrHelperPath() {
    return getExeUtilPath("DXRInfoHelper.exe");
  }

  public static synchronized File getAdapterInfoPath() {
    return getExeUtilPath("adapter_info.exe");
  }

  public static synchronized File getSystemInfoHelperPath() {
    return getExeUtilPath("SystemInfoHelper.exe");
  }

  public static synchronized File getHpetTogglerPath() {
    return getExeUtilPath("SystemPlatformClockToggler.exe");
  }

  // relativePath should contain the folders separated with '/'
  public static synchronized File getAssetsPath(String relativePath) {
    // File accepts '/' as a separator on Windows too, so the joined path resolves under
    // webroot/assets next to the code source.
    return getExeUtilPath("webroot/assets/" + relativePath);
  }

  /**
   * Resolves fname next to the code source. When running from a build/classes/main/ folder, the
   * name is relative to the working directory; otherwise it sits in the folder that contains the
   * jar, so a location of .../app/lib/core.jar gives .../app/lib/<fname>. Returns null if the
   * location cannot be turned into a URI.
   */
  private static synchronized File getExeUtilPath(String fname) {
    File filePath = null;
    final URL location = ApplicationData.class.getProtectionDomain().getCodeSource().getLocation();
    if (location.getPath().endsWith("build/classes/main/")) {
      // dev mode
      filePath = new File(fname);
    } else {
      // production or dev with dependencies mode
      try {
        filePath = new File(new File(location.toURI()).getParentFile(), fname);
      } catch (URISyntaxException e) {
        logger.error(String.format("unable to decipher path to %s", fname), e);
      }
    }
    return filePath;
  }

  /**
   * On the first call, creates an empty license.json in the common application data product folder
   * and caches it. A creation failure throws RuntimeException and leaves the cache empty, so the
   * next call tries again.
   */
  public static synchronized File geLicenseKeyPath() {

    if (cachedLicenseKeyPath != null) {
      return cachedLicenseKeyPath;
    }

    cachedLicenseKeyPath = createFileIfMissing(
        new File(getCommonAppData(), Paths.get(COMPANY_NAME, getProduct().getName(), "license.json").toString()));

    return cachedLicenseKeyPath;
  }

  /**
   * Same as the license path, but for app-settings.json under local application data.
   */
  public static synchronized File getApplicationSettingsPath() {

    if (cachedApplicationSettingsPath != null) {
      return cachedApplicationSettingsPath;
    }

    cachedApplicationSettingsPath = createFileIfMissing(new File(getLocalAppData(),
        Paths.get(COMPANY_NAME, getProduct().getName(), "app-settings.json").toString()));

    return cachedApplicationSettingsPath;
  }

  /**
   * Both settings folders resolve to the same local application data product folder, and neither
   * is created here.
   */
  public static synchronized File getSteamSettingsDir() {
    return new File(Paths.get(getLocalAppData(), COMPANY_NAME, getProduct().getName()).toString());
  }

  public static synchronized File getWegameSettingsDir() {
    return new File(Paths.get(getLocalAppData(), COMPANY_NAME, getProduct().getName()).toString());
  }


  /**
   * Same fallback pattern as getDefaultResultSavePath, and the Documents choice is the same
   * folder. The fallback here is the common application data product folder itself, with no
   * Results subfolder.
   */
  public static synchronized File getChopsSideloadPath() {

    if (cachedChopsSideloadPath != null) {
      return cachedChopsSideloadPath;
    }

    boolean folderCreated = true;
    try {
      cachedChopsSideloadPath =
          createDirectoryIfMissing(new File(getMyDocumentsPath(), getProduct().getName()));
    } catch (Exception e) {
      folderCreated = false;
    }
    if (!folderCreated || !testFolderIsWriteable(cachedChopsSideloadPath)) {
      File originalFolder = cachedChopsSideloadPath;
      cachedChopsSideloadPath = createDirectoryIfMissing(new File(getCommonAppData(),
          Paths.get(COMPANY_NAME, getProduct().getName()).toString()));
      logger.info("Cannot write to {}, using {} instead", originalFolder, cachedChopsSideloadPath);
    }
    return cachedChopsSideloadPath;
  }


  /**
   * Cached after the first call. The folder comes from the registry, or from the fallback in
   * getSystemInfoPath, and the file is not checked for existence.
   */
  public static synchronized File getSystemInfoExecutable() {
    if (cachedSystemInfoExecutable != null) {
      return cachedSystemInfoExecutable;
    }
    cachedSystemInfoExecutable = new File(getSystemInfoPath(), "EasyFMSI.exe");
    return cachedSystemInfoExecutable;
  }

  /**
   * Looks in memory, then in the registry, and generates a random UUID only when both are empty; a
   * new id is stored to the registry and kept in memory. Off Windows nothing is stored, so each
   * process gets a new id.
   */
  public static synchronized String getInstallationId() {
    String id = installationId;
    // Null and the empty string both count as no id.
    if (installationId == null || installationId.equals("")) {
      id = getInstallationIdFromRegistry();
      if (id == null || id.equals("")) {
        id = UUID.randomUUID().toString();
        storeInstallationIdToRegistry(id);
      }
      installationId = id;
    }
    return id;
  }

  /**
   * Same key as getRegistryPath, with the HKCU hive name in front.
   */
  public static String getFullRegistryPath() {
    return String.format("HKCU\\Software\\%s\\%s", COMPANY_NAME, getProduct().getName());
  }

  public static String getRegistryPath() {
    return String.format("Software\\%s\\%s", COMPANY_NAME, getProduct().getName());
  }

  @Deprecated
  public static String getNornetecRegistryPath() {
    return String.format("Software\\%s\\%s", COMPANY_NAME_OLD, getProduct().getName());
  }

  /**
   * Runs only on Windows desktop: it creates the key if needed and writes InstallId. A Win32 error
   * is logged, and the id still lives in memory for this run.
   */
  private static void storeInstallationIdToRegistry(String id) {
    if (Version.Platform.currentPlatform() != Version.Platform.WINDOWS_DESKTOP) {
      return;
    }
    String registryPath = getRegistryPath();
    try {
      Advapi32Util.registryCreateKey(WinReg.HKEY_CURRENT_USER, registryPath);
      Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, registryPath, "InstallId", id);
    } catch (Win32Exception ie) {
      logger.error("Could not set installation id to registry", ie);
    }
  }

  /**
   * Returns null off Windows, when the key is missing, or when reading fails; RegistryUtil is
   * asked for InstallId only after the key is found.
   */
  private static String getInstallationIdFromRegistry() {
    if (Version.Platform.currentPlatform() != Version.Platform.WINDOWS_DESKTOP) {
      return null;
    }
    String registryPath = getRegistryPath();
    String installId = null;
    try {
      if (Advapi32Util.registryKeyExists(WinReg.HKEY_CURRENT_USER, registryPath)) {
        installId = RegistryUtil.getRegistryKey("InstallId");
        logger.trace("Read installId {} from registry", installId);
      } else {
        logger.info("Could not read installId from registry");
      }

    } catch (Win32Exception ie) {
      logger.trace("Could not read installId from registry");
    }
    return installId;
  }


  /**
   * Marks a store installation, keeps its DLC and user folders, and switches the license service
   * to the matching mode. Call it before getVersion and getChopsPath, which cache results that
   * depend on this flag.
   */
  public static void setSteamSettings(String dlcDir, String userDir) {
    logger.trace("this is Steam installation, dlcdir is {}, userdir is {}", dlcDir, userDir);
    isSteamInstallation = true;
    steamDlcDir = dlcDir;
    steamUserDir = userDir;
    LicenseKeyServiceImpl.setSteamMode();
  }

  public static boolean isSteamInstallation() {
    return isSteamInstallation;
  }

  /**
   * Both Boolean flags are unboxed, so passing null throws NullPointerException; the general flag
   * is true when either edition flag is true.
   */
  public static void setWeGameSettings(String dlcDir, String userDir,
      Boolean _isWeGameExperienceInstallation, Boolean _isWeGameAdvanceInstallation) {
    logger.trace("This is 3DMark-WeGame version, dlcdir is {}, userdir is {}", dlcDir, userDir);
    isWeGameInstallation = _isWeGameExperienceInstallation || _isWeGameAdvanceInstallation;
    isWeGameExperienceInstallation = _isWeGameExperienceInstallation;
    isWeGameAdvanceInstallation = _isWeGameAdvanceInstallation;
    wegameDlcDir = dlcDir;
    wegameUserDir = userDir;
    LicenseKeyServiceImpl.setWegameMode();
  }

  public static void setWeGameEnglishSettings(Boolean englishSetting) {
    english = englishSetting;
  }


  /**
   * Writes the same field as setWeGameUserId.
   */
  public static void setWegame_user_id(String wegame_user_id) {
    ApplicationData.wegame_user_id = wegame_user_id;
  }

  public static String getWegameUserId() {
    return wegame_user_id;
  }

  public static void setWeGameUserId(String wegame_user_id) {
    ApplicationData.wegame_user_id = wegame_user_id;
  }

  public static boolean isWeGameEnglishSettings() {
    return english;
  }


  public static boolean isWeGameInstallation() {
    return isWeGameInstallation;
  }

  public static boolean isWeGameAdvanceInstallation() {
    return isWeGameAdvanceInstallation;
  }

  public static void setIsWeGameAdvanceInstallation(boolean isWeGameAdvanceInstallation) {
    ApplicationData.isWeGameAdvanceInstallation = isWeGameAdvanceInstallation;
  }

  public static boolean isWeGameExperienceInstallation() {
    return isWeGameExperienceInstallation;
  }

  public static void setIsWeGameExperienceInstallation(boolean isWeGameExperienceInstallation) {
    ApplicationData.isWeGameExperienceInstallation = isWeGameExperienceInstallation;
  }

  /**
   * Starts the toggler through cmd /c without waiting for it or reading its output; only a failure
   * to start is logged.
   */
  public static void openHpetHandler(String arg) {
    String hpetTogglerPath = getHpetTogglerPath().getAbsolutePath().toString();
    try {
      ProcessBuilder pb = new ProcessBuilder("cmd", "/c", hpetTogglerPath, arg);
      pb.start();
    } catch (IOException e) {
      logger.error("unable to start hpet toggler");
      logger.error(e.getMessage());
    }
  }


  /**
   * Precedence matches the platform letters in getVersion. Only the two edition flags are
   * consulted, not the general flag set by setWeGameSettings.
   */
  public static ProductFlavor getProductFlavor() {
    if (isSteamInstallation) {
      return ProductFlavor.STEAM;
    } else if (isWeGameExperienceInstallation) {
      return ProductFlavor.WEGAME_EXPERIENCE;
    } else if (isWeGameAdvanceInstallation) {
      return ProductFlavor.WEGAME_ADVANCE;
    }
    return ProductFlavor.DESKTOP;
  }

  /**
   * Returns the path as-is when anything already exists there, even a plain file. Otherwise mkdirs
   * creates it with its parents, and a false result throws RuntimeException.
   */
  private static File createDirectoryIfMissing(File directory) {
    if (directory.exists()) {
      return directory;
    }
    if (!directory.mkdirs()) {
      throw new RuntimeException("Unable to create file " + directory.getAbsolutePath());
    }
    return directory;
  }

  /**
   * Creates missing parents, then an empty file. Any failure throws RuntimeException, including
   * createNewFile returning false because the file appeared meanwhile.
   */
  private static File createFileIfMissing(File file) {
    if (file.exists()) {
      return file;
    }
    File parentFile = file.getParentFile();
    if (!parentFile.exists()) {
      if (!parentFile.mkdirs()) {
        throw new RuntimeException("Unable to create folder " + parentFile.getAbsolutePath());
      }
    }
    try {
      if (!file.createNewFile()) {
        throw new RuntimeException("Unable to create file " + file.getAbsolutePath());
      }
    } catch (IOException e) {
      throw new RuntimeException("Unable to create file " + file.getAbsolutePath());
    }
    return file;
  }

  /**
   * Not cached: the folder is looked up on every call, and null is returned after logging when the
   * lookup fails.
   */
  private static synchronized String getUserPicturesPath() {
    String path = null;
    try {
      path = ApplicationData.readPath(PathType.PICTURES);
    } catch (Exception e) {
      logger.error("unable to find My Pictures path", e);
    }
    return path;
  }

  private static synchronized String getUserDocumentsPath() {
    String path = null;
    try {
      path = ApplicationData.readPath(PathType.DOCUMENTS);
    } catch (Exception e) {
      logger.error("unable to find My Documents path", e);
    }
    return path;
  }

  /**
   * Cached; when the lookup throws, it falls back to TempMyDocsDir under the temp directory. A
   * null from getKnownFolderPath is not an exception, so null is returned and looked up again on
   * the next call.
   */
  private static synchronized String getMyDocumentsPath() {
    if (cachedMyDocumentsPath != null) {
      return cachedMyDocumentsPath;
    }
    try {
      cachedMyDocumentsPath = ApplicationData.readPath(PathType.DOCUMENTS);
    } catch (Exception e) {
      cachedMyDocumentsPath = Paths.get(getTempDirPath(), "TempMyDocsDir").toString();
      logger.error("unable to find My Documents path, using alternative instead at " + cachedMyDocumentsPath);
    }
    return cachedMyDocumentsPath;
  }

  /**
   * The fallback uses Program Files (x86) when running 64-bit and Program Files otherwise, with a
   * legacy company subfolder; it is cached like a successful lookup.
   */
  private static synchronized String getSystemInfoPath() {
    if (cachedSystemInfoPath != null) {
      return cachedSystemInfoPath;
    }
    try {
      cachedSystemInfoPath = ApplicationData.readPath(PathType.SYSTEM_INFO_DIRECTORY);
    } catch (Exception e) {
      cachedSystemInfoPath = Paths
          .get("C:\\", isRunning64Bit() ? "Program Files (x86)" : "Program Files", COMPANY_NAME_OLD, "SystemInfo")
          .toString();
      logger.error("unable to find System Info path, using alternative default instead at " + cachedSystemInfoPath);
    }
    return cachedSystemInfoPath;
  }

  /**
   * Falls back to the temp directory when the lookup throws; that fallback is cached too.
   */
  public static synchronized String getLocalAppData() {
    if (cachedLocalAppDataPath != null) {
      return cachedLocalAppDataPath;
    }
    try {
      cachedLocalAppDataPath = ApplicationData.readPath(PathType.APPLICATION_DATA);
    } catch (Exception e) {
      cachedLocalAppDataPath = getTempDirPath();
      logger.error("unable to find ApplicationData path, using alternative instead at " + cachedLocalAppDataPath);
    }
    return cachedLocalAppDataPath;
  }

  /**
   * Cached. When the lookup throws, it uses a fixed path built from COMPANY_NAME and the product
   * name.
   */
  private static synchronized String getCommonAppData() {
    if (cachedCommonAppDataPath != null) {
      return cachedCommonAppDataPath;
    }
    try {
      cachedCommonAppDataPath = ApplicationData.readPath(PathType.COMMON_APPLICATION_DATA);
    } catch (Exception e) {
      cachedCommonAppDataPath =
          Paths.get("C:\\", "Program Data", COMPANY_NAME, getProduct().getName()).toString();
      logger.error("unable to find ApplicationData path, using alternative default instead at "
          + cachedCommonAppDataPath);
    }
    return cachedCommonAppDataPath;
  }

  /**
   * On Linux and macOS only DOCUMENTS differs: every other type maps to .chops under user.home, so
   * local and common application data share one folder there. Other platforms throw
   * UnsupportedOperationException, which the cached getters turn into their fallbacks.
   */
  private static String readPath(PathType path) {
    Version.Platform platform = Version.Platform.currentPlatform();
    switch (platform) {
      case WINDOWS_DESKTOP:
        return getWindowsPath(path);
      case LINUX:
      case OSX:
        if (path == PathType.DOCUMENTS) {
          return System.getProperty("user.home");
        }
        return System.getProperty("user.home") + "/.chops";
      default:
        throw new UnsupportedOperationException(
            " platform " + platform + " is not supported for read path");
    }

  }

  /**
   * Known folders come from SHGetKnownFolderPath through getKnownFolderPath; any type not listed
   * throws UnsupportedOperationException.
   */
  private static String getWindowsPath(PathType path) {
    switch (path) {
      case DOCUMENTS:
        return getKnownFolderPath(KnownFolders.FOLDERID_Documents);
      case PICTURES:
        return getKnownFolderPath(KnownFolders.FOLDERID_Pictures);
      case APPLICATION_DATA:
        return getKnownFolderPath(KnownFolders.FOLDERID_LocalAppData);
      case COMMON_APPLICATION_DATA:
        return getKnownFolderPath(KnownFolders.FOLDERID_ProgramData);

      case SYSTEM_INFO_DIRECTORY: {
        // Reads the default value of a type library registration under HKEY_CLASSES_ROOT through
        // the 64-bit registry view. A missing key throws Win32Exception, which getSystemInfoPath
        // catches.
        WinReg.HKEYByReference hkeyByReference = Advapi32Util.registryGetKey(
            WinReg.HKEY_CLASSES_ROOT, "TypeLib\\{0E985ACA-E998-460F-B705-8436E606F78C}\\1.0\\0\\win32",
            WinNT.KEY_READ | WinNT.KEY_WOW64_64KEY);
        String value =
            Advapi32Util.registryGetStringValue(hkeyByReference.getValue(), null/* default key */);
        Advapi32Util.registryCloseKey(hkeyByReference.getValue());
        // The registered value is a file path, and its parent folder is taken as the system info
        // folder.
        value = new File(value).getParent();
        return value;
      }
      default:
        throw new UnsupportedOperationException("unsupported path type " + path);
    }
  }

  /**
   * Reads its output while it runs, then waits for the process to exit, and returns the exit code
   * and stdout. Stderr is read and discarded.
   */
  public static Pair<Integer, String> runProcess(String command)
      throws IOException, InterruptedException {
    // Stderr is drained on its own thread, so the child cannot block on a full stderr pipe while
    // this thread reads stdout.
    Process p = Runtime.getRuntime().exec(command);
    InputStream err = p.getErrorStream();
    Thread errReader = new Thread(() -> {
      try {
        IOUtils.toByteArray(err);
      } catch (IOException e) {
        logger.trace("failed to read process stderr", e);
      }
    });
    // Daemon, so a stuck stderr reader never keeps the JVM alive.
    errReader.setDaemon(true);
    errReader.start();
    // Reading stdout to end of stream before waitFor avoids a deadlock where the child waits for
    // its pipe to be read while this thread waits for the child.
    String result = readResult(p.getInputStream());
    p.waitFor();
    int exitValue = p.exitValue();
    return new Pair<>(exitValue, result);
  }

  /**
   * Reads the stream to its end, decoded with the platform default charset.
   */
  private static String readResult(InputStream in) throws IOException {
    byte[] b = IOUtils.toByteArray(in);
    // The stream is closed here once fully read, so callers must not use it afterwards.
    in.close();
    return new String(b, Charset.defaultCharset());
  }

  /**
   * Falls back to PRODUCTION when the mode property is missing or names no Mode constant, because
   * the exception from valueOf is swallowed.
   */
  public static synchronized Mode getMode() {
    Mode mode = Mode.PRODUCTION;
    try {
      mode = Mode.valueOf(getApplicationProperties().getProperty("mode"));
    } catch (Exception e) {
    }
    return mode;
  }

  /**
   * Returns null when the call does not return S_OK. On success, the wide string is copied into
   * Java and the native buffer is freed with CoTaskMemFree.
   */
  public static String getKnownFolderPath(Guid.GUID knownFolderId) {
    PointerByReference ptr = new PointerByReference();
    WinNT.HRESULT result = Shell32.INSTANCE.SHGetKnownFolderPath(knownFolderId, 0, null, ptr);

    if (result.equals(WinError.S_OK)) {
      String path;
      char delim = 0;
      // Reads MAX_PATH chars and cuts at the first NUL; for example, a 20-char path followed by
      // NUL keeps exactly those 20 chars.
      char[] array = ptr.getValue().getCharArray(0, WinDef.MAX_PATH);
      int i;
      for (i = 0; i < array.length; i++) {
        if (array[i] == delim) {
          char[] temparr = new char[i];
          System.arraycopy(array, 0, temparr, 0, i);
          array = temparr;
          break;
        }
      }

      path = new String(array);
      Ole32.INSTANCE.CoTaskMemFree(ptr.getValue());
      return path;
    }
    return null;
  }

  public static long getPreWorkloadDelay() {
    return preWorkloadDelay;
  }

  public static void setPreWorkloadDelay(long preWorkloadDelay) {
    ApplicationData.preWorkloadDelay = preWorkloadDelay;
  }

  /**
   * Finds the temp directory by creating a temp file, taking its parent, then deleting the file.
   * It is not cached, so each call touches the disk, and an IOException becomes a
   * RuntimeException.
   */
  public static synchronized String getTempDirPath() {
    try {
      File tempFile = File.createTempFile("temp", "temp");
      String path = (tempFile.getParent() == null) ? tempFile.getAbsolutePath() : tempFile.getParent();
      Files.delete(tempFile.toPath());
      logger.trace("Temp path found at {}", path);
      return path;
    } catch (java.io.IOException e) {
      throw new RuntimeException("cannot find temp directory, " + e.getMessage());
    }
  }

  /**
   * True when the legacy chops folder exists, whatever it holds.
   */
  public static boolean isOldNornetecPathPresent() {
    Path oldChopsFolderStructure = getOldNornetecDlcChopsPath();
    return Files.exists(oldChopsFolderStructure);
  }

  public static Path getOldNornetecDlcChopsPath() {
    return Paths.get(getCommonAppData(), COMPANY_NAME_OLD, getProduct().getName(), "chops");
  }

  /**
   * The legacy product folder under common application data; joining the second part first gives
   * the same path as listing every part.
   */
  public static File getOldNornetecProgramDataPathForProduct() {
    return Paths.get(getCommonAppData(),
        Paths.get(COMPANY_NAME_OLD, getProduct().getName()).toString()).toFile();
  }

  public static File getOldNornetecProgramDataPath() {
    return Paths.get(getCommonAppData(), Paths.get(COMPANY_NAME_OLD).toString()).toFile();
  }

  public static File getDefaultProgramDataPathForProduct() {
    return Paths
        .get(getCommonAppData(), Paths.get(COMPANY_NAME, getProduct().getName()).toString())
        .toFile();
  }

  /**
   * In use means the legacy chops folder exists and its files total more than zero bytes;
   * getDefaultChopsPath then returns that folder.
   */
  public static boolean isOldNornetecDlcPathInUse() {
    if (!isOldNornetecPathPresent()) {
      return false;
    }

    long oldNornetecChopsSize = FileUtils.sizeOfDirectory(getOldNornetecDlcChopsPath().toFile());
    return oldNornetecChopsSize > 0;
  }

  /**
   * Synchronized like the promo flag below, so any thread reads the last value set.
   */
  public static synchronized boolean useDevChops() {
    return useDevChops;
  }

  public static synchronized void setUseDevChops(boolean useDevChops) {
    ApplicationData.useDevChops = useDevChops;
  }

  public static synchronized boolean useDevPromoMsgs() {
    return useDevPromoMsgs;
  }

  public static synchronized void setUseDevPromoMsgs(boolean useDevPromoMsgs) {
    ApplicationData.useDevPromoMsgs = useDevPromoMsgs;
  }

  public static boolean isCmdlineRun() {
    return cmdlineRun;
  }

  public static void setCmdlineRun(boolean cmdlineRun) {
    ApplicationData.cmdlineRun = cmdlineRun;
  }

}
