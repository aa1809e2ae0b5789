/*
 * Shim, not the real class: Java-WebSocket's server handshake under the shortened name that
 * PageSyncSession's open callback takes. It holds the handshake of Java-WebSocket 1.3.4.
 */
package org.java_websocket.b;

import org.java_websocket.handshake.ServerHandshake;

public class h {
    private final ServerHandshake handshake;

    public h(ServerHandshake handshake) {
        this.handshake = handshake;
    }
}
