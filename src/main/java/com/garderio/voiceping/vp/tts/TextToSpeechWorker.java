/*
 * Wraps a single shared Android TextToSpeech engine to speak conversation messages and other text,
 * and tells one stop listener when the tracked message utterance ends or fails. initTTS creates
 * the engine asynchronously and reports the outcome on the EventBus as a TextToSpeechEvent.
 * isAvailable() checks the engine and picks its language before each speak or stop. Speech runs in
 * a PlayTTSTask, and the engine's progress callbacks come back to this worker through onStart,
 * onDone and onError. After a failed initialisation, re-creating the engine waits one day.
 */
package com.garderio.voiceping.vp.tts;

import android.media.AudioManager;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.Player;
import com.garderio.voiceping.audio.onStopListener;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.TextToSpeechEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Conversation;
import com.garderio.voiceping.model.InteractiveTextModel;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.vp.PageAlertProcessor;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

/**
 * <p>
 * Make use of Android TTS
 * to convert text message to speech
 * </p>
 */
public class TextToSpeechWorker extends UtteranceProgressListener {
    /**
     * Code posted in TextToSpeechEvent when onInit finds the engine already released;
     * Integer.MAX_VALUE keeps it apart from the small language-availability codes the engine
     * returns.
     */
    public static final int FAILED_TTS_INITIALIZATION = Integer.MAX_VALUE;

    /**
     * Utterance ID that marks the conversation message being spoken; callbacks with any other ID
     * never reach the stop listener.
     */
    public static final String CURRENT_UTTERANCE_ID = "**!!@@dimana@@!!**";
    /**
     * The limit counts the "says:" prefix too, because the check runs on the whole built string.
     */
    private static final int MAX_CHARACTER_FOR_INTERACTIVE_TTS = 100;
    public static final boolean enableTTS = VoiceOverApplication.getBooleanResource(R.bool.enable_tts);
    private static final String TAG = TextToSpeechWorker.class.getSimpleName();
    private static TextToSpeech mTTS;
    /**
     * Built from the language code alone, so the country part of the device locale is dropped.
     */
    public static Locale DEFAULT_LOCALE = new Locale(Locale.getDefault().getISO3Language());
    /**
     * 86,400,000 ms, the wait before a failed initialisation is tried again.
     */
    private static long DAY_IN_MILLI = 24 * 60 * 60 * 1000;
    /**
     * Conversation handed to the stop listener; each playNewTextMessage call replaces it.
     */
    public Conversation mCurrentConversation;
    /**
     * Stops initTTS from starting a second engine while one is still initialising; onInit clears
     * it.
     */
    private boolean mIsInitiating = false;
    private onStopListener mOnStopListener;
    /**
     * Arms the stop callback. onStart sets it for the tracked ID, playNewTextMessage sets it when
     * the engine is unavailable, and forceStopTTS clears it.
     */
    private boolean mIsNeedToTriggerCallback;
    /**
     * Set only by a non-SUCCESS onInit status. A bad-language shutdown leaves it unset, so retries
     * are not delayed.
     */
    private boolean mTTSInitializationFailed = false;
    private long mLastInitTimestamp = 0;

    private TextToSpeechWorker() {
        initTTS();
    }

    /**
     * Holder idiom: Loader.instance is created on first access, and class initialisation makes it
     * happen once.
     */
    public static TextToSpeechWorker getInstance() {
        return Loader.instance;
    }

    /**
     * Has side effects: it sets the engine language and may show toasts. Missing data returns
     * false. An unsupported locale falls back to English when English is present.
     */
    public boolean isAvailable() {
        boolean isAvailable = false;
        if (mTTS != null) {
            // Recomputed on each call so the language follows the current device default.
            DEFAULT_LOCALE = new Locale(Locale.getDefault().getISO3Language());
            int result = mTTS.isLanguageAvailable(DEFAULT_LOCALE);
            // Set before the result is checked, so an unsupported locale is applied first and then
            // replaced by English in the fallback branch.
            mTTS.setLanguage(DEFAULT_LOCALE);

            // Manual switch for Chromebook
            boolean isChromebook = "us".equalsIgnoreCase("ch" + "rom" + "ebook");

            if (result == TextToSpeech.LANG_MISSING_DATA) {
                Utils.showToast(VoiceOverApplication.getContext(), "TTS is missing data");
            } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Utils.showToast(VoiceOverApplication.getContext(), "TTS for your locale is not supported. Trying with default English.");

                // try back with locale "English"
                if (mTTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Utils.showToast(VoiceOverApplication.getContext(), "TTS is not supported");
                } else {
                    mTTS.setLanguage(Locale.ENGLISH);
                    VPLog.getInstance().logDefault(TAG, "Using default English");

                    isAvailable = isChromebook ? false : true;
                }
            } else {
                isAvailable = isChromebook ? false : true;
            }
        }

