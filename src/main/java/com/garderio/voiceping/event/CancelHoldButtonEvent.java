package com.garderio.voiceping.event;

/**
 * to notify call button fragment to cancel hold button timer
 */
public class CancelHoldButtonEvent {
}
