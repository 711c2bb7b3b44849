/*
 * Watches an external provider's conversation events table and turns its newest row into app
 * events. On each change, onChange queries every row, reads only the last one and branches on its
 * type column. PTT rows record their state and address in the shared VoiceProcessorState, then
 * either drive the local voice state through VoicePingProcessor or post a GridIncomingPttEvent,
 * and always post a debug console line. Alert rows post GridIncomingAlertEvent, and talkgroup rows
 * post GridTalkgroupEvent. getVoiceState and getStateForLog turn the integer PTT state into a
 * voice state for events and into text for logs.
 */
package com.garderio.voiceping.grid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.event.DebugConsoleEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.grid.event.GridIncomingAlertEvent;
import com.garderio.voiceping.grid.event.GridIncomingPttEvent;
import com.garderio.voiceping.grid.event.GridTalkgroupEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.vp.VoicePingProcessor;
import com.garderio.voiceping.vp.VoiceProcessorState;

import de.greenrobot.event.EventBus;

public class GridPttObserver extends ContentObserver {

    public static final String TAG = GridPttObserver.class.getSimpleName();

    // Content observer constants
    public static final Uri CONTENT_URI = Uri.parse("content://com.smartwalkie.idenptt.data/conversation_events");
    /**
     * Values are read by enum ordinal, so this order must stay in step with
     * EventProjectionIndexes. For example, OriginatorAddress has ordinal 8, the ninth entry
     * "originator_address". Adding or reordering a column in only one of them reads the wrong
     * column.
     */
    private static final String[] COMPLETE_EVENT_PROJECTION = {
            "_id",
            "timestamp",
            "duration",
            "direction",
            "missed",
            "is_new",
            "type",
            "subtype",
            "originator_address",
            "control_message_data",
            "state",
            "conversation_id"
    };

    /**
     * Enumerates the order of columns in the above projection.
     */
    private enum EventProjectionIndexes {
        Id,
        Timestamp,
        Duration,
        Direction,
        Missed,
        IsNew,
        Type,
        Subtype,
        OriginatorAddress,
        ControlMessageData,
        State,
        ConversationId
    }


    private Context mContext;
    /**
     * Read once at construction, so this observer never sees a later change of the stored id. It
     * is the last argument of private-call GridIncomingPttEvents.
     */
    private int mUserId;

