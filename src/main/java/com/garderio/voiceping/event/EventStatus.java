/*
 * Three progress states, passed to BaseEvent by subclasses such as ChangeAvatarEvent.
 */
package com.garderio.voiceping.event;

public enum EventStatus {
    ONGOING,
    SUCCEED,
    FAILED
}
