package com.garderio.voiceping.event;

/**
 * to notify AutoCompleteTextFragment to force searching immediately.
 */
public class ForceSearchEvent {
}
