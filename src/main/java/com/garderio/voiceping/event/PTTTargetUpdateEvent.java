package com.garderio.voiceping.event;

/**
 * Represents the event that is triggered when PTT target is updated
 */
public class PTTTargetUpdateEvent {

}
