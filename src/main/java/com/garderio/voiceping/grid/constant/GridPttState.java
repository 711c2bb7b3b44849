package com.garderio.voiceping.grid.constant;

/**
 * Integer PTT states; GridUtils maps LISTENING and LISTEN_INHIBIT to incoming, and TALKING and
 * TALK_INHIBIT to outgoing.
 */
public class GridPttState {
    public static final int IDLE_OR_DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int TALKING = 2;
    public static final int LISTENING = 3;
    public static final int LISTEN_INHIBIT = 4;
    public static final int TALK_INHIBIT = 5;
}
