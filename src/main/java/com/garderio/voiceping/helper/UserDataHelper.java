/*
 * Stores the app's login session, user profile, device settings, test counters and per-channel
 * flags in two private Android SharedPreferences files, exposed only through static getters and
 * setters. Almost every accessor goes through the private put/get helpers, which act on the main
 * file and write with apply(). The per-user status is the one value kept in the second file, keyed
 * by the current user id, so clearAll and clearUserAndToken leave it in place. The logged-in User
 * lives both as JSON in preferences and in a static cache field that saveUser fills and the two
 * clear methods reset. A few setters change other keys too: saveAvatarUrl rewrites the stored
 * user, and setMultiplePingIntervalTolerance derives the ping limit.
 */
package com.garderio.voiceping.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.R;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.audio.AudioParams;
import com.garderio.voiceping.audio.AudioUtils;
import com.garderio.voiceping.model.ConnStatus;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.Group;
import com.garderio.voiceping.model.Status;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JSONParser;
import com.garderio.voiceping.vp.constant.AudioSourceData;

import java.io.IOException;

public class UserDataHelper {


    private final static String TAG = UserDataHelper.class.getSimpleName();

    /**
     * Main preferences file. Every put/get helper, removePrefKey and both clear methods act on
     * this file.
     */
    public static final String PREFS_NAME = "myPrefsFile";
    /**
     * Second file holding only the "userStatus"+id entries written by setStatus. clearAll and
     * clearUserAndToken never touch it, so a user's status survives logout.
     */
    public static final String PREFS_USER_STATUS_NAME = "myUserStatusPrefsFile";
    private static final String PREF_KEY_USER_NAME = "userName";
    private static final String PREF_KEY_USER_PWD = "userPwd";
    private static final String PREF_KEY_STATUS = "userStatus";
    private static final String PREF_KEY_USER_COMPANY = "userCompany";
    private static final String PREF_KEY_DEBUG_LOCAL = "debug_local";
    private static final String PREF_KEY_LOCAL_IP = "local_ip";
    private static final String PREF_KEY_SERVER_ADD = "server_address";
    private static final String PREF_KEY_CONNECTION_STATUS = "connStatus";
    private static final String PREF_KEY_AVATAR_URL = "avatarUrl";
    private static final String PREF_KEY_IS_STARTED_TEST = "isStartedTest";
    private static final String PREF_KEY_USER_TARGET = "targetUser";
    private static final String PREF_KEY_TOTAL_PING = "totalPing";
    private static final String PREF_KEY_TOTAL_PONG = "totalPong";
    private static final String PREF_KEY_TOTAL_SEND = "totalSend";
    private static final String PREF_KEY_TOTAL_SENT = "totalSent";
    private static final String PREF_KEY_TOTAL_FAIL_ACK_START = "failACKSTART";
    private static final String PREF_KEY_TOTAL_FAIL_ACK_END = "failACKEND";
    private static final String PREF_KEY_RECORD_DURATION = "recordDuration";
    private static final String PREF_KEY_RECORD_INTERVAL = "recordInterval";

    /**
     * Go by the string values: PREF_KEY_USER is the key "userId" and holds the user JSON written
     * by saveUser, while PREF_KEY_USER_ID is the key "user" and holds the int id. Code outside
     * this class that reads these constants must use them the same way.
     */
    public static final String PREF_KEY_USER = "userId";
    public static final String PREF_KEY_USER_ID = "user";
    public static final String PREF_KEY_TOKEN = "token";
    private static final String PREF_KEY_MESSAGE_ACTIVITY_AS_FIRST = "messageActivityAsFirst";
    public static final String PREF_PTT_TARGET_COMPOSED_ID = "pttTargetComposedID";
    public static final String PREF_KEY_LAST_SELF_INFO_UPDATED_TIME = "prefKeyLastSelfInfoUpdatedTime";

    /**
     * Both handles are opened once in the static block and then shared by every accessor. The
     * class keeps no other state apart from the user cache below.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences sharedPreferences_UserStatus;
    /**
     * In-memory copy of the last user passed to saveUser. The clear methods reset it to null.
     * getUser does not fill it when it falls back to parsing JSON, so it stays null after a
     * restart until saveUser runs again.
     */
    static User user;


    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private UserDataHelper() {
    }

    static {
        // This runs the first time the class is used. VoiceOverApplication.getInstance() must
        // already return the application then, or opening the files fails and the class cannot be
        // initialised.
        sharedPreferences = VoiceOverApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences_UserStatus = VoiceOverApplication.getInstance().getSharedPreferences(PREFS_USER_STATUS_NAME, Context.MODE_PRIVATE);
    }
    // ### SHARERPREFERENCE

    private static final String PREF_KEY_SPEAKER_MODE = "speakerMode";

    private static final String PREF_SHOULD_POST_CONNECTION_EVENT = "shouldPostConnectionEvent";

    /**
     * The put helpers each open their own editor and call apply(). apply() updates the in-memory
     * map at once, so a get right afterwards sees the new value, while the disk write happens
     * later and reports no failure.
     */
    private static void putInt(String prefKey, int value) {
        sharedPreferences.edit().putInt(prefKey, value).apply();
    }

    private static void putBoolean(String prefKey, boolean value) {
        sharedPreferences.edit().putBoolean(prefKey, value).apply();
    }

    private static void putString(String prefKey, String value) {
        sharedPreferences.edit().putString(prefKey, value).apply();
    }

    private static void putFloat(String prefKey, float value) {
        sharedPreferences.edit().putFloat(prefKey, value).apply();
    }

    private static void putLong(String prefKey, long value) {
        sharedPreferences.edit().putLong(prefKey, value).apply();
    }

    /**
     * SharedPreferences has no double type, so the raw IEEE 754 bits go into a long. Storing a
     * float instead would lose precision on coordinates.
     */
    private static void putDouble(String prefKey, double value) {
        putLong(prefKey, Double.doubleToRawLongBits(value));
    }

    /**
     * After removal, every getter falls back to its default value. setMuteChannel and
     * removeDefaultChannel rely on this to reset a value.
     */
    private static void removePrefKey(String prefKey) {
        sharedPreferences.edit().remove(prefKey).apply();
    }

    /**
     * The get helpers return defValue when the key is absent. SharedPreferences throws
     * ClassCastException if the key holds a value of another type, so each key must always be
     * written and read as a single type.
     */
    private static int getInt(String prefKey, int defValue) {
        return sharedPreferences.getInt(prefKey, defValue);
    }

    private static boolean getBoolean(String prefKey, boolean defValue) {
        return sharedPreferences.getBoolean(prefKey, defValue);
    }

    private static String getString(String prefKey, String defValue) {
        return sharedPreferences.getString(prefKey, defValue);
    }

    private static float getFloat(String prefKey, float defValue) {
        return sharedPreferences.getFloat(prefKey, defValue);
    }

    private static long getLong(String prefKey, long defValue) {
        return sharedPreferences.getLong(prefKey, defValue);
    }

    /**
     * The default goes through a long cast before the bit decoding. With the 0 used by the
     * location getters, 0.0 casts to 0L and bits 0 decode back to 0.0, so a missing key reads as
     * 0.0.
     */
    private static double getDouble(String prefKey, double defValue) {
        return Double.longBitsToDouble(getLong(prefKey, (long) defValue));
    }

    public static void setToken(String token) {
        putString(PREF_KEY_TOKEN, token);
    }

