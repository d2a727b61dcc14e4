/*
 * Keeps update bookkeeping on disk under a root folder: per-key update-state JSON files, installed
 * dlc manifests and a product manifest in a dlc subfolder, and sideloadable packages found under a
 * second root. Installed manifests can be reloaded as stored or with each file's chunk list
 * recomputed from the files on disk. Sideloading first lists candidate .dlc files by name prefix;
 * each one is then opened as an outer zip whose package entries must each have a matching
 * signature entry before their two inner manifests are read. Long loops check the thread's
 * interrupt flag so a scan can be stopped part way.
 */
package com.nornetec.chops.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.util.ResourceUtil;
import com.nornetec.chops.engine.impl.UpdateStateModel;
import com.nornetec.chops.enginemodel.SideLoadablePackage;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.UpdateStateService;
import com.nornetec.chops.util.SignatureUtils;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemUpdateStateService implements UpdateStateService {

  /**
   * Name of the product manifest inside the dlc folder; it does not end in ".manifest", so the
   * installed-dlc listing never mistakes it for a dlc manifest.
   */
  private static final String PRODUCT_MANIFEST_FILE = "product-manifest";

  /**
   * Root for update-state JSON files; the dlc folder is created below it.
   */
  private final File fileRoot;
  /**
   * Folder searched, up to a fixed depth, for sideloadable .dlc files.
   */
  private final File sideLoadingRoot;

  private final ChunkHashService chunkHashService;
  private final JsonService jsonService;
  /**
   * Used only for update-state models; manifests go through jsonService instead.
   */
  private final ObjectMapper mapper = new ObjectMapper();

  private final static Logger logger =
        LoggerFactory.getLogger(FileSystemUpdateStateService.class);

  /**
   * Always fileRoot/dlc; holds "<name>.manifest" files and one installed folder per dlc name.
   */
  private final File dlcDirectory;

  /**
   * Always fileRoot/dlc/product-manifest.
   */
  private final File productManifestFile;

  public FileSystemUpdateStateService(
          final File fileRoot,
          final File sideloadingRoot,
          final JsonService jsonService,
          final ChunkHashService chunkHashService) {
    this.fileRoot = fileRoot;
    this.dlcDirectory = new File(fileRoot, "dlc");
    this.sideLoadingRoot = sideloadingRoot;
    this.jsonService = jsonService;
    this.chunkHashService = chunkHashService;
    this.productManifestFile = new File(dlcDirectory, PRODUCT_MANIFEST_FILE);
  }

  @Override
  public File getUpdateFileRootPath() {
    // Directory that holds the per-key update-state JSON files.
    return fileRoot;
  }

  @Override
  public UpdateStateModel getUpdateState(final ChopsDlcKey key) {
    // Starts from a fresh model for the key, so a missing, unreadable or unparsable state file
    // yields that default instead of null or an exception.
    UpdateStateModel model;
    model = new UpdateStateModel(key);
    try {
      // State files are named after the key, e.g. key name "base" maps to fileRoot/base.json, the
      // same path setUpdateState writes.
      final File file = new File(fileRoot, key.getName() + ".json");
      if (file.canRead()) {
        model = mapper.readValue(file, UpdateStateModel.class);
      }
    } catch (IOException e) {
      logger.warn("reading chops update model failed", e);
    }
    return model;
  }

  @Override
  public void storeLocalDlcManifests(ChopsDlcManifest<DisembodiedChunk> dlc) throws IOException {
    // The dlc folder must exist before the stream is opened, or FileOutputStream fails; the
    // manifest then replaces any earlier "<dlcName>.manifest".
    ensureDlcDir();
    try (FileOutputStream ostream = new FileOutputStream(getDlcManifestFile(dlc.getDlcName()))) {
      jsonService.writeChopsManifestAsJson(dlc, ostream);
    }
  }

  @Override
  public void storeLocalProductManifest(ChopsProductManifest manifest) throws IOException {
    // Overwrites the single product manifest; try-with-resources closes the stream even if
    // serialization fails.
    ensureDlcDir();
    try (FileOutputStream ostream = new FileOutputStream(productManifestFile)) {
      jsonService.writeChopsManifestAsJson(manifest, ostream);
    }
  }

  @Override
  public ChopsProductManifest loadLocalProductManifest() {
    // Returns null both when no manifest was stored and when reading or parsing fails, so callers
    // cannot tell the two apart.
    if (!productManifestFile.exists()) {
      return null;
    }

    FileInputStream json = null;
    try {
      json = new FileInputStream(productManifestFile);
      return jsonService.deserializeChopsProductManifest(json);
    } catch (Exception e) {
      logger.error("Error during deserializing of local product manifest", e);
      return null;
    } finally {
      if (json != null) {
        try {
          json.close();
        } catch (IOException e) {
        }
      }
    }
  }

  @Override
  public void removeLocalProductManifest() throws IOException {
    // Removing an absent manifest counts as success.
    if (!productManifestFile.exists()) {
      // nothing to do here, move along.
      return;
    }

    boolean success = productManifestFile.delete();
    if (!success) {
      // Failure surfaces as an unchecked exception rather than the declared IOException.
      throw new RuntimeException(
              "unable to remove local product manifest, "
                      + "cannot continue with installation");
    }
    logger.info("local product manifest removed successfully");
  }

  @Override
  public ChopsDlcManifest<DisembodiedChunk> getInstalledManifest(
          final String dlcName, boolean recheckIntegrity, File separateSourceDirectory) {

    try {
      // Returns null when no manifest is stored for the name; any failure below, including a file
      // path that resolves outside the dlc folder, is logged and also returns null.
      final File file = getDlcManifestFile(dlcName);
      if (!file.exists()) {
        return null;
      }

      // deserialize installed manifest
      ChopsDlcManifest<DisembodiedChunk> dlc;
      final FileInputStream json = new FileInputStream(file);
      try {
        dlc = jsonService.deserializeChopsDlcManifest(json);
      } finally {
        json.close();
      }

      // Chunks are recomputed only when asked or when reading from another folder; otherwise the
      // stored chunk lists are returned as they were written.
      if ((recheckIntegrity || separateSourceDirectory != null) && (dlc != null)) {
        /*
         * Compute file chunks for each file in the dlc.
         *
         * In other words, on-the-fly compute CHOPS signature of all files on disk.
         */
        File dlcDirectory = new File(this.dlcDirectory, dlc.getDlcName());
        // A separate source directory replaces the installed dlc folder as the place the files are
        // read from.
        if (separateSourceDirectory != null) {
          dlcDirectory = separateSourceDirectory;
        }
        for (final ChopsFile<DisembodiedChunk> chopFile : dlc.getChopsFiles()) {
          // Throws when the manifest path escapes the folder, e.g. "../other/file", which makes
          // the whole call return null.
          final File chopsFile = resolveInside(dlcDirectory, chopFile.getPath());
          ImmutableList.Builder<DisembodiedChunk> tmp = ImmutableList.builder();

          // A missing file keeps an empty chunk list, so it shows up as having no local data
          // rather than as an error.
          if (chopsFile.exists()) {
            // createChunks is really heavy operation.
            // It computes the chunk hashes off disk files per each file.
            ImmutableList<FileSystemChunk> chunks =
                    ScanFilesFromFolder.createChunks(chopsFile, chunkHashService);
            for (FileSystemChunk chunk : chunks) {
              tmp.add(new DisembodiedChunk(chunk));
            }
          }

          // Replaces the stored chunks in place, so the returned manifest describes the disk, not
          // what was recorded at install time.
          chopFile.setChunks(tmp.build());
        }
      }

      return dlc;

    } catch (Exception e) {
      logger.error("Error during reading local installed manifest for dlc file " + dlcName, e);
      return null;
    }
  }

  @Override
  public boolean checkInstalledManifest(final ChopsDlcManifest<DisembodiedChunk> dlc)
          throws IOException {
    // Checks, stopping at the first failure: the manifest file exists and is a file, the dlc
    // folder exists and is a directory, then every listed file exists, is a regular file and has
    // the recorded byte length; only lengths are compared, not content.
    String dlcName = dlc.getDlcName();
    File file = getDlcManifestFile(dlcName);
    if (!checkFileExists(dlcName, file) || !checkIsFile(dlcName, file)) {
      return false;
    }
    File dlcRoot = new File(dlcDirectory, dlcName);
    if (!checkFileExists(dlcName, dlcRoot) || !checkIsDirectory(dlcName, dlcRoot)) {
      return false;
    }
    for (ChopsFile<DisembodiedChunk> chopsFile : dlc.getChopsFiles()) {
      // Unlike in getInstalledManifest, an escaping path raises IOException to the caller instead
      // of returning false.
      File f = resolveInside(dlcRoot, chopsFile.getPath());
      if (!checkFileExists(dlcName, f) || !checkIsFile(dlcName, f)
              || !checkLength(dlcName, f, chopsFile.getLength())) {
        return false;
      }
    }
    return true;
  }

  private boolean checkLength(String dlcName, File file, long length) {
    // Compares the on-disk size with the manifest's recorded length; each failure is logged with
    // the dlc name.
    if (file.length() != length) {
      logger.error("checking {}: file {} is not of wrong length {} != {} bytes",
              dlcName, file.getAbsolutePath(), file.length(), length);
      return false;
    }
    return true;
  }

  private boolean checkIsDirectory(String dlcName, File file) {
    if (!file.isDirectory()) {
      logger.error("checking {}: file {} is not a directory", dlcName, file.getAbsolutePath());
      return false;
    }
    return true;
  }

  private boolean checkIsFile(String dlcName, File file) {
    if (!file.isFile()) {
      logger.error("checking {}: file {} is not a file", dlcName, file.getAbsolutePath());
      return false;
    }
    return true;
  }

  private boolean checkFileExists(String dlcName, File file) {
    if (!file.exists()) {
      logger.error("checking {}: file {} is missing", dlcName, file.getAbsolutePath());
      return false;
    }
    return true;
  }

  private List<String> getInstalledDlcNames() {
    // Creates the dlc folder on first use, so the listing below sees an empty folder rather than a
    // missing one.
    ensureDlcDir();
    List<String> matches = new ArrayList<>();
    File[] files = dlcDirectory.listFiles();
    if (files != null) {
      for (final File file : files) {
        String name = file.getName();
        // Strips the suffix, e.g. "maps.manifest" gives "maps"; "product-manifest" and other files
        // are skipped.
        if (name.endsWith(".manifest")) {
          matches.add(name.substring(0, name.length() - ".manifest".length()));
        }
      }
    }
    return matches;
  }

  @Override
  public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getInstalledManifests()
          throws IOException {
    final ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder =
            new ImmutableMap.Builder<>();
    for (final String dlcName : getInstalledDlcNames()) {
      // Loads without recomputing chunks; manifests that fail to read come back null and are left
      // out.
      final ChopsDlcManifest<DisembodiedChunk> localManifest =
              getInstalledManifest(dlcName, false, null);
      if (localManifest != null) {
        // ImmutableMap.Builder.build throws if two manifests report equal keys.
        builder.put(localManifest.getKey(), localManifest);
      }
    }

    return builder.build();
  }

  @Override
  public ImmutableList<SideLoadablePackage> getSideLoadablePackages(
          ImmutableList<File> possibleSideloadables,
          UpdateProgressModel sideloadUpdateModel,
          ChopsProductManifestKey productManifest
  ) throws InterruptedException {

    // Without the sideloading root there is nothing to verify, and the progress model is not
    // touched.
    if (!sideLoadingRoot.exists()) {
      logger.trace("Sideloadable package root {} does not exist", sideLoadingRoot);
      return ImmutableList.of();
    }

    ImmutableList.Builder<SideLoadablePackage> resultBuilder = new ImmutableList.Builder<>();
    for (File file : possibleSideloadables) {
      // Checked once per candidate so an interrupted scan stops between files.
      checkInterrupt();

      // Returns an empty list for any candidate that is not a valid signed package, so bad files
      // are skipped rather than failing the whole scan.
      List<SideLoadablePackage> sideLoadablePackages =
              verifyNornetecPackage(file, sideloadUpdateModel);
      if (sideLoadablePackages.size() > 0) {
        logger.trace("accepted as Nornetec package ({})", file.getAbsolutePath());
        resultBuilder.addAll(sideLoadablePackages);
      } else {
        logger.trace("rejected as Nornetec package ({})", file.getAbsolutePath());
      }
    }

    ImmutableList<SideLoadablePackage> result = resultBuilder.build();
    logger.debug("Sideloadable packages found {}", result);
    return result;
  }

  @Override
  public ImmutableList<File> getSideLoadableFiles(ChopsProductManifestKey productManifest) {
    // Only lists candidates by name; nothing is opened or verified here.
    if (!sideLoadingRoot.exists()) {
      logger.trace("Sideloadable package root {} does not exist", sideLoadingRoot);
      return ImmutableList.of();
    }

    ImmutableList.Builder<File> resultBuilder = new ImmutableList.Builder<>();
    String filePackageName = productManifest.getFilePackageName();
    // Level 0 is the sideloading root and the limit is 5, so files in the root and in folders up
    // to four levels below it are searched.
    recursiveSearch(filePackageName, resultBuilder, sideLoadingRoot, 0, 5);

    ImmutableList<File> results = resultBuilder.build();
    return results;
  }

  private static final void recursiveSearch(
          String fileNamePrefix,
          ImmutableList.Builder<File> resultBuilder,
          File directory,
          final int level,
          final int limit) {
    // With level 0 and limit 5, a folder reached at level 5 returns at once, which bounds the
    // recursion on deep or looping trees.
    if (level >= limit) { // limits the recursion depth
      return;
    }

    logger.trace("searching prefix {} of sideloading files from {}",
            fileNamePrefix, directory.getAbsolutePath());

    File[] files = directory.listFiles();
    // listFiles returns null for an unreadable path or a non-directory, which is treated like an
    // empty folder.
    if ((files == null) || files.length == 0) {
      return;
    }

    for (File file : files) {
      if (file.isDirectory()) {
        recursiveSearch(fileNamePrefix, resultBuilder, file, level + 1, limit);
      } else {
        String fileName = file.getName();
        // Matches names like "<prefix>_something.dlc"; both the prefix and the ".dlc" suffix are
        // required.
        if (fileName.startsWith(fileNamePrefix) && fileName.endsWith(".dlc")) {
          logger.trace("found sideloading file {}", file.getAbsolutePath());
          resultBuilder.add(file);
        }
      }
    }
  }


  private void checkInterrupt() throws InterruptedException {
    // Reads the flag without clearing it, so callers higher up still see the thread as
    // interrupted.
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedException("Thread death");
    }
  }

  private ImmutableList<SideLoadablePackage> verifyNornetecPackage(
          final File outerZipFileLocation,
          UpdateProgressModel sideloadUpdateModel
  ) throws InterruptedException {
    ZipFile outerZipFile = null;
    try {
      logger.trace("Path of outerZipFile {}", outerZipFileLocation.getAbsolutePath());
      // The candidate must open as a zip; a file that does not raises an exception and is rejected
      // by the catch below.
      outerZipFile = new ZipFile(outerZipFileLocation);

      final PackageEntriesInZip packageEntries = getPackageEntries(outerZipFile);
      // An outer zip with no package entries is treated as not a package, and the remaining
      // progress is marked done.
      if (packageEntries.entriesByBaseName.size() == 0) {
        logger.warn("No dlc entries found inside {}", outerZipFileLocation);
        sideloadUpdateModel.completeRemaining();
        return ImmutableList.of(); // gracefully give up.
      }

      // Requires exactly one signature entry per package base name and no extra signatures.
      if (!verifyPackageEntriesHaveSignatures(packageEntries)) {
        logger.warn("zip contained inconsistent sets of package files {} and signature files {}",
                packageEntries.entriesByBaseName.keySet(), packageEntries.sigEntriesByBaseName.keySet());
        sideloadUpdateModel.completeRemaining();
        return ImmutableList.of(); // gracefully give up.
      }

      logger.trace("verifying entries of {}, entries: {}",
              outerZipFileLocation.getAbsolutePath(), packageEntries.entriesByBaseName.keySet());

      return verifyInnerZipsAndGetPackages(
              outerZipFileLocation, outerZipFile, packageEntries, sideloadUpdateModel);
    } catch (InterruptedException ie) {
      // Rethrown before the generic catch so interruption is not swallowed as a rejected package.
      throw ie;
    } catch (Exception ex) {
      // exceptions just indicate the tested zip file is not a desired sort of package,
      // this isn't an error as such.
      logger.warn("outerZipFileLocation {} was not a Nornetec software package",
              outerZipFileLocation.getAbsolutePath(), ex);
      // Everything else, including a failed signature or missing inner manifests, rejects the
      // whole outer zip.
      return ImmutableList.of(); // gracefully give up.
    } finally {
      if (outerZipFile != null) {
        try {
          outerZipFile.close();
        } catch (IOException e) {
          // can't do much more about this.
          logger.warn("Closing outerZipFile", e);
        }
      }
    }
  }

  private boolean verifyPackageEntriesHaveSignatures(PackageEntriesInZip packageEntries) {
    // Set equality: packages {a, b} with signatures {a} fails, as does {a} with {a, b}.
    return packageEntries.entriesByBaseName.keySet()
            .equals(packageEntries.sigEntriesByBaseName.keySet());
  }

  private PackageEntriesInZip getPackageEntries(ZipFile zip) throws InterruptedException {
    ImmutableMap.Builder<String, ZipEntry> entriesByBaseNameBuilder = ImmutableMap.builder();
    ImmutableMap.Builder<String, ZipEntry> sigEntriesByBaseNameBuilder = ImmutableMap.builder();
    // Materialized so the loop can check for interruption between entries.
    ArrayList<? extends ZipEntry> zipEntries = Collections.list(zip.entries());
    for (ZipEntry entry : zipEntries) {
      checkInterrupt();

      String entryName = entry.getName();

      // "x.fmpkg.sha" does not end with ".fmpkg", so the two branches never overlap; both
      // "x.fmpkg" and "x.fmpkg.sha" map to base name "x".
      if (entryName.endsWith(".fmpkg")) {
        String pkgBaseName = entryName.substring(0, entryName.length() - ".fmpkg".length());
        entriesByBaseNameBuilder.put(pkgBaseName, entry);
      } else if (entryName.endsWith(".fmpkg.sha")) {
        String pkgBaseName = entryName.substring(0, entryName.length() - ".fmpkg.sha".length());
        sigEntriesByBaseNameBuilder.put(pkgBaseName, entry);
      } else {
        // Any other entry, including a directory entry, rejects the whole outer zip through
        // verifyNornetecPackage's catch.
        throw new IllegalArgumentException(
                "zip contained unknown files " + entryName + ", refusing to load package");
      }
    }

    // ImmutableMap.Builder.build throws if two entries share a base name, which also rejects the
    // zip.
    PackageEntriesInZip packageEntries = new PackageEntriesInZip(
            entriesByBaseNameBuilder.build(),
            sigEntriesByBaseNameBuilder.build());
    return packageEntries;
  }

  private ImmutableList<SideLoadablePackage> verifyInnerZipsAndGetPackages(
          File outerZipFileLocation,
          ZipFile outerZip,
          PackageEntriesInZip packageEntriesInZip,
          UpdateProgressModel sideloadUpdateModel
  ) throws InterruptedException, IOException {
    ImmutableList.Builder<SideLoadablePackage> results = ImmutableList.builder();

    for (Map.Entry<String, ZipEntry> packageEntryPair : packageEntriesInZip.entriesByBaseName
            .entrySet()) {
      checkInterrupt();
      ZipEntry innerZipPackageEntry = packageEntryPair.getValue();
      String baseName = packageEntryPair.getKey();

      // Never null here, because the key sets were checked for equality beforehand.
      ZipEntry signatureZipEntry = packageEntriesInZip.sigEntriesByBaseName.get(baseName);
      // Don't verify further if this entry is not signed.
      if (!verifyInnerZipSignatureOk(
              outerZip, signatureZipEntry, innerZipPackageEntry, sideloadUpdateModel)) {
        // A single bad signature discards every package in this outer zip, not just this entry.
        // The exception is logged by verifyNornetecPackage, which then returns an empty list.
        throw new IllegalArgumentException(String.format(
            Locale.ROOT,
            "Entry %s of package %s failed signature check. Skipping whole package.",
            innerZipPackageEntry.getName(),
            outerZipFileLocation));
      }

      // Only reached after this entry's signature passed; entries are signature-checked and read
      // one after another.
      SideLoadablePackage sideloadablePackage =
              getSideloadablePackage(
                  outerZipFileLocation,
                  outerZip,
                  innerZipPackageEntry);
      results.add(sideloadablePackage);
    }

    return results.build();
  }

  private SideLoadablePackage getSideloadablePackage(
          File outerZipFileLocation, ZipFile outerZip, ZipEntry innerZipPackageEntry)
          throws IOException, InterruptedException {
    // The inner package is read as a nested zip stream straight from the outer zip, without being
    // extracted to disk.
    BufferedInputStream bin = new BufferedInputStream(outerZip.getInputStream(innerZipPackageEntry));
    ZipInputStream zipStream = new ZipInputStream(bin);

    ChopsDlcManifest<DisembodiedChunk> dlcManifest = null;
    ChopsProductManifest productManifest = null;
    try {
      ZipEntry entry;
      // Reads entries until both manifests have been seen; any other entry before that is skipped,
      // since getNextEntry moves past its remaining data.
      while ((entry = zipStream.getNextEntry()) != null) {
        checkInterrupt();
        String entryName = entry.getName();
        if (entryName.equals("dlc.manifest")) {
          // wrap keeps the JSON reader from closing the zip stream, which the loop still needs for
          // later entries.
          dlcManifest = jsonService.deserializeChopsDlcManifest(wrap(zipStream));
        } else if (entryName.equals("product.manifest")) {
          productManifest = jsonService.deserializeChopsProductManifest(wrap(zipStream));
        } else {
          logger.warn("Dlc inner outerZip {} is not in optimal order."
              + " Manifests should be first entries.", outerZip.getName());
        }

        // Stops as soon as both are found, so data entries after the manifests are never read.
        if ((dlcManifest != null) && (productManifest != null)) {
          break;
        }
      }

      // Both manifests are required; the exception makes verifyNornetecPackage reject the whole
      // outer zip.
      if ((dlcManifest == null) || (productManifest == null)) {
        throw new IllegalArgumentException("Inner zip " + innerZipPackageEntry.getName()
                + " did not contain required manifest entries");
      }
    } finally {
      // Closing in the finally block frees the entry stream on every path, including interruption
      // and bad JSON.
      zipStream.close();
      bin.close();
    }

    SideLoadablePackage sideloadablePackage =
            new SideLoadablePackage(
                    outerZipFileLocation,
                    innerZipPackageEntry.getName(),
                    dlcManifest,
                    productManifest);
    return sideloadablePackage;
  }

  private boolean verifyInnerZipSignatureOk(
          ZipFile outerZip,
          ZipEntry signatureZipEntry,
          ZipEntry innerZipZipEntry,
          UpdateProgressModel sideloadUpdateProgressModel
  ) throws IOException {
    // Both entry streams are opened before the try block that closes them.
    final InputStream hashStream = outerZip.getInputStream(signatureZipEntry);
    final InputStream dataStream = outerZip.getInputStream(innerZipZipEntry);

    logger.trace("verifying signature of {} against {}",
            innerZipZipEntry.getName(), signatureZipEntry.getName());
    try {
      final PublicKey publicKey =
              SignatureUtils.getPublicKey(ResourceUtil.getByteSource("/sideload-verify.der"));
      // The progress model is passed through so that signature checking can report progress.
      return SignatureUtils.verify(publicKey, dataStream, hashStream, sideloadUpdateProgressModel);
    } finally {
      dataStream.close();
      hashStream.close();
    }
  }

  private InputStream wrap(final ZipInputStream zipStream) throws IOException {
    // The anonymous stream does not override close, and InputStream.close does nothing, so closing
    // this wrapper leaves the zip stream open for the next entry.
    return new InputStream() {
      @Override
      public int read(byte[] b) throws IOException {
        // Each read goes straight to the current zip entry and returns -1 at the entry's end, not
        // the end of the zip.
        return zipStream.read(b);
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        return zipStream.read(b, off, len);
      }

      @Override public int available() throws IOException {
        return zipStream.available();
      }

      /**
       * Read.
       *
       * @return the int
       * @throws IOException Signals that an I/O exception has occurred.
       * @see java.io.InputStream#read()
       */
      @Override
      public int read() throws IOException {
        return zipStream.read();
      }
    };
  }

  @Override
  public void setUpdateState(final UpdateStateModel updateStateModel) {
    try {
      // Same path as getUpdateState reads: fileRoot/<key name>.json.
      final File file = new File(fileRoot, updateStateModel.getKey().getName() + ".json");
      if (!file.exists()) {
        // Missing parent folders are created first; a folder or file that cannot be created raises
        // an IOException, which is caught and logged below.
        if (!file.getParentFile().exists()
                && !file.getParentFile().mkdirs()) {
          throw new IOException("could not create a directory " + file.getParentFile()
                  .getAbsolutePath());
        }
        if (!file.createNewFile()) {
          throw new IOException("could not create a new file " + file.getAbsolutePath());
        }
      }
      mapper.writeValue(file, updateStateModel);
    } catch (Exception e) {
      // Store failures are only logged; callers are not told that the state was not saved.
      logger.warn("storing chops update model failed", e);
    }
  }

  @Override
  public void fillChunkSets(final Set<FileSystemChunk> whatWeHave,
                            final File sourceDirectory,
                            final ChopsDlcManifest<? extends Chunk> dlc) {
    // Local data is read from the given source directory when present, otherwise from the
    // installed folder for the dlc.
    final File currentDlc = sourceDirectory != null
            ? sourceDirectory
            : new File(dlcDirectory, dlc.getDlcName());
    for (final ChopsFile<? extends Chunk> chopFile : dlc.getChopsFiles()) {
      // Each file is handled on its own; a failure in one file does not stop the others.
      fillChunkSetsForFile(currentDlc, whatWeHave, chopFile);
    }
  }

  /**
   * Hashes the local file in the byte ranges laid out by the manifest's chunks and adds each range
   * found on disk to the set; returns false on a resolve or read failure.
   */
  private boolean fillChunkSetsForFile(final File currentDlc,
                                       final Set<FileSystemChunk> whatWeHave,
                                       final ChopsFile<? extends Chunk> chopFile) {
    final File currentFile;
    try {
      currentFile = resolveInside(currentDlc, chopFile.getPath());
    } catch (IOException e) {
      logger.error("could not resolve local file", e);
      return false;
    }

    InputStream fin = null;
    try {
      // An unreadable file leaves fin null, so no chunks are added for it but the method still
      // returns true.
      if (currentFile.canRead()) {
        try {
          fin = new FileInputStream(currentFile);
        } catch (FileNotFoundException e) {
          logger.warn("failed to create stream to file", e);
        }
      }
      final long localFileLength = currentFile.length();
      // Offset follows the manifest layout, moving by each chunk's length whether or not that
      // chunk was read.
      long offset = 0;

      for (final Chunk remoteChunk : chopFile.getChunks()) {
        final byte[] data;
        final int length = remoteChunk.getLength();
        try {
          // Offsets only grow, so once a chunk would run past the end of the local file, every
          // later one does too; the stream is never read out of step with the offset. For example,
          // a 10-byte file with chunks of 4, 4 and 4 bytes yields ranges 0-4 and 4-8, and the
          // third (8-12) is skipped.
          if (fin != null
                  && localFileLength >= offset + remoteChunk.getLength()) {
            data = new byte[length];
            // ByteStreams.read returns fewer bytes than asked only at end of stream, e.g. when the
            // file shrank after its length was taken.
            final int read = ByteStreams.read(fin, data, 0, data.length);
            if (read != data.length) {
              logger.error("could not fully read local file (file: {} bytes read/wanted)",
                      chopFile.getPath(), read, length);
              return false;
            }


            final FileSystemChunk localChunk =
                    new FileSystemChunk(currentFile, offset, length, chunkHashService.getHash(data));
            whatWeHave.add(localChunk);
          }
        } catch (IOException e) {
          logger.error("could not read local file", e);
          return false;
        }
        // Advances even for skipped chunks so later offsets stay aligned with the manifest.
        offset += length;
      }
    } finally {
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException e) {
          logger.warn("failed to close file input stream", e);
        }
      }
    }
    return true;
  }

  private File getDlcManifestFile(String dlcName) {
    // E.g. "maps" gives fileRoot/dlc/maps.manifest, the suffix that getInstalledDlcNames strips.
    return new File(dlcDirectory, dlcName + ".manifest");
  }

  private static File resolveInside(File base, String path) throws IOException {
    // Canonical forms resolve ".." and symbolic links before the prefix test, e.g. base /r/dlc/a
    // with path "../b" becomes /r/dlc/b, which is not under /r/dlc/a, so it throws.
    final File file = new File(base, path);
    final File canonicalBase = base.getCanonicalFile();
    // Path.startsWith compares whole name elements, so /r/dlc/ab does not count as inside
    // /r/dlc/a.
    if (!file.getCanonicalFile().toPath().startsWith(canonicalBase.toPath())) {
      throw new IOException("path " + path + " is outside of " + canonicalBase.getAbsolutePath());
    }
    return file;
  }

  private void ensureDlcDir() {
    // mkdir creates only the last level, so fileRoot must already exist.
    if (!dlcDirectory.exists() && !dlcDirectory.mkdir()) {
      throw new RuntimeException("could not create folder " + dlcDirectory.getAbsolutePath());
    }
  }

  public ChunkHashService getChunkHashService() {
    return chunkHashService;
  }




}
