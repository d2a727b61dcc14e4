/*
 * Gives every chunk subclass value equality over hash, length and compressed length, with a
 * matching hashCode and a toString of those three values.
 */
package com.nornetec.chops.model;

import com.google.common.base.Objects;

/**
 * Equality of chunks by content: hash, length and compressed length.
 */
public abstract class AbstractChunk implements Chunk {

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Any AbstractChunk subclass can equal any other with the same three values, regardless of
    // concrete class.
    if (!(o instanceof AbstractChunk)) {
      return false;
    }
    Chunk that = (Chunk) o;
    return getLength() == that.getLength()
        && getCompressedLength() == that.getCompressedLength()
        && Objects.equal(getHash(), that.getHash());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getHash(), getLength(), getCompressedLength());
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("hash", getHash())
        .add("length", getLength())
        .add("compressedLength", getCompressedLength())
        .toString();
  }
}
