/*
 * Holds the app's shared constants: preference keys, intent extras and actions, request codes,
 * timing values (mostly in milliseconds), router and login addresses, key codes and device
 * markers, plus three static lookups. Most fields are compile-time constants that callers inline.
 * Several timing values are instead read from integer resources through VoiceOverApplication, and
 * three UUIDs are built through Utils, both when the class is first initialized.
 * getUrlForgotPassword picks a forgot-password link from the current group's login URL, while
 * getRouterString and getSpeakerModeName turn numeric codes into readable names.
 */
package com.garderio.voiceping;

import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Group;

import java.util.UUID;

/**
 * Every field is public static final and every method static, so nothing here holds per-instance
 * state and the class is only used through its static members.
 */
public class Constants {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * The value matches the OAuth 2.0 grant type name for the resource-owner password flow.
     */
    public static final String GRANT_TYPE = "password";

    public static final String FROM_RECONNECTION = "from_reconnection";
    public static final String FROM_BOOT = "from_boot";

    //Broadcast receiver request code
    public static final int CONNECTION_CHECK_RECEIVER_RC = 1001;
    /**
     * The request codes run from 1001 to 1007 with no repeats. Android treats PendingIntents with
     * equal intents and equal request codes as the same one, so any new code added here should
     * stay distinct from these.
     */
    public static final int DEFAULT_CHANNEL_RECEIVER_RC = 1002;
    public static final int DISCONNECTION_ALERT_RECEIVER_RC = 1003;
    public static final int PAGING_RECEIVER_RC = 1004;
    public static final int TEST_EVENT_RECEIVER_RC = 1005;
    public static final int UNREAD_MESSAGE_NOTIFICATION_RECEIVER_RC = 1006;
    public static final int WS_CONNECT_TIMEOUT_RC = 1007;

    //Shared preference key
    public static final String USER_LOGIN_TIMESTAMP = "user_login_timestamp";
    /**
     * The preference keys are stored strings, so changing a value (not the constant name) makes
     * data saved under the old key unreadable after an update.
     */
    public static final String CONNECTION_DETAIL_TIMESTAMP = "connection_detail_timestamp";
    public static final String LAST_NETWORK_MODE = "last_network_mode";
    public static final String LAST_FOREGROUND_TIME = "last_foreground_time";
    public static final String IS_FIRST_CONNECT = "is_first_connect";
    public static final String CURRENT_SOS_PAGE_TARGET_ID = "current_sos_page_target_id";
    /**
     * The stored key is the literal value, which differs from the constant name. Any code reading
     * older preferences must use this exact string.
     */
    public static final String CURRENT_SOS_PAGE_TARGET_CHANNEL_TYPE = "current_sos_target_channel_type";
    public static final String RECEIVED_SOS_TIME = "received_sos_time";
    public static final String USERNAME_KEY = "username_key";
    public static final String PASSWORD_KEY = "password_key";
    public static final String DEFAULT_CHANNEL_EVENT = "default_channel_event";
    public static final String DEFAULT_SOS_CHANNEL_ID = "default_sos_channel_id";
    public static final String DEFAULT_SOS_CHANNEL_TYPE = "default_sos_channel_type";
    public static final String RESET_BUTTON = "reset_button";
    /**
     * This is a key name whose stored value ends in "_in_s". It is not itself an interval.
     */
    public static final String PAGING_INTERVAL_IN_SEC = "paging_interval_in_s";
    public static final String PAGING_INTERVAL_POSITION = "paging_interval_position";
    public static final String RECORD_DELAY_INTERVAL_IN_MS = "record_delay_interval_in_ms";
    public static final String RECORD_DELAY_INTERVAL_POSITION = "record_delay_interval_position";
    public static final String PAGING_START_TIME = "paging_start_time";
    public static final String PAGING_SENDER_USERNAME = "paging_sender_username";
    public static final String CONNECTION_CLEAN_STATUS = "connection_clean_status";
    public static final String SHOULD_REPEAT_PAGE_SOUND = "should_repeat_page_sound";
    public static final String IS_PIC_SUCCESSFULLY_TAKEN = "is_pic_successfully_taken";
    public static final String POLL_SERVICE_STARTED = "poll_service_started";
    public static final String POLL_SERVICE_LAST_EXECUTED_TIME = "poll_service_last_executed_time";
    public static final String CHECKING_TASK_START_TIME = "checking_task_start_time";
    public static final String CHECKING_TASK_STOP_TIME = "checking_task_stop_time";
    public static final String FAVORITE_HAS_PAGE = "favorite_has_page";
    public static final String FAVORITE_HAS_PAGE_ID = "favorite_has_page_id";

