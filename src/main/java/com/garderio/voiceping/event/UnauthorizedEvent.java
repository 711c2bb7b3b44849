/*
 * Immutable carrier of one flag telling receivers whether a popup should be shown.
 */
package com.garderio.voiceping.event;

public class UnauthorizedEvent {

    boolean ishowPopup;

    public UnauthorizedEvent(boolean ishowPopup) {
        this.ishowPopup = ishowPopup;
    }

    public boolean isIshowPopup() {
        return ishowPopup;
    }
}
