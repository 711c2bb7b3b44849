package com.garderio.voiceping.model;

/**
 * Target kinds: a single user or a channel, with the code stored and sent on the wire.
 */
public enum ChannelType {
    Private_type(1),
    Group_type(2);

    public final int type;

    ChannelType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
