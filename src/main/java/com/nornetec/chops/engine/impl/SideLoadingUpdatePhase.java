/*
 * Installs side-loaded dlc packages. For each key it opens the outer zip named in the discovery
 * result, reads the named inner zip entry as a stream, and writes the entries that match the
 * manifest's files under the update root's dlc directory. Progress is counted in bytes against the
 * summed manifest file lengths. The manifests are stored only after every dlc has been streamed.
 * run releases the key locks in all cases, then reports the final state: COMPLETED, or the first
 * state and exception recorded by setError.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.DlcSideloadInfo;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.service.impl.FileSystemUpdateStateService;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CHOPS side-loading process. Side-loaded dlcs are zip packages on the disk that contain the dlc
 * files one level down, inside an inner zip package.
 */
public class SideLoadingUpdatePhase implements Runnable {
  private final Logger logger = LoggerFactory.getLogger(SideLoadingUpdatePhase.class);
  private final FileSystemUpdateStateService fileSystemUpdateService;
  private final UpdateCallback callback;
  /**
   * Must not be empty, because the constructor takes its first element as the main dlc.
   */
  private final ImmutableCollection<ChopsDlcKey> dlcs;
  private final ChopsDlcKey mainDlc;
  private final ChopsDlcManifest<DisembodiedChunk> mainDlcManifest;
  private final DiscoveryResult discoveryResult;
  /**
   * Stays null on success and is turned into COMPLETED after actualRun; setError fills it only if
   * still null, so the first error wins.
   */
  private UpdateCallback.UpdateState finalState;
  private Throwable finalException;

  public SideLoadingUpdatePhase(FileSystemUpdateStateService fileSystemUpdateStateService,
      UpdateCallback updateCallback, ImmutableCollection<ChopsDlcKey> dlcToDownload,
      DiscoveryResult discoveryResult) {
    Preconditions.checkNotNull(discoveryResult);
    this.discoveryResult = discoveryResult;
    fileSystemUpdateService = fileSystemUpdateStateService;
    this.callback = updateCallback;

    this.dlcs = dlcToDownload;
    // An empty key collection throws NoSuchElementException here, before any work starts.
    mainDlc = this.dlcs.iterator().next();
    mainDlcManifest = discoveryResult.getManifest(mainDlc);
  }

  public void run() {

    try {
      actualRun();
    } catch(Throwable t) {
      logger.error("Sideloading failed", t);
      setError(UpdateCallback.UpdateState.UPDATE_NOT_POSSIBLE, t);
    } finally {
      // Unlocking sits in finally so the locks for every key are released whether actualRun
      // returned or threw.
      LockingUtil.globalChopsUnlock(LockingUtil.getLocksForDlcKeys(dlcs));
    }

    // Final callbacks are guarded separately so a throwing callback is logged instead of escaping
    // run.
    try {
      if(finalState == null) {
        finalState = UpdateCallback.UpdateState.COMPLETED;
      }
      callback.onStateChange(dlcs, finalState);
      // onUpdateFailed gets the first exception recorded by setError.
      if(finalState != UpdateCallback.UpdateState.COMPLETED)
        callback.onUpdateFailed(dlcs, finalException);
    } catch(Throwable t) {
      logger.error("Final callbacks failed", t);
    }
  }

  /**
   * Records only the first failure: later calls keep the existing state and exception. The state
   * check rejects an error once COMPLETED has been set.
   */
  private void setError(UpdateCallback.UpdateState state, Throwable t) {
    Preconditions.checkArgument(state != UpdateCallback.UpdateState.COMPLETED);
    Preconditions.checkArgument(t != null);
    Preconditions.checkArgument(state != null);
    Preconditions.checkState(finalState != UpdateCallback.UpdateState.COMPLETED);
    if(finalState == null)
      finalState = state;
    if(finalException == null)
      finalException = t;
  }

