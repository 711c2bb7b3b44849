package com.garderio.voiceping.network;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;

import retrofit.Endpoint;

/**
 * This class should define the constants that used at the data exchange point
 */

public class ServerConfig {

    /**
     * Region record in JSON form: name, fullname, type, hostname, OAuth client_id and
     * client_secret, numeric id and login_url.
     */
    public static final String DEFAULT_SERVER_INFO = "{\"name\":\"singapore\"," +
            "\"fullname\":\"Singapore\"," +
            "\"type\":\"region\"," +
            "\"hostname\":\"dashboard.example\"," +
            "\"client_id\":\"YOUR_CLIENT_ID\"," +
            "\"client_secret\":\"YOUR_CLIENT_SECRET\"," +
            "\"id\":6,\"login_url\":\"https://dashboard.example\"}";


    // don't instantiate this class
    private ServerConfig() {

    }

    /**
     * Base URL for the main API. Retrofit asks for it while building requests, so it is never
     * fixed when the adapter is built.
     */
    public static class ServerEndPoint implements Endpoint {

        @Override
        public String getName() {
            return "voice_ping";
        }

        @Override
        public String getUrl() {

            // getGroup() is dereferenced before the override check, so a group must be stored even
            // when a forced address is configured.
            LogUtils.LOGI("Host", UserDataHelper.getGroup().getLogin_url());

            //a non-empty force_dashboard_address resource overrides the group's login url
            String dashboardURL = VoiceOverApplication.getStringResource(R.string.force_dashboard_address);
            if (dashboardURL.equalsIgnoreCase("")) {
                dashboardURL = UserDataHelper.getGroup().getLogin_url();
                VPLog.getInstance().logDefault("Login", "Dashboard address:" + dashboardURL);
            } else {
                VPLog.getInstance().logDefault("Login", "Dashboard (forced) address:" + dashboardURL);
            }

            // Returned as is, so it must be a complete base URL. The PATH_ constants start with
            // "/" and are appended to it. Sign-in sits outside API_VERSION, and grid activation
            // and bot reply use /api/v1.
            return dashboardURL;

        }
    }

    /**
     * Shares the name of ServerEndPoint so the two can be swapped. It always returns the same
     * fixed unreachable host.
     */
    public static class ServerEndPointSimulateDown implements Endpoint {

        @Override
        public String getName() {
            return "voice_ping";
        }

        @Override
        public String getUrl() {
            LogUtils.LOGI("Host", "unreachable.example");
            return "unreachable.example";

        }
    }

    //===================================================================
    // BEGIN DEFINITION REGION
    //===================================================================

    public static final String API_VERSION = "/api/v2";

    // User Sign In
    public static final String PATH_SIGN_IN = "/v2/oauth/token";

    // User Sign Up
    public static final String PATH_SIGN_UP = API_VERSION + "/users";

    // User Sign Up with Company Name and Region Name
    public static final String PATH_SIGN_UP_WITH_COMPANY_NAME = API_VERSION + "/signup";

    // [GET] Get contacts data
    public static final String PATH_CONTACTS = API_VERSION + "/users";

    // [GET] Get channels data
    public static final String PATH_CHANNELS = API_VERSION + "/channels";

    // [GET] Get channel by id
    public static final String PATH_CHANNEL_BY_ID = API_VERSION + "/channels/{id}";

    // [GET] Get user data by user id, [PUT] update user profile
    public static final String PATH_USER_BY_ID = API_VERSION + "/users/{id}";

    // [POST] Change Password
    public static final String PATH_CHANGE_PWD = API_VERSION + "/users/{id}/changePassword";

    // [POST] Change Avatar
    public static final String PATH_CHANGE_AVATAR = API_VERSION + "/users/{id}/changeAvatar";

    // [GET] Get groups of current logged in user
    public static final String PATH_GROUPS = API_VERSION + "/groups";

    // [POST] grid activation
    public static final String PATH_GRID_ACTIVATION = "/api/v1/users/activeDig";

    // [POST] interactive text reply
    public static final String PATH_INTERACTIVE_TEXT_REPLY = "/api/v1/bot/reply";

    // [GET] get latest message from backends
    public static final String PATH_GET_LATEST_MESSAGE_OF_ALL_CHANNELS = API_VERSION + "/messages";

    // [GET] get messages of a channel
    public static final String PATH_GET_MESSAGES_OF_SINGLE_CHANNEL = API_VERSION + "/channels/{channelID}/messages";

    // [GET] get latest group message
    public static final String PATH_GET_LATEST_MESSAGE_OF_SINGLE_CHANNEL = API_VERSION + "/channels/{channelID}/latest_group_message";

    // [GET] check update, [POST] update version
    public static final String PATH_VERSION = API_VERSION + "/mobile_versions";

    // [GET] search user
    public static final String PATH_SEARCH_USER = API_VERSION + "/searchUser";


    //===================================================================
    // END DEFINITION REGION
    //===================================================================
}
