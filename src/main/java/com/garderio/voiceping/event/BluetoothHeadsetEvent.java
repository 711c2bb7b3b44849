/*
 * Carries either a headset connection state or an SCO state, depending on which constructor is
 * used, and the other field stays null. Receivers should check which getter returns a non-null
 * value.
 */
package com.garderio.voiceping.event;

/**
 * Event to notify a change of bluetooth headset or SCO state.
 */
public class BluetoothHeadsetEvent {
    private BluetoothHeadsetState state;
    private ScoState scoState;

    public BluetoothHeadsetEvent(BluetoothHeadsetState state) {
        this.state = state;
    }

    /**
     * Leaves the headset state null; only setState can add it later.
     */
    public BluetoothHeadsetEvent(ScoState scoState) {
        this.scoState = scoState;
    }

    public ScoState getScoState() {
        return scoState;
    }

    public enum BluetoothHeadsetState {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    public enum ScoState {
        CONNECTED,
        DISCONNECTED
    }

    public BluetoothHeadsetState getState() {
        return state;
    }

    public void setState(BluetoothHeadsetState state) {
        this.state = state;
    }
}
