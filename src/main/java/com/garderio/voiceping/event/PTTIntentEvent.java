/*
 * Immutable carrier of one PTT action type, fixed at construction and read from the public final
 * field.
 */
package com.garderio.voiceping.event;

public class PTTIntentEvent {
    public final IntentTypes type;

    public PTTIntentEvent(IntentTypes type) {
        this.type = type;
    }

    public enum IntentTypes {
        PRESSED,
        RELEASED,
        TRIGGERED
    }
}
