package com.garderio.voiceping.event;

/**
 * Event may come from error message response, or when screen is on. Need to determine if there are
 * any changes in default channel via API comparison.
 */
public class DefaultChannelEvent {
}
