/*
 * Plain value holder for a chunk's hash, length and compressed length, filled through the checked
 * constructors or through the setters; only the compressed length is read and written under the
 * object's lock.
 */
package com.nornetec.chops.model;

import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.GuardedBy;

/**
 * Pojo implementation of {@link Chunk}.
 *
 *  NotThreadSafe, except compressedLength.
 */
public final class DisembodiedChunk extends AbstractChunk {

    private ChunkHash hash;
    private int length;
    @GuardedBy("this")
    private int compressedLength;

    public DisembodiedChunk() {
    }

    /**
     * Rejects an invalid hash or a zero or negative length with IllegalArgumentException;
     * downloadLength is stored as the compressed length.
     */
    public DisembodiedChunk(ChunkHash hash, int length, int downloadLength) {
        Preconditions.checkArgument(hash.isValid());
        Preconditions.checkArgument(length > 0);
        Preconditions.checkArgument(downloadLength > 0);
        this.hash = hash;
        this.length = length;
        this.compressedLength = downloadLength;
    }

    public DisembodiedChunk(Chunk other) {
        // Copies another chunk's values through the checked constructor, so they pass the same
        // checks.
        this(other.getHash(), other.getLength(), other.getCompressedLength());
    }

    public DisembodiedChunk(String hash, int length, int downloadLength) {
        this(new ChunkHash(hash), length, downloadLength);
    }

    @Override
    public ChunkHash getHash() {
        return hash;
    }

    public void setHash(ChunkHash hash) {
        this.hash = hash;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Synchronized together with the getter so a value set on one thread is visible to readers on
     * another.
     */
    public synchronized void setCompressedLength(int compressedLength) {
        this.compressedLength = compressedLength;
    }

    @Override
    public synchronized int getCompressedLength() {
        return compressedLength;
    }

    @Override
    public int getLength() {
        return length;
    }
}