    /**
     * Returns "" rather than null when no token is stored. isLoggedIn treats that empty string as
     * logged out.
     */
    public static String getToken() {
        return getString(PREF_KEY_TOKEN, "");
    }

    /**
     * Writes the id first, then the JSON, then the cache. A null u throws at getId() before
     * anything is written. The log line reads the cache, so it shows the object just saved.
     */
    public static void saveUser(User u) {
        putInt(PREF_KEY_USER_ID, u.getId());
        putString(PREF_KEY_USER, (JSONParser.getFormatJson(u)));
        user = u;
        LogUtils.LOGI("userInfo", "userDataHelper saveUser after: " + user.toString());
    }

    /**
     * Returns 0 when no user has been saved. setStatus uses 0 to mean that there is no user to key
     * a status by.
     */
    public static int getUserId() {
        return getInt(PREF_KEY_USER_ID, 0);
    }

    /**
     * Returns the cached user, or the one stored as JSON.
     *
     * @return User
     */

    public static User getUser() {
        // The cached object from saveUser is returned as is, so changes a caller makes to it show
        // up in later getUser calls until saveUser or a clear method runs.
        if (user != null) {
            LogUtils.LOGI(TAG, "getUser 1: " + user.toString());
            return user;
        } else {
            // Falls back to the stored JSON and returns null when nothing is stored. The JSON is
            // parsed twice, once for the log and once for the result, so the caller gets a fresh
            // object each time and the cache stays unset.
            String json = getString(PREF_KEY_USER, "");
            if (TextUtils.isEmpty(json)) {
                LogUtils.LOGI("userInfo", "userDataHelper getUser 2: " + json);
                return null;
            } else {
                LogUtils.LOGI("userInfo", "userDataHelper getUser 3: " + JSONParser.parseFromString(User.class, json).toString());
                return JSONParser.parseFromString(User.class, json);
            }
        }
    }


