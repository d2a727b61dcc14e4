package com.nornetec.choros.util;

import com.nornetec.arielle.model.Version;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads values from the Windows registry. Off Windows there is no registry, so every lookup
 * answers none: null for a value and 0 for the Windows build.
 */
public class RegistryUtil {

  private static final Logger logger = LoggerFactory.getLogger(RegistryUtil.class);

  private static final String WINDOWS_VERSION_PATH = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
  private static final String WINDOWS_BUILD_VALUE = "CurrentBuildNumber";

  private RegistryUtil() {
  }

  private static boolean isWindows() {
    // Only the desktop Windows platform reads the registry. Every other platform gets the "none"
    // answers.
    return Version.Platform.currentPlatform() == Version.Platform.WINDOWS_DESKTOP;
  }

  /**
   * @return the string value of the product's key under HKCU, or null when it is not there
   */
  public static String getRegistryKey(String value) {
    if (!isWindows()) {
      return null;
    }
    try {
      String path = ApplicationData.getRegistryPath();
      // Checking that the value exists first lets a missing value give null without an exception.
      // Other read errors are logged and also give null.
      if (Advapi32Util.registryValueExists(WinReg.HKEY_CURRENT_USER, path, value)) {
        return Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, path, value);
      }
    } catch (Win32Exception e) {
      logger.error("could not read registry value {}", value, e);
    }
    return null;
  }

  /**
   * @return the Windows build number, or 0 when it cannot be read
   */
  public static int getWindowsBuildFromRegistry() {
    if (!isWindows()) {
      return 0;
    }
    try {
      // The build is stored as text, e.g. " 22000 " gives 22000. Text that is not a whole number
      // gives 0, the same as a failed read.
      return Integer.parseInt(Advapi32Util.registryGetStringValue(
          WinReg.HKEY_LOCAL_MACHINE, WINDOWS_VERSION_PATH, WINDOWS_BUILD_VALUE).trim());
    } catch (Win32Exception | NumberFormatException e) {
      logger.error("could not read the Windows build from the registry", e);
      return 0;
    }
  }
}
