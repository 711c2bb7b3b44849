package com.garderio.voiceping.audio;

import android.media.MediaPlayer;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.model.Conversation;

/**
 * Plays a stored m4a file of a conversation and reports its end to the stop listener.
 */
public class M4aPlayer {
    private static final String TAG = M4aPlayer.class.getSimpleName();

    private final onStopListener mListener;
    private MediaPlayer mMediaPlayer;

    public M4aPlayer(onStopListener listener) {
        mListener = listener;
    }

    public void playM4aFile(String path, final Conversation conversation) {
        stopPlaying();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setAudioStreamType(Player.getStreamType());
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release(mp);
                mListener.onStopListener(conversation);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VPLog.getInstance().logDefault(TAG, "m4a error what:" + what + " extra:" + extra);
                release(mp);
                mListener.onStopListener(conversation);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            VPLog.getInstance().logDefault(TAG, "Playing m4a: " + path);
        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "Cannot play m4a " + path + ": " + e.getMessage());
            release(mediaPlayer);
            mListener.onStopListener(conversation);
        }
    }

    /**
     * Stops without reporting to the listener.
     */
    public void stopPlaying() {
        MediaPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                // not started yet
            }
            release(mediaPlayer);
        }
    }

    private void release(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
        if (mMediaPlayer == mediaPlayer) {
            mMediaPlayer = null;
        }
    }
}
