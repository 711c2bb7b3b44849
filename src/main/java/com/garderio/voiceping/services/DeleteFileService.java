/*
 * Keeps the app's audio folder from growing without bound: each start points a FileObserver at the
 * folder, and each file created there queues a check on a background HandlerThread. A check clears
 * old messages through DBRecordAdapter, then, if the folder tree holds more than 1000 files,
 * deletes the first surplus files in LASTMODIFIED_COMPARATOR order until 1000 remain. Every start
 * first stops the observer and thread of the previous start, and onDestroy does the same.
 */
package com.garderio.voiceping.services;

import android.app.Service;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.comparator.LastModifiedFileComparator;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.helper.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class DeleteFileService extends Service
{
    public static final String TAG = "DeleteFileService";
    private final static int CHECK = 1;
    /**
     * Kept in a field so stopWatching can stop it; a FileObserver only delivers events while it is
     * referenced and watching.
     */
    private static FileObserver fileObsever;
    private static String audioDir;
    private HandlerThread handlerThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        VPLog.getInstance().logDefault(TAG, "Started");

        // Uses external app storage when available, otherwise the internal files folder; both
        // paths end in /audio.
        if (VoiceOverApplication.getContext().getExternalFilesDir(null) == null) {
            audioDir = VoiceOverApplication.getContext().getFilesDir().getAbsolutePath() + "/audio";
        } else {
            audioDir = VoiceOverApplication.getContext().getExternalFilesDir(null).getAbsolutePath() + "/audio";
        }

        VPLog.getInstance().logDefault(TAG, "Checked on: " + audioDir);


        stopWatching();
        // The second argument is the thread priority.
        handlerThread = new HandlerThread(TAG, 1);
        handlerThread.start();
        // Checks run on this thread, so database and file work stay off the main thread.
        Handler handler = new Handler(handlerThread.getLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case CHECK:
                        //1.delete older messages in DB
                        DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
                        // Database cleanup runs before the folder trim on each check.
                        dbRecordAdapter.clearOldMessages();

                        //2.delete older messages in folder
                        keepFilesAmount();
                        break;
                }
                return true;
            }
        });

        // FileObserver is not recursive: only files created directly in the audio folder trigger a
        // check, though getAllFilesInDir also counts files in subfolders.
        fileObsever = new FileObserver(audioDir, FileObserver.CREATE)
        {
            @Override
            public void onEvent(int event, @Nullable String path)
            {
                LogUtils.LOGV(TAG, "Incoming. path:" + path + " event:" + event);
                // Removing a queued CHECK first collapses a burst of creations into one pending
                // check; a check already running is not cancelled.
                handler.removeMessages(CHECK);
                handler.sendEmptyMessage(CHECK);
            }
        };

        fileObsever.startWatching();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopWatching();
        super.onDestroy();
    }

    /** Stops the observer and quits the thread of the last start. */
    private void stopWatching() {
        if (fileObsever != null) {
            fileObsever.stopWatching();
            fileObsever = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void keepFilesAmount()
    {

        ArrayList<File> files = getAllFilesInDir(new File(audioDir));
        if (files == null)
            return;
        // Example: 1003 files give amountToDelete 3, so the first three after sorting are deleted.
        if (files.size() > 1000)
        {

            try
            {
                // Collections.sort may throw IllegalArgumentException when the comparator is
                // inconsistent, for instance if modification times change during the sort; then
                // nothing is deleted this round.
                Collections.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            }
            catch (IllegalArgumentException e)
            {
                return;
            }
            int amountToDelete = files.size() - 1000;

            VPLog.getInstance().logDefault(TAG, "Delete old file. " + "Limit:" + 1000 +
                    " Amount:" + amountToDelete +
                    " Path:" + audioDir +
                    " Total:" + files.size());

            for (int i = 0; i < amountToDelete; i++)
            {
                File fileToDelete = files.get(i);
                // A failed delete is only skipped, so the folder can stay above 1000 files until a
                // later check.
                boolean deleted = fileToDelete.delete();

                if (deleted)
                {
                    VPLog.getInstance().logDefault(TAG, "Deleted. Name:" + fileToDelete.getName());
                }
            }

        }

    }

    /**
     * Walks the tree depth-first with an explicit stack instead of recursion and returns every
     * non-directory file under root; an empty or unreadable root gives an empty list, and null is
     * returned only for a null root.
     */
    public static ArrayList<File> getAllFilesInDir(File root)
    {
        if (root == null)
            return null;
        ArrayList<File> files = new ArrayList<File>();
        // 1. Create a new Stack
        Stack<File> dirlist = new Stack<File>();
        dirlist.clear();

        // 2. Push the first file(which is a directory) onto the Stack
        dirlist.push(root);

        while(!dirlist.isEmpty())
        {

            // 3. Pop out a directory from the Stack
            File dirCurrent = dirlist.pop();

            // 4. Get the files from the directory
            File[] fileList = dirCurrent.listFiles();

            // listFiles returns null for a non-directory or on an I/O error; such entries add
            // nothing.
            if(fileList != null && fileList.length > 0)
            {
                for(File f: fileList)
                {
                    if(f.isDirectory())
                    {
                        // 5. If it is a directory push it on to the stack
                        dirlist.push(f);
                    }
                    else{
                        // 6. If it is a file add to our list
                        files.add(f);
                    }
                }
            }
        }
        return files;
    }

}
