/*
 * Holds one key action for whoever receives it: an action code, a key code, and two flags set
 * after construction, one for SHIFT state and one marking the key as SOS.
 */
package com.garderio.voiceping.event;

public class OnKeyEvent {
    /**
     * These are the expected values for the event argument, but the constructor does not check
     * them.
     */
    public static final int KEY_DOWN = 1;
    public static final int KEY_UP = 2;

    private boolean isSos;

    public OnKeyEvent(int event, int keycode) {
        this.event = event;
        this.keycode = keycode;
        // Every instance starts as non-SOS until setAsSos is called, and SHIFT also reads false
        // until setShiftPressed is called.
        isSos = false;
    }

    private int event;
    private int keycode;

    public int getEvent() {
        return event;
    }

    public int getKeycode() {
        return keycode;
    }

    //SHIFT key
    private boolean isShiftPressed;

    public boolean isShiftPressed() {
        return isShiftPressed;
    }

    public void setShiftPressed(boolean isShiftPressed) {
        this.isShiftPressed = isShiftPressed;
    }

    public boolean isSos() {
        return isSos;
    }

    public void setAsSos(boolean isSos) {
        this.isSos = isSos;
    }

}
