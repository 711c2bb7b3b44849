/*
 * Builds the Intents this app uses to talk to one external package, named by
 * GRIDCONNECT_PACKAGE_NAME: login and logout, outgoing push-to-talk, talkgroup join, leave and
 * silence, alerts, channel filters, idle state, permissions and audio mode. Every builder returns
 * a new Intent and sends nothing; callers such as GridAuthObserver broadcast them. Most builders
 * set both the package and an explicit receiver component in it, add
 * FLAG_INCLUDE_STOPPED_PACKAGES, and carry data as extras keyed by the constants below. The
 * outgoing-PTT receiver handles several requests under one action, told apart only by their
 * extras.
 */
package com.garderio.voiceping.grid;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.garderio.voiceping.VPLog;

public class GridIntentFactory {

    private static final String TAG = "GridIntentFactory";
    /**
     * The package every builder here targets; it is also the data of the battery-optimization
     * request.
     */
    public static final String GRIDCONNECT_PACKAGE_NAME = "com.smartwalkie.idenptt";
    public static final String GRIDCONNECT_MAIN_SERVICE_CLASS = "com.motorola.ptt.MainService";

    //login intent extras
    public static final String INTENT_USERNAME = "username";
    public static final String  INTENT_PASSWORD = "password";
    public static final String  INTENT_BUID = "buid";
    /**
     * An Android Settings action, not an extra key; used as the action of
     * getIgnoreBatteryOptimizationsIntent.
     */
    public static final String INTENT_IGNORE_BATTERY_OPTIMIZATIONS = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS";



    //join talkgroup intent extras
    public static final String  INTENT_JOIN_GROUP = "join_group";
    public static final String  INTENT_LEAVE_GROUP = "leave_group";
    public static final String  INTENT_SILENT_GROUP = "silent_group";

    //app in/out of focus intent extras
    public static final String INTENT_IS_IDLE = "is_vp_idle";

    //add/remove channel filter intent extras
    public static final String CHANNEL_FILTER_ADD = "com.smartwalkie.idenptt.channel_add";
    public static final String CHANNEL_FILTER_REMOVE = "com.smartwalkie.idenptt.channel_remove";
    /**
     * Extra key for a boolean sent with CHANNEL_FILTER_REMOVE; when this key is set, no address is
     * sent.
     */
    public static final String CHANNEL_CLEAR_FILTER = "clear_filter";

    //PTT intent extras
    public static final String PTT_OUTGOING_INTENT = "com.smartwalkie.ptt.OUTGOING_PTT";
    /**
     * Extra key holding the grid id or talkgroup address for the PTT, join, leave, alert and
     * filter intents.
     */
    public static final String PTT_ADDRESS = "address";
    /**
     * Action of the idle-state update, which goes to the app-state receiver.
     */
    public static final String INTENT_STATE_CHANGED = "com.smartwalkie.idenptt.stateChange";

    /**
     * event_type is 0 for PTT, join, leave and silence, and 1 for alerts.
     */
    public static final String DISPATCH_EVENT_TYPE = "event_type";
    /**
     * In getOutgoingPttIntent, subtype 1 marks a group target and 0 a private one; the talkgroup
     * intents always send 1.
     */
    public static final String DISPATCH_EVENT_SUBTYPE = "event_sub_type";
    /**
     * In getOutgoingPttIntent this carries isStartPtt; every other builder on the PTT action sends
     * it as true.
     */
    public static final String DISPATCH_OUTGOING_PTT = "outgoing_ptt";


    //GridConnect relative intent
    public static final String LOGOUT = "com.smartwalkie.idenptt.logout";
    /**
     * Used as an action, not a component, so getPermissionIntent depends on the target package
     * resolving it.
     */
    public static final String INTENT_ASK_PERMISSIONS = "com.smartwalkie.idenptt.PermissionResolveActivity";

    //Auth intent extras
    public static final String ACTION_LOGIN = "com.smartwalkie.ptt.AUTHENTICATION";
    /**
     * Actions for the audio output mode, sent with only the package set.
     */
    public static final String EAR_SPEAKER_MODE = "com.motorola.ptt.AudioStreamBroadcastReceiver.earphone";
    public static final String NORMAL_SPEAKER_MODE = "com.motorola.ptt.AudioStreamBroadcastReceiver.speaker";

