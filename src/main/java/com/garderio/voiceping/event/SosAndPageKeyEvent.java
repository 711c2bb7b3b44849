/*
 * Describes one press or release of a key, with flags for whether it came from an on-screen button
 * and whether it is marked as page.
 */
package com.garderio.voiceping.event;

public class SosAndPageKeyEvent {
    private boolean isPressed;
    private boolean isFromOnScreenButton;
    private boolean isPage;

    public SosAndPageKeyEvent(boolean press) {
        this.isPressed = press;
        // isPage is not set here, so it starts false like isFromOnScreenButton, and both can be
        // changed through setters after construction.
        this.isFromOnScreenButton = false;
    }

    public boolean isPressed() {
        return isPressed;
    }

    public boolean isFromOnScreenButton() {
        return isFromOnScreenButton;
    }

    public void setFromOnScreenButton(boolean fromOnScreenButton) {
        isFromOnScreenButton = fromOnScreenButton;
    }

    public boolean isPage() {
        return isPage;
    }

    public void setPage(boolean page) {
        isPage = page;
    }
}
