package fi.iki.elonen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NanoWebSocketServerTest {

  /** Answers each text message on the socket it came from, as the server's handlers do. */
  private static class EchoServer extends NanoWebSocketServer {
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    EchoServer() {
      super("loopback", 0);
    }

    @Override
    public WebSocket openWebSocket(IHTTPSession handshake) {
      return new WebSocket(this, handshake);
    }

    @Override
    protected void onMessage(WebSocket socket, WebSocketFrame messageFrame) {
      received.add(messageFrame.getTextPayload());
      try {
        socket.send("reply to " + messageFrame.getTextPayload());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    protected void onPong(WebSocket socket, WebSocketFrame pongFrame) {
    }

    @Override
    protected void onClose(WebSocket socket, WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
    }

    @Override
    protected void onException(WebSocket socket, IOException e) {
    }
  }

  @Test
  void messageReachesServerAndReplyReachesClient() throws Exception {
    EchoServer server = new EchoServer();
    server.start(0);
    try {
      BlockingQueue<String> replies = new LinkedBlockingQueue<>();
      String host = server.getInetAddressFor("loopback").getHostAddress();
      java.net.http.WebSocket client = HttpClient.newHttpClient().newWebSocketBuilder()
          .buildAsync(URI.create("ws://" + host + ":" + server.getListeningPort() + "/"),
              new java.net.http.WebSocket.Listener() {
                @Override
                public CompletionStage<?> onText(java.net.http.WebSocket webSocket, CharSequence data, boolean last) {
                  replies.add(data.toString());
                  webSocket.request(1);
                  return null;
                }
              })
          .get(10, TimeUnit.SECONDS);

      client.sendText("{\"service\":\"/v1/handshake\"}", true).get(10, TimeUnit.SECONDS);

      assertEquals("{\"service\":\"/v1/handshake\"}", server.received.poll(10, TimeUnit.SECONDS));
      assertEquals("reply to {\"service\":\"/v1/handshake\"}", replies.poll(10, TimeUnit.SECONDS));
      client.abort();
    } finally {
      server.stop();
    }
  }
}
