/*
 * Plays the start-recording chirp through a single-stream SoundPool on the voice-call stream,
 * scaled by the user's tone volume. The pool and the sound id are created together on first
 * access, so initialize can do that loading early.
 */
package com.garderio.voiceping.audio

import android.media.AudioManager
import android.media.SoundPool
import com.garderio.voiceping.R
import com.garderio.voiceping.VPLog
import com.garderio.voiceping.VoiceOverApplication
import com.garderio.voiceping.helper.NotificationSoundPlayer
import com.garderio.voiceping.helper.UserDataHelper

/**
 * Sound Player based on SoundPool for the start recording tone
 */

object HeadsetStartRecordingSoundPlayer {
    const val TAG = "HeadsetStartRecordingSoundPlayer"

    /**
     * Holds -1 until the lazy player block runs and stores the id returned by load.
     */
    var startSoundId = -1

    private val player by lazy {
        //one stream at a time on the voice call stream
        val soundPool = SoundPool(1, AudioManager.STREAM_VOICE_CALL, 1)

        //load start record sound
        startSoundId = soundPool.load(VoiceOverApplication.getContext(), R.raw.nextel_chirp_louder, 1)
        VPLog.getInstance().logDefault(TAG, "loaded. Id:" + startSoundId)

        soundPool
    }

    fun initialize() {
        val p = player
    }

    fun play(completeListener: NotificationSoundPlayer.CustomOnCompleteListener?) {
        VPLog.getInstance().logDefault(TAG, "Played")

        // The level plus one, times 25, gives a percentage that a log curve maps to gain. Level 0
        // gives 25%, a reduction of 75, and 1 - log(75)/log(100) ≈ 0.06. Level 2 gives 75%, a
        // reduction of 25, and ≈ 0.30.
        val volNotificationPerc = (UserDataHelper.getToneNotificationVolumeLevel() + 1) * 25
        val volReductionPerc = 100 - volNotificationPerc
        val volReductionLog = 1 - Math.log(volReductionPerc.toDouble()) / Math.log(100.0)
        val mediaVolume = volReductionLog.toFloat()

        player.play(startSoundId, mediaVolume, mediaVolume, 1, 0, 1.0f)

        // Invoked right after play is requested, not when the sound finishes.
        if (completeListener != null)
            completeListener!!.onComplete()
    }
}
