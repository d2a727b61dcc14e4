package com.nornetec.chops.service;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.FileSystemChunk;

import java.io.File;

/**
 * Services for chunk related operations.
 */
public interface ChunkService {

  /**
   * Given a manifest of chunks, populates it with the chunk files that are on disk.
   *
   * @param chunkInput  input chunks without extra info
   * @param chunkFolder folder where the chunks to add are
   * @return the chunks input enriched with File info
   */
  public abstract ChopsDlcManifest<FileSystemChunk> populateChunksFromFolder(
      ChopsDlcManifest<? extends Chunk> chunkInput, File chunkFolder);

}
