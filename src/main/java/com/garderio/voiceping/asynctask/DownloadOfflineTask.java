package com.garderio.voiceping.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.SaveRecordHelper;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.OfflineModel;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.services.DownloadImageThread;
import com.garderio.voiceping.services.ServerTimeSynchronizer;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Downloads the offline messages passed in as the first parameter for one incoming message's
 * sender and channel. Every skipped or missing file is acknowledged, and the Callback is invoked
 * 500 ms after completion.
 */
public class DownloadOfflineTask extends AsyncTask<List<OfflineModel>, Void, Boolean> {

    private static final String TAG = DownloadOfflineTask.class.getSimpleName();
    Message message;
    Callback callback;

    private List<RecordModel> mListOfflineImage;

    private List<String> mListDownloadedMessageId;

    private Context mContext;

    public DownloadOfflineTask(Message message, Callback callback) {
        this.message = message;
        this.callback = callback;

        mContext = VoiceOverApplication.getInstance();

        mListOfflineImage = new ArrayList<>();

        mListDownloadedMessageId = new ArrayList<>();
    }

    @Override
    protected Boolean doInBackground(List<OfflineModel>... params) {
        boolean result = false;
        // Only params[0] is read. A null list throws here.
        List<OfflineModel> listOffline = params[0];
        int length = listOffline.size();
        for (int i = 0; i < length; i++) {
            OfflineModel offlineModel = listOffline.get(i);
            String url = offlineModel.getUrl();

            if (url == null) {
                continue;
            }

            // short audio messages are skipped
            if (offlineModel.getDuration() < 300L &&
                    "audio/mp4".equals(offlineModel.getFormat())) {
                VPLog.getInstance().logDefault(TAG, "Offline Message is NOT downloaded, because it is a short audio. Size: "
                        + offlineModel.getDuration() + " url: " + offlineModel.getUrl());
                // Skipped messages are still acknowledged through sendAckReceiveMessage with their
                // bucket key.
                VoiceOverApplication.getVoicePingProcessor()
                        .sendAckReceiveMessage(message.receiveChannelId, message.senderUserId, message.channelType, offlineModel.getBucketKey());
                continue;
            }

            if (!Utils.isValidFileSizeToDownload(url)) {
                VPLog.getInstance().logDefault(TAG, "Offline Message is NOT downloaded. Invalid file size. url:" + url);
                VoiceOverApplication.getVoicePingProcessor()
                        .sendAckReceiveMessage(message.receiveChannelId, message.senderUserId, message.channelType, offlineModel.getBucketKey());
                continue;
            }

            long dateDelta = System.currentTimeMillis() - offlineModel.getDate();
            // messages older than 29 days are not downloaded
            if (dateDelta > 2505600000L) {
                VPLog.getInstance().logDefault(TAG, "Offline Message is NOT downloaded, because file date is too old. Days:"
                        + (int) (dateDelta / 86400000L) + ". url:" + url);
                VoiceOverApplication.getVoicePingProcessor()
                        .sendAckReceiveMessage(message.receiveChannelId, message.senderUserId, message.channelType, offlineModel.getBucketKey());
                continue;
            }

            String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
            String hostrequest = url.replace("/" + filename, "");

            DBRecordAdapter dbAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
            // Duplicates are found by sender, channel, type and the unadjusted server date, not by
            // bucket key. A match is skipped silently, with no ack.
            RecordModel recordModel = dbAdapter
                    .getRecordbyMessage(message.senderUserId, message.receiveChannelId, message.channelType, offlineModel.getDate());
            Response response;
            if (recordModel == null) {
                try {
                    // Plain text messages go through a separate download call.
                    if ("text/plain".equals(offlineModel.getFormat())) {
                        response = JobManager.getInstance().downloadTextFile(hostrequest, filename);
                    } else {
                        response = JobManager.getInstance().downloadFile(hostrequest, filename);
                    }
                    if (response != null) {
                        VPLog.getInstance().logDefault(TAG, "Response code: " + response.getStatus());
                        // Only 404 is treated as a missing file. Any other status goes on to
                        // saving.
                        if (response.getStatus() != 404) {
                            boolean isNeedToMarkMessageIsUnread = true;
                            // Only the last index asks the UI to refresh. If that item is skipped
                            // earlier, no refresh is requested.
                            boolean isNeedToNotifyToUI = (i == length - 1);

                            recordModel = SaveRecordHelper.getInstance()
                                    .saveOfflineMessage(message, response, offlineModel.getDuration(), filename, offlineModel.getDate() - ServerTimeSynchronizer.getServerTimeDiff(),
                                            offlineModel.getBucketKey(), offlineModel.getFormat(), isNeedToMarkMessageIsUnread, isNeedToNotifyToUI);

                            if (recordModel != null) {
                                if (recordModel.isImageMessage()) {
                                    mListOfflineImage.add(recordModel);
                                }

                                mListDownloadedMessageId.add(recordModel.getId());
                                result = true;
                            }

                        } else {
                            VPLog.getInstance().logDefault(TAG, "Download error, 404. File:" + filename);
                            VoiceOverApplication.getVoicePingProcessor()
                                    .sendAckReceiveMessage(message.receiveChannelId, message.senderUserId, message.channelType, offlineModel.getBucketKey());
                        }
                    } else {
                        VPLog.getInstance().logDefault(TAG, "Download error. Response = null. File:" + filename);
                        VoiceOverApplication.getVoicePingProcessor()
                                .sendAckReceiveMessage(message.receiveChannelId, message.senderUserId, message.channelType, offlineModel.getBucketKey());
                    }

                } catch (RetrofitError e) {
                    LogUtils.LOGI("Pause", "DownloadOfflineTask ex: " + e.toString());
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Boolean aBoolean) {
        if (callback != null) {
            if (aBoolean) {
                Utils.playNotificationSound();
            }
            // The Handler is created in onPostExecute on the main thread. The callback fires after
            // 500 ms even when the result is false.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish(aBoolean, message.getTargetId(), message.channelType, mListDownloadedMessageId);
                }
            }, 500);

            // Image downloads start only when a callback was supplied.
            if (mListOfflineImage != null && !mListOfflineImage.isEmpty()) {
                VPLog.getInstance().logDefault(TAG, "onPostExecute call DownloadImageThread");
                new DownloadImageThread(mListOfflineImage).start();
            }

        } else {
            VPLog.getInstance().logDefault(TAG, "callback is null");
        }
    }
}
