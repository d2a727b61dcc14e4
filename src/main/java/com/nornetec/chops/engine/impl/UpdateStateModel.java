/*
 * Mutable holder for one update's state, dlc key and downloaded chunk list. The state starts as
 * COMPLETED. The copy constructor and the chunk getter and setter copy the list, so callers never
 * share the internal list.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UpdateStateModel {
  private List<FileSystemChunk> downloadedChunks = new ArrayList<>();
  private UpdateCallback.UpdateState state = UpdateCallback.UpdateState.COMPLETED;
  private ChopsDlcKey key;

  public UpdateStateModel() {
  }

  /**
   * The chunk list is copied, so later adds to either model do not affect the other. The chunk
   * objects themselves are shared.
   */
  public UpdateStateModel(UpdateStateModel copyOf) {
    this.state = copyOf.state;
    this.downloadedChunks = Lists.newArrayList(copyOf.getDownloadedChunks());
    this.key = copyOf.key;
  }

  public UpdateStateModel(ChopsDlcKey key) {
    this.key = key;
  }

  public void setState(UpdateCallback.UpdateState state) {
    this.state = state;
  }

  public UpdateCallback.UpdateState getState() {
    return state;
  }

  public ChopsDlcKey getKey() {
    return key;
  }

  /**
   * Returns a snapshot, so later adds are not visible through it. Guava's copyOf throws
   * NullPointerException if a stored chunk is null.
   */
  public ImmutableList<FileSystemChunk> getDownloadedChunks() {
    return ImmutableList.copyOf(downloadedChunks);
  }

  public void setDownloadedChunks(Collection<FileSystemChunk> chunks) {
    this.downloadedChunks = new ArrayList<>(chunks);
  }

  public void addDownloadedChunk(FileSystemChunk fsc) {
    downloadedChunks.add(fsc);
  }
}