        return isAvailable;
    }

    /**
     * txt must not be null, since equals is called on it. When the engine is unavailable the text
     * is dropped, not queued, after logging and a possible re-initialisation.
     */
    public void playTTS(String txt, String utteranceId) {
        if (!txt.equals("SOS"))//The text "SOS" is not spoken
        {
            if (isAvailable()) {
                // The task reads the static engine when it runs, not when it is created.
                new PlayTTSTask(txt, utteranceId).execute(new Void[0]);
            } else {
                VPLog.getInstance().logDefault("TextToSpeechError", System.currentTimeMillis(), getTTSErrorMessage());
                checkAndInitTTSAgainIfNeed();
            }
        }
    }

    /**
     * The text doubles as its utterance ID, so these calls do not arm the stop callback unless the
     * text equals CURRENT_UTTERANCE_ID.
     */
    public void playTTS(String txt) {
        playTTS(txt, txt);
    }

    private void stopTTS() {
        // Stops only active speech. An unavailable engine goes through the re-initialisation check.
        if (isAvailable() && mTTS != null) {
            if (mTTS.isSpeaking()) {
                mTTS.stop();
            }
        } else {
            LogUtils.LOGI("SyncText", "TTSWorker stopTTS not available");
            checkAndInitTTSAgainIfNeed();
        }
    }

    public void forceStopTTS() {
        LogUtils.LOGI("SyncText", "TTSWorker forceStopTTS");
        // Clearing the flag first means the interrupted tracked utterance's onDone or onError does
        // not call the stop listener.
        mIsNeedToTriggerCallback = false;
        stopTTS();
    }

    /**
     * Returns "Unknown error" when the engine exists and its language status is neither missing
     * data nor unsupported.
     */
    private String getTTSErrorMessage() {
        String error = "Unknown error";
        if (mTTS == null) {
            error = "mTTS = null";
        } else {
            int result = mTTS.isLanguageAvailable(DEFAULT_LOCALE);
            if (result == TextToSpeech.LANG_MISSING_DATA) {
                error = "LANG_MISSING_DATA";
            } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                error = "LANG_NOT_SUPPORTED";
            }
        }
        return error;
    }

    /**
     * Returns before the engine is ready. The outcome arrives in onInit, which posts an event with
     * status and FAILED_TTS_INITIALIZATION, with status and the language result, or with status
     * alone on failure.
     */
    public void initTTS() {
        LogUtils.LOGI("tts", "initTTS: Is initiating: " + mIsInitiating);
        if (!mIsInitiating) {
            mIsInitiating = true;
            if (mTTS != null) {
                // Shut down before replacement so two engines never stay bound at once.
                mTTS.shutdown();
            }
            mTTS = new TextToSpeech(VoiceOverApplication.getInstance(), new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    if (mTTS == null) {//TTS was released before initialization finished
                        mIsInitiating = false;
                        EventBus.getDefault().post(new TextToSpeechEvent(status, FAILED_TTS_INITIALIZATION));
                        return;
                    }
                    // On success with a usable language, or with an unsupported locale where
                    // English exists, the engine is kept for isAvailable() to configure.
                    if (status == TextToSpeech.SUCCESS) {
                        int result = mTTS.isLanguageAvailable(DEFAULT_LOCALE);
                        LogUtils.LOGI(TAG, "Worker initTTS success language status: " + result);
                        // A language that is not supported keeps the engine when English is
                        // there, for isAvailable() to fall back to.
                        if ((result == TextToSpeech.LANG_NOT_SUPPORTED && mTTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_NOT_SUPPORTED)
                                || result == TextToSpeech.LANG_MISSING_DATA) {
                            mTTS.shutdown();
                            mTTS = null;
                        } else {
                            mTTS.setLanguage(DEFAULT_LOCALE);
                            // This registration routes the engine's progress callbacks to this
                            // worker.
                            mTTS.setOnUtteranceProgressListener(TextToSpeechWorker.this);
                        }
                        EventBus.getDefault().post(new TextToSpeechEvent(status, result));
                    } else {
                        LogUtils.LOGI("tts", "Worker initTTS error status: " + status);
                        mTTS.shutdown();
                        mTTS = null;
                        EventBus.getDefault().post(new TextToSpeechEvent(status));
                        mTTSInitializationFailed = true;
                        // Starts the one-day wait checked in checkAndInitTTSAgainIfNeed.
                        mLastInitTimestamp = System.currentTimeMillis();
                    }
                    // Cleared on both the success and error paths, so a later initTTS can run.
                    mIsInitiating = false;
                }
            });
        }
    }

    /**
     * If onInit is still pending, it will see mTTS null and post FAILED_TTS_INITIALIZATION.
     */
    public void destroy() {
        if (mTTS != null) {
            mTTS.shutdown();
            mTTS = null;
        }
    }

    /**
     * Builds a spoken line and plays it under the tracked ID. For example, sender 7 missing from
     * the database and a plain message "hi" gives the user string resource plus " 7 says: hi".
     */
    public void playNewTextMessage(Conversation msgObj) {
        mCurrentConversation = msgObj;

        if (isAvailable()) {
            LogUtils.LOGI("Boot", "TtsWorker playNewTextMessage isAvailable == true");
            Message message = mCurrentConversation.getMessage();
            if (message != null) {
                // Always overwritten below, in both branches of the sender check.
                String ttsPretext = "";
                String ttsText;
                int senderId = message.senderUserId;
                User sendUser = new DBUserAdapter(VoiceOverApplication.getInstance()).getUserbyId(senderId);
                String senderUsername;
                if (sendUser != null) {
                    senderUsername = sendUser.getDisplayName();
                } else {
                    senderUsername = VoiceOverApplication.getStringResource(R.string.user) + " " + senderId;
                }
                int currentUserId = UserDataHelper.getUserId();
                // A message from the current user is labelled "You", and a page from them uses the
                // you string resource instead of the label.
                if (senderId == currentUserId) {
                    ttsPretext = "You says:";
                    senderUsername = "You";
                } else {
                    ttsPretext = senderUsername + " says:";
                }
                if (PageAlertProcessor.isPage(message)) {
                    if (senderId == currentUserId) {
                        ttsText = VoiceOverApplication.getStringResource(R.string.you) + " " + VoiceOverApplication.getStringResource(R.string.sends_a_page);
                    } else {
                        ttsText = senderUsername + " " + VoiceOverApplication.getStringResource(R.string.sends_a_page);
                    }
                } else if (RecordModel.isTextContentForImageMessage(message.content)) {
                    ttsText = senderUsername + " " + VoiceOverApplication.getStringResource(R.string.sends_a_picture);
                } else if (message.isMutedText()) {//The text was sent when muted
                    ttsText = senderUsername + " sends a text";
                } else {
                    // Content type 3 is spoken as the title from InteractiveTextModel instead of
                    // the raw content.
                    if (message.contentType == 3) {
                        ttsText = ttsPretext + " " + InteractiveTextModel.messageToTitle(message);
                        // For example, a 95-character title after an 11-character "Name says: "
                        // prefix exceeds 100, so an empty string is played under the tracked ID.
                        if (ttsText.length() > MAX_CHARACTER_FOR_INTERACTIVE_TTS)//Too long interactive messages are not read
                            ttsText = "";
                    } else {
                        ttsText = ttsPretext + " " + message.content;
                    }
                }
                if (!enableTTS)
                    ttsText = " ";//Still speak a blank text so the utterance callbacks are triggered

                playTTS(ttsText, CURRENT_UTTERANCE_ID);
            } else {
                LogUtils.LOGI("SyncText", "TTSWorker playNewTextMessage get message from conversation: null");
                // The listener fires here only if the flag is still set from an earlier tracked
                // utterance.
                onError(CURRENT_UTTERANCE_ID);
            }
        } else {
            LogUtils.LOGI("NoTTS", "TtsWorker playNewTextMessage isAvailable == false");
            checkAndInitTTSAgainIfNeed();
            // Set before onError so the listener hears at once and does not wait for a speech
            // callback that will never come.
            mIsNeedToTriggerCallback = true;
            onError(CURRENT_UTTERANCE_ID);
        }
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setOnstopListener(onStopListener listener) {
        mOnStopListener = listener;
    }

    @Override
    public void onStart(String utteranceId) {
        LogUtils.LOGI("TTSCallback", "onStart: " + utteranceId);
        LogUtils.LOGI("SyncText", "onStart: " + utteranceId);
        // Only the tracked ID arms the callback; untracked speech leaves the flag as it was.
        if (CURRENT_UTTERANCE_ID.equals(utteranceId)) {
            mIsNeedToTriggerCallback = true;
        }
    }

    @Override
    public void onDone(String utteranceId) {
        LogUtils.LOGI("TTSCallback", "onDone: " + utteranceId);
        LogUtils.LOGI("SyncText", "onDone: " + utteranceId + " need to trigger: " + mIsNeedToTriggerCallback);
        // The flag is not cleared after firing, so a later tracked utterance triggers again
        // without a new onStart.
        if (mIsNeedToTriggerCallback && CURRENT_UTTERANCE_ID.equals(utteranceId)) {
            if (mOnStopListener != null) {
                LogUtils.LOGI("SyncText", "onDone: triggered callback");
                mOnStopListener.onStopListener(mCurrentConversation);
            }
        }
    }

    @Override
    public void onError(String utteranceId) {
        LogUtils.LOGI("TTSCallback", "onError: " + utteranceId);
        LogUtils.LOGI("NoTTS", "onError: " + utteranceId + " need to trigger: " + mIsNeedToTriggerCallback);
        if (mIsNeedToTriggerCallback && CURRENT_UTTERANCE_ID.equals(utteranceId)) {
            if (mOnStopListener != null) {
                mOnStopListener.onStopListener(mCurrentConversation);
            }
        }
    }

    /**
     * Overload with an error code; it uses the same gating as the one-argument onError.
     */
    @Override
    public void onError(String utteranceId, int errorCode) {
        LogUtils.LOGI("TTSCallback", "onError: " + utteranceId + " errorCode: " + errorCode);
        LogUtils.LOGI("NoTTS", "onError: " + utteranceId + " errorCode: " + errorCode + " need to trigger: " + mIsNeedToTriggerCallback);
        if (mIsNeedToTriggerCallback && CURRENT_UTTERANCE_ID.equals(utteranceId)) {
            if (mOnStopListener != null) {
                mOnStopListener.onStopListener(mCurrentConversation);
            }
        }
    }

    /**
     * For example, initialisation fails at time T: a call at T+1h does nothing, and a call at
     * T+25h runs InitTTSTask. With no recorded failure, each call re-initialises, and initTTS
     * skips the call while an initialisation is in progress.
     */
    private void checkAndInitTTSAgainIfNeed() {
        long passTime = System.currentTimeMillis() - mLastInitTimestamp;
        if (!mTTSInitializationFailed || passTime > DAY_IN_MILLI) {
            new InitTTSTask().execute(new Void[0]);
        }
    }

    private static class Loader {
        static TextToSpeechWorker instance = new TextToSpeechWorker();
    }

    /**
     * Static nested class, so it reaches only the static engine and holds no worker reference.
     */
    private static class PlayTTSTask extends AsyncTask<Void, Void, Void> {
        private String msg;
        private String id;

        public PlayTTSTask(String msg, String id) {
            this.msg = msg;
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            // This ID is what the progress callbacks report back to onStart, onDone and onError.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
            // When Player reports audio mode 3, speech goes to the voice-call stream instead of
            // the engine's default stream.
            if (Player.getAudioMode() == 3) {
                map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
            }

            String volume = Utils.getTtsVolumeReduction();
            LogUtils.LOGI("TtsVolume", "TTSWorker PlayTTSTask volume: " + volume);
            map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);

            LogUtils.LOGI("SyncText", "TTSWorker PlayTTSTask text: " + msg);
            String data = Utils.prepareStringToSpeak(msg);
            LogUtils.LOGI("PrepareText", TAG + " PlayTTSTask after preparing: <" + data.replaceAll(" ", "*") + ">");
            if (mTTS != null) {
                // QUEUE_FLUSH drops anything queued or playing, so a new message cuts off the
                // previous one. The null check covers a shutdown between scheduling and running.
                mTTS.speak(data, TextToSpeech.QUEUE_FLUSH, map);
            }

            return null;
        }
    }

    /**
     * Inner, not static, class because it calls the worker's initTTS.
     */
    private class InitTTSTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            initTTS();
            return null;
        }

    }
}
