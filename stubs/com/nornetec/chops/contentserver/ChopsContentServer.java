/*
 * Stand-in for the maker's content server, which can't be had. It serves, from a folder on this
 * machine, the files the chops client fetches: versions and DLC manifests as gzipped JSON with the
 * headers FetchJsonUtil checks, and gzipped chunks; anything it lacks answers 403. Content is put
 * in the folder by publish(), which uses the project's own ScanFilesFromFolder, ManifestUtil and
 * JsonService. Point the client at it with -Dchops.server=http://127.0.0.1:<port>.
 *
 *   publish: ChopsContentServer publish <root> <product, e.g. DM> <major.minor> <dlc name> <dlc version> <source folder>
 *   serve:   ChopsContentServer serve <root> <port>
 */
package com.nornetec.chops.contentserver;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChopsServiceConfigTest;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.ScanFilesFromFolder;
import com.nornetec.chops.util.GzipUtil;
import com.nornetec.chops.util.ManifestUtil;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ChopsContentServer {

  private final Path root;
  private final HttpServer server;

  public ChopsContentServer(File root, int port) throws IOException {
    this.root = root.toPath().toAbsolutePath().normalize();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    // The query string (cachecontroltimestamp) is ignored.
    Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
    try {
      if (!file.startsWith(root) || !Files.isRegularFile(file)) {
        exchange.sendResponseHeaders(403, -1);
        return;
      }
      byte[] body = Files.readAllBytes(file);
      if (file.toString().endsWith(".manifest")) {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
      } else {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
      }
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    } finally {
      exchange.close();
    }
  }

  /**
   * Publishes the files of sourceFolder as the DLC dlcKey bound to productKey: the chunks, the DLC
   * manifest, and the product's versions manifest (added to, if the root already holds one).
   */
  public static ChopsDlcManifest<DisembodiedChunk> publish(File root, ChopsProductManifestKey productKey,
      ChopsDlcKey dlcKey, File sourceFolder) throws IOException {
    JsonService jsonService = new JsonService(new ChopsServiceConfigTest());
    ChopsDlcManifest<FileSystemChunk> scanned =
        new ScanFilesFromFolder(new ChunkHashServiceImpl(), new ChopsDlcManifest<>(dlcKey), sourceFolder)
            .doScan(false, null);

    Map<String, Integer> compressedLengths = new HashMap<>();
    for (ChopsFile<FileSystemChunk> file : scanned.getChopsFiles()) {
      for (FileSystemChunk chunk : file.getChunks()) {
        byte[] gzipped = GzipUtil.gzipBytes(chunk.getBytes());
        write(new File(root, "chunks/" + chunk.getHash() + ".chunk"), gzipped);
        compressedLengths.put(chunk.getHash().toString(), gzipped.length);
      }
    }
    ChopsDlcManifest<DisembodiedChunk> dlc = ManifestUtil.convertToDisembodiedChunks(scanned);
    for (ChopsFile<DisembodiedChunk> file : dlc.getChopsFiles()) {
      for (DisembodiedChunk chunk : file.getChunks()) {
        chunk.setCompressedLength(compressedLengths.get(chunk.getHash().toString()));
      }
    }
    writeManifest(root, dlc, jsonService);

    ChopsVersionsKey versionsKey = new ChopsVersionsKey(productKey.getProduct());
    File versionsFile = new File(root, versionsKey.toFolder() + "/" + versionsKey.toFileName());
    ChopsVersions versions = versionsFile.exists()
        ? jsonService.deserializeChopsVersions(GzipUtil.ungzipBytes(Files.readAllBytes(versionsFile.toPath())))
        : new ChopsVersions(versionsKey);
    ChopsProductManifest product = versions.findManifest(productKey);
    if (product == null) {
      product = new ChopsProductManifest(productKey);
    }
    product.putDlc(dlc);
    versions.putManifest(product);
    writeManifest(root, versions, jsonService);
    return dlc;
  }

  private static void writeManifest(File root, ChopsManifest manifest, JsonService jsonService) throws IOException {
    File file = new File(root, manifest.getKey().toFolder() + "/" + manifest.getKey().toFileName());
    write(file, GzipUtil.gzipBytes(jsonService.getBytesFromManifest(manifest)));
  }

  private static void write(File file, byte[] bytes) throws IOException {
    Files.createDirectories(file.getParentFile().toPath());
    Files.write(file.toPath(), bytes);
  }

  public static void main(String[] args) throws IOException {
    if (args.length == 7 && args[0].equals("publish")) {
      ChopsProductManifestKey productKey =
          new ChopsProductManifestKey(Product.valueOf(args[2]), new Version(args[3]));
      ChopsDlcKey dlcKey = new ChopsDlcKey(args[4], new Version(args[5]));
      publish(new File(args[1]), productKey, dlcKey, new File(args[6]));
      System.out.println("published " + dlcKey + " for " + productKey + " to " + args[1]);
    } else if (args.length == 3 && args[0].equals("serve")) {
      ChopsContentServer server = new ChopsContentServer(new File(args[1]), Integer.parseInt(args[2]));
      server.start();
      System.out.println("serving " + args[1] + " on http://127.0.0.1:" + server.getPort());
    } else {
      System.err.println("usage: publish <root> <product> <major.minor> <dlc name> <dlc version> <source folder>");
      System.err.println("       serve <root> <port>");
      System.exit(2);
    }
  }
}
