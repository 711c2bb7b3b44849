/*
 * Builds Retrofit REST clients on OkHttp with 60-second connect and read timeouts.
 * VoiceOverApiService declares the app's server calls. Those taking a Callback run asynchronously
 * and report to it, while those returning a value block the calling thread. getDefaultApiClient
 * creates a fresh client against ServerEndPoint on each call, optionally with a caller's request
 * interceptor. getDownloadApiClient targets any given host to fetch audio and text files, and the
 * two simulate methods rebuild mApiService against either a fixed test host or the normal
 * endpoint.
 */
package com.garderio.voiceping.network;

import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.model.Channel;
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
import com.squareup.okhttp.OkHttpClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The network api manager
 *
 */
public class ApiManager {
    /**
     * Set by simulateApiServerDown and simulateApiServerNormal; getDefaultApiClient builds and
     * returns its own client and does not use this field.
     */
    private VoiceOverApiService mApiService;



    /**
     * Private constructor
     */
    private ApiManager() {
    }

    /**
     * Get the ApiManager instance
     *
     * @return the instance
     */
    public static ApiManager getInstance() {
        return Loader.instance;

    }

    /**
     * Holder class whose field is created when the class is first initialised, on the first
     * getInstance call; the JVM runs that initialisation once, so concurrent first calls get the
     * same instance.
     */
    private static class Loader {
        private static final ApiManager instance = new ApiManager();
    }

    /**
     * Create an API Service client
     *
     * @return the client
     */
    public synchronized  VoiceOverApiService getDefaultApiClient(RequestInterceptor interceptor) {


        // Logging is off, so requests and responses are not written to the log.
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
        OkHttpClient okHttpClient = new OkHttpClient();

        // A connect or read taking longer than 60 seconds fails the request, reported to the
        // Callback or thrown from a blocking method.
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60,TimeUnit.SECONDS);



        // ServerEndPoint is an Endpoint object rather than a fixed string, so the base URL is
        // resolved when requests are made: the force_dashboard_address resource if non-empty,
        // otherwise the current group's login URL.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(new ServerConfig.ServerEndPoint())
                .setLogLevel(logLevel)
                .setClient(new OkClient(okHttpClient));

        // Null means no interceptor; the no-argument overload passes null.
        if (null != interceptor) {
            builder.setRequestInterceptor(interceptor);
        }
        RestAdapter restAdapter = builder.build();

