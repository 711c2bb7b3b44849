/*
 * Immutable record of a reconnect request, holding an integer router type and a free-text reason,
 * both fixed at construction.
 */
package com.garderio.voiceping.event;

/**
 * Event for reconnection
 */

public class ReconnectEvent {

    private String reconnectReason;
    private int routerType;

    /**
     * Takes the router type first and the reason second, the reverse of the field order.
     */
    public ReconnectEvent(int routerType, String reason) {
        this.routerType = routerType;
        this.reconnectReason = reason;
    }

    public int getRouterType() {
        return routerType;
    }

    public String getReconnectReason() {
        return reconnectReason;
    }
}