    /**
     * return TRUE if has logged in. Otherwise, return FALSE.
     *
     * @return
     */
    public static boolean isLoggedIn() {
        // Only the token decides this. A stored user JSON or a user id without a token still
        // counts as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Removes only the id, the user JSON and the token, each in its own apply(). Username,
     * password, company, settings and the status file all stay.
     */
    public static void clearUserAndToken() {
        user = null;

        // Remove user Json, token, userId of profile.
        sharedPreferences.edit().remove(PREF_KEY_USER_ID).apply();
        sharedPreferences.edit().remove(PREF_KEY_USER).apply();
        sharedPreferences.edit().remove(PREF_KEY_TOKEN).apply();

    }

    /**
     * Wipes every key in the main file, including settings, test counters, mute flags and the
     * stored credentials. Only the user-status file and its entries survive.
     */
    public static void clearAll() {
        user = null;
        sharedPreferences.edit().clear().apply();
    }

    // User Name
    public static String getUsername() {
        return getString(PREF_KEY_USER_NAME, "");
    }

    /**
     * The value goes under "userName". isValidUser later reads this same value and checks it for a
     * ".temp" suffix.
     */
    public static void saveUsername(String email) {
        putString(PREF_KEY_USER_NAME, email);
    }

    //Password
    public static void savePWD(String pwd) {
        putString(PREF_KEY_USER_PWD, pwd);
    }

    public static String getPWD() {
        return getString(PREF_KEY_USER_PWD, "");
    }

    // Company
    public static void saveCompany(String company) {
        putString(PREF_KEY_USER_COMPANY, company);
    }

    public static String getCompany() {
        return getString(PREF_KEY_USER_COMPANY, "");
    }

    //User Status
    public static void setStatus(int status) {
        // Prefers the cached user's id and falls back to the stored id. Both sources stay in step
        // only while saveUser is the sole writer.
        int userID = 0;
        if (user != null) {
            userID = user.getId();
        } else {
            userID = getUserId();
        }

        // A zero id means no user, so the write is skipped and only logged. For id 42 the entry
        // goes under "userStatus42" in the status file.
        if (userID != 0) {
            sharedPreferences_UserStatus.edit().putInt(PREF_KEY_STATUS + userID, status).apply();
            LogUtils.LOGD("UserStatus", "setStatus success. User ID: " + userID + " status: " + status);
        } else {
            LogUtils.LOGD("UserStatus", "setStatus failed. User ID: " + userID);
        }
    }

    public static int getStatus() {
        int userID = 0;
        if (user != null) {
            userID = user.getId();
        } else {
            userID = getUserId();
        }

        // The key is built the same way as in setStatus. With no user the id is 0, and
        // "userStatus0" is never written, so the result is Status.Online's type.
        return sharedPreferences_UserStatus.getInt(PREF_KEY_STATUS + userID, Status.Online.getType());

    }

    public static void setConnStatus(int status) {
        putInt(PREF_KEY_CONNECTION_STATUS, status);
    }

    public static int getConnectionStatus() {
        // Until setConnStatus is first called, and again after clearAll, the status reads as
        // CONNECTING.
        return getInt(PREF_KEY_CONNECTION_STATUS, ConnStatus.CONNECTING.getType());
    }

    /// ### DEBUG MODE
    public static boolean isDebugLocal() {
        return getBoolean(PREF_KEY_DEBUG_LOCAL, false);
    }

    public static void debugLocal(boolean isDebug) {
        putBoolean(PREF_KEY_DEBUG_LOCAL, isDebug);
    }

    //######

    private static final String PREF_KEY_SEND_READ_MESSAGE_LATER = "sendReadMessageLater";

    public static void setSendReadMessageLater(boolean sendReadMessageLater) {
        putBoolean(PREF_KEY_SEND_READ_MESSAGE_LATER, sendReadMessageLater);
    }

    public static boolean isSendReadMessageLater() {
        return getBoolean(PREF_KEY_SEND_READ_MESSAGE_LATER, false);
    }

    //# DEBUG for local IP
    public static void saveLocalIP(String ip) {
        putString(PREF_KEY_LOCAL_IP, ip);
    }

    public static void saveGroup(Group group) {
        // The whole Group goes in as JSON under the key "server_address", and getGroup parses it
        // back.
        String groupJson = JSONParser.getFormatJson(group);
        putString(PREF_KEY_SERVER_ADD, groupJson);
    }

    public static Group getGroup() {
        // When nothing has been saved, a built-in region JSON is parsed instead, so this never
        // falls through to a null string. Whether the parse can return null depends on JSONParser.
        String jsonGroup = getString(PREF_KEY_SERVER_ADD,
                "{\"name\":\"singapore\",\"fullname\":\"Singapore\",\"type\":\"region\",\"hostname\":\"server.example\",\"client_id\":\"CLIENT_ID\",\"client_secret\":\"CLIENT_SECRET\",\"id\":6,\"login_url\":\"https://server.example\"}");
        return JSONParser.parseFromString(Group.class, jsonGroup);
    }

    public static String getLocalIp() {
        return getString(PREF_KEY_LOCAL_IP, "");
    }

    public static int getKeyMapHardware_PTT() {
        // Until a hardware key is mapped, this returns Constants.KEYCODE_NOT_ASSIGNED. The key
        // constant is declared below the method, which Java allows for static fields used in
        // method bodies.
        return getInt(PREF_KEY_MAP_HARDWARE_PTT, Constants.KEYCODE_NOT_ASSIGNED);
    }

    private static final String PREF_KEY_MAP_HARDWARE_PTT = "hardware_ptt";

    public static void setKeyMapHardware_PTT(int keyMapHardware_PTT) {
        VPLog.getInstance().logDefault(TAG, "set to: " + keyMapHardware_PTT);
        putInt(PREF_KEY_MAP_HARDWARE_PTT, keyMapHardware_PTT);
    }

    private static final String PREF_KEY_MAP_HARDWARE_NEXT_CHANNEL = "hardware_next_channel";

    public static int getKeyMapHardware_NextChannel() {
        return getInt(PREF_KEY_MAP_HARDWARE_NEXT_CHANNEL, Constants.KEYCODE_NOT_ASSIGNED);
    }

    public static void setKeyMapHardware_NextChannel(int keyMapHardware_NextChannel) {
        putInt(PREF_KEY_MAP_HARDWARE_NEXT_CHANNEL, keyMapHardware_NextChannel);
    }

    public static void saveAvatarUrl(String url) {
        putString(PREF_KEY_AVATAR_URL, url);
        //Set AvatarUrl to User Profile
        User u = getUser();
        u.setAvatar_url(url);
        saveUser(u);

    }

    public static String getAvatarUrl() {
        return getString(PREF_KEY_AVATAR_URL, "");
    }

    public static boolean isStartedTest() {
        return getBoolean(PREF_KEY_IS_STARTED_TEST, false);
    }

    public static void startTest() {
        putBoolean(PREF_KEY_IS_STARTED_TEST, true);
    }

    public static void stopTest() {
        putBoolean(PREF_KEY_IS_STARTED_TEST, false);
    }

    public static void clearTestData() {
        // Resets only the six counters to 0. The started flag, the target user and the duration
        // and interval settings keep their values.
        putInt(PREF_KEY_TOTAL_PING, 0);
        putInt(PREF_KEY_TOTAL_PONG, 0);
        putInt(PREF_KEY_TOTAL_SEND, 0);
        putInt(PREF_KEY_TOTAL_SENT, 0);
        putInt(PREF_KEY_TOTAL_FAIL_ACK_END, 0);
        putInt(PREF_KEY_TOTAL_FAIL_ACK_START, 0);
    }

    public static void increasePing() {
        // A missing key reads as 0, so the first call stores 1. The same read, add and write
        // pattern is used by increasePong, increaseSend, increaseSent and the two ACK failure
        // counters.
        int ping = getInt(PREF_KEY_TOTAL_PING, 0);
        ping++;
        putInt(PREF_KEY_TOTAL_PING, ping);
    }

    public static void increasePong() {
        int pong = getInt(PREF_KEY_TOTAL_PONG, 0);
        pong++;
        putInt(PREF_KEY_TOTAL_PONG, pong);
    }

    public static void increaseSend() {
        int send = getInt(PREF_KEY_TOTAL_SEND, 0);
        send++;
        putInt(PREF_KEY_TOTAL_SEND, send);
    }

    public static void increaseSent() {
        int sent = getInt(PREF_KEY_TOTAL_SENT, 0);
        sent++;
        putInt(PREF_KEY_TOTAL_SENT, sent);
    }

    public static void setRecordTestDuration(long recordTestDuration) {
        putLong(PREF_KEY_RECORD_DURATION, recordTestDuration);
    }

    public static long getRecordTestDuration() {
        return getLong(PREF_KEY_RECORD_DURATION, 0L);
    }

    public static void setRecordTestInterval(long recordTestInterval) {
        putLong(PREF_KEY_RECORD_INTERVAL, recordTestInterval);
    }

    public static long getRecordTestInterval() {
        return getLong(PREF_KEY_RECORD_INTERVAL, 0L);
    }

    public static void setUserTarget(int user_id) {
        putInt(PREF_KEY_USER_TARGET, user_id);
    }

    public static int getUserTarget() {
        return getInt(PREF_KEY_USER_TARGET, 0);
    }

    public static int getTotalPing() {
        return getInt(PREF_KEY_TOTAL_PING, 0);
    }

    public static int getTotalPong() {
        return getInt(PREF_KEY_TOTAL_PONG, 0);
    }

    public static int getTotalSend() {
        return getInt(PREF_KEY_TOTAL_SEND, 0);
    }

    public static int getTotalSent() {
        return getInt(PREF_KEY_TOTAL_SENT, 0);
    }

    private static final String PREF_KEY_USER_TEST_DURATION = "testDuration";

    public static long getTestDuration() {
        return getLong(PREF_KEY_USER_TEST_DURATION, 0L);
    }

    public static void setTestDuration(long testDuration) {
        putLong(PREF_KEY_USER_TEST_DURATION, testDuration);
    }

    public static void increaseACK_STARTFAIL() {
        int send = getInt(PREF_KEY_TOTAL_FAIL_ACK_START, 0);
        send++;
        putInt(PREF_KEY_TOTAL_FAIL_ACK_START, send);
    }

    public static void increaseACK_ENDFAIL() {
        int send = getInt(PREF_KEY_TOTAL_FAIL_ACK_END, 0);
        send++;
        putInt(PREF_KEY_TOTAL_FAIL_ACK_END, send);
    }

    public static int getTotalACK_START_FAIL() {
        return getInt(PREF_KEY_TOTAL_FAIL_ACK_START, 0);
    }

    public static int getTotalACK_END_FAIL() {
        return getInt(PREF_KEY_TOTAL_FAIL_ACK_END, 0);
    }

    public static void setPTTTargetComposedID(String composed_ID) {
        putString(PREF_PTT_TARGET_COMPOSED_ID, composed_ID);
    }

    public static long getPageComposedId() {
        // Removes the second character, then moves a '-' found in the new second place to the
        // front, and parses the result as a long. "1x-42" becomes "1-42", then "-142", giving
        // -142. "1x42" becomes "142", giving 142. An empty stored value throws
        // StringIndexOutOfBoundsException, and leftover non-digits make parseLong throw
        // NumberFormatException.
        StringBuilder pttTargetComposedId = new StringBuilder(getPTTTargetComposedID());
        pttTargetComposedId.deleteCharAt(1);
        if (pttTargetComposedId.charAt(1) == '-') {
            pttTargetComposedId
                    .deleteCharAt(1)
                    .insert(0, '-');
        }
        VPLog.getInstance().logDefault(TAG, "composed id: " + pttTargetComposedId.toString());
        return Long.parseLong(pttTargetComposedId.toString());
    }

    public static String getPTTTargetComposedID() {
        return getString(PREF_PTT_TARGET_COMPOSED_ID, "");
    }

    private static final String PREF_BOOST_VOLUME = "boostVolume";

    public static void setBoostVolume(boolean isBoost) {
        putBoolean(PREF_BOOST_VOLUME, isBoost);
    }

    public static boolean isBoostVolume() {
        return getBoolean(PREF_BOOST_VOLUME, false);
    }

    private static final String PREF_IS_FIRST_LOGIN = "isFirstLogin";

    public static void setIsFirstLogin(boolean isfirstLogin) {
        putBoolean(PREF_IS_FIRST_LOGIN, isfirstLogin);
    }

    public static boolean isFirstLogin() {
        // Defaults to true, so a fresh install or a cleared file counts as a first login until
        // setIsFirstLogin(false) is called.
        return getBoolean(PREF_IS_FIRST_LOGIN, true);
    }

    private static final String PREF_IS_FROM_JOIN_CHANNEL = "isFromJoinChannel";

    public static void setFromJoinChannel(boolean isFromJoinChannel) {
        putBoolean(PREF_IS_FROM_JOIN_CHANNEL, isFromJoinChannel);
    }

    public static boolean isFromJoinChannel() {
        return getBoolean(PREF_IS_FROM_JOIN_CHANNEL, false);
    }

    private static final String PREF_USE_VOICE_RECOGNITION = "useVoiceRecognition";

    public static void setUseVoiceRecognition(boolean useVoiceRecognition) {
        putBoolean(PREF_USE_VOICE_RECOGNITION, useVoiceRecognition);
    }

    public static boolean useVoiceRecognition() {
        return getBoolean(PREF_USE_VOICE_RECOGNITION, true);
    }

    public static boolean isValidUser() {
        // A username whose last dot-separated part is exactly "temp" counts as invalid. Any other
        // name counts as valid, including an empty one.
        String username = UserDataHelper.getUsername();
        boolean validUser = true; // Assume it it valid.
        // The dot is escaped because split takes a regex. Trailing empty parts are dropped:
        // "abc.temp" and "abc.temp." both give [abc, temp] and are invalid. "temp" alone gives one
        // part, so the check is skipped and it stays valid.
        String[] arrSplit_2 = username.split("\\.");

        int length = arrSplit_2.length;
        if (length > 1) {
            String targetValue = arrSplit_2[length - 1];
            if ("temp".equals(targetValue)) {
                validUser = false;
            }
        }

        return validUser;
    }

    private static final String PREF_USE_AGC = "useAGC";

    public static void setUseAGC(boolean useAgc) {
        putBoolean(PREF_USE_AGC, useAgc);
    }

    public static boolean isUseAGC() {
        return getBoolean(PREF_USE_AGC, true);
    }

    private static final String PREF_USE_NOISE_SUPPRESSOR = "useNoiseSuppressor";

    public static void setUseNoiseSuppressor(boolean usedNoiseSuppressor) {
        putBoolean(PREF_USE_NOISE_SUPPRESSOR, usedNoiseSuppressor);
    }

    public static boolean isUseNoiseSuppressor() {
        return getBoolean(PREF_USE_NOISE_SUPPRESSOR, true);
    }

    private static final String PREF_CURRENT_AUDIO_SOURCE_FOR_RECORDING = "currentAudioSourceForRecording";

    public static void setCurrentAudioSourceForRecording(int audioSource) {
        putInt(PREF_CURRENT_AUDIO_SOURCE_FOR_RECORDING, audioSource);
    }

    public static int getCurrentAudioSourceForRecording() throws IOException {
        // Java evaluates the default argument on every call, even when a value is stored. So the
        // default audio source is looked up each time, and its IOException can surface although a
        // value exists.
        return getInt(PREF_CURRENT_AUDIO_SOURCE_FOR_RECORDING, AudioSourceData.getDefaultAudioSourceData().getAudioSourceValue());
    }

    private static final String PREF_USE_AEC = "useACE";

    public static void setUseAEC(boolean useAEC) {
        putBoolean(PREF_USE_AEC, useAEC);
    }

    /**
     * This reads the "useACE" key that setUseAEC writes; the stored key keeps that spelling.
     */
    public static boolean isUseAEC() {
        return getBoolean(PREF_USE_AEC, true);
    }

    private static final String PREF_FLIC_PAIRED = "flicPaired";

    public static boolean isFlicPaired() {
        return getBoolean(PREF_FLIC_PAIRED, false);
    }

    public static void setFlicPaired(boolean isFlicPaired) {
        putBoolean(PREF_FLIC_PAIRED, isFlicPaired);
    }

    private static final String PREF_FLIC_NAME = "flicName";

    public static String getFlicName() {
        return getString(PREF_FLIC_NAME, "");
    }

    public static void setFlicName(String name) {
        putString(PREF_FLIC_NAME, name);
    }

    private static final String PREF_SEECODE_PAIRED = "seecodePaired";

    public static boolean isSeecodePaired() {
        return getBoolean(PREF_SEECODE_PAIRED, false);
    }

    public static void setSeecodePaired(boolean isSeecodePaired) {
        putBoolean(PREF_SEECODE_PAIRED, isSeecodePaired);
    }

    private static final String PREF_SEECODE_NAME = "seecodeName";

    public static String getSeecodeName() {
        return getString(PREF_SEECODE_NAME, "");
    }

    public static void setSeecodeName(String name) {
        putString(PREF_SEECODE_NAME, name);
    }

    private static final String PREF_IS_FIRST_CONNECT_AFTER_LOGGING_IN = "isFirstConnectAfterLoggingIn";

    public static void setIsFirstConnectAfterLoggingIn(boolean isFirstConnectAfterLoggingIn) {
        putBoolean(PREF_IS_FIRST_CONNECT_AFTER_LOGGING_IN, isFirstConnectAfterLoggingIn);
    }

    public static boolean isFirstConnectAfterLoggingIn() {
        return getBoolean(PREF_IS_FIRST_CONNECT_AFTER_LOGGING_IN, true);
    }

    private static final String PREF_KEY_INCOMING_SOUND = "incomingSound";

    public static void setIncomingSound(int sound) {
        putInt(PREF_KEY_INCOMING_SOUND, sound);
    }

    public static int getIncomingSound() {
        return getInt(PREF_KEY_INCOMING_SOUND, 0);
    }

    private static final String PREF_KEY_START_RECORDING_SOUND = "startRecordingSound";

    public static void setStartRecordingSound(int sound) {
        putInt(PREF_KEY_START_RECORDING_SOUND, sound);
    }

    public static int getStartRecordingSound() {
        // The default tone comes from an integer resource and is looked up on every call, so the
        // application must be set up before this runs.
        return getInt(PREF_KEY_START_RECORDING_SOUND, VoiceOverApplication.getIntegerResource(R.integer.default_start_recording_tone));
    }

    private static final String PREF_KEY_STOP_RECORDING_SOUND = "stopRecordingSound";

    public static void setStopRecordingSound(int sound) {
        putInt(PREF_KEY_STOP_RECORDING_SOUND, sound);
    }

    public static int getStopRecordingSound() {
        return getInt(PREF_KEY_STOP_RECORDING_SOUND, VoiceOverApplication.getIntegerResource(R.integer.default_stop_recording_tone));
    }

    private static final String PREF_KEY_PAGING_TONE = "pagingTone";

    public static int getPagingTone() {
        return getInt(PREF_KEY_PAGING_TONE, 0);
    }

    public static void setPagingTone(int sound) {
        putInt(PREF_KEY_PAGING_TONE, sound);
    }

    private static final String PREF_NEED_TO_STICK_NOTIFICATION = "needToStickNotification";

    public static boolean needToStickNotification() {
        return getBoolean(PREF_NEED_TO_STICK_NOTIFICATION, false);
    }

    public static void setNeedToStickNotification(boolean isNeed) {
        putBoolean(PREF_NEED_TO_STICK_NOTIFICATION, isNeed);
    }

    private static final String PREF_APP_IN_BACKGROUND = "appInBackGround";

    public static boolean isAppInBackground() {
        return getBoolean(PREF_APP_IN_BACKGROUND, false);
    }

    public static void setAppInBackground(boolean inBackground) {
        putBoolean(PREF_APP_IN_BACKGROUND, inBackground);
    }

    private static final String PREF_NEED_TO_BOOST_BLUETOOTH_RECORD_VOLUME = "needToBoostBluetoothRecordVolume";

    public static void setNeedToBoostBluetoothRecordVolume(boolean needToBoostBluetoothRecordVolume) {
        putBoolean(PREF_NEED_TO_BOOST_BLUETOOTH_RECORD_VOLUME, needToBoostBluetoothRecordVolume);
    }

    public static boolean isNeedToBoostBluetoothRecordVolume() {
        return getBoolean(PREF_NEED_TO_BOOST_BLUETOOTH_RECORD_VOLUME, false);
    }

    private static final String PREF_BOOST_VOLUME_VALUE = "boostVolume_value";

    public static void setBoostVolumeValue(float value) {
        putFloat(PREF_BOOST_VOLUME_VALUE, value);
    }

    public static float getBoostVolumeValue() {
        // 17f is the default gain whenever no value is set. The record and Bluetooth record gain
        // getters use the same default.
        return getFloat(PREF_BOOST_VOLUME_VALUE, 17f);
    }

    private static final String PREF_BLUETOOTH_PRIORITY = "bluetoothPriority";

    public static void setIsBluetoothPriority(boolean isPriority) {
        putBoolean(PREF_BLUETOOTH_PRIORITY, isPriority);
    }

    public static boolean isBluetoothPriority() {
        return getBoolean(PREF_BLUETOOTH_PRIORITY, true);
    }

    private static final String PREF_BOOST_VOLUME_RECORD = "boostVolumeRecord";

    public static void setBoostRecord(boolean value) {
        putBoolean(PREF_BOOST_VOLUME_RECORD, value);
    }

    public static boolean isBoostRecord() {
        return getBoolean(PREF_BOOST_VOLUME_RECORD, false);
    }

    private static final String PREF_BOOST_VOLUME_RECORD_VALUE = "boostVolumeRecord_value";

    public static void setBoostRecordVolumeValue(float value) {
        putFloat(PREF_BOOST_VOLUME_RECORD_VALUE, value);
    }

    public static float getBoostRecordVolumeValue() {
        return getFloat(PREF_BOOST_VOLUME_RECORD_VALUE, 17f);
    }

    private static final String PREF_KEY_UPDATES_APPLIED_FOR_141 = "updateAppliedFor141";

    public static void setUpdatesAppliedFor141(boolean appliedFor141) {
        putBoolean(PREF_KEY_UPDATES_APPLIED_FOR_141, appliedFor141);
    }

    public static boolean isUpdatesAppliedFor141() {
        // Like the other updatesAppliedFor flags, this reads false on a fresh install and after
        // clearAll.
        return getBoolean(PREF_KEY_UPDATES_APPLIED_FOR_141, false);
    }

    private static final String PREF_NETWORK_CONNECTION = "prefNetworkConnection";

    public static void setNetworkConnected(boolean isConnected) {
        putBoolean(PREF_NETWORK_CONNECTION, isConnected);
    }

    public static boolean isNetworkConnected() {
        return getBoolean(PREF_NETWORK_CONNECTION, true);
    }

    private static final String PREF_KEY_UPDATES_APPLIED_FOR_147 = "updateAppliedFor147";

    public static void setUpdatesAppliedFor147(boolean appliedFor147) {
        putBoolean(PREF_KEY_UPDATES_APPLIED_FOR_147, appliedFor147);
    }

    public static boolean isUpdatesAppliedFor147() {
        return getBoolean(PREF_KEY_UPDATES_APPLIED_FOR_147, false);
    }

    private static final String PREF_KEY_BUTTON_WORKS_WITH_SCREEN_OFF = "buttonWorksWithScreenOff";

    public static void setButtonWorksWithScreenOff(boolean buttonWorksWithScreenOff) {
        putBoolean(PREF_KEY_BUTTON_WORKS_WITH_SCREEN_OFF, buttonWorksWithScreenOff);
    }

    public static boolean isButtonWorksWithScreenOff() {
        return getBoolean(PREF_KEY_BUTTON_WORKS_WITH_SCREEN_OFF, true);
    }

    private static final String PREF_KEY_TEST_DELAY_STOP_SOUND = "testDelayStopSound";

    public static void setTestDelayStopSound(int delay) {
        putInt(PREF_KEY_TEST_DELAY_STOP_SOUND, delay);
    }

    public static int getTestDelayStopSound() {
        // Default is 1800 when unset. getInt stores no unit, and this class does not convert the
        // value.
        return getInt(PREF_KEY_TEST_DELAY_STOP_SOUND, 1800);
    }

    private static final String PREF_KEY_TEST_TTS_VOLUME_PERCENTAGE = "testTtsVolumePercentage";

    public static void setTtsVolumePercentage(int percentage) {
        putInt(PREF_KEY_TEST_TTS_VOLUME_PERCENTAGE, percentage);
    }

    public static int getTtsVolumePerccentage() {
        return getInt(PREF_KEY_TEST_TTS_VOLUME_PERCENTAGE, 100);
    }

    private static final String PREF_KEY_TONE_NOTIFICATION_VOLUME_LEVEL = "toneNotificationVolumeLevel";

    public static void setToneNotificationVolumeLevel(int vol) {
        VPLog.getInstance().logDefault("tone", "set level: " + vol);
        putInt(PREF_KEY_TONE_NOTIFICATION_VOLUME_LEVEL, vol);
    }

    public static int getToneNotificationVolumeLevel() {
        // The preference is read twice, once for the log and once for the result. A write between
        // the two reads could make them differ.
        VPLog.getInstance().logDefault("tone", "get level: " + getInt(PREF_KEY_TONE_NOTIFICATION_VOLUME_LEVEL, 1));
        return getInt(PREF_KEY_TONE_NOTIFICATION_VOLUME_LEVEL, 1);
    }

    private static final String PREF_KEY_ALWAYS_USE_PHONE_MIC = "alwaysUsePhoneMic";

    public static void setAlwaysUsePhoneMic(boolean isAlwaysUsePhoneMic) {
        putBoolean(PREF_KEY_ALWAYS_USE_PHONE_MIC, isAlwaysUsePhoneMic);
    }

    public static boolean isAlwaysUsePhoneMic() {
        return getBoolean(PREF_KEY_ALWAYS_USE_PHONE_MIC, false);
    }

    private static final String PREF_KEY_AUTO_FORWARD_PICTURE_HAVE_ASKED_AUTO_FORWARD_BEFORE = "haveAskedAutoForwardBefore";

    public static void setHaveAskedAutoForwardBefore(boolean haveAskedAutoForwardBefore) {
        putBoolean(PREF_KEY_AUTO_FORWARD_PICTURE_HAVE_ASKED_AUTO_FORWARD_BEFORE, haveAskedAutoForwardBefore);
    }

    public static boolean isHaveAskedAutoForwardBefore() {
        return getBoolean(PREF_KEY_AUTO_FORWARD_PICTURE_HAVE_ASKED_AUTO_FORWARD_BEFORE, false);
    }

    private static final String PREF_KEY_AUTO_FORWARD_PICTURE = "autoForwardPicture";

    public static void setAutoForwardPicture(boolean autoForwardPicture) {
        putBoolean(PREF_KEY_AUTO_FORWARD_PICTURE, autoForwardPicture);
    }

    public static boolean isNeedToAutoForwardPicture() {
        return getBoolean(PREF_KEY_AUTO_FORWARD_PICTURE, false);
    }

    private static final String PREF_KEY_AUTO_FORWARD_PICTURE_EMAIL_ADDRESS = "autoForwardPictureEmailAddress";

    public static void setAutoForwardPictureEmailAddress(String autoForwardPictureEmailAddress) {
        putString(PREF_KEY_AUTO_FORWARD_PICTURE_EMAIL_ADDRESS, autoForwardPictureEmailAddress);
    }

    public static String getAutoForwardPictureEmailAddress() {
        // Unlike most string getters here, this returns null rather than "" when unset, so callers
        // must check for null.
        return getString(PREF_KEY_AUTO_FORWARD_PICTURE_EMAIL_ADDRESS, null);
    }

    public static void setSpeakerMode(int speakerMode) {
        putInt(PREF_KEY_SPEAKER_MODE, speakerMode);
    }

    public static int getSpeakerMode() {
        // When the max_speaker_only resource flag is true, the result is always 2 and any value
        // stored with setSpeakerMode is ignored. Otherwise the stored value is returned,
        // defaulting to 1.
        if (VoiceOverApplication.getContext().getResources().getBoolean(R.bool.max_speaker_only)) {
            return 2;
        } else {
            return getInt(PREF_KEY_SPEAKER_MODE, 1);
        }
    }

    private static final String PREF_KEY_BOOST_BLUETOOTH_RECORD_VOLUME_VALUE = "boostBluetoothRecordVolumeValue";

    public static void setBoostBluetoothRecordValue(float value) {
        putFloat(PREF_KEY_BOOST_BLUETOOTH_RECORD_VOLUME_VALUE, value);
    }

    public static float getBoostBluetoothRecordValue() {
        return getFloat(PREF_KEY_BOOST_BLUETOOTH_RECORD_VOLUME_VALUE, 17f);
    }

    private static final String PREF_KEY_UPDATES_APPLIED_FOR_2_6_4 = "updatesAppliedFor264";

    public static boolean isUpdatesAppliedFor_2_6_4() {
        return getBoolean(PREF_KEY_UPDATES_APPLIED_FOR_2_6_4, false);
    }

    public static void setUpdatesAppliedFor_2_6_4(boolean appliedFor264) {
        putBoolean(PREF_KEY_UPDATES_APPLIED_FOR_2_6_4, appliedFor264);
    }

    private static final String PREF_KEY_SENDING_PING_INTERVAL_IN_MILLIS = "sendingPingIntervalInMillis";

    public static int getPingIntervalInMillis() {
        // The default is 30 * 1000 = 30000 milliseconds.
        return getInt(PREF_KEY_SENDING_PING_INTERVAL_IN_MILLIS, 30 * 1000);
    }

    public static void setPingIntervalInMillis(int pingInterval) {
        putInt(PREF_KEY_SENDING_PING_INTERVAL_IN_MILLIS, pingInterval);
    }

    private static final String PREF_KEY_ALLOW_GCM_NETWORK_MANAGER = "allowGcmNetworkManager";

    public static boolean isAllowGcmNetworkManager() {
        return getBoolean(UserDataHelper.PREF_KEY_ALLOW_GCM_NETWORK_MANAGER, true);
    }

    public static void setAllowGcmNetworkManager(boolean allowGcmNetworkManager) {
        putBoolean(UserDataHelper.PREF_KEY_ALLOW_GCM_NETWORK_MANAGER, allowGcmNetworkManager);
    }

    private static final String PREF_KEY_DISCONNECTION_ALERT_ON = "muteDisconnectAlert";

    /**
     * isDisconnectionAlertOn returns this flag unchanged, so passing true means the alert is on,
     * whatever the stored key suggests.
     */
    public static void setDisconnectionAlert(boolean isOn) {
        putBoolean(PREF_KEY_DISCONNECTION_ALERT_ON, isOn);
    }

    public static boolean isDisconnectionAlertOn() {
        // This reads the key "muteDisconnectAlert", with the alert on by default when the key is
        // absent.
        return getBoolean(PREF_KEY_DISCONNECTION_ALERT_ON , true);
    }

    private static final String PREF_KEY_MUTED_CHANNEL_PREFIX = "mutedChannel_";

    public static boolean isChannelMuted(int channelId) {
        // Each channel has its own key, such as "mutedChannel_7" for channel 7. A channel without
        // a key reads as unmuted.
        return getBoolean(getPrefKeyToMuteChannel(channelId), false);
    }

    public static void setMuteChannel(int channelId, boolean isMute) {
        String prefKey = getPrefKeyToMuteChannel(channelId);
        // Only true is stored. Unmuting deletes the key instead of writing false, so unmuted
        // channels leave no entries behind.
        if (isMute) {
            putBoolean(prefKey, isMute);
        }
        else {
            removePrefKey(prefKey);
        }
    }

    private static final String PREF_KEY_GLOBAL_MUTE = "globalMute";

    public static boolean isGlobalMute(){
        return getBoolean(UserDataHelper.PREF_KEY_GLOBAL_MUTE, false);
    }

    public static void setGlobalMute(boolean isMute) {
        putBoolean(UserDataHelper.PREF_KEY_GLOBAL_MUTE, isMute);
    }

    private static final String PREF_KEY_ONGOING_PAGE_EXIST = "ongoingPageExists";

    public static boolean ongoingPageExists(){
        return getBoolean(UserDataHelper.PREF_KEY_ONGOING_PAGE_EXIST, false);
    }

    public static void setOngoingPageExists(boolean exists){
        putBoolean(UserDataHelper.PREF_KEY_ONGOING_PAGE_EXIST, exists);
    }

    private static String getPrefKeyToMuteChannel(int channelId) {
        return PREF_KEY_MUTED_CHANNEL_PREFIX + channelId;
    }

    private static final String PREF_KEY_UPDATES_APPLIED_FOR_2_7_1 = "updatesAppliedFor271";
    public static boolean isUpdatesAppliedFor_2_7_1() {
        return getBoolean(PREF_KEY_UPDATES_APPLIED_FOR_2_7_1, false);
    }
    public static void setUpdatesAppliedFor_2_7_1(boolean appliedFor271) {
        putBoolean(PREF_KEY_UPDATES_APPLIED_FOR_2_7_1, appliedFor271);
    }

    private final static String PREF_KEY_DEFAULT_CHANNEL = "defaultChannel";

    public static void setDefaultChannel(int id, int type) {
        // The stored id comes from FavoriteModel.composeId(type, id). isDefaultChannel must build
        // it in the same argument order for the comparison to match.
        String composedId = FavoriteModel.composeId(type, id);
        putString(PREF_KEY_DEFAULT_CHANNEL, composedId);
    }

    public static void removeDefaultChannel() {
        removePrefKey(PREF_KEY_DEFAULT_CHANNEL);
    }

    public static String getDefaultChannelComposedId() {
        // Returns null when no default channel is set, and again after removeDefaultChannel.
        return getString(PREF_KEY_DEFAULT_CHANNEL, null);
    }

    /**
     * Checks if it's the default channel
     *
     * @param id
     * @param type
     * @return
     */
    public static boolean isDefaultChannel(int id, int type) {
        String storedId = getDefaultChannelComposedId();
        // A null or empty stored id means there is no default, so no channel matches. Otherwise
        // both ids are composed the same way and compared as strings.
        if (storedId != null && !storedId.isEmpty()) {
            return storedId.equals(FavoriteModel.composeId(type, id));
        }
        return false;
    }

    public static boolean haveDefaultChannel() {
        String storedId = getDefaultChannelComposedId();
        // This uses the same null or empty test as isDefaultChannel, so the two methods agree on
        // whether a default exists.
        return storedId != null && !storedId.isEmpty();
    }

    private static final String PREF_LAST_CONTACT_UPDATED_TIME = "lastContactUpdatedTime";
    public static void setLastContactUpdatedTime(long time) {
        putLong(PREF_LAST_CONTACT_UPDATED_TIME, time);
    }

    public static long getLastContactUpdateTime() {
        return getLong(PREF_LAST_CONTACT_UPDATED_TIME, 0L);
    }

    private static final String PREF_LAST_CHANNEL_UPDATED_TIME = "lastChannelUpdatedTime";
    public static void setLastChannelUpdatedTime(long time) {
        putLong(PREF_LAST_CHANNEL_UPDATED_TIME, time);
    }

    public static long getLastChannelUpdatedTime() {
        return getLong(PREF_LAST_CHANNEL_UPDATED_TIME, 0L);
    }

    public static void setLastSelfInfoUpdatedTime(long time) {
        putLong(PREF_KEY_LAST_SELF_INFO_UPDATED_TIME, time);
    }

    public static long getLastSelfInfoUpdatedTime() {
        return getLong(PREF_KEY_LAST_SELF_INFO_UPDATED_TIME, 0L);
    }

    private static final String PREF_KEY_FRAMES_PER_PACKAGE = "framesPerPackage";

    public static void setFramesPerPackage(int frames) {
        putInt(PREF_KEY_FRAMES_PER_PACKAGE, frames);
    }

    public static int getFramesPerPackage() {
        // The default comes from the frames_per_package integer resource. It is looked up on every
        // call through VoiceOverApplication.getContext().
        return getInt(PREF_KEY_FRAMES_PER_PACKAGE, VoiceOverApplication.getContext().getResources().getInteger(R.integer.frames_per_package));
    }

    private static final String PREF_FILTERED_FAVORITE_TEXT = "filteredFavoriteText";

    public static String getFilteredFavoriteText() {
       return getString(PREF_FILTERED_FAVORITE_TEXT, "");
    }

    public static void setFilteredFavoriteText(String filteredText) {
       putString(PREF_FILTERED_FAVORITE_TEXT, filteredText);
    }

    private static final String PREF_CUSTOM_FAKE_PAYLOAD_SIZE = "customFakePayloadSize";

    public static int getCustomFakePayloadSize() {
        // Falls back to AudioParams.ENCODER_SIZE until a custom size is set.
        return getInt(PREF_CUSTOM_FAKE_PAYLOAD_SIZE, AudioParams.ENCODER_SIZE);
    }

    public static void setCustomFakePayloadSize(int fakePayloadSize) {
        putInt(PREF_CUSTOM_FAKE_PAYLOAD_SIZE, fakePayloadSize);
    }

    private static final String PREF_CUSTOM_FAKE_PLAYER_DELAY = "customFakePlayerDelay";

    public static long getCustomFakePlayerDelay() {
        return getLong(PREF_CUSTOM_FAKE_PLAYER_DELAY, 0);
    }

    public static void setCustomFakePlayerDelay(long delayTimeInMillisecond) {
        putLong(PREF_CUSTOM_FAKE_PLAYER_DELAY, delayTimeInMillisecond);
    }

    private static final String PREF_PLAYER_TIMEOUT = "playerTimeout";
    public static void setPrefPlayerTimeout(long timeout){
        putLong(PREF_PLAYER_TIMEOUT, timeout);
    }

    public static long getPrefPlayerTimeout() {
        // Default is 300 when unset.
        return getLong(PREF_PLAYER_TIMEOUT, 300L);
    }

    private static final String PREF_START_RECORD_DELAY = "PREF_START_RECORD_DELAY";

    public static void setStartRecordDelay(long delay) {
        putLong(PREF_START_RECORD_DELAY, delay);
    }

    public static long getStartRecordDelay() {
        // AudioUtils.INSTANCE.getStartRecordDelay() is called on every read, even when a delay is
        // stored, because Java evaluates the default argument first.
        return getLong(PREF_START_RECORD_DELAY, AudioUtils.INSTANCE.getStartRecordDelay());
    }

    //Grid specific preferences

    private static final String PREF_KEY_GRID_USER_ID = "gridUserId";

    public static String getGridUserId() {
        // Every grid string getter returns null when unset, not "". clearAll removes all of them
        // along with the rest of the main file.
        return getString(PREF_KEY_GRID_USER_ID, null);
    }

    public static void setGridUserId(String userId) {
        putString(PREF_KEY_GRID_USER_ID, userId);
    }

    private static final String PREF_KEY_GRID_USERNAME = "gridUsername";

    public static String getGridUsername() {
        return getString(PREF_KEY_GRID_USERNAME, null);
    }

    public static void setGridUsername(String gridUsername) {
        putString(PREF_KEY_GRID_USERNAME, gridUsername);
    }

    private static final String PREF_KEY_GRID_PASSWORD = "gridPassword";

    public static String getGridPassword() {
        return getString(PREF_KEY_GRID_PASSWORD, null);
    }

    public static void setGridPassword(String gridPassword) {
        putString(PREF_KEY_GRID_PASSWORD, gridPassword);
    }

    private static final String PREF_KEY_GRID_BUID = "gridBuid";

    public static String getGridBuid() {
        return getString(PREF_KEY_GRID_BUID, null);
    }

    public static void setGridBuid(String buid) {
        putString(PREF_KEY_GRID_BUID, buid);
    }

    private static final String PREF_KEY_GRID_PROVISIONING_LAST_TIMESTAMP = "gridProvisioningLastTimestamp";

    public static long getGridProvisioningLastTimestamp() {
        return getLong(PREF_KEY_GRID_PROVISIONING_LAST_TIMESTAMP, 0L);
    }

    public static void setGridProvisioningLastTimestamp(long timestamp) {
        putLong(PREF_KEY_GRID_PROVISIONING_LAST_TIMESTAMP, timestamp);
    }

    private static final String PREF_KEY_GRID_SERVER_URL = "gridServerUrl";

    public static String getGridServerUrl() {
        return getString(PREF_KEY_GRID_SERVER_URL, null);
    }

    public static void setGridServerUrl(String gridServerUrl) {
        putString(PREF_KEY_GRID_SERVER_URL, gridServerUrl);
    }

    private static final String PREF_KEY_GRID_SIGNED_IN = "gridSignedIn";

    public static boolean isGridSignedIn() {
        return getBoolean(PREF_KEY_GRID_SIGNED_IN, false);
    }

    public static void setGridSignedIn(boolean signedIn) {
        putBoolean(PREF_KEY_GRID_SIGNED_IN, signedIn);
    }

    private static final String PREF_KEY_GRID_LAST_JOINED_GROUP_ID = "gridLastJoinedGroupId";

    public static String getLastJoinedGroupId() {
        return getString(PREF_KEY_GRID_LAST_JOINED_GROUP_ID, null);
    }

    public static void setLastJoinedGroupId(String groupId) {
        putString(PREF_KEY_GRID_LAST_JOINED_GROUP_ID, groupId);
    }

    private static final String PREF_KEY_COLOR = "colorPref~!@#$%^&_*";

    public static int getColor(Context context, String userId) {
        // The user id is wrapped in the prefix on both sides. For userId "u1" the key is
        // "colorPref~!@#$%^&_*u1colorPref~!@#$%^&_*". When no color is stored, voice_ping_red from
        // the context's resources is returned.
        return getInt(PREF_KEY_COLOR+userId+PREF_KEY_COLOR, context.getResources().getColor(R.color.voice_ping_red));
    }

    public static void setColor(String userId, int color) {
        putInt(PREF_KEY_COLOR+userId+PREF_KEY_COLOR, color);
    }

    private static final String PREF_KEY_LAST_LOCATION_TIMESTAMP = "lastLocationTimestamp";

    public static long getLastLocationTimestamp() {
        return getLong(PREF_KEY_LAST_LOCATION_TIMESTAMP, 0L);
    }

    public static void setLastLocationTimestamp(long time) {
        putLong(PREF_KEY_LAST_LOCATION_TIMESTAMP, time);
    }

    private static final String PREF_KEY_LAST_LOCATION_LATITUDE = "lastLocationLatitude";

    public static double getLastLocationLatitude() {
        // Reads back the bits written by putDouble. A missing key gives 0.0, as traced in
        // getDouble.
        return getDouble(PREF_KEY_LAST_LOCATION_LATITUDE, 0);
    }

    public static void setLastLocationLatitude(double latitude) {
        putDouble(PREF_KEY_LAST_LOCATION_LATITUDE, latitude);
    }

    private static final String PREF_KEY_LAST_LOCATION_LONGITUDE = "lastLocationLongitude";

    public static double getLastLocationLongitude() {
        return getDouble(PREF_KEY_LAST_LOCATION_LONGITUDE, 0);
    }

    public static void setLastLocationLongitude(double longitude) {
        putDouble(PREF_KEY_LAST_LOCATION_LONGITUDE, longitude);
    }

    private static final String PREF_KEY_PAID_USER = "paidUser";

    public static boolean isPaidUser() {
        return getBoolean(PREF_KEY_PAID_USER, false);
    }
    public static void setPaidUser(boolean paidUser) {
        putBoolean(PREF_KEY_PAID_USER, paidUser);
    }

    public static void setCheckingStartTime(long time) {
        // This key is a string literal rather than a constant, so it must match
        // getCheckingStartTime character for character. The stop-time pair works the same way.
        putLong("checking_task_start_time", time);
    }

    public static long getCheckingStartTime() {
        return getLong("checking_task_start_time", 0L);
    }

    public static void setCheckingStopTime(long time) {
        putLong("checking_task_stop_time", time);
    }

    public static long getCheckingStopTime() {
        return getLong("checking_task_stop_time", 0L);
    }

    private static final String PREF_KEY_CLEAR_FAVORITE = "clearFavorite";

    public static void setClearFavorite(boolean clear){
        putBoolean(PREF_KEY_CLEAR_FAVORITE, clear);
    }

    public static boolean isClearFavorite(){
        return getBoolean(PREF_KEY_CLEAR_FAVORITE, false);
    }

    private final static String PREF_KEY_SERVER_LOCAL_TIME_DIFF = "SERVER_LOCAL_TIME_DIFF";

    public static void setServerTimeSyncValue(long value){
        putLong(PREF_KEY_SERVER_LOCAL_TIME_DIFF,value);
    }

    public static long getServerTimeSyncValue(){
        // The stored value defaults to 0 until setServerTimeSyncValue is first called.
        return getLong(PREF_KEY_SERVER_LOCAL_TIME_DIFF,0L);
    }

    /** Used to whether need to do failover test **/
    private final static String PREF_UNDER_FAILOVER_TEST = "underFailoverTest";

    public static void setUnderFailoverTest(boolean underFailoverTest){
        putBoolean(PREF_UNDER_FAILOVER_TEST, underFailoverTest);
    }

    public static boolean isUnderFailoverTest(){
        return getBoolean(PREF_UNDER_FAILOVER_TEST, false);
    }

    /** Multiple ping option **/
    private final static String PREF_KEY_MULTIPLE_PING_TOLERANCE_OPTION_POSITION = "multiplePingToleranceOptionPosition";

    public static void setMultiplePingIntervalOptionPosition(int optionPosition){
        putInt(PREF_KEY_MULTIPLE_PING_TOLERANCE_OPTION_POSITION, optionPosition);
    }

    public static int getMultiplePingIntervalOptionPosition(){
        // Falls back to Constants.MULTIPLE_PING_OPTION_POSITION until a position is saved.
        return getInt(PREF_KEY_MULTIPLE_PING_TOLERANCE_OPTION_POSITION,
                Constants.MULTIPLE_PING_OPTION_POSITION);
    }

    private final static String PREF_KEY_MULTIPLE_PING_TOLERANCE_INTERVAL = "multiplePingToleranceIntervalInMs";

    public static void setMultiplePingIntervalTolerance(int toleranceInSeconds){
        putInt(PREF_KEY_MULTIPLE_PING_TOLERANCE_INTERVAL, toleranceInSeconds);
        // Saving the tolerance also sets the ping limit. 37 sets it to 60 and any other value sets
        // it to 180, so calling setMultiplePingIntervalTolerance(40) stores 40 and a limit of 180.
        if (toleranceInSeconds == 37) {
            setPingLimitTolerance(60);
        }
        else {
            setPingLimitTolerance(180);
        }
    }

    public static int getMultiplePingIntervalTolerance(){
        return getInt(PREF_KEY_MULTIPLE_PING_TOLERANCE_INTERVAL, Constants.MULTIPLE_PING_INTERVAL);
    }

    private static final String PREF_KEY_PING_LIMIT_TOLERANCE = "pingLimitTolerance";

    public static int getPingLimitTolerance(){
        // Until setMultiplePingIntervalTolerance has run, this returns
        // Constants.PING_LIMIT_TOLERANCE.
        return getInt(PREF_KEY_PING_LIMIT_TOLERANCE, Constants.PING_LIMIT_TOLERANCE);
    }

    /**
     * The setter is private, so the limit changes only through setMultiplePingIntervalTolerance
     * and always stays consistent with the tolerance it was derived from.
     */
    private static void setPingLimitTolerance(int pingLimitTolerance){
        putInt(PREF_KEY_PING_LIMIT_TOLERANCE, pingLimitTolerance);
    }

    public static void setShouldPostConnectionEvent(boolean shouldPostConnectionEvent) {
        putBoolean(PREF_SHOULD_POST_CONNECTION_EVENT, shouldPostConnectionEvent);
    }

    public static boolean shouldPostConnectionEvent() {
        // Defaults to true, so connection events are posted unless this was turned off explicitly.
        return getBoolean(PREF_SHOULD_POST_CONNECTION_EVENT, true);
    }

    private static final String PREF_KEY_SEECODE_ID = "seecodeId";

    public static void setSeecodeId(String seecodeId) {
        putString(PREF_KEY_SEECODE_ID, seecodeId);
    }

    public static String getSeecodeId() {
        return getString(PREF_KEY_SEECODE_ID, "");
    }

    public static void setMessageActivityAsFirst(boolean asFirst){
        VPLog.getInstance().logDefault(TAG, "set messageactivity as first: " + asFirst);
        putBoolean(PREF_KEY_MESSAGE_ACTIVITY_AS_FIRST, asFirst);
    }

    public static boolean isMessageActivityAsFirst() {
        // Defaults to true on a fresh install and after clearAll.
        return getBoolean(PREF_KEY_MESSAGE_ACTIVITY_AS_FIRST, true);
    }

}
