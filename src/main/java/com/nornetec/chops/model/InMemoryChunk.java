/*
 * Wraps a byte array and its hash; length and compressed length both equal the array's length.
 */
package com.nornetec.chops.model;

import com.nornetec.chops.values.ChunkHash;

/**
 * Impl for {@link Chunk} backed by a byte array.
 * 
 */
public class InMemoryChunk extends AbstractChunk implements ChunkWithBytes {
	
	private final byte[] bytes;
	private final ChunkHash hash;
	
	/**
	 * The array is stored as passed, so later changes to it by the caller show in getBytes.
	 */
	public InMemoryChunk(byte[] bytes, ChunkHash hash) {
		this.bytes = bytes;
		this.hash = hash;
	}
	
	@Override
	public ChunkHash getHash() {
		return hash;
	}

	@Override
	public int getLength() {
		return bytes.length;
	}

	@Override
	public int getCompressedLength() {
		return getLength();
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}
}
