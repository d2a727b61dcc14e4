/*
 * Runs program mains in child JVMs whose home and temp folders are a JUnit temporary folder and
 * whose online-service address is chosen by the test. The combined output is captured to a file
 * and returned for assertions. RunAfterLicenceCheck starts runs from the same Spring configuration
 * as the command line, from the point after its licence check, so definition runs, exports, online
 * publishing and VR runs can be checked without a licence. The remaining tests drive the real
 * command-line mains for help, errors, refusals, registration, side-load install and uninstall,
 * moving the DLC folder, language settings and device listings.
 */
package com.nornetec.choroscli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.util.Pair;
import com.nornetec.chops.client.ChopsClientImplTest;
import com.nornetec.choros.model.type.BenchmarkRunMode;
import com.nornetec.choros.onlineserver.OnlineServer;
import com.nornetec.choros.service.OnlineServiceImpl;
import com.nornetec.choros.standin.StandInWorkload;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.BenchmarkRunUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The command-line jobs as a user starts them: each test runs the program's main in a child JVM
 * whose home (and temp folder) is a temporary folder, and reads what it prints and leaves behind.
 * Without a Professional or Developer licence the licence-gated operations are refused.
 */
class ChorosCommandLineApplicationTest {
  /**
   * Main class of the command line; VR_CLI is its VR counterpart.
   */
  static final String CLI = ChorosCommandLineApplication.class.getName();
  static final String VR_CLI = ChorosVRMarkCommandLineApplication.class.getName();
  /**
   * A relative path, resolved in the child JVM.
   */
  static final String DEFINITION = "examples/definition.xml";
  /** The product database's DLC that is installed from side-load packages without a command. */
  static final String SIDELOADABLE_DLC = "vrmark-performance-test";
  /**
   * The text the command line prints when a licence-gated operation is refused.
   */
  static final String REFUSAL = "Professional or Developer license key required for command line access";

  @TempDir
  File home;

  /**
   * Runs in this test's own temporary home.
   */
  String run(String mainClass, String... args) throws Exception {
    return run(home, mainClass, args);
  }

  /** Runs mainClass with args in a new JVM with the given home and returns what it printed. */
  static String run(File home, String mainClass, String... args) throws Exception {
    // the online services get a loopback address where nothing listens
    return runWithOnlineServer(home, "http://127.0.0.1:9/", mainClass, args);
  }