    public static final String GRIDCONNECT_FILE_URL = "gridconnect_file_url";
    public static final String GRIDCONNECT_CURRENT_VERSION_CODE = "gridconnect_current_version_code";
    public static final String GRIDCONNECT_REQUIRE_UPDATE = "gridconnect_require_update";
    public static final String GRIDCONNECT_LAST_UPDATE_TIMESTAMP = "gridconnect_last_update_timestamp";

    /**
     * Unlike the lowercase keys above, this value is uppercase and identical to its constant name.
     */
    public static final String PING_SENT = "PING_SENT";

    //default server
    public static final String FAILOVER_SERVER_URL = "wss://replica-router.ptt-service.example";
    /**
     * DEFAULT_SERVER_ID and DEFAULT_SERVER_NAME are separate values, and nothing in this class
     * ties one to the other, so changing one leaves the other as it is.
     */
    public static final String DEFAULT_SERVER_NAME = "singapore";
    public static final int DEFAULT_SERVER_ID = 7;

    //web socket connect timeout
    public static final String ACTION_WEB_SOCKET_CONNECT_TIMEOUT = "com.garderio.voiceping.vp.connection.WebSocketConnection.ACTION_WEB_SOCKET_CONNECT_TIMEOUT";

    //Keycode
    public static final int KEYCODE_SPACE = 62;
    public static final int KEYCODE_TAB = 61;
    public static final int KEYCODE_RIGHT_ARROW = 22;
    public static final int KEYCODE_GRAVE_ACCENT = 68;
    public static final int KEYCODE_SOS = 24;
    public static final int KEYCODE_BACKBUTTON_HARDKEY = 4;
    /**
     * -1 lies outside the range of Android key codes, which are non-negative, so it works as a "no
     * key assigned" marker that cannot match a real key event.
     */
    public static final int KEYCODE_NOT_ASSIGNED = -1;
    public static final int KEYCODE_PTT_ZEBRA = 291;

    //Grid tab fragment
    public static final int GRID_TAB_FRAGMENT_PAGE_NUMBER = 2;
    public static final String EXTRA_GRID_TAB_FRAGMENT = "extra_grid_tab_fragment";


    //Media Constants
    public static final String TEXT_FORMAT = "text/plain";
    /**
     * The MIME type for M4A audio is the generic MP4 audio type rather than a separate M4A type.
     */
    public static final String M4A_FORMAT = "audio/mp4";

    /**
     * These client indexes are 0 and 1, while ROUTER_PRIMARY and ROUTER_SECONDARY further down are
     * 1 and 2. Passing PRIMARY_CLIENT to getRouterString therefore yields "UNKNOWN: 0".
     */
    public static final int PRIMARY_CLIENT = 0;
    public static final int SECONDARY_CLIENT = 1;

    public static final String FILE_PROVIDER = "com.garderio.voiceping.fileprovider";

    //Debug purpose
    public static final String DEBUG_CONSOLE_GRID_BROADCAST_RECEIVE_TAG = "DEBUG_CONSOLE_GRID_BROADCAST_RECEIVE_TAG";
    public static final String DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG = "DEBUG_CONSOLE_GRID_BROADCAST_SENT_TAG";

    /**
     * Single-character marker strings. Any comparison against them must use equals on the exact
     * one-character value.
     */
    public static final String ALERT_STRING = "*";
    public static final String UNSENT_STRING = "!";

