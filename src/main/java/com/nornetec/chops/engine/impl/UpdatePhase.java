/*
 * Runs one update pass for a set of DLC keys and reports its progress and outcome to an
 * UpdateCallback. run calls actualRun, which refreshes the manifests from the backend and plans
 * each file chunk by chunk, copying chunks whose hash is already present locally and downloading
 * the rest. It then executes the operations into a staging directory beside each DLC, swaps the
 * staging directory into place, deletes files the manifest no longer lists and trims file lengths.
 * Finally it records the COMPLETED state and stores the new local manifests. Errors travel through
 * setError into finalState and finalException, which run turns into the final callbacks after
 * releasing the global locks for the keys.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.arielle.util.RecursiveFileUtil;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.constants.DlcError;
import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.progress.CombinedProgress;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.progress.UpdateProgressSample;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.ManifestFetcherService;
import com.nornetec.chops.service.UpdateStateService;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePhase implements Runnable {

  public static volatile AtomicInteger injectTestErrorAtOp = new AtomicInteger(-1);

  private static final Logger logger = LoggerFactory.getLogger(UpdatePhase.class);

  final private UpdateCallback callback;

  final private ManifestFetcherService manifestFetcherService;

  final private ImmutableCollection<ChopsDlcKey> dlcs;

  protected final ChopsServiceConfig config;
  protected final ChunkHashService chunkHashService;

  private UpdateProgressModel downloadUpdateModel;
  private UpdateProgressModel installUpdateModel;

  /**
   * Time of the last progress callback, used by reportSpeed to throttle callbacks; a field value
   * of 0 means nothing has been reported yet.
   */
  private volatile long lastSpeedReportNanos = 0;

  private final ChopsEnvironment environment;
  private final boolean recheckIntegrity;
  private final ChopsClientConfig clientConfig;
  /**
   * Initially taken from the discovery result; initialChecks replaces it with freshly fetched
   * manifests before any planning, so everything after that point sees the backend versions.
   */
  private ImmutableList<ChopsDlcManifest<DisembodiedChunk>> dlcManifests;
  private final UpdateStateService updateStateService;
  private final File dlcDirectory;
  /**
   * Written by setError under the object lock and by run once the work ends; null means no outcome
   * has been decided yet.
   */
  private volatile UpdateCallback.UpdateState finalState;
  private volatile Throwable finalException;
  private UpdatePhaseStatistics statistics;

  /**
   * Only the key collection, the callback and the discovery result are null-checked; clientConfig
   * may be null, in which case no DLC gets a separate source directory.
   */
  public UpdatePhase(
      ChopsEnvironment environment,
      ChopsServiceConfig config,
      UpdateStateService updateStateService,
      ManifestFetcherService manifestFetcherService,
      ChunkHashService chunkHashService,
      UpdateCallback updateCallback,
      ImmutableCollection<ChopsDlcKey> dlcToDownload,
      DiscoveryResult discoveryResult,
      ChopsClientConfig clientConfig,
      boolean recheckIntegrity) {

    Preconditions.checkNotNull(dlcToDownload);
    Preconditions.checkNotNull(updateCallback);
    Preconditions.checkNotNull(discoveryResult);

    this.updateStateService = updateStateService;
    this.manifestFetcherService = manifestFetcherService;
    this.chunkHashService = chunkHashService;
    callback = updateCallback;

    dlcs = dlcToDownload;
    dlcManifests = discoveryResult.getManifestsForKeysAsList(dlcs);

    dlcDirectory = new File(updateStateService.getUpdateFileRootPath(), "dlc");

    this.config = config;
    this.environment = environment;
    this.clientConfig = clientConfig;
    this.recheckIntegrity = recheckIntegrity;
  }

  @Override public void run() {
    // NamePrinter defers building the key list until slf4j actually formats the message, so the
    // loop only runs when trace logging is enabled.
    logger.trace("updating to {}", new NamePrinter(dlcManifests));
    try {
      actualRun(recheckIntegrity);
    } catch (InterruptedException t) {
      logger.trace("update interrupted");
      setError(UpdateCallback.UpdateState.CANCELLED, t);
    } catch (Throwable t) {
      logger.trace("update failed", t);
      setError(UpdateCallback.UpdateState.UPDATE_NOT_POSSIBLE, t);
    } finally {
      // Runs on every path, so the global locks for these keys are released even when the update
      // fails or is cancelled.
      LockingUtil.globalChopsUnlock(LockingUtil.getLocksForDlcKeys(dlcs));
    }

    try {
      // If no error was recorded, the run counts as completed; after this assignment setError
      // fails its state check.
      if (finalState == null) {
        finalState = UpdateCallback.UpdateState.COMPLETED;
      }

      if (finalState != UpdateCallback.UpdateState.COMPLETED) {
        callback.onStateChange(dlcs, finalState, DlcError.UPDATE_FAILED);
        callback.onUpdateFailed(dlcs, finalException);
      } else {
        callback.onStateChange(dlcs, finalState);
      }
    } catch (Throwable t) {
      logger.error("Final callbacks failed", t);
    }
  }

  /**
   * Set error message to final state
   */
  public synchronized void setError(UpdateCallback.UpdateState state, Throwable t) {
    // The first error wins: a later call cannot overwrite an already recorded state or exception,
    // and once the state is COMPLETED any call fails with IllegalStateException.
    Preconditions.checkArgument(state != UpdateCallback.UpdateState.COMPLETED);
    Preconditions.checkArgument(t != null);
    Preconditions.checkArgument(state != null);
    Preconditions.checkState(finalState != UpdateCallback.UpdateState.COMPLETED);
    if (finalState == null) {
      finalState = state;
    }

    if (finalException == null) {
      finalException = t;
    }
  }

  /**
   * A separate source directory from the client config overrides the default of dlc/<dlcName>; the
   * target directory is always the default.
   */
  private File getSourceDirectory(String dlcName) {
    File sourceDirectory =
        clientConfig == null ? null : clientConfig.getSeparateSourceDirectoryForDlc(dlcName);
    if (sourceDirectory != null) {
      return sourceDirectory;
    } else {
      return new File(dlcDirectory, dlcName);
    }
  }

  private boolean hasSeparateSourceDirectory(String dlcName) {
    File sourceDirectory =
        clientConfig == null ? null : clientConfig.getSeparateSourceDirectoryForDlc(dlcName);
    return sourceDirectory != null;
  }

  private File getTargetDirectory(String dlcName) {
    return new File(dlcDirectory, dlcName);
  }

  /**
   * Order matters: manifests are refreshed first, then all operations are planned before any file
   * is written. Progress starts only after planning, and the swap happens only after every
   * operation ran. The new manifests are stored last, so a failure at any earlier step leaves the
   * previously stored local manifests in place.
   */
  private void actualRun(boolean recheckIntegrity) throws Exception {
    initialChecks();

    callback.onStateChange(dlcs, UpdateCallback.UpdateState.ANALYZING_UPDATE_JOBS);

    statistics = new UpdatePhaseStatistics();

    // Uses the first manifest of the refreshed list, so it must follow initialChecks.
    UpdateStateModel updateStateModel =
        updateStateService.getUpdateState(getMainDlcManifest().getKey());

    Random rnd = new Random();
    // Suffix between 1 and 1000 shared by every DLC of this run; it names both the staging
    // directory dlc/<name>.<n> and the temporary dlc/<name>.<n>-old used during the swap.
    int random = rnd.nextInt(1000) + 1;

    ImmutableList.Builder<InstallOperation> operations = ImmutableList.builder();

    for (ChopsDlcManifest<DisembodiedChunk> dlcToInstall : dlcManifests) {
      String dlcName = dlcToInstall.getDlcName();

      File separateSourceDirectory =
          hasSeparateSourceDirectory(dlcName) ? getSourceDirectory(dlcName) : null;

      ChopsDlcManifest<DisembodiedChunk> installedManifest =
          updateStateService.getInstalledManifest(dlcName, recheckIntegrity, separateSourceDirectory);
      // Throws IOException if the DLC name would resolve outside the dlc directory.
      File dlcToInstallDirectory = resolveInside(dlcDirectory, dlcName);

      if (!dlcToInstallDirectory.exists() && !dlcToInstallDirectory.mkdirs()) {
        throw new RuntimeException("failed to create directory");
      }

      // Staging directory as a sibling of the live one; an existing directory with the same name
      // is reused rather than recreated.
      File dlcToInstallTargetDirectory =
          new File(dlcToInstallDirectory.getParent(), dlcToInstallDirectory.getName() + "." + random);
      if (!dlcToInstallTargetDirectory.exists() && !dlcToInstallTargetDirectory.mkdirs()) {
        throw new RuntimeException("failed to create directory");
      }

      for (ChopsFile<DisembodiedChunk> fileToInstall : dlcToInstall.getChopsFiles()) {
        // Existing data is read from the separate source directory when one is configured,
        // otherwise from the live DLC directory.
        File dlcFile =
            resolveInside(separateSourceDirectory != null ? separateSourceDirectory : dlcToInstallDirectory,
                fileToInstall.getPath());
        // The result is not kept; the call only throws if the manifest path would escape the
        // staging directory.
        resolveInside(dlcToInstallTargetDirectory, fileToInstall.getPath());

        // check for any compatibility with earlier versions. if no local manifest is available or the local manifest
        // does not contain data for the file, the list of chunks is empty.
        List<FileSystemChunk> localChunks = new ArrayList<>();
        ChopsFile<DisembodiedChunk> localFile =
            installedManifest == null ? null : installedManifest.getChopsFile(fileToInstall.getPath());

        // Local chunks are only offered when the installed manifest lists the file and the file
        // exists on disk; otherwise every chunk of the file is planned as a download.
        if (localFile != null && dlcFile.exists()) {
          localChunks = getChunksInDlcDirectory(localFile, dlcFile);
        }

        // at this point we know how many chunks are available locally and have current information about the
        // local represenation of the file.
        ChopsFile<FileSystemChunk> chopsFile =
            new ChopsFile<>(
                fileToInstall.getPath(),
                localFile == null ? null : localFile.getHash(),
                localFile == null ? null : localFile.getChecksum(),
                localChunks);

        // Planning also accumulates the byte and operation counters in statistics, which size the
        // progress models below.
        List<InstallOperation> installOperations =
            planUpdateForFile(chopsFile, fileToInstall, statistics);

        // Each operation writes into the staging directory but reads local chunks from the
        // original directory, so the live DLC stays untouched until the swap.
        for (InstallOperation installOperation : installOperations) {
          installOperation.setDlcDirectory(dlcToInstallTargetDirectory);
          installOperation.setOriginalDlcDirectory(separateSourceDirectory != null ? separateSourceDirectory : dlcToInstallDirectory);
        }
        logger.trace("install operations for file {}: {}", chopsFile.getPath(), installOperations.size());

        operations.addAll(installOperations);
      }
    }

    ImmutableList<InstallOperation> installOperations = operations.build();
    logger.trace("streamlined operations {}", installOperations.size());
    logger.trace("download operations {}", statistics.remoteUpdateOperations);
    logger.trace("local operations {}", statistics.localUpdateOperations);

    long actualDownloadBytes = statistics.downloadSizeBytes;
    long actualInstallBytes = statistics.installSizeBytes;
    long totalDownloadBytes = statistics.totalDownloadSizeBytes;
    long totalInstallBytes = statistics.totalInstallSizeBytes;

    logger
        .trace("{}download plan {} / {} KB, install plan {} / {} KB", INDENT, actualDownloadBytes / 1024,
            totalDownloadBytes / 1024, actualInstallBytes / 1024, totalInstallBytes / 1024);

    // Create installProgessModels.
    downloadUpdateModel = new UpdateProgressModel(totalDownloadBytes) {
      @Override protected void onSample() {
        UpdatePhase.this.reportSpeed();
      }
    };

    installUpdateModel = new UpdateProgressModel(totalInstallBytes) {
      @Override protected void onSample() {
        UpdatePhase.this.reportSpeed();
      }
    };

    // Manually add downloadComplete to the download model.
    downloadUpdateModel.onProcessedBytes(totalDownloadBytes - actualDownloadBytes);
    installUpdateModel.onProcessedBytes(totalInstallBytes - actualInstallBytes);

    reportSpeed();
    checkInterrupted();

    callback.onStateChange(dlcs, UpdateCallback.UpdateState.DOWNLOADING_AND_UPDATING);

    updateStateService.setUpdateState(updateStateModel);
    // Operations run one after another on this thread, with an interrupt check between each one,
    // so cancellation takes effect at operation boundaries.
    for (InstallOperation installOperation : installOperations) {
      installOperation.run(this, downloadUpdateModel, installUpdateModel, statistics);
      checkInterrupted();
    }

    // Swap DLCs
    for (ChopsDlcManifest<DisembodiedChunk> dlcToInstall : dlcManifests) {
      String dlcName = dlcToInstall.getDlcName();

      File oldDlc = new File(dlcDirectory, dlcName);
      File newDlc = new File(dlcDirectory, dlcName + "." + random);
      File oldoldDlc = new File(dlcDirectory, dlcName + "." + random + "-old");

      // Old to oldold
      if (!oldDlc.renameTo(oldoldDlc)) {
        throw new RuntimeException("failed to rename old dlc to oldold");
      }

      // New to old
      if (!newDlc.renameTo(oldDlc)) {
        throw new RuntimeException("failed to rename new dlc to regular one");
      }

      // Delete oldold
      RecursiveFileUtil.recursiveDelete(oldoldDlc); // TODO - can the return value be ignored?
    }


    callback.onStateChange(dlcs, UpdateCallback.UpdateState.REMOVING_OLD_FILES);

    logger.trace("removing legacy files for {}", getMainDlcManifest().getDlcName());
    removeLegacyFiles();

    // Trims every installed file in the now live directory to its manifest length.
    checkInstallation(recheckIntegrity);
    // The COMPLETED state is persisted only after the swap, cleanup and length check, so an
    // interrupted run leaves the state stored at the start of downloading.
    updateStateModel.setState(UpdateCallback.UpdateState.COMPLETED);
    updateStateService.setUpdateState(updateStateModel);

    for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
      updateStateService.storeLocalDlcManifests(dlcManifest);
    }

    reportSpeed();
  }

  /**
   * Plan a update operation for a single file, taking chunks of local data into account if that is available.
   */
  private List<InstallOperation> planUpdateForFile(
      ChopsFile<FileSystemChunk> local,
      ChopsFile<DisembodiedChunk> remote,
      UpdatePhaseStatistics statistics
  ) {
    List<InstallOperation> installOperations = new ArrayList<>(); // TODO - why not use an immutablecollection here, also think about how many of these are streamlined at this point

    ImmutableList<DisembodiedChunk> remoteChunks = remote.getChunks();
    ImmutableList<FileSystemChunk> localChunks = local.getChunks();

    logger.trace("planning update for file {}", remote.getPath());

    long offset = 0;
    for (int i = 0; i < remoteChunks.size(); i++) {
      DisembodiedChunk remoteChunk = remoteChunks.get(i);

      // Totals count every chunk, with download totals using compressed length, so the progress
      // models cover the whole file even when most of it is copied locally.
      statistics.totalInstallSizeBytes += remoteChunk.getLength();
      statistics.totalDownloadSizeBytes += remoteChunk.getCompressedLength();

      // Matching is by hash only, so a chunk may be copied from any position in the old file, and
      // identical chunks all copy from the first match.
      FileSystemChunk localChunk = findChunk(localChunks, remoteChunk);

      // local hit, we copy the chunk locally
      if (localChunk != null) {
        statistics.installedChunks++;
        statistics.installSizeBytes += localChunk.getLength();
        statistics.installationChunks++;
        statistics.localUpdateOperations.incrementAndGet();

        installOperations.add(new InstallOperation.LocalCopyOperation(remote, localChunk, offset, remoteChunk));

        // local miss, we schedule a download
      } else {
        statistics.downloadSizeBytes += remoteChunk.getCompressedLength();
        statistics.installSizeBytes += remoteChunk.getLength();
        statistics.installationChunks++;
        statistics.remoteUpdateOperations.incrementAndGet();

        installOperations.add(new InstallOperation.RemoteDownloadOperation(remote, offset, remoteChunk));
      }

      offset += remoteChunk.getLength();
    }

    // we streamline the operation list, removing unneccessary intermediate steps
    List<InstallOperation> streamlinedOperations = new ArrayList<>();
    InstallOperation previous = null;

    //noinspection ForLoopReplaceableByForEach
    for (Iterator<InstallOperation> i = installOperations.iterator(); i.hasNext(); ) {
      InstallOperation installOperation = i.next();

      if (previous == null) {
        previous = installOperation;
        streamlinedOperations.add(previous);
      } else if (previous.canExtendWith(installOperation)) {
        if (installOperation instanceof InstallOperation.RemoteDownloadOperation) {
          statistics.remoteUpdateOperations.decrementAndGet();
        } else {
          statistics.localUpdateOperations.decrementAndGet();
        }

        previous.extend(installOperation);
      } else {
        previous = installOperation;
        streamlinedOperations.add(previous);
      }
    }

    // Records the count before merging; the returned list may be shorter.
    statistics.streamingOperationsBeforePruning += installOperations.size();
    logger.trace("  file {} requires {} updates in order to represent remote file", remote.getPath(), streamlinedOperations.size());

    return streamlinedOperations;
  }

  /**
   * Resolves path against base and throws IOException unless its canonical form lies strictly
   * inside base. The separator appended to the prefix keeps /x/dlc2/f from passing for base
   * /x/dlc, and "../other/f" under /x/dlc canonicalizes to /x/other/f and is rejected. The
   * returned File is the uncanonicalized one.
   */
  private static File resolveInside(File base, String path) throws IOException {
    File resolved = new File(base, path);
    String basePath = base.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!resolved.getCanonicalPath().startsWith(prefix)) {
      throw new IOException("path outside of dlc directory: " + path);
    }
    return resolved;
  }

  /**
   * Linear scan returning the first chunk with an equal hash, or null when none matches.
   */
  private <T extends Chunk> T findChunk(ImmutableList<T> chunks, DisembodiedChunk match) {
    for (int i = 0; i < chunks.size(); i++) {
      T chunk = chunks.get(i);
      if (chunk.getHash().equals(match.getHash())) {
        return chunk;
      }
    }

    return null;
  }

  private void initialChecks() throws InterruptedException {
    // A NO_NET environment aborts before any state change is reported, which run reports as
    // UPDATE_NOT_POSSIBLE.
    if (environment == ChopsEnvironment.NO_NET) {
      throw new RuntimeException("environment denies network updates, refusing to run update.");
    }

    logger.trace("initializing update for {}", dlcs);
    callback.onStateChange(dlcs, UpdateCallback.UpdateState.ANALYZING_INSTALLATION);

    downloadCompleteDlcManifests();
    checkInterrupted();

    logger.trace("verified {} for install totaling {} with chained dlcs", getMainDlc(), dlcManifests.size());
  }

  /**
   * Downloads manifests from backend and stores them to this phase.
   */
  private void downloadCompleteDlcManifests() {
    ImmutableList.Builder<ChopsDlcManifest<DisembodiedChunk>> builder = ImmutableList.builder();
    // Iterates the keys in collection order, so index 0 of the resulting list belongs to the key
    // getMainDlc returns. A single missing manifest aborts the whole update and leaves the earlier
    // list in place.
    for (ChopsDlcKey key : dlcs) {
      logger.trace("Downloading dlc manifest {}", key);
      ChopsDlcManifest<DisembodiedChunk> manifest = manifestFetcherService.findManifest(key);
      if (manifest == null) {
        String message = "could not find required dlc manifest " + key + "from repo";
        throw new RuntimeException(message); // TODO - how is being thrown on i.e. python pc? should we instead wait?
      }
      builder.add(manifest);
    }

    dlcManifests = builder.build();
  }

  /**
   * Called by both progress models on each sample and directly by actualRun; callbacks are limited
   * to one per NANOS_IN_SEC interval. The download and install samples are merged into one
   * Progress using the weight 0.5f.
   */
  protected void reportSpeed() {
    long now = System.nanoTime();

    if (now - lastSpeedReportNanos > UpdateProgressSample.NANOS_IN_SEC) {
      lastSpeedReportNanos = now;

      Progress progress = new CombinedProgress(downloadUpdateModel.getReadySample(), installUpdateModel.getReadySample(), 0.5f);
      callback.onUpdateProgress(dlcs, progress);
    }
  }

  /**
   * For each manifest, only the directory named after that DLC is examined. Every regular file
   * found under it whose canonical path is not listed in the manifest is deleted. A file that no
   * longer exists is reported as a successful deletion.
   */
  private void removeLegacyFiles() {
    try {
      for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
        File[] filesInDlcDirectory = dlcDirectory.listFiles();
        if (filesInDlcDirectory != null) {
          // This loop variable shadows the dlcDirectory field and refers to one child directory of
          // it.
          for (File dlcDirectory : filesInDlcDirectory) {
            if (dlcDirectory.isDirectory() && isInDownloadSet(dlcDirectory, dlcManifest)) {
              Map<String, ChopsFile<DisembodiedChunk>> filesInDlc = flattenFileList(dlcDirectory, dlcManifest);
              List<File> filesOnDisk = flattenFileSystem(dlcDirectory, null);

              List<String> pathsOnDisk = flattenFileList(filesOnDisk);

              for (String pathOnDisk : pathsOnDisk) {
                if (filesInDlc.containsKey(pathOnDisk)) {
                  continue; // part of the DLC
                }
                File actualFile = new File(pathOnDisk);
                if (actualFile.exists() && !actualFile.delete()) {
                  callback.onLegacyFileDeleteFailed(dlcs, actualFile);
                } else {
                  callback.onLegacyFileDeleteSucceeded(dlcs, actualFile);
                }
              }
            }
          }
        }
      }
    } catch (IOException e) {
      // the state is not failed if the deletion fails
      logger.error("failed to delete legacy files", e);
    }
  }

  private void checkInstallation(boolean recheckIntegrity) {
    for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
      if (dlcManifest.getChopsFiles().isEmpty()) {
        continue;
      }

      File dlcDir = getTargetDirectory(dlcManifest.getDlcName());
      for (ChopsFile<? extends Chunk> file : dlcManifest.getChopsFiles()) {
        File dlcFile = new File(dlcDir, file.getPath());
        setFileLengthAndName(dlcFile, file);
      }
    }
  }

  /**
   * Describes the old file on disk purely from the installed manifest: offsets are running sums of
   * chunk lengths (lengths 100 and 50 give offsets 0 and 100), and hashes are taken from the
   * manifest without reading the file.
   */
  private List<FileSystemChunk> getChunksInDlcDirectory(ChopsFile<DisembodiedChunk> chopsFile,
      File actualFile) {
    List<FileSystemChunk> fsChunks = new ArrayList<>();
    long offset = 0;
    for (DisembodiedChunk chunk : chopsFile.getChunks()) {
      fsChunks.add(new FileSystemChunk(actualFile, offset, chunk.getLength(), chunk.getHash()));
      offset += chunk.getLength();
    }

    return fsChunks;
  }

  /**
   * If the canonical file name differs from the requested name, the file is first renamed to the
   * requested name, and a failed rename throws. The file is then opened for writing and shortened
   * to the manifest length if it is longer; shorter files are left as they are.
   */
  private void setFileLengthAndName(final File fileOnDisk, ChopsFile<? extends Chunk> file) {

    final long size = file.getLength();

    RandomAccessFile realFile = null;
    try {
      final File canonicalFile = fileOnDisk.getCanonicalFile();
      if (!canonicalFile.getName().equals(fileOnDisk.getName()) && !canonicalFile.renameTo(fileOnDisk)) {
        final String message = String.format(Locale.ROOT, "Could not rename file %s to %s, %s", fileOnDisk.getCanonicalFile(),
            fileOnDisk, fileOnDisk.exists() ? "file exists" : "file missing");
        logger.trace(message);
        throw new RuntimeException(message);
      }

      // Opening is tried up to 11 times with 100 ms pauses, about one second in all, before the
      // last exception is rethrown into the IOException handler below.
      int count = 10;
      while(true) {
        try {
          realFile = new RandomAccessFile(fileOnDisk, "rw");
          break;
        } catch (Exception e) {
          if (count-- == 0) {
            // Rethrow exception
            throw e;
          }
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      }

      // An IOException here is only logged, so a file that cannot be trimmed does not fail the
      // update.
      if (realFile.length() > size) {
        realFile.setLength(size);
      }
    } catch (IOException e) {
      logger.error("failed to trim file sizes", e);
    } finally {
      if (realFile != null) {
        try {
          realFile.close();
        } catch (IOException e) {
          logger.warn("Closing file", e);
        }
      }
    }
  }

  // TODO - refactor to it's if a chain two methods are needed at all
  private List<String> flattenFileList(List<File> filesOnDisk) throws IOException {
    List<String> paths = new ArrayList<>();

    for (File file : filesOnDisk) {
      paths.add(file.getCanonicalPath());
    }

    return paths;
  }

  /**
   * Recursively collects regular files into one shared list; a missing start path yields the list
   * unchanged, and unreadable directories are skipped.
   */
  private List<File> flattenFileSystem(File file, List<File> files) {
    if (files == null) {
      files = new ArrayList<>();
    }

    if (!file.exists()) {
      return files;
    }

    if (file.isDirectory()) {
      File[] childFiles = file.listFiles();
      if (childFiles != null) {
        for (File child : childFiles) {
          files = flattenFileSystem(child, files);
        }
      }
    } else {
      files.add(file);
    }

    return files;
  }

  /**
   * Keys are canonical paths so that spellings like dlc/a/../b.txt and dlc/b.txt match the same
   * manifest entry.
   */
  private Map<String, ChopsFile<DisembodiedChunk>> flattenFileList(File dlc,
      ChopsDlcManifest<DisembodiedChunk> dlcManifest) throws IOException {
    Map<String, ChopsFile<DisembodiedChunk>> files = new HashMap<>();

    for (ChopsFile<DisembodiedChunk> file : dlcManifest.getChopsFiles()) {
      String localFileSystemPath = new File(dlc, file.getPath()).getCanonicalPath();
      files.put(localFileSystemPath, file);
    }

    return files;
  }

  /**
   * Matches by exact directory name, so staging and -old directories with suffixes never match.
   */
  private boolean isInDownloadSet(File directory, ChopsDlcManifest<DisembodiedChunk> dlc) {
    return dlc.getDlcName().equals(directory.getName());
  }

  public ChopsDlcManifest<DisembodiedChunk> getDlc() {
    return getMainDlcManifest();
  }

  /**
   * Checks the interrupt flag without clearing it, and run maps the resulting exception to
   * CANCELLED.
   */
  void checkInterrupted() throws InterruptedException {
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedException("Thread death");
    }
  }

  /**
   * Takes the first key in iteration order; an empty key collection throws NoSuchElementException.
   */
  public ChopsDlcKey getMainDlc() {
    return dlcs.iterator().next();
  }
  public ChopsDlcManifest<DisembodiedChunk> getMainDlcManifest() {
    return dlcManifests.get(0);
  }

  /**
   * Null until actualRun has started planning.
   */
  public UpdatePhaseStatistics getStatistics() {
    return statistics;
  }

  /**
   * Counters filled during planning and passed to each operation at execution time; only the two
   * operation counts are atomic. toString leaves out the two total size fields.
   */
  public static class UpdatePhaseStatistics {
    public int previouslyDownloadedChunks;
    public int installationChunks;
    public int installedChunks;
    public long downloadSizeBytes;
    public long installSizeBytes;
    public int streamingOperationsBeforePruning;
    public int sortedUpdateOperations;
    public int updateOperationThreads;
    public final AtomicInteger localUpdateOperations = new AtomicInteger(0);
    public final AtomicInteger remoteUpdateOperations = new AtomicInteger(0);
    public int successfulUpdateOperations;
    public int failedUpdateOperations;
    public long totalDownloadSizeBytes;
    public long totalInstallSizeBytes;

    @Override public String toString() {
      return "UpdatePhaseStatistics{" +
          "previouslyDownloadedChunks=" + previouslyDownloadedChunks +
          ", installationChunks=" + installationChunks +
          ", installedChunks=" + installedChunks +
          ", downloadSizeBytes=" + downloadSizeBytes +
          ", installSizeBytes=" + installSizeBytes +
          ", streamingOperationsBeforePruning=" + streamingOperationsBeforePruning +
          ", sortedUpdateOperations=" + sortedUpdateOperations +
          ", updateOperationThreads=" + updateOperationThreads +
          ", localUpdateOperations=" + localUpdateOperations.get() +
          ", remoteUpdateOperations=" + remoteUpdateOperations.get() +
          ", successfulUpdateOperations=" + successfulUpdateOperations +
          ", failedUpdateOperations=" + failedUpdateOperations +
          '}';
    }
  }

  private static class NamePrinter {
    private final List<ChopsDlcManifest<DisembodiedChunk>> dlcs;

    public NamePrinter(List<ChopsDlcManifest<DisembodiedChunk>> dlcs) {
      this.dlcs = dlcs;
    }

    @Override public String toString() {
      StringBuilder sb = new StringBuilder();
      for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs) {
        sb.append(dlc.getKey()).append(' ');
      }
      return sb.toString();
    }
  }

  /**
   * Prefix used in the download plan trace message.
   */
  private static final String INDENT = "....";
  private static final String INDENT2 = INDENT + INDENT;
  private static final String INDENT3 = INDENT + INDENT + INDENT;

  private WeakHashMap<String, ChopsDlcManifest<DisembodiedChunk>> dlcManifestCache =
      new WeakHashMap<>();
}