        // Retrofit returns a proxy implementing the interface; each call here builds a new
        // OkHttpClient and proxy, so callers who want reuse must keep the returned client.
        return restAdapter.create(VoiceOverApiService.class);
    }

    /**
     * Create an API Service client
     *
     * @return the client
     */
    public  VoiceOverApiService getDefaultApiClient() {
        return getDefaultApiClient(null);
    }



    /**
     * API Interface
     */
    interface VoiceOverApiService {

        @GET(ServerConfig.PATH_CONTACTS)
        void listContacts(
                @Query("access_token") String token,
                Callback<List<User>> callback
        );

        @GET(ServerConfig.PATH_CHANNELS)
        void listChannels(@Query("access_token") String token, Callback<List<Channel>> callback);

        /**
         * Blocking call that returns the parsed Channel for the given id.
         */
        @GET(ServerConfig.PATH_CHANNEL_BY_ID)
        Channel geChannelbyId(@Query("access_token") String token, @Path("id") int id);

        @GET(ServerConfig.PATH_USER_BY_ID)
        User getUserbyId(@Query("access_token") String token, @Path("id") int id);

        @FormUrlEncoded
        @POST(ServerConfig.PATH_SIGN_IN)
        void signIn(
                @Field("username") String userName,
                @Field("password") String password,
                @Field("client_id") String clientId,
                @Field("client_secret") String clientSecret,
                @Field("grant_type") String grantType,
                Callback<SignInResponse> callback
        );

        @FormUrlEncoded
        @POST(ServerConfig.PATH_SIGN_UP_WITH_COMPANY_NAME)
        void signUp(
                @Field("client_id") String clientId,
                @Field("client_secret") String clientSecret,
                @Field("grant_type") String grantType,
                @Field("username") String name,
                @Field("email") String email,
                @Field("company") String company,
                @Field("password") String password,
                @Field("confirmPassword") String confirmPassword,
                @Field("fullname") String fullname,
                Callback<SignUpResponse> callback
        );

        /**
         * Takes no access token parameter; any header it needs has to come from the interceptor
         * given to getDefaultApiClient.
         */
        @POST(ServerConfig.PATH_GRID_ACTIVATION)
        void gridActivation(Callback<GridActivationResponse> callback);

        /**
         * The body object is converted to JSON by the adapter's converter, while messageId stays
         * in the query string.
         */
        @Headers("Content-Type: application/json")
        @POST(ServerConfig.PATH_INTERACTIVE_TEXT_REPLY)
        void interactiveTextReply(@Query("messageId") String messageId, @Body InteractiveTextReply body,
                                  Callback<InteractiveTextReplyResponse> callBack);

        @GET(ServerConfig.PATH_GET_LATEST_MESSAGE_OF_ALL_CHANNELS)
        List<OfflineModel> getLatestMessageOfAllChannels(
                @Query("access_token") String token
        );

        @GET(ServerConfig.PATH_GET_LATEST_MESSAGE_OF_SINGLE_CHANNEL)
        OfflineModel getLatestMessageOfSingleChannle(
                @Query("access_token") String token,
                @Path("channelID") int channelID
        );

        /**
         * Two overloads share one path; the second adds after_message_id to ask only for messages
         * after that one, and both pass groupID as the to parameter and limit the list with count.
         */
        @GET(ServerConfig.PATH_GET_MESSAGES_OF_SINGLE_CHANNEL)
        List<OfflineModel> getMessagesOfSingleChannel(
                @Query("access_token") String token,
                @Path("channelID") int channelID,
                @Query("to") int groupID,
                @Query("count") int count
        );

        @GET(ServerConfig.PATH_GET_MESSAGES_OF_SINGLE_CHANNEL)
        List<OfflineModel> getMessagesOfSingleChannel(
                @Query("access_token") String token,
                @Path("channelID") int channelID,
                @Query("to") int groupID,
                @Query("after_message_id") String messageID,
                @Query("count") int count
        );

        /**
         * Sends no access token parameter, unlike the contact and channel listings.
         */
        @GET(ServerConfig.PATH_GROUPS)
        void listGroups(Callback<List<Group>> callback);

        /**
         * A PUT to the same path as getUserbyId: token and id are in the URL, and the profile
         * fields are in the form body.
         */
        @FormUrlEncoded
        @PUT(ServerConfig.PATH_USER_BY_ID)
        void updateProfile(
                @Query("access_token") String token,
                @Path("id") int id,
                @Field("fullname") String fullName,
                @Field("email") String email,
                @Field("phone") String phone,
                Callback<User> callback
        );

        /**
         * Both methods use PATH_VERSION: GET reads the record that VersionModel.compareVersion
         * checks, and POST sends a new record as form fields.
         */
        @GET(ServerConfig.PATH_VERSION)
        void checkVersion(@Query("access_token") String token,
                          @Query("application_id") String applicationId,
                          @Query("distribution") String distribution,
                          @Query("platform") String platform,
                          Callback<VersionModel> callback
        );


        @FormUrlEncoded
        @POST(ServerConfig.PATH_VERSION)
        void updateVersion(  @Query("access_token") String token,
                @Field("application_id") String applicationId,
                @Field("version") String version,
                @Field("build") String build,
                @Field("distribution") String distribution,
                             @Field("download_url") String downloadUrl,
        @Field("platform") String platform,
        Callback<VersionModel> callback);

        @GET(ServerConfig.PATH_SEARCH_USER)
        void searchUser(
                @Query("access_token") String token,
                @Query("keyword") String keyword,
                Callback<SearchUserResponse> callback
        );

        /**
         * Sends the image as a multipart part named avatar, with its content type taken from the
         * TypedFile.
         */
        @Multipart
        @POST(ServerConfig.PATH_CHANGE_AVATAR)
        void changeAvatar(
                @Query("access_token") String token,
                @Path("id") int id,
                @Part("avatar") TypedFile avatartImage,
                Callback<SignInResponse> callback
        );

        /**
         * A Callback of Response receives the raw HTTP response with no body conversion.
         */
        @FormUrlEncoded
        @POST(ServerConfig.PATH_CHANGE_PWD)
        void changePwd(@Query("access_token") String accessToken,
                       @Path("id") int userId,
                       @Field("confirmPassword") String confirmedNewPwd,
                       @Field("newPassword") String newPwd,
                       Callback<Response> callback);
    }

    /**
     * Use to download the audio and text data
     */
     interface DownloadService {

        /**
         * Both methods fetch /{filename} from the host given to getDownloadApiClient and return
         * the raw Response, blocking the caller; they differ only in the Content-Type header sent.
         */
        @GET("/{filename}")
        @Headers("Content-Type: audio/opus")
        Response getAudioData(@Path("filename") String filename);


        @GET("/{filename}")
        @Headers("Content-Type: text/plain")
        Response getTextData(@Path("filename") String filename);


    }

    /**
     * Static, so it needs no ApiManager instance; it builds a new adapter for the given host
     * string on every call.
     */
    public static DownloadService getDownloadApiClient(String host) {

        OkHttpClient okHttpClient = new OkHttpClient();


        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60,TimeUnit.SECONDS);




        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(host)
                .setRequestInterceptor(new ApiAuthRequestInterceptor())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(okHttpClient))
                .build();

        return restAdapter.create(DownloadService.class);



    }

    /**
     * Its intercept method is empty, so requests pass through unchanged.
     */
    private final static class ApiAuthRequestInterceptor implements RequestInterceptor {

        @Override
        public void intercept(RequestFacade request) {

        }
    }


    /**
     * Stores in mApiService a client whose endpoint always returns a fixed host instead of the
     * dashboard address; clients already returned by getDefaultApiClient keep their own endpoint.
     */
    public void simulateApiServerDown(){
         /*
        Simulate APIDown
         */
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
        OkHttpClient okHttpClient = new OkHttpClient();


        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new ServerConfig.ServerEndPointSimulateDown())
                .setRequestInterceptor(new ApiAuthRequestInterceptor())
                .setLogLevel(logLevel)
                .setClient(new OkClient(okHttpClient))
                .build();
        mApiService = null;
        mApiService = restAdapter.create(VoiceOverApiService.class);

        // Logs under tag ApiDown, the same tag used when switching back to normal.
        LogUtils.LOGI("ApiDown", "Down");
        //End Simulate APIDown
    }


    /**
     * Builds the same client as getDefaultApiClient without an argument, except that the empty
     * ApiAuthRequestInterceptor is attached and the client is stored in mApiService rather than
     * returned.
     */
    public void simulateApiServerNormal(){
         /*
        Normal API server
         */
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
        OkHttpClient okHttpClient = new OkHttpClient();


        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new ServerConfig.ServerEndPoint())
                .setRequestInterceptor(new ApiAuthRequestInterceptor())
                .setLogLevel(logLevel)
                .setClient(new OkClient(okHttpClient))
                .build();
        mApiService = null;
        mApiService = restAdapter.create(VoiceOverApiService.class);

        LogUtils.LOGI("ApiDown", "Normal");
    }


}
