package com.nornetec.choros.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.impl.ResultPackageWriter;
import com.nornetec.arielle.resultpackage.impl.SampleRunState;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.choros.onlineserver.OnlineServer;
import com.nornetec.choros.server.TestServer;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultValidationTest {

  @Test
  void validatedAndSubmittedResultReachesTheUiWithTheResultServiceAnswer(@TempDir File folder) throws Exception {
    BenchmarkRunState run = SampleRunState.fireStrike("run-online", 1);
    run.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_NAME, Product.DM.getName()));
    ResultPackageWriter writer = new ResultPackageWriter();
    writer.setRunState(run);
    writer.setSystemInfoDocument(XmlUtil.newDocument("System_Info"));
    writer.setResultPackageHashBytes("hash".getBytes(Charsets.UTF_8));
    File result = writer.writeTo(new File(folder, "result.zip"));

    OnlineServer onlineServer = new OnlineServer(folder, 0);
    onlineServer.start();
    try (TestServer server = new TestServer("http://127.0.0.1:" + onlineServer.getPort() + "/");
        TestServer.Ui ui = server.connect()) {
      ui.send("/v1/result", "/loadPath", ImmutableMap.of("path", result.getPath()));
      ui.await("OPEN_RESULT");

      // Unknown to the service, so the result is uploaded and then validated.
      ui.send("/v1/result", "/validate", ImmutableMap.of());
      JsonNode validation = ui.await("RESULT_VALIDATION");
      assertEquals("run-online", validation.path("resultUuid").asText());
      String landingUrl = validation.path("landingUrl").asText();
      assertTrue(landingUrl.startsWith("http://127.0.0.1:" + onlineServer.getPort() + "/"), landingUrl);
      JsonNode test = validation.path("results").get(0);
      assertEquals("FIRE_STRIKE_PERFORMANCE", test.path("testName").asText());
      assertEquals("VALID", test.path("validationStatus").asText());
      assertTrue(new File(folder, "1.zip").isFile());

      // Now held by the service, which answers for it at once.
      ui.send("/v1/result", "/submit", ImmutableMap.of("HIDE_RESULT_ONLINE", true));
      assertEquals(landingUrl, ui.await("RESULT_VALIDATION").path("landingUrl").asText());
    } finally {
      onlineServer.stop();
    }
  }
}
