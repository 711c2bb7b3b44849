package com.garderio.voiceping.event;

/**
 * Event to notify whether a bluetooth LE device is connected.
 */
public class BluetoothLeEvent {
    private boolean mIsConnect;

    /**
     * Carries true on connection and false on disconnection.
     */
    public BluetoothLeEvent(boolean isConnect) {
        mIsConnect = isConnect;
    }

    public boolean isConnect() {
        return mIsConnect;
    }
}