  /**
   * Streams the files of each dlc from its side-loaded package to the dlc directory and then
   * stores the local manifests.
   *
   * @throws java.io.IOException
   */
  private void actualRun() throws IOException {
    // The two analysis states are reported back to back with no work between them; copying starts
    // at DOWNLOADING_AND_UPDATING.
    callback.onStateChange(dlcs, UpdateCallback.UpdateState.ANALYZING_INSTALLATION);
    callback.onStateChange(dlcs, UpdateCallback.UpdateState.ANALYZING_UPDATE_JOBS);
    callback.onStateChange(dlcs, UpdateCallback.UpdateState.DOWNLOADING_AND_UPDATING);

    // The total comes from the declared manifest lengths, not the zip sizes. For example, one dlc
    // with files of 100 and 50 bytes plus another with 30 bytes gives 180.
    long totalSize = 0L;
    for(ChopsDlcKey dlcKey : dlcs) {
      totalSize += calculateTotalSize(dlcKey);
    }

    // Each sample the model takes is forwarded to the callback, tagged with all keys.
    UpdateProgressModel updateProgressModel = new UpdateProgressModel(totalSize) {
      @Override
      protected void onSample() {
        callback.onUpdateProgress(dlcs, getReadySample());
      }
    };

    for(ChopsDlcKey dlcKey : dlcs) {
      runInternal(dlcKey, updateProgressModel);
    }

    // Manifests are stored only after all dlcs have been streamed, so an IOException in any
    // runInternal means no manifest is written.
    for(ChopsDlcKey dlcKey : dlcs) {
      writeManifest(dlcKey);
    }
  }

  private void writeManifest(ChopsDlcKey dlcKey) throws IOException {
    ChopsDlcManifest <DisembodiedChunk> dlc = discoveryResult.getManifest(dlcKey);

    fileSystemUpdateService.storeLocalDlcManifests(dlc);
  }

  private long calculateTotalSize(ChopsDlcKey dlcKey) {
    ChopsDlcManifest<DisembodiedChunk> dlc = discoveryResult.getManifest(dlcKey);
    long size = 0L;
    for(ChopsFile<DisembodiedChunk> chopsFile : dlc.getChopsFiles()) {
      size += chopsFile.getLength();
    }
    return size;
  }

  /**
   * Streams one dlc. The outer zip is opened first, then its inner entry is wrapped as a
   * ZipInputStream, and the matching entries are written to disk.
   */
  private void runInternal(ChopsDlcKey dlcKey, UpdateProgressModel updateProgressModel) throws IOException {
    DlcSideloadInfo info = discoveryResult.getSideloadableInfo(dlcKey);
    ChopsDlcManifest<DisembodiedChunk> dlc = discoveryResult.getManifest(dlcKey);

    // we have both the outer and the inner zips
    ZipFile outerZipFile = openZipFile(info.getOuterZipFileLocation());
    // If this throws, openInnerZip has already closed the outer zip; the try below has not started
    // yet, so its finally does not run.
    ZipInputStream innerZipZipStream = openInnerZip(outerZipFile, info.getInnerZipEntryName());

    Map<String, ChopsFile<DisembodiedChunk>> filesInDlc =
        createFileMap(dlc);

    // we assume that there's just one dlc in this inner zip
    try {
      // The exception is logged and rethrown. The finally block closes the inner stream and then
      // the outer file, logging close failures without rethrowing them.
      streamInnerZipIntoDisk(dlc, innerZipZipStream, filesInDlc, updateProgressModel);
    } catch(IOException e) {
      logger.error("failed to stream sideload dlc to disk", e);
      throw e;
    } finally {
      try {
        innerZipZipStream.close();
      } catch(IOException e) {
        logger.error("Closing inner zip stream", e);
      }
      try {
        outerZipFile.close();
      } catch(IOException e) {
        logger.error("Closing outer zip file", e);
      }
    }
  }

