package com.garderio.voiceping.event;

/**
 * to notify main activity to check connection.
 */
public class CheckConnectionEvent {
}
