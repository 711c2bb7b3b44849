package com.garderio.voiceping.vp;

import android.text.TextUtils;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.AudioParams;
import com.garderio.voiceping.audio.Recorder;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.event.ErrorRecordEvent;
import com.garderio.voiceping.event.NewRecordEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.RetryServiceHelper;
import com.garderio.voiceping.helper.SaveRecordHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

/**
 * Sends one outgoing voice message at a time: a start, the encoded packages (live from the
 * {@link Recorder}, or a stored message all at once) and a stop. A live recording is saved when it
 * stops; the server's AckEnd then gives the saved record its message id.
 */
public class VoiceSender implements Recorder.OnVoiceRecordListener {
    private static final String TAG = VoiceSender.class.getSimpleName();
    private static final int TRANSFER_WAIT_STEP_MS = 20;
    private static final int TRANSFER_WAIT_STEPS = 50;

    private final MessageSender mMessageSender;
    private final Recorder mRecorder;
    private final ByteArrayOutputStream mRecordedData = new ByteArrayOutputStream();

    private int mSenderId;
    private int mTargetId;
    private int mChannelType;
    private boolean mIsStoredMessage;
    private boolean mIsSending;
    /** The server accepted the start (AckStart). */
    private boolean mIsAcked;
    /** Saved record waiting for the server's message id. */
    private String mPendingRecordId;
    /** An AckEnd that came before the recording was saved. */
    private String mEarlyAckId;

    public VoiceSender(MessageSender messageSender) {
        mMessageSender = messageSender;
        mRecorder = new Recorder(this);
    }

    public void initRecorder() {
        mRecorder.startRecording(false);
    }

    public void setStartRecordingSoundFinished(boolean isFinished) {
        mRecorder.setStartRecordingSoundFinished(isFinished);
    }

    /**
     * Keeps the target of a recording that another app transmits; nothing goes over the socket.
     */
    public synchronized void registerData(int senderId, int targetId, int channelType, int mode) {
        mSenderId = senderId;
        mTargetId = targetId;
        mChannelType = channelType;
        mIsSending = false;
        VPLog.getInstance().logDefault(TAG, "Target mode:" + mode + " S:" + senderId + " T:" + targetId + " channelType:" + channelType);
    }

    /** Resends a stored message; its data follows through putOfflineData. */
    public void startSending(int senderId, int targetId, int channelType, int mode) {
        startSending(senderId, targetId, channelType, mode, true);
    }

    /**
     * @param mode 1 for a live recording, 2 for a stored message
     * @param isStoredMessage the data comes from putOfflineData instead of the recorder
     */
    public synchronized void startSending(int senderId, int targetId, int channelType, int mode, boolean isStoredMessage) {
        registerData(senderId, targetId, channelType, mode);
        mIsStoredMessage = isStoredMessage;
        mIsAcked = false;
        mEarlyAckId = null;
        mRecordedData.reset();
        mIsSending = true;
        mMessageSender.sendStartRecordMessage(senderId, targetId, channelType, System.currentTimeMillis());
    }

    /**
     * Sends a stored message in packages of frames_per_package frames, then its stop.
     */
    public synchronized void putOfflineData(byte[] data, String recordId) {
        if (!mIsSending) {
            return;
        }
        if (data != null) {
            int packageSize = AudioParams.ENCODER_SIZE * VoiceOverApplication.getIntegerResource(R.integer.frames_per_package);
            for (int offset = 0; offset < data.length; offset += packageSize) {
                int length = Math.min(packageSize, data.length - offset);
                mMessageSender.sendVoiceMessage(mSenderId, mTargetId, mChannelType, length, Arrays.copyOfRange(data, offset, offset + length));
            }
        }
        mPendingRecordId = recordId;
        mIsSending = false;
        mMessageSender.sendStopRecordMessage(mSenderId, mTargetId, mChannelType);
    }

    @Override
    public synchronized void onRecordMessage(byte[] buffer, int size) {
        if (!mIsSending || mIsStoredMessage) {
            return;
        }
        mRecordedData.write(buffer, 0, size);
        mMessageSender.sendVoiceMessage(mSenderId, mTargetId, mChannelType, size, buffer);
    }

