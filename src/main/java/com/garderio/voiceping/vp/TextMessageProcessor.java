/*
 * Handles the text-message side of the VoicePing connection: incoming texts and their acks,
 * outgoing texts with a send timeout, resending of unsent records, and image messages that travel
 * as S3 uploads and downloads. Outgoing texts are saved to the record database, sent through
 * VoicePingProcessor, and then given a timeout; either the ack or the timeout settles their send
 * step. The queue of local message IDs is the shared state: sends append to it, acks poll it and
 * the timeout handler removes from it. The UI learns of each change through EventBus events.
 */
package com.garderio.voiceping.vp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.gson.Gson;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.AckTextEvent;
import com.garderio.voiceping.event.ChangePTTTargetInFocusModeEvent;
import com.garderio.voiceping.event.ImageMessageEvent;
import com.garderio.voiceping.event.SosFinishedModeEvent;
import com.garderio.voiceping.event.SosReceivedModeEvent;
import com.garderio.voiceping.event.SpeakerModeEvent;
import com.garderio.voiceping.helper.EmailHelper;
import com.garderio.voiceping.helper.FileUtils;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.NotificationHelper;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.RetryServiceHelper;
import com.garderio.voiceping.helper.SaveRecordHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.services.UploadLogService;
import com.garderio.voiceping.vp.constant.MessageType;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process text messages
 * This is a sub-module of VoicePingProcessor
 * TODO isMuted - refactor this sh*t
 */
public class TextMessageProcessor {
    private final static String TAG = TextMessageProcessor.class.getSimpleName();
    /**
     * The owning processor; every socket send, delivered/read report and processMessage call goes
     * through it.
     */
    private VoicePingProcessor mVoicePingProcessor;

    private PageAlertProcessor mPageAlertProcessor;
    private DBRecordAdapter mDBRecordAdapter;

    /**
     * 10 * 1000 = 10000 ms. It is passed to sendMessageDelayed, so a text that is still at send
     * step 1 or 6 after ten seconds is marked unsent.
     */
    private final static int TEXT_SENDING_TIMEOUT = 10 * 1000; // miliseconds
    /**
     * The only 'what' code the timeout handler acts on; messages with any other code are ignored.
     */
    private final static int HANDLER_WHAT_TEXT_SENDING_TIMEOUT = 11;

    /**
     * Bound to a background HandlerThread's looper, so the timeout checks and their database
     * writes run off the main thread.
     */
    private Handler mTextSendingTimeOutHandler;

    private Context mContext;

    // reserved for analyze ack_msg, because we don't have message_id in ack_msg: acks come back in
    // the order the texts were sent, so each ack belongs to the oldest text still waiting for one
    private final Queue<String> mLocalTextMessageIDsWaitingForAck = new ConcurrentLinkedQueue<>();

    /**
     * Builds its own record adapter and starts the handler thread, so each instance owns one
     * timeout thread for its whole life.
     */
    TextMessageProcessor(VoicePingProcessor vp) {
        mVoicePingProcessor = vp;
        mContext = VoiceOverApplication.getInstance();
        mPageAlertProcessor = PageAlertProcessor.getInstance();
        mDBRecordAdapter = new DBRecordAdapter(mContext);

        // initialize timeout handler
        initHandler();
    }

    private void initHandler() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND. start() must run before getLooper(),
        // because getLooper() returns null for a thread that is not alive.
        HandlerThread mTextSendingHandlerThread = new HandlerThread("TextSendingHandlerThread", 10);
        mTextSendingHandlerThread.start();

