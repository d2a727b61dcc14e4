package com.nornetec.choros.launcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.service.OnlineServiceImpl;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: the server started by the store launcher stand-in in a child JVM (user.home in a
 * temporary folder, headless, online services pointed at a closed loopback port), and a UI
 * connection to it over wss.
 */
public class StoreUi implements WebSocket.Listener, AutoCloseable {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  public final StoreLauncher launcher;
  private final BlockingQueue<JsonNode> messages = new LinkedBlockingQueue<>();
  private final StringBuilder partial = new StringBuilder();
  private WebSocket socket;

  /** The launcher is made, not started: a test may first change what it answers. */
  public StoreUi(StoreLauncher.Store store, File home) throws Exception {
    String nowhere;
    try (ServerSocket closed = new ServerSocket(0)) {
      nowhere = "http://127.0.0.1:" + closed.getLocalPort();
    }
    launcher = new StoreLauncher(store, new File(home, "store"), ImmutableList.of("-Duser.home=" + home,
        "-Djava.awt.headless=true", "-D" + OnlineServiceImpl.SERVER_PROPERTY + "=" + nowhere), ImmutableList.of());
  }

  /** Starts the launcher and connects to the server it starts. */
  public StoreUi start() throws Exception {
    launcher.start();
    String url = launcher.awaitServerUrl(120, TimeUnit.SECONDS);
    KeyStore keyStore = KeyStore.getInstance("JKS");
    try (InputStream in = StoreUi.class.getResourceAsStream("/keystore.jks")) {
      keyStore.load(in, "password".toCharArray());
    }
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(keyStore);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(null, trust.getTrustManagers(), null);
    URI uri = URI.create(url.replace("https:", "wss:").replace("/view.html", "/"));
    socket = HttpClient.newBuilder().sslContext(ssl).build().newWebSocketBuilder().buildAsync(uri, this)
        .get(10, TimeUnit.SECONDS);
    return this;
  }

  @Override
  public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
    partial.append(data);
    if (last) {
      try {
        messages.add(MAPPER.readTree(partial.toString()));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      partial.setLength(0);
    }
    webSocket.request(1);
    return null;
  }

  public void send(String service, String request, Map<String, Object> parameters) throws Exception {
    String json = JsonUtil.serialize(ImmutableMap.of(
        "service", service, "request", request, "messageId", 7, "parameters", parameters));
    socket.sendText(json, true).get(10, TimeUnit.SECONDS);
  }

  /** The message of the next reply or broadcast of this type that matches; others are skipped. */
  public JsonNode await(String messageType, Predicate<JsonNode> matches) throws Exception {
    long end = System.currentTimeMillis() + 60000;
    while (System.currentTimeMillis() < end) {
      JsonNode message = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
      if (message != null && messageType.equals(message.path("messageType").asText())
          && matches.test(message.path("message"))) {
        return message.path("message");
      }
    }
    throw new AssertionError("no matching " + messageType + " message");
  }

  public JsonNode ask(String service, String request, String messageType) throws Exception {
    send(service, request, ImmutableMap.of());
    return await(messageType, message -> true);
  }

  @Override
  public void close() {
    if (socket != null) {
      socket.abort();
    }
    launcher.close();
  }
}
