/*
 * Wraps the app's REST API calls behind one lazily created singleton, turning each request's
 * outcome into EventBus events and into stored user data. Several methods post an ONGOING event,
 * issue an asynchronous Retrofit request, and in the callback save results through UserDataHelper
 * before posting SUCCEED or FAILED. Failures go through postErrorEvent for a readable message, or
 * through checkUnAuthorized, which raises an UnauthorizedEvent on HTTP 401. Sign-in saves the
 * token and user and then starts Grid provisioning; the unique-id flow retries as a sign-up on
 * HTTP 403 and signs in again once that succeeds. Another group of methods runs synchronously and
 * returns the response or parsed model to the caller, using an API client cached at construction.
 */
package com.garderio.voiceping.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.asynctask.SyncContactsTask;
import com.garderio.voiceping.event.BaseEvent;
import com.garderio.voiceping.event.ChangeAvatarEvent;
import com.garderio.voiceping.event.ChangePasswordEvent;
import com.garderio.voiceping.event.CheckVersionEvent;
import com.garderio.voiceping.event.DownloadOfflineChannelMessageEvent;
import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.GetContactsEvent;
import com.garderio.voiceping.event.GetGroupsEvent;
import com.garderio.voiceping.event.SignInEvent;
import com.garderio.voiceping.event.SignUpEvent;
import com.garderio.voiceping.event.UnauthorizedEvent;
import com.garderio.voiceping.event.UpdateProfileEvent;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.grid.event.GridActivationEvent;
import com.garderio.voiceping.helper.BuildHelper;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.LoginCredentialsHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Group;
import com.garderio.voiceping.model.InteractiveTextReply;
import com.garderio.voiceping.model.OfflineModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.model.VersionModel;
import com.garderio.voiceping.network.response.GridActivationResponse;
import com.garderio.voiceping.network.response.InteractiveTextReplyResponse;
import com.garderio.voiceping.network.response.SearchUserResponse;
import com.garderio.voiceping.network.response.SignInResponse;
import com.garderio.voiceping.network.response.SignUpResponse;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class JobManager {

    private static final String TAG = JobManager.class.getSimpleName();
    /**
     * Cached at construction, so methods using this field keep whatever client ApiManager returned
     * then until a simulate method reassigns it. listGroup, replyInteractiveText and
     * gridActivation instead fetch a client from ApiManager on each call.
     */
    ApiManager.VoiceOverApiService apiClient;

    private JobManager() {
        apiClient = ApiManager.getInstance().getDefaultApiClient();
    }

    /**
     * Holder class: the JVM initializes it, and so builds the single JobManager, only on the first
     * getInstance call, and class initialization makes that creation thread-safe without explicit
     * locking.
     */
    private static class Loader {
        private static final JobManager instance = new JobManager();
    }

    public static JobManager getInstance() {
        return Loader.instance;
    }

    /**
     * Fills the event's error message and posts it. A null error, or one with an empty message,
     * falls back to the localized default string, so subscribers always get some text; for example
     * a network failure with an empty message shows the default error.
     */
    private void postErrorEvent(Throwable error, BaseEvent event) {

        String errorMsg;

        if ((error == null) || TextUtils.isEmpty(error.getMessage())) {
            errorMsg = VoiceOverApplication.getInstance().getString(R.string.error_default_msg);
        } else {
            errorMsg = error.getMessage();
        }
        event.setErrorMsg(errorMsg);
        postEvent(event);
    }

    /**
     * Logs the action and shows a debug toast on every call, then treats only an HTTP 401 response
     * as unauthorized: it posts UnauthorizedEvent(false) and returns true so callers can skip
     * their own failure event. The error must be non-null; a failure with no response, such as a
     * dropped connection, returns false.
     */
    boolean checkUnAuthorized(RetrofitError error, String aciton) {
        boolean isUnauthorized = false;

        VPLog.getInstance().logDefault(TAG, "unauthorized: " + aciton);
        Utils.showDebugToast(VoiceOverApplication.getContext(), aciton);

        if ((error.getResponse() != null) && (error.getResponse().getStatus() == 401)) {
            UnauthorizedEvent unauthorizedEvent = new UnauthorizedEvent(false);
            postEvent(unauthorizedEvent);
            isUnauthorized = true;
        }

        return isUnauthorized;
    }

    void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }


    /**
     * Stores the dashboard URL on the saved group before delegating, so reads of the group during
     * and after the request, including the dashboard log line on success, see the new URL.
     */
    public void signIn(final String username, final String pwd, final String dashboardURL) {
        Group currentGroup = UserDataHelper.getGroup();
        currentGroup.setLogin_url(dashboardURL);
        UserDataHelper.saveGroup(currentGroup);
        signIn(username, pwd);
    }

    public void signIn(final String username, final String pwd) {
        //post ongoing event
        EventBus.getDefault().post(new SignInEvent(EventStatus.ONGOING));
        VPLog.getInstance().logDefault(TAG, "DataUsage: API /v2/oauth/token");

        // Password grant using the client id and secret of the stored group; the ONGOING event
        // above is posted before the request goes out.
        apiClient.signIn(username, pwd, UserDataHelper.getGroup().getClient_id(),
                UserDataHelper.getGroup().getClient_secret(), "password", new Callback<SignInResponse>() {
                    @Override
                    public void success(SignInResponse signInResponse, Response response) {
                        // A response without a token counts as failure and posts FAILED with the
                        // default message, since postErrorEvent receives a null error.
                        if (!TextUtils.isEmpty(signInResponse.getToken())) {
                            Remember.putBoolean("reset_button", false);
                            User user = signInResponse.getUser();

                            // Favorites survive only when the same user id signs in again; a
                            // different user or no previously saved user clears them. This
                            // comparison must run before saveUser below overwrites the stored
                            // user. Example: stored user 7 with new login 7 keeps favorites; new
                            // login 9 clears them.
                            if (UserDataHelper.getUser() != null) {
                                if (user.getId() == UserDataHelper.getUser().getId()) {
                                    UserDataHelper.setClearFavorite(false);
                                } else {
                                    UserDataHelper.setClearFavorite(true);
                                }
                            } else {
                                UserDataHelper.setClearFavorite(true);
                            }

                            // Credentials go to both UserDataHelper and LoginCredentialsHelper,
                            // and the login time is stamped afterwards.
                            UserDataHelper.saveUsername(username);
                            UserDataHelper.savePWD(pwd);
                            UserDataHelper.setToken(signInResponse.getToken());

                            LoginCredentialsHelper.Companion.setUsername(username);
                            LoginCredentialsHelper.Companion.setPassword(pwd);

                            Remember.putLong("user_login_timestamp", System.currentTimeMillis());

                            UserDataHelper.saveUser(user);
                            if (user != null)
                                UserDataHelper.saveCompany(user.getCompany());

                            Log.d("wss-login", (user != null ? user.getSocket_url() : "null"));

                            VPLog.getInstance().logDefault("Company", new Gson().toJson(user));
                            VPLog.getInstance().logDefault(TAG, "Dashboard URL: " + UserDataHelper.getGroup().getLogin_url());
                            VPLog.getInstance().logDefault(TAG, "Router: " + LoginCredentialsHelper.Companion.getCustomRouter());
                            VPLog.getInstance().logDefault(TAG, "Failover Router: " + LoginCredentialsHelper.Companion.getFailoverRouter());

                            // Grid provisioning starts before SUCCEED is posted and reports
                            // separately through GridActivationEvent, so sign-in success does not
                            // wait for it.
                            gridActivation();

                            postEvent(new SignInEvent(EventStatus.SUCCEED));

                        } else {
                            postErrorEvent(null, new SignInEvent(EventStatus.FAILED));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any failure wipes the stored password key and all user data before the
                        // error is examined, so a failed login leaves no earlier session behind.
                        Remember.putString("password_key", "");

                        UserDataHelper.clearAll();

                        if (error == null) {
                            VPLog.getInstance().logDefault(TAG, "Error when login, Retrofit error saying null. Might be retrofit issue.");
                            return;
                        }

                        VPLog.getInstance().logDefault(TAG, "Error when login: " + error.getMessage());

                        // No HTTP response means the request never got a status, for example a
                        // network error; the user gets a toast and FAILED carries the Retrofit
                        // message.
                        if (error.getResponse() == null) {
                            Utils.showToast(VoiceOverApplication.getContext(), "Error: " + error.getMessage());
                            postErrorEvent(error, new SignInEvent(EventStatus.FAILED));
                        } else {
                            int statusCode = error.getResponse().getStatus();

                            switch (statusCode) {
                                // A 403 is reported with the localized login-failed text instead
                                // of the server message, and sets reset_button, which a successful
                                // sign-in clears again.
                                case 403: {
                                    postErrorEvent(new Throwable(VoiceOverApplication.getStringResource(R.string.error_login_failed)),
                                            new SignInEvent(EventStatus.FAILED));

                                    Remember.putBoolean("reset_button", true);
                                    break;
                                }
                                default:
                                    postErrorEvent(error, new SignInEvent(EventStatus.FAILED));
                                    break;
                            }
                        }
                    }
                });
    }


    /**
     * Same token request as signIn, but a 403 falls through to uniqueIdSignUp with the same
     * arguments, whose success calls this method again; the chain is sign in, 403, sign up, sign
     * in.
     */
    public void uniqueIdSignIn(final String username, final String pwd, final String email, final String company, final String display_name) {
        //post ongoing event
        EventBus.getDefault().post(new SignInEvent(EventStatus.ONGOING));
        VPLog.getInstance().logDefault(TAG, "DataUsage: uniqueIdSignIn");
        apiClient.signIn(username, pwd, UserDataHelper.getGroup().getClient_id(),
                UserDataHelper.getGroup().getClient_secret(), "password", new Callback<SignInResponse>() {
                    @Override
                    public void success(SignInResponse signInResponse, Response response) {
                        if (!TextUtils.isEmpty(signInResponse.getToken())) {
                            Remember.putBoolean("reset_button", true);
                            try {
                                // company must parse as an integer; if the stored default channel
                                // is not the company's group channel it is removed. A non-numeric
                                // company is only logged, and the default channel stays.
                                if (!UserDataHelper.isDefaultChannel(Integer.parseInt(company), ChannelType.Group_type.getType())) {
                                    UserDataHelper.removeDefaultChannel();
                                }
                            } catch (NumberFormatException ex) {
                                VPLog.getInstance().logDefault(TAG, ex.getMessage());
                            }
                            User user = signInResponse.getUser();
                            // Same favorites rule as signIn, decided before saveUser replaces the
                            // stored user.
                            if (UserDataHelper.getUser() != null) {
                                if (user.getId() == UserDataHelper.getUser().getId()) {
                                    UserDataHelper.setClearFavorite(false);
                                } else {
                                    UserDataHelper.setClearFavorite(true);
                                }
                            } else {
                                UserDataHelper.setClearFavorite(true);
                            }

                            UserDataHelper.saveUser(user);
                            if (user != null)
                                UserDataHelper.saveCompany(user.getCompany());

                            UserDataHelper.saveUsername(username);
                            UserDataHelper.savePWD(pwd);
                            UserDataHelper.setToken(signInResponse.getToken());

                            // Grid provisioning runs alongside the sign-in result, as in signIn.
                            gridActivation();

                            Log.d("wss-login", (user != null ? user.getSocket_url() : "null"));

                            VPLog.getInstance().logDefault("Company", new Gson().toJson(user));

                            postEvent(new SignInEvent(EventStatus.SUCCEED));

                            VPLog.getInstance().logDefault("UniqueId", "login success");

                            Log.d(TAG, "username: " + user.getUsername());
                            Log.d(TAG, "display name: " + user.getDisplayName());
                            Log.d(TAG, "company: " + user.getCompany());
                        } else {
                            postEvent(new SignInEvent(EventStatus.FAILED));
                            VPLog.getInstance().logDefault("UniqueId", "login failed in success");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        VPLog.getInstance().logDefault("UniqueId", "login failed");
                        // Unlike signIn, failure here leaves stored user data untouched. Only
                        // failures with an HTTP response are inspected; the rest just post FAILED.
                        if ((error != null) && (error.getResponse() != null)) {
                            int statusCode = error.getResponse().getStatus();
                            String errormsg = error.getResponse().getReason();
                            VPLog.getInstance().logDefault("UniqueId", "login failed statusCode:" + statusCode);
                            VPLog.getInstance().logDefault("UniqueId", "login failed errormsg:" + errormsg);
                            VPLog.getInstance().logDefault("UniqueId", "login failed url:" + error.getResponse().getUrl() + "");

                            switch (statusCode) {
                                // FAILED is posted first, so subscribers see the failed sign-in
                                // before the sign-up's ONGOING event.
                                case 403:
                                    postEvent(new SignInEvent(EventStatus.FAILED));
                                    VPLog.getInstance().logDefault("UniqueId", "login failed 403");
                                    getInstance().uniqueIdSignUp(username, pwd, email, company, display_name);
                                    break;
                                default:
                                    postEvent(new SignInEvent(EventStatus.FAILED));
                                    VPLog.getInstance().logDefault("UniqueId", "login failed default");
                                    break;
                            }

                        } else {
                            postEvent(new SignInEvent(EventStatus.FAILED));
                        }
                    }
                });
    }

    /**
     * Syncs only when the last sync is older than the update_channel_interval resource, compared
     * in milliseconds, or when the user came from joining a channel. Example: a last sync 300000
     * ms ago against a larger limit skips and logs a delta of 5 minutes.
     */
    public synchronized void syncContactsIfNeed() {

        long lastChannelUpdateTime = UserDataHelper.getLastChannelUpdatedTime();
        long limitUpdate = VoiceOverApplication.getContext().getResources().getInteger(R.integer.update_channel_interval);
        long syncChannelDelta = System.currentTimeMillis() - lastChannelUpdateTime;

        if (syncChannelDelta > limitUpdate || UserDataHelper.isFromJoinChannel()) {
            syncContacts();
        } else {
            // The cast applies to the delta before the divisions, so the minutes come from integer
            // division of the millisecond value; 90000 ms logs 1.
            VPLog.getInstance().logDefault(TAG, "Channel not updated. Minutes delta:" + (int) syncChannelDelta / 1000 / 60);
        }
    }

    /**
     * Fetches users, then channels, and hands both lists to SyncContactsTask only when both
     * arrive. synchronized covers issuing the first request only; the callbacks run after the
     * method has returned.
     */
    public synchronized void syncContacts() {
        VPLog.getInstance().logDefault(TAG, "DataUsage: syncContacts");
        // Stamped before the request so syncContactsIfNeed calls made while it is in flight see a
        // fresh time and start no second sync; onSyncError resets it on failure.
        UserDataHelper.setLastChannelUpdatedTime(System.currentTimeMillis());

        apiClient.listContacts(getToken(), new Callback<List<User>>() {
            @Override
            public void success(List<User> users, Response response) {
                // The channel request is issued only after users arrive, so a users failure skips
                // it entirely.
                apiClient.listChannels(getToken(), new Callback<List<Channel>>() {
                    @Override
                    public void success(List<Channel> channelList, Response response) {
                        SyncContactsTask syncContactsTask = new SyncContactsTask(channelList, users);
                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of queuing behind them on the serial default.
                        syncContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        onSyncError(error);
                        VPLog.getInstance().logDefault(TAG, "Sync /channels failed. Error:" + error.getMessage());
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                onSyncError(error);
                VPLog.getInstance().logDefault(TAG, "Sync /users failed. Error:" + error.getMessage());
            }

            // Shared by both failure paths: besides the failed-contacts event and a toast, it
            // posts DownloadOfflineChannelMessageEvent(false, false) and checks for HTTP 401. With
            // the time reset to zero, the next delta equals the current epoch milliseconds, which
            // exceeds the interval.
            private void onSyncError(RetrofitError error) {
                // reset so the next check syncs again
                UserDataHelper.setLastChannelUpdatedTime(0l);
                checkUnAuthorized(error, "syncing contacts");

                postErrorEvent(error, new GetContactsEvent(EventStatus.FAILED));
                EventBus.getDefault().post(new DownloadOfflineChannelMessageEvent(false, false));
                Utils.showToast(VoiceOverApplication.getContext(), VoiceOverApplication.getStringResource(R.string.sync_contact_failed));
            }
        });
    }

    /**
     * Exceptions thrown while issuing the request are reported and turned into
     * callback.failure(null), so the caller's failure handler must accept a null error.
     */
    public void searchUser(String keyWord, final Callback<SearchUserResponse> callback) {
        try {
            VPLog.getInstance().logDefault(TAG, "DataUsage: searchUser");
            apiClient.searchUser(getToken(), keyWord, callback);
        } catch (Exception ex) {
            Utils.notifyException(ex, "JobManager searchUser Exception: " + ex.toString() + " with message: " + ex.getMessage());
            callback.failure(null);
        }
    }

    /**
     * Logs only whether a token exists, never its value; returns whatever UserDataHelper holds,
     * which may be empty before sign-in.
     */
    public String getToken() {
        VPLog.getInstance().logDefault("accessToken", TextUtils.isEmpty(UserDataHelper.getToken()) ? "empty" : "present");
        return UserDataHelper.getToken();
    }


    /**
     * Takes the client from ApiManager on each call rather than the cached field, and sends no
     * token. Results arrive only as GetGroupsEvent.
     */
    public void listGroup() {
        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager listGroup is called");
        ApiManager.getInstance().getDefaultApiClient().listGroups(new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groups, Response response) {
                postEvent(new GetGroupsEvent(EventStatus.SUCCEED, groups));
            }

            @Override
            public void failure(RetrofitError error) {
                postErrorEvent(error, new GetGroupsEvent(EventStatus.FAILED));
            }
        });
    }

    public void changePassword(final String confirmPassword, final String newPassword) {
        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager changePassword is called");
        EventBus.getDefault().post(new ChangePasswordEvent(EventStatus.ONGOING));
        // The stored password key is updated only after the server accepts the change, and takes
        // the value passed as confirmPassword.
        apiClient.changePwd(getToken(), UserDataHelper.getUserId(), confirmPassword, newPassword, new Callback<Response>() {
            @Override
            public void success(Response o, Response response) {
                postEvent(new ChangePasswordEvent(EventStatus.SUCCEED));
                Remember.putString("password_key", confirmPassword);
            }

            @Override
            public void failure(RetrofitError error) {
                postErrorEvent(error, new ChangePasswordEvent(EventStatus.FAILED));
            }
        });
    }

    public void changeAvatar(TypedFile avatarFile) {
        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager changeAvatar is called");
        EventBus.getDefault().post(new ChangeAvatarEvent(EventStatus.ONGOING));
        // Multipart upload for the current user id; on success only the returned avatar URL is
        // saved, not the rest of the returned user.
        apiClient.changeAvatar(getToken(), UserDataHelper.getUserId(), avatarFile, new Callback<SignInResponse>() {
            @Override
            public void success(SignInResponse signInResponse, Response response) {
                Log.i("avatar", "changeAvatar success");
                User user = signInResponse.getUser();
                UserDataHelper.saveAvatarUrl(user.getAvatar_url());
                postEvent(new ChangeAvatarEvent(EventStatus.SUCCEED));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("avatar", "changeAvatar failed");
                postErrorEvent(error, new ChangeAvatarEvent(EventStatus.FAILED));
            }
        });
    }

    /**
     * Does nothing when no user is saved. The build flavor selects the distribution value sent
     * with the request.
     */
    public void checkVersion() {

        if (UserDataHelper.getUser() == null)//means that you're not login
            return;

        String environment;
        if (BuildHelper.getBuildFlavor() == BuildHelper.BuildFlavor.Trial) {
            environment = "trial";
        } else {
            environment = "playstore";
        }

        LogUtils.LOGD(TAG, "DISTRIBUTION =" + environment);

        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager checkVersion is called");
        apiClient.checkVersion(getToken(), "com.garderio.voiceping.us", environment, "android", new Callback<VersionModel>() {
            @Override
            public void success(VersionModel versionModel, Response response) {
                if (versionModel != null) {
                    // Comparison results 1 and -2 post CheckVersionEvent(1) with the download URL,
                    // 3 and -3 post nothing, and any other result posts CheckVersionEvent(2). A
                    // null model posts nothing at all.
                    switch (VersionModel.compareVersion(versionModel)) {
                        case 1:
                        case -2: {
                            CheckVersionEvent checkVersionEvent = new CheckVersionEvent(1);
                            checkVersionEvent.url = versionModel.getDownloadUrl();
                            postEvent(checkVersionEvent);
                            break;
                        }
                        case 3:
                        case -3: {
                            break;
                        }
                        default:
                            postEvent(new CheckVersionEvent(2));
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A 401 is reported only as UnauthorizedEvent; other failures post
                // CheckVersionEvent(-1).
                if (!checkUnAuthorized(error, "api client version mismatched")) {
                    postEvent(new CheckVersionEvent(-1));
                }
            }
        });
    }

    /**
     * Sends fixed application, version and store values chosen by build flavor, then posts
     * CheckVersionEvent(2) on success, with the same failure handling as checkVersion.
     */
    private void updateNewVersion() {
        String environment;
        String downLoadUrl;
        if (BuildHelper.getBuildFlavor() == BuildHelper.BuildFlavor.Trial) {
            environment = "trial";
            downLoadUrl = "https://app.trial-host.example/vptrial";
        } else {
            environment = "playstore";
            downLoadUrl = "https://play.google.com/store/apps/details?id=com.garderio.voiceping.store";
        }

        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager updateNewVersion is called");
        apiClient.updateVersion(getToken(), "com.garderio.voiceping.us", "2.8.2.3", "158", environment, downLoadUrl, "android", new Callback<VersionModel>() {
            @Override
            public void success(VersionModel versionModel, Response response) {
                postEvent(new CheckVersionEvent(2));
            }

            @Override
            public void failure(RetrofitError error) {
                if (!checkUnAuthorized(error, "updating new version")) {
                    postEvent(new CheckVersionEvent(-1));
                }
            }
        });
    }


    /**
     * Requires a saved user, whose id is read when the request is built.
     */
    public void updateProfile(String email, String phonenumber, String fullname) {
        VPLog.getInstance().logDefault("updateUser", "update: " + "email: " + email + " phone: " + phonenumber + " fullname: " + fullname);
        EventBus.getDefault().post(new UpdateProfileEvent(EventStatus.ONGOING));

        // Null or empty phone and name are sent as a single space; email is sent as given. Since
        // response values are trimmed on success, a placeholder space echoed back by the server is
        // stored as an empty string.
        phonenumber = ((phonenumber == null) || phonenumber.isEmpty()) ? " " : phonenumber;
        fullname = ((fullname == null) || fullname.isEmpty()) ? " " : fullname;

        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager updateProfile is called");
        apiClient.updateProfile(getToken(), UserDataHelper.getUser().getId(), fullname, email, phonenumber, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                VPLog.getInstance().logDefault("updateUser", "Success: " + new Gson().toJson(user));

                // Only name, phone, avatar URL and email are copied from the response onto the
                // stored user, so its other stored fields are kept.
                if (user != null) {
                    User currentUser = UserDataHelper.getUser();
                    currentUser.setFullName(user.getFullName().trim());
                    currentUser.setPhone(user.getPhone().trim());
                    currentUser.setAvatar_url(user.getAvatar_url());
                    currentUser.setEmail(user.getEmail().trim());
                    UserDataHelper.saveUser(currentUser);
                }
                postEvent(new UpdateProfileEvent(EventStatus.SUCCEED));
            }

            @Override
            public void failure(RetrofitError error) {
                Response response = error != null ? error.getResponse() : null;
                String reason = response != null ? response.getReason() : null;
                VPLog.getInstance().logDefault("updateUser", "Failure: " + reason);

                // A 401 raises UnauthorizedEvent instead of a FAILED profile event.
                if (!checkUnAuthorized(error, "Updating profile")) {
                    postEvent(new UpdateProfileEvent(EventStatus.FAILED));
                }
            }
        });
    }

    /**
     * This and the following three methods are synchronous: they block the calling thread until
     * the response arrives and return it, so they must run off the main thread. The download
     * client comes from ApiManager for the given url.
     */
    public Response downloadFile(String url, String filename) {
        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager downloadFile is called. filename:" + filename + " Url:" + url);
        return ApiManager.getDownloadApiClient(url).getAudioData(filename);
    }

    public Response downloadTextFile(String url, String filename) {
        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager downloadTextFile is called. filename:" + filename + " Url:" + url);
        return ApiManager.getDownloadApiClient(url).getTextData(filename);
    }

    public User getUserById(int userId) {
        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager getUserById is called. userId:" + userId);
        // The token is passed as an argument here, while the interceptor-based methods send it as
        // a header.
        return apiClient.getUserbyId(getToken(), userId);
    }

    public Channel getChannelById(int groupID) {
        VPLog.getInstance().logDefault(TAG, "DataUsage: JobManager getChannelById is called. Id:" + groupID);
        return apiClient.geChannelbyId(getToken(), groupID);
    }

    /**
     * Without a stored group no request is sent and FAILED is posted with the default message.
     * Success posts no SignUpEvent; it calls uniqueIdSignIn, whose SignInEvent reports the result.
     */
    public void uniqueIdSignUp(final String username, final String password, final String email, final String companyID, final String displayname) {
        //send ongoing event
        EventBus.getDefault().post(new SignUpEvent(EventStatus.ONGOING));

        Group group = UserDataHelper.getGroup();

        if (group == null) {
            handleSignUpEvent(false, null);

            VPLog.getInstance().logDefault("SignUp", "Group null");
        } else {
            VPLog.getInstance().logDefault(TAG, "DataUsage: [API] /signup");
            Callback<SignUpResponse> callback = new Callback<SignUpResponse>() {
                @Override
                public void success(SignUpResponse signUpResponse, Response response) {
                    getInstance().uniqueIdSignIn(username, password, email, companyID, displayname);
                }

                @Override
                public void failure(RetrofitError error) {
                    VPLog.getInstance().logDefault(TAG, "Error: " + error.getMessage());

                    String message = null;
                    try {
                        // The raw error body is used as the message; any exception, such as no
                        // response or a body that is not a TypedByteArray, leaves it null.
                        message = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    } catch (Exception ex) {
                        VPLog.getInstance().logDefault(TAG, "SignUpError when get error message: " + ex.toString());
                    }

                    VPLog.getInstance().logDefault(TAG, "Message: " + message);
                    if (message != null && message.length() > 0)
                        Utils.showToast(VoiceOverApplication.getContext(), message);

                    // The body text, possibly null, goes to the event unchanged.
                    handleUniqueIdSignUpEvent(false, message);
                }
            };
            // The password fills both the password and its confirmation field.
            apiClient.signUp(group.getClient_id(), group.getClient_secret(), "password",
                    username, email, companyID, password, password, displayname, callback);
        }
    }

    /**
     * Sets the message directly, so a null message reaches subscribers as null.
     */
    private void handleUniqueIdSignUpEvent(boolean isSuccess, String message) {
        if (isSuccess) {
            VPLog.getInstance().logDefault(TAG, "UniqueId signup success");
            postEvent(new SignUpEvent(EventStatus.SUCCEED));
        } else {
            VPLog.getInstance().logDefault(TAG, "UniqueId fail..");
            SignUpEvent signUpEvent = new SignUpEvent(EventStatus.FAILED);
            signUpEvent.setErrorMsg(message);
            postEvent(signUpEvent);
        }
    }

    /**
     * Routes through postErrorEvent, so a null or empty message becomes the localized default; for
     * example null yields the default error string, while "Taken" stays "Taken".
     */
    private void handleSignUpEvent(boolean isSuccess, String message) {
        if (isSuccess) {
            postEvent(new SignUpEvent(EventStatus.SUCCEED));
        } else {
            VPLog.getInstance().logDefault("handleSignUpEvent", "signup fail.. " + "handleSignUpEvent");

            if ((message == null) || message.isEmpty()) {
                SignUpEvent signUpEvent = new SignUpEvent(EventStatus.FAILED);
                signUpEvent.setErrorMsg(message);
                postErrorEvent(null, signUpEvent);
            } else {
                Throwable error = new Throwable(message);
                SignUpEvent signUpEvent = new SignUpEvent(EventStatus.FAILED);
                signUpEvent.setErrorMsg(message);
                postErrorEvent(error, signUpEvent);
            }

        }
    }

    /**
     * Synchronous; logs total bytes since boot before fetching the latest message of every
     * channel.
     */
    public List<OfflineModel> getLatestMessageOfAllChannel() {
        VPLog.getInstance().logDefault(TAG, "DataUsage: [API] /messages");
        Utils.logTotalBytesSinceBoot("Download Offline Channel Message");
        return apiClient.getLatestMessageOfAllChannels(getToken());
    }

    public List<OfflineModel> getMessagesOfSingleChannel(int channelId, String latestMessageId, int count) {

        VPLog.getInstance().logDefault(TAG, "DataUsage: getMessagesOfSingleChannel " +
                "[API] /channels/1/messages?after_message_id=0_3_1_61_1438227549754_2977ms.opus&count=20&to=1");

        // channelId fills two separate request parameters.
        return apiClient.getMessagesOfSingleChannel(getToken(), channelId, channelId, latestMessageId, count);
    }


    /**
     * Same request without a starting message id.
     */
    public List<OfflineModel> getMessagesOfSingleChannel(int channelId, int count) {
        VPLog.getInstance().logDefault(TAG, "DataUsage: [API] /channels/{channelID}/messages");
        return apiClient.getMessagesOfSingleChannel(getToken(), channelId, channelId, count);
    }

    /**
     * Adds the bearer Authorization header when a token is stored, reading it at request time so a
     * token saved after the client is built is still used; with no token the request goes out
     * without the header.
     */
    private static final class ApiAuthRequestInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade requestFacade) {
            if (!TextUtils.isEmpty(UserDataHelper.getToken())) {
                requestFacade.addHeader("Authorization", "Bearer " + UserDataHelper.getToken());
            }
        }
    }

    public void replyInteractiveText(String messageId, InteractiveTextReply body, Callback<InteractiveTextReplyResponse> callback) {
        // Builds a client with the auth interceptor on each call instead of using the cached
        // field.
        ApiManager.getInstance().getDefaultApiClient(new ApiAuthRequestInterceptor())
                .interactiveTextReply(messageId, body, callback);
    }

    /**
     * Grid provisioning runs only when the enable_grid resource is true; otherwise the callback is
     * built and dropped.
     */
    public void gridActivation() {
        Callback<GridActivationResponse> callback = new Callback<GridActivationResponse>() {
            @Override
            public void success(GridActivationResponse gridActivationResponse, retrofit.client.Response response) {
                if (gridActivationResponse != null && gridActivationResponse.getData() != null) {
                    String gridUsername = gridActivationResponse.getData().getUsername();
                    String gridPassword = gridActivationResponse.getData().getPassword();
                    String gridBuid = gridActivationResponse.getData().getBuid();
                    // Credentials and the timestamp are saved whenever data arrives, even when
                    // Grid ends up not enabled below.
                    UserDataHelper.setGridUsername(gridUsername);
                    UserDataHelper.setGridPassword(gridPassword);
                    UserDataHelper.setGridBuid(gridBuid);

                    UserDataHelper.setGridProvisioningLastTimestamp(System.currentTimeMillis());
                    VPLog.getInstance().logDefault(TAG, "Grid: provision success");

                    // Activation is announced only when Grid reports enabled for these credentials
                    // and its companion app is installed; the login broadcast is sent only if Grid
                    // is not already signed in.
                    if (GridUtils.isGridEnabled(gridUsername, gridPassword, gridBuid) && GridUtils.isGridConnectInstalled()) {
                        EventBus.getDefault().post(new GridActivationEvent(true, null));
                        // only ask Grid to log in when not already signed in
                        if (!UserDataHelper.isGridSignedIn()) {
                            VoiceOverApplication.getContext().sendBroadcast(GridIntentFactory.getLoginIntent(gridUsername, gridPassword, gridBuid));
                        }
                    }
                }
            }

            @Override
            public void failure(retrofit.RetrofitError error) {
                // Failures with no HTTP response post nothing. 401, 403 and 404 sign Grid out and
                // replace the message before the failed event is posted.
                if ((error != null) && (error.getResponse() != null)) {
                    VPLog.getInstance().logDefault(TAG, "Grid: error message: " + error.getMessage());
                    String errorMsg = error.getMessage();
                    if (error.getResponse().getStatus() == 401 || error.getResponse().getStatus() == 403 || error.getResponse().getStatus() == 404) {
                        errorMsg = "GRID is not provisioned";
                        GridUtils.signOut();
                    }
                    EventBus.getDefault().post(new GridActivationEvent(false, errorMsg));
                }
            }
        };

        if (VoiceOverApplication.getBooleanResource(R.bool.enable_grid)) {
            ApiManager.getInstance().getDefaultApiClient(new ApiAuthRequestInterceptor()).gridActivation(callback);
        }
    }

    /**
     * Both simulation methods switch ApiManager's default client and then refresh the cached
     * field; without the reassignment, methods using apiClient would keep the old client.
     */
    public void simulateApiServerDown() {
        ApiManager.getInstance().simulateApiServerDown();
        apiClient = ApiManager.getInstance().getDefaultApiClient();
    }

    public void simulateApiServerNormal(){
        ApiManager.getInstance().simulateApiServerNormal();
        apiClient = ApiManager.getInstance().getDefaultApiClient();
    }
}
