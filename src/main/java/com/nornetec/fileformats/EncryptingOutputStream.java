package com.nornetec.fileformats;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Write-side twin of EncryptingInputStream: turns plain bytes into the stored byte form as they
 * are written, one byte out for each byte in, so counts taken below it match the file.
 */
public class EncryptingOutputStream extends OutputStream {
	private final OutputStream out;

	/**
	 * The constructor is protected, so only subclasses and this package can create one.
	 */
	protected EncryptingOutputStream(OutputStream out) {
		this.out = out;
	}

	@Override public void write(int b) throws IOException {
		// Only the low 8 bits of the int form the byte. The mask gives 0 to 255 before encryption.
		out.write(DatFileUtils.encrypt(b & 0xFF));
	}

	@Override public void write(byte[] b, int off, int len) throws IOException {
		// Encrypts a copy, so the caller's buffer is left as it was.
		byte[] encrypted = new byte[len];
		System.arraycopy(b, off, encrypted, 0, len);
		DatFileUtils.encrypt(encrypted, 0, len);
		out.write(encrypted, 0, len);
	}

	@Override public void flush() throws IOException {
		out.flush();
	}

	@Override public void close() throws IOException {
		// Closing this stream also closes the wrapped stream.
		out.close();
	}
}
