/*
 * Watches an external provider's talk_group table to report who is talking in a group. Each change
 * reads only the last row and logs its address, talker id and state. When GridUtils counts the
 * state as listening, the observer resolves the talker to a user and the group address to a
 * channel and posts a listening GridIncomingPttEvent.
 */
package com.garderio.voiceping.grid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.grid.event.GridIncomingPttEvent;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.User;

import de.greenrobot.event.EventBus;

public class GridTalkgroupObserver extends ContentObserver {

    public static final String TAG = GridTalkgroupObserver.class.getSimpleName();

    // Content observer constants
    public static final Uri CONTENT_URI = Uri.parse("content://com.smartwalkie.idenptt.data/talk_group");
    /**
     * Columns are read by enum ordinal, so this order must stay in step with
     * TalkgroupProjectionIndexes. For example, talker_id is index 2, the ordinal of TalkerId.
     */
    public static final String[] TALKGROUP_PROJECTION = {
            "_id",
            "address",
            "talker_id",
            "state",
            "is_incoming",
            "disconnect_cause",
            "connect_time",
            "create_time",
            "detailed_cause",
            "disconnect_time",
            "duration",
            "technology"
    };

    private enum TalkgroupProjectionIndexes {
        Id,
        Address,
        TalkerId,
        State,
        IsIncoming,
        DisconnectCause,
        ConnectTime,
        CreateTime,
        DetailedCause,
        DisconnectTime,
        Duration,
        Technology
    }

    private Context mContext;

    public GridTalkgroupObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The one-argument callback carries no URI, so the talk_group content URI is passed on.
        this.onChange(selfChange, CONTENT_URI);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri == null) return;
        ContentResolver cr = mContext.getContentResolver();
        // No selection or sort order is given, so only the last row in the provider's default
        // order is handled. Earlier rows changed in the same notification are skipped.
        Cursor cursor = cr.query(uri, TALKGROUP_PROJECTION, null, null, null);
        if (cursor == null) return;
        // With no rows, the cursor is closed and the change is dropped before moveToLast.
        if (cursor.moveToFirst() == false) {
            cursor.close();
            return;
        }
        cursor.moveToLast();
        String address = cursor.getString(TalkgroupProjectionIndexes.Address.ordinal());
        String talkerId = cursor.getString(TalkgroupProjectionIndexes.TalkerId.ordinal());
        int state = cursor.getInt(TalkgroupProjectionIndexes.State.ordinal());
        cursor.getInt(TalkgroupProjectionIndexes.IsIncoming.ordinal());
        cursor.getInt(TalkgroupProjectionIndexes.DisconnectCause.ordinal());
        cursor.getLong(TalkgroupProjectionIndexes.ConnectTime.ordinal());
        cursor.getLong(TalkgroupProjectionIndexes.CreateTime.ordinal());
        cursor.getLong(TalkgroupProjectionIndexes.DetailedCause.ordinal());
        cursor.getLong(TalkgroupProjectionIndexes.DisconnectTime.ordinal());
        cursor.getLong(TalkgroupProjectionIndexes.Duration.ordinal());
        cursor.getInt(TalkgroupProjectionIndexes.Technology.ordinal());
        cursor.close();
        VPLog.getInstance().logDefault(TAG, "Grid: Talkgroup, talker state change, address: " + address
                + ", talker ID: " + talkerId + ", state: " + state);
        // Non-listening states post nothing here; GridPttObserver posts those from the
        // conversation events table. The talker id is filtered like a private address, while the
        // group address is passed unfiltered.
        if (GridUtils.isListeningState(state)) {
            String gridAddress = GridUtils.filterGridUserId(talkerId);
            // The user is looked up with false as the second argument, unlike the channel here and
            // the users in GridPttObserver, which pass true.
            User user = GridDataManager.getInstance().getUserFromGridId(gridAddress, false);
            Channel channel = GridDataManager.getInstance().getChannelFromGridId(address, true);
            EventBus.getDefault()
                    .post(new GridIncomingPttEvent(ChannelType.Group_type.getType(), true, user.getId(), channel.getId()));
        }

    }

}
