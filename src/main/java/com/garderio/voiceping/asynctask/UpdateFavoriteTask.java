/*
 * Marks a contact or a channel as a favorite in the local database, fetching it from the server
 * when the favorite model lacks the object. Only the first argument is used. doInBackground
 * branches on Private_type versus every other type, which it treats as a channel, and returns
 * whether the favorites list must be reloaded; onPostExecute posts UpdateFavoritesEvent only when
 * that is true. insertOrUpdateFavoriteModel upserts the favorite row keyed by the model id.
 */
package com.garderio.voiceping.asynctask;

import android.os.AsyncTask;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.UnauthorizedEvent;
import com.garderio.voiceping.event.UpdateFavoritesEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class UpdateFavoriteTask extends AsyncTask<FavoriteModel, Void, Boolean> {

    private static final String TAG = UpdateFavoriteTask.class.getSimpleName();
    /**
     * Built at construction, so the task must be created after the application instance exists.
     */
    private DBFavoriteAdapter mDBFavoriteAdapter = new DBFavoriteAdapter(
            VoiceOverApplication.getInstance());
    private DBUserAdapter mDBUserAdapter = new DBUserAdapter(VoiceOverApplication.getInstance());

    @Override
    protected Boolean doInBackground(FavoriteModel... favoriteModels) {

        // A reload is requested only when a user or channel is newly fetched and stored; a plain
        // update of an object already in the model leaves this false.
        boolean isNeedReload = false;

        FavoriteModel model = favoriteModels[0];
        if (model.getType() == ChannelType.Private_type.getType()) {
            if (model.getUser() == null) {
                //Insert
                isNeedReload = true;
                try {
                    VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager getUserById is called by UpdateFavoriteTask, on favoriteModel.getUser() == null");
                    // A network call on the background thread; receiverId identifies whom to fetch
                    // when the model has no user.
                    User user = JobManager.getInstance().getUserById(model.getReceiverId());
                    if (user == null && model.getUser() == null) return false;
                    if (user != null) {
                        user.setFavorite(true);
                        // showContact follows whether the fetched user is in the same company as
                        // the logged-in user.
                        user.setShowContact(Utils.isTheSameCompany(user, UserDataHelper.getUser()));
                        mDBUserAdapter.insertRecord(user);
                        model.setUser(user);
                    }
                    else {
                        model.getUser().setFavorite(true);
                        mDBUserAdapter.update(model.getUser());
                    }
                    // Here the favorite is inserted directly, without the lookup that
                    // insertOrUpdateFavoriteModel does.
                    mDBFavoriteAdapter.insertFavorite(model);
                } catch (RetrofitError error) {
                    VPLog.getInstance().logDefault(TAG, "401 Unauthorized while updating favorite task: insert favorite");
                    Utils.showDebugToast(VoiceOverApplication.getContext(), "401: updating favorite task: insert");
                    // Only a 401 posts UnauthorizedEvent(false) and returns false; other Retrofit
                    // errors fall through to return the reload flag already set to true.
                    if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                        EventBus.getDefault().post(new UnauthorizedEvent(false));
                        return false;
                    }
                }
            } else {
                //Just Update
                User user = model.getUser();
                // A user with no username is refreshed from the server. On failure the exception
                // is reported and the model's own copy is used.
                if (Utils.isTextEmpty(user.getUsername())) {
                    try {
                        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager getUserById is called by UpdateFavoriteTask, on Utils.isTextEmpty(userFromFavoriteModel.getUsername())");
                        User freshUser = JobManager.getInstance().getUserById(user.getId());
                        if (freshUser != null) {
                            freshUser.setFavorite(true);
                            freshUser.setShowContact(Utils.isTheSameCompany(freshUser, UserDataHelper.getUser()));
                            mDBUserAdapter.insertRecord(freshUser);
                            model.setUser(freshUser);
                            isNeedReload = true;
                        }
                    } catch (Exception e) {
                        Utils.notifyException(e, "UpdateFavoriteTask error when get user data from api: " + e.toString());
                    }
                }

                // Keeps local state the model copy may lack: a stored showContact of true wins
                // over false, and the status is always taken from the database.
                User oldUser = mDBUserAdapter.getUserbyId(model.getUser().getId());
                if (oldUser != null) {
                    if (oldUser.isShowContact()) model.getUser().setShowContact(true);
                    model.getUser().setStatus(oldUser.getStatus());
                }

                model.getUser().setFavorite(true);
                mDBUserAdapter.update(model.getUser());
                insertOrUpdateFavoriteModel(model);
            }
        } else {
            // Every type other than Private_type takes this channel path.
            DBChannelAdapter dbChannelAdapter = new DBChannelAdapter(VoiceOverApplication.getInstance());
            if (model.getChannel() == null) {
                //Insert
                isNeedReload = true;
                try {
                    Channel channel = JobManager.getInstance().getChannelById(model.getReceiverId());
                    // A missing channel returns false, so no reload event is posted.
                    if (channel == null) return false;
                    channel.setFavorite(true);
                    dbChannelAdapter.inserRecord(channel);
                    model.setChannel(channel);
                    insertOrUpdateFavoriteModel(model);
                } catch (RetrofitError error) {
                    VPLog.getInstance().logDefault(TAG, "401 Unauthorized while updating favorite task: insert or update");
                    Utils.showDebugToast(VoiceOverApplication.getContext(), "401: updating favorite task: insert and update");
                    if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                        EventBus.getDefault().post(new UnauthorizedEvent(false));
                        return false;
                    }
                }
            } else {
                //Just Update
                model.getChannel().setFavorite(true);
                dbChannelAdapter.update(model.getChannel());
                insertOrUpdateFavoriteModel(model);
            }
        }

        return isNeedReload;
    }

    @Override
    protected void onPostExecute(Boolean isNeedReload) {
        if (isNeedReload)
            EventBus.getDefault().post(new UpdateFavoritesEvent());
    }

    /**
     * Looks the favorite up by the model's id. If a row exists, only its user and channel
     * references are replaced and its other stored fields stay as they were; otherwise the model
     * is inserted.
     */
    private void insertOrUpdateFavoriteModel(FavoriteModel model) {
        FavoriteModel favModelFromDB = mDBFavoriteAdapter.findFavoriteById(model.getId());

        if (favModelFromDB == null) {
            mDBFavoriteAdapter.insertFavorite(model);
        } else {
            favModelFromDB.setUser(model.getUser());
            favModelFromDB.setChannel(model.getChannel());

            mDBFavoriteAdapter.updateRecord(favModelFromDB);
        }
    }
}
