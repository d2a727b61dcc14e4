/*
 * Encrypts source bytes as they are read, mirroring DecryptingInputStream, so that the Builder can
 * copy a file's encrypted contents into memory before any compression.
 */
package com.nornetec.fileformats;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptingInputStream extends InputStream {
	private static final Logger log = LoggerFactory.getLogger(EncryptingInputStream.class);
	private final InputStream in;

	protected EncryptingInputStream(InputStream in) {
		this.in = in;
	}

	@Override public int read() throws IOException {
		int data = in.read();
		if (data == -1) {
			return -1;
		} else {
			int encrypted = DatFileUtils.encrypt(data & 0xFF);

			return encrypted;
		}
	}

	/**
	 * Encrypts in place only the count returned by the wrapped read.
	 */
	@Override public int read(byte[] b, int off, int len) throws IOException {
		int data = in.read(b, off, len);
		if (data == -1) {
			return -1;
		} else {
			DatFileUtils.encrypt(b, off, data);
			return data;
		}
	}

	@Override public void close() throws IOException {
		in.close();
	}
}
