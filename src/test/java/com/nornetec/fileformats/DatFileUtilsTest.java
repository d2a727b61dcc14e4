/*
 * Builds an archive from two files in a folder tree, once plain and once compressed. Each time it
 * checks that the stored bytes don't contain the text as written. It then reads the archive back
 * with DatFileUtils.readDatFile and compares each file's bytes.
 */
package com.nornetec.fileformats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatFileUtilsTest {

	@TempDir
	Path dir;

	@Test
	void writtenArchiveReadsBackPlainAndCompressed() throws IOException {
		Path root = Files.createDirectories(dir.resolve("src"));
		Files.createDirectories(root.resolve("sub"));
		// Contains "CRAE" so the raw-file check below can tell whether this text was stored as
		// written.
		byte[] first = "CRAE header lookalike and some text".getBytes(StandardCharsets.UTF_8);
		byte[] second = new byte[3000];
		for (int i = 0; i < second.length; i++) {
			// 3000 bytes of the pattern i*7 cut to a byte, for example 37*7=259 stored as 3, so
			// the data repeats every 256 bytes.
			second[i] = (byte) (i * 7);
		}
		Files.write(root.resolve("a.txt"), first);
		Files.write(root.resolve("sub").resolve("b.bin"), second);

		for (boolean compressed : new boolean[] { false, true }) {
			Path target = dir.resolve(compressed ? "packed.dat" : "plain.dat");
			// Each file is given with its root, so the entries read back as "a.txt" and
			// "sub/b.bin".
			DatFileUtils.Builder builder = DatFileUtils.builder(target)
					.withFile(root, root.resolve("a.txt"))
					.withFile(root, root.resolve("sub").resolve("b.bin"));
			(compressed ? builder.withCompression() : builder).build();

			// The stored bytes are scrambled, not the plain text.
			assertFalse(new String(Files.readAllBytes(target), StandardCharsets.ISO_8859_1).contains("CRAE"));

			DatFile dat = DatFileUtils.readDatFile(target);
			// The compression flag read back matches the one used for the build.
			assertEquals(compressed, dat.isCompressed());
			assertEquals(2, dat.getFiles().size());
			assertTrue(dat.containsFile(Paths.get("sub", "b.bin")));
			assertArrayEquals(first, dat.readData(Paths.get("a.txt")));
			assertArrayEquals(second, dat.readData(Paths.get("sub", "b.bin")));
		}
	}
}