    /**
     * Credentials go in three string extras. Because a component is set, the broadcast goes
     * straight to the auth receiver class, and the action is carried along for that receiver to
     * read.
     */
    public static Intent getLoginIntent(String username, String password, String buid) {
        Intent loginIntent = new Intent();

        loginIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        loginIntent.setAction(ACTION_LOGIN);
        loginIntent.putExtra(INTENT_USERNAME, username);
        loginIntent.putExtra(INTENT_PASSWORD, password);
        loginIntent.putExtra(INTENT_BUID, buid);
        // Lets the broadcast reach the package even while it is in the stopped state, which
        // Android skips by default.
        loginIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        loginIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.authenticator.AuthReceiver"));

        return loginIntent;
    }

    /**
     * Builds a start or stop PTT request for one address. isGroup picks subtype 1 for a talkgroup
     * or 0 for a private target; for example, (id, true, false) sends subtype 1 with outgoing_ptt
     * false.
     */
    public static Intent getOutgoingPttIntent(String gridId, boolean isGroup, boolean isStartPtt) {
        Intent pttIntent = new Intent();

        pttIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        pttIntent.setAction(PTT_OUTGOING_INTENT);
        pttIntent.putExtra(PTT_ADDRESS, gridId);
        pttIntent.putExtra(DISPATCH_OUTGOING_PTT, isStartPtt);
        pttIntent.putExtra(DISPATCH_EVENT_TYPE, 0);
        pttIntent.putExtra(DISPATCH_EVENT_SUBTYPE, isGroup ? 1 : 0);
        pttIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        pttIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.conversation.OutgoingPTTReceiver"));

        return pttIntent;
    }

    /**
     * Uses the same action and receiver as PTT, with outgoing_ptt true, event type 0 and subtype
     * 1; only the join_group flag marks it as a join. Logs the address before building.
     */
    public static Intent getJoinTalkgroupIntent(String address) {
        VPLog.getInstance().logDefault(TAG, "Grid: getJoinTalkgroupIntent: " + address);

        Intent joinTalkgroupIntent = new Intent();

        joinTalkgroupIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        joinTalkgroupIntent.setAction(PTT_OUTGOING_INTENT);
        joinTalkgroupIntent.putExtra(PTT_ADDRESS, address);
        joinTalkgroupIntent.putExtra(DISPATCH_OUTGOING_PTT, true);
        joinTalkgroupIntent.putExtra(DISPATCH_EVENT_TYPE, 0);
        joinTalkgroupIntent.putExtra(DISPATCH_EVENT_SUBTYPE, 1);
        joinTalkgroupIntent.putExtra(INTENT_JOIN_GROUP, true);
        joinTalkgroupIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        joinTalkgroupIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.conversation.OutgoingPTTReceiver"));

        return joinTalkgroupIntent;
    }

    /**
     * Mirror of the join intent with leave_group true in place of join_group, so the two differ in
     * that extra alone.
     */
    public static Intent getLeaveTalkgroupIntent(String address) {
        Intent leaveTalkgroupIntent = new Intent();

        leaveTalkgroupIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        leaveTalkgroupIntent.setAction(PTT_OUTGOING_INTENT);
        leaveTalkgroupIntent.putExtra(PTT_ADDRESS, address);
        leaveTalkgroupIntent.putExtra(DISPATCH_OUTGOING_PTT, true);
        leaveTalkgroupIntent.putExtra(DISPATCH_EVENT_TYPE, 0);
        leaveTalkgroupIntent.putExtra(DISPATCH_EVENT_SUBTYPE, 1);
        leaveTalkgroupIntent.putExtra(INTENT_LEAVE_GROUP, true);
        leaveTalkgroupIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        leaveTalkgroupIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.conversation.OutgoingPTTReceiver"));

        return leaveTalkgroupIntent;
    }

    /**
     * Carries no address, only the silence flag, which is sent as given.
     */
    public static Intent getSilentTalkgroupIntent(boolean isSilent) {
        Intent muteTalkgroupIntent = new Intent();

        muteTalkgroupIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        muteTalkgroupIntent.setAction(PTT_OUTGOING_INTENT);
        muteTalkgroupIntent.putExtra(DISPATCH_OUTGOING_PTT, true);
        muteTalkgroupIntent.putExtra(DISPATCH_EVENT_TYPE, 0);
        muteTalkgroupIntent.putExtra(DISPATCH_EVENT_SUBTYPE, 1);
        muteTalkgroupIntent.putExtra(INTENT_SILENT_GROUP, isSilent);
        muteTalkgroupIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        muteTalkgroupIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.conversation.OutgoingPTTReceiver"));

        return muteTalkgroupIntent;
    }

