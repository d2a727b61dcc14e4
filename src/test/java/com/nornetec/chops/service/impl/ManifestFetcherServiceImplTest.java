/*
 * Publishes one DLC manifest built from two small files, serves it over loopback HTTP, and checks
 * that ManifestFetcherServiceImpl returns it for its own key and null for an unpublished version.
 * The fetcher learns the server address only through the system property that
 * ChopsServiceConfigLive reads. So the property is set before the config is built, and cleared in
 * finally so later tests in the JVM do not inherit it.
 */
package com.nornetec.chops.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.contentserver.ChopsContentServer;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManifestFetcherServiceImplTest {

  @TempDir
  File temp;

  @Test
  void manifestTheServerLacksReadsAsAbsent() throws Exception {
    File source = new File(temp, "source");
    Files.createDirectories(source.toPath());
    Files.write(new File(source, "a.txt").toPath(), "first file\n".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(source, "b.txt").toPath(), "second file\n".getBytes(StandardCharsets.UTF_8));
    File root = new File(temp, "server");
    ChopsDlcManifest<DisembodiedChunk> published = ChopsContentServer.publish(root,
        new ChopsProductManifestKey(Product.DM, new Version("2.0")), new ChopsDlcKey("alpha", new Version("1.0")), source);

    // Port 0 lets the server pick a free port, so the URL can only be built from getPort after
    // start.
    ChopsContentServer server = new ChopsContentServer(root, 0);
    server.start();
    System.setProperty(ChopsServiceConfigLive.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    try {
      ChopsServiceConfigLive config = new ChopsServiceConfigLive();
      ManifestFetcherServiceImpl fetcher = new ManifestFetcherServiceImpl(config, new JsonService(config), 10, TimeUnit.SECONDS);
      assertEquals(published, fetcher.findManifest(new ChopsDlcKey("alpha", new Version("1.0"))));
      // Same DLC name but a version that was never published, so the fetcher reports it as absent
      // with null.
      assertNull(fetcher.findManifest(new ChopsDlcKey("alpha", new Version("1.1"))));
    } finally {
      System.clearProperty(ChopsServiceConfigLive.SERVER_PROPERTY);
      server.stop();
    }
  }
}
