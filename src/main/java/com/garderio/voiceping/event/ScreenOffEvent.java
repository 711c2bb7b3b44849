/*
 * Marker event with no state, so receivers react to its type alone.
 */
package com.garderio.voiceping.event;

public class ScreenOffEvent {
    public ScreenOffEvent(){}
}
