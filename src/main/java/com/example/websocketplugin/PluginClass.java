package com.example.websocketplugin;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.enums.ReadyState;

public class PluginClass {

    public static SSLContext sslContext = null;

    /** Debug function. Modify if you wish! */
    public static void Log(String m) {
        System.out.println(m);
    }

    /** To set up SSLContext and equivalent. */
    public static void InitializePlugin() {
        Log("Initializing plugin but TLS 1.2. Cert fixed");
        sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Null key and trust managers make the context use the platform defaults. Without this
            // call, getSocketFactory in MakeConnection would fail.
            sslContext.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    private static SocketConnection con = null;
    private static String QueuedContent = "";
    private static String conId = "";

    /** Returns the queued commands and resets the command list to "".
     * <br>
     * Commands are separated with \n.
     * <br>
     * When a connection opens, 'o' is added. If the connection was closed, 'c' is added.
     * <br>
     * On an error, 'e' is added.
     * <br>
     * On a message, 'm' is added with the message right away. */
    public static synchronized String GetQueuedCommands() {
        // Read and reset run under the same lock as EnqueueCommand, so no command is lost between
        // the two steps.
        String temp = QueuedContent;
        QueuedContent = "";
        return temp;
    }
    /** Adds a command to be read by GetQueuedCommands() to the queue.
     * @param id - The connection ID who called this must be the active ID. Otherwise, the extra content is just ignored.
     * @param command - The command, prefixed with \n when queued: 'o' on open, 'c' on close, 'e' on an error, 'm' followed by the message on a message.
     * */
    public static synchronized void EnqueueCommand(String id, String command) {
        // Compares references, not contents: only the exact String object stored in conId by the
        // latest MakeConnection matches, so callbacks from an earlier connection are dropped.
        if (id != conId) return;
        // Each command is prefixed with a newline, so the returned string starts with one unless
        // it is empty.
        QueuedContent += "\n" + command;
    }

    /** If there is an open connection, this function will send a message. */
    public static synchronized void NativeSocketMessage(String message) {
        if (con == null || !con.isOpen()) return;
        // Sending waits until InitializePlugin has created a context.
        if (sslContext == null) return;

        con.send(message);
        Log("Message sent: " + message);
    }

    /** If there is a connection, it will be destroyed. */
    public static synchronized void DestroyConnection() {
        try {
            if (con != null)
                if (con.getReadyState() == ReadyState.OPEN) {
                    try {
                        con.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (con.getReadyState() == ReadyState.NOT_YET_CONNECTED) {
                    // A socket still connecting is not closed, so its later events are dropped.
                    conId = "";
                }
            // The reference is cleared even when the socket was not open, so a connecting or
            // closing socket is also dropped.
            con = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Makes a new connection that replaces the current one; events of the previous connection are ignored from then on. */
    public static synchronized void MakeConnection(String server) {
        Log("Connecting to " + server);
        DestroyConnection();
        try {
            // A new ID per call; events tagged with an older ID are ignored from here on.
            conId = "Socket_" + System.currentTimeMillis();
            con = new SocketConnection(new URI(server));
            // Must be set before connect(), because callbacks enqueue with MyID and a mismatched
            // value would be discarded.
            con.MyID = conId;
            Log("Created a SocketConnection. ID: " + con.MyID);

            if (server.contains("wss://")) {
                SSLSocketFactory factory = sslContext.getSocketFactory();
                con.setSocketFactory(factory);
            }

            con.connect();
        } catch (URISyntaxException e) {
            Log("Error");
            EnqueueCommand(conId, "e");
            e.printStackTrace();
        }
    }
}
