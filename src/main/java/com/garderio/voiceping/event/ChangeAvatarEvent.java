/*
 * Carries only an EventStatus, passed to BaseEvent without any response object.
 */
package com.garderio.voiceping.event;

public class ChangeAvatarEvent extends BaseEvent{
    public ChangeAvatarEvent(EventStatus status) {
        super(status);
    }
}
