package com.garderio.voiceping.locationtracking;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;

public class LocationUtil {

    /**
     * Whether this build tracks the device location.
     */
    public static boolean isEnabled() {
        return VoiceOverApplication.getBooleanResource(R.bool.enable_location_tracking);
    }
}
