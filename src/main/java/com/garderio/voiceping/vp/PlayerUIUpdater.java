/*
 * Turns a stream of per-frame playback messages into PLAY_AUDIO and STOP_AUDIO events sent through
 * VoicePingProcessor.notifyStateChange. All work runs on one dedicated HandlerThread. Callers post
 * what=2 for each written audio frame, with sender, target, channelType, history and messageId in
 * the data bundle. The handler posts itself a delayed what=3 to hide the UI once frames stop, and
 * destroy posts what=4 to close any shown event and quit the thread. The current event and the
 * frame counter are only touched on that thread.
 */
package com.garderio.voiceping.vp;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.audio.AudioParams;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;

public class PlayerUIUpdater {

    private static final String TAG = PlayerUIUpdater.class.getSimpleName();

    private Handler handler;

    /**
     * Audio frames per second: with 20 ms per frame this is 1000 / 20 = 50, so the play UI is
     * announced after about one second of frames for the same message and again every 50 frames
     * after that.
     */
    private static final int NUMBER_OF_WRITTEN_BYTES_TO_SHOW_UI = 1000 / AudioParams.MILLISECOND_PER_FRAME;
    /**
     * Counts consecutive frames of the current event; only the stop message resets it to 0.
     */
    private int sameWrittenBytesCounter = 0;

    private HandlerThread handlerThread;

    public PlayerUIUpdater() {
        // The second argument is the thread priority given to the HandlerThread.
        handlerThread = new HandlerThread(TAG, 5);
        handlerThread.start();

        // Read once at construction, so a changed timeout preference applies only to updaters
        // built later.
        final long DELAY_NO_SOUND_DURATION = UserDataHelper.getPrefPlayerTimeout();
        LogUtils.LOGV(TAG, "Player time out is set to " + DELAY_NO_SOUND_DURATION);
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

            // The event whose frames are arriving now; null before the first frame and after each
            // stop.
            private VoiceEvent prevVoiceEvent;

            @Override
            public boolean handleMessage(Message msg) {
                Bundle dataBundle = msg.getData();
                int sender = dataBundle.getInt("sender");
                int target = dataBundle.getInt("target");
                int channelType = dataBundle.getInt("channelType");
                boolean history = dataBundle.getBoolean("history");
                String messageId = dataBundle.getString("messageId", "");
                switch (msg.what) {
                    case 2:
                        // The first frame only records the event, without announcing it or
                        // scheduling a stop. For history playback the counter is preset to one
                        // below the threshold, so the next matching frame shows the UI at once.
                        if (prevVoiceEvent == null) {
                            prevVoiceEvent = new VoiceEvent(VoiceEvent.VoiceState.PLAY_AUDIO, sender, target, channelType, history, messageId);
                            if (history) {
                                sameWrittenBytesCounter = NUMBER_OF_WRITTEN_BYTES_TO_SHOW_UI - 1;
                            }
                        } else {
                            // A frame matches when its sender, target, channel type and message id
                            // all equal those of the current event.
                            if (prevVoiceEvent.getSenderId() == sender && prevVoiceEvent.getTarget() == target
                                    && prevVoiceEvent.getChannelType() == channelType && messageId.equals(prevVoiceEvent.getMessageId())) {
                                ++sameWrittenBytesCounter;

                                if ((sameWrittenBytesCounter % NUMBER_OF_WRITTEN_BYTES_TO_SHOW_UI) == 0) {
                                    VPLog.getInstance().logDefault(TAG, "Show Play UI. S:" + sender + " T:" + target);
                                    VoicePingProcessor.notifyStateChange(prevVoiceEvent);
                                }
                                // Every matching frame pushes the hide back: the pending stop is
                                // removed and a new one is scheduled, so the UI hides only after
                                // DELAY_NO_SOUND_DURATION ms with no frames.
                                handler.removeMessages(3);
                                // Message.obtain(msg) copies the data bundle, so the stop message
                                // carries this frame's ids; msg itself is recycled by the looper
                                // after handling and cannot be sent again.
                                Message stopMessage = Message.obtain(msg);
                                stopMessage.what = 3;
                                handler.sendMessageDelayed(stopMessage, DELAY_NO_SOUND_DURATION);
                            } else {
                                // A frame for a different event first hides the old one, then
                                // makes the new one current; the counter keeps its value unless
                                // the new event is history.
                                VoicePingProcessor.notifyStateChange(new VoiceEvent(VoiceEvent.VoiceState.STOP_AUDIO, prevVoiceEvent.getSenderId(),
                                        prevVoiceEvent.getTarget(), prevVoiceEvent.getChannelType(), prevVoiceEvent.isHistory(),
                                        prevVoiceEvent.getMessageId()));

                                VPLog.getInstance().logDefault(TAG, "Hide Old Play UI. S:" + prevVoiceEvent.getSenderId()
                                        + " T:" + prevVoiceEvent.getTarget() + " Id:" + prevVoiceEvent.getMessageId());
                                prevVoiceEvent = new VoiceEvent(VoiceEvent.VoiceState.PLAY_AUDIO, sender, target, channelType, history, messageId);
                                if (history) {
                                    sameWrittenBytesCounter = NUMBER_OF_WRITTEN_BYTES_TO_SHOW_UI - 1;
                                }
                            }
                        }
                        break;
                    case 3:
                        VPLog.getInstance().logDefault(TAG, "Hide Play UI. S:" + sender + " T:" + target + " Id:" + messageId);

                        prevVoiceEvent = null;
                        sameWrittenBytesCounter = 0;

                        VoicePingProcessor.notifyStateChange(new VoiceEvent(VoiceEvent.VoiceState.STOP_AUDIO, sender, target, channelType,
                                history, messageId));
                        break;
                    case 4:
                        LogUtils.LOGV(TAG, "Destroyed");
                        if (prevVoiceEvent != null) {
                            VPLog.getInstance().logDefault(TAG, "Hide Play UI. S:" + prevVoiceEvent.getSenderId() + " T:" + prevVoiceEvent.getTarget() + " Id:" + messageId);
                            VoicePingProcessor.notifyStateChange(new VoiceEvent(VoiceEvent.VoiceState.STOP_AUDIO, prevVoiceEvent.getSenderId(),
                                    prevVoiceEvent.getTarget(), prevVoiceEvent.getChannelType(), prevVoiceEvent.isHistory(),
                                    prevVoiceEvent.getMessageId()));
                        }
                        // Drops any pending delayed stop before quitting, so no STOP_AUDIO follows
                        // the final one above; messages posted after the quit are not delivered.
                        handler.removeCallbacksAndMessages(null);
                        handlerThread.quit();
                        break;
                }

                return true;
            }
        });
    }

    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    public void destroy() {
        if (handler != null) {
            // Teardown runs on the handler thread after the frames already queued.
            handler.sendEmptyMessage(4);
        }
    }
}