    @Override
    public void onErrorToRecord(int errorId) {
        EventBus.getDefault().post(new ErrorRecordEvent(errorId));
    }

    /**
     * Stops the recorder. Unless forced, the stop goes out after the recorder has handed over its
     * last package.
     */
    public void stopSending(final boolean isSaved, boolean isForceStop) {
        mRecorder.stopRecording();
        if (isForceStop) {
            finishSending(isSaved);
            return;
        }
        Utils.runOnDefaultBackgroundThread(new Runnable() {
            int mSteps;

            @Override
            public void run() {
                if (!mRecorder.hasFinishedTransferFrame() && ++mSteps < TRANSFER_WAIT_STEPS) {
                    Utils.runOnDefaultBackgroundThread(this, TRANSFER_WAIT_STEP_MS);
                } else {
                    finishSending(isSaved);
                }
            }
        });
    }

    private synchronized void finishSending(boolean isSaved) {
        if (!mIsSending || mIsStoredMessage) {
            return;
        }
        mIsSending = false;
        // A message to oneself comes back from the server and is saved there as an echo.
        boolean isEcho = mChannelType == ChannelType.Private_type.getType() && mTargetId == mSenderId;
        if (isSaved && !isEcho && mRecordedData.size() > 0) {
            Message message = new Message();
            message.senderUserId = mSenderId;
            message.receiveId = mTargetId;
            message.receiveChannelId = mTargetId;
            message.channelType = mChannelType;
            String recordId = SaveRecordHelper.getInstance().saveMessage(message, mRecordedData.toByteArray(), true, true, null, true);
            if (recordId != null) {
                if (mEarlyAckId != null) {
                    applyAckEnd(recordId, mEarlyAckId);
                } else if (!mIsAcked) {
                    // The server never accepted the start: keep it as unsent for the retry.
                    markFailed(recordId);
                } else {
                    mPendingRecordId = recordId;
                }
            }
        }
        mRecordedData.reset();
        mMessageSender.sendStopRecordMessage(mSenderId, mTargetId, mChannelType);
    }

    public synchronized void onAck(int targetId, int channelType) {
        if (targetId == mTargetId && channelType == mChannelType) {
            mIsAcked = true;
        }
    }

    public synchronized void onAckFail() {
        mIsAcked = false;
        String recordId = mPendingRecordId;
        mPendingRecordId = null;
        if (recordId != null) {
            markFailed(recordId);
        }
    }

    /**
     * ackIds is the server's id of the message just sent.
     */
    public synchronized void onAckEnd(String ackIds) {
        if (TextUtils.isEmpty(ackIds)) {
            return;
        }
        if (mPendingRecordId != null) {
            applyAckEnd(mPendingRecordId, ackIds);
            mPendingRecordId = null;
        } else if (mIsSending && !mIsStoredMessage) {
            mEarlyAckId = ackIds;
        }
    }

    /**
     * The caller updates the delivered record itself.
     */
    public void onDeliveredMessage(String messageId) {
        VPLog.getInstance().logDefault(TAG, "Delivered: " + messageId);
    }

    public synchronized void destroy() {
        mIsSending = false;
        mRecorder.destroy();
    }

    private void applyAckEnd(String recordId, String messageId) {
        DBRecordAdapter adapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
        RecordModel record = adapter.getRecordbyId(recordId);
        if (record != null) {
            adapter.deleteRecord(record);
            record.setId(messageId);
            record.setSendStep(RecordModel.STEP_SENDER_SENT_SUCESS);
            adapter.insertRecord(record);
            EventBus.getDefault().post(new NewRecordEvent(record));
        }
    }

    private void markFailed(String recordId) {
        DBRecordAdapter adapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
        RecordModel record = adapter.getRecordbyId(recordId);
        if (record != null) {
            record.setSendStep(RecordModel.STEP_SENDER_SENT_FAIL);
            adapter.updateRecord(record);
            VoicePingProcessor.notifyStateChange(new VoiceEvent(VoiceEvent.VoiceState.UNSEND, mTargetId, mChannelType, false));
            EventBus.getDefault().post(new NewRecordEvent(record));
            RetryServiceHelper.scheduleRetryServiceOnRepeat();
        }
    }
}
