/*
 * Fetches and verifies a single chunk as a Callable, so it can run on an executor and hand back a
 * FetchResult. call() loops over attempts: download and gunzip, hash, compare the length and then
 * the hash, and on success write the bytes and the download rate to the shared ChunkOutputStream.
 * Every kind of failure is reported to that stream before any retry or throw.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.constants.S3Constants;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.ChunkOutputStream;
import com.nornetec.chops.util.GzipUtil;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads one chunk from {@code <chunksBaseUrl>/chunks/<hash>.chunk}, where it is stored
 * gzipped, and checks its length and hash. A failed attempt is reported to the output stream and
 * tried again, up to maxRetries more times with one timeUnit between attempts; when all fail,
 * call() throws and the chunk is refused.
 */
public class ChunkFetcher implements Callable<FetchResult> {
  private static final Logger log = LoggerFactory.getLogger(ChunkFetcher.class);
  /**
   * Applied to both connecting and reading, so an attempt fails after 30 seconds without a
   * connection or without data rather than hanging.
   */
  private static final int TIMEOUT_MS = 30000;

  private final String chunksBaseUrl;
  private final ChunkHashService chunkHashService;
  private final ChunkOutputStream chunkOutputStream;
  private final Chunk chunk;
  private final int maxRetries;
  private final TimeUnit timeUnit;

  public ChunkFetcher(String chunksBaseUrl, ChunkHashService chunkHashService,
                      ChunkOutputStream chunkOutputStream, Chunk chunk, int maxRetries,
                      TimeUnit timeUnit) {
    this.chunksBaseUrl = chunksBaseUrl;
    this.chunkHashService = chunkHashService;
    this.chunkOutputStream = chunkOutputStream;
    this.chunk = chunk;
    this.maxRetries = maxRetries;
    this.timeUnit = timeUnit;
  }

  String getUrl() {
    return chunksBaseUrl + "/" + S3Constants.CHUNKS_FOLDER + "/" + chunk.getHash()
        + ChopsConstants.CHUNK_FILE_SUFFIX;
  }

  @Override
  public FetchResult call() throws Exception {
    // Attempt 0 is the first try; with maxRetries 2 there are at most three attempts, and
    // maxRetries 0 allows a single one.
    for (int attempt = 0; ; attempt++) {
      if (attempt > 0) {
        try {
          // Waits one unit of timeUnit, for example one second for SECONDS, before every retry but
          // not before the first attempt.
          timeUnit.sleep(1);
        } catch (InterruptedException e) {
          chunkOutputStream.registerInterrupt(e);
          // An interrupt ends the fetch at once, with no further attempts.
          throw e;
        }
      }
      long start = System.nanoTime();
      byte[] bytes;
      try {
        bytes = GzipUtil.ungzipBytes(download());
      } catch (IOException e) {
        // Catches IOException from both the download and the ungzipping; either one counts as a
        // fetch failure.
        chunkOutputStream.registerFetchFailure(e);
        if (attempt >= maxRetries) {
          throw e;
        }
        continue;
      }
      ChunkHash hash = chunkHashService.getHash(bytes);
      // The length is tested before the hash, so a body that is too short or too long counts as a
      // length failure even if its hash would also differ; the hash is computed either way.
      if (bytes.length != chunk.getLength()) {
        chunkOutputStream.registerLengthFailure();
        log.warn("chunk {} has length {}, expected {}", chunk.getHash(), bytes.length, chunk.getLength());
      } else if (!hash.equals(chunk.getHash())) {
        chunkOutputStream.registerHashFailure();
        log.warn("chunk {} has hash {}", chunk.getHash(), hash);
      } else {
        // Timed from before the download, so the figure also includes gzip decoding and hashing;
        // the 1 ns floor keeps the divisor from being zero.
        double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
        chunkOutputStream.write(bytes, bytes.length, hash, chunk.getLength(), 0,
            chunk.getCompressedLength() / 1024.0 / 1024.0 / seconds);
        return new FetchResult(chunk, bytes);
      }
      // Reached only after a length or hash failure: a bad body on the last attempt ends in an
      // IOException, and on earlier attempts the loop moves to the next one.
      if (attempt >= maxRetries) {
        throw new IOException("chunk " + chunk.getHash() + " failed verification, refused");
      }
    }
  }

  private byte[] download() throws IOException {
    URLConnection connection = new URL(getUrl()).openConnection();
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    try (InputStream in = connection.getInputStream()) {
      // Reads the whole gzipped body into memory; try-with-resources closes the stream on both
      // success and failure.
      return ByteStreams.toByteArray(in);
    }
  }
}
