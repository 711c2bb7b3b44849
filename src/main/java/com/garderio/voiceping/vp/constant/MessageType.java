/*
 * Each constant carries a fixed integer code. intToMessageType maps a received code back by a
 * linear scan over values(). getName returns the declared name, for example AckEnd for code 5.
 */
package com.garderio.voiceping.vp.constant;

/**
 * Kinds of WebSocket message, with the code sent on the wire.
 */
public enum MessageType {
    Unknown(0),
    StartTalking(1),
    StopTalking(2),
    Audio(3),
    AckStart(4),
    AckEnd(5),
    ACK_START_FAIL(6),
    Connection(7),
    DuplicateLogin(8),
    Update_channel(9),
    Delete_channel(10),
    Update_user(11),
    Delete_user(12),
    Offline_message(13),
    Status(14),
    Text(15),
    ack_text(16),
    delivered_message(17),
    read_message(18),
    interactive_text(19),
    connection_test(20),
    connection_is_clean(21);

    /**
     * Codes run from 0 to 21 without gaps, each used once, so the scan finds at most one match.
     */
    private final int type;

    MessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name();
    }

    /** Codes not listed map to Unknown. */
    public static MessageType intToMessageType(int type) {
        for (MessageType t : values()) {
            if (t.type == type) return t;
        }
        return Unknown;
    }
}
