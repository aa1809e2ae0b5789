/*
 * Shim, not the real class: Java-WebSocket's client under the shortened name that PageSyncSession
 * calls. Every call is handed on to org.java_websocket.client.WebSocketClient (Java-WebSocket 1.3.4).
 */
package org.java_websocket.a;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.b.h;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public abstract class a extends WebSocketClient {

    public a(URI serverUri, Draft draft, Map<String, String> headers, int connectTimeout) {
        super(serverUri, draft, headers, connectTimeout);
    }

    /** onOpen */
    public abstract void a(h handshake);

    /** onMessage */
    public abstract void a(String message);

    /** onClose */
    public abstract void a(int code, String reason, boolean remote);

    /** onError */
    public abstract void a(Exception ex);

    @Override
    public void onOpen(ServerHandshake handshake) {
        a(new h(handshake));
    }

    @Override
    public void onMessage(String message) {
        a(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        a(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        a(ex);
    }

    /** send */
    public void b(String text) {
        send(text);
    }

    /** connect */
    public void c() {
        connect();
    }

    /** close */
    public void d() {
        close();
    }

    /** isOpen */
    public boolean e() {
        return isOpen();
    }

    /** sendFragmentedFrame */
    public void a(Framedata.Opcode opcode, ByteBuffer buffer, boolean fin) {
        sendFragmentedFrame(opcode, buffer, fin);
    }
}
