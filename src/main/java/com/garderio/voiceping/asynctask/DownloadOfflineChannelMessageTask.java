/*
 * Fetches offline group messages from the server in either of two modes, chosen by the factory
 * used: one given channel, or every channel the server reports a latest message for.
 * doInBackground builds a per-channel list of message metadata, drops entries already stored
 * locally, then downloads and saves each remaining file through the save helper, collecting the
 * image messages. onPostExecute then plays a sound and raises unread-change events if requested,
 * starts one thread for the collected images and posts a completion event. The instance fields
 * carry state from the background step to the main-thread step, so each instance is built for one
 * execution.
 */
package com.garderio.voiceping.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.event.DownloadOfflineChannelMessageEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.SaveRecordHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.OfflineModel;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.services.DownloadImageThread;
import com.garderio.voiceping.services.ServerTimeSynchronizer;
import com.garderio.voiceping.vp.VoicePingProcessor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * The purpose of this task is to download offline channel messages of a single channel or all channels and to post event
 * {@link DownloadOfflineChannelMessageEvent} after finishing.
 */
public class DownloadOfflineChannelMessageTask extends AsyncTask<Void, Void, Boolean> {

    public static final String TAG = "DownloadOfflineChannelMessageTask";
    /**
     * Sentinel stored in mChannelId that selects all-channel mode, so a real channel ID of -1
     * would be read as a request for all channels.
     */
    private static final int FETCH_ALL_CHANNEL = -1;
    /**
     * Number of recent messages asked for in single-channel mode, where the local latest record is
     * not consulted.
     */
    private static final int COUNT_RESULT_CHECKING_MISSED_GROUP_MESSAGE = 10;
    /**
     * Number of messages asked for per channel in all-channel mode.
     */
    private static final int DEFAULT_MESSAGE_COUNT = 20;

    public static DownloadOfflineChannelMessageTask getInstanceToFetchMessageOfAllChannel(boolean isNeedToMarkMessageIsUnread) {
        return new DownloadOfflineChannelMessageTask(isNeedToMarkMessageIsUnread, FETCH_ALL_CHANNEL);

    }

    public static DownloadOfflineChannelMessageTask getInstanceToFetchMessageOfSingleChannel(boolean isNeedToMarkMessageIsUnread,
                                                                                             int channelId) {
        return new DownloadOfflineChannelMessageTask(isNeedToMarkMessageIsUnread, channelId);
    }

    /**
     * Either a real channel ID or FETCH_ALL_CHANNEL; it decides the branch in doInBackground and
     * the auto-play flag in onPostExecute.
     */
    private int mChannelId;
    /**
     * Channels whose filtered list was non-empty; each gets an unread-change event, even if all of
     * its messages are later skipped or fail to download.
     */
    private List<Integer> mListChannelIDHasOfflineMessage;

    /**
     * Server's latest message per channel, used only in all-channel mode as the starting point for
     * each channel's comparison.
     */
    private List<OfflineModel> mListLatestMessage;

    /**
     * Metadata still to download after duplicates are removed; in single-channel mode it is
     * replaced by the helper's result, which may be null.
     */
    private List<OfflineModel> mListOfflineMessage;

    /**
     * The list of offline messages which have images, downloaded after the task finishes
     */
    private List<RecordModel> mListOfflineImageMessage;

    /**
     * Passed to the save helper for each message and also gates the notification sound and unread
     * events.
     */
    private boolean mIsNeedToMarkMessageIsUnread;

    private DBRecordAdapter mDBRecordAdapter;


