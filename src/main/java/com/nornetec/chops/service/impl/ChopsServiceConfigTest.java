/*
 * Development server config: chunks and manifests share one host, derived from DevConstants unless
 * the system property is set, and the manifest cache window is 1 ms. The dev config builds on this
 * one.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.constants.DevConstants;
import com.nornetec.chops.types.ChopsEnvironment;

/**
 * The development content host (a placeholder, see DevConstants); the system property
 * {@value ChopsServiceConfigLive#SERVER_PROPERTY} replaces it.
 */
public class ChopsServiceConfigTest extends ChopsServiceConfigLive {

  /**
   * Drops the last character of AWS_LOCAL_URL once, when the class loads; ChunkFetcher.getUrl then
   * appends its own "/" after this base.
   */
  private static final String DEV_HOST =
      DevConstants.AWS_LOCAL_URL.substring(0, DevConstants.AWS_LOCAL_URL.length() - 1);

  @Override
  public String getCloudfrontChunksBaseUrl() {
    return serverOr(DEV_HOST);
  }

  @Override
  public String getCloudfrontManifestsBaseUrl() {
    return serverOr(DEV_HOST);
  }

  @Override
  public long getCacheTtlMs() {
    return 1;
  }

  @Override
  public String getCloudfrontDistributionId() {
    return "test";
  }

  @Override
  public ChopsEnvironment getEnvironment() {
    return ChopsEnvironment.TEST;
  }
}
