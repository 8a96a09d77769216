/*
 * Exercises the plug-in's static calls end to end against two local echo servers. One server is
 * plain and one serves TLS with a key generated for each run. Results come back as a string of
 * newline-prefixed codes, read by polling GetQueuedCommands. From these assertions: o marks an
 * open, m prefixes an echoed message, e an error and c a close. The servers and the plug-in are
 * set up once for the whole class.
 */
package com.example.websocketplugin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;

import javax.net.ssl.SSLContext;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.EchoServer;

/** Drives PluginClass as the game does, against the stand-in echo server. */
public class PluginClassTest {

    private static final String KEY_STORE = "target/test.p12";
    private static EchoServer ws;
    private static EchoServer wss;

    @BeforeClass
    public static void StartServers() throws Exception {
        // Removing the old store first keeps keytool from failing on an alias that already exists
        // there.
        new File(KEY_STORE).delete();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-keystore", KEY_STORE, "-storepass", "changeit")
                .inheritIO().start().waitFor());
        // The platform's default context is made before the trust store is set, so only the context
        // of InitializePlugin trusts the test's key.
        SSLContext.getDefault();
        System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        PluginClass.InitializePlugin();

        // Port 0 lets the system choose a free port, and getPort reports it only once start has
        // bound it, hence the wait after starting.
        ws = new EchoServer(0);
        wss = new EchoServer(0);
        wss.UseKeyStore(KEY_STORE, "changeit");
        ws.start();
        wss.start();
        while (ws.getPort() <= 0 || wss.getPort() <= 0) Thread.sleep(10);
    }

    /** Polls GetQueuedCommands as a game's frames do, until the event has come or five seconds pass. */
    private static String Await(String event) throws InterruptedException {
        String seen = "";
        // 100 frames of 50 ms give the five-second limit, and the text returned holds every event
        // gathered, not only the awaited one.
        for (int frame = 0; frame < 100 && !seen.contains(event); frame++) {
            Thread.sleep(50);
            seen += PluginClass.GetQueuedCommands();
        }
        return seen;
    }

    @Test
    public void EchoesOverWs() throws Exception {
        PluginClass.MakeConnection("ws://localhost:" + ws.getPort());
        assertEquals("\no", Await("\no"));
        PluginClass.NativeSocketMessage("one");
        PluginClass.NativeSocketMessage("two");
        assertEquals("\nmone\nmtwo", Await("\nmtwo"));
        // Each read drains the queue, so an immediate second read is empty.
        assertEquals("", PluginClass.GetQueuedCommands());
        PluginClass.DestroyConnection();
        assertEquals("\nc", Await("\nc"));
    }

    @Test
    public void EchoesOverWssWithThePluginsContext() throws Exception {
        PluginClass.MakeConnection("wss://localhost:" + wss.getPort());
        assertEquals("\no", Await("\no"));
        PluginClass.NativeSocketMessage("secret");
        assertEquals("\nmsecret", Await("\nmsecret"));
        PluginClass.DestroyConnection();
        Await("\nc");
    }

    @Test
    public void DropsEventsOfAReplacedOrDestroyedConnection() throws Exception {
        PluginClass.MakeConnection("ws://localhost:" + ws.getPort());
        // Replacing the connection must yield one open only, and the half-second pause checks that
        // nothing more arrives.
        PluginClass.MakeConnection("ws://localhost:" + ws.getPort());
        assertEquals("\no", Await("\no"));
        Thread.sleep(500);
        assertEquals("", PluginClass.GetQueuedCommands());
        PluginClass.DestroyConnection();
        Await("\nc");
        PluginClass.MakeConnection("ws://localhost:" + ws.getPort());
        // Destroying right after making must suppress even the open, error and close events.
        PluginClass.DestroyConnection();
        Thread.sleep(500);
        assertEquals("", PluginClass.GetQueuedCommands());
    }

    @Test
    public void QueuesErrorAndCloseWhenNothingListens() throws Exception {
        int port;
        // The socket closes at once, leaving a port that very likely has no listener.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PluginClass.MakeConnection("ws://localhost:" + port);
        // A refused connection queues an error and then a close.
        assertEquals("\ne\nc", Await("\nc"));
    }

    @Test
    public void IgnoresSendWithoutConnectionAndReportsMalformedUrl() {
        PluginClass.DestroyConnection();
        PluginClass.NativeSocketMessage("nobody");
        assertEquals("", PluginClass.GetQueuedCommands());
        // The space makes the URL malformed, and the error is queued without polling.
        PluginClass.MakeConnection("ws://bad host");
        assertEquals("\ne", PluginClass.GetQueuedCommands());
    }
}