    //recording & playing status
    public static final String HAVE_RECENT_OUTGOING_MESSAGE = "have_recent_outgoing_message";
    public static final String RECENT_MESSAGE_SESSION = "recent_message_session";
    public static final String IS_TIMER_RUNNING = "is_timer_running";
    public static final String DELAY_START_RECORDING = "delay_start_recording";
    public static final String IS_PING_PONG_IN_PROCESS = "is_ping_pong_in_process";

    public static final String SHOW_WHOS_TALKING = "show_whos_talking";
    public static final int UNSPECIFIED_COLOR = 0;
    /**
     * Both 120 * 1000 = 120000 ms, or two minutes. The first is an int and the second a long, and
     * RECENT_OUTGOING_INCOMING_THRESHOLD_MILLIS below also equals 120000 ms.
     */
    public static final int RECENT_MESSAGE_TIME_IN_MILLIS = 120 * 1000;
    public static final long RESENDING_IGNORE_THRESHOLD_MILLI = 120 * 1000;

    public static final int RESPONSE_SEARCH_USER_SUCCESSFUL = 1;
    public static final int RESPONSE_SEARCH_USER_UNSUCCESSFUL = 0;

    //extra keys
    public static final String EXTRA_CHAT_TYPE = "extra_chat_type";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_RECONNECT = "extra_reconnect";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_AVATAR_URL = "extra_avatar_url";
    public static final String EXTRA_NON_COMPANY_USER_DATA = "extra_non_company_user_data";
    public static final String EXTRA_FORCE_FOREGROUND = "extra_force_foreground";
    public static final String EXTRA_IS_NON_COMPANY_USER_PROFILE = "extra_is_non_company_profile";

    //Time interval
    public static final long PERIODIC_CONNECTION_CHECK_INTERVAL = VoiceOverApplication.getIntegerResource(R.integer.periodic_connection_check_interval);
    /**
     * Fields set through VoiceOverApplication.getIntegerResource are not compile-time constants.
     * They are read when the class is initialized, which happens on first access to any such field
     * or on any method call here; inlined constants do not trigger it. If that call throws during
     * initialization, Java raises ExceptionInInitializerError and later uses of the class fail
     * with NoClassDefFoundError.
     */
    public static final long PAGING_INTERVAL_LIMIT = VoiceOverApplication.getIntegerResource(R.integer.paging_interval_limit);
    public static final long WEBSOCKET_CONNECT_TIMEOUT_IN_MILLIS = 30 * 1000;
    /**
     * This limit is in seconds, unlike the millisecond values around it, so it must be multiplied
     * by ONE_SECOND (giving 60000) before it is compared with millisecond timestamps.
     */
    public static final long RECEIVE_PONG_LIMIT_IN_SEC = 60;
    public static final long MAX_AUDIO_FILE_DURATION_TO_DOWNLOAD_IN_MILLIS = 90 * 1000;
    public static final long RECENT_OUTGOING_INCOMING_THRESHOLD_MILLIS = 2 * 60 * 1000;
    /**
     * The resource value arrives as an int and is widened to long here, so these durations carry
     * exactly the configured integer.
     */
    public static final long MAX_DURATION_IN_MILLIS = VoiceOverApplication.getIntegerResource(R.integer.max_record_duration);
    public static final long MAX_DURATION_BLUETOOTH_IN_MILLIS = VoiceOverApplication.getIntegerResource(R.integer.max_record_duration_bluetooth);
    public static final long MAX_DURATION_WIRED_HEADSET_IN_MILLIS = VoiceOverApplication.getIntegerResource(R.integer.max_record_duration_wired_headset);
    public static final long MIN_AUDIO_MESSAGE_DURATION_IN_MILLIS = 300;
    public static final long PING_BASE_BUFFER = 5 * 60 * 1000;
    public static final long PING_DISTANCE_BUFFER = 3 * 60 * 1000;
    public static final long PING_PONG_MAX_DISTANCE = 2500;
    /**
     * A negative sentinel that no real counter or delay reaches, so checks for it cannot be
     * confused with a valid value.
     */
    public static final int NO_RECONNECTION = -99;
    public static final long RESTART_SERVICE_INTERVAL = 5 * 60 * 1000;
    public static final long PONG_RECEIVED_LATENCY = 10 * 1000;
    public static final long SOS_WAIT_INTERVAL = 15 * 1000;
    public static final long SOS_PROCESS_INTERVAL = 60 * 1000;
    public static final long CHANGE_TO_DEFAULT_CHANNEL_INTERVAL_IN_MILLIS = VoiceOverApplication.getIntegerResource(R.integer.change_to_default_channel_time);
    public static final long SAME_PTT_EXPIRATION_TIME = VoiceOverApplication.getIntegerResource(R.integer.same_ptt_expiration_time);
    public static final long DELAY_START_RECORDING_AFTER_PLAYING_START_SOUND_IN_MILLIS = 800;
    public static final long DUPLICATE_LOGIN_THRESHHOLD = 60 * 1000;
    public static final long MAX_DURATION_TO_TRY_RECONNECT_IN_MILLIS = 5 * 60 * 1000;
    public static final long LOCK_DEVICE_INTERVAL = 2 * 60 * 1000;
    public static final long FORCE_SCREEN_ON_INTERVAL_IN_MILIS = 60 * 1000;
    public static final long SCREEN_ON_THRESHHOLD = 2 * 60 * 1000;
    public static final long JUST_NOW_THRESHOLD_IN_MILLIS = 60 * 1000;
    public static final int CONNECTION_TEST_DELAY = 5 * 1000;

