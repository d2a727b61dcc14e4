/*
 * Describes a byte range of a file on disk, with its hash and compressed length, and reads that
 * range into memory on each getBytes call. One constructor builds it from JSON properties, the
 * compressed length field being read through CompressedLengthDeserializer; the other takes a File
 * and sets the compressed length equal to the length.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nornetec.chops.util.FileUtil;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link Chunk} backed by an actual file.
 *
 */
public class FileSystemChunk extends AbstractChunk implements ChunkWithBytes {
	private static final Logger log = LoggerFactory.getLogger(FileSystemChunk.class);
	
	private final File file;

	@JsonProperty("compressedLength")
	@JsonDeserialize(using = CompressedLengthDeserializer.class)
	private final int compressedLength;
	
	private final long startOffset;
	
	private final int length;
	
	private final ChunkHash hash;
	
	/**
	 * Used by Jackson; values are stored as given, without the hash checks of the other
	 * constructor.
	 */
	@JsonCreator
	public FileSystemChunk(@JsonProperty("file") String file,
						   @JsonProperty("compressedLength") int compressedLength,
						   @JsonProperty("startOffset") long startOffset,
						   @JsonProperty("length") int length,
						   @JsonProperty("hash") ChunkHash hash) {
		this.file = new File(file);
		this.compressedLength = compressedLength;
		this.startOffset = startOffset;
		this.length = length;
		this.hash = hash;
	}
	
	/**
	 * Throws NullPointerException for a null hash and IllegalArgumentException for an invalid one;
	 * the compressed length is set equal to the length.
	 */
	public FileSystemChunk(File file, long startOffset, int length, ChunkHash hash) {
		Preconditions.checkNotNull(hash);
		Preconditions.checkArgument(hash.isValid());
		
		this.file = file;
        this.length = length;
        this.startOffset = startOffset;
        this.compressedLength = length;
		this.hash = hash;
	}
	
	@Override
	public String toString() {
		// Locale.ROOT keeps the numbers formatted the same whatever the default locale is.
		return String.format(Locale.ROOT, "%s (from %d, %d bytes - %s)", file.getName(), startOffset, length, hash.toString());
	}
	
	@JsonIgnore
	public long getStartOffsetInFile() {
		return this.startOffset;
	}
	
	@Override
	@JsonIgnore
	public byte[] getBytes() {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			byte[] bytes = new byte[length];
			if(this.startOffset != fin.skip(this.startOffset)) {
				throw new RuntimeException("could not skip to correct position");
			}
			int read = fin.read(bytes);
			if(read != length) {
				throw new RuntimeException(getReadFailMessage() + " result:" + read);
			}
			return bytes;
		} catch(IOException e) {
			throw new RuntimeException(getReadFailMessage(), e);
		} finally {
			// Closes the stream on success and on every failure path.
			FileUtil.closeFileInputStream(fin);
		}
	}
	
	public File getFile() {
		return this.file;
	}

	private String getReadFailMessage() {
		return "Failed to read " + this.length + " bytes from " + this.file + " at offset " + this.startOffset;
	}
	
	@Override
	public ChunkHash getHash() {
		return this.hash;
	}

	@Override
	public int getLength() {
		return this.length;
	}

	public long getStartOffset() {
		return startOffset;
	}
	
	@Override
	public int getCompressedLength() {
		return compressedLength;
	}
	
}
