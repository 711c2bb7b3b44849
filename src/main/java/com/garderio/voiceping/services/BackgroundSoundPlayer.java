/*
 * Plays a raw audio resource in a loop on the app's player stream. The MediaPlayer is held in a
 * static field shared by every instance, so each start releases the previous player before
 * building a new one, and releaseMediaPlayer stops whichever sound is playing.
 */
package com.garderio.voiceping.services;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.Player;
import com.garderio.voiceping.helper.LogUtils;

import java.io.IOException;

public class BackgroundSoundPlayer {

    private final static String TAG = BackgroundSoundPlayer.class.getSimpleName();

    private static MediaPlayer mediaPlayer;

    public void start(int resourceFile) {

        LogUtils.LOGV(TAG, "Executed");

        releaseMediaPlayer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(Player.getStreamType());

        AssetFileDescriptor afd = VoiceOverApplication.getContext().getResources().openRawResourceFd(resourceFile);

        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing the descriptor right after setDataSource is allowed, since MediaPlayer does
            // not need it once that call returns.
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mediaPlayer != null) {

            mediaPlayer.setLooping(true);
            // The one-second silence clip plays at zero volume, giving a silent loop; any other
            // resource plays at full volume.
            if (resourceFile == R.raw.silence_1_second) {
                mediaPlayer.setVolume(0f,0f);
            } else {
                mediaPlayer.setVolume(1f, 1f);
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.start();
                    VPLog.getInstance().logDefault(TAG, "Played");
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMediaPlayer();
                }
            });

            // Preparation runs asynchronously and playback begins in the onPrepared listener, so
            // start returns before any sound is heard.
            mediaPlayer.prepareAsync();
            LogUtils.LOGV(TAG, "Preparing");
        }

    }

    /**
     * Does nothing when no player exists, and it nulls the field after release so a later call or
     * start does not touch the released player.
     */
    public void releaseMediaPlayer(){
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            LogUtils.LOGV(TAG, "Media Released");
        }
    }

}
