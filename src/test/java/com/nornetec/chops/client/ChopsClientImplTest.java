/*
 * Drives the DLC client offline against a temporary install folder and side-load folder. setUp
 * writes a small source tree, and writeSideloadPackage turns it into a side-load file that is
 * signed, or signed and then corrupted. discover starts discovery and polls the state that the
 * listener records. runCommand fires a DLC command and waits until the client has passed through
 * WORKING_ON_DLCS and is idle again with the expected install state. The listener writes the two
 * atomic fields and the polling test thread reads them.
 */
package com.nornetec.chops.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChopsServiceConfigNoNet;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.ScanFilesFromFolder;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.util.ManifestUtil;
import com.nornetec.chops.util.SignatureUtils;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.io.ByteSource;
import com.google.common.io.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Side-loading through ChopsClientImpl as choros creates it (no service config), offline; the
 * jobs over the content server are tested through the server in ChopsApiTest.
 */
public class ChopsClientImplTest {
  /**
   * The same key configures the client and names the product manifest inside every package this
   * class writes.
   */
  private static final ProductVersionKey PRODUCT = new ProductVersionKey(Product.DM, new Version(new int[] {2, 0}));
  /**
   * Matches the name the tests pass to writeSideloadPackage, so the discovered DLC can be looked
   * up by it.
   */
  private static final ChopsDlcToProductBindingKey ALPHA = new ChopsDlcToProductBindingKey("alpha");

  @TempDir
  File temp;
  private File source;
  private File installDir;
  private File sideloadDir;
  /**
   * Holds the latest state seen by the listener. The listener writes it and await polls it, so it
   * is kept in an atomic reference.
   */
  private final AtomicReference<ChopsState> state = new AtomicReference<>();
  /**
   * Set once a transition reports WORKING_ON_DLCS. runCommand clears it before firing, so an idle
   * state left over from discovery is not mistaken for the end of the command.
   */
  private final AtomicBoolean workedOnDlcs = new AtomicBoolean();

  @BeforeAll
  static void loadTestDb() {
    // as choros loads it at its start, before it creates the chops client
    TestDb.load(BenchmarkTestFamily.DM_TESTS);
  }

  @BeforeEach
  void setUp() throws IOException {
    source = new File(temp, "source");
    Files.createDirectories(new File(source, "data").toPath());
    Files.write(new File(source, "readme.txt").toPath(), "alpha content\n".getBytes(StandardCharsets.UTF_8));
    // A fixed seed makes the 300 KiB blob identical on every run, so the package contents are the
    // same each time.
    byte[] blob = new byte[300 * 1024];
    new Random(5).nextBytes(blob);
    Files.write(new File(source, "data/blob.bin").toPath(), blob);
    installDir = new File(temp, "install");
    sideloadDir = new File(temp, "packages");
    Files.createDirectories(installDir.toPath());
    Files.createDirectories(sideloadDir.toPath());
  }

  private ChopsClientImpl discover(ChopsEnvironment env) {
    // Clearing the state stops await from matching the idle state left by an earlier discover
    // call.
    state.set(null);
    ChopsClientConfig config = new ChopsClientConfig()
        .setProductVersionKey(PRODUCT)
        .addStateListenerFirst(transition -> {
          if (transition.getOverallState() == OverallState.WORKING_ON_DLCS) {
            workedOnDlcs.set(true);
          }
          state.set(transition.getNewState());
        })
        .setInstallDir(installDir)
        .setEnv(env)
        .setSideloadDir(sideloadDir);
    ChopsClientImpl client = new ChopsClientImpl(config);
    client.fireCommand(OverallCommand.START_DISCOVERY);
    // Returns only after discovery has finished, so callers can read the state straight away.
    await(s -> s.getOverallState() == OverallState.IDLE_DISCOVERY_DONE);
    return client;
  }

