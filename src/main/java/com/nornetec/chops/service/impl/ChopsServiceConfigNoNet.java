/*
 * Configuration for running with no content server: every URL and the distribution id are null,
 * and asking for a chunk fetcher fails at once. The URL getters return null rather than throwing,
 * so in this class only createChunkFetcher stops a download.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.ChunkOutputStream;
import com.nornetec.chops.types.ChopsEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * No content server: discovery runs offline and only side-loading and uninstall work.
 */
public class ChopsServiceConfigNoNet implements ChopsServiceConfig {

  @Override
  public String getCloudfrontChunksBaseUrl() {
    return null;
  }

  @Override
  public String getCloudfrontManifestsBaseUrl() {
    return null;
  }

  @Override
  public long getCacheTtlMs() {
    // A 1 ms window, the same as the no-cache and test configs.
    return 1;
  }

  @Override
  public boolean getStrictJson() {
    return false;
  }

  @Override
  public String getCloudfrontDistributionId() {
    return null;
  }

  @Override
  public ChopsEnvironment getEnvironment() {
    return ChopsEnvironment.NO_NET;
  }

  @Override
  public ChunkFetcher createChunkFetcher(ChunkHashService chunkHashService,
                                         ChunkOutputStream chunkOutputStream, int maxThreads,
                                         Chunk initialPriorityChunk, int maxRetries,
                                         TimeUnit timeUnit) {
    // Thrown on every call, whatever the arguments; the message reads "network use is not allowed
    // in NO_NET".
    throw new IllegalStateException("network use is not allowed in " + getEnvironment());
  }
}