    /**
     * Unlike the long resource-backed values above, these are stored as int, so they mix with the
     * int constants without casts.
     */
    public static final int MULTIPLE_PING_INTERVAL = VoiceOverApplication.getIntegerResource(R.integer.multiple_ping_interval);
    public static final int MULTIPLE_PING_OPTION_POSITION = VoiceOverApplication.getIntegerResource(R.integer.multiple_ping_option_position);
    public static final int PING_LIMIT_TOLERANCE = VoiceOverApplication.getIntegerResource(R.integer.ping_limit_tolerance);

    //authentication
    public static final long MAX_REC_PREPARATION_VALUE = 50;
    public static final int UNAUTHORIZED_REQUEST = 401;

    public static final String ROUTER_PRIMARY_URL = "primary-router.ptt-service.example";
    public static final String ROUTER_SECONDARY_URL = "http://replica-router.ptt-service.example";
    public static final String ROUTER_KEY = "ROUTER";
    public static final String CONNECTED_KEY = "CONNECTED";
    public static final String CONNECTING_KEY = "CONNECTING";

    public static final String PHUTAG = "devTag";
    public static final String IS_BG_DATA_ON = "is_bg_data_on";
    /**
     * DELETE_ALL is -1 so it cannot clash with a positive count such as
     * LIMIT_NUMBER_DELETED_MESSAGE_EACH_OPERATION, which is 10.
     */
    public static final int DELETE_ALL = -1;
    public static final int LIMIT_NUMBER_DELETED_MESSAGE_EACH_OPERATION = 10;
    public static final String IS_ADMIN_ENABLED = "is_admin_enabled";
    public static final String IS_BATTERY_OPTIMIZATION_OFF = "is_battery_optimization_off";
    public static final String IS_APP_OPTIMIZED = "is_app_optimized";
    public static final String SHOULD_REPEAT_UNREAD_NOTIF_SOUND = "should_repeat_unread_notif_sound";

    public static final int NO_LIVE_DATA_TIMEOUT_IN_MILLIS = 2 * 1000;
    public static final String IS_EXIT_MANUALLY = "is_exit_manually";

    /**
     * The key contains spaces and capitals, so it must be reused exactly as written.
     */
    public static final String RECONNECTION_TRY_COUNTER = "RECONNECTION TRY COUNTER";

