package com.garderio.voiceping.event;

/**
 * Event to request for focus
 */
public class RequestForFocusEvent {

}
