/*
 * Watches a content provider's dispatch_state table and turns each change into the app's sign-in
 * state, an event for the UI and follow-up broadcasts. When the resolver notifies it, onChange
 * reads the last row of a query through a fixed projection, logs the state and out-of-service
 * reason, and picks a branch from those two numbers. Branches update the shared sign-in flag in
 * UserDataHelper, post a GridAuthEvent on the default EventBus, and may broadcast a talkgroup join
 * or a new login intent built by GridIntentFactory.
 */
package com.garderio.voiceping.grid;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.grid.event.GridAuthEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;

import de.greenrobot.event.EventBus;

public class GridAuthObserver extends ContentObserver {

    public static final String TAG = GridAuthObserver.class.getSimpleName();

    /**
     * Used for the content resolver query and for sending broadcasts, and kept for the observer's
     * whole lifetime.
     */
    private Context mContext;

    /**
     * Column order here defines the cursor indexes: EventProjectionIndexes reads each value by
     * ordinal, so the two lists must stay in the same order.
     */
    private final String COMPLETE_EVENT_PROJECTION[] = new String[]{
            "_id",
            "dispatch_technology",
            "out_of_service_reason",
            "roaming",
            "state",
            "talk_group_id",
    };

    /**
     * The ordinal of each constant is its column index in COMPLETE_EVENT_PROJECTION; for example
     * State.ordinal() is 4, matching "state" at position 4.
     */
    private enum EventProjectionIndexes {
        Id,
        DispatchTechnology,
        OutOfServiceReason,
        Roaming,
        State,
        TalkGroupId,
    }

    public static final Uri CONTENT_URI = Uri.parse("content://com.smartwalkie.idenptt.data/dispatch_state");

    public GridAuthObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The older callback carries no Uri, so it is routed to the two-argument version with
        // CONTENT_URI; passing null instead would make the null check there drop the notification.
        this.onChange(selfChange, CONTENT_URI);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {

        // A null Uri leaves nothing to query, so the change is ignored.
        if (uri == null) {
            return;
        }

        int state, outOfServiceReason;
        boolean roaming;
        Cursor cursor = mContext.getContentResolver().query(uri, COMPLETE_EVENT_PROJECTION, null, null, null);

        // moveToFirst confirms there is at least one row, then moveToLast selects the final row,
        // so when several rows come back only the last one drives the state. A null or empty
        // cursor ends the call with no logging or publishing.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToLast();
            long id = cursor.getLong(EventProjectionIndexes.Id.ordinal());
            int dispatchTechnology = cursor.getInt(EventProjectionIndexes.DispatchTechnology.ordinal());
            outOfServiceReason = cursor.getInt(EventProjectionIndexes.OutOfServiceReason.ordinal());
            // Roaming is true only for the stored value 1; any other number reads as false.
            roaming = cursor.getInt(EventProjectionIndexes.Roaming.ordinal()) == 1;
            state = cursor.getInt(EventProjectionIndexes.State.ordinal());
            int talkgroupId = cursor.getInt(EventProjectionIndexes.TalkGroupId.ordinal());
            // The cursor is closed on both paths before any event is posted or broadcast sent.
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        VPLog.getInstance().logDefault(TAG, "Grid: state: " + state + ", OoS reason: " + outOfServiceReason + ", roaming: " + roaming);
        // Only states 0 and 1 are handled; any other state is logged above and otherwise ignored.
        switch (state) {
            case 0:
                if (outOfServiceReason == 0) {
                    // The stored flag acts as a guard, so repeated notifications in the same state
                    // publish success and rejoin the group only once, until another branch clears
                    // the flag.
                    if (!UserDataHelper.isGridSignedIn()) {
                        UserDataHelper.setGridSignedIn(true);
                        publish(true, "Success!");
                        joinLastJoinedGroup();
                    }
                } else if (outOfServiceReason == 1) {
                    UserDataHelper.setGridSignedIn(false);
                    publish(false, "Service Restricted!");
                    loginToGridConnect();
                }
                break;
            case 1:
                switch (outOfServiceReason) {
                    case 0:
                        UserDataHelper.setGridSignedIn(false);
                        publish(false, "Network Error!");
                        break;
                    case 1:
                        UserDataHelper.setGridSignedIn(false);
                        publish(false, "Auth Failed!");
                        break;
                    case 2:
                        UserDataHelper.setGridSignedIn(false);
                        publish(false, "Logout!");
                        break;
                    // Unlisted reasons report failure but leave the stored sign-in flag as it was.
                    default:
                        publish(false, "Failed, other reason!");
                        break;
                }
                break;
        }

    }

    /**
     * Posts on the default EventBus, so every subscriber registered for GridAuthEvent receives
     * isSuccess and the status text.
     */
    private void publish(boolean isSuccess, String status) {
        EventBus.getDefault().post(new GridAuthEvent(isSuccess, status));
    }

    /**
     * Sends the join broadcast only when a last joined group id is stored, the local database has
     * a channel for it, and that channel is grid-enabled and not muted; if any check fails,
     * nothing is sent.
     */
    private void joinLastJoinedGroup() {
        String lastJoinedGroupId = UserDataHelper.getLastJoinedGroupId();
        if (lastJoinedGroupId != null) {
            Channel channel = GridDataManager.getInstance().getChannelFromGridId(lastJoinedGroupId);
            if (channel != null && channel.isGridEnabled() && !UserDataHelper.isChannelMuted(channel.getId())) {
                mContext.sendBroadcast(GridIntentFactory.getJoinTalkgroupIntent(lastJoinedGroupId));
            }
        }
    }

    /**
     * Reads the stored username, password and buid and sends all three in one login broadcast.
     */
    private void loginToGridConnect() {
        String username = UserDataHelper.getGridUsername();
        String password = UserDataHelper.getGridPassword();
        String buid = UserDataHelper.getGridBuid();

        mContext.sendBroadcast(GridIntentFactory.getLoginIntent(username, password, buid));
    }
}
