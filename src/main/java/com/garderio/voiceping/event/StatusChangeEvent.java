package com.garderio.voiceping.event;

/**
 * The WebSocket connection went up or down.
 */
public class StatusChangeEvent {
    private boolean connected;

    public StatusChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
