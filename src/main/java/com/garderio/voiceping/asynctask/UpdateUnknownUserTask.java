/*
 * Fetches one user by id from the server and stores or updates it locally. If that user is a
 * favorite, it then updates or creates the user's private favorite entry. The boolean result tells
 * onPostExecute whether to post UpdateFavoritesEvent. Any exception is logged and reported and
 * yields false.
 */
package com.garderio.voiceping.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.UpdateFavoritesEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;

import de.greenrobot.event.EventBus;

/*
Get user information if user is unknown from API and update both data in Database and Favorite
 */
public class UpdateUnknownUserTask extends AsyncTask<Integer, Void, Boolean> {

    private Context mContext;
    private static final String TAG = UpdateUnknownUserTask.class.getSimpleName();
    private DBFavoriteAdapter mDBFavoriteAdapter;
    private DBUserAdapter mDBUserAdapter;

    /**
     * Both adapters are bound to the application context when the task is created.
     */
    public UpdateUnknownUserTask() {
        mContext = VoiceOverApplication.getInstance();
        mDBFavoriteAdapter = new DBFavoriteAdapter(mContext);
        mDBUserAdapter = new DBUserAdapter(mContext);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        // Only the first id is used.
        int userID = params[0];
        boolean needToReloadFavorite = false;

        try {
            VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager getUserById is called by UpdateUnknownUserTask");
            User userFromAPI = JobManager.getInstance().getUserById(userID);
            if (userFromAPI != null) {
                //retrieve current user information in database
                User userFromLocal = mDBUserAdapter.getUserbyId(userID);
                if (userFromLocal != null) {
                    // The server copy does not carry the local favorite flag, so it is copied from
                    // the stored row, and showContact is recomputed from the company match.
                    userFromAPI.setFavorite(userFromLocal.isFavorite());
                    userFromAPI.setShowContact(Utils.isTheSameCompany(UserDataHelper.getUser(), userFromAPI));
                    mDBUserAdapter.update(userFromAPI);
                    LogUtils.LOGI("UnknownUser", "UpdateUnknownUserTask local user != null -> update");
                } else {
                    userFromAPI.setShowContact(Utils.isTheSameCompany(UserDataHelper.getUser(), userFromAPI));
                    // A new user is inserted with whatever favorite flag the server copy has.
                    mDBUserAdapter.insertRecord(userFromAPI);
                    LogUtils.LOGI("UnknownUser", "UpdateUnknownUserTask local user == null -> create");
                }

                //update local favorite model
                if (userFromAPI.isFavorite()) {
                    // The key is built from the private type and the user id, the same form used
                    // when the favorite was stored, so the lookup finds the user's entry.
                    String favID = FavoriteModel.composeId(ChannelType.Private_type.getType(), userID);
                    FavoriteModel favModelFromLocal = mDBFavoriteAdapter.findFavoriteById(favID);

                    if (favModelFromLocal != null) {
                        //update fetched user information
                        favModelFromLocal.setUser(userFromAPI);
                        mDBFavoriteAdapter.updateRecord(favModelFromLocal);
                        LogUtils.LOGI("UnknownUser", "UpdateUnknownUserTask local fav model != null -> update");
                    } else {
                        //create new
                        favModelFromLocal = new FavoriteModel(userFromAPI, null, ChannelType.Private_type.getType());
                        mDBFavoriteAdapter.insertFavorite(favModelFromLocal);
                        LogUtils.LOGI("UnknownUser", "UpdateUnknownUserTask local fav model == null -> create");
                    }

                    // A reload is requested whether the entry was updated or created.
                    needToReloadFavorite = true;
                } else {
                    LogUtils.LOGI("UnknownUser", "UpdateUnknownUserTask is not favorite -> dont update favorite");
                    needToReloadFavorite = false;
                }
            }

        } catch (Exception error) {
            // Failures are both logged and sent to exception reporting; no reload follows.
            LogUtils.LOGI("UnknownUser", "UpdateUnknownUserTask get user from api ex: " + error.toString());
            Utils.notifyException(error, "UpdateUnknownUserTask get user from api ex: " + error.toString());
            needToReloadFavorite = false;
        }

        return needToReloadFavorite;

    }

    @Override
    protected void onPostExecute(Boolean needToReloadFavorite) {
        super.onPostExecute(needToReloadFavorite);
        if (needToReloadFavorite) EventBus.getDefault().post(new UpdateFavoritesEvent());
    }
}
