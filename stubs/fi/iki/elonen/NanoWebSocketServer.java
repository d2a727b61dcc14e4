/*
 * Stand-in for the websocket server class the product was built against, which no registry
 * serves: a thin subclass of NanoWSD (org.nanohttpd:nanohttpd-websocket 2.3.1) with only the
 * members the server code uses. Socket events are handed to the server's callbacks.
 */
package fi.iki.elonen;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLServerSocketFactory;

public abstract class NanoWebSocketServer extends NanoWSD {

  private static final String LOOPBACK = "loopback";

  public NanoWebSocketServer(String hostname, int port) {
    super(bindAddress(hostname), port);
  }

  /** NanoHTTPD binds the host name as given; the "loopback" name is bound to the loopback address. */
  private static String bindAddress(String hostname) {
    return LOOPBACK.equals(hostname) ? InetAddress.getLoopbackAddress().getHostAddress() : hostname;
  }

  public InetAddress getInetAddressFor(String hostname) {
    if (LOOPBACK.equals(hostname)) {
      return InetAddress.getLoopbackAddress();
    }
    try {
      return InetAddress.getByName(hostname);
    } catch (UnknownHostException e) {
      throw new IllegalArgumentException("unknown host " + hostname, e);
    }
  }

  public void makeSecure(SSLServerSocketFactory sslServerSocketFactory) {
    makeSecure(sslServerSocketFactory, null);
  }

  @Override
  protected abstract WebSocket openWebSocket(IHTTPSession handshake);

  protected abstract void onMessage(WebSocket socket, WebSocketFrame messageFrame);

  protected abstract void onPong(WebSocket socket, WebSocketFrame pongFrame);

  protected abstract void onClose(WebSocket socket, WebSocketFrame.CloseCode code, String reason,
      boolean initiatedByRemote);

  protected abstract void onException(WebSocket socket, IOException e);

  /** A websocket connection whose events go to the server that opened it. */
  public static class WebSocket extends NanoWSD.WebSocket {

    private final NanoWebSocketServer server;

    public WebSocket(NanoWebSocketServer server, IHTTPSession handshake) {
      super(handshake);
      this.server = server;
    }

    @Override
    protected void onOpen() {
    }

    @Override
    protected void onMessage(WebSocketFrame messageFrame) {
      server.onMessage(this, messageFrame);
    }

    @Override
    protected void onPong(WebSocketFrame pongFrame) {
      server.onPong(this, pongFrame);
    }

    @Override
    protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
      server.onClose(this, code, reason, initiatedByRemote);
    }

    @Override
    protected void onException(IOException e) {
      server.onException(this, e);
    }
  }
}
