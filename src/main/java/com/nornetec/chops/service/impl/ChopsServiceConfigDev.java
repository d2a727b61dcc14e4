package com.nornetec.chops.service.impl;

import com.nornetec.chops.types.ChopsEnvironment;

/**
 * Same server as the test config, under the DEV environment.
 */
public class ChopsServiceConfigDev extends ChopsServiceConfigTest {

  @Override
  public String getCloudfrontDistributionId() {
    // Only the distribution id and environment differ from the test config; the URLs and the 1 ms
    // cache window stay.
    return "dev";
  }

  @Override
  public ChopsEnvironment getEnvironment() {
    return ChopsEnvironment.DEV;
  }
}
