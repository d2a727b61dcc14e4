/*
 * Decrypts each byte read from the wrapped stream with DatFileUtils.decrypt, mapping one byte to
 * one byte so counts and offsets match the raw stream. It serves both the directory parser and
 * each entry's data stream. Closing it closes the wrapped stream.
 */
package com.nornetec.fileformats;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DecryptingInputStream extends InputStream {
	private static final Logger log = LoggerFactory.getLogger(DecryptingInputStream.class);
	private final InputStream in;
	private long position;

	public DecryptingInputStream(InputStream source) {
		this.in = source;
	}

	@Override public int read() throws IOException {
		int data = in.read();
		if (data == -1) {
			return -1;
		} else {
			int decrypted = DatFileUtils.decrypt(data);
			return decrypted;
		}
	}

	/**
	 * Only the bytes actually read, not len, are decrypted in place.
	 */
	@Override public int read(byte[] b, int off, int len) throws IOException {
		int data = in.read(b, off, len);
		if (data == -1) {
			return -1;
		} else {
			DatFileUtils.decrypt(b, off, data);
			return data;
		}
	}

	@Override public int available() throws IOException {
		return in.available();
	}

	@Override public void close() throws IOException {
		in.close();
	}

}
