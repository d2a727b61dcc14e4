package com.nornetec.choros.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.chops.service.impl.ChopsServiceConfigLive;
import com.nornetec.choros.ChorosConfiguration;
import com.nornetec.choros.apis.ChopsApi;
import com.nornetec.choros.service.OnlineServiceImpl;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test helper: the server started in this JVM as ChorosApplication starts it (user.home in a
 * temporary folder, chops and the online services pointed at a closed loopback port), and UI
 * connections to it over https/wss.
 */
public class TestServer implements AutoCloseable {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  public final File home;
  public final AnnotationConfigApplicationContext context;
  private final ChorosServer server;
  private final HttpClient http;

  public TestServer() throws Exception {
    this(null);
  }

  /** @param onlineServer the address of the online services, null for the closed port */
  public TestServer(String onlineServer) throws Exception {
    home = Files.createTempDirectory("choros-home").toFile();
    // Each instance sets a new temporary home for the whole JVM, before the context reads any
    // paths.
    System.setProperty("user.home", home.getPath());
    String nowhere;
    // The socket only reserves a free port and closes at once, so chops and, by default, the
    // online services point at a loopback port nothing listens on.
    try (ServerSocket socket = new ServerSocket(0)) {
      nowhere = "http://127.0.0.1:" + socket.getLocalPort();
    }
    System.setProperty(ChopsServiceConfigLive.SERVER_PROPERTY, nowhere);
    System.setProperty(OnlineServiceImpl.SERVER_PROPERTY, onlineServer != null ? onlineServer : nowhere);
    TestDb.load(BenchmarkTestFamily.DM_TESTS);
    BenchmarkTestApiFamily.createGpuSelectorInfo();

    http = trustingClient();

    // as ChorosApplication.main: the context, chops discovery (waited for) and the server
    context = new AnnotationConfigApplicationContext(ChorosConfiguration.class);
    ChopsApi chopsApi = context.getBean(ChopsApi.class);
    chopsApi.runDiscovery();
    // Waits up to 20 s in 100 ms steps. If discovery is still not done, the server starts anyway
    // and no error is raised.
    for (int waited = 0; !chopsApi.isChopsDiscoveryDone() && waited < 20000; waited += 100) {
      Thread.sleep(100);
    }
    server = context.getBean(ChorosServer.class);
    server.startServer(true);
  }

  /** An https/wss client that trusts the server's self-signed key. */
  public static HttpClient trustingClient() throws Exception {
    // The server's own keystore serves as the trust store, so the client trusts its self-signed
    // key.
    KeyStore keyStore = KeyStore.getInstance("JKS");
    try (InputStream in = ChorosServer.class.getResourceAsStream("/keystore.jks")) {
      keyStore.load(in, "password".toCharArray());
    }
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(keyStore);
    SSLContext ssl = SSLContext.getInstance("TLS");
    // No key managers: the client presents no certificate of its own.
    ssl.init(null, trust.getTrustManagers(), null);
    return HttpClient.newBuilder().sslContext(ssl).build();
  }

  public String url(String path) {
    return "https://127.0.0.1:" + server.getListeningPort() + path;
  }

  public HttpResponse<byte[]> get(String path) throws Exception {
    return send(HttpRequest.newBuilder(URI.create(url(path))).build());
  }

  public HttpResponse<byte[]> send(HttpRequest request) throws Exception {
    return http.send(request, HttpResponse.BodyHandlers.ofByteArray());
  }

  public Ui connect() throws Exception {
    // Same host and port as https, at the root path, over wss.
    return new Ui(http, URI.create(url("/").replace("https:", "wss:")));
  }

  /**
   * Stops the server. The context is left open: closing it waits for the BenchmarkRunLifeCycle
   * bean, which in the server's context never leaves its initial state.
   */
  @Override
  public void close() {
    server.stop();
  }

  /** A UI connection: sends socket requests and takes the replies and broadcasts in order. */
  public static class Ui implements WebSocket.Listener, AutoCloseable {
    /**
     * Filled by the socket's listener thread and drained by the test thread, hence a blocking
     * queue.
     */
    private final BlockingQueue<JsonNode> messages = new LinkedBlockingQueue<>();
    private final StringBuilder partial = new StringBuilder();
    private final WebSocket socket;

    public Ui(HttpClient http, URI uri) throws Exception {
      socket = http.newWebSocketBuilder().buildAsync(uri, this).get(10, TimeUnit.SECONDS);
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
      // A text message can arrive in several fragments. They are joined and parsed only when the
      // last one comes.
      partial.append(data);
      if (last) {
        try {
          messages.add(MAPPER.readTree(partial.toString()));
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
        partial.setLength(0);
      }
      // The Java WebSocket delivers one more message only per request, so each call asks for the
      // next; without it no further messages arrive.
      webSocket.request(1);
      return null;
    }

    public void send(String service, String request, Map<String, Object> parameters) throws Exception {
      String json = JsonUtil.serialize(ImmutableMap.of(
          "service", service, "request", request, "messageId", 7, "parameters", parameters));
      socket.sendText(json, true).get(10, TimeUnit.SECONDS);
    }

    /** The whole next reply or broadcast of this type whose message matches; others are skipped. */
    public JsonNode awaitMessage(String messageType, long timeoutMs, Predicate<JsonNode> matches) throws Exception {
      long end = System.currentTimeMillis() + timeoutMs;
      while (System.currentTimeMillis() < end) {
        // Waits only for the time left. Messages that don't match are taken off the queue and lost
        // to any later await.
        JsonNode message = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        if (message != null && messageType.equals(message.path("messageType").asText())
            && matches.test(message.path("message"))) {
          return message;
        }
      }
      throw new AssertionError("no matching " + messageType + " message");
    }

    public JsonNode awaitMessage(String messageType, long timeoutMs) throws Exception {
      return awaitMessage(messageType, timeoutMs, message -> true);
    }

    /** The message of the next reply or broadcast of this type; others before it are skipped. */
    public JsonNode await(String messageType) throws Exception {
      // Waits 30 s; the variant with a predicate waits 60 s.
      return awaitMessage(messageType, 30000).path("message");
    }

    public JsonNode await(String messageType, Predicate<JsonNode> matches) throws Exception {
      return awaitMessage(messageType, 60000, matches).path("message");
    }

    public JsonNode ask(String service, String request, String messageType) throws Exception {
      send(service, request, ImmutableMap.of());
      return await(messageType);
    }

    @Override
    public void close() {
      // Aborts without a close handshake; messages still in the queue are dropped with the object.
      socket.abort();
    }
  }
}
