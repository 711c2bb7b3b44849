/*
 * Carries a sign-in result, the signed-in flag plus a message, set once in the constructor and
 * read back through getters with no further logic.
 */
package com.garderio.voiceping.grid.event;

public class GridAuthEvent {
    private boolean mSignedIn;
    private String mMessage;

    public GridAuthEvent(boolean isSignedIn, String message) {
        mSignedIn = isSignedIn;
        mMessage = message;
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    public String getMessage() {
        return mMessage;
    }
}
