/*
 * Records microphone audio on a dedicated high-priority thread, encodes each PCM frame with a
 * shared codec, packs a fixed number of encoded frames into a packet and hands each packet to a
 * listener. startRecording cleans up any earlier RecorderThread and starts a new one, while
 * stopRecording only clears the static isRecording flag that the thread's loop polls. isRecording,
 * isFinishedTransferFrame and recorderThread are static and shared by all Recorder instances, so a
 * thread checks recorderThread == this before it resets them. On API 26+ with Bluetooth SCO on,
 * packets are dropped until a frame-rate check marks the thread ready.
 */
package com.garderio.voiceping.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;
import android.util.Log;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.codec.Codec;
import com.garderio.voiceping.codec.CodecSelector;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.vp.VoicePingProcessor;
import com.garderio.voiceping.vp.VoiceProcessorState;
import com.garderio.voiceping.vp.constant.AudioSourceData;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class Recorder {

    private final static String TAG = Recorder.class.getSimpleName();

    /**
     * The thread that owns the current recording; starting a new one replaces it, and an older
     * thread's loop then exits on its next check.
     */
    private static volatile RecorderThread recorderThread;
    /**
     * One codec, obtained when the class loads, shared by every Recorder and thread.
     */
    private static final Codec codec = CodecSelector.getInstance() ;
    /**
     * Cleared when a recording starts and set back only by cleanUp on the current thread, so it
     * reads true before any recording and after the latest one has finished.
     */
    static volatile boolean isFinishedTransferFrame = true;

    /**
     * Without a Bluetooth recording headset, the loop does no reading or encoding until this is
     * set true.
     */
    private volatile boolean startRecordingSoundFinished = false;

    public boolean isStartRecordingSoundFinished() {
        return startRecordingSoundFinished;
    }

    public void setStartRecordingSoundFinished(boolean isSoundFinished) {
        startRecordingSoundFinished = isSoundFinished;
    }

    OnVoiceRecordListener onVoiceRecordListener;

    /**
     * onRecordMessage gets a packet and its byte count; onErrorToRecord gets a string resource id
     * describing the failure.
     */
    public interface OnVoiceRecordListener{
        void onRecordMessage(byte[] buffer, int size);
        void onErrorToRecord(int errorId);
    }

    public Recorder(OnVoiceRecordListener listener){
        this.onVoiceRecordListener = listener;

    }

    /**
     * Every caller passes offset 0, and only msg and size reach the listener. The recording loop
     * reuses msg for the next packet, so its contents change after this returns.
     */
    private void sendMessage(byte[] msg, int offset, int size){
        if (onVoiceRecordListener != null) {
            onVoiceRecordListener.onRecordMessage(msg, size);
        }
    }

    /*
     * realtime pcm audio streaming
     */
    static volatile boolean isRecording = false;


    /**
     * cleanUp runs here on the caller's thread while the old thread is still current, so it resets
     * the shared flags and releases the old AudioRecord; the old loop then sees recorderThread !=
     * this and exits without touching the flags again.
     */
    public void startRecording(boolean onlyUsePhoneMic) {
        if(null != recorderThread){
            recorderThread.cleanUp();
        }

        // Both flags are set before the new thread is published and started, so its loop condition
        // holds from the first iteration.
        isRecording = true;
        isFinishedTransferFrame = false;
        recorderThread = new RecorderThread(onlyUsePhoneMic);
        recorderThread.start();

    }

    /**
     * Asynchronous: the thread finishes its current read, flushes any partial packet and releases
     * the recorder on its own.
     */
    public void stopRecording() {
        LogUtils.LOGV(TAG, "AW_Record stop recording is triggered");
        isRecording = false;
    }

    public boolean hasFinishedTransferFrame() {
        return isFinishedTransferFrame;
    }

    public void setOnVoiceRecordListener(OnVoiceRecordListener listener) {
        onVoiceRecordListener = listener;
    }

    /**
     * The thread may still be running; sendMessage and the error paths check for a null listener,
     * so later packets are silently discarded.
     */
    public void destroy() {
        stopRecording();

        onVoiceRecordListener = null;
    }

    public boolean isRecording() {
        return isRecording;
    }


    /**
     * Captures microphone audio, encodes it frame by frame and hands packets to the listener.
     */
    public class RecorderThread extends Thread {

        /**
         * Written in run and nulled by cleanUp, which may run on another thread.
         */
        private AudioRecord audioRecord;
        private AudioManager am;
        /**
         * Effects attached to the recorder's audio session; cleanUp releases whichever were
         * created.
         */
        NoiseSuppressor ns = null;
        AcousticEchoCanceler acousticEchoCanceler = null;
        AutomaticGainControl agc = null;


        /**
         * Taken just before recording starts; used for the maximum-duration check and the final
         * per-frame timing.
         */
        private long mStartRecordingTimestamp;
        private boolean mOnlyUsePhoneMic;

        public RecorderThread(boolean onlyUsePhoneMic) {
            // The constructor runs on the thread calling startRecording, not on this thread.
            am = (AudioManager) VoiceOverApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            mOnlyUsePhoneMic = onlyUsePhoneMic;
        }

        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            //Get audio source for recording
            int audioSourceValue;
            try{
                // If the saved source cannot be read, voice-communication is used.
                audioSourceValue = UserDataHelper.getCurrentAudioSourceForRecording();
            }catch (IOException e){
                e.printStackTrace();
                audioSourceValue = AudioSourceData.VOICE_COMMUNICATION.getAudioSourceValue();
            }

            //if earphone plugged, force change audio source to MIC
            if(Utils.isEarphonePlug(VoiceOverApplication.getContext())){
                // A plugged earphone overrides the saved source.
                audioSourceValue = MediaRecorder.AudioSource.MIC;
            }

            LogUtils.LOGI("AudioSource", "Selected audio source: " + AudioSourceData.findAudioSourceName(audioSourceValue));

            // Mono 16-bit PCM, so each sample is 2 bytes.
            audioRecord = new AudioRecord(audioSourceValue,
                    AudioParams.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioParams.RECORD_MIN_BUFFER_SIZE);
            // keep a local reference so a concurrent cleanUp() cannot null it under us
            AudioRecord record = audioRecord;

            LogUtils.LOGI("AudioSource", "After init, audio source: " + AudioSourceData.findAudioSourceName(record.getAudioSource()));

            // Number of encoded frames sent together in one packet.
            int frames_per_package = VoiceOverApplication.getContext().getResources().getInteger(R.integer.frames_per_package);

            // SDK_INT > 15 means API 16 and up. Each effect is enabled only when the user setting
            // is on and the platform reports it available; a failure to enable is logged and
            // reported, and recording continues without it.
            if (android.os.Build.VERSION.SDK_INT > 15) {

                if (UserDataHelper.isUseNoiseSuppressor() && NoiseSuppressor.isAvailable()) {
                    Log.d("NoiseSuppressor", "enable");
                    ns = NoiseSuppressor.create(record.getAudioSessionId());
                    if (ns != null) {
                        try {
                            ns.setEnabled(true);
                            LogUtils.LOGI("AudioSource", "Noise Suppressor enable");
                            VPLog.getInstance().logDefault(TAG, "NS enabled");
                        } catch (IllegalStateException e) {
                            LogUtils.LOGI("AudioSource", "Noise Suppressor ex: " + e.toString());
                            Utils.notifyException(e, "Recorder record thread Noise Suppressor IllegalStateException: " + e.toString() + " with message: " + e.getMessage());
                        } catch (Exception e) {
                            LogUtils.LOGI("AudioSource", "Noise Suppressor ex: " + e.toString());
                            Utils.notifyException(e, "Recorder record thread Noise Suppressor Exception: " + e.toString() + " with message: " + e.getMessage());
                        }
                    } else {
                        LogUtils.LOGD("NoiseSuppressor", "ns still be null");
                    }
                } else {
                    LogUtils.LOGI("AudioSource", "Use NS: " + UserDataHelper.isUseNoiseSuppressor());
                    LogUtils.LOGI("AudioSource", "NS avai: " + NoiseSuppressor.isAvailable());
                }

                // Same pattern as the noise suppressor, for echo cancellation.
                if (UserDataHelper.isUseAEC() && AcousticEchoCanceler.isAvailable()) {
                    acousticEchoCanceler = AcousticEchoCanceler.create(record.getAudioSessionId());
                    if (acousticEchoCanceler != null) {
                        try {
                            acousticEchoCanceler.setEnabled(true);
                            VPLog.getInstance().logDefault(TAG, "AEC enabled");
                        } catch (IllegalStateException e) {
                            LogUtils.LOGI("AudioSource", "Acoustic Echo Canceler ex: " + e.toString());
                            Utils.notifyException(e, "Recorder record thread Acoustic Echo Canceler IllegalStateException: " + e.toString() + " with message: " + e.getMessage());
                        } catch (Exception e) {
                            LogUtils.LOGI("AudioSource", "Acoustic Echo Canceler ex: " + e.toString());
                            Utils.notifyException(e, "Recorder record thread Acoustic Echo Canceler Exception: " + e.toString() + " with message: " + e.getMessage());
                        }
                    } else {
                        LogUtils.LOGI("AudioSource", "Acoustic Echo Canceler null");
                    }
                } else {
                    LogUtils.LOGI("AudioSource", "Use AEC: " + UserDataHelper.isUseAEC());
                    LogUtils.LOGI("AudioSource", "AEC avai: " + AcousticEchoCanceler.isAvailable());
                }


                // Same pattern again, for automatic gain control.
                if (UserDataHelper.isUseAGC() && AutomaticGainControl.isAvailable()) {
                    agc = AutomaticGainControl.create(record.getAudioSessionId());
                    if (agc != null) {
                        try {
                            agc.setEnabled(true);
                            VPLog.getInstance().logDefault(TAG, "AGC enabled");
                        } catch (IllegalStateException e) {
                            LogUtils.LOGI("AudioSource", "AGC ex: " + e.toString());
                            Utils.notifyException(e, "Recorder record thread AGC IllegalStateException: " + e.toString() + " with message: " + e.getMessage());
                        } catch (Exception e) {
                            LogUtils.LOGI("AudioSource", "AGC ex: " + e.toString());
                            Utils.notifyException(e, "Recorder record thread AGC Exception: " + e.toString() + " with message: " + e.getMessage());
                        }
                    } else {
                        LogUtils.LOGI("AudioSource", "AGC null");
                    }
                } else {
                    LogUtils.LOGI("AudioSource", "isUseAGC: " + UserDataHelper.isUseAGC());
                    LogUtils.LOGI("AudioSource", "AGC available: " + AutomaticGainControl.isAvailable());
                }

            } else {
                LogUtils.LOGI("AudioSource", "SDK <= 15");
            }

            VPLog.getInstance().logDefault(TAG, "Recording source:" + record.getAudioSource() + " bluetooth:" + Utils.getBluetoothDeviceTypeString() + " state:" + record.getState() + " recordingState:" + record.getRecordingState());

            mStartRecordingTimestamp = System.currentTimeMillis();

            try {
                // If starting fails, the listener is told to ask for mic permission, the recorder
                // and effects are released and the thread ends without sending anything.
                record.startRecording();
            } catch (Exception e) {
                VPLog.getInstance().logDefault(TAG, "Recorder startRecording EXCEPTION: " + e.toString() + " | " + e.getMessage());
                if(null != onVoiceRecordListener) {
                    onVoiceRecordListener.onErrorToRecord(R.string.enable_mic_permission);
                }
                record.release();
                cleanUp();
                return;
            }

            VPLog.getInstance().logDefault(TAG, "recordingState:" + record.getRecordingState());
            // Any other state after startRecording is treated as the mic being held by another
            // app.
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {

                LogUtils.LOGD(TAG, " record begin state=" + record.getState());

                // Each encoded frame occupies exactly this many bytes in a packet, whatever size
                // the encoder returns.
                int encodeFrameSize = AudioParams.ENCODER_SIZE;
                // Zero means no boost; Bluetooth recording uses its own boost setting.
                double boostValue = 0;

                //Decide if need to boost the record or not
                if(VoiceProcessorState.getInstance().isBluetoothHeadsetConnectedForRecording()){
                    boolean isNeedBoost = UserDataHelper.isNeedToBoostBluetoothRecordVolume();
                    if(isNeedBoost){
                        boostValue = UserDataHelper.getBoostBluetoothRecordValue();
                    }
                }else {
                    boolean isNeedBoost = UserDataHelper.isBoostRecord();
                    if (isNeedBoost) {
                        boostValue = UserDataHelper.getBoostRecordVolumeValue();
                    }
                }

                VPLog.getInstance().logDefault(TAG,"Boost value:" + boostValue);

                // Holds frames_per_package encoded frames back to back; with a frame size of 20
                // and 5 frames per package it would be 100 bytes.
                byte[] encodedBuffer = new byte[encodeFrameSize * frames_per_package];
                int encodeIndex = 0;

                // Room for FRAME_SIZE 16-bit samples, that is FRAME_SIZE * 2 bytes; encodedData
                // gets the same length.
                byte[] buffer = new byte[AudioParams.FRAME_SIZE * 2 * 1];
                byte[] encodedData = new byte[buffer.length];

                int numOfFrames = 0;

                // The handler exists only on API 26+, so the readiness check runs only there with
                // SCO on; everywhere else packets are sent from the start.
                Handler counterHandler = totalFramePerSecondHandler;
                if (counterHandler != null && am.isBluetoothScoOn()) {
                    counterHandler.postDelayed(framesCounter, FRAMES_COUNTER_INTERVAL);
                }else{
                    isReady = true;
                }

                // Built once so the loop can post START_RECORD on its first frame.
                int target = FavoriteModel.getPttTargetId();
                int channelType = FavoriteModel.getPttTargetChannelType();
                VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.START_RECORD, target, channelType, false);

                VPLog.getInstance().logDefault(TAG,"Entering while-true");

                while (isRecording && recorderThread == this) {

                    // The loop still iterates while this is false, but reads and encodes nothing.
                    if(VoiceProcessorState.getInstance().isBluetoothHeadsetConnectedForRecording() || startRecordingSoundFinished) {
                        // Fires once, before the first frame is counted. With the SCO check
                        // pending, isReady is false here and FramesCounter posts its own
                        // START_RECORD.
                        if(isReady && totalFrame == 0){ //start recording
                            VPLog.getInstance().logDefault(TAG,"First frame");
                            EventBus.getDefault().post(voiceEvent);
                        }

                        long duration = System.currentTimeMillis() - mStartRecordingTimestamp;

                        // Example: a maximum of 30000 ms stops recording once more than 31000 ms
                        // have passed since the start timestamp.
                        if(duration > (VoiceOverApplication.getVoicePingProcessor().getMaxRecordingTime() + 1000))
                        {//force stop record if duration reach max recording duration + extra 1 second more.
                            // A thread that has been replaced must not clear the flag the new
                            // thread depends on.
                            if (recorderThread == this) isRecording = false;
                            VPLog.getInstance().logDefault(TAG,"Forced stop recording. Duration max. Duration:" + duration);
                            break;
                        }

                        // numOfFrames holds the byte count read, up to FRAME_SIZE * 2; a negative
                        // value is an AudioRecord error code and ends the loop.
                        numOfFrames = record.read(buffer, 0, AudioParams.FRAME_SIZE * 2);
                        LogUtils.LOGD(TAG, " record numOfFrames=" + numOfFrames);
                        if (numOfFrames < 0) {
                            if (recorderThread == this) isRecording = false;
                            VPLog.getInstance().logDefault(TAG,"Recording terminated. State:" + record.getState());
                            break;
                        }

                        if(boostValue != 0){
                            // The boosted result replaces the buffer reference used for encoding
                            // and later reads.
                            buffer = Player.volumeBoostRecord(boostValue, buffer, numOfFrames);
                        }

                        // The whole buffer is encoded, even after a short read.
                        int encodedSize = codec.encode(buffer, encodedData);

                        // A non-positive size is logged and the frame is skipped.
                        if(encodedSize <= 0)
                        {
                            VPLog.getInstance().logDefault(TAG,"Error recording. Encoder size:" + encodedSize);
                            continue;
                        }

                        // Counts successfully encoded frames; FramesCounter reads it to measure
                        // the frame rate.
                        totalFrame++;

                        // Copies into slot encodeIndex. With 5 frames per package, slots 0 to 4
                        // fill; at slot 4 the packet is sent and the index goes back to 0.
                        System.arraycopy(encodedData, 0, encodedBuffer, encodeIndex * encodeFrameSize, encodeFrameSize);

                        if ((encodeIndex + 1) == frames_per_package) {
                            VPLog.getInstance().logDefault(TAG, "Record index:" + encodeIndex);
                            // A packet completed before the thread is ready is dropped, yet the
                            // index still resets.
                            if(isReady) {
                                sendMessage(encodedBuffer, 0, (encodeIndex + 1) * encodeFrameSize);
                            }
                            encodeIndex = 0;
                        }else{
                            encodeIndex++;
                        }

                        // Refreshed on every encoded frame.
                        VoicePingProcessor.setLastPTTActiveTime(System.currentTimeMillis());
                    }
                }

                // Flushes a partial packet; for example encodeIndex 3 sends 3 * encodeFrameSize
                // bytes.
                if (encodeIndex > 0) {
                    VPLog.getInstance().logDefault(TAG, "Record index:" + encodeIndex);
                    if(isReady) {
                        sendMessage(encodedBuffer, 0, encodeIndex * encodeFrameSize);
                    }
                }
                long duration = 0;
                long durationFrame = 0;
                // The guard avoids dividing by zero when no frame was encoded.
                if(totalFrame > 0){
                    duration = System.currentTimeMillis() - mStartRecordingTimestamp;
                    durationFrame = duration / totalFrame;
                }

                VPLog.getInstance().logDefault(TAG, "Total frame recorded:" + totalFrame);

                record.release();

                cleanUp();
            } else {
                // Reached when the recorder did not enter the recording state after
                // startRecording.
                Utils.showToast(VoiceOverApplication.getContext(), "Cannot send message because Mic is being used by another app.");
                if(null != onVoiceRecordListener) {
                    onVoiceRecordListener.onErrorToRecord(R.string.mic_used_by_another_app);
                }

                record.release();
                cleanUp();
            }
        }

        /**
         * Can run on the caller of startRecording as well as on this thread, so the shared flags
         * are reset only if this is still the current thread. Removing and nulling the handler
         * makes a pending FramesCounter return without acting.
         */
        public void cleanUp(){
            if (recorderThread == this) {
                isFinishedTransferFrame = true;
                isRecording = false;
            }
            if(audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            if(null != ns) {
                ns.release();
            }
            if(acousticEchoCanceler != null) {
                acousticEchoCanceler.release();
            }
            if(null != agc){
                agc.release();
            }
            if(totalFramePerSecondHandler != null){
                totalFramePerSecondHandler.removeCallbacksAndMessages(null);
                totalFramePerSecondHandler=null;
            }
            framesCounter = null;
        }

        /**
         * A Handler built in a field initializer binds to the looper of the thread that constructs
         * RecorderThread, so FramesCounter runs on that thread rather than on this one.
         */
        Handler totalFramePerSecondHandler = android.os.Build.VERSION.SDK_INT >= 26 ? new Handler() : null;
        FramesCounter framesCounter = android.os.Build.VERSION.SDK_INT >= 26 ? new FramesCounter() : null;
        int totalFrame = 0;
        final int FRAMES_COUNTER_INTERVAL = 200;
        /**
         * Set by FramesCounter on the handler's thread and read by the recording loop.
         */
        volatile boolean isReady = false;

        /**
         * Checks every FRAMES_COUNTER_INTERVAL ms whether enough frames were encoded, and once
         * they were, marks the thread ready and starts sending.
         */
        private class FramesCounter implements Runnable{

            /**
             * totalFrame as it stood at the previous check; on the first run it is 0, so every
             * frame so far is counted.
             */
            int lastTotalFrameIn1Sec = 0;

            public void run(){

                Handler handler = totalFramePerSecondHandler;
                if (handler == null) {
                    return;
                }
                int prevFrames = totalFrame - lastTotalFrameIn1Sec;
                LogUtils.LOGV(TAG,"prevFrames in " + FRAMES_COUNTER_INTERVAL + " ms: " + prevFrames);

                // Expected frames per interval minus one. Example: at 20 ms per frame, 1000 / 20 =
                // 50 frames per second, 1000.0 / 200 = 5 intervals per second, 50 / 5 - 1 = 9, so
                // more than 9 frames in 200 ms are needed.
                int MIN_FRAMES_PER_SECOND = (1000 / AudioParams.MILLISECOND_PER_FRAME) / (int)(1000.0 / FRAMES_COUNTER_INTERVAL) - 1;

                LogUtils.LOGV(TAG,"minimumFramesPerSec:" + MIN_FRAMES_PER_SECOND);

                // Once ready, the check is not rescheduled.
                if(prevFrames > MIN_FRAMES_PER_SECOND){
                    isReady = true;
                    handler.removeCallbacksAndMessages(this);

                    int target = FavoriteModel.getPttTargetId();
                    int channelType = FavoriteModel.getPttTargetChannelType();
                    VoicePingProcessor voicePingProcessor = VoiceOverApplication.getVoicePingProcessor();
                    // Starts sending and updates the UI, then posts the START_RECORD event that
                    // the loop skipped while not ready.
                    voicePingProcessor.beginSendingAndUpdateUI(target, channelType);
                    VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.START_RECORD, target, channelType, false);
                    VoicePingProcessor.notifyStateChange(voiceEvent);
                    VPLog.getInstance().logDefault(TAG, "Recorder is fully ready.");
                }else {
                    // Takes a new snapshot and checks again after another interval.
                    lastTotalFrameIn1Sec = totalFrame;
                    handler.postDelayed(this, FRAMES_COUNTER_INTERVAL);
                    VPLog.getInstance().logDefault(TAG, "Frames amount is too small. Recorded per " + FRAMES_COUNTER_INTERVAL + " ms:" + prevFrames + " Min:" + MIN_FRAMES_PER_SECOND);
                }
            }
        }
    }


}
