/*
 * Holds mutable state for the star button: pressed and short-press flags, a press counter and a
 * start time, all set and read by callers.
 */
package com.garderio.voiceping.model;

/**
 * Model Class for M66 Star (*) button
 */
public class M66StarButton {

    private boolean m66IsStarPressed;
    private boolean m66IsShortPressed;
    /**
     * Starts at 0 and grows only through incrementCounter unless replaced with the setter; there
     * is no overflow check.
     */
    private int m66StarPressedCounter;
    /**
     * Stores whatever long the caller passes; no clock is read here.
     */
    private long m66StartTime;

    public boolean isM66IsStarPressed() {
        return m66IsStarPressed;
    }

    public void setM66IsStarPressed(boolean m66IsStarPressed) {
        this.m66IsStarPressed = m66IsStarPressed;
    }

    public int getM66StarPressedCounter() {
        return m66StarPressedCounter;
    }

    public void setM66StarPressedCounter(int m66StarPressedCounter) {
        this.m66StarPressedCounter = m66StarPressedCounter;
    }

    public long getM66StartTime() {
        return m66StartTime;
    }

    public void setM66StartTime(long m66StartTime) {
        this.m66StartTime = m66StartTime;
    }

    public void incrementCounter() {
        m66StarPressedCounter++;
    }

    public void setM66IsShortPressed(boolean isShortPressed) {
        this.m66IsShortPressed = isShortPressed;
    }

    public boolean isM66IsShortPressed() {
        return m66IsShortPressed;
    }
}