    /**
     * Uses event type 1 and sets no subtype, unlike the talk and talkgroup builders.
     */
    public static Intent getAlertIntent(String address) {
        Intent alertIntent = new Intent();

        alertIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        alertIntent.setAction(PTT_OUTGOING_INTENT);
        alertIntent.putExtra(PTT_ADDRESS, address);
        alertIntent.putExtra(DISPATCH_OUTGOING_PTT, true);
        alertIntent.putExtra(DISPATCH_EVENT_TYPE, 1);
        alertIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alertIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.conversation.OutgoingPTTReceiver"));

        return alertIntent;
    }

    /**
     * Reports whether this app is idle to the app-state receiver. It adds no
     * FLAG_INCLUDE_STOPPED_PACKAGES, so Android delivers it only when the target package is not in
     * the stopped state.
     */
    public static Intent getUpdateStateIntent(boolean isIdle) {
        VPLog.getInstance().logDefault(TAG, "Grid: getUpdateStateIntent: " + isIdle);
        Intent updateStateIntent = new Intent();

        updateStateIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        updateStateIntent.setAction(INTENT_STATE_CHANGED);
        updateStateIntent.putExtra(INTENT_IS_IDLE, isIdle);
        updateStateIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.VPAppStateReceiver"));

        return updateStateIntent;
    }

    /**
     * Carries no extras; only the LOGOUT action sets it apart from the login intent sent to the
     * same auth receiver.
     */
    public static Intent getLogoutIntent() {
        Intent logoutIntent = new Intent();

        logoutIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        logoutIntent.setAction(LOGOUT);
        logoutIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        logoutIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.authenticator.AuthReceiver"));


        return logoutIntent;
    }

    /**
     * Adds one address to the target's channel filter; getRemoveChannelIntent sends the same
     * address under CHANNEL_FILTER_REMOVE.
     */
    public static Intent getAddChannelIntent(String address) {
        Intent addChannelIntent = new Intent();

        addChannelIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        addChannelIntent.setAction(CHANNEL_FILTER_ADD);
        addChannelIntent.putExtra(PTT_ADDRESS, address);
        addChannelIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        addChannelIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.conversation.FilterReceiver"));

        return addChannelIntent;
    }

    public static Intent getRemoveChannelIntent(String address) {
        Intent removeChannelIntent = new Intent();

        removeChannelIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        removeChannelIntent.setAction(CHANNEL_FILTER_REMOVE);
        removeChannelIntent.putExtra(PTT_ADDRESS, address);
        removeChannelIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        removeChannelIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.conversation.FilterReceiver"));

        return removeChannelIntent;
    }

    /**
     * Uses the remove action with clear_filter true and no address, asking the filter receiver to
     * drop every channel rather than one.
     */
    public static Intent getRemoveAllChannelsIntent() {
        Intent removeAllChannelsIntent = new Intent();

        removeAllChannelsIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        removeAllChannelsIntent.setAction(CHANNEL_FILTER_REMOVE);
        removeAllChannelsIntent.putExtra(CHANNEL_CLEAR_FILTER, true);
        removeAllChannelsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        removeAllChannelsIntent.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME, "com.motorola.ptt.conversation.FilterReceiver"));

        return removeAllChannelsIntent;
    }

    /**
     * Sets only the package and action, with no component or flags, so resolution depends on the
     * target package declaring this action.
     */
    public static Intent getPermissionIntent() {
        Intent permissionIntent = new Intent();

        permissionIntent.setPackage(GRIDCONNECT_PACKAGE_NAME);
        permissionIntent.setAction(GridIntentFactory.INTENT_ASK_PERMISSIONS);

        return permissionIntent;
    }

    /**
     * Standard Settings request form: the data is a package: URI built from
     * GRIDCONNECT_PACKAGE_NAME, so the request concerns that package's battery optimization, not
     * this app's.
     */
    public static Intent getIgnoreBatteryOptimizationsIntent() {
        Intent getBatteryOptimizationsIntent = new Intent(INTENT_IGNORE_BATTERY_OPTIMIZATIONS);
        getBatteryOptimizationsIntent.setData(Uri.fromParts("package", GRIDCONNECT_PACKAGE_NAME, null));

        return getBatteryOptimizationsIntent;
    }

    /**
     * The audio-mode broadcasts are limited to the target package by setPackage, but they name no
     * component and add no stopped-package flag.
     */
    public static Intent getNormalSpeakerIntent(){
        return new Intent(NORMAL_SPEAKER_MODE).setPackage(GRIDCONNECT_PACKAGE_NAME);
    }

    public static Intent getEarSpeakerIntent(){
        return new Intent(EAR_SPEAKER_MODE).setPackage(GRIDCONNECT_PACKAGE_NAME);
    }

}
