package com.garderio.voiceping.grid.constant;

/**
 * Integer codes for the GRID event categories: PTT, alert and control.
 */
public class GridEventType {
    public static final int PTT         = 0;
    public static final int ALERT       = 1;
    public static final int CONTROL     = 2;
}