        mTextSendingTimeOutHandler = new Handler(mTextSendingHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                super.handleMessage(inputMessage);
                //IF there is Text_Sending_TIMEOUT message hasn't arrived yet, update message has not been delivered
                if (inputMessage.what == HANDLER_WHAT_TEXT_SENDING_TIMEOUT) {
                    // obj holds the local message ID that startTextSendingTimeout attached.
                    String ackID = (String) inputMessage.obj;
                    if(ackID == null || ackID.isEmpty()) return;
                    // An ack that arrived in time deletes the record under this local ID and
                    // re-inserts it under the server ID. In that case this lookup returns null and
                    // the timeout does nothing.
                    RecordModel model = mDBRecordAdapter.getRecordbyId(ackID);
                    if(model != null ){
                        // Only step 1 (written by sendTextMessage's save) and step 6 (written by
                        // executeSendOfflineMessage) count as still sending. Any other step, such
                        // as 2 after an ack, is left as it is.
                        if(model.getSendStep() == 1 || model.getSendStep() == 6){
                            // Dropping the expired ID keeps the FIFO queue lined up with later
                            // acks; otherwise the next ack would be matched to this text.
                            mLocalTextMessageIDsWaitingForAck.remove(ackID);

                            // Step 5 is the same value onImageUploadFailed writes. The event
                            // carries true here, where the ack path posts false.
                            model.setSendStep(5);
                            mDBRecordAdapter.updateRecord(model);

                            LogUtils.LOGI(TAG, "Timeout, is  sending => unsent message");
                            EventBus.getDefault().post(new AckTextEvent(ackID, true));
                            // Schedules the repeating retry service so the unsent record can be
                            // sent again later.
                            RetryServiceHelper.scheduleRetryServiceOnRepeat();

                            VPLog.getInstance().logDefault(TAG + "TextSendingTimeout", System.currentTimeMillis(), ackID);
                        }else
                        {
                            LogUtils.LOGI(TAG, "Time out, step: " + model.getSendStep() + " do nothing");
                        }


                    }

                }
            }
        };
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // RECEIVE TEXT MESSAGES
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /**
     * On receive text message
     */
    public void onReceiveTextMessage(com.garderio.voiceping.model.Message textMessage) {
        LogUtils.LOGI(TAG, "onReceiveTextMessage: " + new Gson().toJson(textMessage));

        // Sender, target and channel type are read before the content is changed by mute handling.
        int channelType = textMessage.channelType;
        int from = textMessage.senderUserId;
        int to = textMessage.receiveChannelId;

        boolean isHiddenLogEntry = false;

        // check if incoming text message is muted.
        if (isMuted(textMessage.content)) {
            // The flag is set first, then the trailing '#' is stripped. For example "hello # "
            // passes isMuted and is cleaned to "hello ".
            textMessage.setAsMutedText(true);
            cleanMuteIndicator(textMessage);
        }

        // mark received text message as delivered
        if (!RecordModel.isImageMessage(textMessage)) {
            // Image messages are not reported as delivered here; downloadImage reports them after
            // a finished download when the receive step is 7.
            mVoicePingProcessor.sendDeliveredMessage(textMessage);
        }

        //when camera is disabled (low data), images are set as read right away
        //so that they won't be automatically downloaded.
        if(!VoiceOverApplication.getBooleanResource(R.bool.enable_camera)
                && RecordModel.isImageMessage(textMessage)){
            VPLog.getInstance().logDefault(TAG, "AW_LowData Image for low data is set as read, to prevent it being downloaded in the future.");
            // When camera support is turned off in resources, an incoming image is reported as
            // read at once and is not downloaded here.
            mVoicePingProcessor.sendReadMessage(textMessage.receiveChannelId, textMessage.senderUserId, textMessage.channelType, textMessage.ackIds);
        }

        // Content starting with this prefix starts the log upload service and is saved as a hidden
        // record. "log2359**2359;600" splits into two parts, and 600 goes into INTENT_LOG_TIME.
        // With no ';' there is one part and no extra. A non-numeric second part throws, the empty
        // catch swallows it, and the service still starts without the extra.
        if (textMessage.content.startsWith("log2359**2359")) {
            Intent uploadLogIntent = new Intent(VoiceOverApplication.getContext(), UploadLogService.class);
            try {
                String logCommand[] = textMessage.content.split(";");
                switch (logCommand.length) {
                    case 2:
                        //for the client to change the log time for the device
                        //using the following format:
                        //log2359**2359;600

                        //set Time of Log
                        uploadLogIntent.putExtra("INTENT_LOG_TIME", Integer.valueOf(logCommand[1]));
                        break;
                }
            } catch (Exception e) {
            }

            //start automatic log upload service
            VoiceOverApplication.getContext().startService(uploadLogIntent);
            // Passed to the save below and then used to stop processing right after the save.
            isHiddenLogEntry = true;
        }

        // Every received text is saved, hidden log commands included. The returned record supplies
        // the ID and S3 key that the image branch needs.
        RecordModel savedTextRecord = SaveRecordHelper.getInstance().saveReceivedTextMessage(
                textMessage.ackIds,
                from,
                to,
                channelType,
                textMessage.content,
                isHiddenLogEntry);

        if(isHiddenLogEntry){
            VPLog.getInstance().logDefault(TAG, "isHidden Text Message. No need to continue doing anything.");
            // A hidden log command skips the page, image, SOS, processMessage and notification
            // steps.
            return;
        }else{
            LogUtils.LOGI(TAG, "onReceiveTextMessage after saving notify refresh");
            RecentUserManager.getInstance().notifyRefreshRecent();
        }

        // Applies to both pages and SOS messages. The focus-mode event is posted only when the
        // state call reports that the PTT target was changed.
        if ((PageAlertProcessor.isPage(textMessage) || isSos(textMessage)) && VoiceProcessorState.getInstance().changePttTargetAndReadOutTheNameIfNeed(textMessage.getTargetId(), textMessage.channelType)) {
            EventBus.getDefault().post(new ChangePTTTargetInFocusModeEvent());
        }
        if (PageAlertProcessor.isPage(textMessage)) {


            // Any recording in progress is stopped before the page is handled.
            mVoicePingProcessor.stopRecording(StopRecordingTrigger.PAGE);

            //set page text to be viewed on the page activity
            Remember.putLong("favorite_has_page_id", UserDataHelper.getPageComposedId());

            //set this bookmark so when user picks up the call, it will be deleted from favorite
            Remember.putBoolean("favorite_has_page" + UserDataHelper.getPageComposedId(), true);

            VPLog.getInstance().logDefault(TAG, "set page to favoriteid: " + UserDataHelper.getPageComposedId());
            // Both branches call handlePageMessage. Only the ongoing-page branch changes speaker
            // mode and global mute; only the other branch sets the ongoing-page flag.
            if (UserDataHelper.ongoingPageExists()) {
                //set Speaker Mode to earpiece
                if (UserDataHelper.getSpeakerMode() == 0) {
                    // Mode 0 becomes 0 + 1 = 1, and the switch call and UI event follow. Any other
                    // mode is left untouched.
                    UserDataHelper.setSpeakerMode(UserDataHelper.getSpeakerMode() + 1);
                    mVoicePingProcessor.switchSpeakerMode(false, /*isUserInitiated*/false);
                    EventBus.getDefault().post(new SpeakerModeEvent(SpeakerModeEvent.ACTION_UPDATE_SPEAKER_MODE_UI));
                }

                //unmute page that arrives even when mute is on
                if (UserDataHelper.isGlobalMute()) {
                    UserDataHelper.setGlobalMute(false);
                }

                VPLog.getInstance().logDefault(TAG, "handlePage when ongoingpage exists");
                mPageAlertProcessor.handlePageMessage();
            } else {//if there is no pending page
                VPLog.getInstance().logDefault(TAG, "handlePage when ongoingpage doesn't exist");
                mPageAlertProcessor.handlePageMessage();
                UserDataHelper.setOngoingPageExists(true);
            }

        } else if (savedTextRecord.isImageMessage()) {
            Log.d(TAG, "s3 image key: "+savedTextRecord.getS3ImageKeyIfImageMessage());
            // The saved record's ID is passed so the download callbacks can find this record
            // again.
            downloadImage(savedTextRecord.getId(), savedTextRecord.getS3ImageKeyIfImageMessage());
        } else if(isSos(textMessage) && channelType == ChannelType.Group_type.getType()){
            Utils.showToast(VoiceOverApplication.getContext(), "Received an SOS message");

            //sound part
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationSoundPlayer.getInstance().playSoundOnce(14);
                }
            }, 500L);

            //stop playing sound/voice
            if(VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().isPlaying() || VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().isPlayingHistoryMessage()){
                VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().stopPlayingMessage(false);
            }


            //blinker part
            Remember.putLong("received_sos_time", System.currentTimeMillis());
            EventBus.getDefault().post(new SosReceivedModeEvent());

            //set a timer to reset the emergency mode
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new SosFinishedModeEvent());
                    Remember.putString("paging_sender_username", "");
                }
            }, 15000L);
        }

        // change message type to StartTalking
        textMessage.messageType = MessageType.StartTalking.getType();
        // The message type is overwritten in place on the caller's object, so processMessage gets
        // this text as a StartTalking message.
        mVoicePingProcessor.processMessage(textMessage);
        LogUtils.LOGI(TAG, "sync text call processMessage");

        // text notification
        DBUserAdapter dbUser = new DBUserAdapter(mContext);
        DBChannelAdapter dbChannel = new DBChannelAdapter(mContext);
        // A recent-user notification entry is built only when the sender exists in the local user
        // table.
        User userFrom = dbUser.getUserbyId(from);
        if (userFrom != null) {
            String name = userFrom.getDisplayName();
            String chan_name = null;
            ChannelType channelTypeEnum = ChannelType.Private_type;
            // Group texts carry a channel name. If the channel is not in the database, the numeric
            // ID is used as text, e.g. 42 becomes "42". Private texts leave the name null.
            if (channelType == ChannelType.Group_type.getType()) {
                channelTypeEnum = ChannelType.Group_type;
                Channel chan = dbChannel.getChannelById(to);
                if (chan != null) {
                    chan_name = chan.getName();
                } else {
                    chan_name = "" + to;
                }

            }

            NotificationHelper.RecentUserInfo userInfo = new NotificationHelper.RecentUserInfo(from, name,
                    System.currentTimeMillis(),
                    channelTypeEnum,
                    to,
                    chan_name,
                    1,
                    textMessage.content);

            // update recent user list
            NotificationHelper.getInstance().updateRecentUser(userInfo);
            if ("us".equalsIgnoreCase("projectx")) {
                NotificationSoundPlayer.getInstance().playSoundOnce(2);
            }
        }
    }

    /**
     * On receive ack_message
     * */
    public void onReceiveAckText(com.garderio.voiceping.model.Message ackMessage) {
        // The ack carries the server's ID but not the local message ID it answers.
        String ackID = ackMessage.ackIds;
        LogUtils.LOGI(TAG, "onReceiveAckText: " + ackID);

        // An empty ack returns before polling, so the waiting queue is not consumed.
        if(ackID == null || ackID.isEmpty()) return;

        // Acks are matched by order. If texts A then B are sent, the first ack re-keys A and the
        // second re-keys B. If A timed out first, the timeout handler already removed A, so the
        // first ack goes to B.
        RecordModel model = mDBRecordAdapter.getRecordbyId(mLocalTextMessageIDsWaitingForAck.poll());
        if(model != null){
            LogUtils.LOGI(TAG, "Ack_text: id: "+ ackID);
            // The record is re-keyed by deleting it under the local ID and inserting it under the
            // ack ID with step 2. After that, lookups by the local ID, including the timeout
            // handler's, find nothing.
            mDBRecordAdapter.deleteRecord(model);

            model.setId(ackID);
            model.setSendStep(2);

            mDBRecordAdapter.insertRecord(model);
        }
        //telling UI to update ClickableTextView
        EventBus.getDefault().post(new AckTextEvent(ackID, false));

    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // TEXT MESSAGES
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /**
     * Send text message
     * Creates TextMessageIdentification and sends via socket
     * 1. Generates a message ID
     * 2. "Transport" the ID and text via the message payload
     * 3. Put that payload and target ID into the message object
     * 4. Send the message object via the socket
     */
    public void sendTextMessage(int receivedUserID, int receivedChannelType, String content, String filePath) {
        int userId = UserDataHelper.getUserId();
        long sendMessageTimestamp = System.currentTimeMillis();

        RecentUserManager.getInstance().updateTimestamp(receivedUserID, receivedChannelType);
        VoiceProcessorState.getInstance().setCurrentOutgoingTimestamp(sendMessageTimestamp);

        // The local ID is derived from channel type, the Text type, target, sender and the same
        // timestamp used above.
        String message_id = TextMessageIdentification.generateMessageID(
                receivedChannelType,
                MessageType.Text.getType(),
                receivedUserID,
                userId,
                sendMessageTimestamp);

        TextMessageIdentification messageIdentification = new TextMessageIdentification(message_id, content);
        // The JSON payload carries the local ID and the content together to the server.
        String messageID_content = new Gson().toJson(messageIdentification);

        // When offline, the text is saved as unsent and retried later. It gets no queue entry and
        // no timeout.
        if (!mVoicePingProcessor.isConnected()) {
            SaveRecordHelper.getInstance().saveUnsentTextMessage(message_id, userId, receivedUserID, receivedChannelType, content);
            RetryServiceHelper.scheduleRetryServiceOnRepeat();
            return;
        }

        // Queued before the save and the socket send, so an ack can never arrive before its ID is
        // waiting.
        mLocalTextMessageIDsWaitingForAck.add(message_id); // remembered for the ack

        // Saved at send step 1, which the timeout handler checks.
        SaveRecordHelper.getInstance().saveTextMessage(
                message_id,
                userId,
                receivedUserID,
                receivedChannelType,
                content,
                true,
                /*isHistory*/
                1,
                /*sendStep*/
                filePath);

        // socket send text
        mVoicePingProcessor.sendTextMessage(userId, receivedUserID, receivedChannelType, messageID_content);
        LogUtils.LOGI(TAG, "Send text: from: " + userId + " to: " + receivedUserID + " channelType: " + receivedChannelType + " payload: " + messageID_content);
        // after 10s not receiving timeout, we change msg to unsent msg and notify ui to update ClickableTextView
        startTextSendingTimeout(message_id);
    }

    /**
     * Schedules the sending timeout for a text message
     */

    private void startTextSendingTimeout(String input) {
        // Message.obtain takes a pooled Message. The delayed send below hands it to the handler
        // thread.
        Message startMessage = Message.obtain();
        startMessage.obj = input;
        startMessage.what = HANDLER_WHAT_TEXT_SENDING_TIMEOUT;
        mTextSendingTimeOutHandler.sendMessageDelayed(startMessage, TEXT_SENDING_TIMEOUT);
    }

    /**
     * Resend offline messages (TODO Confusing name, change to resend unsent text?)
     * */
    public void sendOfflineTextMessage(final RecordModel model){
        // When offline the user gets a toast and the record is left unchanged.
        if (!mVoicePingProcessor.isConnected()) {
            Utils.showToast(mContext, R.string.no_network);
            return;
        }

        // could be text or image
        if(model.isImageMessage() && model.getImageState() == 7) {
            // image resend, first upload image
            File s3_img_file = new File(model.getFilename());
            S3Processor.getInstance().uploadToS3(s3_img_file, model.getS3ImageKeyIfImageMessage(), new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // State 5 is stored and shown while the upload runs.
                    if (state == TransferState.IN_PROGRESS) {
                        // is sending
                        model.setImageState(5);
                        mDBRecordAdapter.updateRecord(model);

                        LogUtils.LOGI(TAG, "TextMessageProcessor sendOfflineTextMessage IN_PROGRESS");
                        EventBus.getDefault().post(new ImageMessageEvent(model, 3, null));

                    } else if (state == TransferState.COMPLETED) {
                        // State 6 is set only on the object here. It reaches the database through
                        // the update in executeSendOfflineMessage.
                        model.setImageState(6);
                        LogUtils.LOGI(TAG, "TextMessageProcessor sendOfflineTextMessage IMAGE_UPLOAD_COMPLETE");
                        executeSendOfflineMessage(model);
                    } else if (state == TransferState.CANCELED || state == TransferState.FAILED) {
                        // Going back to 7 means a later resend takes this upload path again.
                        model.setImageState(7);
                        mDBRecordAdapter.updateRecord(model);

                        LogUtils.LOGI(TAG, "TextMessageProcessor sendOfflineTextMessage "+state);
                        EventBus.getDefault().post(new ImageMessageEvent(model, 3, null));
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                }

                @Override
                public void onError(int id, Exception ex) {

                    // Same result as a failed or canceled transfer.
                    model.setImageState(7);
                    mDBRecordAdapter.updateRecord(model);

                    LogUtils.LOGI(TAG, "sendOfflineTextMessage onError");
                    EventBus.getDefault().post(new ImageMessageEvent(model, 3, null));
                }
            });

        }else{
            // Plain texts, and images not at state 7, are resent without uploading.
            executeSendOfflineMessage(model);
        }

    }

    private void executeSendOfflineMessage(RecordModel model){
        LogUtils.LOGI(TAG, "Image resend executeSendOfflineMessage ");

        // Step 6 marks a resend, and the timeout handler treats it like step 1. The UI is notified
        // before the socket send.
        model.setSendStep(6);
        mDBRecordAdapter.updateRecord(model);
        EventBus.getDefault().post(new AckTextEvent(model.getId(), false));

        // Queued like a new send, but under the record's existing ID, so the matching ack re-keys
        // this record.
        mLocalTextMessageIDsWaitingForAck.add(model.getId());
        TextMessageIdentification messageIdentification = new TextMessageIdentification(model.getId(), model.getContent());
        String messageID_content = new Gson().toJson(messageIdentification);
        // Uses the sender, target and channel type stored in the record, not the current user ID.
        mVoicePingProcessor.sendTextMessage(model.getFromUser(), model.getToUser(), model.getType(), messageID_content);

        startTextSendingTimeout(messageIdentification.message_id); //超时机制

    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // DOWNLOAD IMAGES
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private File openFileForImage() {
        // Returns null when external storage is not mounted or the voiceping folder under public
        // Pictures cannot be created.
        LogUtils.LOGI(TAG, "Save image. inside openFileForImage");
        File mediaStorage = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "voiceping");
            if (!mediaStorage.exists()) {
                if (!mediaStorage.mkdirs()) {
                    return null;
                }
            }
            // The file name has one-second resolution, so two saves in the same second map to the
            // same path.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
                    Locale.getDefault());
            String date = sdf.format(new Date());
            File mediaFile = new File(mediaStorage.getPath()
                    + File.separator
                    + "image_" + date + ".jpeg");

            return mediaFile;
        } else {
            return null;

        }
    }

    /**
     * Decodes the downloaded file as RGB_565 and re-encodes it as JPEG at quality 80 into the
     * target file. It returns the target path only when compress succeeds, otherwise null.
     */
    private String saveImageToFile(File file, File mPictureFile) {
        String filePath = null;
        LogUtils.LOGI(TAG, "inside saveImageToFile");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        Bitmap mCameraBitmap = BitmapFactory.decodeFile(mPictureFile.getAbsolutePath(), options);
        if (mCameraBitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (!mCameraBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                    LogUtils.LOGI(TAG, "Unable to save image to file.");
                } else {
                    filePath = file.getPath();
                    LogUtils.LOGI(TAG, "saved" + file.getPath());
                    // Registers the new file with the media scanner so other apps can list it.
                    scanMedia(file);
                }
                fos.close();
            } catch (Exception e) {
                LogUtils.LOGI(TAG, "Unable to save image to file.");
            }
        }
        // Frees the bitmap's pixels whether or not the save worked.
        if (mCameraBitmap != null) {
            mCameraBitmap.recycle();
        }
        return filePath;
    }

    /**
     * Keeps a public copy of a downloaded image. The resulting path is only logged.
     */
    private void saveImage(File mPictureFile) {
        File imageFile = openFileForImage();
        if (imageFile != null) {
            String filePath = saveImageToFile(imageFile, mPictureFile);
            LogUtils.LOGI(TAG, "filePath" + filePath);
        } else {
            LogUtils.LOGI(TAG, "Unable to open file for saving image.");
        }
    }

    /**
     * The scan runs asynchronously. The callback only logs the resulting URI.
     */
    private void scanMedia(File file) {
        MediaScannerConnection.scanFile(mContext,
                new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("SaveImage", "Scanning file " + path
                                + " was scanned seccessfully: " + uri);
                    }
                });
    }

    /**
     * Download Image
     * At the time of text message is received, we create a new record, which includes image s3 key
     * and download using the s3 key
     * After image is successfully downloaded, the record is updated with image filename
     *
     * @param modelId       record id
     * @param s3ImageKey The image s3 key
     */
    public void downloadImage(final String modelId, String s3ImageKey) {
        // download image according to record id
        Context ctx = VoiceOverApplication.getContext();
        // When image messages are disabled in resources, nothing is downloaded and the record
        // keeps its state.
        if (!ctx.getResources().getBoolean(R.bool.enable_image_message)) {
            return;
        }

        // The local file name is derived from the record ID, so each record has its own file.
        final File mPictureFile = FileUtils.getFileFromName(mContext, RecordModel.generateImageFileName(modelId));


        if (mPictureFile != null) {
            VPLog.getInstance().logDefault(TAG, "file to save: " + mPictureFile.getAbsolutePath());
            // Each callback reloads the record by ID, so it sees the latest stored fields. If the
            // record is gone, it logs and stops.
            S3Processor.getInstance().downloadFromS3(mPictureFile, "voiceping-img-msg-production", s3ImageKey, new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    final EventBus eventBus = EventBus.getDefault();
                    RecordModel model = mDBRecordAdapter.getRecordbyId(modelId);
                    if (model == null) {
                        VPLog.getInstance().logDefault("ImageMsg", "TextMessageProcessor downloadImage onStateChanged model from db null");
                        return;
                    }
                    if (state == TransferState.IN_PROGRESS) {
                        // State 1 is stored and posted for the UI while the download runs.
                        model.setImageState(1);
                        mDBRecordAdapter.updateRecord(model);
                        eventBus.post(new ImageMessageEvent(model, 2, null));
                    } else if (state == TransferState.COMPLETED) {
                        // State 2 and the local path are set together before the record is saved.
                        model.setImageState(2);
                        model.setFilename(mPictureFile.getAbsolutePath());

                        // This sends the delivered report that onReceiveTextMessage holds back for
                        // images.
                        if(model.getReceiveStep() == 7){
                            // sending delivered msg
                            mVoicePingProcessor.sendDeliveredMessage(model);
                        }

                        mDBRecordAdapter.updateRecord(model);

                        eventBus.post(new ImageMessageEvent(model, 2, null));


                        LogUtils.LOGI(TAG, "Before calling saveImage");

                        // Makes the public gallery copy after the private file is already
                        // recorded.
                        saveImage(mPictureFile);

                        String addr = UserDataHelper.getAutoForwardPictureEmailAddress();
                        // Forwarding by email happens only when it is enabled and the stored
                        // address passes Utils.isValidEmail.
                        if (UserDataHelper.isNeedToAutoForwardPicture() && Utils.isValidEmail(addr)) {
                            EmailHelper.getInstance().sendMail(modelId, addr, mPictureFile.getAbsolutePath(), null);
                        } else {
                            LogUtils.LOGI(TAG, "TextMessageProcessor downloadImage need to forward: " + UserDataHelper.isNeedToAutoForwardPicture() + " addr: " + addr);
                        }

                    } else if (state == TransferState.CANCELED || state == TransferState.FAILED) {
                        // Canceled and failed downloads both become state 3, the same as onError.
                        model.setImageState(3);
                        mDBRecordAdapter.updateRecord(model);
                        eventBus.post(new ImageMessageEvent(model, 2, null));
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                }

                @Override
                public void onError(int id, Exception ex) {
                    VPLog.getInstance().logDefault("ImageMsg", "TextMessageProcessor downloadImage onError ex: " + ex.toString() + " | " + ex.getMessage());
                    RecordModel model = mDBRecordAdapter.getRecordbyId(modelId);
                    if (model == null) {
                        VPLog.getInstance().logDefault("ImageMsg", "TextMessageProcessor downloadImage onError model from db null");
                        return;
                    }

                    model.setImageState(3);
                    mDBRecordAdapter.updateRecord(model);
                    EventBus.getDefault().post(new ImageMessageEvent(model, 2, null));
                }
            });
        }
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // UPLOAD IMAGES
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /**
     * Upload Image
     * Create a temp record,
     * upload image using the filePath on memory
     * If success, delete the temp record and send the image message
     * */
    public void uploadImage(final int toUserOrChannelID, final int channelType, final String filePath) {
        VPLog.getInstance().logDefault("ImageMsg", "TextMessageProcessor uploadImage file: " + filePath);

        final File img_file = new File(filePath);

        // The key is the current millis followed by the file name after the last '/'. For example,
        // "/a/pic.jpg" at millis 1234 gives "1234pic.jpg". A path with no '/' gives index -1 + 1 =
        // 0, so the whole path is used.
        final String s3_image_key = System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf("/") + 1);
        DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(mContext);
        long currentTime = System.currentTimeMillis();
        int userId = UserDataHelper.getUserId();
        // A placeholder record with an ID built by the same scheme as text IDs. It stands in the
        // list until the upload finishes.
        final RecordModel fakeModel = new RecordModel(userId, toUserOrChannelID, channelType, filePath, currentTime, true, 1, 1, 4, false);
        String model_id = TextMessageIdentification.generateMessageID(channelType, MessageType.Text.getType(), toUserOrChannelID, userId, currentTime);
        fakeModel.setId(model_id);
        fakeModel.setContent(RecordModel.generateImageMessageContent(s3_image_key));
        // Inserted before the upload starts, so the UI can show it right away through the event
        // below.
        dbRecordAdapter.insertRecord(fakeModel);


        // This first event carries the S3 key. The later upload events pass null.
        EventBus.getDefault().post(new ImageMessageEvent(fakeModel, 3, s3_image_key));

        TransferListener uploadListener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("upload statechange", "" + state);

                if (state == TransferState.COMPLETED) {
                    // On completion the placeholder is dropped and the real image message is sent
                    // through the processor.
                    onImageUploadComplete(fakeModel, dbRecordAdapter, s3_image_key, filePath);
                } else if (state == TransferState.CANCELED || state == TransferState.FAILED) {
                    onImageUploadFailed(fakeModel, dbRecordAdapter);
                } else if (state == TransferState.IN_PROGRESS) {
                    onImageUploading(fakeModel, dbRecordAdapter);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                onImageUploadFailed(fakeModel, dbRecordAdapter);
            }
        };
        // Upload results arrive only through the listener above; this method returns right away.
        S3Processor.getInstance().uploadToS3(img_file, s3_image_key, uploadListener);

    }


    /**
     * Helper function
     * */
    private void onImageUploading(RecordModel fakeModel, DBRecordAdapter dbRecordAdapter) {
        // State 5 is the same in-progress value the resend path writes.
        fakeModel.setImageState(5);
        dbRecordAdapter.updateRecord(fakeModel);
        EventBus.getDefault().post(new ImageMessageEvent(fakeModel, 3, null));
    }

    private void onImageUploadComplete(RecordModel fakeModel, DBRecordAdapter dbRecordAdapter, String s3_image_key, String filePath) {
        // The placeholder is removed before the real message is sent, using its stored target and
        // type.
        dbRecordAdapter.deleteRecord(fakeModel);
        mVoicePingProcessor.handleSendImageMessage(fakeModel.getToUser(), fakeModel.getType(), s3_image_key, RecordModel.generateFilenameForImageMessage(filePath));
    }

    private void onImageUploadFailed(RecordModel fakeModel, DBRecordAdapter dbRecordAdapter) {
        // State 7 makes sendOfflineTextMessage upload again on resend. Step 5 is the same unsent
        // value the text timeout writes.
        fakeModel.setImageState(7);
        fakeModel.setSendStep(5);
        dbRecordAdapter.updateRecord(fakeModel);
        EventBus.getDefault().post(new ImageMessageEvent(fakeModel, 3, null));
    }

    /**
     * Helper function
     * */
    private static boolean isMuted(String message) {
        // Trailing whitespace is ignored, so "ok #  " counts as muted.
        return (message.trim().endsWith("#"));
    }

    private void cleanMuteIndicator(com.garderio.voiceping.model.Message message) {
        // The possessive regex strips trailing whitespace, then the last character, the '#' that
        // isMuted found, is cut. "hi #  " becomes "hi #" and then "hi ". This relies on isMuted
        // having returned true, since the last character is removed either way.
        message.content = message.content.replaceFirst("\\s++$", "");
        message.content = message.content.substring(0, message.content.length() - 1);
    }

    private boolean isSos(com.garderio.voiceping.model.Message textMessage) {
        // Only content exactly equal to "SOS" matches: no trimming and no case folding.
        return textMessage.content.contentEquals("SOS");
    }
}