    private DownloadOfflineChannelMessageTask(boolean isNeedToMarkMessageIsUnread, int channelId) {
        mIsNeedToMarkMessageIsUnread = isNeedToMarkMessageIsUnread;
        mListLatestMessage = new ArrayList<>();
        mListOfflineMessage = new ArrayList<>();
        mListChannelIDHasOfflineMessage = new ArrayList<>();
        mListOfflineImageMessage = new ArrayList<>();
        mDBRecordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
        mChannelId = channelId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;

        try {

            if (mChannelId != FETCH_ALL_CHANNEL) {
                // No local comparison here, so the latest
                // COUNT_RESULT_CHECKING_MISSED_GROUP_MESSAGE messages are requested and then
                // filtered against the database by ID.
                mListOfflineMessage = downloadLatestMessageWithoutCheckingLocal(mChannelId, COUNT_RESULT_CHECKING_MISSED_GROUP_MESSAGE);

                if (mListOfflineMessage != null && !mListOfflineMessage.isEmpty()) {
                    mListChannelIDHasOfflineMessage.add(mChannelId);
                }

            } else {
                // A null or empty reply ends the task with false before anything is downloaded.
                mListLatestMessage = JobManager.getInstance().getLatestMessageOfAllChannel();

                if (mListLatestMessage == null || mListLatestMessage.isEmpty()) {
                    LogUtils.LOGI(TAG, "doInBackground latest message " + (mListLatestMessage == null ? "null" : "empty"));
                    return false;
                }
                LogUtils.LOGI(TAG, "doInBackground list latest message size: " + mListLatestMessage.size());

                for (OfflineModel channelMessage : mListLatestMessage) {
                    // The bucket key of the server's latest message is compared with the ID of the
                    // newest local record, so a channel that is already up to date makes no
                    // message request.
                    List<OfflineModel> listOfflineModel = downloadLatestMessageWithCheckingLocal(channelMessage.getBucketKey(), channelMessage.getTo(), DEFAULT_MESSAGE_COUNT);

                    if (listOfflineModel != null && !listOfflineModel.isEmpty()) {
                        mListOfflineMessage.addAll(listOfflineModel);
                        mListChannelIDHasOfflineMessage.add(channelMessage.getTo());
                    }
                }
            }

            LogUtils.LOGI("PartialMsg", "AW_OfflineMessage DownloadOfflineChannelMessageTask doInBackground count: " +
                    (mListOfflineMessage == null ? "null" : mListOfflineMessage.size()));

            if (mListOfflineMessage != null && !mListOfflineMessage.isEmpty()) {

                int length = mListOfflineMessage.size();

                // Only the last list entry asks the save helper to refresh the UI; if that entry
                // is a short audio, no call gets true.
                for (int i = 0; i < length; i++) {
                    OfflineModel offlineModel = mListOfflineMessage.get(i);
                    // short audio messages are skipped
                    if (offlineModel.getDuration() < 300L &&
                            "audio/mp4".equals(offlineModel.getFormat())) {
                        VPLog.getInstance().logDefault(TAG, "AW_OfflineMessage message is not downloaded, because it is a short audio. Size: "
                                + offlineModel.getDuration() + " url: " + offlineModel.getUrl());
                    } else {
                        RecordModel model = downloadGroupOfflineMessageDetail(offlineModel, i == length - 1);

                        // The result becomes true once any single message is saved, so a run that
                        // finds nothing new, or where every download is rejected, returns false
                        // without an error.
                        if (model != null) {
                            result = true;

                            if (model.isImageMessage()) {
                                mListOfflineImageMessage.add(model);
                            }

                            VPLog.getInstance().logDefault(TAG, "Candidate to be downloaded: " + offlineModel.getUrl());
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception turns the result to false even after some messages were saved, but
            // images already collected are still fetched in onPostExecute.
            result = false;
            LogUtils.LOGI(TAG, "AW_OfflineMessage EXCEPTION DownloadOfflineChannelMessageTask doInBackground get latest msg of all Channels exception: " + e.toString());
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        super.onPostExecute(success);

        Utils.logTotalBytesSinceBoot("Download Offline Channel Message");

        if (success) {
            VPLog.getInstance().logDefault(TAG, "success downloading offline messages");
            if (mIsNeedToMarkMessageIsUnread) {
                // The sound plays once per run, then one unread-change event per channel is sent,
                // always with the group channel type.
                Utils.playNotificationSound();

                if (mListChannelIDHasOfflineMessage != null && !mListChannelIDHasOfflineMessage.isEmpty()) {

                    for (Integer channel : mListChannelIDHasOfflineMessage) {

                        VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE, channel, ChannelType.Group_type.getType(), false);
                        VoicePingProcessor.notifyStateChange(voiceEvent);
                    }
                }

            }

        } else {
            VPLog.getInstance().logDefault(TAG, "downloading offline NOT SUCCESS");
        }

        VPLog.getInstance().logDefault(TAG, "Preparing downloading offline images");

        // Images are fetched whether or not the run counted as a success.
        if (mListOfflineImageMessage != null && !mListOfflineImageMessage.isEmpty()) {
            new DownloadImageThread(mListOfflineImageMessage).start();
        }

        boolean needStartingToAutoPlayFromSecondaryProcess = mChannelId == FETCH_ALL_CHANNEL; // only auto play when all channels are fetched
        // Posted on both success and failure, so subscribers hear of completion either way.
        EventBus.getDefault().post(new DownloadOfflineChannelMessageEvent(success, needStartingToAutoPlayFromSecondaryProcess));
    }

    private List<OfflineModel> downloadLatestMessageWithoutCheckingLocal(int channelId, int resultCount) {
        return downloadOfflineMessageIfNeed(null, channelId, false, resultCount);
    }

    private List<OfflineModel> downloadLatestMessageWithCheckingLocal(String latestMessageIdFromApi, int channelId, int resultCount) {
        return downloadOfflineMessageIfNeed(latestMessageIdFromApi, channelId, true, resultCount);
    }

    /**
     * Download offline message of the specified group channel
     *
     * @param latestMessageIdFromApi The latest message ID from the server, null if do not need to compare with local latest message
     * @param channelId The group channel ID
     * @param needToCheckLocalLatestMessage True if need to ask local latest message
     * @return The result of offline message of channel
     */
    private List<OfflineModel> downloadOfflineMessageIfNeed(String latestMessageIdFromApi, int channelId, boolean needToCheckLocalLatestMessage, int resultCount) {
        List<OfflineModel> listOfflineOfSingleChannel;

        RecordModel localLatestMessage = null;
        if (needToCheckLocalLatestMessage) {
            localLatestMessage = mDBRecordAdapter.getLatestRecordOfChannel(channelId);
        }

        try {
            if (localLatestMessage == null) {
                LogUtils.LOGI(TAG, "AW_OfflineMessage downloadOfflineMessageIfNeed local is null, download " + resultCount + " msg");
                listOfflineOfSingleChannel = JobManager.getInstance().getMessagesOfSingleChannel(channelId, resultCount);

            } else if (latestMessageIdFromApi != null && latestMessageIdFromApi.equals(localLatestMessage.getId())) {
                LogUtils.LOGI(TAG, "AW_OfflineMessage downloadOfflineMessageIfNeed local = server, do not download");
                listOfflineOfSingleChannel = null;

            } else { // having latest message id
                LogUtils.LOGI(TAG, "AW_OfflineMessage downloadOfflineMessageIfNeed local != server, download message after local id");
                listOfflineOfSingleChannel = JobManager.getInstance().getMessagesOfSingleChannel(channelId, localLatestMessage.getId(), resultCount);
            }

            // check duplicated messages here;
            if (listOfflineOfSingleChannel != null && !listOfflineOfSingleChannel.isEmpty()) {
                ArrayList<OfflineModel> duplicatedModelList = new ArrayList<>();

                for (OfflineModel offlineModel : listOfflineOfSingleChannel) {

                    String messageId = offlineModel.getBucketKey();
                    RecordModel recordModel = mDBRecordAdapter.getRecordbyId(messageId);
                    if (recordModel != null) {
                        duplicatedModelList.add(offlineModel);
                    }
                }
                if (!duplicatedModelList.isEmpty()) {
                    LogUtils.LOGI("PartialMsg", "AW_OfflineMessage downloadOfflineMessageIfNeed duplicated: " + duplicatedModelList.size());
                    listOfflineOfSingleChannel.removeAll(duplicatedModelList);
                }
            }

            return listOfflineOfSingleChannel;

        } catch (Exception e) {
            LogUtils.LOGI("Pause", "AW_OfflineMessage DownloadOfflineChannelMessageTask doInBackground downloadOfflineMessageIfNeed ex: " + e.toString());
            Utils.notifyException(e, "AW_OfflineMessage DownloadOfflineChannelMessageTask downloadOfflineMessageIfNeed exception: " + e.toString() + " with message: " + e.getMessage());
            // Returning null makes the caller treat the channel as having no offline messages, so
            // one failing channel does not stop the loop over the others.
            return null;
        }
    }

    /**
     * Returns null for every rejection (null model, null URL, short audio, bad size, too old,
     * already stored, failed download); a non-null result means a newly saved record, which the
     * caller counts as success.
     */
    private RecordModel downloadGroupOfflineMessageDetail(OfflineModel mOfflineModel, boolean needToNotifyUpdateUI) {
        RecordModel recordModel = null;
        if (mOfflineModel == null) {
            return recordModel;
        }

        String url = mOfflineModel.getUrl();
        if (url == null) {
            return recordModel;
        }

        if (mOfflineModel.getDuration() < 300L &&
                "audio/mp4".equals(mOfflineModel.getFormat())) {
            VPLog.getInstance().logDefault(TAG, "Offline Message is NOT downloaded, because it is a short audio. Size: "
                    + mOfflineModel.getDuration() + " url: " + mOfflineModel.getUrl());
            return recordModel;
        }

        if (!Utils.isValidFileSizeToDownload(url)) {
            VPLog.getInstance().logDefault(TAG, "Offline Message is NOT downloaded. Invalid file size. url:" + url);
            return recordModel;
        }

        // Uses the device clock against the unadjusted server date; for example, a message 30 days
        // old gives 2592000000, which exceeds 2505600000 and is skipped.
        long dateDelta = System.currentTimeMillis() - mOfflineModel.getDate();
        // messages older than 29 days are not downloaded
        if (dateDelta > 2505600000L) {
            VPLog.getInstance().logDefault(TAG, "Offline Message is NOT downloaded, because file date is too old. Days:"
                    + (int) (dateDelta / 86400000L) + ". url:" + url);
            return recordModel;
        }

        // Splits the URL at the last slash, so "x/y/abc.mp4" gives filename "abc.mp4" and host
        // request "x/y"; with no slash, the whole URL becomes the filename.
        String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
        // replace removes every occurrence of "/" plus the filename, not only the last one.
        String hostrequest = url.replace("/" + filename, "");

        // Checks the database again by bucket key, so a record saved after the duplicate filter
        // ran is still caught here.
        DBRecordAdapter dbAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
        recordModel = dbAdapter
                .getRecordbyId(mOfflineModel.getBucketKey());

        LogUtils.LOGI(TAG, "downloadGroupOfflineMessageDetail: offline model: " + new Gson().toJson(mOfflineModel));
        LogUtils.LOGI(TAG, "downloadGroupOfflineMessageDetail: local record model: " + (recordModel == null ? "null" : new Gson().toJson(recordModel)));
        LogUtils.LOGI(TAG, "downloadGroupOfflineMessageDetail: filename: " + filename);

        Response response = null;

        long serverTimeDiff = ServerTimeSynchronizer.getServerTimeDiff();
        // Subtracts the synchronizer's difference from the server date; for example, a date of
        // 1000 with a difference of 200 is saved as 800.
        long adjustedDate = mOfflineModel.getDate() - serverTimeDiff;

        LogUtils.LOGV(TAG, "adjusted date:" + String.valueOf(adjustedDate) + " date from server:" + String.valueOf(mOfflineModel.getDate()) + " serverTimeDiff:" + String.valueOf(serverTimeDiff));

        // Only a message with no local record is downloaded and saved; an exception is logged and
        // leaves the result null.
        if (recordModel == null) {
            try {

                response = JobManager.getInstance().downloadFile(hostrequest, filename);
                recordModel = SaveRecordHelper.getInstance().saveChannelOfflineMessage(mOfflineModel, response, mOfflineModel.getDuration(),
                        filename, adjustedDate, mOfflineModel.getBucketKey(), mOfflineModel.getFormat(), mIsNeedToMarkMessageIsUnread,
                        needToNotifyUpdateUI);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.LOGI(TAG, "DownloadOfflineChannelMessageTask downloadGroupOfflineMessageDetail ex: " + e.toString());
            }
        } else {
            // A record that already exists is returned as null so the caller neither counts it as
            // a success nor queues its image.
            recordModel = null;
            VPLog.getInstance().logDefault(TAG, "AW_OfflineMessage is NOT  downloaded and saved to local because it's already on the local.");
        }

        return recordModel;
    }

}
