/*
 * Computes SHA-256 chunk hashes with Guava, over a byte array, over a prefix of one, or over a
 * whole file read from disk.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * Chunk hashes are SHA-256 (ChopsConstants.CHUNK_HASH_ALGORITHM) of the raw, uncompressed bytes.
 */
public class ChunkHashServiceImpl implements ChunkHashService {

  @Override
  public ChunkHash getHash(byte[] buffer) {
    return getHash(buffer, buffer.length);
  }

  @Override
  public ChunkHash getHash(byte[] buffer, int maxBytes) {
    // Never reads past the buffer: a 10-byte buffer with maxBytes 4 hashes bytes 0 to 3, and with
    // maxBytes 100 it hashes all 10.
    return new ChunkHash(Hashing.sha256().hashBytes(buffer, 0, Math.min(maxBytes, buffer.length)));
  }

  @Override
  public ChunkHash getHash(File file) {
    try {
      return new ChunkHash(Files.asByteSource(file).hash(Hashing.sha256()));
    } catch (IOException e) {
      // Turns the checked IOException into an unchecked one that names the file's absolute path.
      throw new RuntimeException("could not hash file " + file.getAbsolutePath(), e);
    }
  }
}
