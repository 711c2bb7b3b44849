/*
 * Picks log files from the app's external files directory by the date in their names, packs them
 * into a temporary zip and uploads it to S3 through S3Processor. onHandleIntent builds the date
 * filter from the INTENT_LOG_TIME extra and calls zip. It uploads only if the zip file still
 * exists, because zip deletes it on any error. The transfer listener shares the temp file with
 * onHandleIntent and deletes it once the transfer ends, whether it succeeded or not.
 */
package com.garderio.voiceping.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.vp.S3Processor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Scan files in the app's external files directory and determine which files to be uploaded, then zip them and upload
 * them to aws
 *
 */
public class UploadLogService extends IntentService {

    private static final String TAG = UploadLogService.class.getSimpleName();
    public static final String TEXT_MESSAGE_CODE = "log2359**2359";
    public static final String INTENT_LOG_TIME = "INTENT_LOG_TIME";

    public UploadLogService() {
        super("UploadLogService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // -1 means no day was requested and selects the last 7 days. A value n selects only the
        // files that are between n-1 and n days old.
        final int logTime = intent.getIntExtra(INTENT_LOG_TIME, -1);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                boolean res = false;
                if (pathname.getName().startsWith("VoiceOverLogFile") && pathname.isFile()) {
                    try {
                        // The 8 characters after the prefix must parse as yyyyMMdd. A name that is
                        // too short or does not parse throws, and the catch below leaves the file
                        // rejected.
                        String dateOnly = pathname.getName().substring("VoiceOverLogFile".length(), "VoiceOverLogFile".length() + 8);
                        String pattern = "yyyyMMdd";
                        DateFormat df = new SimpleDateFormat(pattern, Locale.ENGLISH);
                        Date date = df.parse(dateOnly);
                        Date dateNow = new Date();
                        if (logTime == -1) { // default when log time is not found.
                            // accept logs from the last 7 days
                            res = dateNow.getTime() - date.getTime() < 7 * 24 * 3600 * 1000L && pathname.isFile();
                        } else {
                            // Age is measured from midnight of the date in the name. For example,
                            // at 10:00 a file stamped yesterday is 34 hours old, so it is selected
                            // for logTime 2, which covers ages from 24 up to 48 hours.
                            res = dateNow.getTime() - date.getTime() < logTime * 24L * 3600 * 1000 && dateNow.getTime() - date.getTime() >= (logTime - 1) * 24L * 3600 * 1000;
                        }
                    } catch (Exception e) {
                    }
                }
                return res;
            }
        };

        // listFiles returns null when the directory cannot be read, which is handled the same way
        // as finding no files.
        File[] filesToUpload = new File(VoiceOverApplication.getContext().getExternalFilesDir(null), "").listFiles(fileFilter);
        if (filesToUpload != null && filesToUpload.length != 0) {

            // Its name lacks the log prefix, so the filter never selects it; the time stamp gives
            // each run its own file.
            final File tempZipFile = new File(VoiceOverApplication.getInstance().getExternalFilesDir(null), "temp_" + System.currentTimeMillis() + ".zip");
            zip(filesToUpload, tempZipFile);
            if (!tempZipFile.exists()) {
                return;
            }

            // The S3 key joins the log prefix, the user id and the current millis, so repeated
            // uploads from one user do not overwrite each other.
            final String key = "VoiceOverLogFile" + "_" + UserDataHelper.getUserId() + "_" + System.currentTimeMillis() + ".zip";
            TransferListener transferListener = new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // The temp zip is deleted once the transfer ends: completed, cancelled, failed or
                    // with an error. Other states keep it for the transfer.
                    if (state == TransferState.COMPLETED) {
                        VPLog.getInstance().logDefault(TAG, "AW_Upload success. id:" + id + " key:" + key);
                        try {
                            tempZipFile.delete();
                        } catch (Exception ex) {
                            VPLog.getInstance().logDefault(TAG, "Error deleting temp zip file: " + ex.getMessage());
                        }
                    } else if (state == TransferState.CANCELED || state == TransferState.FAILED) {
                        tempZipFile.delete();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    VPLog.getInstance().logDefault(TAG, "AW_Upload error: " + ex.getMessage());
                    try {
                        tempZipFile.delete();
                    } catch (Exception ex2) {
                        VPLog.getInstance().logDefault(TAG, "Error deleting temp zip file: " + ex2.getMessage());
                    }
                }
            };

            // The upload runs asynchronously. onHandleIntent returns right away, and the listener
            // cleans up the zip file later.
            S3Processor.getInstance().uploadToS3(tempZipFile, key, transferListener);

        }
    }

    /**
     * Writes each file as one entry into zipFile; any I/O error is printed, ends the zipping and removes zipFile.
     */
    public void zip(File[] _files, File zipFile) {
        // Files are copied in 1024-byte chunks into entries compressed at the highest level.
        final int BUFFER = 1024;
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            dest = new FileOutputStream(zipFile);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            out.setLevel(Deflater.BEST_COMPRESSION);
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                // Each entry is named after the part of the file name that follows its last slash,
                // so entries have no directory path.
                ZipEntry entry = new ZipEntry(_files[i].getName().substring(_files[i].getName().lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // On success, the streams are closed here and the catch block's cleanup is skipped.
            out.close();
            dest.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(origin);
            closeQuietly(out);
            closeQuietly(dest);
            zipFile.delete();
        }
    }

    private static void closeQuietly(Closeable c) {
        // A null stream is skipped and errors on close are ignored, so one failed close does not
        // prevent the next close in the cleanup.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

}
