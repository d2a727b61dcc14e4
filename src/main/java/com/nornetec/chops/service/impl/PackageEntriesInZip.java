/*
 * Pairs two immutable maps from a name to a ZipEntry as public final fields, with no logic of its
 * own.
 */
package com.nornetec.chops.service.impl;

import com.google.common.collect.ImmutableMap;

import java.util.zip.ZipEntry;

class PackageEntriesInZip {
  public final ImmutableMap<String, ZipEntry> entriesByBaseName;
  public final ImmutableMap<String, ZipEntry> sigEntriesByBaseName;

  PackageEntriesInZip(ImmutableMap<String, ZipEntry> entriesByBaseName,
                      ImmutableMap<String, ZipEntry> sigEntriesByBaseName) {
    this.entriesByBaseName = entriesByBaseName;
    this.sigEntriesByBaseName = sigEntriesByBaseName;
  }
}
