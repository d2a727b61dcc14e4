package com.nornetec.arielle.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecursiveFileUtil {

    private static final Logger log = LoggerFactory.getLogger(RecursiveFileUtil.class);

    /**
     * Returns true if the path did not exist. Once one child deletion fails, the remaining
     * children are skipped because of the short-circuit &&.
     */
    public static boolean recursiveDelete(File f) {
        if (!f.exists())
            return true; // nothing to delete
        boolean success = true;
        if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File ff : files) {
                    success = success && recursiveDelete(ff);
                }
            }
        }
        // A directory is deleted only after its children. The exists check avoids a false failure
        // when the path has already disappeared.
        if (f.exists() && !f.delete()) {
            log.warn("unable to clean up {}", f.getPath());
            success = false;
        }
        return success;
    }

    /**
     * Moves directory as target or only the content of the directory beneath the target
     *
     * @param from
     * directory that is moved
     * @param to
     * target location
     */
    public static void moveWithOverwrite(File from, File to) {
        move(from, to, true);
    }

    /**
     * Moves directory as target or only the content of the directory beneath the target
     *
     * @param from
     * directory that is moved
     * @param to
     * target location
     * @param overwriteAllowed
     * determines if an existing file at the target location may be replaced.
     */
    public static void move(File from, File to, boolean overwriteAllowed) {
        Preconditions.checkNotNull(from);
        Preconditions.checkNotNull(to);
        Preconditions.checkArgument(from.exists());

        // overwrite file
        if (to.exists() && to.isFile()) {
            if (overwriteAllowed) {
                if (!to.delete()) {
                    throw new RuntimeException("Failed to remove the previous file " + to.getPath());
                }
            } else {
                throw new RuntimeException("Overwrite not allowed and there is matching file in the target directory");
            }
        }

        if (from.isDirectory()) {
            if (to.exists() || to.mkdirs()) {
                File[] files = from.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            // Subdirectories are merged recursively with the same overwriteAllowed
                            // setting. The emptied source directory is then
                            // removed.
                            move(file, new File(to, file.getName()), overwriteAllowed);
                            if (!file.delete()) {
                                throw new RuntimeException("Failed to clean up directory " + file.getPath());
                            }
                        } else if (!overwriteAllowed && new File(to, file.getName()).exists()) {
                            throw new RuntimeException("Overwrite not allowed and there is matching file in the target directory");
                        } else if (!file.renameTo(new File(to, file.getName()))) {
                            throw new RuntimeException("Failed to move file from " + file.getPath() + " to " + to.getPath()
                                    + File.separator + file.getName());
                        }

                    }
                }
            } else {
                throw new RuntimeException("Failed to create directory " + to.getPath());
            }
        }
    }

    /**
     * Returns only regular files, depth-first. A directory that cannot be read adds nothing.
     */
    public static ImmutableList<File> listFiles(File root) {
        ImmutableList.Builder<File> filesBuilder = ImmutableList.builder();
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    filesBuilder.addAll(listFiles(file));
                } else {
                    filesBuilder.add(file);
                }
            }
        }
        return filesBuilder.build();
    }

}
