package com.garderio.voiceping.model;

import android.annotation.SuppressLint;

import com.j256.ormlite.field.DatabaseField;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.vp.VoiceProcessorState;

import java.util.List;

/**
 * Model for Favorite list
 */
@SuppressLint("ParcelCreator")
public class FavoriteModel {
    public static final String DB_FIELD_CHANNEL = "channel";
    public static final String DB_FIELD_USER = "user";

    public static final String DB_FIELD_TYPE = "type";
    public static final String DB_FIELD_POSITION = "position";
    public static final String DB_FIELD_CURRENT_FAVORITE_STATE = "currentFavoriteState";
    public static final String DB_FIELD_ID = "id";

    /**
     * Primary key of the form channelType_targetId, built by composeId.
     */
    @DatabaseField(id = true)
    String id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    User user;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    Channel channel;

    @DatabaseField
    int type;
    @DatabaseField
    int position;

    @DatabaseField
    int currentFavoriteState;

    public boolean isHasUnsendMessage() {
        return hasUnsendMessage;
    }
    public void setHasUnsendMessage(boolean hasUnsendMessage) {
        this.hasUnsendMessage = hasUnsendMessage;
    }


    int unReadCount;
    boolean isInQueue;

    public static final int FAVORITE_IDLE = 0;
    public static final int FAVORITE_RECORD = 1;
    public static final int FAVORITE_PLAY = 2;

    public int getCurrentFavoriteState() {
        return currentFavoriteState;
    }

    public void setCurrentFavoriteState(int currentFavoriteState) {
        this.currentFavoriteState = currentFavoriteState;
    }

    public static final int CONTEXTUAL_IDLE = 0;
    public static final int CONTEXTUAL_RECORD = 1;
    public static final int CONTEXTUAL_PREPARING = 2;

    public int getCurrentContextualState() {
        return currentContextualState;
    }

    public void setCurrentContextualState(int currentContextualState) {
        this.currentContextualState = currentContextualState;
    }

    int currentContextualState;
    boolean hasUnsendMessage;

    /**
     * For private favorites the key uses the user's id, otherwise the channel's id, so the
     * matching argument must not be null.
     */
    public FavoriteModel(User user, Channel channel, int type) {
        this.type = type;
        this.user = user;
        this.channel = channel;

        int targetId = ChannelType.Private_type.getType() == type ? user.getId() : channel.getId();
        this.id = composeId(type, targetId);

    }


    /**
     * Create a new Favorite model from a received message
     * @param message received message
     */
    public static FavoriteModel fromMessage(Message message) {
        // When the sender or channel is not in the local database, the target id stays 0 and the
        // key ends in _0.
        FavoriteModel model = new FavoriteModel();

        model.type = message.channelType;
        int receiverId = 0;

        // For private messages the favorite is the sender; for group messages it is the receiving
        // channel.
        if (message.channelType == ChannelType.Private_type.type) {
            DBUserAdapter adapter = new DBUserAdapter(VoiceOverApplication.getInstance());
            model.user = adapter.getUserbyId(message.senderUserId);
            if (model.user != null)
                receiverId = model.user.getId();

        } else if (message.channelType == ChannelType.Group_type.type) {
            DBChannelAdapter adapter = new DBChannelAdapter(VoiceOverApplication.getInstance());
            model.channel = adapter.getChannelById(message.receiveChannelId);
            if (model.channel != null)
                receiverId = model.channel.getId();

        }

        String id = composeId(message.channelType, receiverId);
        model.id = id;
        return model;
    }


    public static FavoriteModel fromVoiceEvent(VoiceEvent voiceEvent) {
        // Unlike fromMessage, the key uses the event's target even when the user or channel lookup
        // returns null.
        FavoriteModel model = new FavoriteModel();

        model.type = voiceEvent.getChannelType();

        if (voiceEvent.getChannelType() == ChannelType.Private_type.type) {
            DBUserAdapter adapter = new DBUserAdapter(VoiceOverApplication.getInstance());
            model.user = adapter.getUserbyId(voiceEvent.getTarget());


        } else if (voiceEvent.getChannelType() == ChannelType.Group_type.type) {
            DBChannelAdapter adapter = new DBChannelAdapter(VoiceOverApplication.getInstance());
            model.channel = adapter.getChannelById(voiceEvent.getTarget());


        }
        model.id = composeId(voiceEvent.getChannelType(), voiceEvent.getTarget());
        return model;

    }


