package com.garderio.voiceping.database;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.model.UserChannel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * It connects with SQLite database to perform Channel related DB actions: Insert, update,
 * delete and query.
 */

public class DBChannelAdapter {

    /**
     * Each adapter builds its own DatabaseManager helper and its own DBUserAdapter in the
     * constructor.
     */
    private static final String TAG = DBChannelAdapter.class.getSimpleName();
    private DatabaseHelper db;

    private DBUserAdapter userAdapter;
    private Dao<Channel, Integer> channelDao;
    private Dao<UserChannel, Integer> userChannelsDao;

    public DBChannelAdapter(Context context) {
        DatabaseManager manager = new DatabaseManager();
        db = manager.getHelper(context);
        channelDao = db.getChannelDao();
        userChannelsDao = db.getUserChannelsDao();
        userAdapter = new DBUserAdapter(context);
    }

    /**
     * It inserts new Channel object to table in the DB
     *
     * @param channel
     * @return new Channel object just inserted, or null if there is exception
     */
    public Channel inserRecord(Channel channel) {
        // Returns the same object that was passed in, or null if any step throws. Steps already
        // written stay in the database after a later step fails.
        Channel rtn = null;
        try {
            // We need to get the favorite status from the local channel list first.
            Channel oldChannel = getChannelById(channel.getId());
            if (oldChannel != null) {
                channel.setFavorite(oldChannel.isFavorite());
            }

            channelDao.createOrUpdate(channel);
            // Users must be written before the relation rows, because insertRelationModel links
            // only users that getUserbyId can find.
            userAdapter.insertRecordsWithoutStatus(channel.getUsers());

            //In this channel, there is a list of users,
            //We should add them in the UserChannel list
            insertRelationModel(channel);
            rtn = channel;
            Log.d(TAG, "insert channel record");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.LOGE(TAG, "insert channel fail");
            Utils.notifyException(e, "DBChannelAdapter insertRecord Exception: " + e.toString() + " with message: " + e.getMessage());
        }
        return rtn;
    }

    /**
     * Writes one UserChannel row per user of the channel. A failed write for one user is reported
     * and the loop goes on with the next user. Existing links are not removed here.
     */
    private void insertRelationModel(Channel channel) {
        UserChannel userChannel = null;
        for (User user : channel.getUsers()) {
            userChannel = new UserChannel();
            userChannel.channel = channel;
            userChannel.user = user;

            // A user missing from the user table gets no link, so a failed user insert leaves that
            // member out of the channel.
            if (userAdapter.getUserbyId(user.getId()) != null) {
                try {
                    Log.d(TAG, "insert relation model");
                    userChannelsDao.createOrUpdate(userChannel);
                }catch (SQLException e){
                    Log.d(TAG, "insert relation model fails");
                    //need to catch the exception when doing the sequential insert
                    Utils.notifyException(e, "DBChannelAdapter insertRelationModel SQLException: " + e.toString() + " with message: " + e.getMessage());
                }
            }
        }
    }

    /**
     * It inserts list of Channel objects to table in the DB
     *
     * @param channelList a list of Channel objects.
     */
    public void inserRecords(List<Channel> channelList) {
        // Replaces every channel-user link. Channel rows that are absent from the list are not
        // deleted and keep no links. Each channel is inserted on its own, so one failure does not
        // stop the rest.
        try {
            // To refresh all the channels, we need to delete all the channel-user relations first.
            Log.d(TAG, "deleting all channels. Prepare to insert.");
            // Clearing all links first stops members who left a channel from staying attached to
            // it. If the delete fails, the inserts still run on top of the old links.
            List<UserChannel> userChannels = userChannelsDao.queryForAll();
            userChannelsDao.delete(userChannels);
        } catch (SQLException e) {
            e.printStackTrace();
            Utils.notifyException(e, "DBChannelAdapter insertRecords SQLException: " + e.toString() + " with message: " + e.getMessage());

            if(VoiceOverApplication.getContext().getResources().getBoolean(R.bool.enable_crashlytics_log)) {
                Crashlytics.logException(e);
            }
        }

        for (Channel channel :
                channelList) {
            Log.d(TAG, "insert channel record one by one");
            inserRecord(channel);
        }
    }


    /**
     * Looks up a Channel by ChannelId.
     *
     * @param id ChannelId associated with a record.
     * @return the Channel object containing such ChannelId, or null, if no such Channel can found.
     */
    public Channel getChannelWithUsersById(int id) {
        // Returns null both for an unknown id and for a query error.
        Channel result = null;
        try {
            result = channelDao.queryForId(id);
            if (result != null) {
                result.setUsers(lookupUsersForChannel(result));
            }
        } catch (SQLException e) {
            result = null;
        }
        return result;
    }


    /**
     * Users are not loaded. Returns null for an unknown id or on error.
     */
    public Channel getChannelById(int id) {
        Channel result = null;
        try {
            result = channelDao.queryForId(id);
        } catch (SQLException e) {
            VPLog.getInstance().logDefault(TAG, "Exception is: " + e.getMessage());
            if(VoiceOverApplication.getContext().getResources().getBoolean(R.bool.enable_crashlytics_log)) {
                Crashlytics.logException(e);
            }
        }
        return result;
    }

