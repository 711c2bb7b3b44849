package com.garderio.voiceping.event;

/**
 * Event to check for changes in default channel after the screen was off.
 */
public class CheckDefaultChannelFromScreenOffEvent {
}
