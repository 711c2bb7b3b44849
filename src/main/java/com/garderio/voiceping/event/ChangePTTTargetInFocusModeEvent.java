package com.garderio.voiceping.event;

/**
 * to notify call button fragment to change current user in focus mode
 */
public class ChangePTTTargetInFocusModeEvent {
}
