package com.nornetec.choros.util;

import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.model.license.LicenseClass;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs external commands and cleans up workload processes left running.
 */
public class ProcessUtil {

  private static final Logger logger = LoggerFactory.getLogger(ProcessUtil.class);

  private static final long EXIT_WAIT_SECONDS = 10;

  private ProcessUtil() {
  }

  /**
   * Runs the command and waits for it.
   *
   * @return the exit value and the output the command wrote
   */
  public static Pair<Integer, String> runProcess(String command) throws IOException, InterruptedException {
    return ApplicationData.runProcess(command);
  }

  public static void cleanStorageWorkload() {
    cleanStorageWorkload(false);
  }

  /**
   * Ends storage workload processes started by this application that are still running, found by
   * the storage test's DLC folder in their command.
   *
   * @param waitForExit wait until the processes have ended
   */
  public static void cleanStorageWorkload(boolean waitForExit) {
    String storageDlc = LicenseClass.STORAGE.getDlcName();
    // Only descendants of this process are searched, so workloads of other processes are never
    // ended. The DLC name only has to appear somewhere in the command path.
    List<ProcessHandle> workloads = ProcessHandle.current().descendants()
        .filter(p -> p.info().command().map(c -> c.contains(storageDlc)).orElse(false))
        .collect(Collectors.toList());
    for (ProcessHandle workload : workloads) {
      logger.info("ending storage workload process {}", workload.pid());
      workload.destroyForcibly();
      if (waitForExit) {
        try {
          // This waits at most 10 seconds per process, so many workloads can block for a multiple
          // of that. A timeout or interruption is only logged.
          workload.onExit().get(EXIT_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
          logger.warn("storage workload process {} did not end", workload.pid());
        }
      }
    }
  }
}