    /**
     * Mirrors fromMessage: private targets go into senderUserId and group targets into
     * receiveChannelId, so the result maps back to the same key.
     */
    public Message toMessage() {
        Message message = new Message();

        message.channelType = this.type;

        if (type == ChannelType.Private_type.type) {
            message.senderUserId = this.getDestinationId();

        } else if (type == ChannelType.Group_type.type) {
            message.receiveChannelId = this.getDestinationId();
        }

        return message;
    }

    public String getId() {
        return id;
    }
    /**
     * Check if the FavoriteModel is the target of PTT
     *
     * @return true if it is
     */

    public boolean isSetAsPttTarget() {

        return getId().equals(VoiceProcessorState.getInstance().getPTTTargetComposedID());

    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Returns an empty string for unknown types or when the user or channel is missing.
     */
    public String getName() {
        try {
            if (this.type == ChannelType.Private_type.type) {
                return this.getUser().getDisplayName();

            } else if (this.type == ChannelType.Group_type.type) {
                return this.getChannel().getName();

            }
        } catch (NullPointerException e) {
            Utils.notifyException(e, "FavoriteModel getName NullPointerException: " + e.toString() + " with message: " + e.getMessage());
        }
        return "";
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

    public int getPosition() {
        return position;
    }

    /**
     * Returns 0 when the type is neither private nor group, or when the matching user or channel
     * is missing.
     */
    public int getDestinationId() {
        return type == ChannelType.Group_type.getType() && channel != null ? channel.getId()
                : type == ChannelType.Private_type.getType() && user != null ? user.getId() : 0;
    }

    /**
     * Equality rests on the composed id alone, regardless of user, channel or state.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof FavoriteModel) {
            FavoriteModel favorite = (FavoriteModel) o;

            result = favorite.id.equals(this.id);
        }

        return result;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isInQueue() {
        return isInQueue;
    }

    public void setInQueue(boolean inQueue) {
        isInQueue = inQueue;
    }

    public void addUnRead() {
        unReadCount++;
    }
    /**
     * Contextual state, queue, unsent and status flags are not copied and start at their defaults.
     */
    public FavoriteModel(FavoriteModel other) {
        this.id = other.id;
        this.user = other.user;
        this.channel = other.channel;
        this.type = other.type;
        this.position = other.position;
        this.currentFavoriteState = other.currentFavoriteState;
        this.unReadCount = other.unReadCount;
    }

    /**
     * Example: type 2 and destination 15 give "2_15".
     */
    public static String composeId(int channelType, int destId) {
        return channelType + "_" + destId;
    }

    /**
     * Index 0 holds the channel type and index 1 the target id.
     */
    public static String[] getChannelTypeAndIdFromComposedID(String id) {

        return id.split("_");

    }

    /**
     * @return Channel Type of the push-to-talk target
     */
    public static int getPttTargetChannelType() {

        // When no push-to-talk target is stored, 0 is returned.
        int channelType = 0;//unknown

        if (!UserDataHelper.getPTTTargetComposedID().equals("")) {
            String[] decomposedTarget = getChannelTypeAndIdFromComposedID(UserDataHelper.getPTTTargetComposedID());

            channelType = Integer.parseInt(decomposedTarget[0]);
        }

        return channelType;
    }
    public static int getPttTargetId() {
        int pttTargetId = 0;
        if (!UserDataHelper.getPTTTargetComposedID().equals("")) {
            String[] decomposedTarget = getChannelTypeAndIdFromComposedID(UserDataHelper.getPTTTargetComposedID());
            pttTargetId = Integer.parseInt(decomposedTarget[1]);
        }
        return pttTargetId;
    }

    public static boolean isPTTTargetPrivate() {
        int channelType = getPttTargetChannelType();
        return channelType == ChannelType.Private_type.getType();
    }
    /**
     * The null constructor
     */
    public FavoriteModel() {
    }

    public FavoriteModel(String composedID) {
        this.id = composedID;
    }

    /**
     * Parses the part after the underscore; for example, id "2_15" yields 15.
     */
    public int getReceiverId() {
        String receiverId = id.split("_")[1];
        return Integer.parseInt(receiverId);
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {

        return status;
    }


    int status;

    /**
     * Only private favorites (user set, no channel) are checked for stored alert messages for the
     * receiver id.
     */
    public boolean hasAlertMessage() {
        if (this.user != null && this.channel == null) {
            DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());

            List<RecordModel> records = dbRecordAdapter.getListAlertMessage(getReceiverId(), 1L);
            return (records != null && !records.isEmpty());
        }
        return false;

    }

    /**
     * True if either the user or the channel has grid enabled.
     */
    public boolean isGridEnabled() {
        return (this.user != null && this.user.isGridEnabled()) || (this.channel != null && this.channel.isGridEnabled());
    }
}
