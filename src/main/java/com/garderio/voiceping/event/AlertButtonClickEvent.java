/*
 * Records which alert, given as an int type, had a button pressed, whether it was the positive
 * button, an optional extra string and an update flag. The type, positive flag and extra can
 * change after construction, but the update flag is set only by a constructor.
 */
package com.garderio.voiceping.event;

/**
 * Event to call when click alert dialog button.
 */
public class AlertButtonClickEvent {
    int alertType;
    boolean isPositive;
    String extra;
    boolean isNeedToUpdate;

    /**
     * This form leaves isNeedToUpdate false and extra null.
     */
    public AlertButtonClickEvent(int alertType, boolean isPositive) {
        this.alertType = alertType;
        this.isPositive = isPositive;
        this.isNeedToUpdate = false;
    }

    public AlertButtonClickEvent(int alertType, boolean isPositive, boolean isNeedToUpdate) {
        this.alertType = alertType;
        this.isPositive = isPositive;
        this.isNeedToUpdate = isNeedToUpdate;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public boolean isPositive() {
        return isPositive;
    }

    public void setPositive(boolean positive) {
        isPositive = positive;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isNeedToUpdate() {
        return isNeedToUpdate;
    }
}
