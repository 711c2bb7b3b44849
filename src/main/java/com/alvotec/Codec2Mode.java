/*
 * Lists the codec modes, each pairing the number passed to the native create call with a label
 * equal to its constant name. The two getModeValue lookups map a constant or its label to that
 * number. getAllMode lists the labels in declaration order, so any label it returns, fed back to
 * getModeValue(String), yields that mode's number.
 */
package com.alvotec;

public enum  Codec2Mode {

    MODE_3200(0, "MODE_3200"),
    MODE_2400(1, "MODE_2400"),
    MODE_1600(2, "MODE_1600"),
    MODE_1400(3, "MODE_1400"),
    MODE_1300(4, "MODE_1300"),
    MODE_1200(5, "MODE_1200");

    public int value;
    public String label;

    Codec2Mode(int value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Returns the same as modeName.value; a null argument throws NullPointerException from the
     * switch.
     */
    public static int getModeValue(Codec2Mode modeName) {
        int modeNumber = 2;
        switch (modeName) {
            case MODE_3200:
                modeNumber = Codec2Mode.MODE_3200.value;
                break;
            case MODE_2400:
                modeNumber = Codec2Mode.MODE_2400.value;
                break;
            case MODE_1600:
                modeNumber = Codec2Mode.MODE_1600.value;
                break;
            case MODE_1400:
                modeNumber = Codec2Mode.MODE_1400.value;
                break;
            case MODE_1300:
                modeNumber = Codec2Mode.MODE_1300.value;
                break;
            case MODE_1200:
                modeNumber = Codec2Mode.MODE_1200.value;
                break;
        }
        return modeNumber;
    }

    /**
     * Matches labels case-sensitively. An unknown label falls through to the initial 2, which is
     * MODE_1600's number, and null throws NullPointerException.
     */
    public static int getModeValue(String modeName) {
        int modeNumber = 2;
        switch (modeName) {
            case "MODE_3200":
                modeNumber = Codec2Mode.MODE_3200.value;
                break;
            case "MODE_2400":
                modeNumber = Codec2Mode.MODE_2400.value;
                break;
            case "MODE_1600":
                modeNumber = Codec2Mode.MODE_1600.value;
                break;
            case "MODE_1400":
                modeNumber = Codec2Mode.MODE_1400.value;
                break;
            case "MODE_1300":
                modeNumber = Codec2Mode.MODE_1300.value;
                break;
            case "MODE_1200":
                modeNumber = Codec2Mode.MODE_1200.value;
                break;
        }
        return modeNumber;
    }

    public static String[] getAllMode() {
        // A new array is built on each call, so callers may modify it.
        String[] modes={
                Codec2Mode.MODE_3200.label,
                Codec2Mode.MODE_2400.label,
                Codec2Mode.MODE_1600.label,
                Codec2Mode.MODE_1400.label,
                Codec2Mode.MODE_1300.label,
                Codec2Mode.MODE_1200.label
        };
        return modes;
    }
}
