package com.nornetec.chops.service;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsManifestKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;

/**
 * Manifest lookup on the update server. Overloads on each key subtype return the specific manifest
 * type, so the caller does not need to cast.
 */
public interface ManifestFetcherService {

  /**
   * Find manifest from update server. Chooses correct find method based
   * on manifest key type.
   *
   * @param manifestKey manifest key to find.
   * @return Requested manifest.
   */
  ChopsManifest findManifest(ChopsManifestKey manifestKey);

  /**
   * Find ChopsVersions manifest from update server.
   *
   * @param manifestKey manifest key to find.
   * @return Requested ChopsVersions manifest.
   */
  ChopsVersions findManifest(ChopsVersionsKey manifestKey);

  /**
   * Find ChopsProductManifest manifest from update server.
   *
   * @param manifestKey manifest key to find.
   * @return Requested ChopsProductManifest manifest.
   */
  ChopsProductManifest findManifest(ChopsProductManifestKey manifestKey);

  /**
   * Find ChopsDlcManifest manifest from update server.
   *
   * @param manifestKey manifest key to find.
   * @return Requested ChopsDlc manifest.
   */
  ChopsDlcManifest<DisembodiedChunk> findManifest(ChopsDlcKey manifestKey);

  /**
   * Get manifest service configuration object
   *
   * @return configuration
   */
  ChopsServiceConfig getChopsServiceConfig();

}
