package com.garderio.voiceping.event;

/**
 * Asks to toggle the speaker mode, or tells screens to show the mode that is now set.
 */
public class SpeakerModeEvent {
    public static final int ACTION_CHANGE_SPEAKER_MODE = 1;
    public static final int ACTION_UPDATE_SPEAKER_MODE_UI = 2;

    private int action;

    public SpeakerModeEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
