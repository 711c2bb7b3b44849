/*
 * A BaseEvent typed to a list of User. The one-argument form gives status only, and the other form
 * adds the list.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.User;

import java.util.List;

public class GetContactsEvent extends BaseEvent<List<User>> {
    public GetContactsEvent(EventStatus status) {
        super(status);
    }

    public GetContactsEvent(EventStatus status, List<User> response) {
        super(status, response);
    }
}
