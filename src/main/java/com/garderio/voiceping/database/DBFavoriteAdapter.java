/*
 * Keeps the favorites table in step with the favorite flags on channels and users. It wraps an
 * ORMLite DAO for FavoriteModel plus channel, user and record adapters. Inserting or deleting a
 * favorite first writes the matching flag to the linked Channel or User, then changes the favorite
 * row. The filtered listing reads every favorite, drops those whose name does not match, fills in
 * unread counts and unsent-message flags from the record adapter, and moves the default channel to
 * the front. Most database errors are caught, logged or reported, and turned into 0 or null.
 */
package com.garderio.voiceping.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;

import java.sql.SQLException;
import java.util.List;

public class DBFavoriteAdapter {

    private static final String TAG = DBFavoriteAdapter.class.getSimpleName();
    private DatabaseHelper db;
    /**
     * Keyed by a String id; getFilteredRecord compares this id with the default channel's composed
     * id.
     */
    private Dao<FavoriteModel, String> favoriteDao;
    private DBChannelAdapter dbChannelAdapter;
    private DBUserAdapter dbUserAdapter;
    private DBRecordAdapter dbRecordAdapter;

    /**
     * The helper must be obtained before the DAO is read from it. Each sub-adapter is built with
     * the same context and sets up its own helper access.
     */
    public DBFavoriteAdapter(Context context) {
        DatabaseManager manager = new DatabaseManager();
        //Initialize database helper first
        db = manager.getHelper(context);

        favoriteDao = db.getFavoriteDao();

        dbRecordAdapter = new DBRecordAdapter(context);
        dbUserAdapter = new DBUserAdapter(context);
        dbChannelAdapter = new DBChannelAdapter(context);
    }


