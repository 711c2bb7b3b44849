/*
 * Immutable carrier of a phone call state string given at construction.
 */
package com.garderio.voiceping.event;

public class PhoneCallEvent {
    String state;

    public PhoneCallEvent(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
