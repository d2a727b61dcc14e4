package com.nornetec.choros.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a copy of the run parameters between looped runs, so that parameters changed by a run
 * can be restored before the next one.
 */
public class SettingsUtil {

  private static final Logger logger = LoggerFactory.getLogger(SettingsUtil.class);

  /**
   * The whole name must match, e.g. settings3.tmp, with at least one digit. Other files in the
   * folder are left alone.
   */
  private static final Pattern SETTINGS_FILE_NAME = Pattern.compile("settings\\d+\\.tmp");

  private SettingsUtil() {
  }

  private static File getSettingsDir() {
    // The saved copies live in the same folder as the application settings file.
    return ApplicationData.getApplicationSettingsPath().getParentFile();
  }

  /**
   * Deletes the parameter copies saved by earlier runs.
   *
   * @return true when no saved copy is left
   */
  public static boolean deleteFiles() {
    boolean deleted = true;
    // listFiles returns null when the folder is missing or unreadable. That counts as nothing left
    // to delete.
    File[] files = getSettingsDir().listFiles((dir, name) -> SETTINGS_FILE_NAME.matcher(name).matches());
    if (files != null) {
      for (File file : files) {
        if (!file.delete()) {
          logger.error("could not delete saved settings {}", file);
          deleted = false;
        }
      }
    }
    return deleted;
  }

  /**
   * The first check saves the parameters in the named file; later checks compare the parameters
   * with the saved ones.
   *
   * @return the saved parameters when the given ones differ from them, else empty
   */
  public static Optional<ImmutableMap<String, Object>> checkSettings(ImmutableMap<String, Object> parameters, String fileName) {
    File file = new File(getSettingsDir(), fileName);
    String current = JsonUtil.serialize(parameters);
    try {
      // The first call for a file name writes the baseline and reports no change.
      if (!file.exists()) {
        Files.write(file.toPath(), current.getBytes(StandardCharsets.UTF_8));
        return Optional.empty();
      }
      String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      if (JsonUtil.equals(current, saved)) {
        return Optional.empty();
      }
      // A LinkedHashMap keeps the saved key order in the returned map.
      LinkedHashMap<String, Object> savedParameters = JsonUtil.deserialize(saved, new TypeReference<LinkedHashMap<String, Object>>() {});
      if (savedParameters != null) {
        // ImmutableMap.copyOf rejects null values, so entries saved as null are dropped first.
        savedParameters.values().removeIf(value -> value == null);
        return Optional.of(ImmutableMap.copyOf(savedParameters));
      }
    } catch (IOException | RuntimeException e) {
      // Any read, write or parse failure is logged and reported as no difference, so the caller
      // restores nothing.
      logger.error("could not check settings against {}", file, e);
    }
    return Optional.empty();
  }
}
