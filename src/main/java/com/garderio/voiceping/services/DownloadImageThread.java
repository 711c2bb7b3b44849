package com.garderio.voiceping.services;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.event.ImageMessageEvent;
import com.garderio.voiceping.helper.FileUtils;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.vp.S3Processor;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * A class to extend the default Thread class to run the image download process in non-UI thread.
 * The images of the given records are downloaded one after another.
 *
 */

public class DownloadImageThread extends Thread {

    private static final String TAG = DownloadImageThread.class.getSimpleName();
    private Context mContext;
    private List<RecordModel> mListRecordModel;
    private DBRecordAdapter mDBRecordAdapter;

    /**
     * The constructor to initialize the needed objects.
     *
     * @param listRecordModelToDownload All the image records to be downloaded.
     */
    public DownloadImageThread(List<RecordModel> listRecordModelToDownload) {
        mContext = VoiceOverApplication.getInstance();
        mDBRecordAdapter = new DBRecordAdapter(mContext);
        mListRecordModel = listRecordModelToDownload;
    }


    /**
     * Override the run method to execute the flow.
     */
    @Override
    public void run() {
        super.run();
        // Only the first download starts on this thread; each later record is started from the
        // transfer listener callbacks of the previous one, so the thread can end before any
        // transfer finishes.
        downloadListImage();
    }

    /**
     * Pick the first image, remove it from the list and call the method to process it.
     * If the list is empty, only log it.
     */
    private void downloadListImage() {
        VPLog.getInstance().logDefault(TAG, "downloadListImage");

        if (mListRecordModel != null && !mListRecordModel.isEmpty()) {
            // Removing from the head makes the list the queue of records still to fetch; the list
            // passed to the constructor is modified in place.
            final RecordModel recordModel = mListRecordModel.remove(0);
            VPLog.getInstance().logDefault(TAG, "Image filename: " + recordModel.getFilename());
            downloadSingleImage(recordModel);
        } else {
            VPLog.getInstance().logDefault(TAG, "downloadListImage List: " + ((mListRecordModel == null) ? " null" : " empty"));
        }
    }

    /**
     * Start downloading the image from S3 (Amazon Web Services).
     * Set the appropriate values and post them through the event bus after
     * receiving the response.
     *
     * @param recordModel The record to be downloaded.
     */
    private void downloadSingleImage(final RecordModel recordModel) {

        // The local file is named from the record id, so repeated downloads of one record target
        // the same path. Without a file no transfer starts and the next record is picked up at once.
        final File fileToSave = FileUtils.getFileFromName(mContext, RecordModel.generateImageFileName(recordModel.getId()));
        if (fileToSave != null) {
            VPLog.getInstance().logDefault(TAG, "S3 url: " + fileToSave.getAbsolutePath());

            S3Processor.getInstance().downloadFromS3(fileToSave, "voiceping-img-msg-production", recordModel.getS3ImageKeyIfImageMessage(), new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {

                    EventBus eventBus = EventBus.getDefault();
                    RecordModel dbModel = null;
                    // The record is reloaded on every callback, so updates go to the current
                    // database row.
                    dbModel = mDBRecordAdapter.getRecordbyId(recordModel.getId());

                    // If the row is gone, nothing is stored or posted; a terminal state still
                    // moves on to the next record.
                    if (dbModel == null) {
                        VPLog.getInstance().logDefault("ImageOffline", "DownloadImageThread downloadSingleImage onStateChanged model null: " + recordModel.getId());
                        if (state == TransferState.COMPLETED || state == TransferState.CANCELED || state == TransferState.FAILED) {
                            downloadNextSingleImage();
                        }

                    } else {
                        // Image states written here: 1 while transferring, 2 once saved, 3 after
                        // cancel or failure.
                        if (state == TransferState.IN_PROGRESS) {
                            dbModel.setImageState(1);
                            mDBRecordAdapter.updateRecord(dbModel);
                            eventBus.post(new ImageMessageEvent(dbModel, 2, null));

                        } else if (state == TransferState.COMPLETED) {
                            dbModel.setImageState(2);
                            // The filename is switched to the local path only on completion.
                            dbModel.setFilename(fileToSave.getAbsolutePath());
                            mDBRecordAdapter.updateRecord(dbModel);
                            eventBus.post(new ImageMessageEvent(dbModel, 2, null));

                            // Only terminal states move on to the next record; other states leave
                            // the queue untouched.
                            downloadNextSingleImage();

                        } else if (state == TransferState.CANCELED || state == TransferState.FAILED) {
                            dbModel.setImageState(3);
                            mDBRecordAdapter.updateRecord(dbModel);
                            eventBus.post(new ImageMessageEvent(dbModel, 2, null));

                            downloadNextSingleImage();
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {
                    // do nothing
                }

                @Override
                public void onError(int i, Exception e) {
                    VPLog.getInstance().logDefault(TAG, "downloadSingleImage onError ex: " + e.toString() + " | " + e.getMessage());
                    RecordModel dbModel = null;
                    dbModel = mDBRecordAdapter.getRecordbyId(recordModel.getId());
                    if (dbModel == null) {
                        VPLog.getInstance().logDefault(TAG, "DownloadImageThread downloadSingleImage onError model from db null");
                    } else {
                        // An error is handled like FAILED: state 3, an event, then the next
                        // record.
                        dbModel.setImageState(3);
                        mDBRecordAdapter.updateRecord(dbModel);

                        EventBus.getDefault().post(new ImageMessageEvent(dbModel, 2, null));
                        downloadNextSingleImage();
                    }
                }
            });
        } else {
            downloadNextSingleImage();
        }
    }

    /**
     * Download the next image if the list is not empty.
     */
    private void downloadNextSingleImage() {
        VPLog.getInstance().logDefault("ImageOffline", "DownloadImageThread downloadNextSingleImage ");
        // A null or empty list ends the chain; nothing else is scheduled.
        if (mListRecordModel != null && !mListRecordModel.isEmpty()) {
            RecordModel nextModel = mListRecordModel.remove(0);
            downloadSingleImage(nextModel);
        } else {
            VPLog.getInstance().logDefault("ImageOffline", "DownloadImageThread downloadNextSingleImage call stopSelf: List: " + ((mListRecordModel == null) ? " null" : " empty"));
        }
    }
}
