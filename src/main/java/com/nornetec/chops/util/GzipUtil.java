/*
 * Compresses and decompresses byte arrays in memory with gzip; ungzipBytes reverses gzipBytes.
 */
package com.nornetec.chops.util;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] gzipBytes(byte[] inputBytes) throws IOException {
        ByteArrayOutputStream zippedBytesStream = new ByteArrayOutputStream();
        OutputStream zipStream = new GZIPOutputStream(zippedBytesStream);
        zipStream.write(inputBytes);
        zipStream.flush();
        // Closing the gzip stream writes its trailer (CRC and length), so the buffer must be read
        // only after this step.
        zipStream.close();
        zippedBytesStream.flush();
        zippedBytesStream.close();
        byte[] zippedBytes = zippedBytesStream.toByteArray();
        return zippedBytes;
    }

    /**
     * Input that is not gzip data, or is cut short, throws IOException.
     */
    public static byte[] ungzipBytes(byte[] bytes) throws IOException {
        InputStream zipStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
        return ByteStreams.toByteArray(zipStream);
    }
}
