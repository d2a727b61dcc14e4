/*
 * Describes one archive as a header followed by the data of its entries, stored back to back in
 * list order. Callers set the version and header end, then append FileInfo entries with addFiles.
 * Lookups match a path against each entry's relativePath and take the first hit. getFileRange
 * turns that order into byte offsets, using compressed sizes when the version marks a compressed
 * archive, and readData copies an entry's bytes from the FileInfo's own stream.
 */
package com.nornetec.fileformats;

import com.nornetec.fileformats.DatFileUtils.FileInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Set;

import static com.google.common.collect.ImmutableList.of;
import static java.lang.String.format;
import static java.util.Locale.ROOT;

public class DatFile {
    private final Path datFile;
    /**
     * Entry order is the stored order that getFileRange relies on; the list is replaced, never
     * changed in place.
     */
    private ImmutableList<FileInfo> files = of();
    private int version;
    private long headerEndIndex;

    DatFile(Path datFile) {
        // Only the archive path is normalized; entry paths are compared as given.
        this.datFile = datFile.normalize();
    }
    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isCompressed() {
        return version == DatFileUtils.DAT_COMPRESSED_ARCHIVE_VERSION;
    }
    public boolean containsFile(Path fileName) {
        for (FileInfo fileInfo : files) {
            if (fileInfo.relativePath.equals(fileName)) {
                return true;
            }
        }
        return false;
    }
    public byte[] readData(Path relativePath) {
        final ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        readData(relativePath, memoryStream);
        return memoryStream.toByteArray();
    }
    /**
     * The output stream is left open; only the entry's input stream is closed.
     */
    public void readData(Path relativePath, OutputStream data) {

        FileInfo matchingFileInfo = null;
        for (FileInfo fileInfo : files) {
            if (fileInfo.relativePath.equals(relativePath)) {
                matchingFileInfo = fileInfo;
                break;
            }
        }
        if (matchingFileInfo == null) {
            throw new RuntimeException(format(ROOT, "file %s not found in %s", relativePath, datFile));
        }
        try (InputStream dataStream = matchingFileInfo.getInputStream()) {
            ByteStreams.copy(dataStream, data);
        } catch (IOException e) {
            throw new RuntimeException(format(ROOT, "could not read file %s from dat %s", relativePath, datFile), e);
        }
    }
    /**
     * Returns a set, so duplicate entry paths appear once.
     */
    public Set<Path> getFiles() {
        ImmutableSet.Builder<Path> paths = ImmutableSet.builder();
        for (FileInfo file : files) {
            paths.add(file.relativePath);
        }
        return paths.build();
    }

    public Path getDatPath() {
        return datFile;
    }

    public void addFiles(Iterable<? extends FileInfo> datFileInfos) {
        ImmutableList.Builder<FileInfo> builder = ImmutableList.builder();
        builder.addAll(files);
        builder.addAll(datFileInfos);
        files = builder.build();
    }

    public Range<Long> getHeaderRange() {
        return Range.closedOpen(0l, headerEndIndex);
    }

    public void setHeaderEndIndex(long headerEndIndex) {
        this.headerEndIndex = headerEndIndex;
    }

    /**
     * Sums the lengths of the entries before the match: with header end 100 and entries of 10 and
     * 20 bytes, the second spans [110, 130).
     */
    public Range<Long> getFileRange(Path path) {
        long offset = headerEndIndex;
        for (FileInfo file : files) {
            long length = isCompressed() ? file.compressedSize : file.size;
            if (file.relativePath.equals(path)) {
                return Range.closedOpen(offset, offset + length);
            }
            offset += length;
        }
        throw new RuntimeException("no such file found " + path);
    }

}