    public static final long LAST_TIMESTAMP_INTERVAL = 10 * 60 * 1000;
    public static final String LAST_POLL_TIMESTAMP = "last_poll_timestamp";
    public static final int FAST_POLL_CHECK_INTERVAL = 5 * 1000;
    public static final int POLL_CHECK_INTERVAL = 15 * 1000;
    public static final String FINISH_SYNC_CONTACTS = "finish_sync_contacts";
    public static final int ONE_SECOND = 1000;
    public static final String QUICK_PTT_TO_TURN_SCREEN_ON = "quick_ptt_to_turn_screen_on";
    public static final long QUICK_PRESS_INTERVAL = 600;
    public static final int BLUETOOTH_SCO_FAILED_LIMIT = 1;

    /**
     * 24 * 60 * 60 * 1000 = 86400000 is computed in int arithmetic and fits below
     * Integer.MAX_VALUE before it is widened to long.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long FIVE_MINUTES = 5 * 60 * 1000;
    public static final long ONE_HOUR = 60 * 60 * 1000;
    /**
     * Because ONE_DAY is a long, 29 * ONE_DAY is computed in long arithmetic as 2505600000. The
     * same product in int would overflow past 2147483647.
     */
    public static final long AUTO_DELETED_MESSAGE_ON_SERVER_INTERVAL = 29 * ONE_DAY;
    public static final int AUTO_PLAY_OFFLINE_MESSAGE_TIME_CONDITION_IN_MILLIS = 70 * 1000;
    public static final int LIMIT_KEEP_ALIVE_MESSAGE_COUNT = 1000;
    public static final long UPDATE_CONTACT_LIST_INTERVAL_IN_MILLIS = 15 * 60 * 1000;
    public static final int MAX_CHAR_COUNT_CUSTOM_NAME = 4;
    public static final String COMPANY_GENERATED_POSTFIX = ".vp";
    public static final String BLUETOOTH_MANAGER_APP_PACKAGE_NAME = "com.example.bluetoothpair";
    public static final String TAP_TO_TALK_APP_PACKAGE_NAME = "com.example.taptotalk";
    public static final String VOICEPING_APP_PACKAGE_NAME = "com.garderio.voiceping";
    public static final int DELAY_STOP_SOUND_NOT_BADGE_PING_IN_MILLIS = 300;

    public static final int NOTIFICATION_ID = 10;
    public static final int NOTIFICATION_LOGOUT = 11;

    public static final int BLUETOOTH_DEVICE_NOT_CONNECTED = -1;
    public static final int BLUETOOTH_DEVICE_BT_D650 = 1;
    /**
     * The device type constant and this name string differ in spelling. Matching uses the string
     * value, not the constant name.
     */
    public static final String BLUETOOTH_DEVICE_BT_D650_NAME = "DT-B650";
    public static final int BLUETOOTH_DEVICE_OTHER = 2;
    public static final int BLUETOOTH_DEVICE_DELKING_PTT = 3;
    public static final String BLUETOOTH_DEVICE_DELKING_PTT_NAME_CHECK = "PTT";

    public static final String LOG_FILE_SIZE_KEY = "log_file_size_key";

    /**
     * Built through Utils at class initialization, so these UUIDs are fixed for the life of the
     * process and reading any of them triggers the resource lookups above too.
     */
    public static final UUID SEECODE_SERVICE_UUID = Utils.convertFromInteger(0xFFA0);
    public static final UUID SEECODE_CHAR_UUID = Utils.convertFromInteger(0xFFA8);
    public static final UUID SEECODE_NOTIFY_UUID = Utils.convertFromInteger(0x2902);

    /**
     * The debug variants allow fewer retries, 1 instead of 2 pings and 1 instead of 3
     * reconnections.
     */
    public static final int MAX_PING_RETRY = 2;
    public static final int MAX_PING_RETRY_DEBUG = 1;
    public static final int MAX_RECONNECTION_TRY = 3;
    public static final int MAX_RECONNECTION_TRY_DEBUG = 1;

    /**
     * The trailing space is part of the prefix, so concatenating it with a token "abc" gives
     * "Bearer abc", the standard form of a bearer authorization value.
     */
    public static final String TOKEN_PREFIX = "Bearer ";

