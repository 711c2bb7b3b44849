/*
 * Maps between external grid ids and the app's local users, channels and favorites, backed by
 * three database adapters. One lazily created instance, built from the application context, is
 * shared through getInstance. Lookups by grid id create and store a missing user or channel under
 * a new local id. They can also mark an existing record as a favorite by setting its flag and
 * adding a favorite record. deleteGridData clears grid rows from all three adapters.
 */
package com.garderio.voiceping.grid;

import android.content.Context;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;

import java.util.List;

public class GridDataManager {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static GridDataManager INSTANCE;

    private DBUserAdapter mDBUserAdapter;
    private DBChannelAdapter mDBChannelAdapter;
    private DBFavoriteAdapter mDBFavoriteAdapter;

    private GridDataManager(Context context) {
        mDBUserAdapter = new DBUserAdapter(context);
        mDBChannelAdapter = new DBChannelAdapter(context);
        mDBFavoriteAdapter = new DBFavoriteAdapter(context);
    }

    public static GridDataManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GridDataManager(VoiceOverApplication.getContext());
        }
        return INSTANCE;
    }

    /**
     * Resolves a local id to its grid id, looking up only negative ids: group types in the channel
     * table and private types in the user table. Returns null for a non-negative id, any other
     * type, an unknown record, or a record that is not grid-enabled.
     */
    public String getGridId(int channelType, int id) {
        String gridId = null;
        if (id < 0) {
            if (channelType == ChannelType.Group_type.getType()) {
                Channel channel = mDBChannelAdapter.getChannelById(id);
                if (channel != null && channel.isGridEnabled()) {
                    gridId = channel.getGridId();
                }
            } else if (channelType == ChannelType.Private_type.getType()) {
                User user = mDBUserAdapter.getUserbyId(id);
                if (user != null && user.isGridEnabled()) {
                    gridId = user.getGridId();
                }
            }
        }
        return gridId;
    }

    public List<Channel> getChannelsWithGridId() {
        return mDBChannelAdapter.getChannelsWithGridId();
    }

    /**
     * Tries the grid id as given, then the form returned by GridUtils.getFullGridId, before
     * creating a new user. A new user gets the next free id and the requested favorite flag, plus
     * a favorite record when isFavorite is true. An existing user is changed only when it must
     * become a favorite; isFavorite false never clears an existing favorite.
     */
    public User getUserFromGridId(String gridId, boolean isFavorite) {
        User user = mDBUserAdapter.getUserByGridId(gridId);
        if (user == null) {
            user = mDBUserAdapter.getUserByGridId(GridUtils.getFullGridId(gridId));
        }
        if (user == null) {
            user = GridUtils.newUserWithGridId(getAvailableUserId(), gridId);
            user.setFavorite(isFavorite);
            mDBUserAdapter.insertRecord(user);
            if (isFavorite) {
                FavoriteModel newFavorite = new FavoriteModel(user, null, ChannelType.Private_type.getType());
                mDBFavoriteAdapter.insertFavorite(newFavorite);
            }
        } else if (isFavorite && !user.isFavorite()) {
            user.setFavorite(true);
            mDBUserAdapter.insertRecord(user);
            FavoriteModel newFavorite = new FavoriteModel(user, null, ChannelType.Private_type.getType());
            mDBFavoriteAdapter.insertFavorite(newFavorite);
        }
        return user;
    }

    /**
     * Returns one more than the largest id among users that have a grid id; for example, ids 3 and
     * 7 give 8. With no such users the result is Integer.MIN_VALUE + 1.
     */
    private int getAvailableUserId() {
        int lastUserId = Integer.MIN_VALUE;
        List<User> gridUsers = mDBUserAdapter.getUsersWithGridId();
        for (User user : gridUsers) {
            if (user.getId() > lastUserId) {
                lastUserId = user.getId();
            }
        }
        return lastUserId + 1;
    }

    /**
     * Plain lookup with no insert; returns whatever the channel adapter finds for this grid id,
     * possibly null.
     */
    public Channel getChannelFromGridId(String gridId) {
        return mDBChannelAdapter.getChannelByGridId(gridId);
    }

    /**
     * Same create-or-promote flow as getUserFromGridId, but for channels and without the full-id
     * retry. A missing channel is inserted under the next free id. A favorite record is added when
     * a new channel is a favorite or an existing one becomes one.
     */
    public Channel getChannelFromGridId(String gridId, boolean isFavorite) {
        Channel channel = mDBChannelAdapter.getChannelByGridId(gridId);
        if (channel == null) {
            channel = GridUtils.newChannelWithGridId(getAvailableChannelId(), gridId);
            channel.setFavorite(isFavorite);
            VPLog.getInstance().logDefault("channel", "insert grid channel: " + channel.getGridId());
            mDBChannelAdapter.inserRecord(channel);
            if (isFavorite) {
                FavoriteModel newFavorite = new FavoriteModel(null, channel, ChannelType.Group_type.getType());
                mDBFavoriteAdapter.insertFavorite(newFavorite);
            }
        } else if (isFavorite && !channel.isFavorite()) {
            channel.setFavorite(true);
            mDBChannelAdapter.inserRecord(channel);
            FavoriteModel newFavorite = new FavoriteModel(null, channel, ChannelType.Group_type.getType());
            mDBFavoriteAdapter.insertFavorite(newFavorite);
        }
        return channel;
    }

    /**
     * Same max-plus-one rule as getAvailableUserId, applied to channels with a grid id; for
     * example, ids -5 and -2 give -1, and an empty list gives Integer.MIN_VALUE + 1.
     */
    private int getAvailableChannelId() {
        int lastChannelId = Integer.MIN_VALUE;
        List<Channel> gridChannels = mDBChannelAdapter.getChannelsWithGridId();
        for (Channel channel : gridChannels) {
            if (channel.getId() > lastChannelId) {
                lastChannelId = channel.getId();
            }
        }
        return lastChannelId + 1;
    }

    /**
     * Removes grid records from the user, channel and favorite tables, one adapter after another.
     */
    public void deleteGridData() {
        mDBUserAdapter.deleteAllGrid();
        mDBChannelAdapter.deleteAllGrid();
        mDBFavoriteAdapter.deleteAllGrid();
    }
}
