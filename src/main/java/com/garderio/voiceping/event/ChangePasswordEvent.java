/*
 * Carries only an EventStatus, passed to BaseEvent without any response.
 */
package com.garderio.voiceping.event;

public class ChangePasswordEvent extends BaseEvent {
    public ChangePasswordEvent(EventStatus status) {
        super(status);
    }
}
