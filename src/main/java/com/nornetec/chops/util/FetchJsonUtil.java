/*
 * Downloads a URL that should serve gzip-compressed JSON and returns the decompressed bytes. One
 * static method sets the same connect and read timeout and asks for gzip. It then checks the
 * content type and encoding headers and closes both streams in a finally block. A 403 response
 * yields null instead of an exception, and other I/O failures are rethrown unchecked.
 */
package com.nornetec.chops.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchJsonUtil {

    private static final Logger log = LoggerFactory.getLogger(FetchJsonUtil.class);

    public static byte[] fetchJsonBytes(String urlString, int timeout, TimeUnit timeoutTimeUnit) {
        InputStream gzipStream = null;
        InputStream urlConnectionStream = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            // The timeout is converted to milliseconds and narrowed to int, e.g. 30 SECONDS
            // becomes 30000 ms, used for both connecting and reading.
            urlConnection.setConnectTimeout((int) timeoutTimeUnit.toMillis(timeout));
            urlConnection.setReadTimeout((int) timeoutTimeUnit.toMillis(timeout));
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnectionStream = urlConnection.getInputStream();
            // Wrapping reads the gzip header at once, so a body that is not gzip fails here with
            // IOException before the header checks run.
            gzipStream = new GZIPInputStream(urlConnectionStream);
            String contentType = urlConnection.getContentType();
            String contentEncoding = urlConnection.getContentEncoding();
            // Both checks are exact string matches, so a content type carrying a parameter such as
            // a charset does not pass.
            if (!contentType.equals("application/json")) {
                throw new IllegalStateException("Wrong content type " + contentType + " expected application/json in url " + urlString);
            }
            if (!contentEncoding.equals("gzip")) {
                throw new IllegalStateException("Wrong encoding type " + contentEncoding + " expected gzip encoding in url " + urlString);
            }
            return ByteStreams.toByteArray(gzipStream);
        } catch (IOException e) {
            // The HTTP status is recognised only from the exception's message text; a 403 is
            // treated as absent data, logged at trace level and returned as null.
            if (e.getMessage().contains("Server returned HTTP response code: 403")) {
                log.trace("Gzipped JSON data not found in the cloud: " + urlString);
                return null;
            } else {
                throw new RuntimeException(e);
            }
        } finally {
            // The raw stream is closed before its gzip wrapper, and a failure while closing is
            // rethrown unchecked, replacing any exception already leaving the try block.
            if (urlConnectionStream != null) {
                try {
                    urlConnectionStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            if (gzipStream != null) {
                try {
                    gzipStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
