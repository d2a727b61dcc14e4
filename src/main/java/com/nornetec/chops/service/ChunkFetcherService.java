/*
 * Fetches the given chunks into the supplied ChunkOutputStream and may throw InterruptedException.
 */
package com.nornetec.chops.service;

import com.nornetec.chops.model.Chunk;

import java.util.Collection;

public interface ChunkFetcherService {

  public abstract void fetchChunkStream(
          ChunkOutputStream chunkOutputStreams, Collection<? extends Chunk> chunksToDownload)
          throws InterruptedException;

}
