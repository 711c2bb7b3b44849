/*
 * Stores and queries message records (RecordModel) through an ORMLite DAO, reached through a
 * lazily created singleton. Most reads build a QueryBuilder whose filter depends on whether the
 * target is a group channel, another user or the signed-in user, and most filters leave out hidden
 * rows. When a query fails, the exception is reported through Utils.notifyException and the method
 * returns null, 0 or false. Writes change the send and receive step fields and read flags, delete
 * records together with their files, and post UNREAD_CHANGE events through VoicePingProcessor.
 * Bulk deletes run oldest first in batches of ten, reusing one builder whose limit is reset before
 * each batch.
 */
package com.garderio.voiceping.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.FileUtils;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecentUserModel;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.vp.VoicePingProcessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBRecordAdapter {

    /**
     * Passed as the count to getListAlertMessage to skip the row limit, as clearPageMessage does;
     * any other value becomes the limit.
     */
    public static final int UNLIMITED_COUNT = -1;
    public static final String TAG = "DBRecordAdapter";
    private static DBRecordAdapter sInstance;

    /**
     * Creates the adapter once, from the application context, and returns that same instance on
     * every later call.
     */
    public static DBRecordAdapter getInstance() {
        if (null == sInstance) {
            sInstance = new DBRecordAdapter(VoiceOverApplication.getContext());
        }

        return sInstance ;
    }

    private DatabaseHelper db ;
    private Dao<RecordModel, String> recordDao ;

    /**
     * Gets a DatabaseHelper from a new DatabaseManager and keeps only its record DAO, which every
     * method below uses.
     */
    public DBRecordAdapter(Context context) {
        DatabaseManager dbManager = new DatabaseManager();
        db = dbManager.getHelper(context);
        recordDao = db.getRecordDao();
    }

    /**
     * Returns the number of rows created, as reported by ORMLite, or 0 when the insert throws; the
     * error is reported, not rethrown.
     */
    public int insertRecord(RecordModel recordModel) {
        int code = 0;
        try {
            code = recordDao.create(recordModel);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter insertRecord SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return code;
    }

    /**
     * Returns null when no user is signed in, because the private branch of the query builder
     * reads the current user's id. It also returns null when the query fails. Otherwise the rows
     * come back oldest first.
     */
    public List<RecordModel> getlistRecord(int userID, int type) {
        List<RecordModel> listRecord = null ;
        if (UserDataHelper.getUser() != null) {
            try {
                QueryBuilder<RecordModel, String> queryBuilder = getQueryBuilderForListRecord(userID, type);
                listRecord = recordDao.query(queryBuilder.prepare());
            } catch (Exception e) {
                Utils.notifyException(e, "DBRecordAdapter getlistRecord Exception: " + e.toString() + " with message: " + e.getMessage());
            }

        }
        return listRecord ;
    }

    /**
     * Runs the filter built by getUnreadQuery and returns the matching rows, or null on any
     * exception.
     */
    public List<RecordModel> getUnreadList(int targetId, int type) {
        List<RecordModel> records = null ;
        try {
            QueryBuilder<RecordModel, String> queryBuilder = getUnreadQuery(targetId, type);
            records = recordDao.query(queryBuilder.prepare());
        } catch (Exception e) {
            Utils.notifyException(e, "DBRecordAdapter getUnreadList SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return  records ;
    }

    /**
     * Builds the unread filter shared by getUnreadList and getUnreadCount. It returns null when
     * the DAO throws while the clauses are being built, so callers must handle a null builder. In
     * ORMLite each eq, ne and gt call pushes a clause and each and or or call pops the clauses it
     * joins, so the calls must stay nested inside the call that combines them.
     */
    private QueryBuilder<RecordModel, String> getUnreadQuery(int targetId, int type) {
        QueryBuilder<RecordModel, String> queryBuilder = null ;
        try {
            int userID = UserDataHelper.getUserId();
            queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();

            // A group is matched by its channel id in _toUser, whoever sent the message, together
            // with the unread and not-hidden flags.
            if (type == ChannelType.Group_type.getType()) {
                where.and(where.and(where.eq("_type", type),where.eq("_toUser", targetId)),
                        where.eq("_isRead", false),
                        where.eq("_isHidden",false)
                        );
            } else {
                // For another user, the records must come from that user and also pass the
                // or-group. The group admits a record whose content type is not 1 or whose content
                // is not "*", so records with type 1 and content "*" (the kind getListAlertMessage
                // returns) get in only through the group's first alternative. When the target is
                // the signed-in user, only type, unread and not-hidden are checked, so any sender
                // matches.
                if (userID != targetId) {
                    where.and(where.and(where.eq("_type", type),where.eq("_fromUser", targetId),
                                    where.or(where.eq("_fromUser", "_toUser"),
                                            where.ne("_contentType",1)
                                            , where.ne("_content", "*")
                                    )),
                            where.eq("_isRead", false),where.eq("_isHidden",false)
                            ) ;
                } else {
                    where.and(where.eq("_type", type),where.eq("_isRead", false),where.eq("_isHidden",false));
                }
            }
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter getUnreadList SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return queryBuilder;
    }

    /**
     * Reuses the unread filter but asks for a count instead of rows. Example: three unread visible
     * records from user 7 give getUnreadCount(7, privateType) == 3. Any failure, including a null
     * builder, is caught and the method returns 0.
     */
    public long getUnreadCount(int targetId, int type) {
        long unreadCount = 0 ;
        try {
            QueryBuilder<RecordModel, String> queryBuilder = getUnreadQuery(targetId, type) ;
            // setCountOf makes the prepared statement a count query, which is the form
            // countOf(PreparedQuery) expects.
            queryBuilder.setCountOf(true) ;
            PreparedQuery<RecordModel> preparedQuery = queryBuilder.prepare();
            unreadCount = recordDao.countOf(preparedQuery) ;
        } catch (Exception e) {
            Utils.notifyException(e, "DBRecordAdapter getUnreadCount SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return unreadCount ;
    }

    /**
     * Builds the full unread list just to test it for emptiness, so it costs as much as
     * getAllUnreadMessages.
     */
    public boolean isUnreadMessagesAvailable() {
        List<RecordModel> allRecords = getAllUnreadMessages();
        return (!allRecords.isEmpty());
    }

    /*
     * Get all unread message
     * */
    public List<RecordModel> getAllUnreadMessages() {
        // Each call opens new channel, favorite and recent-user adapters on the application
        // context.
        DBChannelAdapter dbChannelAdapter = new DBChannelAdapter(VoiceOverApplication.getContext());
        List<Channel> channels = dbChannelAdapter.getChannels();

        DBFavoriteAdapter dbFavoriteAdapter = new DBFavoriteAdapter(VoiceOverApplication.getContext());
        List<FavoriteModel> favoriteModels = dbFavoriteAdapter.getAllRecord();

        DBRecentUserAdapter dbRecentUserAdapter = new DBRecentUserAdapter(VoiceOverApplication.getContext());
        List<RecentUserModel> recentUserModels = dbRecentUserAdapter.getListRecentUser();

        List<RecordModel> allUnreadMessages = new ArrayList<>();

        // Every channel id is queried twice, once as a group target and once as a private target,
        // and both results are appended.
        for (Channel channel : channels) {
            List<RecordModel> groupUnread = getUnreadList(channel.getId(), ChannelType.Group_type.getType());
            VPLog.getInstance().logDefault(TAG, "Group type. id: " + channel.getId());
            VPLog.getInstance().logDefault(TAG, "size: " + groupUnread.size());

            List<RecordModel> privateUnread = getUnreadList(channel.getId(), ChannelType.Private_type.getType());
            VPLog.getInstance().logDefault(TAG, "Private type. id: " + channel.getId());
            VPLog.getInstance().logDefault(TAG, "size: " + privateUnread.size());

            allUnreadMessages.addAll(groupUnread);
            allUnreadMessages.addAll(privateUnread);
        }
        // Favorites are queried with their own stored type, so a favorite can be either a user or
        // a channel.
        for (FavoriteModel favoriteModel : favoriteModels) {

            List<RecordModel> favUnreadMessages = getUnreadList(favoriteModel.getDestinationId(), favoriteModel.getType());
            VPLog.getInstance().logDefault(TAG, "type: " + favoriteModel.getType() + " id: " + favoriteModel.getDestinationId());
            VPLog.getInstance().logDefault(TAG, "size: " + favUnreadMessages.size());
            allUnreadMessages.addAll(favUnreadMessages);
        }
        for (RecentUserModel recentUserModel : recentUserModels) {
        }

        return allUnreadMessages ;
    }

    /**
     * Returns every row in the table, hidden ones included, or null on failure.
     */
    public List<RecordModel> getAllRecord() {
        List<RecordModel> listRecord = null ;
        try {
            listRecord = recordDao.queryForAll() ;
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter getChannelsWithUsers SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return listRecord ;
    }

    /**
     * Returns the number of rows updated, or 0 when the update throws.
     */
    public int updateRecord(RecordModel record) {
        int code = 0 ;
        try {
            code = recordDao.update(record) ;
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter updateRecord SQLException: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }
        return code ;
    }

    /**
     * Looks the record up by the message's ackIds. If it is found, the record is stored with send
     * step 2; if not, nothing happens.
     */
    public void setRecordToSent(Message message) {
        RecordModel recordModel = getRecordByMessage(message) ;
        if (recordModel != null) {
            recordModel.setSendStep(2);
            updateRecord(recordModel);
        }
    }

    /**
     * Returns one record for the target, chosen by isRead. For unread records the sort on
     * _timestamp is ascending, so the oldest unread one comes back; for read records it is
     * descending, so the newest read one comes back. Example: unread records at 100 and 200 give
     * the one at 100, while read records at 100 and 200 give the one at 200. Returns null when
     * nothing matches or the query fails.
     */
    public RecordModel getLastRecordModel(int id, int type, boolean isRead) {
        RecordModel recordModel = null ;
        try {
            int userID = UserDataHelper.getUserId();
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();
            // In a group, the current user's own messages are left out, so they never count as the
            // last record.
            if (type == ChannelType.Group_type.getType()) {
                where.and(where.eq("_isRead", isRead),
                        where.eq("_toUser", id),
                        where.not(where.eq("_fromUser", UserDataHelper.getUserId())),
                        where.eq("_isHidden",false));
            } else {
                // The private branch matches on _fromUser only, so messages the current user sent
                // to that peer are not considered. When the target is the user itself, any sender
                // of that type matches.
                if (id != userID) {
                    where.and(where.eq("_isRead", isRead),where.eq("_fromUser", id),
                                    where.eq("_type", type), where.eq("_isHidden",false)) ;

                } else {
                    where.and(where.eq("_type", type),where.eq("_isRead", isRead),where.eq("_isHidden",false));
                }
            }

            // Applying limit 1 together with orderBy makes the database return only the first row
            // in that order.
            queryBuilder.limit(1L) ;
            queryBuilder.orderBy("_timestamp",!isRead) ;
            PreparedQuery<RecordModel> preparedQuery = queryBuilder.prepare();
            List<RecordModel> listRet = recordDao.query(preparedQuery);
            recordModel = listRet.isEmpty()?null:listRet.get(0) ;

        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter getLastRecordModel SQLException: " + e.toString() + " with message: " + e.getMessage());
        }

        return recordModel ;
    }

    /**
     * Deletes each record's file first, then all rows in one DAO call. With no signed-in user, or
     * when the query fails, the list is null, nothing is deleted and true is returned. False is
     * returned only when the row delete throws, which happens after the files are already gone.
     */
    public boolean clearConversation(int id, int type) {
        boolean isSuccess = true ;
        List<RecordModel> list = getlistRecord(id, type);
        if (list != null ) {
            for (RecordModel recordModel : list) {
                FileUtils.deleteFile(VoiceOverApplication.getInstance(), recordModel.getFilename());
            }
            int code = 0;
            try {
                code = recordDao.delete(list);
                isSuccess = true ;
                VPLog.getInstance().logDefault(TAG, "Deleted messages:" + code);
            } catch (SQLException e) {
                Utils.notifyException(e, "DBRecordAdapter clearConversation SQLException: " + e.toString() + " with message: " + e.getMessage());
                isSuccess = false ;
            }
        }
        return isSuccess ;
    }

    @NonNull
    private QueryBuilder<RecordModel, String> getQueryBuilderForListRecord(int userID, int type) throws SQLException {
        QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
        Where<RecordModel, String> where = queryBuilder.where();

        if (type == ChannelType.Group_type.getType()) {
            where.and(where.eq("_type", type),where.eq("_toUser", userID),where.eq("_isHidden",false));
        } else {
            if (userID != UserDataHelper.getUser().getId()) {
                where.and(where.eq("_type", type),
                        where.or(where.eq("_fromUser",userID),where.eq("_toUser",userID)),
                        where.eq("_isHidden",false)
                );
            } else {
                where.and(where.eq("_type", type),
                        where.or(
                                where.and(where.eq("_fromUser", userID),where.eq("_toUser", userID)),
                                where.and(where.eq("_fromUser", -1),where.eq("_toUser", userID))
                                ),
                        where.eq("_isHidden",false)
                        );
            }
        }

        // The ascending order lets callers take the last element as the newest, which
        // getLastSendFailRecord depends on.
        queryBuilder.orderBy("_timestamp",true) ;
        return queryBuilder;
    }

    /**
     * With no where-clause the builder selects the whole table, so every record and its file is
     * removed in batches of ten. Returns false if any batch throws; batches already finished stay
     * deleted.
     */
    public boolean clearConversation() {
        boolean isSuccess ;
        try {
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder() ;
            deleteListRecordWithCondition(queryBuilder);
            isSuccess = true;
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter clearConversation SQLException: " + e.toString() + " with message: " + e.getMessage());
            isSuccess = false;
        }

        return isSuccess ;
    }

    /**
     * Matches all four fields exactly through queryForFieldValues and returns the first hit, or
     * null when none match or the query fails.
     */
    public RecordModel getRecordbyMessage(int from, int to, int type, long timestamp) {
        HashMap<String, Object> param = new HashMap<String, Object>() ;
        param.put("_fromUser", from);
        param.put("_toUser", to);
        param.put("_type", type);
        param.put("_timestamp", timestamp);

        RecordModel existRecord = null ;
        try {
            List<RecordModel> existedList = recordDao.queryForFieldValues(param) ;
            if (existedList != null && !existedList.isEmpty()) {
                existRecord = existedList.get(0) ;
            }
        } catch (Exception e) {
            Utils.notifyException(e, "DBRecordAdapter getRecordbyMessage Exception: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }

        return existRecord ;
    }

    /**
     * Treats the message's ackIds as the record's primary key.
     */
    public RecordModel getRecordByMessage(Message message) {
        return getRecordbyId(message.ackIds);
    }

    /**
     * A record counts as replied when it exists and its send step is anything other than 0.
     */
    public boolean isReplied(Message message) {
        RecordModel recordModel = getRecordByMessage(message);

        return recordModel!=null && recordModel.getSendStep() != 0;
    }

    /**
     * Returns the unread record that comes directly after timeStamp. The comparison is strictly
     * greater and the sort ascending, so a record at exactly timeStamp is skipped. Example: unread
     * records at 100, 150 and 300 with timeStamp 100 give the one at 150. Group and private
     * targets are filtered the same way as in getLastRecordModel.
     */
    public RecordModel getNextRecordModel(int id, int type, long timeStamp) {
        RecordModel recordModel = null ;
        try {
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();
            if (type == ChannelType.Group_type.getType()) {
                where.and(where.eq("_isRead", false),
                        where.gt("_timestamp", timeStamp),
                        where.eq("_toUser", id),
                        where.not(where.eq("_fromUser", UserDataHelper.getUserId())),
                        where.eq("_type", type),
                        where.eq("_isHidden",false));
            } else {
                where.and(where.eq("_isRead", false),
                        where.gt("_timestamp", timeStamp),
                        where.eq("_fromUser", id),
                        where.eq("_type",type),
                        where.eq("_isHidden",false)
                );
            }
            queryBuilder.limit(1L) ;
            queryBuilder.orderBy("_timestamp",true) ;
            PreparedQuery<RecordModel> preparedQuery = queryBuilder.prepare();
            List<RecordModel> listRet = recordDao.query(preparedQuery);
            recordModel = listRet.isEmpty() ? null:listRet.get(0) ;

        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter getNextRecordModel SQLException: " + e.toString() + " with message: " + e.getMessage());
        }

        return recordModel ;
    }

    /**
     * Finds the unread record at exactly timeStamp for this target. If the current user sent it,
     * the record gets send step 4; otherwise it gets receive step 9. The _isRead flag is not
     * changed here. The event is posted only when a row was found and updated, so a missing record
     * leaves listeners untouched.
     */
    public void updateUnread(int id, int type, long timeStamp) {
        try {
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();
            // Unlike the private branch, the group branch does not filter on _type.
            if (type == ChannelType.Group_type.getType()) {
                where.and(where.eq("_isRead", false),
                        where.eq("_timestamp", timeStamp),
                        where.eq("_toUser", id),
                        where.not(where.eq("_fromUser", UserDataHelper.getUserId())),
                        where.eq("_isHidden",false));
            } else {
                where.and(where.eq("_isRead", false),
                        where.eq("_timestamp", timeStamp),
                        where.eq("_fromUser", id),
                        where.eq("_type", type),
                        where.eq("_isHidden",false)
                );
            }

            queryBuilder.limit(1L) ;
            PreparedQuery<RecordModel> preparedQuery = queryBuilder.prepare();
            List<RecordModel> listRet = recordDao.query(preparedQuery);
            if (!listRet.isEmpty()) {
                RecordModel record = listRet.get(0) ;
                if (record.getFromUser() == UserDataHelper.getUserId()) {
                    record.setSendStep(4);
                } else {
                    record.setReceiveStep(9);
                }

                recordDao.update(record) ;

                VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE,id, type, true);
                VoicePingProcessor.notifyStateChange(voiceEvent);
            }

        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter updateUnread SQLException: " + e.toString() + " with message: " + e.getMessage());
        }

    }

    /**
     * Returns the current user's records with send step 5 whose timestamps fall within the last
     * 120000 ms (two minutes), newest first. Returns null when no user is signed in or the query
     * fails.
     */
    public List<RecordModel> getRecentUnsentMessages() {
        List<RecordModel> listRecord = null ;
        try {
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();
            if (UserDataHelper.getUser() != null) {
                where.and(where.eq("_sendStep", 5),
                        where.eq("_fromUser", UserDataHelper.getUser().getId()),
                        where.gt("_timestamp", System.currentTimeMillis() - 120000L),
                        where.eq("_isHidden", false)
                        );

                queryBuilder.orderBy("_timestamp", false);
                listRecord = recordDao.query(queryBuilder.prepare());
            }

        } catch (SQLException e) {
            LogUtils.LOGI(TAG, "getLatestRecordOfChannel query failed: " + e.toString());
            Utils.notifyException(e, "DBRecordAdapter getLatestRecordOfChannel SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return listRecord ;
    }

    /**
     * Sets receive step 9 on the record with this id and posts an UNREAD_CHANGE event. A private
     * record is keyed by its sender and any other record by its _toUser, which matches how unread
     * queries pick the target for each type.
     */
    public void updateUnreadTextMessage(String messageID) {
        try {
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            queryBuilder.where().eq("_id", messageID);
            queryBuilder.limit(1L);
            List<RecordModel> listRecord = recordDao.query(queryBuilder.prepare());

            // An unknown id is logged and ignored; no event is posted.
            if ((listRecord == null) || (listRecord.isEmpty())) {
                LogUtils.LOGI("SyncText", "updateUnreadTextMessage list null or empty");
                return;
            }

            RecordModel record = listRecord.get(0);
            record.setReceiveStep(9);
            recordDao.update(record);

            VoiceEvent voiceEvent = null;
            if (record.getType() == ChannelType.Private_type.getType()) {
                voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE, record.getFromUser(), record.getType(), true);
            } else {
                voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE, record.getToUser(), record.getType(), true);
            }
            VoicePingProcessor.notifyStateChange(voiceEvent);
        } catch (Exception ex) {
            LogUtils.LOGI("SyncText", "updateUnreadTextMessage ex: " + ex.toString());
            Utils.notifyException(ex, "DBRecordAdapter updateUnreadTextMessage Exception: " + ex.toString() + " with message: " + ex.getMessage());
        }
    }

    /**
     * Loads the whole conversation through getlistRecord and stops at the first record with send
     * step 5. Returns false when no user is signed in, because the list is then null.
     */
    public boolean hasUnsendMessage(int type, int to) {
        boolean hasUnSend = false ;

        List<RecordModel> records = getlistRecord(to, type) ;
        if (records!=null && !records.isEmpty()) {
            for (RecordModel record: records) {
                if (record.getSendStep() == 5) {
                    hasUnSend = true;
                    break;
                }
            }
        }
        return hasUnSend ;
    }

    /**
     * Returns null for a null or empty id without touching the database; otherwise it looks the
     * row up by primary key.
     */
    public RecordModel getRecordbyId(String messageID) {
        RecordModel recordModel = null ;
        if (messageID != null && !messageID.isEmpty()) {

            try {
                recordModel = recordDao.queryForId(messageID);
            } catch (SQLException e) {
                Utils.notifyException(e, "DBRecordAdapter getRecordbyId SQLException: " + e.toString() + " with message: " + e.getMessage());
            }
        }

        return recordModel;
    }

    /**
     * Removes only the row; unlike clearConversation and the batch delete, it leaves the record's
     * file in place.
     */
    public void deleteRecord(RecordModel recordModel) {
        try {
            recordDao.delete(recordModel);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter deleteRecord SQLException: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the first record whose _hash equals the argument, or null.
     */
    public RecordModel getRecordbyHash(String hash) {
        HashMap<String, Object> param = new HashMap<String, Object>() ;
        param.put("_hash", hash);

        RecordModel recordModel = null ;
        try {
            List<RecordModel> listRecord = recordDao.queryForFieldValues(param);
            recordModel = (listRecord != null && !listRecord.isEmpty())?listRecord.get(0):null;

        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter getRecordbyHash SQLException: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }

        return recordModel ;
    }

    /**
     * Returns the newest unread, visible private record from the last 70000 ms (70 seconds). It
     * uses the same or-group as getUnreadQuery, so type-1 "*" records qualify only through that
     * group's first alternative. Returns null when nothing matches.
     */
    public RecordModel getFirstAutoPlayRecord() {
        RecordModel recordModel = null ;
        try {
            // The cutoff is taken once, so the window is measured from this call, and ge keeps a
            // record stamped exactly at the cutoff.
            long condition = System.currentTimeMillis() - 70000L;
            LogUtils.LOGI("TestAutoPlay", "Condition: " + condition);
            LogUtils.LOGI("AutoTime", condition + " condition");
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();
            where.and(where.eq("_isRead", false),
                    where.ge("_timestamp", condition),
                    where.or(where.eq("_fromUser", "_toUser"), where.ne("_contentType",1), where.ne("_content","*")),
                    where.eq("_isHidden",false),
                    where.eq("_type",ChannelType.Private_type.getType()));
            queryBuilder.limit(1L) ;
            queryBuilder.orderBy("_timestamp",false) ;
            PreparedQuery<RecordModel> preparedQuery = queryBuilder.prepare();
            List<RecordModel> listRet = recordDao.query(preparedQuery);
            recordModel = listRet.isEmpty()?null:listRet.get(0) ;

        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecordAdapter getFirstAutoPlayRecord SQLException: " + e.toString() + " with message: " + e.getMessage());
        }

        return recordModel ;
    }


    /**
     * Unlike most queries here, this one includes hidden rows and the user's own messages,
     * returning the newest group record of the channel whatever its state.
     */
    public RecordModel getLatestRecordOfChannel(int channelID) {
        RecordModel latestRecord = null;

        try {
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();
            where.and(
                    where.eq("_toUser", channelID),
                    where.eq("_type", ChannelType.Group_type.getType())
            );

            queryBuilder.orderBy("_timestamp", false);
            queryBuilder.limit(1L);
            List<RecordModel> listModel = recordDao.query(queryBuilder.prepare());
            if ((listModel == null) || (listModel.isEmpty())) {
                LogUtils.LOGI(TAG, "getLatestRecordOfChannel query success, empty");
                return latestRecord;
            }

            LogUtils.LOGI(TAG, "getLatestRecordOfChannel query success");
            latestRecord = listModel.get(0);
        } catch (SQLException e) {
            LogUtils.LOGI(TAG, "c query failed: " + e.toString());
            Utils.notifyException(e, "DBRecordAdapter getLatestRecordOfChannel SQLException: " + e.toString() + " with message: " + e.getMessage());

        }
        return latestRecord;
    }

    /**
     * Takes the last element of the oldest-first list, which is the newest record. It returns that
     * record only if the current user sent it and it has send step 5; earlier records with step 5
     * are not searched.
     */
    public RecordModel getLastSendFailRecord(int targetID, int type) {
        List<RecordModel> recordModels = getlistRecord(targetID, type) ;
        if (recordModels !=null && recordModels.size() >0) {
            RecordModel recordModel = recordModels.get(recordModels.size() - 1);
            // getUser() is not checked again here; the list is non-null only when getlistRecord
            // found a signed-in user.
            if (recordModel.getFromUser() == UserDataHelper.getUser().getId()
                    && recordModel.getSendStep() == 5) {
                return recordModel;
            }
        }
        return null;
    }

    /**
     * Keeps at most 1000 records and deletes the excess oldest first. Example: 1025 records give
     * 25 to delete, which runs as two batches of 10 and then one batch of 5. Every batch re-runs
     * the same ascending query, and the earlier batch's rows are gone by then, so each run picks
     * up the next oldest rows.
     */
    public void clearOldMessages() {
        try {
            LogUtils.LOGI("ClearOldMsg", "clearOldMessages start");
            // The total comes from loading every row, not from a count query.
            List<RecordModel> listMessages = recordDao.queryForAll();

            long totalNumberMessageRecords = listMessages.size();

            long numberMaximumMessageRecords = 1000L;

            LogUtils.LOGV("ClearOldMsg", "Total msg: " + totalNumberMessageRecords + " limit:" + numberMaximumMessageRecords);

            if (totalNumberMessageRecords > numberMaximumMessageRecords) {
                long totalDeletedNumber = totalNumberMessageRecords - numberMaximumMessageRecords;

                //Delete 10 records per operation
                long numberDeleteMessagesPerOperation = 10;
                // The integer division gives the number of full batches, and the remainder below
                // gives the size of the last batch.
                long numberOfOperation = totalDeletedNumber/numberDeleteMessagesPerOperation;
                long restData = totalDeletedNumber%numberDeleteMessagesPerOperation;

                QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
                queryBuilder.orderBy("_timestamp", true);

                LogUtils.LOGV("ClearOldMsg", " numberOfOperation:" + numberOfOperation);

                for (int i = 0; i < numberOfOperation; i++) {
                    queryBuilder.limit(numberDeleteMessagesPerOperation);
                    deleteListRecordWithLimitedRowNumber(queryBuilder);
                }

                // When the excess is a multiple of ten, the remainder is 0 and no extra batch
                // runs, since limit 0 would not mean an empty batch.
                if (restData != 0) {
                    queryBuilder.limit(restData);
                    deleteListRecordWithLimitedRowNumber(queryBuilder);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            VPLog.getInstance().logDefault("ClearOldMsg", "Exception: " + e.toString());
            Utils.notifyException(e, "DBRecordAdapter clearOldMessages SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
    }

    /**
     * Returns 0 when the DAO is null or the count fails.
     */
    public long getTotalMessageCount() {
        long totalNumberMessageRecords = 0;
        if (recordDao != null) {
            try {
                totalNumberMessageRecords = recordDao.countOf();
            } catch (SQLException e) {
                Utils.notifyException(e, "DBRecordAdapter getTotalMessageCount SQLException: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
                LogUtils.LOGI("ClearOldMsg", "Ex: " + e.toString());
            }
        }
        return totalNumberMessageRecords;
    }

    /**
     * Counts the rows the builder selects and deletes them in batches of ten plus a final partial
     * batch. Example: 23 rows give two batches of 10 and one of 3. The count is taken before the
     * loop, so rows added meanwhile are not included.
     */
    private void deleteListRecordWithCondition(QueryBuilder<RecordModel, String> queryBuilder) throws SQLException {
        long totalNumberMessageRecords = queryBuilder.countOf();

        LogUtils.LOGI("ClearOldMsg", "deleteListRecordWithCondition count: " + totalNumberMessageRecords);
        if (totalNumberMessageRecords > 0) {
            //Delete 10 records per operation
            long numberDeleteMessagesPerOperation = 10;
            long numberOfOperation = totalNumberMessageRecords/numberDeleteMessagesPerOperation;
            long numberOfRestData = totalNumberMessageRecords%numberDeleteMessagesPerOperation;

            LogUtils.LOGI("ClearOldMsg", "deleteListRecordWithCondition numberOfOperation: " + numberOfOperation);
            LogUtils.LOGI("ClearOldMsg", "deleteListRecordWithCondition numberOfRestData: " + numberOfRestData);

            for (int i = 0; i < numberOfOperation; i++) {
                queryBuilder.limit(numberDeleteMessagesPerOperation);
                deleteListRecordWithLimitedRowNumber(queryBuilder);
            }

            if (numberOfRestData > 0) {
                queryBuilder.limit(numberOfRestData);
                deleteListRecordWithLimitedRowNumber(queryBuilder);
            }
        }
    }

    /**
     * Runs the builder as it stands, with its current limit, and deletes each row's file through
     * deleteFileIfNeed before deleting the rows. An empty result does nothing and shows no toast.
     * Exceptions go to the caller, which decides whether the remaining batches run.
     */
    private void deleteListRecordWithLimitedRowNumber(QueryBuilder<RecordModel, String> queryBuilder) throws SQLException {
        String statement = queryBuilder.prepareStatementString();
        LogUtils.LOGV("ClearOldMsg", " statement:" + statement);

        List<RecordModel> listOldRecord = recordDao.query(queryBuilder.prepare());
        if (listOldRecord != null && !listOldRecord.isEmpty()) {
            for (RecordModel recordModel : listOldRecord) {
                recordModel.deleteFileIfNeed(VoiceOverApplication.getInstance());
            }

            int numOfDeletedRecord = recordDao.delete(listOldRecord);

            Utils.showDebugToast(VoiceOverApplication.getContext(), "Old file is deleted. Amount:" + numOfDeletedRecord);
            LogUtils.LOGV("ClearOldMsg", "deleteListOldRecord: " + numOfDeletedRecord);
        }
    }

    /**
     * Returns unread, visible private records from userID with content type 1 and content "*",
     * newest first. At most count rows come back, or all of them for UNLIMITED_COUNT. Returns null
     * when userID is the current user's own id or the query fails.
     */
    public List<RecordModel> getListAlertMessage(long userID, long count) {
        List<RecordModel> alertRecords = null;
        try {
            int myID = UserDataHelper.getUserId();
            if(userID != myID) {
                QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
                Where<RecordModel, String> where = queryBuilder.where();

                where.and(where.eq("_type", ChannelType.Private_type.getType()),
                        where.eq("_fromUser", userID),
                        where.eq("_contentType", 1),
                        where.eq("_content", "*"),
                        where.eq("_isRead", false),
                        where.eq("_isHidden", false)
                );


                queryBuilder.orderBy("_timestamp", false);
                if (count != UNLIMITED_COUNT) {
                    queryBuilder.limit(count);
                }
                alertRecords = recordDao.query(queryBuilder.prepare());
            }
        } catch (SQLException ex) {
            LogUtils.LOGE("SQLEx", TAG + " getListAlertMessage Ex: " + ex.toString() + " | " + ex.getMessage());
            Utils.notifyException(ex, "DBRecordAdapter getListAlertMessage SQLException: " + ex.toString() + " with message: " + ex.getMessage());
        }
        return alertRecords;
    }

    /**
     * Marks every matching record as read, one update per row, and returns how many it loaded. If
     * an update throws partway through, the rows already updated stay read and 0 is returned.
     */
    public int clearPageMessage(long userID) {
        int code = 0;
        try {
            List<RecordModel> cachedMessages = getListAlertMessage(userID, UNLIMITED_COUNT);
            if (cachedMessages != null && !cachedMessages.isEmpty()) {
                RecordModel recordModel;
                for (int i = 0; i < cachedMessages.size(); i++) {
                    recordModel = cachedMessages.get(i);
                    recordModel.setRead(true);
                    recordDao.update(recordModel);
                }
                VPLog.getInstance().logDefault(TAG, "after clearing page. Size: " + cachedMessages.size());
                code = cachedMessages.size();
            }
        } catch (SQLException e) {
            LogUtils.LOGE("SQLEx", TAG + " clearPageMessage Ex: " + e.toString() + " | " + e.getMessage());
            Utils.notifyException(e, "DBRecordAdapter clearPageMessage SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return code;
    }

    /**
     * Same filter as getListAlertMessage, but the sender can be anyone except the current user;
     * returns the newest match or null.
     */
    public RecordModel getLastAlertMessage() {
        RecordModel record = null;
        try {
            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();

            where.and(where.ne("_fromUser", UserDataHelper.getUserId()),
                    where.eq("_type", ChannelType.Private_type.getType()),
                    where.eq("_contentType", 1),
                    where.eq("_content", "*"),
                    where.eq("_isRead", false),
                    where.eq("_isHidden", false));
            queryBuilder.orderBy("_timestamp", false);
            queryBuilder.limit(1L);

            List<RecordModel> listRecord = recordDao.query(queryBuilder.prepare());
            if (listRecord != null && !listRecord.isEmpty()) {
                record = listRecord.get(0);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            LogUtils.LOGI("SQLEx", TAG + " getLastAlertMessage ex: " + ex.toString() + " | " + ex.getMessage());
            Utils.notifyException(ex, "DBRecordAdapter getLastAlertMessage SQLException: " + ex.toString() + " with message: " + ex.getMessage());
        }
        return record;
    }

    /**
     * True when some other user has at least one unread type-1 "*" record.
     */
    public boolean hasAlertMessage() {
        RecordModel lastRecord = getLastAlertMessage();
        return (lastRecord != null);
    }

    /**
     * Asks for at most one row, since only emptiness is checked.
     */
    public boolean hasAlertMessage(int userID) {
        List<RecordModel> alertRecords = getListAlertMessage(userID, 1);
        return (alertRecords != null && !alertRecords.isEmpty());
    }

    /**
     * Returns the newest visible record received from the target, or null when there is none or
     * the query fails. A private peer is matched by sender. In a channel, records are matched by
     * _toUser and the current user's own messages are excluded.
     */
    public RecordModel getLastReceivedRecord(int targetID, int channelType) {

        RecordModel latestRecord = null;

        try {

            QueryBuilder<RecordModel, String> queryBuilder = recordDao.queryBuilder();
            Where<RecordModel, String> where = queryBuilder.where();
            if (channelType == ChannelType.Private_type.getType()) {
                where.and(
                        where.eq("_fromUser", targetID),
                        where.eq("_type", channelType),
                        where.eq("_isHidden", false)
                );

            } else {
                where.and(
                        where.eq("_toUser", targetID),
                        where.eq("_type", channelType),
                        where.ne("_fromUser", UserDataHelper.getUserId()),
                        where.eq("_isHidden", false)
                        );
            }

            queryBuilder.limit(1L);
            // Because of the descending sort, limit 1 yields the newest row.
            queryBuilder.orderBy("_timestamp", false);

            List<RecordModel> listModel = recordDao.query(queryBuilder.prepare());

            if (!listModel.isEmpty()) {
                latestRecord = listModel.get(0);
            } else {
                LogUtils.LOGI("SQLEx", TAG + " getLastReceivedRecord ex: result 's empty");
            }
        } catch (SQLException ex) {
            LogUtils.LOGI("SQLEx", TAG + " getLastReceivedRecord ex: " + ex.toString() + " | " + ex.getMessage());
            Utils.notifyException(ex, "DBRecordAdapter getLastReceivedRecord SQLException: " + ex.toString() + " with message: " + ex.getMessage());
        }

        return latestRecord;
    }
}
