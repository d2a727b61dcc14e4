/*
 * All tests share one TestServer started once for the class, with StandInWorkload installed into
 * the chops folder beforehand. Each test opens its own UI connection, sends socket requests and
 * reads progress, error and result messages in arrival order, skipping messages of other types.
 * The DLC test deletes an installed DLC and reinstalls in finally so the other tests still find
 * it. The stress test uses the API only for the licence refusal, then runs the test directly
 * through the server context's BenchmarkRunUtil.
 */
package com.nornetec.choros.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.scores.ScoreEvaluator;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.server.TestServer;
import com.nornetec.choros.standin.StandInWorkload;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.BenchmarkRunUtil;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Benchmark runs over the server's API, from the server's start, with the stand-in workload
 * installed as the DLCs of the product database. No licence key is registered, so the licence
 * gates answer as for a basic licence.
 */
class BenchmarkRunApiTest {

  private static TestServer server;

  @BeforeAll
  static void start() throws Exception {
    server = new TestServer();
    // Runs after the TestServer constructor, which has already pointed user.home at a temporary
    // folder.
    StandInWorkload.install(ApplicationData.getChopsPath());
  }

  @AfterAll
  static void stop() {
    server.close();
  }

  /**
   * Starts the named test with empty settings and asserts that the first PROGRESS message is
   * STARTING_BENCHMARK. It then waits up to 60 seconds for OPEN_RESULT and returns that message's
   * body.
   */
  private static JsonNode run(TestServer.Ui ui, String test) throws Exception {
    ui.send("/v1/run", "/" + test, ImmutableMap.of("settings", new LinkedHashMap<>()));
    assertEquals("STARTING_BENCHMARK", ui.await("PROGRESS").path("progressType").asText());
    return ui.awaitMessage("OPEN_RESULT", 60000).path("message");
  }

  @Test
  void eachTestRunsAndItsResultOpensWithTheScoresOfItsFormulas() throws Exception {
    try (TestServer.Ui ui = server.connect()) {
      // two workloads over stdin/stdout, then one with --in/--out files
      for (String test : new String[] {"FIRE_STRIKE_PERFORMANCE", "TIME_SPY_PERFORMANCE"}) {
        JsonNode result = run(ui, test);
        assertTrue(result.path("benchmarkRunError").isNull(), result.toString());
        JsonNode score = result.path("results").get(0).path("scores").path("componentScores").get(0);
        // The first component score's type follows from the test name, e.g.
        // FIRE_STRIKE_PERFORMANCE gives FIRE_STRIKE_GRAPHICS_SCORE_P.
        assertEquals(test.replace("_PERFORMANCE", "_GRAPHICS_SCORE_P"), score.path("type").asText());
        assertTrue(score.path("score").asDouble() > 0, score.toString());

        String xml = new String(server.get("/v1/result/export").body(), Charsets.UTF_8);
        // The export holds the score rounded to a whole number as element text, so a score of
        // 1234.6 must appear as >1235<.
        assertTrue(xml.contains(">" + Math.round(score.path("score").asDouble()) + "<"), xml);
      }
    }
  }

  @Test
  void stoppingARunningTestCancelsItsWorkload() throws Exception {
    try (TestServer.Ui ui = server.connect()) {
      ui.send("/v1/run", "/FIRE_STRIKE_PERFORMANCE", ImmutableMap.of("settings", new LinkedHashMap<>()));
      ui.await("PROGRESS");
      // Waits 1.5 seconds past the first PROGRESS, so the stop request arrives while the run is
      // under way.
      Thread.sleep(1500);
      ui.send("/v1/run", "/stopTest", ImmutableMap.of());

      assertEquals("CANCEL", ui.await("ERROR").path("errorType").asText());
      assertEquals("CANCEL", ui.await("OPEN_RESULT").path("benchmarkRunError").path("status").asText());
      // Cancelling must also end the workload process: no process may still have StandInWorkload's
      // class name in its command line.
      assertFalse(ProcessHandle.allProcesses().anyMatch(
          p -> p.info().commandLine().orElse("").contains(StandInWorkload.class.getName())));
    }
  }

  @Test
  void testWithoutItsDlcInstalledEndsWithoutResult() throws Exception {
    // Removing the time-spy-test folder makes TIME_SPY_PERFORMANCE end with RESULT_MISSING. The
    // finally reinstalls it for whichever tests run later.
    File dlc = new File(ApplicationData.getChopsPath(), "dlc/time-spy-test");
    FileUtils.deleteDirectory(dlc);
    try (TestServer.Ui ui = server.connect()) {
      ui.send("/v1/run", "/TIME_SPY_PERFORMANCE", ImmutableMap.of("settings", new LinkedHashMap<>()));

      JsonNode error = ui.await("ERROR");
      assertEquals("RESULT_MISSING", error.path("errorType").asText());
    } finally {
      StandInWorkload.install(ApplicationData.getChopsPath());
    }
  }

  @Test
  void stressTestNeedsAnAdvancedLicenceAndBehindItCompletesItsLoops() throws Exception {
    try (TestServer.Ui ui = server.connect()) {
      ui.send("/v1/stress-test", "/FIRE_STRIKE_PERFORMANCE_STRESS_TEST", ImmutableMap.of());
      assertEquals("RUN_FAILED_PERMISSIONS_NOT_MET", ui.await("ERROR").path("errorType").asText());
    }

    // behind the licence check, what StressTestApi runs
    BenchmarkRunUtil runUtil = server.context.getBean(BenchmarkRunUtil.class);
    BenchmarkRunState runState = runUtil.getRunState(TestDb.getTestByJavaConstantName("FIRE_STRIKE_PERFORMANCE_STRESS_TEST"),
        ApplicationData.getVersion().getBitness(), ImmutableMap.of());
    // LOOP with LOOP_COUNT 2 makes the first workload collect two results, which is checked below.
    runState.setSetting(new ConcreteSetting(SettingType.LOOP, true));
    runState.setSetting(new ConcreteSetting(SettingType.LOOP_COUNT, 2));
    runState.setSetting(new ConcreteSetting(SettingType.GPU_COUNT, 1));
    // The three callbacks do nothing, so the outcome is read only from the returned pair of status
    // and file.
    Pair<Status, File> result = runUtil.runBenchmark(runState, ImmutableMap.of(), false, false,
        (x, y) -> {}, () -> {}, x -> {}, null, null);

    assertEquals(Status.OK, result.first);
    assertTrue(result.second.isFile());
    assertEquals(2, runState.findByIndex(0).getResults().size());
    ResultType stabilityType = TestDb.getResultTypeByJavaConstantName("FIRE_STRIKE_STRESS_TEST_FPS_STABILITY_P");
    double stability = runState.getResult(stabilityType, ScoreEvaluator.ALL_RUNS).getValue();
    // The stability value is per mille, so 100 to 1000 means 10 % to 100 %. The UI formatter
    // divides by ten and shows one decimal, e.g. 987 is shown as "98.7 %".
    assertTrue(stability > 100 && stability <= 1000, "per mille: " + stability);
    assertEquals(String.format(Locale.ROOT, "%.1f %%", stability / 10), stabilityType.getFormatter().formatForUi(stability));
  }
}