    public static final String LOGIN_URL_PRODUCTION = "https://ptt-service.example";
    public static final String LOGIN_URL_STAGING = "https://staging.ptt-service.example";

    /**
     * Returns null both when no group is stored and when the group's login URL matches neither
     * known address, so callers must handle null before opening the link. Each outcome, including
     * the failures, is logged under the "ForgotPassword" tag.
     */
    public static String getUrlForgotPassword() {
        String link = null;

        Group group = UserDataHelper.getGroup();
        if (group != null) {
            String currentUrl = group.getLogin_url();
            // The match is exact string equality. A login URL with a trailing slash or different
            // letter case falls through to the unknown branch and leaves link null.
            if (LOGIN_URL_PRODUCTION.equals(currentUrl)) {
                // The forgot-password constants are declared below this method. That is legal
                // because they are static fields referenced from a method body, not used in a
                // field initializer above their declaration.
                link = URL_FORGOT_PASSWORD_PRODUCTION;
                LogUtils.LOGI("ForgotPassword", "Link: " + link);
            } else if (LOGIN_URL_STAGING.equals(currentUrl)) {
                link = URL_FORGOT_PASSWORD_STAGING;
                LogUtils.LOGI("ForgotPassword", "Link: " + link);
            } else {
                LogUtils.LOGI("ForgotPassword", "Link: unknown. login_url: " + currentUrl);
            }
        } else {
            LogUtils.LOGI("ForgotPassword", "Group null");
        }

        return link;
    }

    public static final String URL_FORGOT_PASSWORD_PRODUCTION = "https://ptt-service.example/forgotpwd";
    public static final String URL_FORGOT_PASSWORD_STAGING = "https://staging.ptt-service.example/forgotpwd";

    public static final int SPEAKER_MODE_EAR_SPEAKER = 0;
    public static final int SPEAKER_MODE_LOUD_SPEAKER_MID = 1;
    public static final int SPEAKER_MODE_LOUD_SPEAKER_MAX = 2;
    /**
     * The default is the middle loudspeaker mode, value 1, which getSpeakerModeName renders as
     * "SPEAKER_MODE_LOUD_SPEAKER_MID".
     */
    public static final int SPEAKER_MODE_DEFAULT = SPEAKER_MODE_LOUD_SPEAKER_MID;

    /**
     * Maps 1 to "ROUTER_PRIMARY" and 2 to "ROUTER_SECONDARY". Any other value, such as 5, becomes
     * "UNKNOWN: 5", so the method never returns null.
     */
    public static String getRouterString(int client) {
        String clientString;

        switch (client) {
            // Case labels need compile-time constants. ROUTER_PRIMARY and ROUTER_SECONDARY qualify
            // even though they are declared at the end of the class, and their values must stay
            // different or this switch will not compile.
            case Constants.ROUTER_PRIMARY:
                clientString = "ROUTER_PRIMARY";
                break;

            case Constants.ROUTER_SECONDARY:
                clientString = "ROUTER_SECONDARY";
                break;

            default:
                clientString = "UNKNOWN: " + client;

        }

        return clientString;
    }

    /**
     * The cases use the literals 0, 1 and 2 rather than the SPEAKER_MODE constants, so renumbering
     * those constants would silently mislabel modes here. Any other value returns "UNKNOWN: "
     * followed by the number.
     */
    public static String getSpeakerModeName(int mode) {
        switch (mode) {
            case 0:
                return "SPEAKER_MODE_EAR_SPEAKER";
            case 1:
                return "SPEAKER_MODE_LOUD_SPEAKER_MID";
            case 2:
                return "SPEAKER_MODE_LOUD_SPEAKER_MAX";
            default:
                return "UNKNOWN: " + mode;
        }
    }

    /**
     * These router codes start at 1, so 0 matches neither and reads as unknown in getRouterString.
     */
    public static final int ROUTER_PRIMARY = 1;
    public static final int ROUTER_SECONDARY = 2;
}
