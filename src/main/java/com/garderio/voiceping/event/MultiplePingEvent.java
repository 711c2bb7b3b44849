package com.garderio.voiceping.event;

/**
 * Carries no data; receivers react to its type alone.
 */
public class MultiplePingEvent {
    //Fire this event when MultiplePingService has something to show on UI

}
