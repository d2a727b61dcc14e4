package com.nornetec.chops.service;

import com.nornetec.chops.values.ChunkHash;

import java.io.File;

/**
 * Hash service to calculate chunk hashes.
 */
public interface ChunkHashService {

  /**
   * Get chunk hash from buffer
   *
   * @param buffer buffer to calculate hash from.
   * @return calculated hash
   */
  public ChunkHash getHash(byte[] buffer);

  /**
   * Get chunk hash from buffer with maximum bytes to hash.
   *
   * @param buffer   buffer to calculate hash from.
   * @param maxBytes maximum bytes to hash.
   * @return calculated hash
   */
  public ChunkHash getHash(byte[] buffer, int maxBytes);

  /**
   * Hashes the whole content of a file.
   */
  public ChunkHash getHash(File file);

}