    public Channel getChannelByGridId(String gridId){
        Channel channel = null;
        try
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("_grid_id", gridId);
            List<Channel> channelList =channelDao.queryForFieldValues(map);
            // If several rows share the grid id, the first one returned is used. Returns null when
            // nothing matches or the query fails.
            channel = !(channelList == null || channelList.isEmpty()) ? channelList.get(0) : null;

        }catch (Exception e){
            Utils.notifyException(e, "DBChannelAdapter getChannelByGridId Exception: " + e.toString() + " with message: " + e.getMessage());
        }
        return channel;
    }

    public boolean isGridChannel(String gridId)
    {
        // A query error also gives false.
        return getChannelByGridId(gridId) != null;
    }


    /**
     * Looks up a list of Channel having users joining the Channel
     *
     * @return with a list of channel and users.
     */
    public List<Channel> getChannelsWithUsers() {
        // Returns null, not an empty list, on error.
        List<Channel> result = null;
        try {
            result = channelDao.queryForAll();

            for (Channel channel : result) {
                channel.setUsers(lookupUsersForChannel(channel));
            }

            // Sorting is skipped for 0 or 1 channels, since there is nothing to order.
            if(result.size()>1)
                Collections.sort(result, Utils.getChannelComparator());

        } catch (SQLException e) {
            Utils.notifyException(e, "DBChannelAdapter getChannelsWithUsers SQLException: " + e.toString() + " with message: " + e.getMessage());

            if(VoiceOverApplication.getContext().getResources().getBoolean(R.bool.enable_crashlytics_log)) {
                Crashlytics.logException(e);
            }
            result = null;
        }

        return result;

    }

    public List<Channel> getChannelsWithGridId(){
        QueryBuilder<Channel, Integer> queryBuilder = channelDao.queryBuilder();
        List<Channel> result;

        try {
            queryBuilder.where().isNotNull("_grid_id");
            result = channelDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            // Unlike getChannels, an error here yields an empty list instead of null.
            result = new ArrayList<>();
        }
        return result;
    }

    public List<Channel> getChannels(){
        List<Channel> result;

        try {

            result = channelDao.queryForAll();
        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "getChannels error:"+e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * Looks up a list of User joining a Channel object
     *
     * @return the users joining the channel.
     */
    private List<User> lookupUsersForChannel(Channel channel) throws SQLException {
        // getUserbyId can return null (insertRelationModel checks for it). No such check is made
        // here, so the list may hold null entries.
        List<UserChannel> userChannels = userChannelsDao.queryForEq("channel_id", channel);

        List<User> rtn = new ArrayList<>();

        for (UserChannel userChannel : userChannels) {
            rtn.add(userAdapter.getUserbyId(userChannel.user.getId()));
        }

        return rtn;
    }

    /**
     * It updates a channel Obj in the DB
     *
     * @param update updated version of a channel to update DB table with
     * @return number of rows updated, or 0 if there is exception
     */
    public int update(Channel update) {
        // 0 is returned both when no row matched and when the update threw.
        int result = 0;
        try {
            result = channelDao.update(update);
        } catch (Exception e) {
            Utils.notifyException(e, "DBChannelAdapter update Exception: " + e.toString() + " with message: " + e.getMessage());
        }
        return result;
    }

    /**
     * It deletes all record in the table associated with the Channel Obj.
     */
    public void deleteAll() {
        try {
            // Only channel rows are removed. UserChannel links are left in place.
            List<Channel> result = channelDao.queryForAll();
            channelDao.delete(result);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBChannelAdapter deleteAll SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
    }

    public void deleteAllGrid() {
        // Every channel with a negative channel_id is removed; ids of 0 and above are kept.
        int gridChannelId = 0;
        try
        {
            QueryBuilder<Channel, Integer> queryBuilder = channelDao.queryBuilder();
            queryBuilder.where().lt("channel_id", gridChannelId);

            List<Channel> result = channelDao.query(queryBuilder.prepare());

            channelDao.delete(result);
        }
        catch (SQLException e)
        {
            VPLog.getInstance().logDefault(TAG,"deleteGridChannel Exception: " + e.toString() + " with message: " + e.getMessage());
        }
    }

    public void deleteChannel(Channel channel) {
        try {
            channelDao.delete(channel);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBChannelAdapter deleteChannel SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
    }

    public void updateRelation(Channel dbchannel) {
        try {

            // If the delete throws, the re-insert is skipped and the old links stay. A channel
            // whose user list is empty ends up with no links.
            List<UserChannel> existingUSerChannelList = userChannelsDao.queryForEq("channel_id", dbchannel);
            userChannelsDao.delete(existingUSerChannelList);
            insertRelationModel(dbchannel);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBChannelAdapter updateRelation SQLException: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