  /**
   * The child uses the same java binary and classpath as the test JVM. user.home and
   * java.io.tmpdir point at home so the files it writes can be found there. Standard error is
   * merged into the log file.
   */
  static String runWithOnlineServer(File home, String onlineServer, String mainClass, String... args) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Duser.home=" + home, "-Djava.io.tmpdir=" + home,
        "-D" + OnlineServiceImpl.SERVER_PROPERTY + "=" + onlineServer,
        "-cp", System.getProperty("java.class.path"), mainClass));
    command.addAll(Arrays.asList(args));
    File log = File.createTempFile("output", ".txt", home);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    // Waits at most two minutes. destroyForcibly runs in either case, so a hung child is killed
    // before its output is read.
    boolean ended = process.waitFor(2, TimeUnit.MINUTES);
    process.destroyForcibly();
    String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    // The output is read before this assertion, so a timeout failure shows what the child printed.
    assertTrue(ended, output);
    return output;
  }

  /** The first file under the folder whose path ends with the given names, if any. */
  static Optional<Path> find(File folder, String names) throws IOException {
    // Path.endsWith(String) compares whole trailing name elements, so "dlc/x/readme.txt" matches
    // only those three elements, not any string suffix. The walk stream is closed by
    // try-with-resources.
    try (Stream<Path> paths = Files.walk(folder.toPath())) {
      return paths.filter(p -> p.endsWith(names)).findFirst();
    }
  }

  /**
   * Runs a definition file, and publishes its result when online is on, as the command line does
   * once its licence check has passed: args[0] names the runner bean, the rest are the command line.
   */
  public static class RunAfterLicenceCheck {
    public static void main(String[] args) throws Exception {
      // args[0] is the runner bean class; the remaining arguments are parsed like a normal command
      // line.
      ParsedArguments parsed = new ParsedArguments(Arrays.copyOfRange(args, 1, args.length));
      // Every benchmark test is loaded into the test database before the Spring context is
      // created.
      TestDb.loadAllBenchmarkTests();
      try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(CommandLineConfiguration.class)) {
        ApplicationData.setCmdlineRun(true);
        AbstractCommandLineRunner runner = (AbstractCommandLineRunner) context.getBean(Class.forName(args[0]));
        // Builds the run state from the parsed definition.
        BenchmarkRunState runState = runner.getRunState(null, null);
        BenchmarkRunUtil runUtil = context.getBean(BenchmarkRunUtil.class);
        runUtil.updateApplicationInfo(runState);
        BenchmarkRunUtil.setBenchmarkRunMode(BenchmarkRunMode.NORMAL);
        // Runs with no extra settings and no-op progress, completion and error callbacks. The
        // returned pair holds the run status and the written result file.
        Pair<Status, File> result = runUtil.runBenchmark(runState, ImmutableMap.of(), parsed.isSystemInfoEnabled(),
            parsed.isSystemInfoMonitoringEnabled(), (progress, type) -> { }, () -> { }, errors -> { },
            parsed.getOutputPath(), null);
        // The status is printed so the parent test can search for it in the captured output.
        System.out.println("run status " + result.first);
        if (parsed.isOnlineEnabled()) {
          // Publishes the written result file only when online is enabled.
          runner.publish(result.second);
        }
      }
    }
  }

  /** Installs the workload stand-in as the DLCs' launch binaries, as the README says. */
  void installStandInWorkload() throws Exception {
    // Every test that runs a definition calls this first.
    run(StandInWorkload.class.getName(), "install");
  }

  @Test
  void definitionRunBehindTheLicenceCheckGivesAScoreThatExports() throws Exception {
    installStandInWorkload();
    File out = new File(home, "run.zip");
    String run = run(RunAfterLicenceCheck.class.getName(), CommandLineRunner.class.getName(),
        "--definition", DEFINITION, "--out", out.getPath());
    assertTrue(run.contains("run status OK"), run);

    File xml = new File(home, "run.xml");
    // The export goes through the real command line and is not refused: only publishing is
    // licence-gated, as exportWritesTheResultPackageAsXml shows.
    run(CLI, "--in", out.getPath(), "--export", xml.getPath());
    String exported = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
    // (?s) lets .* span lines. The score must be a positive integer with no leading zero.
    assertTrue(exported.matches("(?s).*<FireStrikeGraphicsScoreP>[1-9][0-9]*</FireStrikeGraphicsScoreP>.*"), exported);
  }

  @Test
  void definitionRunBehindTheLicenceCheckPublishesItsResultOnline() throws Exception {
    installStandInWorkload();
    File folder = new File(home, "online");
    Files.createDirectories(folder.toPath());
    // The online server runs in this JVM and needs its own copy of the test database.
    TestDb.load(BenchmarkTestFamily.DM_TESTS);
    OnlineServer onlineServer = new OnlineServer(folder, 0);
    onlineServer.start();
    try {
      // The child is pointed at the port the server reports, not a fixed one.
      String address = "http://127.0.0.1:" + onlineServer.getPort() + "/";
      String run = runWithOnlineServer(home, address, RunAfterLicenceCheck.class.getName(), CommandLineRunner.class.getName(),
          "--definition", DEFINITION, "--online", "on");
      // The test expects this first upload under the path 3dm/1, with its validation reported
      // VALID, and stored as 1.zip in the folder.
      assertTrue(run.contains("result published: " + address + "3dm/1"), run);
      assertTrue(run.contains("FireStrikeP validation: VALID"), run);
      assertTrue(new File(folder, "1.zip").isFile());
    } finally {
      // The server is stopped in finally even when an assertion fails.
      onlineServer.stop();
    }
  }

  @Test
  void vrRoomTestRunsBehindTheLicenceCheck() throws Exception {
    installStandInWorkload();
    File out = new File(home, "vr.zip");
    String run = run(RunAfterLicenceCheck.class.getName(), VRMarkCommandLineRunner.class.getName(),
        "--definition", "orange", "--out", out.getPath());
    assertTrue(run.contains("run status OK"), run);
    assertTrue(out.isFile());
  }

  @Test
  void helpPrintsTheOptions() throws Exception {
    String output = run(CLI, "-h");
    assertTrue(output.contains("usage: "), output);
    assertTrue(output.contains("--definition <file>"), output);
  }

  @Test
  void badOptionPrintsTheCauseAndTheHelp() throws Exception {
    String unknown = run(CLI, "--bogus");
    assertTrue(unknown.contains("unrecognized option: --bogus"), unknown);
    assertTrue(unknown.contains("usage: "), unknown);

    String missingValue = run(CLI, "--definition");
    // The missing-value message names the option by its short form d and comes first, followed by
    // the usage text.
    assertTrue(missingValue.startsWith("Missing argument for option: d"), missingValue);
    assertTrue(missingValue.contains("usage: "), missingValue);
  }

  @Test
  void definitionRunIsRefusedWithoutProfessionalLicence() throws Exception {
    File out = new File(home, "run.zip");
    // The export is asked for as well, yet the refusal means no result file is written.
    String output = run(CLI, "--definition", DEFINITION, "--out", out.getPath(), "--export", new File(home, "run.xml").getPath());
    assertTrue(output.contains(REFUSAL), output);
    assertFalse(out.exists());
  }

  @Test
  void exportWritesTheResultPackageAsXml() throws Exception {
    File in = new File(home, "result.zip");
    // The sample package is copied out of the classpath into home so the child can open it by
    // path.
    Resources.asByteSource(getClass().getResource("/sample-results/fire-strike-1-pass.zip")).copyTo(com.google.common.io.Files.asByteSink(in));
    File xml = new File(home, "result.xml");

    String output = run(CLI, "--in", in.getPath(), "--export", xml.getPath());
    assertTrue(output.contains("export completed"), output);
    String exported = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
    // The exported XML carries the package's file name as sourceId.
    assertTrue(exported.contains("<sourceId>result.zip</sourceId>"), exported);
    // --in alone stands for publishing, which is licence-gated
    assertTrue(output.contains(REFUSAL), output);
  }

  @Test
  void madeUpKeyIsRefusedAndUnregisterHasNothingToRemove() throws Exception {
    // The key fails validation, and the failure is reported with its message key.
    String register = run(CLI, "--register", "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
    assertTrue(register.contains("Failed to register: license.validation.failed"), register);

    String unregister = run(CLI, "--unregister");
    // a failure would print the cause and the help
    assertFalse(unregister.contains("Failed to unregister") || unregister.contains("usage: "), unregister);
  }

  @Test
  void installSideloadsSignedPackageAndUninstallRemovesIt() throws Exception {
    // a package file stands for the folder it is in
    File sideloadPackage = writeSideloadPackage(SIDELOADABLE_DLC, new File(home, "packages"));

    String install = run(CLI, "--install", sideloadPackage.getPath());
    // The installed readme may lie anywhere under home. If none is found, the error carries the
    // install output.
    Path readme = find(home, "dlc/" + SIDELOADABLE_DLC + "/readme.txt").orElseThrow(() -> new AssertionError(install));

    // Uninstall takes no argument. The readme's parent's parent is the dlc folder itself, and the
    // whole folder must be gone.
    run(CLI, "--uninstall");
    assertFalse(readme.getParent().getParent().toFile().exists());
  }

  @Test
  void pathMovesTheDlcFolder() throws Exception {
    File packages = new File(home, "packages");
    writeSideloadPackage(SIDELOADABLE_DLC, packages);
    // Installing from the packages folder works like installing from the file in it.
    run(CLI, "--install", packages.getPath());
    File moved = new File(home, "moved");

    // The DLC folder moves under the new path. A marker file under home records that path as its
    // text.
    run(CLI, "--path", moved.getPath());
    assertTrue(new File(moved, "dlc/" + SIDELOADABLE_DLC + "/readme.txt").isFile());
    Path marker = find(home, "customPathInUse.txt").orElseThrow(AssertionError::new);
    assertEquals(moved.getPath(), new String(Files.readAllBytes(marker), StandardCharsets.UTF_8).trim());
  }

  @Test
  void languageIsStoredInTheApplicationSettings() throws Exception {
    run(CLI, "--language", "ja-JP");
    Path settings = find(home, "app-settings.json").orElseThrow(AssertionError::new);
    assertTrue(new String(Files.readAllBytes(settings), StandardCharsets.UTF_8).contains("ja-JP"));

    // settings kept without a language entry get the new one
    Files.write(settings, "[{\"HARDWARE_MONITORING\": true, \"mutable\": true}]".getBytes(StandardCharsets.UTF_8));
    run(CLI, "--language", "de-DE");
    String language = null;
    // Keeps the last LANGUAGE value found, and stays null if no entry has one.
    for (JsonNode setting : new ObjectMapper().readTree(settings.toFile())) {
      language = setting.has("LANGUAGE") ? setting.get("LANGUAGE").asText() : language;
    }
    assertEquals("de-DE", language);
  }

  @Test
  void listsNoAdaptersOrDrivesWithoutTheNativeHelpers() throws Exception {
    String adapters = run(CLI, "--listadapters");
    // The adapter list ends right after its header line, with no adapter rows.
    assertTrue(adapters.trim().endsWith("Graphics adapters (name, luid, VRS tier level):"), adapters);

    String drives = run(CLI, "--list-drives");
    assertTrue(drives.contains("No storage devices found"), drives);
  }

  @Test
  void vrRoomTestIsRefusedWithoutProfessionalLicence() throws Exception {
    String output = run(VR_CLI, "--definition", "orange");
    // The VR command line refuses the room test with its own message naming the required levels.
    assertTrue(output.contains("VR_PERFORMANCE_ORANGE_ROOM has license level BASIC. PRO or DEV is needed."), output);
  }

  @Test
  void vrPathMovesTheDlcFolder() throws Exception {
    File moved = new File(home, "moved");
    // Even with no DLC installed, --path writes the marker holding the new path.
    run(VR_CLI, "--path", moved.getPath());
    Path marker = find(home, "customPathInUse.txt").orElseThrow(AssertionError::new);
    assertEquals(moved.getPath(), new String(Files.readAllBytes(marker), StandardCharsets.UTF_8).trim());
  }

  /** A side-load package of one readme file, signed with the test key (see ChopsClientImplTest). */
  static File writeSideloadPackage(String dlcName, File folder) throws IOException {
    // The source folder sits beside the package folder, and the package is written with a valid
    // signature.
    File source = new File(folder.getParentFile(), "source");
    Files.createDirectories(source.toPath());
    Files.createDirectories(folder.toPath());
    Files.write(new File(source, "readme.txt").toPath(), "content\n".getBytes(StandardCharsets.UTF_8));
    return ChopsClientImplTest.writeSideloadPackage(dlcName, source, folder, false);
  }
}
