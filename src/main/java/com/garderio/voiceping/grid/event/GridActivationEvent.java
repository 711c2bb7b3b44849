/*
 * Carries the outcome of an activation step, a provisioned flag and an error message, both set
 * once in the constructor and only read back through getters.
 */
package com.garderio.voiceping.grid.event;

public class GridActivationEvent {

    private boolean mIsProvisioned;
    private String mErrorMessage;

    public GridActivationEvent(boolean isProvisioned, String errorMessage) {
        mIsProvisioned = isProvisioned;
        mErrorMessage = errorMessage;
    }

    public boolean isProvisioned() {
        return mIsProvisioned;
    }

    public String getErrorMessage () {
        return mErrorMessage;
    }
}
