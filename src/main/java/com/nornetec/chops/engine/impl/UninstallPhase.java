/*
 * Uninstalls dlcs. For each manifest it deletes the folder under base/dlc, the matching
 * ".manifest" file, and a ".json" state file in the base directory, reporting each deletion's
 * progress or error. A thread interrupt stops the work and yields PREMATURE_EXIT. A failed delete
 * sets a flag that becomes FAILED. run always releases the key locks and then reports one final
 * state.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.UninstallCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallPhase implements Runnable {
  /**
   * Static, so it is shared by all instances. It is set at class load and can be overwritten
   * through setStartTime.
   */
  private static volatile long START_TIME = System.currentTimeMillis();

  private static final Logger logger = LoggerFactory.getLogger(UninstallPhase.class);
  private final ChopsDlcManifest<DisembodiedChunk> mainDlcToUninstall;
  private UninstallCallback callback;
  private ImmutableCollection<ChopsDlcKey> dlcsToUninstall;
  private final DiscoveryResult discoveryResult;
  private File dlcContentDirectory;
  /**
   * Set by recursiveDelete on any failed delete. It becomes FAILED at the end unless finalState is
   * already set.
   */
  private boolean failed;

  private volatile UninstallCallback.UninstallState finalState;
  private volatile Throwable finalException;

  public UninstallPhase(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToUninstall,
      UninstallCallback callback, File dlcBaseDirectory) {
    this.discoveryResult = discoveryResult;
    this.callback = callback;
    this.dlcsToUninstall = dlcsToUninstall;
    // The first key's manifest is used only for its name in the start log; an empty key collection
    // throws here.
    mainDlcToUninstall = discoveryResult.getManifest(dlcsToUninstall.iterator().next());
    dlcContentDirectory = new File(dlcBaseDirectory, "dlc");
  }

  public void run() {
    try {
      actualRun();
    } catch(Throwable t) {
      logger.error("Update failed", t);
      setError(UninstallCallback.UninstallState.FAILED, t);
    } finally {
      LockingUtil.globalChopsUnlock(LockingUtil.getLocksForDlcKeys(dlcsToUninstall));      
    }

    try {
      if(finalState == null) {
        // Precedence: a state from setError or prematureExit first, then FAILED from the flag,
        // else COMPLETED.
        finalState = failed ? UninstallCallback.UninstallState.FAILED : UninstallCallback.UninstallState.COMPLETED;
      }
      callback.onStateChange(dlcsToUninstall, finalState);
    } catch(Throwable t) {
      logger.error("Final callbacks failed", t);
    }
  }

  /**
   * Keeps the first state and exception recorded. It rejects COMPLETED as an error state and any
   * call once COMPLETED has been set.
   */
  public synchronized void setError(UninstallCallback.UninstallState state, Throwable t) {
    Preconditions.checkArgument(state != UninstallCallback.UninstallState.COMPLETED);
    Preconditions.checkArgument(t != null);
    Preconditions.checkArgument(state != null);
    Preconditions.checkState(finalState != UninstallCallback.UninstallState.COMPLETED);
    if(finalState == null)
      finalState = state;
    if(finalException == null)
      finalException = t;
  }

  private void actualRun() {
    logger.info("uninstalling {}", this.mainDlcToUninstall.getDlcName());
    callback.onStateChange(dlcsToUninstall, UninstallCallback.UninstallState.ANALYZING_INSTALLATION);
    int count = 0;
    ImmutableList<ChopsDlcManifest<DisembodiedChunk>> manifests =
        discoveryResult.getManifestsForKeysAsList(dlcsToUninstall);
    // count is reassigned from countFiles on each pass, then gains one if the manifest exists. Its
    // final value is the total passed to the progress callbacks. An interrupt here exits before
    // anything is deleted.
    for(ChopsDlcManifest<DisembodiedChunk> dlcToUninstall :
        manifests) {
      File dlcFolder = new File(dlcContentDirectory, dlcToUninstall.getDlcName());
      File dlcManifest = new File(dlcContentDirectory, dlcToUninstall.getDlcName() + ".manifest");
      count = countFiles(dlcFolder);
      if(isShutdown()) {
        prematureExit();
        return;
      }
      count += dlcManifest.exists() ? 1 : 0;
    }

    for(ChopsDlcManifest<DisembodiedChunk> dlcToUninstall : manifests) {
      File dlcFolder = new File(dlcContentDirectory, dlcToUninstall.getDlcName());
      File dlcManifest = new File(dlcContentDirectory, dlcToUninstall.getDlcName() + ".manifest");

      // Folder contents take indices from 0 upward.
      recursiveDelete(dlcFolder, 0, count);
      
      // The state file lives in the parent of the content directory. A failed delete of it is
      // ignored and does not set failed.
      File dlcState = new File(dlcContentDirectory.getParentFile(), dlcToUninstall.getDlcName() + ".json");
      if (dlcState.exists()) {
        if(!dlcState.delete()) {
          // a state file that cannot be deleted is ignored
        }        
      }

      if(isShutdown()) {
        prematureExit();
        return;
      }

      if(dlcManifest.exists()) {
        // The manifest is reported at index count - 1, the last position of the progress range.
        recursiveDelete(dlcManifest, count - 1, count);
      }
      // After a failed delete, the current dlc's manifest is still handled, but the remaining dlcs
      // are not.
      if(failed) {
        break;
      }
    }
  }

  /**
   * isInterrupted reads the flag without clearing it, so repeated checks keep seeing the
   * interrupt.
   */
  private boolean isShutdown() {
    return Thread.currentThread().isInterrupted();
  }

  private void prematureExit() {
    finalState = UninstallCallback.UninstallState.PREMATURE_EXIT;
  }

  /**
   * Counts f itself plus everything below it. A symlinked folder counts as one entry and is not
   * followed. For example, a folder holding two files gives 3.
   */
  private int countFiles(File f) {
    if(isShutdown()) {
      return 0;
    }
    if(!f.exists()) {
      return 0;
    }
    int count = 1;
    if(f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
      File[] files = f.listFiles();
      if(files != null) {
        for(File ff : files) {
          count += countFiles(ff);
        }
      }
    }
    return count;
  }

  /**
   * Deletes post-order, children before their folder, so the folder is empty by the time it is
   * deleted. Every existing entry takes the current index and the next free index is returned. For
   * example, starting at 0, a folder with two files gives the files 0 and 1 and the folder 2, and
   * returns 3. A failed delete is reported and the walk continues.
   */
  private int recursiveDelete(File f, int index, int count) {
    if(isShutdown()) {
      return 0;
    }
    if(!f.exists()) {
      return index;
    }
    if(f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
      File[] files = f.listFiles();
      if(files != null) {
        for(File ff : files) {
          index = recursiveDelete(ff, index, count);
        }
      }
    }
    if(f.delete()) {
      callback.onProgress(dlcsToUninstall, f.getPath(), index, count);
    } else {
      failed = true;
      callback.onError(dlcsToUninstall, f.getPath(), index, count, UninstallCallback.UninstallError.COULD_NOT_DELETE);
    }
    return index + 1;
  }

  public static void setStartTime(long startTime) {
    UninstallPhase.START_TIME = startTime;
  }

  public static long getStartTime() {
    return UninstallPhase.START_TIME;
  }
}
