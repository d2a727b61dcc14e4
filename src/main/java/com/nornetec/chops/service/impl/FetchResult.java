package com.nornetec.chops.service.impl;

import com.nornetec.chops.model.Chunk;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A fetched and verified chunk: the requested chunk and its uncompressed bytes.
 */
public class FetchResult {
  private final Chunk chunk;
  private final byte[] bytes;

  public FetchResult(Chunk chunk, byte[] bytes) {
    this.chunk = chunk;
    this.bytes = bytes;
  }

  public Chunk getChunk() {
    return chunk;
  }

  public InputStream getByteStream() {
    // A new stream on each call, so the bytes can be read more than once; the array itself is kept
    // as given.
    return new ByteArrayInputStream(bytes);
  }
}
