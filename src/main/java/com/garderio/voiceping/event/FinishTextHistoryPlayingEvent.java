package com.garderio.voiceping.event;

/**
 * Marker without fields; receivers react to its type alone.
 */
public class FinishTextHistoryPlayingEvent {
    //Fire this event when text history is finished play
}
