/*
 * Runs FIRE_STRIKE_PERFORMANCE on a TestServer whose online services point at a local OnlineServer
 * that keeps uploads in a temporary folder. The test then submits the result, validates it, and
 * submits again after the OnlineServer has stopped. The first submit must upload one zip and
 * report VALID with a landing URL on the service's port. Validate must return the same URL without
 * a new upload, and the last submit must report ERROR for the test.
 */
package com.nornetec.choros.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.nornetec.choros.onlineserver.OnlineServer;
import com.nornetec.choros.server.TestServer;
import com.nornetec.choros.standin.StandInWorkload;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultValidationTest {

  @Test
  void runsOwnResultIsSubmittedAndValidatedWithTheResultServiceAnswer(@TempDir File folder) throws Exception {
    OnlineServer onlineServer = new OnlineServer(folder, 0);
    onlineServer.start();
    try (TestServer server = new TestServer("http://127.0.0.1:" + onlineServer.getPort() + "/");
        TestServer.Ui ui = server.connect()) {
      // Installed only after the TestServer constructor has set user.home to its temporary folder.
      StandInWorkload.install(ApplicationData.getChopsPath());
      ui.send("/v1/run", "/FIRE_STRIKE_PERFORMANCE", ImmutableMap.of("settings", new LinkedHashMap<>()));
      String runId = ui.awaitMessage("OPEN_RESULT", 60000).path("message").path("benchmarkRunId").asText();
      assertFalse(runId.isEmpty());

      // Unknown to the service, so the result is uploaded and then validated.
      ui.send("/v1/result", "/submit", ImmutableMap.of());
      JsonNode submitted = ui.await("RESULT_VALIDATION");
      assertEquals(runId, submitted.path("resultUuid").asText());
      String landingUrl = submitted.path("landingUrl").asText();
      assertEquals("http://127.0.0.1:" + onlineServer.getPort() + "/3dm/1", landingUrl);
      JsonNode test = submitted.path("results").get(0);
      assertEquals("FIRE_STRIKE_PERFORMANCE", test.path("testName").asText());
      assertEquals("VALID", test.path("validationStatus").asText());
      // The service stores this first upload as 1.zip in its folder.
      File upload = new File(folder, "1.zip");
      // The modification time is kept so the check below can show that validate did not write the
      // upload again.
      long uploaded = upload.lastModified();

      // Now held by the service, which answers for it without a second upload.
      ui.send("/v1/result", "/validate", ImmutableMap.of());
      assertEquals(landingUrl, ui.await("RESULT_VALIDATION").path("landingUrl").asText());
      assertEquals(uploaded, upload.lastModified());
      assertEquals(1, folder.list((dir, name) -> name.endsWith(".zip")).length);

      onlineServer.stop();
      // With the service stopped, submit still answers RESULT_VALIDATION, but with ERROR as the
      // test's status.
      ui.send("/v1/result", "/submit", ImmutableMap.of());
      JsonNode unreachable = ui.await("RESULT_VALIDATION").path("results").get(0);
      assertEquals("ERROR", unreachable.path("validationStatus").asText());
    } finally {
      onlineServer.stop();
    }
  }
}
