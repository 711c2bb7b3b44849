/*
 * ORMLite-mapped entry for one recent conversation partner, either a user or a channel, ordered by
 * timestamp. Only the annotated fields are stored; state and unreadMessageCount live only in
 * memory and must be set again after each load. RecentUserModelComparator sorts entries newest
 * first. isSetAsPttTarget compares this entry's id with the composed id held by
 * VoiceProcessorState, so the stored id must be built the same way, through composeID.
 */
package com.garderio.voiceping.model;

import com.j256.ormlite.field.DatabaseField;
import com.garderio.voiceping.vp.VoiceProcessorState;

import java.util.Comparator;

public class RecentUserModel {

    @DatabaseField(columnName = DB_FIELD_ID, id = true)
    String id;

    @DatabaseField(columnName = DB_FIELD_TYPE)
    int type;

    /**
     * foreignAutoRefresh makes ORMLite load the referenced User or Channel row whenever this row
     * is read, instead of leaving only its id filled in.
     */
    @DatabaseField(columnName = DB_FIELD_USER, foreign = true, foreignAutoRefresh = true)
    User user;

    @DatabaseField(columnName = DB_FIELD_CHANNEL, foreign = true, foreignAutoRefresh = true)
    Channel channel;

    @DatabaseField(columnName = DB_FIELD_TIMESTAMP)
    long timestamp;

    @DatabaseField(columnName = DB_FIELD_IS_READ)
    boolean read;

    /**
     * Not a database column. It holds one of the STATE_* values and starts at 0, which is
     * STATE_NORMAL, on every load.
     */
    int state;

    /**
     * Also in memory only, so it reads as zero after the model is loaded from the database.
     */
    int unreadMessageCount;

    public static final String DB_FIELD_ID = "_recent_user_id";
    public static final String DB_FIELD_TYPE = "_type";
    public static final String DB_FIELD_USER = "_user";
    public static final String DB_FIELD_CHANNEL = "_channel";
    public static final String DB_FIELD_TIMESTAMP = "_timestamp";
    public static final String DB_FIELD_IS_READ = "_is_read";

    public static final int STATE_NORMAL = 0;
    public static final int STATE_HAS_PAGE = 1;
    public static final int STATE_HAS_UNSENT = 2;
    public static final int STATE_HAS_UNREAD = 3;


    public static final int INVALID_CHANNEL_ID = -1;
    public static final int INVALID_USER_ID = -2;

    public RecentUserModel() {

    }

    public RecentUserModel(String id, User user, Channel channel, int type, long timestamp, boolean read, int state, int unreadMessageCount) {
        this.id = id;
        this.user = user;
        this.channel = channel;
        this.type = type;
        this.timestamp = timestamp;
        this.read = read;
        this.state = state;
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Throws NullPointerException when id is null, because equals is called on it.
     */
    public boolean isSetAsPttTarget(){
        return getId().equals(VoiceProcessorState.getInstance().getPTTTargetComposedID());
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public static class RecentUserModelComparator implements Comparator<RecentUserModel> {
        @Override
        public int compare(RecentUserModel lhs, RecentUserModel rhs) {
            // Sorts descending, newest first. With lhs.timestamp 200 and rhs.timestamp 100 it
            // returns -1, so lhs comes first. Equal timestamps compare as 0.
            return lhs.getTimestamp() == rhs.getTimestamp() ? 0 : lhs.getTimestamp() < rhs.getTimestamp() ? 1 : -1;
        }
    }

    /**
     * Delegates to FavoriteModel.composeId. Ids passed to setId should come from here so they can
     * match the PTT target id.
     */
    public static String composeID(int type, int id) {
        return FavoriteModel.composeId(type, id);
    }
}