  private ChopsState await(Predicate<ChopsState> condition) {
    // Polls every 20 ms for up to 30 s. On timeout the AssertionError carries the last recorded
    // state for diagnosis.
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      ChopsState s = state.get();
      if (s != null && condition.test(s)) {
        return s;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    throw new AssertionError("chops did not reach the expected state, last: " + state.get());
  }

  private void runCommand(ChopsClientImpl client, ChopsDlcToProductBindingKey dlc, DlcCommand command,
      InstallState expected) {
    workedOnDlcs.set(false);
    client.fireCommand(dlc, command);
    // All three conditions must hold: the client worked on DLCs after the command was fired, it is
    // idle again, and the DLC reached the expected install state.
    await(s -> workedOnDlcs.get() && s.getOverallState() == OverallState.IDLE_DISCOVERY_DONE
        && s.getDlcInstallState(dlc) == expected);
  }

  /**
   * Compares each source file byte for byte with its installed copy under dlc/<name>, and requires
   * the manifest file beside that folder.
   */
  private void assertInstalledAsSource(String dlcName) throws IOException {
    File dlcDir = new File(installDir, "dlc/" + dlcName);
    for (String path : new String[] {"readme.txt", "data/blob.bin"}) {
      assertArrayEquals(Files.readAllBytes(new File(source, path).toPath()),
          Files.readAllBytes(new File(dlcDir, path).toPath()), path);
    }
    assertTrue(new File(installDir, "dlc/" + dlcName + ".manifest").isFile());
  }

  @Test
  void sideloadInstallsOnlyASignedPackage() throws IOException {
    // With the corrupted signature, discovery lists no alpha DLC and nothing is installed.
    writeSideloadPackage("alpha", source, sideloadDir, true);
    discover(ChopsEnvironment.NO_NET);
    assertFalse(state.get().getDlcInstallStateMap().containsKey(ALPHA));
    assertFalse(new File(installDir, "dlc/alpha").exists());

    // The file name depends only on the product and DLC keys, so this valid package overwrites the
    // bad one.
    writeSideloadPackage("alpha", source, sideloadDir, false);
    ChopsClientImpl client = discover(ChopsEnvironment.NO_NET);
    assertEquals(InstallState.INSTALL_AVAILABLE, state.get().getDlcInstallState(ALPHA));
    // an idle client may discover again
    assertTrue(client.canFireCommand(OverallCommand.START_DISCOVERY));

    runCommand(client, ALPHA, DlcCommand.INSTALL, InstallState.INSTALLED);
    assertInstalledAsSource("alpha");
  }

  /**
   * A side-load file as the DLC maker ships it, written into folder: an outer zip holding an inner
   * package (dlc.manifest, product.manifest and the files of source under the DLC name) and its
   * signature made with the test key that /sideload-verify.der verifies.
   */
  public static File writeSideloadPackage(String dlcName, File source, File folder, boolean badSignature)
      throws IOException {
    ChopsDlcKey dlcKey = new ChopsDlcKey(dlcName, new Version("1.0.0"));
    // Scans the source folder into a DLC manifest and converts it to disembodied chunks. The file
    // list written into the zip below comes from this manifest.
    ChopsDlcManifest<DisembodiedChunk> dlc = ManifestUtil.convertToDisembodiedChunks(
        new ScanFilesFromFolder(new ChunkHashServiceImpl(), new ChopsDlcManifest<>(dlcKey), source).doScan(false, null));
    ChopsProductManifest product = new ChopsProductManifest(new ChopsProductManifestKey(PRODUCT));
    product.addDlc(dlc);
    JsonService json = new JsonService(new ChopsServiceConfigNoNet());

    // The inner package holds the two manifests as JSON and each manifest file under <dlcName>/.
    ByteArrayOutputStream inner = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(inner)) {
      zip.putNextEntry(new ZipEntry("dlc.manifest"));
      zip.write(json.getBytesFromManifest(dlc));
      zip.putNextEntry(new ZipEntry("product.manifest"));
      zip.write(json.getBytesFromManifest(product));
      for (ChopsFile<DisembodiedChunk> file : dlc.getChopsFiles()) {
        zip.putNextEntry(new ZipEntry(dlcName + "/" + file.getPath()));
        zip.write(Files.readAllBytes(new File(source, file.getPath()).toPath()));
      }
    }
    // The bytes are taken after try-with-resources has closed the zip, so the signature covers the
    // finished inner package exactly as it is stored.
    byte[] innerBytes = inner.toByteArray();
    PrivateKey key = SignatureUtils.getPrivateKey(
        Resources.asByteSource(ChopsClientImplTest.class.getResource("/com/nornetec/chops/sideload-sign-test.pk8")));
    byte[] signature = SignatureUtils.sign(key, ByteSource.wrap(innerBytes));
    if (badSignature) {
      // Flipping one bit of byte 10 spoils the signature while leaving its length unchanged. This
      // needs a signature at least 11 bytes long.
      signature[10] ^= 1;
    }

    // The name combines the package names of the product and the DLC, so rewriting the same DLC
    // replaces the earlier file.
    String fileName = product.getFilePackageName() + "-" + dlcKey.getFilePackageName() + ".dlc";
    File file = new File(folder, fileName);
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      // The outer zip stores the inner bytes as <name>.fmpkg and their signature as
      // <name>.fmpkg.sha.
      zip.putNextEntry(new ZipEntry(dlcName + ".fmpkg"));
      zip.write(innerBytes);
      zip.putNextEntry(new ZipEntry(dlcName + ".fmpkg.sha"));
      zip.write(signature);
    }
    return file;
  }
}
