package com.garderio.voiceping.event;

/**
 * Event to signal activity to go into sos mode
 */
public class SosReceivedModeEvent {
    /**
     * No fields; subscribers react to the event type alone.
     */
    public SosReceivedModeEvent() {

    }
}
