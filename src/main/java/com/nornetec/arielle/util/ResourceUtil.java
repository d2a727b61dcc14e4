/*
 * Loads classpath resources fully into memory and returns them as Guava ByteSource or UTF-8
 * CharSource objects, or reads them straight into a String or byte array. Paths resolve either
 * relative to a caller-supplied class or, through the overloads without a class, absolutely from
 * ResourceUtil itself. Every accessor goes through tryGetByteSourceInternal, which yields null for
 * a missing resource; the non-try variants turn that null into ResourceNotFoundException.
 */
package com.nornetec.arielle.util;

import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class ResourceUtil {

    /**
     * Marks absolute lookups: when the base class is this one, the path must start with "/", and
     * any other base class needs a path without a leading "/".
     */
    private static final Class<?> DEFAULT_BASE = ResourceUtil.class;

    /**
     * Returns attached resource as a String utilizing UTF-8 encoding.
     *
     * @param resourceRelativePath
     *         path to resource relative to provided context class package
     */

    @Nonnull
    public static String getResourceUtf8String(Class<?> context, String resourceRelativePath) {
        try {
            // ResourceNotFoundException is unchecked and not an IOException, so a missing resource
            // escapes unchanged; only read errors are replaced here by a RuntimeException.
            return getCharSource(context, resourceRelativePath).read();
        } catch (IOException e) {
            throw new RuntimeException("Failed to get resource " + context.getCanonicalName() + " /: " + resourceRelativePath);
        }
    }

    /**
     * Returns attached resource as a String utilizing UTF-8 encoding.
     *
     * @param resourcePath
     *         path to resource
     */
    @Nonnull
    public static String getResourceUtf8String(String resourcePath) {
        try {
            return getCharSource(resourcePath).read();
        } catch (IOException e) {
            throw new RuntimeException("Failed to get resource " + resourcePath);
        }
    }
    
    @Nonnull
    public static byte[] getResourceBytes(Class<?> context, String resourcePath) {
        try {
            return getByteSource(context, resourcePath).read();
        } catch (IOException e) {
            throw new RuntimeException("Failed to get resource " + resourcePath);
        }
    }

    @Nonnull
    public static byte[] getResourceBytes(String resourcePath) {
        try {
            return getByteSource(resourcePath).read();
        } catch (IOException e) {
            throw new RuntimeException("Failed to get resource " + resourcePath);
        }
    }

    @Nonnull
    public static CharSource getCharSource(String resourcePath) {
        // Text is always decoded as UTF-8.
        return getByteSourceInternal(DEFAULT_BASE, resourcePath).asCharSource(Charsets.UTF_8);
    }

    @Nonnull
    public static CharSource getCharSource(Class<?> context, String resourceRelativePath) {
        return getByteSourceInternal(context, resourceRelativePath).asCharSource(Charsets.UTF_8);
    }

    @Nonnull
    public static ByteSource getByteSource(String resourcePath) {
        return getByteSourceInternal(DEFAULT_BASE, resourcePath);
    }

    @Nonnull
    public static ByteSource getByteSource(Class<?> context, String resourceRelativePath) {
        return getByteSourceInternal(context, resourceRelativePath);
    }

    @CheckForNull
    public static ByteSource tryGetByteSource(String resourcePath) {
        // Returns null instead of throwing when the resource does not exist.
        return tryGetByteSourceInternal(DEFAULT_BASE, resourcePath);
    }

    @CheckForNull
    public static ByteSource tryGetByteSource(Class<?> relativeBase, String resourcePath) {
        // Passing ResourceUtil.class as relativeBase switches to the absolute-path rule, so a
        // relative path then fails with IllegalArgumentException.
        return tryGetByteSourceInternal(relativeBase, resourcePath);
    }

    @Nonnull
    private static ByteSource getByteSourceInternal(Class<?> context, String resourceRelativePath) {
        ByteSource byteSource = tryGetByteSourceInternal(context, resourceRelativePath);
        if (byteSource == null) {
            throw new ResourceNotFoundException("Resource not found: " + resourceRelativePath + " class used as base " + context);
        }
        return byteSource;
    }

    @CheckForNull
    private static ByteSource tryGetByteSourceInternal(Class<?> relativeBase, String resourcePath) {
        // Reference comparison: only DEFAULT_BASE itself selects absolute mode.
        boolean isAbsolute = (relativeBase == DEFAULT_BASE);
        if (isAbsolute && !resourcePath.startsWith("/")) {
            throw new IllegalArgumentException("Expected absolute resource path, but parameter does not start with /:" +
                    " " + resourcePath);
        }
        if (!isAbsolute && resourcePath.startsWith("/")) {
            throw new IllegalArgumentException("Expected relative resource path, buth parameter is does not start with" +
                    " /: " + resourcePath);
        }
        // getResourceAsStream resolves a path without a leading "/" against the base class's
        // package and returns null when nothing is found.
        try (InputStream stream = relativeBase.getResourceAsStream(resourcePath)) {
            if (stream != null) {
                // The content is copied into memory so the returned ByteSource can be read any
                // number of times after this stream is closed; the 8 KiB buffer only sets the
                // starting capacity and grows as needed.
                final ByteArrayOutputStream tempStream = new ByteArrayOutputStream(8 * 1024);
                ByteStreams.copy(stream, tempStream);
                return ByteSource.wrap(tempStream.toByteArray());
            } else {
                return null;
            }
        } catch (Exception e) {
            // Wraps any failure during lookup or copying; the path checks above throw before the
            // try block, so those IllegalArgumentExceptions reach the caller unwrapped.
            throw new RuntimeException("Error loading resource " + resourcePath + " class used as base " + relativeBase, e);
        }
    }
}
