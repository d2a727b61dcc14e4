/*
 * Helpers for ZIP archives: reading one entry from a ZipInputStream, writing deflated or stored
 * entries from Guava ByteSources, adding a single file to an existing archive through the zip file
 * system, zipping a directory tree and extracting an archive into a folder. Each entry writer
 * first starts the entry with its metadata and then copies the bytes, closes the entry and
 * flushes. Stored entries read the source twice, once for the CRC and once for the data, so the
 * ByteSource must be re-readable and return the same bytes both times.
 */
package com.nornetec.arielle.util;

import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {
    private static final Logger log = LoggerFactory.getLogger(ZipUtil.class);

    /**
     * Reads the rest of the current entry, since ZipInputStream reads stop at the entry's end.
     * getSize() is -1 when the header gives no size, so any size of 32 or less falls back to 8192:
     * a size of 100 gives a 100-byte buffer, while -1 or 10 give 8192.
     */
    public static byte[] getSingleEntry(ZipEntry entry, ZipInputStream zipStream) throws IOException {
        int possibleSize = (int) entry.getSize();
        int initialSize = possibleSize > 32 ? possibleSize : 8192;

        ByteArrayOutputStream bao = new ByteArrayOutputStream(initialSize);

        ByteStreams.copy(zipStream, bao);
        return bao.toByteArray();
    }

    public static void writeEntry(ZipOutputStream zout, String zipEntryName, ByteSource byteSource) throws IOException {
        startNormalEntry(zout, zipEntryName, byteSource);
        writeEntry(zout, byteSource);
    }

    public static void writeUncompressedZipEntry(
            ZipOutputStream zout,
            String entryFileName,
            ByteSource byteSource) throws IOException {
        startUncompressedZipEntry(zout, entryFileName, byteSource);
        writeEntry(zout, byteSource);
    }

    private static void startNormalEntry(ZipOutputStream zout, String zipEntryName, ByteSource byteSource)
            throws IOException {
        // The size set here is the uncompressed length; the compressed size is filled in by
        // ZipOutputStream after deflating.
        ZipEntry zipEntry = new ZipEntry(zipEntryName);
        zipEntry.setSize(byteSource.size());
        zipEntry.setTime(System.currentTimeMillis());

        zout.putNextEntry(zipEntry);
    }

    public static void startUncompressedZipEntry(
            ZipOutputStream zout,
            String entryFileName,
            ByteSource byteSource) throws IOException {
        ZipEntry zipEntry = new ZipEntry(entryFileName);
        long length = byteSource.size();
        // STORED entries must have size, compressed size and CRC all set before putNextEntry, and
        // for stored data the compressed size equals the length.
        zipEntry.setMethod(ZipEntry.STORED);
        zipEntry.setSize(length);
        zipEntry.setCompressedSize(length);
        zipEntry.setTime(System.currentTimeMillis());

        // stored entries need the CRC before the entry is started
        zipEntry.setCrc(computeZipCrc32(byteSource));
        zout.putNextEntry(zipEntry);
    }

    private static void writeEntry(ZipOutputStream zout, ByteSource byteSource) throws IOException {
        // For a STORED entry, closeEntry checks the bytes actually written against the preset size
        // and CRC and throws ZipException if they differ.
        byteSource.copyTo(zout);
        zout.closeEntry();
        zout.flush();
    }

    public static void addFileToZip(final Path pathZipFile, final File newFile) throws IOException {
        final Map<String, String> env = new HashMap<>();
        // With "create" set, the zip file system creates the archive if it does not exist yet.
        env.put("create", "true");
        env.put("append", "true");

        final URI uri = URI.create("jar:" + pathZipFile.toUri());
        try (FileSystem fsZipFile = FileSystems.newFileSystem(uri, env)) {
            // The entry goes to the archive root under the file's simple name, so files with the
            // same name in different folders overwrite each other.
            final Path pathInZipfile = fsZipFile.getPath(newFile.getName());
            // The archive on disk is rewritten when the file system is closed by the
            // try-with-resources.
            Files.copy(newFile.toPath(), pathInZipfile, StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable t) {
            log.error("could not write " + newFile.getName().toString() + " into zip file" + pathZipFile.getFileName()
                    .toString(),
                    t);
            // The failure is logged and then rethrown unchanged.
            throw t;
        }
    }


    public static long computeZipCrc32(final ByteSource byteSource) throws IOException {
        CRC32 crc32 = new CRC32();
        try (InputStream innerZipInputStream = byteSource.openStream()) {
            byte[] array = new byte[8192];
            int read;
            while ((read = innerZipInputStream.read(array)) != -1) {
                crc32.update(array, 0, read);
            }
        }
        return crc32.getValue();
    }

    /**
     * On Windows "C:\a\b" becomes "C:/a/b"; on systems whose separator is already '/' the path is
     * unchanged.
     */
    public static String getAbsolutePathWithNormalSlashes(File input) {
        String path = input.getAbsolutePath();
        path = path.replace(File.separatorChar, '/');
        return path;
    }

    /**
     * The file's path must start with common and be longer than it. With common "/data/in" and
     * file "/data/in/x/y.txt" the substring is "/x/y.txt" and the leading slash is dropped, giving
     * "x/y.txt".
     */
    public static String getRelativePath(String common, File f) {
        String path = getAbsolutePathWithNormalSlashes(f).substring(common.length());
        if (path.charAt(0) == '/') {
            return path.substring(1);
        }
        return path;
    }

    /**
     * Walks the tree depth-first and adds only files, so empty directories produce no entries.
     * listFiles returns null on an I/O error, and that directory is then skipped.
     */
    public static void writeToZip(ZipOutputStream zout, File f, String common) throws IOException {
        if (f.isDirectory()) {
            File files[] = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    writeToZip(zout, file, common);
                }
            }
        } else {
            writeEntry(zout, getRelativePath(common, f), com.google.common.io.Files.asByteSource(f));
        }
    }

    /**
     * Returns bare file names, not paths, matched case-sensitively on ".zip"; a missing path or a
     * regular file gives an empty array.
     */
    public static String[] checkFolderforZips(Path path) {
        if (Files.exists(path) && Files.isDirectory(path)) {
            return path.toFile().list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".zip");
                }
            });
        }
        return new String[0];
    }

    /**
     * Returns false instead of throwing on I/O failure: the outer catch covers opening the file,
     * the inner catch covers reading entries and writing output.
     */
    public static boolean extractDlcsFromZip(File zipFile, Path dlcPath) {
        try {
            byte[] buffer = new byte[2048];
            InputStream fileInputStream = new FileInputStream(zipFile);
            try (ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    // Resolving and normalizing lets a name such as "../x" be compared against the
                    // normalized target folder.
                    Path normalizedOutPath = Paths.get(dlcPath.toString(), entry.getName()).normalize();
                    // skip entries that would be written outside the target folder
                    if (!normalizedOutPath.startsWith(dlcPath.normalize())) {
                        log.warn("skipping zip entry outside target folder: {}", entry.getName());
                        continue;
                    }
                    String outpath = Paths.get(dlcPath.toString(), entry.getName()).toString();
                    // An existing file at the target is removed first; a non-empty directory there
                    // makes the delete fail and the call return false.
                    if (Files.exists(Paths.get(outpath))) {
                        Files.delete(Paths.get(outpath));
                    }

                    // Names ending in "/" are directory entries. A file whose parent folder has
                    // not been created by an earlier directory entry cannot be opened, and the
                    // call returns false.
                    if (!entry.getName().endsWith("/")) {
                        FileOutputStream output = null;
                        try {
                            output = new FileOutputStream(outpath);
                            int len = 0;
                            // read returns -1 at the end of the current entry, which ends this
                            // loop without reading into the next entry.
                            while ((len = zipInputStream.read(buffer)) > 0) {
                                output.write(buffer, 0, len);
                            }

                        } finally {
                            // we must always close the output file
                            if (output != null) {
                                output.close();
                            }
                        }
                    } else {
                        Files.createDirectories(Paths.get(outpath));
                    }
                }
                zipInputStream.close();
            } catch (IOException e) {
                log.error("could not read zip {}", e);
                return false;
            }
            return true;
        } catch (IOException e) {
            log.error("could not create stream from zipfile {}", e);
            return false;
        }
    }

}
