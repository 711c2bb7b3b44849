/*
 * Runs the job-handling step on a background thread and stamps a start time just before it. A stop
 * time is stamped only after that step returns, on the main thread.
 */
package com.garderio.voiceping.asynctask;

import android.os.AsyncTask;

import com.garderio.voiceping.helper.JobServiceHelper;
import com.garderio.voiceping.helper.UserDataHelper;

public class CheckingTask extends AsyncTask<Void, Void, Void> {

    public CheckingTask() {

    }

    @Override
    protected Void doInBackground(Void... params) {
        UserDataHelper.setCheckingStartTime(System.currentTimeMillis());
        JobServiceHelper.onStartJobHandling();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        UserDataHelper.setCheckingStopTime(System.currentTimeMillis());
    }
}
