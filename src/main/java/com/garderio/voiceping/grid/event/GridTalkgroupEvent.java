/*
 * Reports a talkgroup membership change for an address; getType returns whatever code was passed
 * in, which receivers compare against the two constants below.
 */
package com.garderio.voiceping.grid.event;

public class GridTalkgroupEvent {
    public static final int TALKGROUP_JOINED = 4000;
    public static final int TALKGROUP_LEFT = 4001;

    private int mType;
    private String mAddress;

    public GridTalkgroupEvent(int type, String address) {
        mType = type;
        mAddress = address;
    }

    public int getType() {
        return mType;
    }

    public String getAddress() {
        return mAddress;
    }
}
