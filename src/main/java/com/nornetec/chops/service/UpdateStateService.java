package com.nornetec.chops.service;

import com.nornetec.chops.engine.impl.UpdateStateModel;
import com.nornetec.chops.enginemodel.SideLoadablePackage;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Service that keeps track about update state. Update state keeps information
 * about installed update files and other information that is needed by update
 * operations.
 */
public interface UpdateStateService {

  /**
   * Find update state for updatable info and DLC.
   *
   * @param dlcKey DLC key
   * @return UpdateStateModel for further updates.
   */
  public UpdateStateModel getUpdateState(ChopsDlcKey dlcKey);

  /**
   * Set update state and store it.
   *
   * @param updateState state to be stored.
   */
  public void setUpdateState(UpdateStateModel updateState);

  /**
   * Populate chunk sets with existing chunk files.
   *
   * @param chunksToUpdate set to be filled with chunks
   * @param fromFolder     folder containing the chunk files
   * @param manifest       manifest describing the chunks
   */
  public void fillChunkSets(Set<FileSystemChunk> chunksToUpdate, File fromFolder,
                            ChopsDlcManifest<? extends Chunk> manifest);

  /**
   * Get root path where update file structure is located.
   *
   * @return root path for update files.
   */
  public File getUpdateFileRootPath();

  /**
   * Store local manifests.
   *
   * @param dlcManifest DLC manifest to be stored.
   */
  public void storeLocalDlcManifests(ChopsDlcManifest<DisembodiedChunk> dlcManifest) throws IOException;

  /**
   * Store local product manifest.
   *
   * @param productManifest product manifest to be stored.
   */
  public void storeLocalProductManifest(
      ChopsProductManifest productManifest)
      throws IOException;

  /**
   * Loads the local stored product manifest.
   *
   * @return The loaded manifest.
   */
  public ChopsProductManifest loadLocalProductManifest() throws IOException;

  /**
   * Load installed manifest.
   *
   * @return read locally installed manifest.
   */
  public ChopsDlcManifest<DisembodiedChunk> getInstalledManifest(String productId, boolean checkProductId, File dlcPath)
      throws IOException;

  /**
   * Every installed DLC manifest, keyed by its DLC key.
   */
  public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getInstalledManifests() throws IOException;

  /**
   * Checks an installed manifest against the local state. IOException is thrown if reading fails.
   */
  boolean checkInstalledManifest(ChopsDlcManifest<DisembodiedChunk> installedManifest) throws IOException;

  /**
   * Files that can be side-loaded for a product instead of being downloaded.
   */
  public ImmutableList<File> getSideLoadableFiles(ChopsProductManifestKey key);

  /**
   * Progress is reported through progressModel. Throws InterruptedException if the thread is
   * interrupted.
   */
  public List<SideLoadablePackage> getSideLoadablePackages(ImmutableList<File> filePaths,
                                                           UpdateProgressModel progressModel,
                                                           ChopsProductManifestKey key) throws
      InterruptedException;

  /**
   * Deletes the stored product manifest, the counterpart of storeLocalProductManifest.
   */
  void removeLocalProductManifest() throws IOException;
}
