/*
 * Marker event with no fields, so receivers react to its type alone.
 */
package com.garderio.voiceping.event;

public class ProcessorModeChangedEvent {

    public ProcessorModeChangedEvent() {

    }

}
