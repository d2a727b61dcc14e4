package com.nornetec.chops.model;

import com.nornetec.chops.values.ChunkHash;

/**
 * A block of content identified by its hash.
 */
public interface Chunk {

	/**
	 * @return the ChunkHash, see {@link ChunkHash}.
	 */
	public ChunkHash getHash();

	/**
	 * @return the length of this {@link Chunk} in bytes.
	 */
	public int getLength();

	/**
	 * @return length of the compressed, published chunk data.
	 */
	public int getCompressedLength();

}
