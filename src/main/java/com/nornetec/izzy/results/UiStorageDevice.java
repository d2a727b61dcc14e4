/*
 * Pairs a path with the StorageDevice it refers to, plus a flag marking empty system info that
 * @JsonIgnore keeps out of JSON output.
 */
package com.nornetec.izzy.results;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.izzy.results.systeminfo.StorageDevice;

public class UiStorageDevice {

  private boolean emptySystemInfo;
  private String path;
  private StorageDevice storageDevice;

  public UiStorageDevice(String path, StorageDevice storageDevice,
      boolean emptySystemInfo) {
    this.path = path;
    this.storageDevice = storageDevice;
    this.emptySystemInfo = emptySystemInfo;
  }

  /**
   * Replaces the path and the device together so the two always stay paired.
   */
  public void setPath(String path, StorageDevice storageDevice) {
    this.path = path;
    this.storageDevice = storageDevice;
  }

  public String getPath() {
    return path;
  }

  public StorageDevice getDrive() {
    return storageDevice;
  }

  @JsonIgnore
  public boolean isEmptySystemInfo() {
    return emptySystemInfo;
  }
}
