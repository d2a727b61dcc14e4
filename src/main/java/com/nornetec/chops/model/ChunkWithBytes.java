/*
 * Marks chunks that can also hand back their raw data bytes.
 */
package com.nornetec.chops.model;

public interface ChunkWithBytes extends Chunk {
	public byte [] getBytes();
}
