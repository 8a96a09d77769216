/*
 * Stand-in for the game's server, which is not in this repo: a WebSocket server on localhost that
 * sends every text message back to its sender.
 * Run: java -cp 'target/classes:target/lib/*' stubs/EchoServer.java PORT [KEYSTORE.p12 PASSWORD]
 * With a PKCS12 key store and its password it serves wss:// instead of ws://.
 */
package stubs;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class EchoServer extends WebSocketServer {

    public EchoServer(int port) {
        super(new InetSocketAddress("localhost", port));
    }

    /** Serves wss:// with the key of the given PKCS12 key store. */
    public void UseKeyStore(String path, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(path)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(context));
    }

    @Override
    public void onStart() {
        System.out.println("Listening on localhost:" + getPort());
    }
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("Opened: " + conn.getRemoteSocketAddress());
    }
    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("Received: " + message);
        conn.send(message);
    }
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("Closed: " + conn.getRemoteSocketAddress() + " Code: " + code);
    }
    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    public static void main(String[] args) throws Exception {
        EchoServer server = new EchoServer(Integer.parseInt(args[0]));
        if (args.length > 2) server.UseKeyStore(args[1], args[2]);
        server.start();
    }
}
