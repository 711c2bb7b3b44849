package com.garderio.voiceping.event;

/**
 * Event to signal activity to get out of sos mode
 */
public class SosFinishedModeEvent {
    /**
     * No fields; subscribers react to the event type alone.
     */
    public SosFinishedModeEvent() {

    }
}
