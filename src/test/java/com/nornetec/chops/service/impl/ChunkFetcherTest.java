/*
 * Publishes two files to a local content server, then overwrites one stored chunk with other bytes
 * of the same length. It checks that fetching that chunk fails. The fetcher checks each download
 * against the chunk's hash, and after repeated hash failures it throws an IOException. The output
 * stream counts the failures and holds no chunk.
 */
package com.nornetec.chops.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.contentserver.ChopsContentServer;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.util.GzipUtil;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkFetcherTest {

  @TempDir
  File temp;

  @Test
  void chunkWithWrongHashIsRefused() throws Exception {
    File source = new File(temp, "source");
    Files.createDirectories(source.toPath());
    Files.write(new File(source, "a.txt").toPath(), "first file\n".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(source, "b.txt").toPath(), "second file\n".getBytes(StandardCharsets.UTF_8));
    File root = new File(temp, "server");
    ChopsDlcManifest<DisembodiedChunk> dlc = ChopsContentServer.publish(root,
        new ChopsProductManifestKey(Product.DM, new Version("2.0")), new ChopsDlcKey("alpha", new Version("1.0")), source);
    // Takes the first chunk of a.txt, whose hash names its file under chunks on disk.
    DisembodiedChunk chunk = dlc.getChopsFile("a.txt").getChunks().get(0);
    // Same length, other content.
    Files.write(new File(root, "chunks/" + chunk.getHash() + ".chunk").toPath(),
        GzipUtil.gzipBytes("FIRST FILE\n".getBytes(StandardCharsets.UTF_8)));

    // Port 0 lets the system pick a free port, which getPort reads back.
    ChopsContentServer server = new ChopsContentServer(root, 0);
    server.start();
    try {
      InMemoryChunkOutputStream out = new InMemoryChunkOutputStream(1);
      ChunkFetcher fetcher = new ChunkFetcher("http://127.0.0.1:" + server.getPort(),
          new ChunkHashServiceImpl(), out, chunk, 2, TimeUnit.MILLISECONDS);
      assertThrows(IOException.class, fetcher::call);
      // Three hash failures are recorded before the fetch gives up.
      assertEquals(3, out.getHashFailures());
      assertEquals(0, out.getChunks().size());
    } finally {
      // Stops the server in finally, so it shuts down even when an assertion fails.
      server.stop();
    }
  }
}
