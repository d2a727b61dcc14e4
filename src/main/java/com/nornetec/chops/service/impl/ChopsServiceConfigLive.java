/*
 * Configuration of the production content server: base URLs, manifest cache window, JSON
 * strictness, distribution id, environment and the factory for chunk fetchers. The URL getters go
 * through serverOr, which the test, dev and no-cache subclasses also use, so one system property
 * redirects every networked config.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.constants.S3Constants;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.ChunkOutputStream;
import com.nornetec.chops.types.ChopsEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The production content server. The hosts are placeholders; the system property
 * {@value #SERVER_PROPERTY} (e.g. http://127.0.0.1:8123) points this and the other networked
 * configs at another server, which serves manifests and chunks from one base URL.
 */
public class ChopsServiceConfigLive implements ChopsServiceConfig {

  public static final String SERVER_PROPERTY = "chops.server";

  /**
   * Reads the property on each call, so setting it at runtime changes the next URL requested; when
   * the property is unset, the placeholder is returned.
   */
  static String serverOr(String placeholder) {
    return System.getProperty(SERVER_PROPERTY, placeholder);
  }

  @Override
  public String getCloudfrontChunksBaseUrl() {
    return serverOr(S3Constants.CHUNKS_PROTOCOL + "://chunks.example");
  }

  @Override
  public String getCloudfrontManifestsBaseUrl() {
    return serverOr(S3Constants.MANIFESTS_PROTOCOL + "://manifests.example");
  }

  @Override
  public long getCacheTtlMs() {
    // 5 minutes, that is 300000 ms.
    return TimeUnit.MINUTES.toMillis(5);
  }

  @Override
  public boolean getStrictJson() {
    return false;
  }

  @Override
  public String getCloudfrontDistributionId() {
    return "live";
  }

  @Override
  public ChopsEnvironment getEnvironment() {
    return ChopsEnvironment.LIVE;
  }

  @Override
  public ChunkFetcher createChunkFetcher(ChunkHashService chunkHashService,
                                         ChunkOutputStream chunkOutputStream, int maxThreads,
                                         Chunk initialPriorityChunk, int maxRetries,
                                         TimeUnit timeUnit) {
    // The fetcher downloads initialPriorityChunk from this config's chunks base URL. A subclass
    // that overrides getCloudfrontChunksBaseUrl therefore changes where chunks are fetched without
    // overriding this method.
    return new ChunkFetcher(getCloudfrontChunksBaseUrl(), chunkHashService, chunkOutputStream,
        initialPriorityChunk, maxRetries, timeUnit);
  }
}
