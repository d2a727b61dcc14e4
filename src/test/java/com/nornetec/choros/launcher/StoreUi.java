package com.nornetec.choros.launcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.nornetec.choros.server.TestServer;
import com.nornetec.choros.service.OnlineServiceImpl;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Test helper: the server started by the store launcher stand-in in a child JVM (user.home in a
 * temporary folder, headless, online services pointed at a closed loopback port), and a UI
 * connection to it over wss.
 */
public class StoreUi implements AutoCloseable {

  public final StoreLauncher launcher;
  private TestServer.Ui ui;

  /** The launcher is made, not started: a test may first change what it answers. */
  public StoreUi(StoreLauncher.Store store, File home) throws Exception {
    String nowhere;
    // The socket only reserves a free port and closes at once, so the online services point at a
    // loopback port nothing listens on.
    try (ServerSocket closed = new ServerSocket(0)) {
      nowhere = "http://127.0.0.1:" + closed.getLocalPort();
    }
    launcher = new StoreLauncher(store, new File(home, "store"), ImmutableList.of("-Duser.home=" + home,
        "-Djava.awt.headless=true", "-D" + OnlineServiceImpl.SERVER_PROPERTY + "=" + nowhere), ImmutableList.of());
  }

  /** Starts the launcher and connects to the server it starts. */
  public StoreUi start() throws Exception {
    launcher.start();
    // Waits up to two minutes, since the server has to start in the child JVM first.
    String url = launcher.awaitServerUrl(120, TimeUnit.SECONDS);
    ui = new TestServer.Ui(TestServer.trustingClient(),
        URI.create(url.replace("https:", "wss:").replace("/view.html", "/")));
    return this;
  }

  public void send(String service, String request, Map<String, Object> parameters) throws Exception {
    ui.send(service, request, parameters);
  }

  public JsonNode await(String messageType, Predicate<JsonNode> matches) throws Exception {
    return ui.await(messageType, matches);
  }

  public JsonNode ask(String service, String request, String messageType) throws Exception {
    return ui.ask(service, request, messageType);
  }

  @Override
  public void close() {
    // ui is still null if start was never called or failed before connecting; the launcher is
    // closed either way.
    if (ui != null) {
      ui.close();
    }
    launcher.close();
  }
}