  private void streamInnerZipIntoDisk(ChopsDlcManifest<DisembodiedChunk> dlc,
      ZipInputStream innerZipZipStream,
      Map<String, ChopsFile<DisembodiedChunk>> filesInDlc,
      UpdateProgressModel updateProgressModel)
    throws IOException {
    ZipEntry entry;
    // getNextEntry positions the stream at the start of that entry's data. Entries that are not
    // read are skipped on the next call.
    while ((entry = innerZipZipStream.getNextEntry()) != null) {
      String entryName = entry.getName();
      logger.trace("installing entry {}", entryName);

      ChopsFile<DisembodiedChunk> chopsFile = filesInDlc.get(entryName);
      // Entries not named in the manifest are skipped, so the inner zip may hold extra files.
      if(chopsFile != null) {
        // For example, dlc "maps" with file path "a/b.bin" matches entry "maps/a/b.bin", which is
        // written to root + "/dlc/maps/a/b.bin".
        String localPath = fileSystemUpdateService.getUpdateFileRootPath() + "/dlc/" + entryName;
        write(localPath, innerZipZipStream, updateProgressModel);
      } else {
        logger.trace("extra file in zip {}, skipping", entryName);
      }
    }
  }

  /**
   * Keys every manifest file under "dlcName/path" and "/dlcName/path". If a path repeats, the
   * later file replaces the earlier one under both keys.
   */
  private Map<String, ChopsFile<DisembodiedChunk>> createFileMap(ChopsDlcManifest<DisembodiedChunk> dlc) {
    Map<String, ChopsFile<DisembodiedChunk>> filesInDlc = new HashMap<>();
    for(ChopsFile<DisembodiedChunk> dlcFile : dlc.getChopsFiles()) {
      // zip entries may name the file with or without a leading slash, so map both forms
      String path = dlc.getDlcName() + "/" + dlcFile.getPath();
      filesInDlc.put(path, dlcFile);
      filesInDlc.put("/" + path, dlcFile);
    }
    return filesInDlc;
  }

  private ZipInputStream openInnerZip(ZipFile outerZipFile, String innerZipEntryName) throws IOException {
    try {
      InputStream innerZipInputStream = outerZipFile.getInputStream(outerZipFile.getEntry(
          innerZipEntryName));
      return new ZipInputStream(innerZipInputStream);
    } catch(IOException e) {
      // The outer zip is closed before the exception is rethrown, because the caller only gets a
      // ZipFile back on success.
      logger.error("failed to open inner dlc package {}", innerZipEntryName, e);
      close(outerZipFile);
      try {
        outerZipFile.close();
      } catch(IOException e1) {
        e1.printStackTrace();
      }
      throw e;
    }
  }

  private void close(ZipFile zipFile) {
    try {
      zipFile.close();
    } catch(IOException e) {
      logger.error("failed to close zip file", e);
    }
  }

  private ZipFile openZipFile(File zipFileLocation) throws IOException {
    return new ZipFile(zipFileLocation);
  }

  /**
   * Deletes the outer package file if it exists. A failed delete is only logged.
   */
  private void removeSideloadingFile(ChopsDlcKey dlcKey) {
    DlcSideloadInfo info = discoveryResult.getSideloadableInfo(dlcKey);
    File file = info.getOuterZipFileLocation();
    if (file.exists()) {
      logger.trace("Removing sideload dlc {}", file);
      if (!file.delete()) {
        logger.error("Removing sideload dlc {} failed!", file);
      }
    }
  }

  /**
   * Creates missing parent folders and the file, then opens it with FileOutputStream, which
   * truncates existing content. Reading until -1 on a ZipInputStream stops at the end of the
   * current entry, not the whole archive.
   */
  private void write(String path, InputStream inputStream, UpdateProgressModel updateProgressModel) throws IOException {
    File file = new File(path);
    if(!file.exists()) {
      if(!file.getParentFile().exists()) {
        if(!file.getParentFile().mkdirs()) {
          throw new IOException("Could not create parent file for " + path);
        }
      }
      if(!file.createNewFile()) {
        throw new IOException("Could not create file for " + path);
      }
    }

    FileOutputStream fout = new FileOutputStream(file);
    int total = 0;

    try {
      // 64 KiB copy buffer.
      byte[] bytes = new byte[1024 * 64];
      int amount;

      while((amount = inputStream.read(bytes)) != -1) {
        total += amount;
        fout.write(bytes, 0, amount);
        // Progress is reported per chunk read, so the sample granularity follows the buffer size.
        updateProgressModel.onProcessedBytes(amount);
      }
      fout.flush();
    } finally {
      fout.close();
    }

    logger.trace("wrote {} bytes to {}", total, file.getAbsolutePath());
  }
}
