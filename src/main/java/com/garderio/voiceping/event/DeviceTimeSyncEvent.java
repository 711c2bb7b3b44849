package com.garderio.voiceping.event;

/**
 * Event to send a notification that user's time is not sync with server.
 */
public class DeviceTimeSyncEvent {

    public final boolean isTooFar;

    /**
     * The flag is final, so it is fixed once the event is built.
     */
    public DeviceTimeSyncEvent(boolean isTooFar){
        this.isTooFar = isTooFar;
    }
}
