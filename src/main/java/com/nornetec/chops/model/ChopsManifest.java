package com.nornetec.chops.model;

import com.nornetec.chops.values.ChopsManifestKey;

/**
 * A manifest that can be stored and fetched under its key.
 */
public interface ChopsManifest {

  ChopsManifestKey getKey();

}
