/*
 * An immutable value that pairs an acknowledgement id with a flag saying whether it timed out;
 * neither field has a setter.
 */
package com.garderio.voiceping.event;

public class AckTextEvent {
    private String ackID;
    private boolean isTimeout;

    public AckTextEvent(String ackID, boolean isTimeout) {
        this.ackID = ackID;
        this.isTimeout = isTimeout;
    }

    public String getAckID() {
        return ackID;
    }

    public boolean isTimeout() {
        return isTimeout;
    }
}
