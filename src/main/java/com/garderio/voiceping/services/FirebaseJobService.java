/*
 * Starts a CheckingTask for each scheduled job whose parameters carry an extras bundle, and logs
 * the case where the bundle is null.
 */
package com.garderio.voiceping.services;

import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.asynctask.CheckingTask;

public class FirebaseJobService extends JobService {

    private static String TAG = FirebaseJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Bundle bundle = jobParameters.getExtras();
        if (bundle != null) {
            new CheckingTask().execute();
        } else {
            VPLog.getInstance().logDefault(TAG, "FirebaseJobService bundle null");
        }

        // Returning false reports the job as finished at once, although the CheckingTask may still
        // be running on its own thread.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        // False asks the dispatcher not to reschedule a job that is stopped early.
        return false;
    }
}
