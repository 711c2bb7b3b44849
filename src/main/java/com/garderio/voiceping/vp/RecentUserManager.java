/*
 * Lazily created singleton around the recent-user table adapter. It moves an entry's timestamp
 * forward, passes list queries straight to the adapter, and broadcasts RecentUserUpdatedEvent on
 * the default EventBus so subscribers can reload.
 */
package com.garderio.voiceping.vp;

import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBRecentUserAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.RecentUserUpdatedEvent;
import com.garderio.voiceping.model.RecentUserModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RecentUserManager {
    private static RecentUserManager mInstance;
    private DBChannelAdapter mDbChannelAdapter = new DBChannelAdapter(VoiceOverApplication.getInstance());
    private DBUserAdapter mDbUserAdapter = new DBUserAdapter(VoiceOverApplication.getInstance());
    private DBRecentUserAdapter mDbRecentUserAdapter = new DBRecentUserAdapter(VoiceOverApplication.getInstance());

    public static RecentUserManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecentUserManager();
        }
        return mInstance;
    }

    private RecentUserManager() {
    }

    /**
     * Looks up the entry by the id composed from channel type and id. A missing entry is ignored,
     * not created, and the stored time only moves forward, so an entry stamped later than now
     * keeps its value.
     */
    public void updateTimestamp(int id, int channelType) {
        String composeId = RecentUserModel.composeID(channelType, id);
        long timestamp = System.currentTimeMillis();
        RecentUserModel model = mDbRecentUserAdapter.getRecentUserById(composeId);
        if (null != model && model.getTimestamp() < timestamp) {
            model.setTimestamp(timestamp);
            mDbRecentUserAdapter.update(model);
        }
    }

    public List<RecentUserModel> getListRecentUser() {
        return mDbRecentUserAdapter.getListRecentUser();
    }

    public List<RecentUserModel> getListRecent() {
        return mDbRecentUserAdapter.getListRecent();
    }

    public List<RecentUserModel> getListRecent(List<RecentUserModel> list) {
        return mDbRecentUserAdapter.getListRecent(list);
    }

    /**
     * Posts an event carrying no data; each subscriber decides what to reload.
     */
    public void notifyRefreshRecent() {
        EventBus.getDefault().post(new RecentUserUpdatedEvent());
    }
}
