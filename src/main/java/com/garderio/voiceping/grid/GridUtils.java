/*
 * Static helpers that connect the app to an external push-to-talk package: they check that the
 * package is installed, provisioned and permitted, start its service, and send it broadcasts for
 * joining a group and logging out. Addresses are star-separated numbers (city*fleet*id, fleet*id
 * or id) or '#' plus a group number; isValidAddress and isGridChannel validate them, getFullGridId
 * widens a short address to city*fleet*id from the stored user id, and getGridDisplayName narrows
 * one by dropping the leading parts it shares with that user. Credentials are read from
 * UserDataHelper by isGridProvisioned and cleared by signOut, so readiness checks fail after
 * sign-out until new credentials are stored.
 */
package com.garderio.voiceping.grid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.DebugConsoleEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.grid.constant.GridPttState;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.model.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class GridUtils {

    private final static String TAG = GridUtils.class.getSimpleName();

    private static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
    /**
     * Package queried for install and battery-optimization state, and used as the package of the
     * service component started in runGridConnectService.
     */
    public static final String GRIDCONNECT_PACKAGE_NAME = "com.smartwalkie.idenptt";

    /**
     * Check if there is an app with package <code>com.smartwalkie.idenptt</code><br>
     * Use {@link PackageManager#getPackageInfo(String, int)} to make sure the package
     * really exists
     * @return true if there is a GRIDConnect app
     */
    public static boolean isGridConnectInstalled() {
        try {
            VoiceOverApplication.getContext().getPackageManager().getPackageInfo(GRIDCONNECT_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Check if GRID can be enabled with config value <code>enable_grid</code>
     * <br>
     * and grid username (grid urn), grid password and grid BUID are not null and not empty.<br>
     * @param username grid username
     * @param password grid password
     * @param buid grid BUID
     * @return true if GRID is enabled
     */
    public static boolean isGridEnabled(String username, String password, String buid) {
        return VoiceOverApplication.getBooleanResource(R.bool.enable_grid)
                && username != null && !username.isEmpty()
                && password != null && !password.isEmpty()
                && buid != null && !buid.isEmpty();
    }

    /**
     * Check if GRID is provisioned (grid username, grid password and grid BUID)<br>
     * These data are stored in the disk, see {@link UserDataHelper}
     * @return true if GRID is provisioned
     */
    public static boolean isGridProvisioned() {
        // Storage is only read when the enable_grid flag is set; isGridEnabled then checks the
        // flag again along with the three stored values.
        if (VoiceOverApplication.getBooleanResource(R.bool.enable_grid)){
            String username = UserDataHelper.getGridUsername();
            String password = UserDataHelper.getGridPassword();
            String buid = UserDataHelper.getGridBuid();

            return isGridEnabled(username, password, buid);
        }

        return false;

    }

    /**
     * User id for sending into GRID, currently returned unchanged
     * @param voiceUsername grid user id
     * @return the user id
     */
    public static String filterGridUserId(String voiceUsername){
        return voiceUsername;
    }

    /**
     * Accepts "id", "fleet*id" or "city*fleet*id" with positive fleet and id, or a "#group"
     * channel; for example "12", "3*45" and "1*3*45" pass, while "*12", "0*45" and "1*2*3*4" fail,
     * the last because "3*4" does not parse as an int.
     */
    public static boolean isValidAddress(String address) {
        if (address == null || address.isEmpty())
            return false;
        // A leading or trailing star is rejected before parsing, so later splitting never sees an
        // empty city or id part.
        if (address.startsWith("*") || address.endsWith("*"))
            return false;
        else if (address.startsWith("#")) {
            return isGridChannel(address);
        }

        try {
            int firstStar = address.indexOf("*");
            int nextStar = address.indexOf("*", firstStar+1);

            /**
             * Assume the ID can have ONLY number without any
             * extra characters (within the same fleet).
             */
            if (firstStar == -1) {
                int id = Integer.parseInt(address);
                if (id <= 0)
                    return false;
            }
            else if (nextStar == -1) {
                int fleetId = Integer.parseInt(address.substring(0, firstStar));
                int id = Integer.parseInt(address.substring(firstStar+1));
                if (fleetId <= 0 || id <= 0)
                    return false;
            }
            else {
                // The city part only has to parse as an int; unlike fleet and id it is not
                // required to be positive.
                int cityId = Integer.parseInt(address.substring(0, firstStar));
                int fleetId = Integer.parseInt(address.substring(firstStar+1, nextStar));
                int id = Integer.parseInt(address.substring(nextStar+1));
                if (fleetId <= 0 || id <= 0)
                    return false;
            }
        }
        catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * Check if the Grid address represents a channel
     * @param address the grid address
     */
    public static boolean isGridChannel(String address) {
        if (address == null || address.isEmpty() || address.startsWith("#") == false)
            return false;

        try {
            // Everything after the '#' must parse as an int, so "#12" gives group 12 and "#" or
            // "#a" throw and return false.
            int groupNo = Integer.parseInt(address.substring(1));
            // Only group 1~255 are GRID channels.
            if (groupNo <= 0 || groupNo >= 256) // Exclude 0
                return false;
        }
        catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    public static boolean isGridChannel(int channelType, int channelId) {
        // The channel's address comes from GridDataManager, so this is true only when the stored
        // address for that type and id is "#1" through "#255".
        String address = GridDataManager.getInstance().getGridId(channelType, channelId);
        return isGridChannel(address);
    }

    /**
     * Convert GRID state to VoicePing's state
     * @param pttState GRID ptt state
     * @return corresponding VoicePing state
     */
    public static VoiceEvent.VoiceState convertGridStateToVoiceState(int pttState) {
        // Only LISTENING plays audio; every other state, including LISTEN_INHIBIT, maps to
        // STOP_AUDIO.
        return pttState == GridPttState.LISTENING
                ? VoiceEvent.VoiceState.PLAY_AUDIO : VoiceEvent.VoiceState.STOP_AUDIO;
    }

    public static boolean isListeningState(int pttState) {
        return pttState == GridPttState.LISTENING;
    }

    public static boolean isIncomingDirection(int pttState) {
        return pttState == GridPttState.LISTENING || pttState == GridPttState.LISTEN_INHIBIT;
    }

    public static boolean isOutgoingDirection(int pttState) {
        return pttState == GridPttState.TALKING || pttState == GridPttState.TALK_INHIBIT;
    }

    public static User newUserWithGridId(int id, String gridId) {
        User newUser = new User();
        // The display name is shortened relative to the stored user id, and the same value becomes
        // the username, so for user "1*2*7" and gridId "1*2*45" both are "*45".
        newUser.setFullName(getGridDisplayName(gridId, UserDataHelper.getGridUserId()));
        newUser.setUsername(newUser.getFullName());
        newUser.setId(id);
        newUser.setGridId(gridId);
        return newUser;
    }

    public static Channel newChannelWithGridId(int id, String gridId) {
        Channel newChannel = new Channel(id, gridId);
        newChannel.setGridId(gridId);
        return newChannel;
    }

    /**
     * Returns true below Android M, where battery optimizations do not exist, and also when no
     * PowerManager is available, so callers only prompt when the system reports the package as
     * optimized.
     */
    public static boolean isGridConnectIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = context.getSystemService(PowerManager.class);
            if (pm != null) {
                return pm.isIgnoringBatteryOptimizations(GRIDCONNECT_PACKAGE_NAME);
            }
        }

        return true;
    }

    /**
     * Returns true only when every check passes; when it opens a permission or battery screen it
     * returns false, so the caller has to call it again once the user comes back.
     */
    public static boolean checkGridConnectReadiness(Context context) {
        if (!isGridConnectInstalled()) {
            Toast.makeText(context, "You need to install GRIDConnect app", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!isGridProvisioned()) {
            Toast.makeText(context, "GRID is not provisioned", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (GridPermissionDataHelper.needToAskPermission(context)) {
            //ask for permission in GRIDConnect
            VPLog.getInstance().logDefault("GridUtils", "Grid: start asking for permissions in GRIDConnect");
            Intent intent = GridIntentFactory.getPermissionIntent();
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from a non-Activity context requires it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if (!GridUtils.isGridConnectIgnoringBatteryOptimizations(context)) {
            //ask for ignoring battery optimizations
            VPLog.getInstance().logDefault("GridUtils", "Grid: start asking for ignoring battery optimizations in GRIDConnect");
            Intent intent = GridIntentFactory.getIgnoreBatteryOptimizationsIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else {
            //all good, go on
            return true;
        }
        return false;
    }

    /**
     * Run the GRIDConnect service
     * @param context context
     */
    public static void runGridConnectService(Context context) {
        Intent intentService = new Intent();
        intentService.setComponent(new ComponentName(GRIDCONNECT_PACKAGE_NAME , "com.motorola.ptt.MainService"));

        try {
            context.startService(intentService);
        } catch (Exception e) {
        }

        LogUtils.LOGV("GridUtils", "Running Intent package:" + GRIDCONNECT_PACKAGE_NAME + " class:" + "com.motorola.ptt.MainService");

    }

    /**
     * Prefixes both values with '*', splits on '*', and inserts the user's missing leading parts
     * into the member's parts, then writes every part from the first that differs onward; with
     * user "1*2*7", member "3*45" becomes ["", "1", "3", "45"], and comparing at index 2 ("2" vs
     * "3") gives "*3*45".
     */
    public static String getGridDisplayName(String member, String currentUser) {
        if (member == null)
            return null;
        if (currentUser != null) {
            member = member.startsWith("*") ? member : "*"+member;

            currentUser = currentUser.startsWith("*") ? currentUser : "*"+currentUser;
            String[] currentUserArr = currentUser.split("\\*");
            String[] grid = member.split("\\*");

            // Filling from index 1 keeps the member's own parts at the end, so a shorter member
            // inherits the user's city and fleet: "45" becomes ["", "1", "2", "45"].
            if (grid.length < currentUserArr.length) {
                ArrayList<String> newGrid = new ArrayList<>(Arrays.asList(grid));
                for (int i = 1; i <= currentUserArr.length-grid.length; i++)
                    newGrid.add(i, currentUserArr[i]);
                grid = newGrid.toArray(new String[0]);
            }

            StringBuilder builderGrid = new StringBuilder("*");
            boolean isChanged = false;
            // The loop runs over the user's part count, so extra parts in the member are dropped,
            // and a member equal to the user yields just "*".
            for (int i = 0; i < currentUserArr.length; i++) {
                if (!currentUserArr[i].equals(grid[i]) || isChanged) {
                    builderGrid.append(grid[i]);
                    if (i != currentUserArr.length - 1)
                        builderGrid.append("*");
                    isChanged = true;
                }
            }

            member = builderGrid.toString();
        }

        return member;
    }

    /**
     * Invalid addresses and channels come back unchanged; otherwise missing city and fleet come
     * from the stored user id, so with user "1*2*7" the address "45" becomes "1*2*45" and "3*45"
     * becomes "1*3*45".
     */
    public static String getFullGridId(String memberId) {
        if (!isValidAddress(memberId) || isGridChannel(memberId))
            return memberId;

        String user = UserDataHelper.getGridUserId();
        if (user == null || user.isEmpty())
            return memberId;

        if (memberId.startsWith("*") && memberId.length() > 2)
            memberId = memberId.substring(1, memberId.length()-1);

        String currentUrbanId = getUrbanId(user);
        String currentFleetId = getFleetId(user);

        try {
            int firstStar = memberId.indexOf("*");
            int nextStar = memberId.indexOf("*", firstStar+1);

            // If the stored user id has fewer than two stars, getUrbanId or getFleetId returns "",
            // parseInt throws, and the address is returned as given.
            int cityId = Integer.parseInt(currentUrbanId);
            int fleetId = Integer.parseInt(currentFleetId);
            int id;
            /**
             * Assume the ID can have ONLY number without any
             * extra characters (within the same fleet).
             */
            if (firstStar == -1) {
                id = Integer.parseInt(memberId);
            }
            else if (nextStar == -1) {
                fleetId = Integer.parseInt(memberId.substring(0, firstStar));
                id = Integer.parseInt(memberId.substring(firstStar+1));
            }
            else {
                cityId = Integer.parseInt(memberId.substring(0, firstStar));
                // A city of 0 or less is replaced by the user's own city, so "0*3*45" becomes
                // "1*3*45".
                if (cityId < 1)
                    cityId = Integer.parseInt(currentUrbanId);
                fleetId = Integer.parseInt(memberId.substring(firstStar+1, nextStar));
                id = Integer.parseInt(memberId.substring(nextStar + 1));
            }

            memberId = cityId + "*" + fleetId + "*" + id;
        }
        catch (NumberFormatException e) {
        }

        return memberId;
    }

    private static String getUrbanId(String user) {
        int indexFirstStar = user.indexOf("*");
        if (indexFirstStar < 0)
            return "";
        return user.substring(0, indexFirstStar);
    }

    /**
     * Returns "" unless there are at least two stars; for "1*2*7" it returns "2".
     */
    private static String getFleetId(String user) {
        int indexFirstStar = user.indexOf("*");
        int indexSecondtStar = user.indexOf("*", indexFirstStar+1);
        if (indexFirstStar < 0 || indexSecondtStar < 0)
            return "";
        return user.substring(indexFirstStar+1, indexSecondtStar);
    }

    /**
     * Broadcasts an outgoing PTT start for the group, which joins it, then stops the resulting
     * recording one second later with the GRID_AUTO_JOIN_FINISHED trigger.
     */
    public static void sendJoinGroupNotification(Context context, final String groupNo) {
        context.sendBroadcast(GridIntentFactory.getOutgoingPttIntent(groupNo, true, true));
        EventBus.getDefault().post(new DebugConsoleEvent("DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG", Utils.getFormattedLogString("S: Start:" + groupNo), false));

        // After 1 second, stop the recording started for joining the group.
        final Handler delayLeaveJoin = new Handler(Looper.myLooper());
        delayLeaveJoin.postDelayed(new Runnable() {
            @Override
            public void run() {
                VoiceOverApplication.getVoicePingProcessor().stopRecording(StopRecordingTrigger.GRID_AUTO_JOIN_FINISHED);

            }
        }, 1000);
    }

    /**
     * Broadcasts logout first, then clears the stored username, user id, password and BUID;
     * isGridProvisioned therefore returns false afterwards.
     */
    public static void signOut() {
        VoiceOverApplication.getContext().sendBroadcast(GridIntentFactory.getLogoutIntent());

        UserDataHelper.setGridUsername(null);
        UserDataHelper.setGridUserId(null);
        UserDataHelper.setGridPassword(null);
        UserDataHelper.setGridBuid(null);
        // The provisioning timestamp is set to the sign-out time, not cleared.
        UserDataHelper.setGridProvisioningLastTimestamp(System.currentTimeMillis());
        GridDataManager.getInstance().deleteGridData();
    }
}
