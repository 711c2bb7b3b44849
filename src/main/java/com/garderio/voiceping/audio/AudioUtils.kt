/*
 * Chooses a start-record delay from the device's total memory, computed once on first access and
 * then cached. It also grabs audio focus by playing a one-second silent clip on a background
 * thread.
 */
package com.garderio.voiceping.audio

import android.app.ActivityManager
import android.content.Context
import com.garderio.voiceping.R
import com.garderio.voiceping.Utils
import com.garderio.voiceping.VPLog
import com.garderio.voiceping.VoiceOverApplication
import com.garderio.voiceping.services.BackgroundSoundPlayer

object AudioUtils {

    val startRecordDelay : Long by lazy {
        val activityManager = VoiceOverApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        VPLog.getInstance().logDefault(TAG, "Device mem is: ${memoryInfo.totalMem}")

        val totalMem = memoryInfo.totalMem
        // The ranges are in bytes. For example, 2,000,000,000 falls in the second band and gives
        // 250, while anything above 4,000,000,000 gives 100, so more memory means a shorter delay.
        when (totalMem) {
            in 0..1500000000 -> 325L
            in 1500000001..3000000000 -> 250L
            in 3000000001..4000000000 -> 150L
            else -> 100L
        }
    }

    fun requestAudioFocus() {
        //play a silent sound to grab audio focus, then release the player after 3 seconds
        Utils.runOnDefaultBackgroundThread(Runnable {
            val backgroundSoundPlayer = BackgroundSoundPlayer()
            backgroundSoundPlayer.start(R.raw.silence_1_second)

            // Scheduled from inside the first task, so the release comes three seconds after
            // playback was started.
            Utils.runOnDefaultBackgroundThread(Runnable {
                backgroundSoundPlayer.releaseMediaPlayer()
            }, 3000L)
        })
    }
}
