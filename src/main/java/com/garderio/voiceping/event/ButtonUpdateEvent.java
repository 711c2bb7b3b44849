package com.garderio.voiceping.event;

/**
 * Event to notify that some button needs to update it's text.
 */
public class ButtonUpdateEvent {
    private String mText;

    /**
     * The text passes through unchanged; receivers decide which button shows it.
     */
    public ButtonUpdateEvent(String text) {
        mText = text;
    }

    public String getButtonText() {
        return mText;
    }
}