    /**
     * The handler given to ContentObserver decides which thread onChange runs on.
     */
    public GridPttObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
        mUserId = UserDataHelper.getUserId();
    }

    @Override
    public void onChange(boolean selfChange) {
        // Legacy notifications without a URI are routed to the full handler with this table's URI.
        this.onChange(selfChange, CONTENT_URI);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A null URI leaves nothing to query, so the change is ignored.
        if (uri == null) return;
        ContentResolver cr = mContext.getContentResolver();
        // The query has no selection and no sort order, so the row read below is the last one in
        // the provider's default order.
        Cursor cursor = cr.query(uri, COMPLETE_EVENT_PROJECTION, null, null, null);
        if (cursor == null) return;
        // An empty result is closed and dropped, since there is then no row for moveToLast to
        // reach.
        if (cursor.moveToFirst() == false) {
            cursor.close();
            return;
        }
        // Only the last row is handled; if several rows changed in one notification, the earlier
        // ones are skipped.
        cursor.moveToLast();
        String address = cursor.getString(EventProjectionIndexes.OriginatorAddress.ordinal());
        int type = cursor.getInt(EventProjectionIndexes.Type.ordinal());
        int subtype = cursor.getInt(EventProjectionIndexes.Subtype.ordinal());
        int direction = cursor.getInt(EventProjectionIndexes.Direction.ordinal());
        int state = cursor.getInt(EventProjectionIndexes.State.ordinal());
        // Every needed value is copied out before closing, so the branches below never touch the
        // cursor.
        cursor.close();

        // type 0: PTT event, 1: alert, 2: talkgroup information
        if (type == 0) {
            // Every PTT row, whatever its subtype or direction, records its raw state and address
            // here before any event is posted.
            VoiceProcessorState.getInstance().setLastGridState(state).setLastGridAddress(address);

            // subtype 0: private, 1: talkgroup; direction 0: incoming, 1: outgoing
            if (subtype == 0) {
                if (direction == 0) {
                    VPLog.getInstance().logDefault(TAG, "Grid: Private: incoming PTT event, address: " + address + ", state: " + state);
                    String gridAddress = GridUtils.filterGridUserId(address);
                    User user = GridDataManager.getInstance().getUserFromGridId(gridAddress, true);
                    // The row's direction column and the direction implied by the state are
                    // checked separately. An incoming row whose state GridUtils reports as
                    // outgoing drives the local voice state instead of posting an incoming PTT
                    // event.
                    if (GridUtils.isOutgoingDirection(state)) {
                        sendVoiceEventIfNeeded(state, user.getId(), ChannelType.Private_type.getType());
                    } else {
                        // Private events carry the listening flag from the state, the peer's user
                        // id and this user's own id.
                        EventBus.getDefault().post(
                                new GridIncomingPttEvent(ChannelType.Private_type.getType(),
                                        GridUtils.isListeningState(state), user.getId(),
                                        mUserId));
                    }
                    // The debug console line is posted for every incoming private row, on either
                    // branch above.
                    EventBus.getDefault().post(
                            new DebugConsoleEvent(
                                    "DEBUG_CONSOLE_GRID_BROADCAST_RECEIVE_TAG",
                                    Utils.getFormattedLogString(
                                            "R: Private IN, from:" + GridUtils.filterGridUserId(address) + ", " + getStateForLog(state)),
                                    false));
                } else if (direction == 1) {
                    VPLog.getInstance().logDefault(TAG, "Grid: Private: outgoing PTT event, address: " + address + ", state: " + state);
                    String gridAddress = GridUtils.filterGridUserId(address);
                    User user = GridDataManager.getInstance().getUserFromGridId(gridAddress, true);
                    // This mirrors the incoming case: an outgoing row whose state counts as
                    // incoming posts a GridIncomingPttEvent, and any other state updates the voice
                    // state.
                    if (GridUtils.isIncomingDirection(state)) {
                        EventBus.getDefault().post(
                                new GridIncomingPttEvent(ChannelType.Private_type.getType(),
                                        GridUtils.isListeningState(state), user.getId(),
                                        mUserId));
                    } else {
                        sendVoiceEventIfNeeded(state, user.getId(), ChannelType.Private_type.getType());
                    }
                    EventBus.getDefault().post(
                            new DebugConsoleEvent(
                                    "DEBUG_CONSOLE_GRID_BROADCAST_RECEIVE_TAG",
                                    Utils.getFormattedLogString(
                                            "R: Private OUT, to:" + GridUtils.filterGridUserId(address) + ", " + getStateForLog(state)),
                                    false));
                }
            } else if (subtype == 1) {
                VPLog.getInstance().logDefault(TAG, "Grid: Talkgroup, PTT event, address: " + address + ", state: " + state);
                if (direction == 0) {
                    VPLog.getInstance().logDefault(TAG, "Grid: Talkgroup: incoming PTT event, address: " + address + ", state: " + state);
                    // Talkgroup addresses are passed unfiltered, unlike private addresses, which
                    // go through filterGridUserId first.
                    Channel channel = GridDataManager.getInstance().getChannelFromGridId(address, true);
                    if (GridUtils.isOutgoingDirection(state)) {
                        sendVoiceEventIfNeeded(state, channel.getId(), ChannelType.Group_type.getType());
                    } else {
                        // Only non-listening states post here, with listening false and user id 0.
                        // Listening states, with the talker's user id, are posted by
                        // GridTalkgroupObserver from the talk_group table.
                        if (!GridUtils.isListeningState(state)) {
                            EventBus.getDefault().post(
                                    new GridIncomingPttEvent(ChannelType.Group_type.getType(), false, 0, channel
                                            .getId()));
                        }
                    }
                    EventBus.getDefault().post(
                            new DebugConsoleEvent(
                                    "DEBUG_CONSOLE_GRID_BROADCAST_RECEIVE_TAG",
                                    Utils.getFormattedLogString(
                                            "R: Group IN, from:" + address + ", " + getStateForLog(state)),
                                    false));
                } else if (direction == 1) {
                    VPLog.getInstance().logDefault(TAG, "Grid: Talkgroup: outgoing PTT event, address: " + address + ", state: " + state);
                    Channel channel = GridDataManager.getInstance().getChannelFromGridId(address, true);
                    // Same handling as the incoming talkgroup branch, with the two direction
                    // checks swapped.
                    if (GridUtils.isIncomingDirection(state)) {
                        if (!GridUtils.isListeningState(state)) {
                            EventBus.getDefault().post(
                                    new GridIncomingPttEvent(ChannelType.Group_type.getType(), false, 0, channel
                                            .getId()));
                        }
                    } else {
                        sendVoiceEventIfNeeded(state, channel.getId(), ChannelType.Group_type.getType());
                    }
                    EventBus.getDefault().post(
                            new DebugConsoleEvent(
                                    "DEBUG_CONSOLE_GRID_BROADCAST_RECEIVE_TAG",
                                    Utils.getFormattedLogString(
                                            "R: Group OUT, to:" + address + ", " + getStateForLog(state)),
                                    false));
                }
            }
        } else if (type == 1) {
            // Alerts are posted only for incoming rows with a nonzero state; outgoing rows and
            // rows with state 0 are dropped.
            if (direction != 0) return;
            if (state == 0) return;
            String gridAddress = GridUtils.filterGridUserId(address);
            User user = GridDataManager.getInstance().getUserFromGridId(gridAddress, true);
            EventBus.getDefault().post(new GridIncomingAlertEvent(user.getId()));
        } else if (type == 2) {
            VPLog.getInstance().logDefault(TAG, "Grid: Talkgroup, subtype: " + subtype + ", address: " + address);
            // subtype 4000: talkgroup joined, 4001: talkgroup left
            if (subtype == 4000) {
                // The joined group id gets a leading '#', so "1234" becomes "#1234" and "#1234"
                // stays as it is. The left event (4001) posts the address unchanged.
                if (!address.startsWith("#")) {
                    address = "#" + address;
                }

                // The id is saved before the event goes out, so the stored last joined group
                // already holds the new id when the event is posted.
                UserDataHelper.setLastJoinedGroupId(address);
                EventBus.getDefault().post(new GridTalkgroupEvent(4000, address));
            } else if (subtype == 4001) {
                EventBus.getDefault().post(new GridTalkgroupEvent(4001, address));
            }
        } // Information
    }

    /**
     * Maps a PTT state to the voice state sent to VoicePingProcessor: 0 to IDLE_DISCONNECTED, 1 to
     * PREPARE_RECORD, 2 to START_RECORD, and 5 and every other value to STOP_RECORD. For example,
     * state 3 yields STOP_RECORD.
     */
    private VoiceEvent.VoiceState getVoiceState(int pttState) {
        VoiceEvent.VoiceState voiceState = null;
        switch (pttState) {
            case 0:
                LogUtils.LOGD(TAG, "idle or disconnected");
                voiceState = VoiceEvent.VoiceState.IDLE_DISCONNECTED;
                break;
            case 1:
                LogUtils.LOGD(TAG, "connecting");
                voiceState = VoiceEvent.VoiceState.PREPARE_RECORD;
                break;
            case 2:
                LogUtils.LOGD(TAG, "talking");
                voiceState = VoiceEvent.VoiceState.START_RECORD;
                break;
            case 5:
                LogUtils.LOGD(TAG, "talk inhibit");
                voiceState = VoiceEvent.VoiceState.STOP_RECORD;
                break;
            default:
                LogUtils.LOGD(TAG, "other: " + pttState);
                voiceState = VoiceEvent.VoiceState.STOP_RECORD;
                break;
        }
        return voiceState;
    }

    /**
     * Used only for debug console text. Unlike getVoiceState it names states 3 and 4, and an
     * unknown value such as 7 becomes "other: 7".
     */
    private String getStateForLog(int pttState) {
        String voiceState = "";
        switch (pttState) {
            case 0:
                voiceState = "idle_or_dc";
                break;
            case 1:
                voiceState = "connecting";
                break;
            case 2:
                voiceState = "talking";
                break;
            case 3:
                voiceState = "listening";
                break;
            case 4:
                voiceState = "listen_inhibit";
                break;
            case 5:
                LogUtils.LOGD(TAG, "talk inhibit");
                voiceState = "talk_inhibit";
                break;
            default:
                voiceState = "other: " + pttState;
                break;
        }
        return voiceState;
    }

    /**
     * Builds a VoiceEvent for the given id (a user id for private calls, a channel id for
     * talkgroups) and channel type, then hands it to VoicePingProcessor.notifyStateChange.
     */
    private void sendVoiceEventIfNeeded(int pttState, int id, int type) {
        VoiceEvent.VoiceState voiceState = getVoiceState(pttState);
        if (voiceState != null) {
            VoiceEvent voiceEvent = new VoiceEvent(voiceState, id, type, false);
            VoicePingProcessor.notifyStateChange(voiceEvent);
        }
    }

}
