/*
 * Reads and writes an archive made of a directory followed by the concatenated entry data. Reading
 * decrypts the stream, checks the four magic characters and the version, and parses a directory of
 * names and sizes. It then turns each entry's running offset into an absolute file position, so
 * that DatFileInfo can later seek to the entry, cap its length, optionally inflate it and decrypt
 * it. Writing goes through an immutable Builder, which writes the directory and appends each
 * encrypted, optionally deflated, file. When compressing, it rewrites the directory in place once
 * the compressed sizes are known.
 */
package com.nornetec.fileformats;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.google.common.io.CountingInputStream;
import com.google.common.io.CountingOutputStream;
import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatFileUtils {
	/**
	 * Magic characters written one byte each at the start of the directory; the reader compares
	 * each decrypted byte against them.
	 */
	static final char[] DAT_ARCHIVE_HEADER = { 'C', 'R', 'A', 'E' };
	/**
	 * Version for archives storing entries raw; the compressed version below adds a four-byte
	 * compressed size to each directory entry.
	 */
	static final int DAT_ARCHIVE_VERSION = 42;
	static final int DAT_COMPRESSED_ARCHIVE_VERSION = 43;
	/**
	 * Byte mask XORed in by encrypt and decrypt; it is applied before the nibble swap when
	 * encrypting and after it when decrypting.
	 */
	private static final int DAT_ARCHIVE_XOR_MASK = 0xda;
	static final Logger log = LoggerFactory.getLogger(DatFile.class);

	/**
	 * Decodes a little-endian base-128 value: each byte adds its low 7 bits at the next 7-bit
	 * shift, and a set high bit means another byte follows. For the bytes 0xAC 0x02: 0x2C, then 2
	 * << 7 = 256, giving 300. End of stream in the middle of a value throws EOFException, and
	 * needing a sixth byte throws IOException.
	 */
	static long readPackedUnsigned32(InputStream stream) throws IOException {
		long v = 0;

		for (int shift = 0; true; shift += 7) {
			long t = stream.read();
			if (t < 0) {
				throw new EOFException("Unexpected end of stream in packed value");
			}
			if (shift > 28) {
				throw new IOException("Packed value exceeds 32 bits");
			}
			v |= (t & 0x7f) << shift;

			if (t <= 127) {
				break;
			}
		}
		assert v >= 0;
		return v;
	}

	/**
	 * Inverse of readPackedUnsigned32: emits the low 7 bits per byte, setting bit 7 while more
	 * than 7 bits remain. 300 becomes 0xAC then 0x02, and zero writes a single 0x00 byte.
	 */
	static void writePackedUnsigned32(OutputStream stream, long unpackedUnsigned32) throws IOException {
		long v = unpackedUnsigned32;
		assert v >= 0;

		while (true) {
			int t = (int) ((v & 0x7F) | ((v > 127) ? 128 : 0));

			stream.write(t);

			if (v <= 127) {
				break;
			}

			v >>= 7;
		}

	}

	/**
	 * Undoes encrypt: the nibble swap is its own inverse, so swapping first and then XORing with
	 * the mask recovers the original byte. Expects 0..255.
	 */
	static int decrypt(int data) {
		return (rotate(data) ^ DAT_ARCHIVE_XOR_MASK) & 0xFF;
	}

	private static int rotate(int x) {
		// Swaps the two nibbles of a byte, so 0x12 becomes 0x21; the input must be 0..255, because
		// a negative int would shift sign bits into the result.
		return ((x >> 4) | (x << 4)) & 0xFF; // Rotate left by 4
	}

	/**
	 * Encrypts len bytes starting at off in place; each byte is widened as unsigned first so
	 * rotate sees 0..255.
	 */
	public static void encrypt(byte[] b, int off, int len) {
		for (int i = off; i < off + len; ++i) {
			b[i] = (byte) encrypt(byteToUnsignedInt(b[i]));
		}
	}

	/**
	 * In-place counterpart that DecryptingInputStream applies to each block it reads.
	 */
	public static void decrypt(byte[] b, int off, int len) {
		for (int i = off; i < off + len; ++i) {
			b[i] = (byte) decrypt(byteToUnsignedInt(b[i]));
		}
	}

	private static int byteToUnsignedInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * XORs with the mask and then swaps nibbles, the reverse order of decrypt.
	 */
	static int encrypt(int data) {
		return rotate(data ^ DAT_ARCHIVE_XOR_MASK) & 0xFF;
	}

	public static Builder builder(Path datFile) {
		return new Builder(datFile);
	}

	/**
	 * Any failure, including a missing file, a bad header or an invalid path string, surfaces as a
	 * RuntimeException and yields defaultValue instead.
	 */
	public static DatFile readDatFileOr(String datFilePath, DatFile defaultValue) {
		try {
			return readDatFile(Paths.get(datFilePath));
		} catch (RuntimeException re) {
			return defaultValue;
		}
	}

	public static DatFile readDatFile(String datFilePath) {
		return readDatFile(Paths.get(datFilePath));
	}

	/**
	 * Opens the file and delegates the parsing; an IOException is rethrown wrapped in a
	 * RuntimeException.
	 */
	public static DatFile readDatFile(Path datFilePath) {
		Preconditions.checkNotNull(datFilePath);
		DatFile dat = new DatFile(datFilePath);
		try (InputStream fileStream = Files.newInputStream(dat.getDatPath())) {
			readDatFile(dat, fileStream, datFilePath);
			return dat;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stream order matters here. Buffering sits below the counter, so read-ahead is not counted,
	 * and decryption maps one byte to one byte. getCount therefore equals the on-disk length of
	 * the directory consumed so far.
	 */
	private static DatFile readDatFile(DatFile dat, InputStream fileStream, Path datFilePath) {
		try (BufferedInputStream buffer = new BufferedInputStream(fileStream)) {
			try (DecryptingInputStream decryptStream = new DecryptingInputStream(buffer)) {
				try (CountingInputStream counter = new CountingInputStream(decryptStream)) {
					try (LittleEndianDataInputStream dataStream = new LittleEndianDataInputStream(counter)) {

						for (char c : DAT_ARCHIVE_HEADER) {
							// End of stream returns -1, which becomes char 0xFFFF, so a truncated
							// file fails this comparison.
							char cc = (char) dataStream.read();
							if (c != cc) {
								throw new RuntimeException("Invalid header expecting " + c + " received " + cc);
							}
						}

						dat.setVersion(dataStream.readInt());

						if (dat.getVersion() != DatFileUtils.DAT_ARCHIVE_VERSION
								&& !dat.isCompressed()) {
							throw new RuntimeException(String.format(
									"Incorrect archive file version (%d, expected %d or %d)",
									dat.getVersion(), DAT_ARCHIVE_VERSION,
									DAT_COMPRESSED_ARCHIVE_VERSION));
						}

						// The entry count comes first. Each entry then has a packed name length,
						// the UTF-8 name, a four-byte size and, in compressed archives only, a
						// four-byte compressed size.
						long pathCount = DatFileUtils.readPackedUnsigned32(dataStream);

						long position = 0;
						ArrayList<DatFileInfo> datFileInfos = new ArrayList<>();
						for (long i = 0; i < pathCount; i++) {
							long compressedSize = 0;
							long length = DatFileUtils.readPackedUnsigned32(dataStream);
							// limit plus toByteArray reads at most length bytes; a shorter result
							// means the stream ended inside the name.
							byte[] strBytes = ByteStreams.toByteArray(ByteStreams.limit(dataStream, length));
							if (strBytes.length != length) {
								throw new EOFException("Unexpected end of stream in entry name");
							}
							String relativePath = new String(strBytes, 0, strBytes.length,
									Charsets.UTF_8);
							long size = dataStream.readInt();
							if (dat.isCompressed()) {
								compressedSize = dataStream.readInt();
							}

							DatFileInfo info = new DatFileInfo();
							info.position = position;
							info.datFile = datFilePath;
							info.size = size;
							info.relativePath = Paths.get(relativePath);
							info.compressedSize = compressedSize;

							// Offsets are relative to the end of the directory for now. Compressed
							// entries occupy compressedSize bytes and stored entries occupy size
							// bytes.
							position += dat.isCompressed() ? compressedSize : size;
							datFileInfos.add(info);
						}

						// For example, a 30-byte directory with entries of 10 and 20 bytes gives
						// relative positions 0 and 10, which are shifted below to 30 and 40.
						long directorySize = counter.getCount();

						dat.setHeaderEndIndex(directorySize);

						for (DatFileInfo fi : datFileInfos) {
							fi.position += directorySize;
						}

						dat.addFiles(datFileInfos);
						return dat;
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses an archive held in memory; its entries record the path named memory as their archive
	 * file.
	 */
	public static DatFile readDatFile(byte[] content) {
		Path datFilePath = Paths.get("memory");
		DatFile dat = new DatFile(datFilePath);
		try (InputStream fileStream = new ByteArrayInputStream(content)) {
			readDatFile(dat, fileStream, datFilePath);
			return dat;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null instead of throwing when the bytes cannot be parsed as an archive.
	 */
	public static DatFile readDatFileOrNull(byte[] content) {
		try {
			return readDatFile(content);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Each with method returns a new Builder holding its own copy of the file list rather than
	 * changing this one.
	 */
	public static class Builder {
		ImmutableList<SourceFileInfo> fileInfos;

		Path targetPath;
		private boolean compressionEnabled;

		private Builder(Path datFilePath) {
			this(ImmutableList.of(), datFilePath, false);
		}

		private Builder(ImmutableList<SourceFileInfo> fileInfos, Path datFilePath,
				boolean compressionEnabled) {
			this.compressionEnabled = compressionEnabled;
			this.fileInfos = ImmutableList.copyOf(fileInfos);
			this.targetPath = datFilePath;
		}

		public Builder withTargetPath(Path datFilePath) {
			return new Builder(fileInfos, datFilePath, compressionEnabled);
		}

		public Builder withCompression() {
			return new Builder(fileInfos, targetPath, true);
		}

		public void build() {
			build(NOP_LISTENER);
		}

		/**
		 * Writes the directory first, creating or truncating the target, then appends each entry's
		 * data in list order. That order must match the directory, because the reader derives
		 * positions from it. With compression, the first directory holds compressed sizes of 0, so
		 * it is rewritten over the start of the file after all the data is written.
		 */
		public void build(ProgressListener progressListener) {

			long headerEnd = writeHeader();
			try (OutputStream fileStream = Files.newOutputStream(targetPath,
					StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
				try (CountingOutputStream countingStream = new CountingOutputStream(fileStream)) {
					try (BufferedOutputStream buffer = new BufferedOutputStream(countingStream)) {

						int i = 0;
						for (SourceFileInfo fileInfo : fileInfos) {

							// Source bytes come back already encrypted, so compression acts on
							// encrypted bytes and the reader inflates before decrypting.
							byte[] data = readFileInfo(fileInfo);

							long start = countingStream.getCount();

							if (compressionEnabled) {
								byte[] compressed = new byte[8192];
								// nowrap false writes the zlib wrapper that InflaterInputStream
								// expects by default when the entry is read back.
								Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
								deflater.setInput(data);
								deflater.finish();
								while (!deflater.finished()) {
									int zippedData = deflater.deflate(compressed);

									buffer.write(compressed, 0, zippedData);
								}
								// Flushing makes the counting stream beneath the buffer see every
								// compressed byte before this entry's compressed size is taken
								// from it.
								buffer.flush();
								deflater.end();
								fileInfo.compressedSize = countingStream.getCount() - start;
							} else {
								buffer.write(data);
								// Zero marks a stored entry, so DatFileInfo reads size bytes and
								// skips inflation.
								fileInfo.compressedSize = 0;
							}
							// index is zero-based and count is the total number of entries.
							progressListener.onFileWritten(fileInfo.relativePath, i, fileInfos.size());
							i++;
						}
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			// if compression header section need to be updated
			if (compressionEnabled) {
				// WRITE without TRUNCATE_EXISTING overwrites only the leading directory bytes and
				// keeps the appended data. A length mismatch would mean the data no longer starts
				// where the directory ends.
				long headerEndSecondPass = writeHeader(StandardOpenOption.WRITE);
				if (headerEnd != headerEndSecondPass) {
					throw new RuntimeException("header sizes do not match");
				}

			}

		}

		/**
		 * Returns the number of bytes written, which is the directory length. Every size is cast
		 * to a four-byte int, so rewriting with the real compressed sizes leaves that length
		 * unchanged.
		 */
		private long writeHeader(OpenOption... openOptions) {
			try (OutputStream fileStream = Files.newOutputStream(targetPath, openOptions)) {
				try (CountingOutputStream countingStream = new CountingOutputStream(fileStream)) {
					try (BufferedOutputStream buffer = new BufferedOutputStream(countingStream)) {
						try (EncryptingOutputStream encryptStream = new EncryptingOutputStream(
								buffer)) {

							try (LittleEndianDataOutputStream dataStream = new LittleEndianDataOutputStream(
									encryptStream)) {
								for (char c : DAT_ARCHIVE_HEADER) {
									dataStream.write(c);
								}

								dataStream.writeInt(
										compressionEnabled ? DAT_COMPRESSED_ARCHIVE_VERSION :
												DAT_ARCHIVE_VERSION);

								writePackedUnsigned32(dataStream, fileInfos.size());

								for (FileInfo fi : fileInfos) {
									byte[] chars = createEntryPath(fi.relativePath);
									writePackedUnsigned32(dataStream, chars.length);
									dataStream.write(chars);
									dataStream.writeInt((int) fi.size);
									if (compressionEnabled) {
										dataStream.writeInt((int) fi.compressedSize);
									}
								}
								// Closing pushes the buffered bytes through to the counting
								// stream, so the count below is complete.
								dataStream.close();
								return countingStream.getCount();
							}
						}
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Joins name elements with '/' whatever the platform separator, so a Windows path a\b is
		 * stored as a/b. A path with no name elements, such as a bare root, throws.
		 */
		private byte[] createEntryPath(Path relativePath) {
			Iterator<Path> iterator = relativePath.iterator();
			if (!iterator.hasNext()) {
				throw new RuntimeException("empty path");

			}

			StringBuilder sb = new StringBuilder();
			sb.append(iterator.next().toString());
			while (iterator.hasNext()) {
				sb.append('/');
				sb.append(iterator.next().toString());
			}
			return sb.toString().getBytes(Charsets.UTF_8);

		}

		/**
		 * Loads a source file fully into memory, already encrypted.
		 */
		private byte[] readFileInfo(SourceFileInfo fileInfo) {
			ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
			writeData(fileInfo, memoryStream);
			return memoryStream.toByteArray();
		}

		private void writeData(SourceFileInfo fileInfo, OutputStream targetDataStream) {
			try (InputStream sourceDataStream = fileInfo.getInputStream()) {
				try (BufferedInputStream buffer = new BufferedInputStream(sourceDataStream)) {
					try (EncryptingInputStream encrypted = new EncryptingInputStream(buffer)) {
						ByteStreams.copy(encrypted, targetDataStream);
						targetDataStream.flush();
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Adds only the direct entries of rootPath, in the order the directory stream yields them;
		 * the contents of subdirectories are not walked.
		 */
		public Builder withFiles(Path rootPath) throws IOException {
			ImmutableList.Builder<SourceFileInfo> files = ImmutableList.builder();
			files.addAll(fileInfos);
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(rootPath)) {
				for (Path r : stream) {
					files.add(createFileInfo(rootPath, r));
				}
			}
			return new Builder(files.build(), targetPath, compressionEnabled);
		}

		public Builder withFile(Path root, Path path) throws IOException {
			ImmutableList.Builder<SourceFileInfo> files = ImmutableList.builder();
			files.addAll(fileInfos);
			files.add(createFileInfo(root, path));
			return new Builder(files.build(), targetPath, compressionEnabled);
		}

		/**
		 * The size comes from File.length at the time the file is added, which is 0 for a missing
		 * file, and it is what the directory records.
		 */
		private SourceFileInfo createFileInfo(Path rootPath, Path path) {
			SourceFileInfo source = new SourceFileInfo();
			source.sourceFile = path;
			Path relativePath = rootPath.relativize(path);
			source.relativePath = relativePath;
			source.size = path.toFile().length();
			return source;
		}

		public interface ProgressListener {
			void onFileWritten(Path relativePath, int index, int count);

		}

		private static final ProgressListener NOP_LISTENER = new ProgressListener() {

			@Override public void onFileWritten(Path relativePath, int index, int count) {
			}
		};
	}

	/**
	 * Entry metadata: size is the original byte count, compressedSize is 0 for stored entries, and
	 * relativePath is the name stored in the directory.
	 */
	abstract static class FileInfo {
		public Path datFile;
		public long size;
		public long compressedSize;
		public Path relativePath;

		public abstract InputStream getInputStream();

	}

	private static class DatFileInfo extends FileInfo {
		public long position;

		/**
		 * Skips to the entry's absolute position, caps the stream at the stored length, inflates
		 * when compressedSize is positive and decrypts last. Closing the returned stream closes
		 * the file.
		 */
		@Override public InputStream getInputStream() {
			try {
				FileInputStream fileStream = new FileInputStream(datFile.toFile());
				if (fileStream.skip(position) != position) {
					throw new RuntimeException("skipped wrong amount!");
				}
				InputStream cappedStream = ByteStreams
						.limit(fileStream, compressedSize > 0 ? compressedSize : size);
				BufferedInputStream bufferStream = new BufferedInputStream(cappedStream);
				InputStream dataStream = compressedSize > 0 ?
						new InflaterInputStream(bufferStream) :
						bufferStream;
				return new DecryptingInputStream(dataStream);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static class SourceFileInfo extends FileInfo {
		public Path sourceFile;

		/**
		 * An open failure is rethrown with both the path as given and its absolute form.
		 */
		@Override public FileInputStream getInputStream() {
			try {
				return new FileInputStream(sourceFile.toFile());
			} catch (IOException e) {
				String m = String.format(Locale.ROOT, "%s -> %s",
						sourceFile.toString(),
						sourceFile.toFile().getAbsolutePath()
				);
				throw new RuntimeException(m, e);
			}
		}

	}
}
