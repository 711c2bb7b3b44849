package com.garderio.voiceping.event;

/**
 * Event to notify that needs to cancel existing schedule task for default channel retrieval
 */
public class CancelExistingDefaultChannelScheduleEvent {
}
