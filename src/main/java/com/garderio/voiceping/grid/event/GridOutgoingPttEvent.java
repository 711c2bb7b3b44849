/*
 * Carries an outgoing push-to-talk request for the grid: a target address string and an integer
 * PTT state, set once and exposed through getters.
 */
package com.garderio.voiceping.grid.event;

public class GridOutgoingPttEvent {
    private String mAddress;
    private int mPttState;

    public GridOutgoingPttEvent(String address, int pttState) {
        mAddress = address;
        mPttState = pttState;
    }

    public String getAddress() {
        return mAddress;
    }
    public int getPttState() {
        return mPttState;
    }
}
