/*
 * Refreshes the saved self profile from the server by copying avatar, company, email and phone
 * onto the locally saved user, gated by a stored timestamp.
 */
package com.garderio.voiceping.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;

/**
 * to sync self info like email, phone, with server
 * this only updates max once per 1 hour
 */
public class UpdateOwnInformationTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = UpdateOwnInformationTask.class.getSimpleName();

    @Override
    protected Void doInBackground(Void... params) {
        long delta = System.currentTimeMillis() - UserDataHelper.getLastSelfInfoUpdatedTime();
        // For example, a last update 20 minutes ago gives a delta of 1200000, which is below
        // 3600000, so the run is skipped.
        if (delta < 3600000L) {
            VPLog.getInstance().logDefault("UpdateOwnInformationTask", "Self info is NOT updated, because last updated is " + delta + " milisecond ago");
            return null;
        }

        try {
            VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager getUserById is called by UpdateOwnInformationTask");
            // A network call for the saved user id on the background thread.
            User user =   JobManager.getInstance().getUserById(UserDataHelper.getUserId());
            User local = UserDataHelper.getUser();

            if (user != null & local != null)
            {
                LogUtils.LOGI("UpdateOwn", "User: " + new Gson().toJson(user));
                local.setAvatar_url(user.getAvatar_url());
                local.setCompany(user.getCompany());
                local.setEmail(user.getEmail());
                local.setPhone(user.getPhone());
                UserDataHelper.saveUser(local);
            }

            // Stamped even when either user is null, so an empty reply still waits a full
            // interval. An exception skips the stamp, so the next run retries.
            UserDataHelper.setLastSelfInfoUpdatedTime(System.currentTimeMillis());
        } catch (Exception ex) {
            LogUtils.LOGI("UpdateOwn", "Exception: " + ex.toString() + " message: " + ex.getMessage());
        }

        return null;
    }
}
