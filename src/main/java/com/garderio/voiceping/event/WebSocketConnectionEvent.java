/*
 * Immutable carrier of a single connected-or-not flag fixed at construction.
 */
package com.garderio.voiceping.event;

public class WebSocketConnectionEvent {

    boolean connected;

    public WebSocketConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
