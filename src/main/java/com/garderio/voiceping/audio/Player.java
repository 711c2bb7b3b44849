package com.garderio.voiceping.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.codec.Codec;
import com.garderio.voiceping.codec.CodecSelector;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.vp.PlayerUIUpdater;

/**
 * Decodes encoded frames and writes them to an AudioTrack on its own thread. Frames arrive as
 * android.os.Message objects whose obj holds one ENCODER_SIZE frame and whose data names the
 * message, which is passed on to the {@link PlayerUIUpdater}.
 */
public class Player {
    private static final String TAG = Player.class.getSimpleName();

    private static final int WHAT_PLAY = 1;
    private static final int WHAT_START = 5;
    private static final int WHAT_FINISH = 6;
    private static final int WHAT_STOP = 7;
    private static final int WHAT_UI_WRITTEN = 2;

    private static int sAudioMode = AudioManager.MODE_NORMAL;

    private final onStopListener mListener;
    private final PlayerUIUpdater mUiUpdater = new PlayerUIUpdater();
    private final HandlerThread mThread;
    private final Handler mHandler;
    private final Codec mCodec = CodecSelector.getInstance();

    // Touched only on mThread.
    private AudioTrack mTrack;
    private int mTrackStreamType;

    private volatile boolean mIsPlaying;
    private volatile long mLastCorrectWrittenBytesTimeStamp = -1;
    private volatile long mStartTime;
    /** Expected length in ms of what is playing; -1 while unknown (live stream still coming). */
    private volatile long mDuration = -1;

    public Player(onStopListener listener) {
        mListener = listener;
        mThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_PLAY:
                        writeFrame(msg);
                        break;
                    case WHAT_START:
                        ensureTrack().play();
                        break;
                    case WHAT_FINISH:
                        finish();
                        break;
                    case WHAT_STOP:
                        if (mTrack != null) {
                            mTrack.pause();
                            mTrack.flush();
                        }
                        break;
                }
            }
        };
    }

    public void start() {
        mHandler.removeMessages(WHAT_FINISH);
        mIsPlaying = true;
        mStartTime = System.currentTimeMillis();
        mDuration = -1;
        mHandler.sendEmptyMessage(WHAT_START);
    }

    public void play(Message message) {
        message.what = WHAT_PLAY;
        mHandler.sendMessage(message);
    }

    /**
     * The length of the message is now known (0 once a live stream has stopped): playback ends
     * when the queued frames are written and that much time has passed since start.
     */
    public void updateDuration(long duration) {
        mDuration = duration;
        mHandler.removeMessages(WHAT_FINISH);
        mHandler.sendEmptyMessage(WHAT_FINISH);
    }

    public void sendPlayMessageToUiUpdater(Message message) {
        message.what = WHAT_UI_WRITTEN;
        mUiUpdater.sendMessage(message);
    }

    /**
     * Drops queued frames and stops at once, without telling the listener.
     */
    public void forceStop() {
        mIsPlaying = false;
        mHandler.removeMessages(WHAT_PLAY);
        mHandler.removeMessages(WHAT_FINISH);
        mHandler.sendEmptyMessage(WHAT_STOP);
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isPlayingThreadAlive() {
        return mThread.isAlive();
    }

    public long getLastCorrectWrittenBytesTimeStamp() {
        return mLastCorrectWrittenBytesTimeStamp;
    }

    /**
     * Speakerphone follows the speaker mode; the track is rebuilt if its stream type changed.
     */
    public void onSpeakerModeChanged() {
        Utils.getAudioManager(VoiceOverApplication.getContext()).setSpeakerphoneOn(isNeedToEnableSpeakerPhone());
        if (mIsPlaying) {
            mHandler.sendEmptyMessage(WHAT_START);
        }
    }

    public void destroy() {
        forceStop();
        mUiUpdater.destroy();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTrack != null) {
                    mTrack.release();
                    mTrack = null;
                }
                mThread.quit();
            }
        });
    }

    private void writeFrame(Message msg) {
        byte[] encoded = (byte[]) msg.obj;
        byte[] raw = new byte[AudioParams.FRAME_SIZE * 2];
        int decoded = mCodec.decode(encoded, raw);
        if (decoded <= 0) {
            VPLog.getInstance().logDefault(TAG, "Decode failed: " + decoded);
            return;
        }
        AudioTrack track = ensureTrack();
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            track.play();
        }
        if (track.write(raw, 0, Math.min(raw.length, decoded * 2)) > 0) {
            mLastCorrectWrittenBytesTimeStamp = System.currentTimeMillis();
        }
        Message uiMessage = Message.obtain(msg);
        sendPlayMessageToUiUpdater(uiMessage);
    }

    private void finish() {
        if (!mIsPlaying) {
            return;
        }
        long remaining = mDuration - (System.currentTimeMillis() - mStartTime);
        if (remaining > 0) {
            mHandler.sendEmptyMessageDelayed(WHAT_FINISH, remaining);
            return;
        }
        mIsPlaying = false;
        if (mTrack != null) {
            // A streaming track plays out what was written before it stops.
            mTrack.stop();
        }
        mListener.onStopListener(null);
    }

    private AudioTrack ensureTrack() {
        int streamType = getStreamType();
        if (mTrack != null && mTrackStreamType != streamType) {
            mTrack.release();
            mTrack = null;
        }
        if (mTrack == null) {
            int bufferSize = Math.max(AudioParams.FRAME_SIZE * 2 * 4, AudioTrack.getMinBufferSize(AudioParams.SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
            mTrack = new AudioTrack(streamType, AudioParams.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            mTrackStreamType = streamType;
        }
        return mTrack;
    }

    public static int getStreamType() {
        return sAudioMode == AudioManager.MODE_IN_COMMUNICATION ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    public static int getAudioMode() {
        return sAudioMode;
    }

    public static void setMode(int mode) {
        sAudioMode = mode;
        Utils.getAudioManager(VoiceOverApplication.getContext()).setMode(mode);
        VPLog.getInstance().logDefault(TAG, "Audio mode set to " + mode);
    }

    /** Speaker mode 0 is the earpiece; the others use the loudspeaker. */
    public static boolean isNeedToEnableSpeakerPhone() {
        return UserDataHelper.getSpeakerMode() != 0;
    }

    /**
     * Amplifies the first size bytes of 16-bit little-endian PCM by boostValue dB, clipping at
     * the sample range, in place.
     */
    public static byte[] volumeBoostRecord(double boostValue, byte[] buffer, int size) {
        double gain = Math.pow(10, boostValue / 20);
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            int boosted = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample * gain));
            buffer[i] = (byte) boosted;
            buffer[i + 1] = (byte) (boosted >> 8);
        }
        return buffer;
    }
}
