/*
 * Persists incoming and outgoing messages as database records and usually announces new ones on
 * the default EventBus. Audio goes into a newly created file, as Base64 text or, for audio/mp4, as
 * raw bytes, and its duration is computed before the insert. Voice and offline saves hash the
 * stored content together with sender and receiver IDs. saveMessage and saveOfflineMessage look
 * that hash up first and reuse an existing record instead of inserting a duplicate. Text helpers
 * build their record through generateTextRecordModel, then insert and post it, and every save
 * opens its own DBRecordAdapter on the application context.
 */
package com.garderio.voiceping.helper;

import android.media.MediaPlayer;
import android.util.Base64;
import android.util.Log;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.event.NewRecordEvent;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.OfflineModel;
import com.garderio.voiceping.model.RecordModel;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SaveRecordHelper {

    /**
     * Paired flags for readable call sites: IS_SENDING and IS_SENT are the negation of their NOT
     * counterparts, so both are true.
     */
    public static final boolean IS_NOT_SENDING = false;
    public static final boolean IS_SENDING = !IS_NOT_SENDING;
    public static final boolean IS_NOT_SENT = false;
    public static final boolean IS_SENT = !IS_NOT_SENT;
    /**
     * Single shared instance, built on the first getInstance call and reused after that; the
     * private constructor forces callers through getInstance.
     */
    private static SaveRecordHelper instance;
    public static final String TAG = LogUtils.makeLogTag(SaveRecordHelper.class);

    public static SaveRecordHelper getInstance() {

        if (instance == null) {
            instance = new SaveRecordHelper();

        }

        return instance;
    }

    private SaveRecordHelper() {

    }

    /**
     * Stores a private echo of the current user's own audio: the record goes from user -1 to the
     * current user's ID, with receive step 9 when read and 8 otherwise. Invalid audio is logged
     * and dropped, and any failure while writing or inserting is reported through
     * Utils.notifyException with no event posted.
     */
    public void saveEchoMessage(byte[] audioData, boolean isRead, boolean isSending){
        if(!Utils.isValidAudioData(audioData)){
            LogUtils.LOGI("OOMError", "SaveRecordHelper saveEchoMessage invalid Audio data, return");
            return;
        }

        DBRecordAdapter recordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());


        try {
            File wavFile = FileUtils.createFile(VoiceOverApplication.getInstance());

            // NO_WRAP keeps the Base64 text on one line, and this same string is both the file
            // body and the hash input, so the same audio always yields the same hash.
            String content = Base64.encodeToString(audioData, Base64.NO_WRAP);
            FileUtils.writeStringToFile(wavFile, content);
            RecordModel echoRecord = new RecordModel(  -1 , UserDataHelper.getUser ().getId (),
                    ChannelType.Private_type.getType(), wavFile.getName(),
                    System.currentTimeMillis(), false, isRead ? 9 : 8, 0,
                    false);
            echoRecord.generateId();
            echoRecord.setDuration(calcDuration(audioData));
            // The hash uses the same -1 and user ID pair as the record's from and to fields.
            echoRecord.setHashData(Utils.md5(content, -1, UserDataHelper.getUser ().getId ()));
            recordAdapter.insertRecord(echoRecord);
            // Posted only after the insert returns without throwing; an exception earlier skips
            // the event.
            EventBus.getDefault().post(new NewRecordEvent(echoRecord));
        }catch (Exception ex){
            Utils.notifyException(ex, "SaveRecordHelper saveEchoMessage Exception: "+ex.toString()+" with message: "+ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Saves a voice message without any duplicate check and returns the record ID, or null when
     * the audio is invalid or any step throws. For example, isSender true with isSending false
     * gives step 5, and isSender false with isRead true gives 9.
     */
    public String saveDumpMessage(Message message, byte[] audioData , boolean isRead, boolean isSending,String id, boolean isSender){
        if(!Utils.isValidAudioData(audioData)){
            LogUtils.LOGI("OOMError", "SaveRecordHelper saveDumpMessage invalid audio data, return");
            return null;
        }

        DBRecordAdapter recordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());

        String recordId;
        try {
            File wavFile = FileUtils.createFile(VoiceOverApplication.getInstance());

            String content = Base64.encodeToString(audioData, Base64.NO_WRAP);
            FileUtils.writeStringToFile(wavFile, content);

            // Own audio gets step 2 when sending and 5 otherwise. Other audio gets 9 when read
            // and 8 otherwise. saveMessage repeats this table, so keep both the same.
            int recordStep = 0;
            if (isSender) {
                if (isSending) {
                    recordStep = 2;
                } else {
                    recordStep = 5;
                }
            } else {
                if (isRead) {
                    recordStep = 9;
                } else {
                    recordStep = 8;
                }
            }

            RecordModel sentDumpRecord = new RecordModel(
                    message.senderUserId,
                    message.receiveChannelId,
                    message.channelType,
                    wavFile.getName(),
                    System.currentTimeMillis(),
                    isSender,
                     recordStep,
                    0,
                    false);
            sentDumpRecord.setDuration(calcDuration(audioData));
            // With no server ID, a local one is generated and send step is set to 1; a given ID is
            // kept and send step is left unchanged.
            if (id == null || id.isEmpty()) {
                sentDumpRecord.generateId();
                sentDumpRecord.setSendStep(1);
            } else {
                sentDumpRecord.setId(id);
            }
            sentDumpRecord.setHashData(Utils.md5(content, message.senderUserId, message.receiveChannelId));

            recordAdapter.insertRecord(sentDumpRecord);
            EventBus.getDefault().post(new NewRecordEvent(sentDumpRecord));
            recordId = sentDumpRecord.getId();

        }catch (Exception ex){
            Utils.notifyException(ex, "SaveRecordHelper saveDumpMessage Exception: "+ex.toString()+" with message: "+ex.getMessage());
            ex.printStackTrace();
            recordId = null;
        }
        return recordId;
    }

    /**
     * Like saveDumpMessage, but first looks up a record with the same content hash and returns
     * that record's ID instead of saving again. Grid messages skip the audio validity check. When
     * isHiddenText is true, the record is stored hidden and no NewRecordEvent is posted.
     */
    public String saveMessage(Message message, byte[] audioData , boolean isRead, boolean isSending,String id, boolean isSender, boolean isHiddenText) {
        if(!Utils.isValidAudioData(audioData) && !message.isGrid){
            LogUtils.LOGI("OOMError", "SaveRecordHelper saveMessage invalid Audio data, return");
            return null;
        }

        DBRecordAdapter recordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());

        String recordId;
        try {
            File wavFile = FileUtils.createFile(VoiceOverApplication.getInstance());

            String content = Base64.encodeToString(audioData, Base64.NO_WRAP);

            //  Duplicate message check
            RecordModel existedRecord = recordAdapter.getRecordbyHash(Utils.md5(content, message.senderUserId, message.receiveChannelId));
            // A duplicate that still carries a locally generated ID adopts the given server ID:
            // the old row is deleted and the record inserted again under the new ID rather than
            // updated in place. With no given ID, or when the stored ID was not generated, the
            // existing record's ID is returned as is.
            if(existedRecord != null){
                if(existedRecord.isGenerateId()) {
                    if (id != null && !id.isEmpty()) {
                        recordAdapter.deleteRecord(existedRecord);
                        existedRecord.setId(id);
                        recordAdapter.insertRecord(existedRecord);
                    }
                }
                recordId = existedRecord.getId();
            }else {
                // The file is written only for new records; a duplicate keeps pointing at its
                // earlier file.
                FileUtils.writeStringToFile(wavFile, content);

                // Same step table as saveDumpMessage.
                int recordStep = 0;
                if (isSender) {
                    if (isSending) {
                        recordStep = 2;
                    } else {
                        recordStep = 5;
                    }
                } else {
                    if (isRead) {
                        recordStep = 9;
                    } else {
                        recordStep = 8;
                    }
                }

                RecordModel sentDumpRecord = new RecordModel(
                        message.senderUserId,
                        message.receiveChannelId,
                        message.channelType,
                        wavFile.getName(),
                        System.currentTimeMillis(),
                        isSender,
                        recordStep,
                        0,
                        isHiddenText);
                sentDumpRecord.setDuration(calcDuration(audioData));
                if (id == null || id.isEmpty()) {
                    sentDumpRecord.generateId();
                    sentDumpRecord.setSendStep(1);
                } else {
                    sentDumpRecord.setId(id);
                }
                sentDumpRecord.setHashData(Utils.md5(content, message.senderUserId, message.receiveChannelId));
                sentDumpRecord.setHidden(isHiddenText);

                recordAdapter.insertRecord(sentDumpRecord);
                if(!isHiddenText){
                    EventBus.getDefault().post(new NewRecordEvent(sentDumpRecord));
                }
                recordId = sentDumpRecord.getId();
            }
        }catch (Exception ex){
            Utils.notifyException(ex, "SaveRecordHelper saveMessage Exception: "+ex.toString()+" with message: "+ex.getMessage());
            ex.printStackTrace();
            LogUtils.LOGI("MissedMsg", "SaveRecordHelper saveMessage ex: " + ex.toString() + " " + ex.getMessage());
            recordId = null;
        }
        return recordId;
    }

    /**
     * Overload for visible messages: isHiddenText is false, so a newly inserted record is
     * announced.
     */
    public String saveMessage(Message message, byte[] audioData , boolean isRead, boolean isSending,String id, boolean isSender){
        return saveMessage(message, audioData, isRead, isSending, id, isSender, false);
    }

    /**
     * Defaults to marking the message unread and notifying the UI; the saved record is not
     * returned.
     */
    public void saveOfflineMessage(final Message message,final Response response, long duration, String audioFileName, long timestamp, final String id,final String messageType){
        saveOfflineMessage(message, response, duration,audioFileName,timestamp,id,messageType,true);
    }

    /**
     * Keeps notifying the UI but lets the caller choose between read and unread.
     */
    public void saveOfflineMessage(final Message message,final Response response, long duration, String audioFileName, long timestamp, final String id, final String messageType, boolean isNeedToMarkMessageAsUnread){
        saveOfflineMessage(message, response, duration, audioFileName, timestamp, id, messageType, isNeedToMarkMessageAsUnread, true);
    }

    /**
     * Saves a message fetched from the server, choosing storage by MIME type, and returns the new
     * or existing record, or null on invalid binary data or any exception. The hash input differs
     * per type, so duplicates are matched by message ID for text, by file name for audio/mp4 and
     * by Base64 content otherwise.
     */
    public RecordModel saveOfflineMessage(final Message message, final Response response, long duration, String audioFileName, long timestamp, final String id, final String messageType, boolean isNeedToMarkMessageAsUnread, boolean isNeedToNotifyUpdateUI) {
        DBRecordAdapter recordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());

        try {
            File audioDump = FileUtils.getFileFromName(VoiceOverApplication.getInstance(), audioFileName);

            String content = null;
            byte[] binary = null;
            String text = null;
            // Text: the body must be a TypedByteArray, otherwise the cast throws and the method
            // returns null. Its bytes become the text, decoded with the platform default charset,
            // and the message ID is the hash input.
            if("text/plain".equals(messageType)){
                text = new String(((TypedByteArray) response.getBody()).getBytes());
                content = id;
            }else if("audio/mp4".equals(messageType)){
                binary = getBytesFromStream(response.getBody().in());
                FileUtils.writeByteArrayToFile(audioDump, binary);
                content = audioFileName;
            }else {
                binary = getBytesFromStream(response.getBody().in());
                if(!Utils.isValidAudioData(binary)){
                    LogUtils.LOGI("OOMError", "SaveRecordHelper saveOfflineMessage invalid data, return null");
                    return null;
                }
                content = Base64.encodeToString(binary, Base64.NO_WRAP);
                FileUtils.writeStringToFile(audioDump, content);
            }


            RecordModel sentRecord = null;
            //  check is duplicate or not
            int senderId = message.senderUserId;
            int receiverId = message.receiveChannelId;

            RecordModel existRecord = recordAdapter.getRecordbyHash(Utils.md5(content, senderId, receiverId));

            if(existRecord != null){
                // As in saveMessage, a duplicate with a locally generated ID takes the server ID
                // by delete and reinsert. It also takes the MIME format, and it is hidden when its
                // text starts with the marker prefix.
                if (existRecord.isGenerateId()) {
                    if (id != null && !id.isEmpty()) {
                        recordAdapter.deleteRecord(existRecord);
                        existRecord.setId(id);
                        existRecord.setFormat(messageType);
                        if (text != null && text.startsWith("log2359**2359")){
                            existRecord.setHidden(true);
                        }
                        recordAdapter.insertRecord(existRecord);
                    }
                }
                sentRecord = existRecord;
            }else {
                // New records are read (9) unless the caller asks to mark them unread (8).
                int recordStep = 9;
                if(isNeedToMarkMessageAsUnread) recordStep = 8;

                sentRecord = new RecordModel(
                        senderId,
                        receiverId,
                        message.channelType,
                        audioDump.getName(),
                        timestamp,
                        false,
                        recordStep,
                        0,
                        false);
                // Text records get content type 1, the message ID as file name and the body as
                // content; a body starting with the marker prefix is stored hidden.
                if("text/plain".equals(messageType)){
                    sentRecord.setContentType(1);
                    sentRecord.setFilename(id);
                    sentRecord.setContent(text);
                    if (text.startsWith("log2359**2359")){
                        sentRecord.setHidden(true);
                    }
                }else if("audio/mp4".equals(messageType)){
                    // The audio/mp4 duration comes from MediaPlayer on the written file; other
                    // audio is measured from its raw bytes.
                    sentRecord.setDuration(caclM4aDuration(audioDump.getAbsolutePath()));
                }else {
                    sentRecord.setDuration(calcDuration(binary));
                }
                sentRecord.setId(id);
                sentRecord.setHashData(Utils.md5(content, senderId, receiverId));
                sentRecord.setFormat(messageType);
                // A message whose sender is the current user gets send step 2.
                if (message.senderUserId == UserDataHelper.getUserId()) {
                    sentRecord.setSendStep(2);
                }
                // Image messages start with image state 1.
                if(sentRecord.isImageMessage()){
                    sentRecord.setImageState(1);
                }
                recordAdapter.insertRecord(sentRecord);
                if(isNeedToNotifyUpdateUI){
                    EventBus.getDefault().post(new NewRecordEvent(sentRecord));
                }
            }
            return sentRecord;
        } catch (Exception ex) {
            Utils.notifyException(ex, "SaveRecordHelper saveOfflineMessage Exception: "+ex.toString()+" with message: "+ex.getMessage());
            ex.printStackTrace();
            LogUtils.LOGI("SyncText", "SaveRecordHelper saveOfflineMessage ex: " + ex.toString());
            return null;
        }
    }

    /**
     * Adapts an OfflineModel to a Message that carries only sender, receiver and channel type,
     * which are the only Message fields saveOfflineMessage reads.
     */
    public RecordModel saveChannelOfflineMessage(OfflineModel offlineModel, final Response response, long duration, String audioFileName, long timestamp, final String id, final String messageType, boolean isNeedToMarkMessageAsUnread, boolean isNeedToNotifyUpdateUI){
        Message msgConvert = new Message();
        msgConvert.senderUserId = offlineModel.getFrom();
        msgConvert.receiveChannelId = offlineModel.getTo();
        msgConvert.channelType = offlineModel.getChannel_type();
        return saveOfflineMessage(msgConvert, response, duration, audioFileName, timestamp, id, messageType, isNeedToMarkMessageAsUnread, isNeedToNotifyUpdateUI);
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and returns all bytes read; an
     * empty stream gives an empty array. The stream is left open for the caller to close.
     */
    public static byte[] getBytesFromStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int len; (len = inputStream.read(buf, 0, buf.length)) != -1;)
        {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }


    private long calcDuration(byte[] rawContent){
        return Utils.calcDuration(rawContent);
    }

    /**
     * Loads the file into a MediaPlayer through its file descriptor and returns getDuration,
     * widened to long. The input stream is closed after prepare or on the failure path, and the
     * player is released before returning.
     */
    private long caclM4aDuration(String filePath) {
        File audioFile = new File(filePath);
        MediaPlayer mp = new MediaPlayer();

        FileInputStream fs = null;
        try {
            fs = new FileInputStream(audioFile);
            FileDescriptor fd = fs.getFD();
            mp.setDataSource(fd);
            mp.prepare();
            fs.close();
        } catch (Exception ex){
            Utils.notifyException(ex, "SaveRecordHelper caclM4aDuration Exception: " + ex.toString() + " with message: " + ex.getMessage());
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException ignored) {
                }
            }
            ex.printStackTrace();
        }
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    /**
     * Builds an unsaved text record. A received private message from a user to themselves gets
     * from user -1 and does not take recordId. When sending, step becomes the send step and
     * image state is 2. Otherwise it becomes the receive step.
     */
    public RecordModel generateTextRecordModel(String recordId, int fromUserId, int toUserId, int channelType, String content, boolean isSending, int step) {

        RecordModel model = new RecordModel();
        // Check if I am sending message to my self through broadcast
        if (fromUserId == toUserId && channelType == ChannelType.Private_type.getType() && !isSending) {
            model.setFromUser(-1);
            model.setToUser(toUserId);
        } else {
            model.setId(recordId);
            model.setFromUser(fromUserId);
            model.setToUser(toUserId);
        }

        // Content type 1 marks the record as text; callers such as saveInteractiveText override it
        // afterwards.
        model.setType(channelType);
        model.setContentType(1);
        model.setContent(content);
        model.setTimestamp(System.currentTimeMillis());
        if (isSending) {
            model.setSendStep(step);
            model.setImageState(2);
        } else {
            model.setReceiveStep(step);
        }

        return model;
    }

    /**
     * Stores an interactive message as received and read (step 9), then replaces text content type
     * 1 with 3. messageId becomes the record ID unless the message is a self-sent private
     * broadcast.
     */
    public void saveInteractiveText(Message msg, String messageId) {
        RecordModel model = generateTextRecordModel(messageId, msg.senderUserId, msg.receiveChannelId, msg.channelType, msg.content, false, 9);
        model.setContentType(3);

        DBRecordAdapter recordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
        recordAdapter.insertRecord(model);
        EventBus.getDefault().post(new NewRecordEvent(model));
    }

    /**
     * Stores a text record with the caller's step and keeps the message ID in the file name field,
     * as the offline text path does.
     */
    public void saveTextMessage(String recordId, int fromUserId, int toUserId, int channelType, String content, boolean isSending, int sendStep, String messageId) {
        RecordModel model = generateTextRecordModel(recordId, fromUserId, toUserId, channelType, content, isSending, sendStep);
        model.setFilename(messageId);

        DBRecordAdapter recordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
        recordAdapter.insertRecord(model);
        EventBus.getDefault().post(new NewRecordEvent(model));
    }

    /**
     * Received text starts at step 8, or at 7 when the content describes an image message. Unlike
     * saveMessage, a hidden record is still announced on the EventBus. Returns the inserted model.
     */
    public RecordModel saveReceivedTextMessage(String recordId, int fromUserId, int toUserId, int channelType, String content, boolean isHiddenText) {
        int receiveStep = 8;
        if(RecordModel.isTextContentForImageMessage(content)) {
            receiveStep = 7;
        }

        Log.d(TAG, "saveReceivedTextMessage step: " + receiveStep);

        RecordModel model = generateTextRecordModel(recordId, fromUserId, toUserId, channelType, content, false, receiveStep);
        model.setHidden(isHiddenText);

        DBRecordAdapter recordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
        recordAdapter.insertRecord(model);
        EventBus.getDefault().post(new NewRecordEvent(model));
        return model;
    }

    /**
     * Stores an outgoing text that has not been sent yet, with send step 5 and image state 2 set
     * by generateTextRecordModel.
     */
    public void saveUnsentTextMessage(String recordId, int fromUserId, int toUserId, int channelType, String content) {
        RecordModel model = generateTextRecordModel(recordId, fromUserId, toUserId, channelType, content, true, 5);

        DBRecordAdapter recordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
        recordAdapter.insertRecord(model);
        EventBus.getDefault().post(new NewRecordEvent(model));
    }

}
