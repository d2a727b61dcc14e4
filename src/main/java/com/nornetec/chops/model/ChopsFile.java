/*
 * Model of one file in a DLC, serialized by Jackson with its properties in a fixed order, with its
 * chunks held as an immutable list typed to a Chunk subtype. Constructors and setters fill in the
 * path, hash and checksum. Adding chunks replaces the list with a new one built from the old list
 * plus the additions, so a list already returned by getChunks never changes afterwards. The file
 * length is derived from the chunks rather than stored, and equality covers all four fields.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * One file of a DLC: its path relative to the DLC folder, whole-file hash (SHA-256) and checksum
 * (base64 SHA-512), and the chunks it is made of, in file order.
 */
@JsonPropertyOrder({"path", "hash", "chunks", "checksum"})
public class ChopsFile<T extends Chunk> {
  private String path;
  private ChunkHash hash;
  private String checksum;
  // Starts empty, so a file built with the no-argument constructor, as Jackson does, reports
  // length 0 and an empty chunk list.
  private ImmutableList<T> chunks = ImmutableList.of();

  public ChopsFile() {
  }

  public ChopsFile(String path, List<T> chunks) {
    this(path, null, null, chunks);
  }

  public ChopsFile(String path, ChunkHash hash, String checksum, List<T> chunks) {
    this.path = path;
    this.hash = hash;
    this.checksum = checksum;
    // Copies the given list; Guava rejects a null list or null elements with a
    // NullPointerException.
    this.chunks = ImmutableList.copyOf(chunks);
  }

  /**
   * Copies path, hash and checksum; the chunks are left empty.
   */
  public ChopsFile(ChopsFile<? extends Chunk> other) {
    this.path = other.path;
    this.hash = other.hash;
    this.checksum = other.checksum;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public ChunkHash getHash() {
    return hash;
  }

  public void setHash(ChunkHash hash) {
    this.hash = hash;
  }

  public String getChecksum() {
    return checksum;
  }

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

  public ImmutableList<T> getChunks() {
    return chunks;
  }

  public void setChunks(ImmutableList<T> chunks) {
    this.chunks = chunks;
  }

  public void addChunk(T chunk) {
    // Rebuilds the whole list on each call, so adding n chunks one at a time copies about n²/2
    // elements in total; addChunks adds a batch in a single copy.
    chunks = ImmutableList.<T>builder().addAll(chunks).add(chunk).build();
  }

  public void addChunks(Iterable<? extends T> newChunks) {
    chunks = ImmutableList.<T>builder().addAll(chunks).addAll(newChunks).build();
  }

  /**
   * Length of the file in bytes, the sum of its chunk lengths.
   */
  @JsonIgnore
  public long getLength() {
    long length = 0;
    for (T chunk : chunks) {
      // Example: chunks of 4096, 4096 and 1000 bytes give 9192.
      length += chunk.getLength();
    }
    return length;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass test means a subclass instance is never equal to a plain ChopsFile, even when
    // every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChopsFile<?> that = (ChopsFile<?>) o;
    return Objects.equal(path, that.path)
        && Objects.equal(hash, that.hash)
        && Objects.equal(checksum, that.checksum)
        && Objects.equal(chunks, that.chunks);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(path, hash, checksum, chunks);
  }

  @Override
  public String toString() {
    // Prints the chunk count instead of the chunks and leaves out the checksum, which keeps the
    // output short.
    return Objects.toStringHelper(this)
        .add("path", path)
        .add("hash", hash)
        .add("chunks", chunks.size())
        .toString();
  }
}
