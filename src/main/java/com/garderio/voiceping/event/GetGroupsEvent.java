/*
 * A BaseEvent typed to a list of Group. The one-argument form gives status only, and the other
 * form adds the list.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.Group;

import java.util.List;

public class GetGroupsEvent extends BaseEvent<List<Group>> {
    public GetGroupsEvent(EventStatus status) {
        super(status);
    }

    public GetGroupsEvent(EventStatus status, List<Group> response) {
        super(status, response);
    }
}
