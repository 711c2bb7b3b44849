/*
 * A BaseEvent typed to a list of Channel. The one-argument form reports status only, and the
 * two-argument form also passes the list.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.model.Channel;

import java.util.List;

public class GetChannelsEvent extends BaseEvent<List<Channel>> {
    public GetChannelsEvent(EventStatus status) {
        super(status);
    }

    public GetChannelsEvent(EventStatus status, List<Channel> response) {
        super(status, response);
    }
}
