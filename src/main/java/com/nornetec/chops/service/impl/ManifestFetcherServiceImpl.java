/*
 * Fetches chops manifests as JSON over HTTP and turns them into model objects through the
 * JsonService. Each findManifest overload builds a URL from its key and appends a cache-control
 * timestamp. It then downloads the bytes with the configured timeout and deserializes them with
 * the matching JsonService method. A null download gives a null result rather than an exception.
 * The URL base is either a fixed host or the configured CloudFront base, depending on whether a
 * distribution id is set.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.ManifestFetcherService;
import com.nornetec.chops.util.FetchJsonUtil;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsManifestKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManifestFetcherServiceImpl implements ManifestFetcherService {
  private static final Logger log = LoggerFactory.getLogger(ManifestFetcherServiceImpl.class);
  private static final String CHOPS_URL_BASE = "https://manifests.dev.example/chops.php/";
  private final ChopsServiceConfig config;
  private final JsonService jsonService;
  private final int timeout;

  public ManifestFetcherServiceImpl(ChopsServiceConfig config, JsonService jsonService,
                                    int timeout, TimeUnit timeUnit) {
    this.config = config;
    this.jsonService = jsonService;
    // The timeout is stored in milliseconds because every fetch passes TimeUnit.MILLISECONDS, so
    // 30 seconds becomes 30000. The long is narrowed to int, so the timeout must fit in int
    // milliseconds.
    this.timeout = (int) timeUnit.toMillis(timeout);
  }

  @Override
  public ChopsProductManifest findManifest(ChopsProductManifestKey key) {
    byte[] manifestBytes = getManifestBytes(key);
    if (manifestBytes == null) {
      return null;
    }
    ChopsProductManifest manifest = jsonService.deserializeChopsProductManifest(manifestBytes);
    return manifest;
  }

  @Override
  public ChopsDlcManifest<DisembodiedChunk> findManifest(ChopsDlcKey key) {
    byte[] manifestBytes = getManifestBytes(key);
    if (manifestBytes == null) {
      return null;
    }
    ChopsDlcManifest<DisembodiedChunk> manifest =
        jsonService.deserializeChopsDlcManifest(manifestBytes);
    return manifest;
  }

  @Override
  public ChopsServiceConfig getChopsServiceConfig() {
    return config;
  }

  @Override
  public ChopsVersions findManifest(ChopsVersionsKey key) {
    byte[] manifestBytes = getManifestBytes(key);
    if (manifestBytes == null) {
      return null;
    }
    ChopsVersions manifest = jsonService.deserializeChopsVersions(manifestBytes);
    return manifest;
  }

  @Override
  public ChopsManifest findManifest(ChopsManifestKey key) {
    byte[] manifestBytes = getManifestBytes(key);
    if (manifestBytes == null) {
      return null;
    }
    // Unlike the typed overloads, this one passes the key's type to the deserializer to pick the
    // manifest class to build.
    return jsonService.deserializeChopsManifest(key.getType(), manifestBytes);
  }

  /**
   * Every findManifest overload calls this, so each of their key classes is assignable to
   * ChopsManifestKey.
   */
  private byte[] getManifestBytes(ChopsManifestKey key) {
    String urlString = addCacheControlTimestamp(key);
    byte[] manifestBytes = FetchJsonUtil.fetchJsonBytes(urlString, timeout, TimeUnit.MILLISECONDS);
    if (manifestBytes == null) {
      return null;
    }
    return manifestBytes;
  }

  private String addCacheControlTimestamp(ChopsManifestKey key) {
    // With whole-number division the current time is floored to a multiple of the cache TTL.
    // Requests within one TTL window therefore share a URL, and the next window gets a new one.
    // For example, with a TTL of 60000 ms, times 125000 and 179999 both give 120000.
    String urlString =
        makeUrl(key)
            + "?cachecontroltimestamp="
            + (System.currentTimeMillis() / config.getCacheTtlMs() * config.getCacheTtlMs());
    log.trace("Url with added cache control time stamp: {}", urlString);
    return urlString;
  }

  String makeUrl(ChopsManifestKey key) {
    // With no distribution id the fixed base is used, and it already ends in a slash. Otherwise a
    // slash is inserted after the configured base.
    if (config.getCloudfrontDistributionId() == null) {
      return String.format("%s%s/%s", CHOPS_URL_BASE, key.toFolder(), key.toFileName());
    } else {
      return config.getCloudfrontManifestsBaseUrl() + "/" + key.toFolder()
          + "/" + key.toFileName();
    }
  }
}
