package com.nornetec.chops.service.impl;

import com.nornetec.chops.types.ChopsEnvironment;

/**
 * The production server with a 1 ms cache window, so every manifest request gets a fresh URL.
 */
public class ChopsServiceConfigLiveNoCache extends ChopsServiceConfigLive {

  @Override
  public long getCacheTtlMs() {
    // Same servers as live; only the cache window and the environment change.
    return 1;
  }

  @Override
  public ChopsEnvironment getEnvironment() {
    return ChopsEnvironment.LIVE_NO_CACHE;
  }
}
