/*
 * On shutdown, writes a snapshot of device state to the VPLog log. It logs battery, connectivity,
 * wifi level, the connected Bluetooth device, the audio output, the speaker mode, then volume and
 * maximum for the music, voice call and system streams. Ringer mode and Bluetooth SCO state come
 * next. printMiscInfo adds running processes and memory figures. Nothing is changed; every step
 * only reads and logs.
 */
package com.garderio.voiceping.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.UserDataHelper;

import java.util.List;

public class ShutdownReceiver extends BroadcastReceiver {
    private static final String TAG = "ShutdownReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is logged because more than one shutdown-style action can route to this
        // receiver.
        VPLog.getInstance().logDefault(TAG, "Shutdown. Intent:" + intent.getAction());

        VPLog.getInstance().logDefault(TAG, "Batt level:" + Utils.getBatteryLevel());
        VPLog.getInstance().logDefault(TAG, "isConnected:" + VoiceOverApplication.isConnected());
        VPLog.getInstance().logDefault(TAG, "Wifi level:" + Utils.getWifiLevel());
        VPLog.getInstance().logDefault(TAG, "Connected Bluetooth:" + VoiceOverApplication.getInstance().getConnectedBT());
        VPLog.getInstance().logDefault(TAG, "AudioOutput:" + Utils.getAudioOutputName(Utils.getAudioOutput()));
        VPLog.getInstance().logDefault(TAG, "Speaker mode:" + UserDataHelper.getSpeakerMode());

        // The audio service is taken from the application instance rather than the broadcast
        // context, and its result is used without a null check.
        AudioManager am = (AudioManager) VoiceOverApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        VPLog.getInstance().logDefault(TAG, "STREAM_MUSIC vol:" + am.getStreamVolume(AudioManager.STREAM_MUSIC) + " maxVol:" + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        VPLog.getInstance().logDefault(TAG, "STREAM_VOICE_CALL vol:" + am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + " maxVol:" + am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        VPLog.getInstance().logDefault(TAG, "STREAM_SYSTEM vol:" + am.getStreamVolume(AudioManager.STREAM_SYSTEM) + " maxVol:" + am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        VPLog.getInstance().logDefault(TAG, "Ringer mode:" + am.getRingerMode());
        VPLog.getInstance().logDefault(TAG, "Bluetooth sco: " + am.isBluetoothScoOn());

        printMiscInfo();
    }

    /**
     * Logs each running process name, then available memory, total memory where supported, and the
     * low-memory flag. All of it is skipped when the activity service is unavailable.
     */
    private void printMiscInfo() {
        String info = "";

        ActivityManager am = (ActivityManager) VoiceOverApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = am.getRunningAppProcesses();
            // getRunningAppProcesses can return null, so the process list is skipped in that case.
            if (runningAppProcessInfo != null) {
                for (int i = 0; i < runningAppProcessInfo.size(); i++) {
                    VPLog.getInstance().logDefault(TAG, "Running app:" + runningAppProcessInfo.get(i).processName);
                }
            }

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // totalMem exists only from Jelly Bean; on older versions the memory line leaves out
            // the total.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Bytes to MB by integer division by 1048576 (1024 × 1024): 2147483648 bytes gives
                // 2048, and any remainder is dropped.
                info += " Total:" + mi.totalMem / 1048576L + "MB.";
            }
            VPLog.getInstance().logDefault(TAG, "Memory. Available:" + mi.availMem / 1048576L + "MB." + info + " isLow:" + mi.lowMemory);
        }
    }
}
