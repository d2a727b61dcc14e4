/*
 * Checks that OnlineServiceImpl grants nothing when its server can't be reached or refuses. The
 * first test runs with no server setting, with HTTPS sent through a proxy on a closed loopback
 * port. The second runs against a local OnlineServer on a free port. Both build the service
 * through startedWith, which sets or clears the server property only around useServerSetting.
 * Every assertion reads the status, message or HTTP code the service put into its result objects,
 * since no call is expected to throw.
 */
package com.nornetec.choros.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.choros.model.online.LicenseCreationStatus;
import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.online.OnlineStatusType;
import com.nornetec.choros.model.online.UrlParameter;
import com.nornetec.choros.model.online.UrlParameterType;
import com.nornetec.choros.model.online.resultvalidation.ResultValidationResult;
import com.nornetec.choros.onlineserver.OnlineServer;
import com.nornetec.choros.util.ParserUtil;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnlineServiceImplTest {

  /**
   * Neither the unreachable default hosts nor the local OnlineServer accept this key, so every
   * activation attempt here fails.
   */
  private static final String KEY = "3DM-PRO-22222-33333-44444-55555";
  /**
   * The result UUID names nothing on the local server, which is why validateResult at the end
   * answers 404.
   */
  private static final ImmutableList<UrlParameter> PARAMETERS = ImmutableList.of(
      new UrlParameter(UrlParameterType.RESULT_UUID, "no-such-result"), new UrlParameter(UrlParameterType.HIDE, "false"));

  /**
   * The property is cleared in finally even when useServerSetting throws, so it can't leak into
   * other tests. Since it is gone before any call is made, the tests rely on useServerSetting
   * having read it.
   */
  private static OnlineServiceImpl startedWith(String server) {
    if (server == null) {
      System.clearProperty(OnlineServiceImpl.SERVER_PROPERTY);
    } else {
      System.setProperty(OnlineServiceImpl.SERVER_PROPERTY, server);
    }
    OnlineServiceImpl service = new OnlineServiceImpl();
    try {
      service.useServerSetting();
    } finally {
      System.clearProperty(OnlineServiceImpl.SERVER_PROPERTY);
    }
    return service;
  }

  @Test
  void withoutTheSettingEveryCallFailsAsANetworkErrorAndGrantsNothing() throws Exception {
    // The default hosts are reached through a proxy on a closed loopback port, so nothing leaves
    // this machine.
    int closedPort;
    // Binding port 0 takes a free port, and closing the socket straight away leaves that port
    // closed, so a connection through the proxy is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", Integer.toString(closedPort));
    try {
      OnlineServiceImpl service = startedWith(null);

      LicenseValidationResult activation = service.validateKey(Product.DM, KEY, "install-id");
      assertFalse(activation.isValid());
      // The failure comes back as the network error message inside the result, not as an exception
      // out of validateKey.
      assertEquals(LicenseKeyService.VALIDATION_MESSAGE_NETWORK_ERROR, activation.getMessage());
      assertEquals(LicenseCreationStatus.ERROR, service.getTimeSpyKey("ticket").getStatus());

      ResultValidationResult submitted = service.submitResultSynchronized(
          new ByteArrayInputStream(new byte[] {1}), PARAMETERS);
      assertEquals(OnlineStatusType.ERROR, submitted.getOnlineResult().getStatus());
      // Monitoring data for benchmark 1 fails the same way, with the error status carried in the
      // online result.
      assertEquals(OnlineStatusType.ERROR, service.downloadMonitoringDataByBenchmark(1).getOnlineResult().getStatus());
    } finally {
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
  }

  @Test
  void refusalsAndErrorRepliesAreReportedAsTheServiceGaveThem(@TempDir File folder) throws Exception {
    // Port 0 lets the server pick a free port, which getPort then reads back for the service's
    // address.
    OnlineServer server = new OnlineServer(folder, 0);
    server.start();
    try {
      OnlineServiceImpl service = startedWith("http://127.0.0.1:" + server.getPort());

      // A refusal is an online error, which a licence recheck tells apart from a network error.
      LicenseValidationResult activation = service.validateKey(Product.DM, KEY, "install-id");
      assertFalse(activation.isValid());
      assertEquals(LicenseKeyService.VALIDATION_MESSAGE_ONLINE_ERROR, activation.getMessage());
      assertEquals(LicenseCreationStatus.ERROR, service.getTimeSpyKey("ticket").getStatus());
      // A refused key request gives an empty license key string, not null.
      assertEquals("", service.getTimeSpyKey("ticket").getLicenseKey());

      // An upload the service answers with an error reply is not validated again: the listener
      // gets the reply with its message.
      AtomicReference<ResultValidationResult> delivered = new AtomicReference<>();
      // delivered is read right after this call, so the test depends on the listener having run
      // before submitResult returns.
      service.submitResult(new ByteArrayInputStream("not a result".getBytes(StandardCharsets.UTF_8)), PARAMETERS,
          (context, result) -> delivered.set(result), null);
      String reply = delivered.get().getOnlineResult().getResponse();
      assertEquals("error", ParserUtil.parseStatusFromXmlResponse(reply));
      assertEquals("The file is not a result package.", ParserUtil.parseMessageFromXmlResponse(reply));
      assertNull(delivered.get().getResultValidationResponse());
      // The unknown result UUID gives HTTP 404, kept in the online result rather than raised.
      assertEquals(404, service.validateResult(PARAMETERS).getOnlineResult().getHttpStatus());
    } finally {
      server.stop();
    }
  }
}
