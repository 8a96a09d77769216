/*
 * Turns each WebSocket lifecycle event into a command queued in PluginClass under this
 * connection's ID, so PluginClass.GetQueuedCommands can return them as one newline-separated
 * string.
 */
package com.example.websocketplugin;

import java.net.URI;
import java.util.Map;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class SocketConnection extends WebSocketClient {

    /**
     * PluginClass sets this before connect(); EnqueueCommand compares it by reference with the
     * active ID, so events from a replaced connection are dropped.
     */
    public String MyID;

    public SocketConnection(URI serverUri, Draft protocolDraft) {
        super(serverUri, protocolDraft);
    }
    public SocketConnection(URI serverURI) {
        super(serverURI);
    }
    public SocketConnection(URI serverUri, Map<String, String> httpHeaders) {
        super(serverUri, httpHeaders);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        PluginClass.EnqueueCommand(MyID, "o");
        PluginClass.Log("onOpen");
        if (IsRobinsVersion()) PluginClass.Log("Is Taylors version");
        else PluginClass.Log("Not Taylors Version");
    }
    @Override
    public void onMessage(String message) {
        // The text follows 'm' directly, so the message "hi" is queued as "\nmhi".
        PluginClass.EnqueueCommand(MyID, "m" + message);
        PluginClass.Log("onMessage: " + message);
    }
    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Queued for every close, whether the peer or this side closed.
        PluginClass.EnqueueCommand(MyID, "c");
        PluginClass.Log("onClose");
        // The codes are documented in class org.java_websocket.framing.CloseFrame
        PluginClass.Log("Connection closed by " + ( remote ? "remote peer" : "us" )+ " Code: " + code + " Reason: " + reason);
    }
    @Override
    public void onError(Exception ex) {
        PluginClass.EnqueueCommand(MyID, "e");
        PluginClass.Log("onError");
        ex.printStackTrace();
    }

    /** True when this version's TLS 1.2 context from PluginClass.InitializePlugin is in place. */
    private static boolean IsRobinsVersion() {
        // False until PluginClass.InitializePlugin has created a context, or if creating it
        // failed.
        return PluginClass.sslContext != null && PluginClass.sslContext.getProtocol().equals("TLSv1.2");
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        super.onSetSSLParameters(sslParameters);
    }


}
