/*
 * Reasons carry no explicit codes, so only their names and ordinals identify them. Reordering or
 * inserting constants shifts the ordinals of every constant after the change.
 */
package com.garderio.voiceping.model;

/**
 * Reason for stopping a recording.
 * */
public enum StopRecordingTrigger {

    VP_RECORD_SCREEN,
    SWIPE_RELEASE_FAVORITE,
    PHONE_SIDE_BUTTON,
    WIRED_HEADSET_BUTTON,
    BLUETOOTH_HEADSET_BUTTON,
    TAP_TO_TALK,
    BACK_PRESSED,
    ACTIVITY_STOPPED,
    INCOMING_BIGGER_ID,
    SHORT_RECORD_DURATION,
    MAX_RECORD_DURATION,
    SOS,
    PAGE,
    DESTROYED,

    PHONE_STATE_CHANGED,
    ACK_END,
    KEY_UP,
    SCREEN_OFF,
    LOGGED_OUT, BLUETOOTH_SCO_TIMEOUT, GRID_AUTO_JOIN_FINISHED, MEDIA_PAUSE, BLUETOOTH_DISCONNECTED, ACK_FAIL,
    LATE_SENDING, TESTING_ONLY, WS_DISCONNECTED, KEYCODE_HEADSET_HOOK, KEY_MAP_HARDWARE_PTT, CHANNEL_CHANGE, SEECODE_BUTTON,

}
