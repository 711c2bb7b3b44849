/*
 * Maps MediaRecorder audio source constants to names and picks the default recording source.
 * Builds whose flavor contains the fixed substring get VOICE_RECOGNITION. Other builds use the
 * first manufacturer in the device config whose name contains this device's Build.MANUFACTURER,
 * compared in lower case. With no match, they get VOICE_COMMUNICATION.
 */
package com.garderio.voiceping.vp.constant;

import android.media.MediaRecorder;
import android.os.Build;

import com.garderio.voiceping.BuildConfig;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.model.Manufacturer;

import java.io.IOException;

public enum AudioSourceData {

    DEFAULT(MediaRecorder.AudioSource.DEFAULT, "DEFAULT"),
    MIC(MediaRecorder.AudioSource.MIC, "MIC"),
    VOICE_UPLINK(MediaRecorder.AudioSource.VOICE_UPLINK, "VOICE_UPLINK"),
    VOICE_DOWNLINK(MediaRecorder.AudioSource.VOICE_DOWNLINK, "VOICE_DOWNLINK"),
    VOICE_CALL(MediaRecorder.AudioSource.VOICE_CALL, "VOICE_CALL"),
    CAMCORDER(MediaRecorder.AudioSource.CAMCORDER, "CAMCORDER"),
    VOICE_RECOGNITION(MediaRecorder.AudioSource.VOICE_RECOGNITION, "VOICE_RECOGNITION"),
    VOICE_COMMUNICATION(MediaRecorder.AudioSource.VOICE_COMMUNICATION, "VOICE_COMMUNICATION");

    private static final String TAG = AudioSourceData.class.getSimpleName();
    /**
     * Set once in the constructor and read through the getters below.
     */
    int mAudioSourceValue;
    String mName;

    AudioSourceData(int audioSource, String name) {
        mAudioSourceValue = audioSource;
        mName = name;
    }

    public int getAudioSourceValue() {
        return mAudioSourceValue;
    }

    public String getAudioSourceName() {
        return mName;
    }

    /**
     * Any IOException is passed to the caller, so no default source is returned in that case.
     */
    public static AudioSourceData getDefaultAudioSourceData() throws IOException {
        if (BuildConfig.FLAVOR.contains("acme")) {
            VPLog.getInstance().logDefault(TAG, "setting up default audio for Acme");
            return AudioSourceData.VOICE_RECOGNITION;
        } else {
            for (Manufacturer manufacturer : Utils.getDeviceConfig().getManufacturers()) {
                // The configured name must contain the device value, so a configured "Samsung
                // Electronics" matches a device reporting "samsung". The loop returns on its first
                // match.
                if (manufacturer.getName().toLowerCase().contains(Build.MANUFACTURER.toLowerCase())) {
                    VPLog.getInstance().logDefault(TAG, "manufacturer: " + manufacturer.getName());
                    VPLog.getInstance().logDefault(TAG, "audio source: " + manufacturer.getAudio_source());
                    switch (manufacturer.getAudio_source()) {
                        case "VOICE_RECOGNITION":
                            return AudioSourceData.VOICE_RECOGNITION;

                        case "VOICE_COMMUNICATION":
                            return AudioSourceData.VOICE_COMMUNICATION;
                        // Any other configured string, including an unrecognised one, selects MIC.
                        default:
                            return AudioSourceData.MIC;
                    }
                }
            }
            // Reached only when no configured manufacturer matched this device.
            return AudioSourceData.VOICE_COMMUNICATION;
        }
    }

    /**
     * Checks the constants in declaration order and returns the first whose value is equal. For
     * example, passing MediaRecorder.AudioSource.MIC returns "MIC", and a value held by no
     * constant returns "UNKNOWN".
     */
    public static String findAudioSourceName(int value) {
        if (DEFAULT.getAudioSourceValue() == value) {
            return DEFAULT.getAudioSourceName();
        }
        if (MIC.getAudioSourceValue() == value) {
            return MIC.getAudioSourceName();
        }
        if (VOICE_UPLINK.getAudioSourceValue() == value) {
            return VOICE_UPLINK.getAudioSourceName();
        }
        if (VOICE_DOWNLINK.getAudioSourceValue() == value) {
            return VOICE_DOWNLINK.getAudioSourceName();
        }
        if (VOICE_CALL.getAudioSourceValue() == value) {
            return VOICE_CALL.getAudioSourceName();
        }
        if (CAMCORDER.getAudioSourceValue() == value) {
            return CAMCORDER.getAudioSourceName();
        }
        if (VOICE_RECOGNITION.getAudioSourceValue() == value) {
            return VOICE_RECOGNITION.getAudioSourceName();
        }
        if (VOICE_COMMUNICATION.getAudioSourceValue() == value) {
            return VOICE_COMMUNICATION.getAudioSourceName();
        }
        return "UNKNOWN";
    }
}
