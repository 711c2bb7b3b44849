/*
 * Pairs each recording start source with a fixed integer code, 0 through 11 in declaration order,
 * which getType returns.
 */
package com.garderio.voiceping.model;

/**
 * Source that started a recording.
 */
public enum RecordingTrigger {
    VP_RECORD_SCREEN(0),
    SWIPE_DOWN_FAVORITE(1),
    PHONE_SIDE_BUTTON(2),
    TAP_TO_TALK_APP(3),
    WIRED_HEADSET_BUTTON(4),
    BLUETOOTH_HEADSET_BUTTON(5),
    CONNECTION_TEST(6),
    MEDIA_PLAY(7),
    KEYCODE_HEADSET_HOOK(8),
    KEY_MAP_HARDWARE_PTT(9),
    SEECODE_BUTTON(10),
    OTHER_BUTTON(11);

    int type;

    RecordingTrigger(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
