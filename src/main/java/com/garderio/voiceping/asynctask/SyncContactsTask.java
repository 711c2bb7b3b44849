/*
 * Writes a freshly fetched channel list and user list into the local database in the background,
 * then broadcasts the results on the EventBus. doInBackground works in a fixed order: it prunes
 * stored users, inserts the new users, reconciles channels and their favorites, cleans the recent
 * list, and refreshes the saved self profile. Only then does it read back the channels with their
 * users and the contact list. The "finish_sync_contacts" flag stays false for the whole run and is
 * set true in onPostExecute, so other code can tell a sync is in progress. onPostExecute runs on
 * the main thread and can also start offline message downloads and location tracking.
 */
package com.garderio.voiceping.asynctask;

import android.os.AsyncTask;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBRecentUserAdapter;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.GetChannelsEvent;
import com.garderio.voiceping.event.GetContactsEvent;
import com.garderio.voiceping.event.UpdateFavoritesEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.locationtracking.LocationTrackingManager;
import com.garderio.voiceping.locationtracking.LocationUtil;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecentUserModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.vp.VoiceProcessorState;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SyncContactsTask extends AsyncTask<Void, Void, List<Channel>> {

    private static final String TAG = SyncContactsTask.class.getSimpleName();
    private DBChannelAdapter dbChannelAdapter;
    private DBFavoriteAdapter dbFavoriteAdapter;
    private DBRecordAdapter dbRecordAdapter;
    private DBUserAdapter dbUserAdapter;
    /**
     * Supplied by the caller and treated as the new truth for this sync. channels must be non-null
     * because syncChannels iterates it without a check, while syncSelf tolerates a null users
     * list.
     */
    List<Channel> channels;
    List<User> users;
    /**
     * Filled at the end of doInBackground and read in onPostExecute; AsyncTask runs the two in
     * that order, so the list is ready before the event is posted.
     */
    private List<User> contacts;

    public SyncContactsTask(List<Channel> channels, List<User> users){
        this.channels = channels;
        this.users = users;
    }

    @Override
    protected List<Channel> doInBackground(Void... args) {
        VPLog.getInstance().logDefault(TAG, "Start Syncing Channel");
        // Cleared first so readers see the sync as unfinished until onPostExecute sets it back.
        // UpdateUserTask uses the same key.
        Remember.putBoolean("finish_sync_contacts", false);


        dbChannelAdapter = new DBChannelAdapter(VoiceOverApplication.getContext());
        dbFavoriteAdapter = new DBFavoriteAdapter(VoiceOverApplication.getContext());
        dbRecordAdapter = new DBRecordAdapter(VoiceOverApplication.getContext());
        dbUserAdapter = new DBUserAdapter(VoiceOverApplication.getContext());

        // Drops stored users that are neither grid nor favorite before the new list is inserted,
        // so users gone from the server list disappear unless one of those flags keeps them.
        dbUserAdapter.deleteNonGridNonFavorite();

        // A pending clear-favorite request is consumed once: favorites are deleted and the flag is
        // reset so later syncs keep them.
        if (UserDataHelper.isClearFavorite()) {
            dbUserAdapter.deleteFavorite();
            UserDataHelper.setClearFavorite(false);
        }

        // Must run before syncRecentUsers, which checks recent entries against dbUserAdapter and
        // so needs the user table already updated.
        dbUserAdapter.insertRecordsWithCompanyFlag(users);

        syncChannels();

        // The recent-list cleanup is skipped on first login.
        if (!UserDataHelper.isFirstLogin()) {
            syncRecentUsers();
        }


        syncSelf();

        // Set from the whole synced list: true as soon as any user has a privilege other than
        // "user".
        UserDataHelper.setPaidUser(isPaidUser());
        contacts = dbUserAdapter.getContactUser();

        // This list, with users attached, is what onPostExecute receives and posts in
        // GetChannelsEvent.
        return dbChannelAdapter.getChannelsWithUsers();
    }

    @Override
    protected void onProgressUpdate(Void... args) {
    }

    @Override
    protected void onPostExecute(List<Channel> channels) {
        VPLog.getInstance().logDefault(TAG, "Finish Syncing Channel");
        // Set before the events are posted, so subscribers reacting to them already see the sync
        // as finished.
        Remember.putBoolean("finish_sync_contacts", true);

        EventBus.getDefault().post(new GetChannelsEvent(EventStatus.SUCCEED, channels));
        EventBus.getDefault().post(new UpdateFavoritesEvent());
        EventBus.getDefault().post(new GetContactsEvent(EventStatus.SUCCEED, contacts));

        // A one-time step after login: the flag is reset below, so later syncs do not download
        // offline messages again.
        if (UserDataHelper.isFirstConnectAfterLoggingIn()) {
            VPLog.getInstance().logDefault(TAG, "AW_OfflineMessage isFirstConnectAfterLoggingIn, and fetching all of offline group messages");

            if (VoiceOverApplication.getBooleanResource(R.bool.enable_download_offline_message)) {
                //download offline message for each group
                Utils.runOnDefaultBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the stored channels on a background thread, which is the list
                        // after this sync's inserts and deletes.
                        DBChannelAdapter dbChannelAdapter = new DBChannelAdapter(VoiceOverApplication.getInstance());
                        List<Channel> channels = dbChannelAdapter.getChannels();

                        //iterate every single channel, and fetch offline message
                        for (Channel eachChannel : channels) {
                            // Each channel gets its own task on THREAD_POOL_EXECUTOR, so the
                            // per-channel fetches can run in parallel.
                            DownloadOfflineChannelMessageTask.getInstanceToFetchMessageOfSingleChannel(false, eachChannel.getId())
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        }
                    }
                });
            }

            UserDataHelper.setIsFirstConnectAfterLoggingIn(false);
        }

        Utils.showToast(VoiceOverApplication.getInstance().getApplicationContext(), R.string.sync_channel_finished);

        //remember when channels were last synced
        UserDataHelper.setLastChannelUpdatedTime(System.currentTimeMillis());

        //location tracking
        if (LocationUtil.isEnabled()) {
            LocationTrackingManager.getInstance().initIfNeeded();
        }

    }

    /**
     * Decides whether every new channel becomes a favorite, stores the channels, then removes
     * stored channels that are missing from the new list. All channels become favorites when
     * nothing was stored before. They also do when "reset_button" is set and at least one channel
     * has fewer than 5 users, contains self by display name, or contains a user whose privilege
     * isn't "user". For example, with reset on, a single channel of 3 users makes every channel a
     * favorite.
     */
    private void syncChannels() {
        List<Channel> oldChannels = dbChannelAdapter.getChannels();
        Boolean isInsertFavorite = false;

        // On a first sync the favorite flag is also set on each Channel object, so the inserted
        // channel rows carry it.
        if (oldChannels == null || oldChannels.isEmpty()) {
            isInsertFavorite = true;
            for (Channel channel : channels) {
                channel.setFavorite(true);
            }
        }

        if (Remember.getBoolean("reset_button", false)) {
            for (Channel channel : channels) {
                VPLog.getInstance().logDefault(TAG, "channel name: " + channel.getName());
                // continue skips the member scan because the decision for this channel is already
                // made.
                if (channel.getUsers().size() < 5) { // Channel has less than 5 users joined
                    isInsertFavorite = true;
                    continue;
                }

                for (User user : channel.getUsers()) {
                    // Self is matched by display name, case-insensitively, not by id.
                    if (user.getDisplayName().equalsIgnoreCase(UserDataHelper.getUser().getDisplayName())) { // Self is in the channel
                        isInsertFavorite = true;
                        break;
                    }

                    if (isAdmin(user)) { // there is an admin user in the channel
                        isInsertFavorite = true;
                        break;
                    }

                }
            }
        }

        VPLog.getInstance().logDefault(TAG, "is insert favorite: " + isInsertFavorite);

        dbChannelAdapter.inserRecords(channels);

        if (isInsertFavorite) {
            for (Channel channel : channels) {
                FavoriteModel model = new FavoriteModel(null, channel, ChannelType.Group_type.getType());
                dbFavoriteAdapter.insertFavorite(model);
                // Only on first login or after joining a channel, the channel whose name equals
                // the company becomes the push-to-talk target.
                if ((UserDataHelper.isFirstLogin() || UserDataHelper.isFromJoinChannel()) && channel.getName().equals(UserDataHelper.getCompany())) {
                    VoiceProcessorState.getInstance().setPTTTarget(channel.getId(), ChannelType.Group_type.getType());
                }
            }
        }

        // A null old list means there is nothing to delete; an empty list falls through and the
        // loop does nothing.
        if (oldChannels == null) {
            return;
        }

        for (Channel cn : oldChannels) {
            // contains relies on Channel.equals to match stored channels against the new ones.
            if (channels.contains(cn) || (cn != null && cn.getId() < 0)) {
                //Keep channels still in the new list and those with a negative id
                continue;
            }

            //Delete Favorite
            FavoriteModel model = new FavoriteModel(null, cn, ChannelType.Group_type.getType());
            // Removes the favorite, the group conversation records and then the channel row for a
            // channel no longer on the server list.
            dbFavoriteAdapter.deleteFavorite(model);
            //Delete Record
            dbRecordAdapter.clearConversation(cn.getId(), ChannelType.Group_type.getType());
            dbChannelAdapter.deleteChannel(cn);
        }
    }

    /**
     * Deletes private (non-group) recent entries whose user has a non-negative id and that
     * keepOnRecent rejects against the freshly updated user table. Group entries, entries with no
     * user and entries with a negative user id are kept.
     */
    private void syncRecentUsers() {
        DBRecentUserAdapter dbRecentUserAdapter = new DBRecentUserAdapter(VoiceOverApplication.getContext());
        //Clean RecentUserModel Data
        List<RecentUserModel> recentUserModelList = dbRecentUserAdapter.getListRecent();

        List<RecentUserModel> deletedList;

        if (recentUserModelList != null) {
            deletedList = new ArrayList<RecentUserModel>();
            for (RecentUserModel model : recentUserModelList) {
                if (model.getType() != ChannelType.Group_type.getType() && model.getUser() != null
                        && model.getUser().getId() >= 0 && model.getUser().getId() >= 0
                        && !dbRecentUserAdapter.keepOnRecent(model, dbUserAdapter)) {
                    deletedList.add(model);
                }
            }

            // Deletes in one batch after the scan, so the list being iterated is never changed
            // mid-loop.
            dbRecentUserAdapter.delete(deletedList);

        }

    }

    /**
     * Copies name, email, phone and company from the synced entry with the same id into the saved
     * self and persists it. It stops at the first match; with no match, or no saved self, nothing
     * changes.
     */
    private void syncSelf() {
        if (users == null) {
            return;
        }

        User self = UserDataHelper.getUser();

        if (self == null) {
            return;
        }

        for (User user : users) {
            if (user == null) {
                continue;
            }
            if (user.getId() == self.getId()) { //update self info from the synced list
                self.setFullName(user.getFullName());
                self.setEmail(user.getEmail());
                self.setPhone(user.getPhone());
                self.setCompany(user.getCompany());

                UserDataHelper.saveUser(self);

                break;
            }

        }


    }


    /**
     * Returns true on the first user whose lowercased privilege differs from "user"; for example,
     * "Admin" gives true, while a list of only "User" gives false.
     */
    private boolean isPaidUser() {
        for (User user : users) {
            if (!user.getPrivilege().toLowerCase().equals("user")) return true;
        }
        return false;
    }

    /**
     * Uses the same test for one user, so here "admin" means any privilege other than "user".
     */
    private boolean isAdmin(User user) {
        return (!user.getPrivilege().toLowerCase().equals("user"));
    }
}
