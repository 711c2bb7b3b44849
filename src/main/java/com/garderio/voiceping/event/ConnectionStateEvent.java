/*
 * Wraps one ConnectionState value, set at construction and read through getNewState. There is no
 * setter.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.vp.constant.ConnectionState;

/**
 * To notify login activity about connection.
 */
public class ConnectionStateEvent {
    private ConnectionState newState;

    public ConnectionStateEvent(ConnectionState newState) {
        this.newState = newState;
    }

    public ConnectionState getNewState() {
        return newState;
    }
}