    /**
     * Return number of favorite row inserted, or 0 if fail.
     *
     * @param favoriteModel
     */
    public int insertFavorite(FavoriteModel favoriteModel) {
        try {
            // Set the favorite setting in Channel and User object.
            if (favoriteModel.getType() == ChannelType.Group_type.getType()) { // Channel Case
                Channel channel = favoriteModel.getChannel();
                // The flag is written only when it is not already set, which avoids a needless
                // update.
                if (channel != null && !channel.isFavorite()) {
                    channel.setFavorite(true);
                    dbChannelAdapter.update(channel);
                }
            } else { // User case.
                User user = favoriteModel.getUser();
                if (user != null && !user.isFavorite()) {
                    user.setFavorite(true);
                    dbUserAdapter.update(user);
                }
            }

            Log.d(TAG, "insert favorite: " + favoriteModel.getName());
            // The flag write above happens before create, so it stays in place even when create
            // throws, for example on a duplicate id, and 0 is returned.
            return favoriteDao.create(favoriteModel);
        } catch (SQLException e) {
            VPLog.getInstance().logDefault(TAG, "Catch Exception: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Runs the inserts inside one SQLite transaction on the helper's writable database.
     */
    public void insertListFavorite(List<FavoriteModel> list) {
        Log.d(TAG, "insert list favorite");
        //Use the database to execute a batch of operations on
        final SQLiteDatabase db = this.db.getWritableDatabase();
        //Surround the multiple inserts with a single transaction
        db.beginTransaction();
        try {

            // insertFavorite swallows SQLException, so a failed row does not stop the loop. The
            // transaction is still marked successful. endTransaction in the finally block rolls
            // back only if an unchecked exception escapes.
            for (FavoriteModel fav : list) {
                insertFavorite(fav);
            }

            //At the end, mark the transaction as successful so that all the changes are committed
            db.setTransactionSuccessful();
        } finally {
            //end the transaction.
            db.endTransaction();
        }
    }

    /**
     * Return number of favorite row deleted, or 0 if fail.
     *
     * @param favoriteModel
     */
    public int deleteFavorite(FavoriteModel favoriteModel) {
        int rtn = 0;
        try {
            // Set the favorite setting in Channel and User object.
            if (favoriteModel.getType() == ChannelType.Group_type.getType()) { // Channel Case
                Channel channel = favoriteModel.getChannel();
                if (channel != null) {
                    // Unlike insert, the flag is cleared and written back unconditionally whenever
                    // the linked object is present.
                    channel.setFavorite(false);
                    dbChannelAdapter.update(channel);
                }
            } else { // User case.
                User user = favoriteModel.getUser();
                if (user != null) {
                    user.setFavorite(false);
                    dbUserAdapter.update(user);
                }
            }

            // Returns the number of rows removed, which is 0 when no favorite has this id.
            rtn = favoriteDao.deleteById(favoriteModel.getId());
        } catch (SQLException e) {
            Utils.notifyException(e, "DBFavoriteAdapter deleteFavorite SQLException: " + e.toString() + " with message: " + e.getMessage());
        }

        return rtn;
    }

    /**
     * Looks up a Favorite by FavoriteId.
     *
     * @param objFavorite favorite whose FavoriteId is looked up.
     * @return a FavoriteModel obj, or null if no such favorite exists
     */
    public FavoriteModel findFavoriteById(FavoriteModel objFavorite) {
        FavoriteModel result = null;
        try {
            // A null argument throws here and is caught below, so the method returns null.
            result = favoriteDao.queryForId(objFavorite.getId());
        } catch (Exception e) {
            Utils.notifyException(e, "DBFavoriteAdapter findFavoriteById SQLException: " + e.toString() + " with message: " + e.getMessage());
        }

        return result;
    }

    public FavoriteModel findFavoriteById(String objFavoriteId) {
        FavoriteModel result = null;
        try {
            result = favoriteDao.queryForId(objFavoriteId);
        } catch (Exception e) {
            Utils.notifyException(e, "DBFavoriteAdapter findFavoriteById Exception: " + e.toString() + " with message: " + e.getMessage());
        }

        return result;
    }

    public List<FavoriteModel> getFilteredRecord(String filter) {
        List<FavoriteModel> result = null;
        try {
            // Query favorite table
            result = favoriteDao.queryForAll();

            // Do the filtering
            for (int i = 0; i < result.size(); ) {
                FavoriteModel favoriteModel = result.get(i);
                String name = "";
                // Entries with neither a user nor a channel are always dropped, whatever the
                // filter.
                if (favoriteModel.getUser() == null && favoriteModel.getChannel() == null) {
                    result.remove(favoriteModel);
                    continue;
                }
                else if (favoriteModel.getType()== ChannelType.Private_type.getType())
                    name = favoriteModel.getUser().getDisplayName();
                else if (favoriteModel.getType() == ChannelType.Group_type.getType())
                    name = favoriteModel.getChannel().getName();

                // The match is case-insensitive. A type that is neither private nor group leaves
                // name as "". Since "" contains only the empty string, such entries survive only
                // an empty filter.
                if (name.toLowerCase().contains(filter.toLowerCase()))
                    i++;
                else
                    result.remove(favoriteModel);
            }

            for(FavoriteModel favoriteModel : result){

                // The unread count is the size of the unread list, and 0 when that list is null or
                // empty. These values are set on the objects only and are not saved.
                List<RecordModel> recordModelList = dbRecordAdapter.getUnreadList(favoriteModel.getDestinationId(), favoriteModel.getType());
                if(recordModelList != null && !recordModelList.isEmpty() ){
                    favoriteModel.setUnReadCount(recordModelList.size());
                }else
                    favoriteModel.setUnReadCount(0);

                boolean hasUnsendMsg = dbRecordAdapter.hasUnsendMessage(favoriteModel.getType(), favoriteModel.getDestinationId());
                favoriteModel.setHasUnsendMessage(hasUnsendMsg);
            }

            // Bump the default channel in this list to the top
            String defaultChannelComposedId = UserDataHelper.getDefaultChannelComposedId();
            // The other entries keep their order. If no favorite has the default id, the list is
            // returned unchanged.
            if (defaultChannelComposedId != null && !defaultChannelComposedId.isEmpty()) {
                FavoriteModel needToChange = null;
                for (FavoriteModel m : result) {
                    if (defaultChannelComposedId.equals(m.getId())) {
                        needToChange = m;
                        break;
                    }
                }

                if (needToChange != null) {
                    result.remove(needToChange);
                    result.add(0, needToChange);
                }

            }

        } catch (SQLException e) {
            // Only SQLException is caught here. A null filter would throw past this handler.
            Utils.notifyException(e, "DBFavoriteAdapter getChannelsWithUsers SQLException: " + e.toString() + " with message: " + e.getMessage());

            result = null;
        }

        return result;

    }

    /**
     * An empty filter keeps every favorite that has a user or channel, since every name contains
     * "". What remains is then reordered to put the default channel first.
     */
    public List<FavoriteModel> getOrderedRecord() {
        return getFilteredRecord("");
    }

    public List<FavoriteModel> getAllRecord() {
        List<FavoriteModel> result = null;
        try {
            result = favoriteDao.queryForAll();

        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "Error retrieving all record. Error:" + e.getMessage());
            result = null;
        }
        return result;
    }

    public int updateRecord(FavoriteModel favoriteModel) {
        int rtn = 0;
        try {
            rtn = favoriteDao.update(favoriteModel);

        } catch (SQLException e) {
            Utils.notifyException(e, "DBFavoriteAdapter updateRecord SQLException: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * Loads every favorite and deletes the grid-enabled ones one at a time. A failure part-way
     * through leaves the earlier deletions in place.
     */
    public void deleteAllGrid() {
        try {
            List<FavoriteModel> result = null;

            result = favoriteDao.queryForAll();

            for(FavoriteModel favoriteModel : result) {
                if(favoriteModel.isGridEnabled()) {
                    favoriteDao.delete(favoriteModel);
                }
            }

        } catch (SQLException e) {
            Utils.notifyException(e, "DBFavoriteAdapter deleteAll SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
    }

    public void deleteAll() {
        try {
            List<FavoriteModel> result = favoriteDao.queryForAll();
            favoriteDao.delete(result);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBFavoriteAdapter deleteAll SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
    }

    public FavoriteModel updateUnreadCount(FavoriteModel favorite) {
        // The long count is narrowed to int. The value is set only on the passed object;
        // updateRecord must be called to store it.
        long unReadCount = dbRecordAdapter.getUnreadCount(favorite.getDestinationId(), favorite.getType());
        favorite.setUnReadCount((int) unReadCount);

        LogUtils.LOGV(TAG, "UnreadCount:" + unReadCount);
        return favorite;
    }

    /**
     * Returns null rather than an empty list if the query fails.
     */
    public List<FavoriteModel> getListOfNotIdleModel() {
        List<FavoriteModel> list = null;
        try {
            QueryBuilder<FavoriteModel, String> queryBuilder = favoriteDao.queryBuilder();
            Where<FavoriteModel, String> where = queryBuilder.where();
            // 0 is the idle state
            where.ne("currentFavoriteState", 0);
            list = favoriteDao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            LogUtils.LOGI("DBFavorite", "DBFavoriteAdapter getListOfNotIdleModel ex: " + e.toString() + " with message: " + e.getMessage());
        } catch (Exception e) {
            LogUtils.LOGI("DBFavorite", "DBFavoriteAdapter getListOfNotIdleModel ex: " + e.toString() + " with message: " + e.getMessage());
        }
        return list;
    }

    /**
     * Returns true only for a favorite whose user still exists, as looked up through the passed
     * adapter. Channel favorites, which have no user, return false.
     */
    public boolean keepOnFavorite(FavoriteModel fav, DBUserAdapter userAdapter) {
        if (fav != null) {
            User u = fav.getUser();
            if (u != null) {
                int id = u.getId();
                User user = userAdapter.getUserbyId(id);
                if (user != null) {
                    return true;
                }
            }
        }
        return false;

    }

}
