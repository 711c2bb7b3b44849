/*
 * Carries a single grid identifier string, set in the constructor and read through getGridId.
 */
package com.garderio.voiceping.grid.event;

public class GridUserInfoEvent {
    private String mGridId;

    public GridUserInfoEvent(String gridId) {
        mGridId = gridId;
    }

    public String getGridId() {
        return mGridId;
    }
}
