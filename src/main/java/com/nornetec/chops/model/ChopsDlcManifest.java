/*
 * Mutable manifest of one DLC version, generic over chunk type, serialized by Jackson in the order
 * the annotation gives. Constructors and setters copy incoming lists into new ArrayLists, so later
 * changes to the caller's list do not reach the manifest. Files and chained DLCs go out as
 * immutable copies, but flags and localizations are returned as the live lists. Name, version and
 * binding key are derived from the key and hidden from JSON. Equality and hash cover all five
 * fields.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.arielle.model.Version;
import com.nornetec.chops.types.ChopsDlcFlag;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Manifest of one DLC version: its files with their chunks, flags, localizations and the DLCs
 * chained to it.
 */
@JsonPropertyOrder({"key", "flags", "chopsFiles", "localizations", "chainedDlcs"})
public class ChopsDlcManifest<T extends Chunk> implements ChopsManifest {
  // These defaults let the no-argument constructor yield an empty manifest with the unknown key,
  // which Jackson then fills through the setters.
  private ChopsDlcKey key = ChopsDlcKey.UNKNOWN_INSTANCE;
  private List<ChopsDlcFlag> flags = new ArrayList<>();
  private List<ChopsFile<T>> chopsFiles = new ArrayList<>();
  private List<Properties> localizations = new ArrayList<>();
  private List<ChopsDlcKey> chainedDlcs = new ArrayList<>();

  public ChopsDlcManifest() {
  }

  public ChopsDlcManifest(ChopsDlcKey key) {
    this.key = key;
  }

  public ChopsDlcManifest(ChopsDlcKey key, List<ChopsFile<T>> files) {
    this.key = key;
    this.chopsFiles = new ArrayList<>(files);
  }

  public ChopsDlcManifest(ChopsDlcKey key, List<ChopsFile<T>> files, List<ChopsDlcFlag> flags,
                          List<Properties> localizations, List<ChopsDlcKey> chainedDlcs) {
    this.key = key;
    this.chopsFiles = new ArrayList<>(files);
    this.flags = new ArrayList<>(flags);
    this.localizations = new ArrayList<>(localizations);
    this.chainedDlcs = new ArrayList<>(chainedDlcs);
  }

  /**
   * Copies key, flags, localizations and chained DLCs, but no files, so that files with another
   * chunk type can be added to the copy.
   */
  public ChopsDlcManifest(ChopsDlcManifest<? extends Chunk> other) {
    // The key reference is shared rather than copied, and chopsFiles keeps its empty default from
    // the field initializer.
    this.key = other.key;
    this.flags = new ArrayList<>(other.flags);
    this.localizations = new ArrayList<>(other.localizations);
    this.chainedDlcs = new ArrayList<>(other.chainedDlcs);
  }

  @Override
  public ChopsDlcKey getKey() {
    return key;
  }

  public void setKey(ChopsDlcKey key) {
    this.key = key;
  }

  @JsonIgnore
  public String getDlcName() {
    return key.getName();
  }

  @JsonIgnore
  public Version getVersion() {
    return key.getVersion();
  }

  @JsonIgnore
  public ChopsDlcToProductBindingKey getChopsDlcToProductBindingKey() {
    return key.getChopsDlcToProductBindingKey();
  }

  // Returns a snapshot, so adding through it fails and later addFile calls do not show up in it.
  public ImmutableList<ChopsFile<T>> getChopsFiles() {
    return ImmutableList.copyOf(chopsFiles);
  }

  public void setChopsFiles(List<ChopsFile<T>> chopsFiles) {
    this.chopsFiles = new ArrayList<>(chopsFiles);
  }

  public void addFile(ChopsFile<T> file) {
    chopsFiles.add(file);
  }

  /**
   * Returns the file with this path, or null if the DLC has none.
   */
  public ChopsFile<T> getChopsFile(String path) {
    // Linear scan with exact path equality; when paths repeat, the first file added wins.
    for (ChopsFile<T> file : chopsFiles) {
      if (file.getPath().equals(path)) {
        return file;
      }
    }
    return null;
  }

  // Returns the live list, so a caller's changes alter this manifest and its equality.
  public List<ChopsDlcFlag> getFlags() {
    return flags;
  }

  public void setFlags(List<ChopsDlcFlag> flags) {
    this.flags = new ArrayList<>(flags);
  }

  public List<Properties> getLocalizations() {
    return localizations;
  }

  public void setLocalizations(List<Properties> localizations) {
    this.localizations = new ArrayList<>(localizations);
  }

  public ImmutableList<ChopsDlcKey> getChainedDlcs() {
    return ImmutableList.copyOf(chainedDlcs);
  }

  public void setChainedDlcs(List<ChopsDlcKey> chainedDlcs) {
    this.chainedDlcs = new ArrayList<>(chainedDlcs);
  }

  // Appends without checking for duplicates, so the same key can be chained twice.
  public void addChainedDlc(ChopsDlcKey chainedDlc) {
    chainedDlcs.add(chainedDlc);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChopsDlcManifest<?> that = (ChopsDlcManifest<?>) o;
    // Lists compare element by element in order, so the same files in another order make two
    // manifests unequal.
    return Objects.equal(key, that.key)
        && Objects.equal(flags, that.flags)
        && Objects.equal(chopsFiles, that.chopsFiles)
        && Objects.equal(localizations, that.localizations)
        && Objects.equal(chainedDlcs, that.chainedDlcs);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(key, flags, chopsFiles, localizations, chainedDlcs);
  }

  @Override
  public String toString() {
    // Files are shown only as a count, and localizations are left out.
    return Objects.toStringHelper(this)
        .add("key", key)
        .add("flags", flags)
        .add("files", chopsFiles.size())
        .add("chainedDlcs", chainedDlcs)
        .toString();
  }
}
