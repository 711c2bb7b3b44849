package com.garderio.voiceping.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.RecentUserModel;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps the ORMLite DAO for RecentUserModel. SQL errors are reported, not thrown.
 */
public class DBRecentUserAdapter {

    private DatabaseHelper db;
    private Dao<RecentUserModel, String> recentUserDao;
    private DBRecordAdapter dbRecordAdapter;
    private DBUserAdapter dbUserAdapter;
    private DBChannelAdapter dbChannelAdapter;

    public DBRecentUserAdapter(Context context) {
        DatabaseManager manager = new DatabaseManager();
        db = manager.getHelper(context);
        recentUserDao = db.getRecentUsersDao();
        dbRecordAdapter = new DBRecordAdapter(context);
        dbUserAdapter = new DBUserAdapter(context);
        dbChannelAdapter = new DBChannelAdapter(context);
    }

    /**
     * @param id composed id, see RecentUserModel.composeID
     * @return the entry, or null if there is none or on error
     */
    public RecentUserModel getRecentUserById(String id) {
        RecentUserModel result = null;
        try {
            result = recentUserDao.queryForId(id);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecentUserAdapter getRecentUserById SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return result;
    }

    /**
     * @return number of rows updated, or 0 on error
     */
    public int update(RecentUserModel model) {
        int result = 0;
        try {
            result = recentUserDao.update(model);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecentUserAdapter update SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
        return result;
    }

    /**
     * Stored rows as they are, without state. An error gives an empty list.
     */
    public List<RecentUserModel> getListRecentUser() {
        List<RecentUserModel> result;
        try {
            result = recentUserDao.queryForAll();
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecentUserAdapter getListRecentUser SQLException: " + e.toString() + " with message: " + e.getMessage());
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Brings the rows up to date with the record table, then returns them with their display
     * state, newest first.
     */
    public List<RecentUserModel> getListRecent() {
        updateFromRecords();
        return getListRecent(getListRecentUser());
    }

    /**
     * Each conversation of the visible records gets an entry, or its entry moves forward to the
     * newest record. A group entry names the last sender. Conversations whose user or channel is
     * unknown get no entry.
     */
    private void updateFromRecords() {
        List<RecordModel> records = dbRecordAdapter.getAllRecord();
        if (records == null) {
            return;
        }
        int myId = UserDataHelper.getUserId();
        HashMap<String, RecordModel> newest = new HashMap<>();
        for (RecordModel record : records) {
            if (!record.isHidden()) {
                String id = RecentUserModel.composeID(record.getType(), targetOf(record, myId));
                RecordModel last = newest.get(id);
                if (last == null || last.getTimestamp() < record.getTimestamp()) {
                    newest.put(id, record);
                }
            }
        }

        for (RecordModel record : newest.values()) {
            boolean group = record.getType() == ChannelType.Group_type.getType();
            int targetId = targetOf(record, myId);
            String id = RecentUserModel.composeID(record.getType(), targetId);
            try {
                RecentUserModel model = recentUserDao.queryForId(id);
                if (model == null) {
                    User user = dbUserAdapter.getUserbyId(group ? record.getFromUser() : targetId);
                    Channel channel = group ? dbChannelAdapter.getChannelById(targetId) : null;
                    if (group ? channel != null : user != null) {
                        recentUserDao.create(new RecentUserModel(id, user, channel, record.getType(),
                                record.getTimestamp(), record.isRead(), RecentUserModel.STATE_NORMAL, 0));
                    }
                } else if (model.getTimestamp() < record.getTimestamp()) {
                    model.setTimestamp(record.getTimestamp());
                    model.setRead(record.isRead());
                    if (group) {
                        model.setUser(dbUserAdapter.getUserbyId(record.getFromUser()));
                    }
                    recentUserDao.update(model);
                }
            } catch (SQLException e) {
                Utils.notifyException(e, "DBRecentUserAdapter updateFromRecords SQLException: " + e.toString() + " with message: " + e.getMessage());
            }
        }
    }

    /**
     * The channel for group records, otherwise the other party of the private conversation.
     */
    private static int targetOf(RecordModel record, int myId) {
        return record.getType() == ChannelType.Group_type.getType() || record.getFromUser() == myId
                ? record.getToUser() : record.getFromUser();
    }

    /**
     * Sets state and unread count of each entry from the record table and sorts the list newest
     * first. A page beats an unsent message, which beats unread ones.
     */
    public List<RecentUserModel> getListRecent(List<RecentUserModel> list) {
        for (RecentUserModel model : list) {
            int type = model.getType();
            int targetId;
            if (type == ChannelType.Group_type.getType()) {
                targetId = model.getChannel() != null ? model.getChannel().getId() : RecentUserModel.INVALID_CHANNEL_ID;
            } else {
                targetId = model.getUser() != null ? model.getUser().getId() : RecentUserModel.INVALID_USER_ID;
            }

            int unread = (int) dbRecordAdapter.getUnreadCount(targetId, type);
            model.setUnreadMessageCount(unread);

            if (type == ChannelType.Private_type.getType() && dbRecordAdapter.hasAlertMessage(targetId)) {
                model.setState(RecentUserModel.STATE_HAS_PAGE);
            } else if (dbRecordAdapter.hasUnsendMessage(type, targetId)) {
                model.setState(RecentUserModel.STATE_HAS_UNSENT);
            } else if (unread > 0) {
                model.setState(RecentUserModel.STATE_HAS_UNREAD);
            } else {
                model.setState(RecentUserModel.STATE_NORMAL);
            }
        }

        if (list.size() > 1)
            Collections.sort(list, new RecentUserModel.RecentUserModelComparator());
        return list;
    }

    /**
     * True only when the entry's user still exists in the given adapter.
     */
    public boolean keepOnRecent(RecentUserModel model, DBUserAdapter userAdapter) {
        User user = model.getUser();
        return user != null && userAdapter.getUserbyId(user.getId()) != null;
    }

    public void delete(List<RecentUserModel> list) {
        try {
            recentUserDao.delete(list);
        } catch (SQLException e) {
            Utils.notifyException(e, "DBRecentUserAdapter delete SQLException: " + e.toString() + " with message: " + e.getMessage());
        }
    }
}
