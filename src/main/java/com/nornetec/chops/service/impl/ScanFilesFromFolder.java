/*
 * Builds a DLC manifest from every file under a folder, optionally skipping files that also appear
 * under a second tree. For each file it records a SHA-256 hash, a base64 SHA-512 checksum, a path
 * relative to the input folder and a list of chunks. Chunks follow the inner layout of files that
 * DatFileUtils can read; other files are split into consecutive blocks of up to 128 KiB. All files
 * go into one manifest held in a field, so repeated doScan calls keep appending to it.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.util.FileUtil;
import com.nornetec.chops.values.ChunkHash;
import com.nornetec.fileformats.DatFile;
import com.nornetec.fileformats.DatFileUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans all files from a folder and creates a chops dlc manifest based on it
 */
public class ScanFilesFromFolder {
  private static final Logger log = LoggerFactory.getLogger(ScanFilesFromFolder.class);
  public static final int DEFAULT_CHUNK_SIZE = 128 * 1024;
  private static final String DLC_PATH = "dlc";
  private final java.io.File inputFolder;
  private final ChopsDlcManifest<FileSystemChunk> result;
  private final ChunkHashService chunkHashService;

  public ScanFilesFromFolder(ChunkHashService chunkHashService,
                             ChopsDlcManifest<? extends Chunk> templateDlc,
                             java.io.File inputFolder) {
    this.inputFolder = inputFolder;
    this.chunkHashService = chunkHashService;
    Preconditions.checkNotNull(inputFolder);
    Preconditions.checkArgument(templateDlc.getChopsFiles().size() == 0,
                                "The DLC object should not have files yet");
    result = new ChopsDlcManifest<>(templateDlc);
  }

  public ChopsDlcManifest<FileSystemChunk> doScan(boolean isMainProgramDlc,
                                                  File chopsPath) {
    ArrayList<File> files = listFileTree(inputFolder);
    ArrayList<File> chopsFiles = new ArrayList<>();
    // With no chopsPath the exclusion list stays empty, so nothing is skipped even for the main
    // program DLC.
    if (chopsPath != null) {
      chopsFiles = listFileTree(
        Paths.get(chopsPath.getAbsolutePath()).toFile());
    }
    for (File file : files) {
      if (!isMainProgramDlc) {
        addFile(file);
      } else {
        // File.equals compares path strings, so a file is skipped only when both listings spell
        // its path the same way. The chopsPath tree is listed from its absolute form.
        if (!chopsFiles.contains(file)) {
          addFile(file);
        }
      }
    }
    return result;
  }

  /**
   * Creates a chops file and adds chunks for it from disk
   */
  private void addFile(File file) {
    ChopsFile<FileSystemChunk> chopsFile = new ChopsFile<>();
    try {
      // Hashing reads the whole file, once for each digest, and an I/O error ends the scan with an
      // unchecked exception naming the file.
      HashCode hash = Files.hash(file, Hashing.sha256());
      HashCode hash512 = Files.hash(file, Hashing.sha512());
      chopsFile.setChecksum(BaseEncoding.base64().encode(hash512.asBytes()));
      chopsFile.setHash(new ChunkHash(hash));
    } catch (IOException e) {
      throw new RuntimeException("could not calculate hash for file " + file.getAbsolutePath(), e);
    }
    // This should always be relative to the chops dlc folder
    String path = FileUtil.getNormalizedPathWithoutPrefix(inputFolder, file);
    chopsFile.setPath(path);
    chopsFile.addChunks(createChunks(file, chunkHashService));
    result.addFile(chopsFile);
  }

  public static ImmutableList<FileSystemChunk> createChunks(
    File file, ChunkHashService hashService) {
    ImmutableList.Builder<FileSystemChunk> chunks = ImmutableList.builder();
    // When no DatFile is returned, the null default sends the file to the plain block split below.
    DatFile datFile = DatFileUtils.readDatFileOr(file.getPath(), null);
    if (datFile != null) {
      Range<Long> headerRange = datFile.getHeaderRange();
      // Chunking the header range first and then each inner file's range keeps each chunk inside a
      // single region.
      generateChunksForRange(chunks, file, headerRange, hashService);
      for (Path name : datFile.getFiles()) {
        Range<Long> range = datFile.getFileRange(name);
        generateChunksForRange(chunks, file, range, hashService);
      }
    } else {
      FileInputStream inputStream = null;
      try {
        inputStream = new FileInputStream(file);
        byte[] bytes = new byte[DEFAULT_CHUNK_SIZE];
        long offset = 0;
        int read;
        do {
          read = inputStream.read(bytes);
          // A read may fill less than the buffer, so each chunk takes the actual count and only
          // that prefix is hashed, and an empty file yields no chunks. For example, a 300 KiB file
          // read in full blocks gives chunks at 0, 131072 and 262144, the last one 45056 bytes
          // long.
          if (read > 0) {
            FileSystemChunk chunk =
              new FileSystemChunk(file, offset, read,
                                  hashService.getHash(bytes, read));
            chunks.add(chunk);
          }
          offset += read;
        } while (read > 0);
      } catch (IOException e) {
        throw new RuntimeException("Reading file " + file);
      } finally {
        FileUtil.closeFileInputStream(inputStream);
      }
    }
    return chunks.build();
  }

  private static void generateChunksForRange(ImmutableList.Builder<FileSystemChunk> chunks,
                                             File file, Range<Long> fileRange,
                                             ChunkHashService hashService) {
    // The range is treated as half-open, from the lower endpoint with length equal to upper minus
    // lower. Both endpoints must be bounded, and the end must fit in int.
    long offset = fileRange.lowerEndpoint();
    int length = (int) (fileRange.upperEndpoint() - offset);
    // Each range opens its own stream and skips to its start, so it does not depend on where
    // another range stopped reading.
    try (InputStream inputStream = new FileInputStream(file)) {
      if (inputStream.skip(offset) != offset) {
        throw new RuntimeException("unable to seek start position");
      }
      long chunkSize = DEFAULT_CHUNK_SIZE;
      for (long chunkStart = offset; chunkStart < offset + length; chunkStart += chunkSize) {
        // The last chunk is cut at the range end. For example, range [100, 300000) gives chunks at
        // 100 and 131172 of 131072 bytes each, then one at 262244 of 37756 bytes.
        int chunkEnd = (int) Math.min(chunkStart + chunkSize, fileRange.upperEndpoint());
        int chunkLen = (int) (chunkEnd - chunkStart);
        byte[] fileData = new byte[chunkLen];
        ByteStreams.readFully(inputStream, fileData);
        FileSystemChunk chunk =
          new FileSystemChunk(file, chunkStart, chunkLen,
                              hashService.getHash(fileData));
        chunks.add(chunk);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Get all file from directory (and subdirectories)
   *
   * @param dir   A directory containing files
   * @return A list containing all files in given directory (and subdirectories)
   */
  public static ArrayList<java.io.File> listFileTree(java.io.File dir) {
    ArrayList<java.io.File> fileTree = new ArrayList<>();
    // listFiles gives null when dir is not a readable directory, and that yields an empty list.
    // The order follows listFiles and is not sorted.
    java.io.File[] files = dir.listFiles();
    if (files != null) {
      for (java.io.File entry : files) {
        if (entry.isFile()) fileTree.add(entry);
        else fileTree.addAll(listFileTree(entry));
      }
    }
    return fileTree;
  }
}
