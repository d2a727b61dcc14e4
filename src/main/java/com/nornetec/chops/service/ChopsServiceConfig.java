/*
 * Supplies the settings that chops services read, such as base URLs, cache lifetime and
 * environment. JsonService reads getStrictJson to decide whether unknown JSON properties make
 * deserialization fail.
 */
package com.nornetec.chops.service;

import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.service.impl.ChunkFetcher;
import com.nornetec.chops.types.ChopsEnvironment;

import java.util.concurrent.TimeUnit;

public interface ChopsServiceConfig {

  public abstract String getCloudfrontChunksBaseUrl();

  public abstract String getCloudfrontManifestsBaseUrl();

  public abstract long getCacheTtlMs();

  public abstract boolean getStrictJson();

  public abstract String getCloudfrontDistributionId();

  public abstract ChopsEnvironment getEnvironment();

  /**
   * Factory for the ChunkFetcher; it receives the hash service, output stream, thread and retry
   * limits, and an initial priority chunk.
   */
  public abstract ChunkFetcher createChunkFetcher(ChunkHashService chunkHashService,
                                                  ChunkOutputStream chunkOutputStream, int maxThreads, Chunk
                                                      initialPriorityChunk,
                                                  int maxRetries, TimeUnit timeUnit);
}
