/*
 * Immutable carrier of a single height difference, fixed at construction.
 */
package com.garderio.voiceping.event;

public class ScreenResizedEvent {

    private int heightDiff;

    public ScreenResizedEvent(int heightDiff) {
        this.heightDiff = heightDiff;
    }

    public int getHeightDiff() {
        return heightDiff;
    }
}
