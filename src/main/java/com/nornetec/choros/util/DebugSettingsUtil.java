package com.nornetec.choros.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility class for debug settings
 */
public class DebugSettingsUtil {

  private static String NAME_MONITORING_WAIT_TIME = "monitoringWaitTime";
  private static int MONITORING_WAIT_TIME_DEFAULT = 45;
  private static String NAME_SKIP_XESS_CHECKS = "skipXessChecks";
  private static boolean SKIP_XESS_CHECKS = false;

  private static Properties settings;
  private static Object synchronizer = new Object();

  /**
   * Initiate debug settings from a file
   *
   * @param settingsFile file to read the debug settings from
   */
  public static void initialize(File settingsFile) {
    // Only the first call loads anything; later calls with another file are ignored.
    synchronized (synchronizer) {
      if (settings == null) {
        settings = new Properties();
        try (InputStream stream = new FileInputStream(settingsFile)) {
          // A missing or unreadable file leaves an empty Properties, so every getter falls back to
          // its default.
          settings.load(stream);
        } catch (IOException ioe) {
        }
      }
    }
  }

  /**
   * Get monitoring wait time
   *
   * @return configured monitoring wait time, or the default
   */
  public static int getMonitoringWaitTime() {
    int time = MONITORING_WAIT_TIME_DEFAULT;
    synchronized (synchronizer) {
      if (settings != null && settings.containsKey(NAME_MONITORING_WAIT_TIME)) {
        try {
          // A non-numeric value silently keeps the default of 45.
          time = Integer.parseInt(settings.getProperty(NAME_MONITORING_WAIT_TIME));
        } catch (Exception e) {
        }
      }
    }
    return time;
  }

  /**
   * Get skipXessChecks test settings
   *
   * @return whether XeSS checks should be skipped
   */
  public static boolean skipXessChecks() {
    boolean skipXessChecks = SKIP_XESS_CHECKS;
    synchronized (synchronizer) {
      if (settings != null && settings.containsKey(NAME_SKIP_XESS_CHECKS)) {
        try {
          // Any value other than "true" (case-insensitive) gives false.
          skipXessChecks = Boolean.parseBoolean(settings.getProperty(NAME_SKIP_XESS_CHECKS));
        } catch (Exception e) {
        }
      }
    }
    return skipXessChecks;
  }
}
