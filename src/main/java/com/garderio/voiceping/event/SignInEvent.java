/*
 * Adds nothing to BaseEvent but its type, and passes the status straight to the base constructor.
 */
package com.garderio.voiceping.event;

public class SignInEvent extends BaseEvent {

    public SignInEvent(EventStatus eventStatus) {
        super(eventStatus);
    }
}
