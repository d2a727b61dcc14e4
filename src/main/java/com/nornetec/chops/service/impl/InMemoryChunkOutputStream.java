/*
 * Collects downloaded chunks in memory and counts the hash, fetch and length failures the caller
 * reports. Each write must carry the total fixed at construction and the next index, so chunks
 * have to be delivered one by one from zero.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.model.InMemoryChunk;
import com.nornetec.chops.service.ChunkOutputStream;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;

public class InMemoryChunkOutputStream implements ChunkOutputStream {
  private final ArrayList<InMemoryChunk> chunks = new ArrayList<>();
  private final int expectedCount;
  private int hashFailures;
  private int fetchFailures;
  private int lengthFailures;

  public InMemoryChunkOutputStream(int expectedCount) {
    this.expectedCount = expectedCount;
    chunks.ensureCapacity(expectedCount);
  }

  @Override
  public boolean write(byte[] data, int downloadedBytes, ChunkHash hash, int index,
                       int count, double bytesPerSecond) {
    Preconditions.checkArgument(count == expectedCount);
    // Chunks must arrive in strict sequence
    Preconditions.checkArgument(index == chunks.size());
    // The index check makes list position equal chunk index. For example, after chunks 0 and 1
    // only index 2 is accepted.
    chunks.add(new InMemoryChunk(data, hash));
    return true;
  }

  /**
   * Returns the live list, so later writes show up in it.
   */
  public ArrayList<InMemoryChunk> getChunks() {
    return chunks;
  }

  @Override
  public void registerHashFailure() {
    hashFailures++;
  }

  @Override
  public void registerFetchFailure(IOException e) {
    fetchFailures++;
  }

  @Override
  public void registerInterrupt(InterruptedException ie) {
  }

  public int getHashFailures() {
    return hashFailures;
  }

  public int getFetchFailures() {
    return fetchFailures;
  }

  @Override
  public void registerLengthFailure() {
    lengthFailures++;
  }

  public int getLengthFailures() {
    return lengthFailures;
  }
}
