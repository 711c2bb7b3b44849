package com.garderio.voiceping.event;

/**
 * To notify the call button fragment to change target.
 * 1. Normal mode: it's for inrico change up/down target
 * 2. Tablet mode: it's for touch screen to change target
 */
public class ChangePTTTargetEvent {
    /**
     * Constructor arguments: NEXT_IS_TARGET (true) moves forward, PREV_IS_TARGET (false) moves
     * back.
     */
    public static final boolean PREV_IS_TARGET = false;
    public static final boolean NEXT_IS_TARGET = true;
    private boolean nextIsTarget;

    /**
     * Inrico device specific cases
     */
    private boolean isInrico;
    private int inricoTargetId;
    
    /**
     * Leaves isInrico false and inricoTargetId 0.
     */
    public ChangePTTTargetEvent(boolean isNextIsTarget) {
        nextIsTarget = isNextIsTarget;
    }

    /**
     * Leaves nextIsTarget false, which reads as PREV_IS_TARGET, so check isInrico first.
     */
    public ChangePTTTargetEvent(boolean isInrico, int inricoId) {
        this.isInrico = isInrico;
        this.inricoTargetId = inricoId;
    }

    public boolean isNextIsTarget() {
        return nextIsTarget;
    }

    public int getInricoTargetId() {
        return inricoTargetId;
    }

    public boolean isInrico() {
        return isInrico;
    }
}
