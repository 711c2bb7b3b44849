/*
 * Integer codes for whether a GRID call is incoming or outgoing.
 */
package com.garderio.voiceping.grid.constant;

public class GridDirection {
    public static final int INCOMING = 0;
    public static final int OUTGOING = 1;
}
