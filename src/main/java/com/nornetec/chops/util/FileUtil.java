/*
 * Static file helpers. They turn a file under a base folder into a relative path using the
 * project's separator, and close an input stream with unchecked failure. They also measure usable
 * space in a folder by creating and then deleting a temporary file.
 */
package com.nornetec.chops.util;

import com.nornetec.chops.constants.ChopsConstants;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {
    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Host separator, e.g. a backslash on Windows, which is replaced in relative paths by
     * ChopsConstants.FILE_SEPARATOR.
     */
    private static final String SYSTEM_SEPARATOR = System.getProperty("file.separator");

    /**
     * Both paths are made absolute, and the sub path must start with the base path without being
     * equal to it. E.g. base /data and sub /data/a/b.txt leave /a/b.txt after the prefix cut,
     * which becomes a/b.txt.
     */
    public static String getNormalizedPathWithoutPrefix(final File baseFile, final File subFile) {
        final String basePath = baseFile.getAbsolutePath();
        final String subPath = subFile.getAbsolutePath();
        Preconditions.checkArgument(!basePath.equals(subPath),
                "Base and sub files must not be same. Base file: " + baseFile);
        Preconditions.checkArgument(subPath.startsWith(basePath),
                subPath + " does not start with base path " + basePath);
        final String prefixRemoved = subPath.substring(basePath.length());
        final String prefixRemovedWithNormalSep = normalizeFileSeparators(prefixRemoved);
        if (!baseFile.exists() && baseFile.isDirectory()) {
            Preconditions.checkArgument(prefixRemovedWithNormalSep.startsWith("/"),
                    "Base file should be a folder. Base file: " + baseFile);
        }
        // Dropping the first character removes the separator that joined the base path to the
        // remainder.
        return prefixRemovedWithNormalSep.substring(1); // remove the first
        // separator
    }

    private static String normalizeFileSeparators(String prefixRemoved) {
        return prefixRemoved.replace(SYSTEM_SEPARATOR, ChopsConstants.FILE_SEPARATOR);
    }

    /**
     * A null stream is ignored, and a close failure is rethrown unchecked with the message
     * "Closing file".
     */
    public static void closeFileInputStream(FileInputStream fileInputStream) {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException exception) {
                throw new RuntimeException("Closing file", exception);
            }
        }
    }

    /**
     * Gets amount of free space in currently used directory
     *
     * Warning: Creates a file in destination directory to test available free space.
     *
     * @param usedDirectory directory that is checked
     * @return amount of free space in bytes or 0 if test file cannot be created
     */
    public static long getFreeSpaceInDirectory(File usedDirectory) {
        File freeSpaceTestFile = null;
        try {
            // The directory must be writable to create the probe file; if creation fails, the
            // error is logged and 0 is returned.
            freeSpaceTestFile = File.createTempFile("freespacetest", ".tmp", usedDirectory);
        } catch (IOException e) {
            log.warn("Trying to create temp file in directory " + usedDirectory, e);
            return 0;
        }
        // Space is read through the probe file, which lies on the directory's file system. A
        // failed delete is only logged, and the measured value is still returned.
        long usableSpace = freeSpaceTestFile.getUsableSpace();
        boolean deleted = freeSpaceTestFile.delete();
        if (!deleted) {
            log.warn("Failed to delete temp file in directory " + usedDirectory);
        }
        return usableSpace;
    }
}
