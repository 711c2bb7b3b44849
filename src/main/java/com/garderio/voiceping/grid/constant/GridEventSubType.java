/*
 * Integer codes for GRID event subtypes: private or talkgroup calls, and talkgroup joined or left.
 */
package com.garderio.voiceping.grid.constant;

public class GridEventSubType {
    public static final int PRIVATE           = 0;
    public static final int TALKGROUP         = 1;

    public static final int TALKGROUP_JOINED  = 4000;
    public static final int TALKGROUP_LEFT    = 4001;
}
