/*
 * Static helpers shared across the app. They show progress, error and alert popups driven by an
 * event's status, reuse one toast, read per-model device defaults from an asset XML and cache
 * them, report audio routing, clear data on logout, parse strings and emails, resize bitmaps, wake
 * the screen and open the message screen. The asset config is parsed once into a static Devices
 * object, which the per-model queries and setDefaultConfig then read. One Toast reference, a
 * lazily started HandlerThread with its Handler, and two comparator instances are kept in static
 * fields and reused. Much of the shared state lives in the Remember key-value store and
 * UserDataHelper. For example, logout and exitApp set is_exit_manually, and isUserUsingApp reads
 * it.
 */
package com.garderio.voiceping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garderio.voiceping.audio.AudioParams;
import com.garderio.voiceping.audio.Player;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.BaseEvent;
import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.SpeakerModeEvent;
import com.garderio.voiceping.event.UnauthorizedEvent;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.BuildHelper;
import com.garderio.voiceping.helper.FileUtils;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.LoginCredentialsHelper;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.helper.VibrationHelper;
import com.garderio.voiceping.locationtracking.LocationTrackingManager;
import com.garderio.voiceping.locationtracking.LocationUtil;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Devices;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.Group;
import com.garderio.voiceping.model.Manufacturer;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.Model;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.receiver.CustomPttPhoneReceiver;
import com.garderio.voiceping.receiver.MediaButtonReceiver;
import com.garderio.voiceping.services.VoicePingServices;
import com.garderio.voiceping.vp.PageAlertProcessor;
import com.garderio.voiceping.vp.VoiceProcessorState;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;
import com.garderio.voiceping.vp.constant.AudioSourceData;
import com.garderio.voiceping.vp.constant.MessageType;
import com.garderio.voiceping.widget.GenericAlertPopup;
import com.garderio.voiceping.widget.ProgressPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.thoughtworks.xstream.XStream;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.msgpack.annotation.NotNullable;

import static com.garderio.voiceping.helper.LogUtils.LOGD;
import static com.garderio.voiceping.helper.LogUtils.LOGE;
import static com.garderio.voiceping.helper.LogUtils.LOGI;

/**
 * This static class provides some util functions
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Equals LENGH_COUNT, but generatePassword reads only LENGH_COUNT, so changing this value does
     * not change the generated length.
     */
    public static final int PASSWORD_LENGHT = 8;

    /**
     * Shared by every showToast call, so a new message replaces the text of the toast already on
     * screen instead of queueing another. makeText may swap in a new instance when the current one
     * has no view.
     */
    private static Toast toast;
    /**
     * Cache filled by the first successful getDeviceConfig call. It stays null after a failed
     * parse, so the next call tries again.
     */
    private static Devices devices;

    private Utils() {
    }

    /**
     * Shortcut that uses R.string.please_wait as the progress text.
     */
    public static <T extends BaseEvent> void toggleEventPopup(BaseActivity activity, T event, StatusListener<T> statusListener) {
        toggleEventPopup(activity, event, R.string.please_wait, statusListener);
    }

    /**
     * Maps the event's status to UI. ONGOING opens the progress popup. SUCCEED closes it, then
     * calls onSucceed. FAILED closes it, shows the event's error text in an alert, then calls
     * onFailure. Any other status does nothing, and a null listener only skips the callbacks.
     */
    public static <T extends BaseEvent> void toggleEventPopup(BaseActivity activity, T event, int desc, StatusListener<T> statusListener) {
        EventStatus status = event.getStatus();
        if (status == EventStatus.ONGOING) {
            Utils.displayProgress(activity, desc);
        } else if (status == EventStatus.SUCCEED) {
            Utils.dismissProgress(activity);
            if (statusListener != null)
                statusListener.onSucceed(event);
        } else if (status == EventStatus.FAILED) {
            Utils.dismissProgress(activity);
            Utils.displayError(activity, event.getErrorMsg());
            if (statusListener != null)
                statusListener.onFailure(event);
        }
    }

    /**
     * Same state handling as toggleEventPopup, except that FAILED only closes the progress popup
     * and calls onFailure, with no error alert. Callers that show their own message use this one.
     */
    public static <T extends BaseEvent> void toggleEventPopupNoMsg(BaseActivity activity, T event, int desc, StatusListener<T> statusListener) {
        EventStatus status = event.getStatus();
        if (status == EventStatus.ONGOING) {
            Utils.displayProgress(activity, desc);
        } else if (status == EventStatus.SUCCEED) {
            Utils.dismissProgress(activity);
            if (statusListener != null)
                statusListener.onSucceed(event);
        } else if (status == EventStatus.FAILED) {
            Utils.dismissProgress(activity);
            if (statusListener != null)
                statusListener.onFailure(event);
        }
    }

    /**
     * Parses assets/device.xml on first use and returns the cached result after that. There is no
     * locking, so two threads that both see null may each parse the file, and the last assignment
     * wins. The per-model queries and getTtsVolumeReduction all rely on this call.
     */
    public static Devices getDeviceConfig() throws IOException {
        if (devices == null) {
            AssetManager assetManager = VoiceOverApplication.getContext().getAssets();
            InputStream is = assetManager.open("device.xml");
            try {
                XStream xstream = new XStream();
                // Annotations on Devices, Model and Manufacturer are registered before parsing so
                // that XStream maps the XML element names onto those classes.
                xstream.processAnnotations(Devices.class);
                xstream.processAnnotations(Model.class);
                xstream.processAnnotations(Manufacturer.class);
                devices = (Devices) xstream.fromXML(is);
            } finally {
                // Closing in finally releases the asset stream even when fromXML throws. The
                // exception still propagates to the caller.
                is.close();
            }
        }
        return devices;
    }

    /**
     * Callback used by toggleEventPopup. Each event reaches at most one of the two methods, and
     * only after the progress popup has been dismissed.
     */
    public interface StatusListener<T> {

        void onSucceed(T event);

        void onFailure(T event);
    }

    /**
     * Wipes local state in this order: all conversation records and their files (id -1), then the
     * user, favorite and channel tables, then the values held by UserDataHelper.
     */
    public static void clearAllData(Context context) {
        Utils.deleteConversation(context, -1, 0);
        DBUserAdapter userAdapter = new DBUserAdapter(context);
        userAdapter.deleteAll();
        DBFavoriteAdapter fAdapter = new DBFavoriteAdapter(context);
        fAdapter.deleteAll();
        DBChannelAdapter cAdapter = new DBChannelAdapter(context);
        cAdapter.deleteAll();

        UserDataHelper.clearAll();
    }

    /**
     * A null url shows a toast and returns. Any other string, including an empty one, is handed to
     * ACTION_VIEW. If no app can handle it, a toast containing the url is shown instead of a
     * crash.
     */
    public static void openbrowser(String url, Context ctx) {
        if (url == null) {
            Utils.showToast(ctx, R.string.can_not_open_empty_url);
            return;
        }
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ctx.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Utils.showToast(ctx, ctx.getString(R.string.fail_to_open_browser, url));
        }
    }

    /**
     * Returns Settings.Secure.ANDROID_ID through the application's content resolver.
     * generateTestAccountUsername builds on this value.
     */
    public static String getDeviceId() {
        VoiceOverApplication app = VoiceOverApplication.getInstance();
        ContentResolver cr = app.getContentResolver();
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }

    /**
     * Does nothing while the activity is paused or finishing, so no fragment transaction is
     * attempted then. The popup is shown under the tag "alert".
     */
    public static void displayAlertPopup(BaseActivity activity, int alertType, String title, String desc, String positive, String negative) {
        if (activity.isPaused || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        GenericAlertPopup popup = GenericAlertPopup.newInstance(alertType, title, desc, positive, negative);
        popup.show(fm, "alert");
    }

    /**
     * Error alert of type 0 with the default title and only an OK button, since the negative label
     * is null.
     */
    public static void displayError(BaseActivity activity, String desc) {
        displayAlertPopup(activity, 0, activity.getString(R.string.alert_title_default), desc, activity.getString(R.string.ok), null);
    }

    /**
     * Skipped for a null, paused or finishing activity. In that case a later dismissProgress finds
     * nothing under the "progress" tag and returns quietly.
     */
    public static void displayProgress(BaseActivity activity, int descId) {
        if (activity == null || activity.isPaused || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        ProgressPopup popup = ProgressPopup.newInstance(descId);
        popup.show(fm, "progress");
        LOGI("progressbar", "show");
    }

    /**
     * Finds the popup by the "progress" tag set in displayProgress. It only dismisses a fragment
     * that really is a ProgressPopup, so calling this with nothing shown is harmless.
     */
    public static void dismissProgress(BaseActivity activity) {
        if (activity == null) {
            LOGI("progressbar", "dismiss: activity null, do nothing");
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment popup = fm.findFragmentByTag("progress");
        if (popup instanceof ProgressPopup) {
            ((ProgressPopup) popup).dismiss();
        }
        LOGI("progressbar", "dismiss");
    }


    /**
     * Serialises the list to JSON with an explicit TypeToken so the FavoriteModel element type is
     * kept. The output is meant to be read back by parseDatafromBundle.
     */
    public static String serialData(List<FavoriteModel> data) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<FavoriteModel>>() {
        }.getType();
        String text = gson.toJson(data, listType);
        LOGD("serialData", text);
        return text;
    }

    /**
     * Inverse of serialData. The TypeToken makes Gson build FavoriteModel elements rather than
     * generic maps.
     */
    public static List<FavoriteModel> parseDatafromBundle(String data) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<FavoriteModel>>() {
        }.getType();
        List<FavoriteModel> myModelList = gson.fromJson(data, listType);
        return myModelList;
    }

    /**
     * Adds 1000 ms before splitting into minutes and the seconds left over. For example, 59500 ms
     * becomes 60500 and yields "01:00", and 2000 ms becomes 3000 and yields "00:03".
     */
    public static String getStringDuration(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis + 1000), TimeUnit.MILLISECONDS.toSeconds(millis + 1000) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis + 1000)));
    }


    /**
     * Deletes the records of one conversation, or of all conversations when id is -1.
     */
    public static boolean deleteConversation(Context context, final int id, final int type) {
        // For a single conversation, an empty or null record list returns true without touching
        // the database. Otherwise each record's file is removed first and the rows are cleared
        // afterwards. For id -1, FileUtils.deleteAll removes the files before every row is
        // cleared.
        DBRecordAdapter adapter = new DBRecordAdapter(context);
        if (id != -1) {
            List<RecordModel> list = adapter.getlistRecord(id, type);
            if (list == null || list.isEmpty()) {
                return true;
            }
            for (RecordModel record : list) {
                record.deleteFileIfNeed(context);
            }
            return adapter.clearConversation(id, type);
        } else {
            FileUtils.deleteAll(context);
            return adapter.clearConversation();
        }
    }

    /**
     * Plays the system default notification sound on the notification stream, but only when the
     * boolean resource enables it. prepare() is synchronous, so it runs on the calling thread.
     */
    public static void playNotificationSound() {
        if (VoiceOverApplication.getBooleanResource(R.bool.enable_android_default_notification_sound)) {
            android.net.Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(VoiceOverApplication.getInstance(), notification);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.prepare();
                // The listener frees the player once playback ends. No reference to the player is
                // kept anywhere else.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mMediaPlayer.start();
            } catch (IllegalArgumentException e) {
                mMediaPlayer.release();
                Utils.notifyException(e, "Utils playNotificationSound IllegalArgumentException: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
            } catch (SecurityException e) {
                mMediaPlayer.release();
                Utils.notifyException(e, "Utils playNotificationSound SecurityException: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                mMediaPlayer.release();
                Utils.notifyException(e, "Utils playNotificationSound IllegalStateException: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                mMediaPlayer.release();
                Utils.notifyException(e, "Utils playNotificationSound IOException: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts with the display's scaled density through TypedValue.applyDimension and returns an
     * unrounded float.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


    /**
     * Unlike the float overload, this uses the horizontal physical dpi divided by DENSITY_DEFAULT
     * (160) and rounds the result. For example, 10 dp with xdpi 320 gives round(10 × 2.0) = 20.
     */
    public static int dipToPixels(Context context, int dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int px = Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Signs out of the grid and, if enabled, location tracking. It then marks a manual exit,
     * resets the channel and contact sync times and the contact-sync flag, clears the stored user
     * and token, and closes the socket connections. Finally it stops the service and finishes the
     * activity task, and posts UnauthorizedEvent(false) for any listeners.
     */
    public static void logout(Context ctx) {
        VPLog.getInstance().logDefault(TAG, "Logging out");
        GridUtils.signOut();

        if (LocationUtil.isEnabled()) {
            LocationTrackingManager.getInstance().signOut();
        }

        // Together with clearUserAndToken, this makes isUserUsingApp return false afterwards.
        Remember.putBoolean("is_exit_manually", true);
        UserDataHelper.setLastChannelUpdatedTime(0l);
        UserDataHelper.setLastContactUpdatedTime(0l);
        UserDataHelper.clearUserAndToken();
        Remember.putBoolean("finish_sync_contacts", false);

        // close web socket
        WSConnectionFactory.destroyWSAdaptersAndReconnect(false, "Logout. Stopping service");

        // The service is stopped and the screens are finished only when ctx is an Activity. Any
        // other context just gets the state reset and the event.
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            Intent vocecePingServices = new Intent(activity, VoicePingServices.class);
            activity.stopService(vocecePingServices);

            // finishAffinity on API 16 and above closes every activity in the task. Older versions
            // only finish this activity and set result code 100 for whatever started it.
            if (Build.VERSION.SDK_INT >= 16) {
                activity.finishAffinity();
            } else {
                activity.setResult(100);
                activity.finish();
            }
        }

        // Posted for every context type, after the local state has been cleared.
        EventBus.getDefault().post(new UnauthorizedEvent(false));
    }

    /**
     * Like logout, this marks a manual exit and resets the sync times, but it keeps the user and
     * token. After this, isUserUsingApp is false while UserDataHelper.isLoggedIn can still be
     * true.
     */
    public static void exitApp(FragmentActivity activity) {
        VPLog.getInstance().logDefault(TAG, "exit out");
        Remember.putBoolean("is_exit_manually", true);
        UserDataHelper.setLastChannelUpdatedTime(0l);
        UserDataHelper.setLastContactUpdatedTime(0l);
        Remember.putBoolean("finish_sync_contacts", false);

        if (Build.VERSION.SDK_INT >= 16) {
            activity.finishAffinity();
        }
        // Result code 100 is set on every API level, and finish() is called as well, so older
        // versions still close this activity.
        activity.setResult(100);

        Intent vocecePingServices = new Intent(activity, VoicePingServices.class);
        activity.stopService(vocecePingServices);
        activity.finish();
    }


    /**
     * Reports only a wired headset. Bluetooth routing is handled by getAudioOutput.
     */
    public static boolean isEarphonePlug(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.isWiredHeadsetOn();
    }


    /**
     * Orders users by display name ignoring case. Equal names fall back to ascending id, so the
     * order is total: "bob" with id 5 sorts after "Bob" with id 3.
     */
    public static class UserComparator implements Comparator<User> {

        public int compare(User user1, User user2) {
            if (user1.getDisplayName().equalsIgnoreCase(user2.getDisplayName())) {
                return user1.getId() < user2.getId() ? -1
                        : user1.getId() == user2.getId() ? 0 : 1;
            } else {
                return user1.getDisplayName().compareToIgnoreCase(user2.getDisplayName());
            }
        }
    }

    /**
     * Same ordering rule as UserComparator, applied to channel name and then channel id.
     */
    public static class ChannelComparator implements Comparator<Channel> {

        public int compare(Channel channel1, Channel channel2) {
            if (channel1.getName().equalsIgnoreCase(channel2.getName())) {
                return channel1.getId() < channel2.getId() ? -1
                        : channel1.getId() == channel2.getId() ? 0 : 1;
            } else {
                return channel1.getName().compareToIgnoreCase(channel2.getName());
            }
        }
    }

    /**
     * Lazily created singletons without locking. The comparators hold no state, so a second
     * instance created by a race is harmless.
     */
    private static UserComparator mUserComparator = null;
    private static ChannelComparator mChannelComparator = null;

    public static UserComparator getUserComparator() {
        if (mUserComparator == null) {
            mUserComparator = new UserComparator();
        }
        return mUserComparator;
    }

    public static ChannelComparator getChannelComparator() {
        if (mChannelComparator == null) {
            mChannelComparator = new ChannelComparator();
        }
        return mChannelComparator;
    }

    /**
     * Hashes the string s + "_" + from + "_to" with MD5 and returns lowercase hex. For s = "abc"
     * and from = 0, the hashed text is "abc_0_to". It returns an empty string if hashing fails.
     */
    public static final String md5(final String s, int from, int to) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            String data = s + "_" + from + "_to";
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(data.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0–255, and the loop left-pads to
                // two digits. For example, byte 0x0A becomes "0a", which keeps every digest 32
                // characters long.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Utils.notifyException(e, "Utils md5 NoSuchAlgorithmException: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Loads the image asynchronously through the shared ImageLoader, with the app's default user
     * options when forUser is true and its channel options otherwise.
     */
    public static void displayImageUrl(String imgUrl, ImageView iv, boolean forUser) {
        VoiceOverApplication voapp = VoiceOverApplication.getInstance();
        ImageLoader loader = voapp.getImageLoader();
        DisplayImageOptions option = null;
        if (forUser) {
            option = voapp.getDefaultDisplayImageOption_User();
        } else {
            option = voapp.getDefaultDisplayImageOption_Channel();
        }
        loader.displayImage(imgUrl, iv, option);
    }

    /**
     * Frame count is the byte length divided by AudioParams.ENCODER_SIZE, with any trailing
     * partial frame dropped. Duration is that count times MILLISECOND_PER_FRAME. Null data yields
     * 0.
     */
    public static long calcDuration(byte[] data) {
        if (data == null) {
            return 0;
        }
        int numOfFrame = data.length / AudioParams.ENCODER_SIZE;
        return AudioParams.MILLISECOND_PER_FRAME * numOfFrame;
    }

    /**
     * Hides the soft keyboard attached to the field's window.
     */
    public static void hideKeyboard(Context ctx, EditText et) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Model substrings matched case-insensitively by isR887 and isTokie.
     */
    private static final String MODEL_R887 = "R887";
    private static final String MODEL_TOKIE = "tk1000";

    /**
     * Codes returned by getAudioOutput and named by getAudioOutputName.
     */
    public final static int AUDIO_OUTPUT_UNKNOWN = -1;

    public final static int AUDIO_OUTPUT_SPEAKER = 0;

    public final static int AUDIO_OUTPUT_WIRED_HEADSET = 1;

    public final static int AUDIO_OUTPUT_BLUETOOTH = 2;

    /**
     * Checks outputs in priority order: wired headset, then Bluetooth A2DP, then speakerphone.
     * Each query sits in its own try block, so one that throws is logged and the next check still
     * runs. When all three are off, for example when sound goes to the earpiece, it returns
     * AUDIO_OUTPUT_UNKNOWN.
     */
    public static int getAudioOutput() {
        AudioManager am = (AudioManager) VoiceOverApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        try {
            boolean isUsingWiredHeadset = am.isWiredHeadsetOn();
            if (isUsingWiredHeadset) {
                return AUDIO_OUTPUT_WIRED_HEADSET;
            }
        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "error on getting isUsingWiredHeadset. Exception:"+e.getMessage());
        }

        try {
            boolean isUsingBluetooth = am.isBluetoothA2dpOn();
            if (isUsingBluetooth) {
                return AUDIO_OUTPUT_BLUETOOTH;
            }
        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "error on getting isBluetoothA2dpOn. Exception:"+e.getMessage());
        }

        try {
            boolean isUsingSpeakerPhone = am.isSpeakerphoneOn();
            if (isUsingSpeakerPhone) {
                return AUDIO_OUTPUT_SPEAKER;
            }
        } catch (Exception e) {
            VPLog.getInstance().logDefault(TAG, "error on getting isUsingSpeakerPhone. Exception:"+e.getMessage());
        }

        return AUDIO_OUTPUT_UNKNOWN;
    }

    /**
     * Readable label for logging. Unrecognised codes come back as "UNKNOWN: " followed by the
     * number.
     */
    public static String getAudioOutputName(int audioOutput) {
        switch (audioOutput) {
            case AUDIO_OUTPUT_UNKNOWN:
                return "AUDIO_OUTPUT_UNKNOWN";
            case AUDIO_OUTPUT_SPEAKER:
                return "AUDIO_OUTPUT_SPEAKER";
            case AUDIO_OUTPUT_WIRED_HEADSET:
                return "AUDIO_OUTPUT_WIRED_HEADSET";
            case AUDIO_OUTPUT_BLUETOOTH:
                return "AUDIO_OUTPUT_BLUETOOTH";
            default:
                return "UNKNOWN: " + audioOutput;
        }
    }

    /**
     * Returns fixed literals. getVersionCode does the same, and neither reads the package manager.
     */
    public static String getVersionName() {
        return "2.8.2.3";
    }

    public static int getVersionCode() {
        return 158;
    }

    /**
     * Only the Trial flavor reports "trial". Every other flavor, PlayStore or not, reports
     * "playstore".
     */
    public static String getDistributionType() {
        if (BuildHelper.getBuildFlavor() == BuildHelper.BuildFlavor.Trial) {
            return "trial";
        } else {
            return "playstore";
        }
    }

    public static void showDebugToast(Context context, String message) {
    }


    /**
     * Long-duration shortcuts for String and resource-id messages, with showShortToast as the
     * short-duration counterpart. All of them go through the shared toast below.
     */
    public static void showToast(Context ctx, String message) {
        showToast(ctx, message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context ctx, String message) {
        showToast(ctx, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context ctx, int strResID) {
        showToast(ctx, strResID, Toast.LENGTH_LONG);
    }

    /**
     * object must be a String or a boxed int resource id. Any other type fails the int cast, and
     * the catch below only logs that failure. Each exception is caught and logged, so a toast
     * never crashes its caller.
     */
    public static void showToast(Context ctx, Object object, int duration) {
        try {
            // On first use a bare Toast is built with no view, using the application context when
            // ctx is null.
            if (toast == null) {
                if (ctx == null) {
                    toast = new Toast(VoiceOverApplication.getInstance());
                } else {
                    toast = new Toast(ctx);
                }
            }

            // A toast without a view is replaced by makeText, which supplies one, but only when
            // ctx is available. With a null ctx the bare toast remains and show() throws, which
            // the catch logs.
            if (toast.getView() == null) {
                if (ctx != null) {
                    if (object instanceof String) {
                        toast = Toast.makeText(ctx, (String) object, duration);
                    } else {
                        toast = Toast.makeText(ctx, (int) object, duration);
                    }
                }
            } else {
                // Once a view exists, the same toast is updated in place, so consecutive calls
                // replace the visible text instead of queueing.
                if (object instanceof String) {
                    toast.setText((String) object);
                } else {
                    toast.setText((int) object);
                }
            }

            VPLog.getInstance().logDefault(TAG, "Showing toast with message:" + object);

            toast.setDuration(duration);
            toast.show();
        } catch (Exception e) {
            LOGI("Utils", "showToast ex: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /*
    * Get rotation by Exif Attribute from Image File
    * */

    public static int getExifRotation(String imgPath) {
        try {
            // Maps the EXIF orientation tag to degrees: 90, 180 or 270, and 0 for normal. Mirrored
            // or other values, a missing tag, and any read or parse error all give 0. Errors are
            // also logged.
            ExifInterface exif = new ExifInterface(imgPath);
            String rotationAmount = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (!TextUtils.isEmpty(rotationAmount)) {
                int rotationParam = Integer.parseInt(rotationAmount);
                switch (rotationParam) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        return 0;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            Utils.notifyException(e, "Utils getExifRotation Exception: " + e.toString() + " with message: " + e.getMessage());
            return 0;
        }
    }

    /*
    * Create compress image bitmap by decodehFile without sampleSize parameter
    * Rotate and scale bitmap by Matrix
    * Return the bitmap
    */
    public static Bitmap compressBitmap(int targetW, int targetH, String photoPath) {

        // Decode options
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Decodes the full image without subsampling, in RGB_565 with dithering, so memory use
        // grows with the source resolution. A file that cannot be decoded returns null.
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmOptions.inDither = true;

        Bitmap bitmapRet = BitmapFactory.decodeFile(photoPath, bmOptions);

        if (bitmapRet == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Rotation comes first in the matrix, and the scale is added after it with postScale.
        matrix.preRotate(getExifRotation(photoPath));

        int photoW = bitmapRet.getWidth();
        int photoH = bitmapRet.getHeight();

        // Scale factors come from the decoded width and height. For example, a 4000×3000 photo
        // with a target of 800×600 gives 0.2 on both axes.
        float scaleWidth = ((float) targetW) / photoW;
        float scaleHeight = ((float) targetH) / photoH;
        matrix.postScale(scaleWidth, scaleHeight);

        // Builds the transformed copy with filtering, then recycles the decoded source to free its
        // pixels.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmapRet, 0, 0, bitmapRet.getWidth(), bitmapRet.getHeight(), matrix, true);
        bitmapRet.recycle();

        return scaledBitmap;
    }

    /*
    * Create file and write to the file by FileOutputStream
    * */
    public static String saveCompressFile(Bitmap bitmapCompress) {
        // Writes the bitmap as PNG into a file from FileUtils.createImageFile and returns its
        // absolute path. The path is returned whenever the file object exists, even if writing
        // threw. A null file gives null.
        File photo = FileUtils.createImageFile(VoiceOverApplication.getInstance());
        if (photo != null) {
            try {
                FileOutputStream out = new FileOutputStream(photo);
                bitmapCompress.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.close();
            } catch (IOException e) {
                Utils.notifyException(e, "Utils saveCompressFile IOException: " + e.toString() + " with message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return photo != null ? photo.getAbsolutePath() : null;
    }

    public static AudioManager getAudioManager(Context ctx) {
        return (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The registration runs on the shared background handler thread, so the caller does not wait
     * on AudioManager. It targets MediaButtonReceiver through the application context.
     */
    public static void registerMediaButtonEventReceiver() {
        Utils.runOnDefaultBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final Context ctx = VoiceOverApplication.getInstance().getApplicationContext();
                AudioManager am = getAudioManager(ctx);
                am.registerMediaButtonEventReceiver(new ComponentName(ctx, MediaButtonReceiver.class.getName()));
            }
        });
    }

    /**
     * True only within 15 seconds of the stored received_sos_time, and only when the stored paging
     * sender differs from the current username, ignoring case. A user never counts as in SOS mode
     * from their own page.
     */
    public static boolean isInSosMode() {
        long sosReceived = Remember.getLong("received_sos_time", 0);
        boolean stillInSosInterval = System.currentTimeMillis() - sosReceived < 15000;
        boolean notSosSender = !Remember.getString("paging_sender_username", "").equalsIgnoreCase(UserDataHelper.getUsername());
        return stillInSosInterval && notSosSender;
    }

    /**
     * True within 60 seconds of BaseActivity.sTimeSosIsSent.
     */
    public static boolean justSentSos() {
        return System.currentTimeMillis() - BaseActivity.sTimeSosIsSent < 60000;
    }

    /**
     * Builds a canned offline message for a private chat from sender 74 to channel 10. Its JSON
     * payload describes one audio item in mp4 format.
     */
    public static Message simulateM4a() {
        Message message = new Message();
        message.messageType = MessageType.Offline_message.getType();
        message.channelType = ChannelType.Private_type.getType();
        message.senderUserId = 74;
        message.receiveChannelId = 10;
        message.offlineMessage = "[{\"from\": 74,\"to\": 10,\"date\": 1432652873757,\"duration\": 2000,\"type\": \"audio\",\"channel_type\": 1,\"bucket_key\":\"samplebot/9_day2_330pm.m4a\",\"format\":\"audio/mp4\",\"url\":\"https://staging-bucket.example/samplebot/9_day2_330pm.m4a\"}]";
        return message;
    }

    /**
     * The PlayStore flavor goes to onboarding after logout. Every other flavor goes straight to
     * the login screen.
     */
    public static Intent getIntentToActivityAfterLogOut(Context context) {
        if (BuildHelper.getBuildFlavor() == BuildHelper.BuildFlavor.PlayStore) {
            return new Intent(context, OnBoardingActivity.class);
        } else {
            return new Intent(context, LoginActivity.class);
        }
    }

    /**
     * Fills the invite template with the download link. When a company name is stored, a
     * company-specific sentence is appended. Without one, the result ends in a trailing space,
     * because an empty subText is still joined with " ".
     */
    @SuppressLint("StringFormatInvalid")
    public static String getInviteText(Context context) {
        String inviteText = context.getString(R.string.invite_text_content);
        String downloadLink = context.getString(R.string.download_link);
        String formatedText = String.format(inviteText, downloadLink);
        String subText = "";
        String companyName = UserDataHelper.getCompany();
        if (companyName != null && !companyName.isEmpty()) {
            subText = context.getString(R.string.invite_text_content_sub_invalid_user, companyName);
        }
        LOGI("inviteColleagues", "invite text: " + formatedText);
        return formatedText + " " + subText;
    }

    /**
     * Reports the default display's size in pixels, in the current orientation, through the
     * activity's WindowManager.
     */
    public static ScreenDimension getScreenDimension(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ScreenDimension dimension = new ScreenDimension();
        dimension.width = displayMetrics.widthPixels;
        dimension.height = displayMetrics.heightPixels;
        return dimension;
    }

    /**
     * Looks for SWBA_PACKAGE_NAME first and then ORIGINAL_SWBA_PACKAGE_NAME, returning true if
     * either is installed. Each missing package is logged through notifyException, so a device
     * with neither logs twice.
     */
    public static boolean isSmartWalkieButtonInstalled() {

        PackageManager pm = VoiceOverApplication.getContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(SWBA_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.notifyException(e, "NameNotFoundException: " + e.toString() + " with message: " + e.getMessage());
            app_installed = false;
        }

        if (!app_installed) {
            try {
                pm.getPackageInfo(ORIGINAL_SWBA_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                Utils.notifyException(e, "NameNotFoundException: " + e.toString() + " with message: " + e.getMessage());
                app_installed = false;
            }
        }

        return app_installed;
    }

    // To check whether a package application is installed or not
    private static final String SWBA_PACKAGE_NAME = "com.spazedog.xposed.additionsgb.voicepingcustom";
    private static final String ORIGINAL_SWBA_PACKAGE_NAME = "com.spazedog.xposed.additionsgb";
    /**
     * Backing fields for getDefaultHandlerThread and runOnDefaultBackgroundThread. Both are
     * created on first use and kept for the life of the process.
     */
    private static Handler handler;
    private static HandlerThread handlerThread;

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
     * still owns both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Receives button clicks from showDialog. When no callback is given, the dialog simply
     * dismisses itself.
     */
    public interface VPDialogCallback {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);
    }

    /**
     * A positive button is always added. The message and the negative button appear only when
     * their text is non-null and non-empty. A null callback makes either button just dismiss the
     * dialog. builder.show() displays the dialog and returns it, so the caller can dismiss it
     * later.
     */
    public static Dialog showDialog(@NotNullable Context c, @NotNullable String title, @Nullable String message, @NotNullable String positiveText, @Nullable String negativeText, @NotNullable final VPDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(title);
        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPositiveClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });

        if (negativeText != null && !negativeText.isEmpty()) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegativeClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        return builder.show();
    }


    /**
     * Resolves all four string resources with the context, then delegates to the String version.
     */
    public static Dialog showDialog(@NotNullable Context c, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveRes, @StringRes int negativeRes, @NotNullable final VPDialogCallback callback) {
        String title = c.getString(titleRes);
        String message = c.getString(messageRes);
        String positive = c.getString(positiveRes);
        String negative = c.getString(negativeRes);

        return showDialog(c, title, message, positive, negative, callback);
    }


    /**
     * Has no negative-label argument and passes null, so the dialog gets only the positive button.
     */
    public static Dialog showDialog(@NotNullable Context c, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveRes, @NotNullable final VPDialogCallback callback) {
        String title = c.getString(titleRes);
        String message = c.getString(messageRes);
        String positive = c.getString(positiveRes);
        String negative = null;

        return showDialog(c, title, message, positive, negative, callback);
    }

    /**
     * Plain holder for the pixel sizes filled in by getScreenDimension.
     */
    public static class ScreenDimension {
        public int height;
        public int width;
    }

    /**
     * Null, empty and whitespace-only text are all empty here. isTextEmpty below treats "  " as
     * not empty.
     */
    public static boolean isTextEmptyOrHasOnlySpaceCharacters(String text) {
        return text == null || text.isEmpty() || text.trim().isEmpty();
    }

    public static boolean isTextEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Number of characters that generatePassword draws.
     */
    private static final int LENGH_COUNT = 8;

    /**
     * Draws LENGH_COUNT entries from the password_character_list resource with SecureRandom.
     * Entries may repeat, and an entry longer than one character makes the password longer. An
     * empty array makes nextInt(0) throw IllegalArgumentException.
     */
    public static String generatePassword() {
        String[] listPasswordChar = VoiceOverApplication.getInstance().getResources().getStringArray(R.array.password_character_list);
        int length = listPasswordChar.length;
        Random random = new SecureRandom();
        LOGI("generatePassword", "List char size: " + length);
        String password = "";
        for (int count = 0; count < LENGH_COUNT; count++) {
            int randomIndex = random.nextInt(length);
            password = password + listPasswordChar[randomIndex];
        }
        LOGI("generatePassword", "Password generated");
        return password;
    }

    /**
     * Same behaviour as hideKeyboard.
     */
    public static void hideSoftKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Computes a Base64 "SHA" digest for each signing certificate and logs it. The value returned
     * belongs to the last signature in the list. Base64 flag 0 is DEFAULT, so the string ends with
     * a line break. Any failure is logged, and the method then returns null.
     */
    public static String printKeyHash(Activity context) {
        String str = null;
        PackageInfo packageInfo;
        try {
            String mPackName = context.getApplicationContext().getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(mPackName, PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", context.getApplicationContext().getPackageName());
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                str = new String(Base64.encode(md.digest(), 0));
                Log.e("Key Hash=", str);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Utils.notifyException(e1, "Utils printKeyHash NameNotFoundException: " + e1.toString() + " with message: " + e1.getMessage());
            LOGE("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Utils.notifyException(e, "Utils printKeyHash NoSuchAlgorithmException: " + e.toString() + " with message: " + e.getMessage());
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Utils.notifyException(e, "Utils printKeyHash Exception: " + e.toString() + " with message: " + e.getMessage());
            Log.e("Exception", e.toString());
        }
        return str;
    }

    /**
     * Wraps the text in <u> tags without escaping it, so any markup already in the text is
     * interpreted by Html.fromHtml.
     */
    public static Spanned getHtmlUnderlineText(String text) {
        String formattedText = "<u>" + text + "</u>";
        return Html.fromHtml(formattedText);
    }

    /**
     * Resolves the resource text and then underlines it through the String overload.
     */
    public static Spanned getHtmlUnderlineText(Context context, @StringRes int strResID) {
        String formattedText = context.getString(strResID);
        return getHtmlUnderlineText(formattedText);
    }

    /**
     * Combines ANDROID_ID and the current epoch milliseconds with "_", so repeated calls on one
     * device produce different names.
     */
    public static String generateTestAccountUsername() {
        String deviceID = getDeviceId();
        long timestamp = System.currentTimeMillis();
        String accountName = deviceID + "_" + timestamp;

        return accountName;
    }

    /**
     * Appends "@" and the test_email_domain string resource to the username.
     */
    public static String generateTestAccountEmail(String username) {
        String emailDomainName = VoiceOverApplication.getStringResource(R.string.test_email_domain);
        String testAccountEmail = username + "@" + emailDomainName;

        return testAccountEmail;
    }

    public static String getEmailDomain(String email) {
        String domain = null;
        if (email != null) {
            int atIndex = email.indexOf("@");
            if (atIndex != -1) {
                domain = email.substring(atIndex + 1);
            }
        }

        return domain;
    }

    public static String getUsernameFromEmail(String email) {
        String usernameFromEmail;
        if (email == null || email.isEmpty()) {
            usernameFromEmail = null;
        } else {
            String[] strings = email.split("@");
            usernameFromEmail = strings[0];
        }

        return usernameFromEmail;
    }

    public static String getCompanyNameFromEmail(String email) {
        String compamy = null;
        if (email != null && !email.isEmpty()) {
            String emailDomain = getEmailDomain(email);
            if (emailDomain != null && !emailDomain.isEmpty()) {
                String[] emailDomainParts = emailDomain.split("\\.");
                if (emailDomainParts != null && emailDomainParts.length > 0) {
                    compamy = emailDomainParts[0];
                }
            }
        }

        return compamy;
    }

    /**
     * Opens a chooser for any ACTION_SEND handler of plain text, addressed to the support_email
     * resource, with an empty subject and body.
     */
    public static void sendMailToVPSupporter(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String email = ctx.getString(R.string.support_email);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

        String subject = "";
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String message = "";
        intent.putExtra(Intent.EXTRA_TEXT, message);

        ctx.startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * Writes the full set of default audio, sound, notification and key-mapping settings. It
     * throws IOException if the device config cannot be read. The three PTT key assignments below
     * run in order and the last one that applies wins.
     */
    public static void setDefaultConfig() throws IOException {
        UserDataHelper.setBoostVolume(false);
        UserDataHelper.setCurrentAudioSourceForRecording(AudioSourceData.getDefaultAudioSourceData().getAudioSourceValue());
        VPLog.getInstance().logDefault(TAG, "audiosource: " + UserDataHelper.getCurrentAudioSourceForRecording());

        setDefaultIncomingSound();

        UserDataHelper.setStartRecordingSound(VoiceOverApplication.getIntegerResource(R.integer.default_start_recording_tone));
        UserDataHelper.setStopRecordingSound(VoiceOverApplication.getIntegerResource(R.integer.default_stop_recording_tone));
        UserDataHelper.setNeedToStickNotification(Utils.isDeviceNeedToSetStickNotificationAsDefault());
        UserDataHelper.setButtonWorksWithScreenOff(true);

        UserDataHelper.setAlwaysUsePhoneMic(false);
        // Speaker mode is set to 1, then SpeakerModeEvent is posted so that subscribers refresh
        // their speaker-mode UI.
        UserDataHelper.setSpeakerMode(1);
        EventBus.getDefault().post(new SpeakerModeEvent(SpeakerModeEvent.ACTION_UPDATE_SPEAKER_MODE_UI));
        UserDataHelper.setNeedToBoostBluetoothRecordVolume(false);

        UserDataHelper.setBoostRecordVolumeValue(17.0f);
        UserDataHelper.setBoostRecord(false);
        // 276 is only the first default. It applies when neither button package is installed, and
        // the device-config and chromebook checks below can still overwrite it.
        if (!isSmartWalkieButtonInstalled()) {
            VPLog.getInstance().logDefault(TAG, "set to: 276");
            UserDataHelper.setKeyMapHardware_PTT(276);
        }

        VPLog.getInstance().logDefault(TAG, "Model:" + Build.MODEL + " Manufacturer:" + Build.MANUFACTURER);
        // For a model listed with volume mapping, or any model not listed at all, the PTT key
        // becomes 25, replacing the value set above.
        if (Utils.isDeviceNeedToMapVolumeDownToPTTAsDefault()) {
            VPLog.getInstance().logDefault(TAG, "generic device");
            UserDataHelper.setKeyMapHardware_PTT(25);
        } else {
            VPLog.getInstance().logDefault(TAG, "NOT generic device");
        }

        // Chromebook BT devices
        if (VoiceOverApplication.getBooleanResource(R.bool.is_for_chromebook)) {
            // Runs last, so on chromebook builds 68 overrides both earlier PTT values and the
            // next-channel key is set to 61.
            UserDataHelper.setKeyMapHardware_PTT(68);
            UserDataHelper.setKeyMapHardware_NextChannel(61);
        }

        // The audiofx classes and their isAvailable checks exist from API 16. Below that, all
        // three effects are turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            UserDataHelper.setUseAEC(AcousticEchoCanceler.isAvailable());
            UserDataHelper.setUseAGC(AutomaticGainControl.isAvailable());
            UserDataHelper.setUseNoiseSuppressor(NoiseSuppressor.isAvailable());
        } else {
            UserDataHelper.setUseAEC(false);
            UserDataHelper.setUseAGC(false);
            UserDataHelper.setUseNoiseSuppressor(false);
        }

        // Marks each listed version's update step as already applied.
        UserDataHelper.setUpdatesAppliedFor141(true);
        UserDataHelper.setUpdatesAppliedFor147(true);
        UserDataHelper.setUpdatesAppliedFor_2_6_4(true);
        UserDataHelper.setUpdatesAppliedFor_2_7_1(true);
    }

    /**
     * Free-mail markers, matched by substring against a lowercased address in isFreeEmail.
     */
    public static String[] listFreeEmailDomain = new String[]{"@gmail.", "@yahoo.", "@hotmail."};

    public static boolean isFreeEmail(String email) {
        email = email.toLowerCase();
        for (String freeDomain : listFreeEmailDomain) {
            if (email.contains(freeDomain)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lowercases and replaces each space with '-': "My Team" becomes "my-team". Tabs and other
     * whitespace are left as they are.
     */
    public static String formatTextBeforeSendToServer(String text) {
        text = text.toLowerCase();
        text = text.replaceAll(" ", "-");
        return text;
    }

    /**
     * Uses the first config model whose name equals Build.MODEL, ignoring case. Models not listed
     * default to true, meaning the volume key is mapped.
     */
    public static boolean isDeviceNeedToMapVolumeDownToPTTAsDefault() throws IOException {
        Devices devices = getDeviceConfig();
        List<Model> modelList = devices.getModels();
        for (Model model : modelList) {
            if (model.getName().equalsIgnoreCase(Build.MODEL)) {
                return model.shouldMapVolumeButton();
            }
        }
        return true;
    }

    /**
     * Same exact-name lookup. Models not listed keep animation enabled.
     */
    public static boolean isDeviceAnimationEnabled() throws IOException {
        Devices devices = getDeviceConfig();
        List<Model> modelList = devices.getModels();
        for (Model model : modelList) {
            if (model.getName().equalsIgnoreCase(Build.MODEL)) {
                return model.isAnimationEnabled();
            }
        }
        return true;
    }

    /**
     * True when keyCode matches either the PTT mapping or the next-channel mapping.
     */
    public static boolean isKeyMapped(int keyCode) {
        if (UserDataHelper.getKeyMapHardware_PTT() == keyCode || UserDataHelper.getKeyMapHardware_NextChannel() == keyCode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same exact-name lookup, but models not listed default to false.
     */
    public static boolean shouldDeviceTurnOnScreenOnQuickPttPress() throws IOException {
        Devices devices = getDeviceConfig();
        List<Model> modelList = devices.getModels();
        for (Model model : modelList) {
            if (model.getName().equalsIgnoreCase(Build.MODEL)) {
                return model.shouldTurnOnScreenOnQuickPttPress();
            }
        }

        return false;
    }

    /**
     * Returns true for every device.
     */
    public static boolean isDeviceNeedToSetStickNotificationAsDefault() {
        return true;
    }

    /**
     * Unlike the other model lookups, this matches when the config name contains Build.MODEL,
     * ignoring case. A config entry "abc-100 pro" therefore matches a device model "ABC-100".
     * Models not listed default to false.
     */
    public static boolean shouldTurnOnScreenReconnection() throws IOException {
        List<Model> modelList = Utils.getDeviceConfig().getModels();
        for (Model model : modelList) {
            if (model.getName().toLowerCase().contains(Build.MODEL.toLowerCase())) {
                return model.shouldTurnOnScreenReconnection();
            }
        }
        return false;
    }

    /**
     * Only spaces, '\n' and '\t' are stripped before the length check, so text made of '\r' or
     * other whitespace is not blank. Null returns false here, unlike isTextEmpty.
     */
    public static boolean isTextBlank(String text) {
        if (text != null) {
            String check = text;
            check = check.replaceAll(" ", "");
            check = check.replaceAll("\n", "");
            check = check.replaceAll("\t", "");

            LogUtils.LOGI("Utils", "isTextBlank: original <" + text + "> length: " + text.length());
            LogUtils.LOGI("Utils", "isTextBlank: check    <" + check + "> length: " + check.length());

            return (check.length() == 0);
        } else {
            return false;
        }
    }

    /**
     * Requires both users and both company strings to be present and non-empty, and the strings to
     * be equal with case significant.
     */
    public static boolean isTheSameCompany(User user1, User user2) {
        return user1 != null && user2 != null && isTextEmpty(user1.getCompany()) == false && isTextEmpty(user2.getCompany()) == false && user1.getCompany().equals(user2.getCompany());
    }

    /**
     * The device name is lowercased but the resource entries are not, so only lowercase entries
     * can ever match. Matching is by substring. Null or empty names give false.
     */
    public static boolean isBluetoothDeviceUsingPhoneMic(String bluetoothDevicename) {
        if (!isTextEmpty(bluetoothDevicename)) {
            String[] listBTDeviceUsingPhoneMic = VoiceOverApplication.getInstance().getResources().getStringArray(R.array.array_bt_device_name_useing_phone_mic_in_release_build);
            String btDeviceNameLowerCase = bluetoothDevicename.toLowerCase();
            for (String name : listBTDeviceUsingPhoneMic) {
                if (btDeviceNameLowerCase.contains(name)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isDeviceNeedToHideAudioSourceDropdownList() {
        // Return TRUE if a device require to use AudioSource as default and hide audiosource dropdown list.
        return false;
    }

    /**
     * Logged in and not marked as manually exited. logout and exitApp both set that mark.
     */
    public static boolean isUserUsingApp() {
        boolean isLoggedIn = UserDataHelper.isLoggedIn();
        boolean isExitManually = Remember.getBoolean("is_exit_manually", false);
        return isLoggedIn && !isExitManually;
    }

    /**
     * @return TRUE if current device model contains "TK1000", otherwise return FALSE.
     */
    public static boolean isTokie() {
        // Substring test on the lowercased model, so any model name that contains the constant,
        // ignoring case, matches. isR887 below works the same way.
        String modelNameLowerCase = Build.MODEL.toLowerCase();
        return modelNameLowerCase.contains(MODEL_TOKIE.toLowerCase());
    }

    /**
     * @return TRUE if current device model contains "R887", otherwise return FALSE.
     */
    public static boolean isR887() {
        String modelNameLowerCase = Build.MODEL.toLowerCase();
        return modelNameLowerCase.contains(MODEL_R887.toLowerCase());
    }

    /**
     * Less than 60 seconds ago gives the just_now string. Anything older uses DateUtils with a
     * minimum resolution of 0 and abbreviated units. Future timestamps give a negative difference,
     * so they also read as just now.
     */
    public static String getTimeDistance(long timestamp) {
        long currentTimestamp = System.currentTimeMillis();
        long pastTimeMilisecond = currentTimestamp - timestamp;
        if (pastTimeMilisecond < 60000) {
            return VoiceOverApplication.getStringResource(R.string.just_now);
        } else {
            return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), 0, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
    }

    /**
     * Maps the current connection's RSSI into 10 buckets, 0 to 9. It returns -1 only when no
     * WifiManager is available.
     */
    public static int getWifiLevel() {
        WifiManager wifiManager = (WifiManager) VoiceOverApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int level = -1;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10);
        } else {
            VPLog.getInstance().logDefault(TAG, "wifiManager NULL");
        }
        return level;
    }

    /**
     * Reads the capacity percentage from BatteryManager, which needs API 21 or later. Older
     * versions and a missing manager give -1.
     */
    public static int getBatteryLevel() {
        int level = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) VoiceOverApplication.getContext().getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } else {
                VPLog.getInstance().logDefault(TAG, "BatteryManager NULL");
            }
        } else {
            VPLog.getInstance().logDefault(TAG, "BatteryManager not supported on this SDK");
        }
        return level;
    }

    /**
     * Falls back to the application's PackageManager when ctx is null. An empty name, a package
     * without a launch intent, or any exception gives null.
     */
    public static Intent getIntentToOpenOtherApplication(Context ctx, String packageName) {
        Intent intent = null;
        try {
            if (!isTextEmpty(packageName)) {
                if (ctx == null) {
                    intent = VoiceOverApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
                } else {
                    intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
                }
            }
        } catch (Exception e) {
            Utils.notifyException(e, "Utils getIntentToOpenOtherApplication Exception: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
            LogUtils.LOGE("Utils", "Utils getIntentToOpenOtherApplication ex: " + e.toString() + " | " + e.getMessage());
        }

        return intent;
    }

    /**
     * Uses the first configured manufacturer whose name contains Build.MANUFACTURER, ignoring
     * case. No match or an unreadable config gives "0.3".
     */
    public static String getTtsVolumeReduction() {
        try {
            List<Manufacturer> manufacturerList = Utils.getDeviceConfig().getManufacturers();
            for (Manufacturer manufacturer : manufacturerList) {
                if (manufacturer.getName().toLowerCase().contains(Build.MANUFACTURER.toLowerCase())) {
                    return manufacturer.getTts_volume_reduction();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "0.3";
    }

    /**
     * Playback uses the voice-call stream while the player's mode is MODE_IN_COMMUNICATION, and
     * the music stream otherwise.
     */
    public static int getStreamType() {
        if (Player.getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
            return AudioManager.STREAM_VOICE_CALL;
        }
        return AudioManager.STREAM_MUSIC;
    }

    /**
     * Writes only the message text to VPLog. The exception argument is not recorded, which is why
     * callers build e.toString() into the message.
     */
    public static void notifyException(Exception e, String message) {
        VPLog.getInstance().logDefault(TAG, "Exception: " + message);
    }

    /**
     * True when the name contains "ptt" in any case: "My PTT-Z" matches. A null name throws
     * NullPointerException.
     */
    public static boolean isDelkingPttDevice(String ddeviceName) {
        if (ddeviceName.toLowerCase().contains("PTT".toLowerCase())) {
            return true;
        }

        return false;
    }

    /**
     * Readable SCO state label for logs. Unknown values come back as "UNKNOWN: " followed by the
     * number.
     */
    public static String getBluetoothScoStateName(int bluetoothScoState) {
        switch (bluetoothScoState) {
            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                return "SCO_AUDIO_STATE_CONNECTING";
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                return "SCO_AUDIO_STATE_CONNECTED";
            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                return "SCO_AUDIO_STATE_DISCONNECTED";
            case AudioManager.SCO_AUDIO_STATE_ERROR:
                return "SCO_AUDIO_STATE_ERROR";
            default:
                return "UNKNOWN: " + bluetoothScoState;
        }
    }

    /**
     * Decodes the file at full size. If decoding fails, the ImageView keeps whatever image it
     * already had.
     */
    public static void showBitmapFromPath(String imagePath, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Null or empty input is invalid. Anything else must fully match Patterns.EMAIL_ADDRESS.
     */
    public static boolean isValidEmail(String email) {
        if (email != null && !email.isEmpty()) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } else {
            return false;
        }
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static String createUriStringFromPath(String path) {
        if (isTextEmpty(path)) {
            return null;
        } else {
            String formattedPath = "file://" + path;
            return formattedPath;
        }
    }

    /**
     * Picks a stable colour per string from name_colors_update, using the hash code modulo the
     * array length. For example, hash -7 with 5 colours gives |-7 % 5| = 2. A null string is
     * black. The TypedArray is recycled after the lookup.
     */
    public static int getColorForString(Context context, String s) {
        int color;
        if (s == null) {
            color = context.getResources().getColor(R.color.black);
        } else {
            int colorCode = s.hashCode();

            final TypedArray ta = context.getResources().obtainTypedArray(R.array.name_colors_update);
            int index = Math.abs(colorCode % ta.length());
            color = ta.getColor(index, context.getResources().getColor(R.color.black));
            ta.recycle();
        }
        return color;
    }

    /**
     * Names shorter than 4 characters are returned unchanged. Longer names are cut to 4 and
     * lowercased with the first letter capitalised: "Alexander" becomes "Alex".
     */
    public static String getCustomName(String displayName) {
        if (displayName == null) {
            return null;
        } else if (displayName.length() < 4) {
            return displayName;
        } else {
            String result = displayName.substring(0, 4).toLowerCase();
            result = Utils.capitaliseFirstChar(result);
            return result;
        }
    }

    /**
     * Requires a non-empty string, because charAt(0) throws on "".
     */
    public static String capitaliseFirstChar(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Requires a non-blank URL that does not contain "generic_avatar".
     */
    public static boolean shouldUseAvatarUrl(String avatar_url) {
        return !Utils.isTextEmptyOrHasOnlySpaceCharacters(avatar_url) && !avatar_url.contains("generic_avatar");
    }

    /**
     * Return the next speaker mode number.
     *
     * @param currentSpeakerMode is the current speaker mode.
     * @return -1 in case of wrong speaker mode value, otherwise return the next speaker mode.
     */
    public static int switchSpeakerMode(int currentSpeakerMode) {
        // Modes 0 and 2 go to 1, mode 1 goes to 2
        int nextMode = -1;
        switch (currentSpeakerMode) {
            case 1:
                nextMode = 2;
                break;
            case 2:
                nextMode = 1;
                break;
            case 0:
                nextMode = 1;
                break;
            default:
                nextMode = -1;
        }
        return nextMode;
    }

    /**
     * Puts a space between the characters of a digits-only string, so "123" becomes "1 2 3". A
     * single digit and any non-numeric text are returned unchanged. Null or empty input gives "".
     */
    public static String addSpacesIfIsNumber(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        } else if (TextUtils.isDigitsOnly(text)) {
            int length = text.length();
            if (length == 1) {
                return text;
            } else {
                String readText = "" + text.charAt(0);
                for (int count = 1; count < length; count++) {
                    readText = readText + " " + text.charAt(count);
                }

                return readText;
            }
        } else {
            return text;
        }
    }

    public static String prepareStringToSpeak(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        } else {
            int length = str.length();
            // Walks from the end and inserts a space between adjacent ASCII digits, so "ab12c"
            // becomes "ab1 2c". Inserting at or after index count leaves every earlier index in
            // place, which keeps the backward walk correct.
            for (int count = length - 1; count > 0; count--) {
                char charCurrent = str.charAt(count);
                char charPrev = str.charAt(count - 1);
                if (isDigitCharacter(charCurrent) && isDigitCharacter(charPrev)) {
                    String str1 = str.substring(0, count);
                    String str2 = str.substring(count);
                    str = str1 + " " + str2;
                }
            }

            return str;
        }
    }

    /**
     * Only ASCII '0' to '9'. Other Unicode digits return false.
     */
    public static boolean isDigitCharacter(char c) {
        return (c >= '0' && c <= '9');
    }

    /**
     * Valid when the duration from calcDuration is at most 90 000 ms. Null data has duration 0 and
     * is therefore valid.
     */
    public static boolean isValidAudioData(byte[] audioData) {
        long durationLimit = 90 * 1000; // 1:30 minutes
        return calcDuration(audioData) <= durationLimit;
    }

    /**
     * Reverses calcDuration at the 90-second limit: 90 000 / MILLISECOND_PER_FRAME frames, each
     * ENCODER_SIZE bytes long.
     */
    public static long getMaximumFileSizeToDownload() {
        long durationLimit = 90 * 1000; // 1:30 minutes
        long numberOfFrameLimit = durationLimit / AudioParams.MILLISECOND_PER_FRAME;
        long fileSizeLimit = numberOfFrameLimit * (AudioParams.ENCODER_SIZE);
        return fileSizeLimit;
    }

    /**
     * Sends a HEAD request and compares its content-length with getMaximumFileSizeToDownload. A
     * missing header, a non-numeric length, a bad URL or any I/O error gives false. The connection
     * is always disconnected in finally. This runs network I/O on the calling thread.
     */
    public static boolean isValidFileSizeToDownload(String url) {
        boolean isValid = false;

        if (!isTextEmpty(url)) {
            long fileSize = 0;
            HttpURLConnection urlConnection = null;
            try {
                URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri.openConnection();
                urlConnection.setRequestMethod("HEAD");

                String contentLengthStr = urlConnection.getHeaderField("content-length");
                fileSize = Long.parseLong(contentLengthStr);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            long fileSizeLimit = getMaximumFileSizeToDownload();
            if (fileSize > fileSizeLimit) {
                LogUtils.LOGI("OOMError", "Url: " + url);
                LogUtils.LOGI("OOMError", "File size: " + fileSize + " bigger than limit " + fileSizeLimit + ", return false");
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Any connected-BT value other than BLUETOOTH_DEVICE_NOT_CONNECTED counts as connected,
     * including the dedicated PTT type checked below.
     */
    public static boolean isBluetoothDeviceConnected() {
        return VoiceOverApplication.getInstance().getConnectedBT() != Constants.BLUETOOTH_DEVICE_NOT_CONNECTED;
    }

    public static boolean isDellkingDeviceConnected() {
        return VoiceOverApplication.getInstance().getConnectedBT() == Constants.BLUETOOTH_DEVICE_DELKING_PTT;
    }

    /**
     * Label for logging. The dedicated PTT type is checked first, then not connected, and anything
     * else is a normal device.
     */
    public static String getBluetoothDeviceTypeString() {
        if (isDellkingDeviceConnected()) {
            return "Dellking";
        } else if (VoiceOverApplication.getInstance().getConnectedBT() == Constants.BLUETOOTH_DEVICE_NOT_CONNECTED) {
            return "Bluetooth is not connected";
        } else {
            return "Normal Bluetooth Device";
        }
    }

    public static void showBluetoothDeviceTypeForDebugging(Context context) {
    }

    /**
     * Formats only the time of day, on a 24-hour clock in the default time zone, so the date is
     * lost.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        Date date = new Date(timestamp);
        return formatter.format(date);
    }

    /**
     * Parses "HH:mm:ss.SSS" as a time on 1 January 1970 in the default time zone. In UTC,
     * "00:00:01.500" gives 1500. A parse failure gives -1.
     */
    public static long getTimestampFromString(String timeString) {
        long timestamp = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        try {
            Date date = sdf.parse(timeString);
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * Resets the incoming-message sound to the default_incoming_message_tone integer resource.
     */
    public static void setDefaultIncomingSound() {
        UserDataHelper.setIncomingSound(VoiceOverApplication.getIntegerResource(R.integer.default_incoming_message_tone));
    }

    /**
     * Sets every favorite that is not in state 0 back to 0, writing each row through updateRecord
     * one at a time. An empty or null list only logs.
     */
    public static void resetFavoriteModelState(Context context) {
        DBFavoriteAdapter favoriteAdapter = new DBFavoriteAdapter(context);
        List<FavoriteModel> listFavoriteModel = favoriteAdapter.getListOfNotIdleModel();
        if (listFavoriteModel != null && !listFavoriteModel.isEmpty()) {
            LogUtils.LOGI("LoadingForeverBug", "SplashActivity resetFavoriteModelState list not idle size: " + listFavoriteModel.size());
            // Set all not idle models back to the idle state.
            for (FavoriteModel favoriteModel : listFavoriteModel) {
                favoriteModel.setCurrentFavoriteState(0);
                int updatedCount = favoriteAdapter.updateRecord(favoriteModel);
                LogUtils.LOGI("LoadingForeverBug", "SplashActivity resetFavoriteModelState updated: " + updatedCount);
            }
        } else {
            LogUtils.LOGI("LoadingForeverBug", "SplashActivity resetFavoriteModelState list not idle size: null or empty");
        }
    }

    /**
     * The delay is removed when audio goes to Bluetooth or a wired headset, or when the speaker
     * mode is 0. For any other output it is kept only if the speaker mode is non-zero.
     */
    public static boolean isNeedToRemoveDelayStartRecordingAfterStartSound() {
        int audioOutput = Utils.getAudioOutput();
        if (audioOutput == Utils.AUDIO_OUTPUT_BLUETOOTH || audioOutput == Utils.AUDIO_OUTPUT_WIRED_HEADSET) {
            return true;
        } else {
            if (UserDataHelper.getSpeakerMode() == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Plays notification sound 3 and the error-sending vibration together.
     */
    public static void notifyErrorSending() {
        NotificationSoundPlayer.getInstance().playSound(3);
        VibrationHelper.getInstance().vibrateForErrorSending();
    }

    /**
     * Uses the message_error_sending resource. Like the two overloads below, it plays the error
     * sound and vibration first, then shows a long toast.
     */
    public static void notifyErrorSendingWithToast(Context context) {
        notifyErrorSendingWithToast(context, R.string.message_error_sending);
    }

    public static void notifyErrorSendingWithToast(Context context, String message) {
        notifyErrorSending();
        showToast(context, message);
    }

    public static void notifyErrorSendingWithToast(Context context, int stringResourceId) {
        notifyErrorSending();
        showToast(context, stringResourceId);
    }

    /**
     * Reads the composed PTT target id from VoiceProcessorState and splits it through decomposeId.
     * The result has the same layout and null cases.
     */
    public static int[] getChannelTypeAndIdOfPttTarget() {
        String composedID = VoiceProcessorState.getInstance().getPTTTargetComposedID();
        return decomposeId(composedID);
    }

    /**
     * Returns {type, id} only when the helper splits the id into exactly two parts. Null, empty or
     * other splits give null. Non-numeric parts make parseInt throw NumberFormatException, which
     * is not caught here.
     */
    public static int[] decomposeId(String composedID) {
        if (composedID != null && composedID.length() > 0) {
            String[] typeAndID = FavoriteModel.getChannelTypeAndIdFromComposedID(composedID);
            if (typeAndID.length == 2) {
                int type = Integer.parseInt(typeAndID[0]);
                int id = Integer.parseInt(typeAndID[1]);
                return new int[]{type, id};
            }
        }

        return null;
    }

    /**
     * Scans the current call stack for a class name containing the fixed bridge name. It shows a
     * toast with the result in both cases.
     */
    public static boolean isXposedActive() {
        StackTraceElement[] elms = (new Throwable()).getStackTrace();
        for (StackTraceElement ste:elms) {
            String clazzName = ste.getClassName();
            if (clazzName != null && clazzName.contains("de.robv.android.xposed.XposedBridge")) {
                showToast(VoiceOverApplication.getContext(), "This is an Xposed device");
                return true;
            }
        }

        showToast(VoiceOverApplication.getContext(), "This is NOT an Xposed device");
        return false;
    }

    /**
     * With READ_PHONE_STATE granted, returns the telephony device id, or "" if that is null.
     * Without the permission, it returns ANDROID_ID, read through the Facebook SDK context when
     * enable_facebook_sdk is set and the app context otherwise.
     */
    public static String getUniqueID(Context context) {
        String myAndroidDeviceId = "";

        TelephonyManager mTelephony = (TelephonyManager) VoiceOverApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            if (mTelephony.getDeviceId() != null) {
                myAndroidDeviceId = mTelephony.getDeviceId();
            }
        } else {
            Context contextFacebook = VoiceOverApplication.getBooleanResource(R.bool.enable_facebook_sdk) ? FacebookSdk.getApplicationContext() : VoiceOverApplication.getContext();
            myAndroidDeviceId = Settings.Secure.getString(contextFacebook.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return myAndroidDeviceId;
    }

    /**
     * Returns null only when there is no WifiManager. Otherwise it returns whatever the current
     * connection info reports.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }

        WifiInfo wInfo = wifiManager.getConnectionInfo();
        String macAddress = wInfo.getMacAddress();

        return macAddress;
    }

    /**
     * Wakes the screen for up to 5 seconds, then starts SplashActivity from the application
     * context. FLAG_ACTIVITY_NEW_TASK is needed because that context is not an Activity, and
     * SINGLE_TOP reuses an existing top instance.
     */
    public static void turnOnScreenAndBringToForeground() {

        turnOnScreenOnly();

        VPLog.getInstance().logDefault(TAG, "bring app to foreground");
        Intent intent = new Intent(VoiceOverApplication.getContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        VoiceOverApplication.getInstance().startActivity(intent);
    }

    private static void turnOnScreenOnly() {
        VPLog.getInstance().logDefault(TAG, "Turning the screen on only");
        PowerManager pm = (PowerManager) VoiceOverApplication.getContext().getSystemService(Context.POWER_SERVICE);
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        // The timed acquire releases the wake lock on its own after 5 seconds, so no release call
        // is needed. ACQUIRE_CAUSES_WAKEUP turns the screen on immediately.
        pm.newWakeLock(flags, "tag").acquire(5 * 1000L /*5 seconds*/);
    }

    /**
     * Opens the message screen when the "message activity as first" flag is set or the app is in
     * the background.
     */
    private static void openFocusScreenIfNecessary() {
        VPLog.getInstance().logDefault(TAG, "is first: " + UserDataHelper.isMessageActivityAsFirst());

        boolean isAppInForeground = VoiceOverApplication.getInstance().isAppInForeground();
        if (UserDataHelper.isMessageActivityAsFirst() == true || isAppInForeground == false) {
            openFocusScreen();
        }

    }

    /**
     * Looks up the favorite for the stored PTT target and does nothing if it is missing. Private
     * targets pass the user's name and avatar; channels pass the channel name. The flag reset
     * below runs before the activity starts, so a failed launch does not re-arm it.
     */
    public static void openFocusScreen() {
        DBFavoriteAdapter favoriteAdapter = new DBFavoriteAdapter(VoiceOverApplication.getInstance());
        FavoriteModel currentPttTarget = favoriteAdapter.findFavoriteById(UserDataHelper.getPTTTargetComposedID());
        if (currentPttTarget != null) {
            Intent intent = new Intent(VoiceOverApplication.getContext(), MessageActivity.class);
            if (FavoriteModel.isPTTTargetPrivate() == true) { // PRIVATE MESSAGE
                intent.putExtra("extra_chat_type", ChannelType.Private_type.getType());
                intent.putExtra("extra_title", currentPttTarget.getUser().getDisplayName());
                intent.putExtra("extra_avatar_url", currentPttTarget.getUser().getAvatar_url());
            } else { // CHANNEL MESSAGE
                intent.putExtra("extra_chat_type", ChannelType.Group_type.getType());
                intent.putExtra("extra_title", currentPttTarget.getChannel().getName());
            }
            intent.putExtra("extra_id", FavoriteModel.getPttTargetId());

            intent.putExtra("extra_force_foreground", true);

            // change flag to 'false' to not trigger opening messageActivity in futher use
            UserDataHelper.setMessageActivityAsFirst(false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VoiceOverApplication.getInstance().startActivity(intent);
            VPLog.getInstance().logDefault(TAG, "Turning the screen ON for recent screen");
        }
    }

    /**
     * Brings the app forward first, then opens the message screen for the composed id passed in.
     * That id must both match a stored favorite and split into {type, id}. Unlike openFocusScreen,
     * this does not clear the "message activity as first" flag.
     */
    public static void changeChannelInrico(String userId) {
        Utils.turnOnScreenAndBringToForeground();
        DBFavoriteAdapter favoriteAdapter = new DBFavoriteAdapter(VoiceOverApplication.getInstance());
        FavoriteModel currentPttTarget = favoriteAdapter.findFavoriteById(userId);
        int[] typeAndId = decomposeId(userId);
        if (currentPttTarget != null && typeAndId != null) {
            Intent intent = new Intent(VoiceOverApplication.getContext(), MessageActivity.class);
            if (typeAndId[0] == ChannelType.Private_type.getType()) { // PRIVATE MESSAGE
                intent.putExtra("extra_chat_type", ChannelType.Private_type.getType());
                intent.putExtra("extra_title", currentPttTarget.getUser().getDisplayName());
                intent.putExtra("extra_avatar_url", currentPttTarget.getUser().getAvatar_url());
            } else { // CHANNEL MESSAGE
                intent.putExtra("extra_chat_type", ChannelType.Group_type.getType());
                intent.putExtra("extra_title", currentPttTarget.getChannel().getName());
            }
            intent.putExtra("extra_id", typeAndId[1]);

            intent.putExtra("extra_force_foreground", true);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VoiceOverApplication.getInstance().startActivity(intent);
            VPLog.getInstance().logDefault(TAG, "Turning the screen ON for recent screen");
        }
    }

    /**
     * Logs up to the first 200 bytes as signed decimals separated by spaces. For example, {1, -1}
     * gives "1 -1 ". A null array throws.
     */
    public static void logFirst200Bytes(byte[] array, String additionalText) {
        String printResult = "";
        for (int count = 0; count < Math.min(array.length, 200); count++) {
            byte b = array[count];
            printResult = printResult + String.valueOf(b) + " ";
        }
        VPLog.getInstance().logDefault(TAG, additionalText + " " + printResult);
    }

    /**
     * One minute, in milliseconds.
     */
    private final static int TIME_WINDOW_BEFORE_BRINGING_APP_TO_FOREGROUND = 1 * 60 * 1000;

    /**
     * Acts only when more than a minute has passed since the stored last_foreground_time. The
     * screen is then woken even if the app is already in front, and the focus screen is opened
     * only when it is not.
     */
    public static void bringToForegroundIfNecessary() {
        long lastTimestamp = Remember.getLong("last_foreground_time", 0);
        if (System.currentTimeMillis() - lastTimestamp > TIME_WINDOW_BEFORE_BRINGING_APP_TO_FOREGROUND) {
            turnOnScreenOnly();
            boolean isAppInForeground = VoiceOverApplication.getInstance().isAppInForeground();
            if (isAppInForeground == false) {
                openFocusScreenIfNecessary();
            }
        }
    }

    /**
     * Skips the time-window and foreground checks. It wakes the screen and opens the focus screen
     * whenever a PTT target favorite exists.
     */
    public static void bringToForegroundNoMatterWhat() {
        turnOnScreenOnly();
        openFocusScreen();
    }

    /**
     * Release time minus press time under 600 ms counts as quick. A release stamp older than the
     * latest press gives a negative value, which also counts as quick.
     */
    public static boolean isPttQuickPress() {
        long pressDownDuration = CustomPttPhoneReceiver.pttReleaseTimestamp - CustomPttPhoneReceiver.pttPressTimestamp;
        if (pressDownDuration < 600) { //Quick press = under 600ms
            return true;
        } else {
            return false;
        }
    }

    /**
     * True within one minute of the stored user_login_timestamp. With no stored value the default
     * 0 makes it false.
     */
    public static boolean justLogin() {

        final int loginTimeTolerance = 1 * 60 * 1000;
        long userLoginTimestamp = Remember.getLong("user_login_timestamp", 0);
        return System.currentTimeMillis() - userLoginTimestamp < loginTimeTolerance;
    }

    /**
     * Logs this app's and the device's sent and received byte counts since boot, but only on
     * builds with the is_for_lowdata resource set.
     */
    public static void logTotalBytesSinceBoot(String flag) {
        if (VoiceOverApplication.getBooleanResource(R.bool.is_for_lowdata)) {
            VPLog.getInstance().logDefault(TAG, "DataCounter since boot. Tx: " + TrafficStats.getUidTxBytes(android.os.Process.myUid()) + " bytes. Rx: " + TrafficStats.getUidRxBytes(android.os.Process.myUid()) + " bytes. GTx: " + TrafficStats.getTotalTxBytes() + " bytes. GRx:" + TrafficStats.getTotalRxBytes() + " bytes. flag: " + flag);
        }
    }

    /**
     * Prefixes a 12-hour time with milliseconds and no AM/PM marker, such as "03:04:05_123 ", to
     * the log text.
     */
    public static String getFormattedLogString(String consoleLog) {
        DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss_SSS");
        Date date = new Date();
        return dateFormat.format(date) + " " + consoleLog;
    }

    /**
     * Matches the lowercase substring in either Build.MODEL or Build.MANUFACTURER.
     */
    public static boolean isInricoDevice() {
        return Build.MODEL.toLowerCase().contains("inrico") || Build.MANUFACTURER.toLowerCase().contains("inrico");
    }

    /**
     * Checked in priority order: the failover-test flag returns a fixed unreachable address, a
     * non-empty custom router is used next, and otherwise the main_router resource.
     */
    public static String getRouterString() {
        if (UserDataHelper.isUnderFailoverTest()) {
            return "wss://unreachable-router.example";
        } else if (LoginCredentialsHelper.Companion.getCustomRouter().length() > 0){
            return LoginCredentialsHelper.Companion.getCustomRouter();
        } else {
            return VoiceOverApplication.getStringResource(R.string.main_router);
        }
    }

    /**
     * True when getPackageInfo finds the package. NameNotFoundException is swallowed and reported
     * as false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private static final int REQUIRED_LENGTH = 4;

    /**
     * Hashes the MAC address (or "" when null) joined with getUniqueID, then keeps the first four
     * decimal digit characters of the hex digest. The digest "a3f9b201…" gives "3920". When fewer
     * than four digits are found, a random value is used instead.
     */
    public static String get4DigitHash(Context context) {
        String s = getMacAddress(context);
        if (s == null) {
            s = "";
        }

        s = s + Utils.getUniqueID(context);
        s = Utils.md5(s,0,0);
        StringBuilder hashBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isDigitCharacter(c)) {
                hashBuilder.append(s.charAt(i));
            }

            if (hashBuilder.length() == REQUIRED_LENGTH) {
                return hashBuilder.toString();
            }
        }

        // Not enough digits in the hash: fall back to a random number
        s = UUID.randomUUID().toString().replace("-", "");
        // The random UUID's 32 hex digits are read as a BigInteger and zero-padded to 40 decimal
        // digits. The first four characters of that string are returned.
        s = String.format("%040d", new BigInteger(s, 16));
        s = s.substring(0, 4);
        VPLog.getInstance().logDefault(TAG, "Unable to get correct 4 digit hash. Returning random number to:" + s);
        return s;
    }

    /**
     * Looks up the display name, plus the avatar for private chats, for the given type, then
     * delegates. Any type other than group or private is logged and ignored.
     */
    public static void goToFocusScreen(Context context, int channelId, int channelType) {
        String remoteAvatar = "";
        String remoteName = "";
        if (channelType == ChannelType.Group_type.getType()) {
            DBChannelAdapter channelAdapter = new DBChannelAdapter(VoiceOverApplication.getContext());
            Channel channel = channelAdapter.getChannelById(channelId);
            remoteName = channel.getName();
        } else if (channelType == ChannelType.Private_type.getType()) {
            DBUserAdapter userAdapter = new DBUserAdapter(VoiceOverApplication.getContext());
            User user = userAdapter.getUserbyId(channelId);
            remoteName = user.getDisplayName();
            remoteAvatar = user.getAvatar_url();
        } else {
            VPLog.getInstance().logDefault(TAG, "Cannot goToFocusScreen. channelType:" + channelType + " channelId:" + channelId);
            return;
        }

        goToFocusScreen(context, channelId, channelType, remoteName, remoteAvatar);
    }

    /**
     * Changes the PTT target before starting MessageActivity. No FLAG_ACTIVITY_NEW_TASK is added,
     * so the context must be able to start activities without it, such as an Activity.
     */
    public static void goToFocusScreen(Context context, int channelId, int channelType, String remoteName, String remoteAvatar) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("extra_chat_type", channelType);
        intent.putExtra("extra_id", channelId);
        intent.putExtra("extra_title", remoteName);
        intent.putExtra("extra_avatar_url", remoteAvatar);
        VoiceProcessorState.getInstance().changePttTargetAndReadOutTheNameIfNeed(channelId, channelType);

        context.startActivity(intent);
    }

    /**
     * Builds the group-chat intent without an avatar extra. The PTT target is left unchanged,
     * unlike goToFocusScreen.
     */
    public static Intent getIntentToChannelMessageScreen(Context context, int channelId, String channelName) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("extra_chat_type", ChannelType.Group_type.getType());
        intent.putExtra("extra_id", channelId);
        intent.putExtra("extra_title", channelName);
        return intent;
    }

    /**
     * API 26 and later use startForegroundService, which requires the started service to call
     * startForeground soon after. Older versions use startService.
     */
    public static void safelyStartService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Clears the stored paired flag and sets the stored name to "".
     */
    public static void resetFlic() {
        UserDataHelper.setFlicPaired(false);
        UserDataHelper.setFlicName("");
    }

    /**
     * The channel counts as public when its cleaned name is all ASCII digits: "12345.vp.example"
     * cleans to "12345" and is public. An empty cleaned name does not match "[0-9]+".
     */
    public static boolean isPublicChannel(String channelName) {
        if (Utils.getCleanChannelName(channelName).matches("[0-9]+")) {
            VPLog.getInstance().logDefault(TAG, "company is public");
            return true;
        } else {
            VPLog.getInstance().logDefault(TAG, "company is private");
            return false;
        }
    }

    /**
     * Cuts the name at the first ".vp", or keeps it whole if there is none. A null name throws
     * NullPointerException.
     */
    public static String getCleanChannelName(String channelName) {
        VPLog.getInstance().logDefault(TAG, "Uncleaned company name: " + channelName);
        String result = channelName.substring(0, (channelName.indexOf(".vp") == -1 ? channelName.length() : channelName.indexOf(".vp")));
        VPLog.getInstance().logDefault(TAG, "cleaned company name: " + result);
        return result;
    }

    /**
     * Exact string comparison with the stored group's login URL. No group gives false.
     */
    public static boolean isUsingProductionDashboard() {
        Group group = UserDataHelper.getGroup();
        if (group == null) {
            return false;
        }

        return "https://production-dashboard.example".equals(group.getLogin_url());
    }

    /**
     * Height is the ascent (negated, since ascent() is negative) plus the descent. Width is the
     * measured text width, with both rounded by adding 0.5 before truncation. Empty text gives
     * width 0, and createBitmap rejects that with IllegalArgumentException.
     */
    public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);

        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Starts one named thread at normal priority on first use. synchronized makes concurrent first
     * callers share that one thread, which is never quit.
     */
    public static synchronized HandlerThread getDefaultHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("default", Thread.NORM_PRIORITY);
            handlerThread.start();
        }
        return handlerThread;
    }

    public static synchronized Looper getDefaultLooper() {
        return getDefaultHandlerThread().getLooper();
    }

    public static synchronized void runOnDefaultBackgroundThread(Runnable runnable) {
        runOnDefaultBackgroundThread(runnable, 0 /* delay ms */);
    }

    /**
     * Creates the Handler on the shared looper on first use. Runnables run one at a time on that
     * thread, in order of their due time.
     */
    public static synchronized void runOnDefaultBackgroundThread(Runnable runnable, long delayMillis) {
        if (handler == null) {
            handler = new Handler(getDefaultLooper());
        }
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes pending posts of this exact Runnable instance. If nothing was ever posted, it does
     * nothing.
     */
    public static synchronized void removeCallbackOnBackgroundThread(Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Places the int into the upper 32 bits of the UUID's most significant half, above the fixed
     * low bits, and uses the fixed least significant half. For example, 0x180D gives an MSB of
     * 0x0000180D00001000.
     */
    public static UUID convertFromInteger(int i) {
        final long MSB = 0x0000000000001000L;
        final long LSB = 0x800000805f9b34fbL;
        long value = i & 0xFFFFFFFF;
        return new UUID(MSB | (value << 32), LSB);
    }

    /**
     * Lowercase two-digit hex per byte, optionally separated by spaces, with the trailing space
     * trimmed. {0x0A, 0xFF} gives "0a ff", or "0aff" without spaces. Null or empty input gives
     * null.
     */
    public static String formatHexString(byte[] data, boolean space) {
        String result = null;

        if (data != null && data.length >= 1) {
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < data.length; index++) {
                String hexValue = Integer.toHexString(data[index] & 0xFF);
                if (hexValue.length() == 1)
                    hexValue = "0" + hexValue;

                sb.append(hexValue);

                if (space) {
                    sb.append(" ");
                }
            }

            result = sb.toString().trim();
        }

        return result;
    }

    /**
     * Clears the page marker for this favorite and the repeat-sound flag, then clears the page
     * messages in the record table. The alert check runs only when at least one row was cleared.
     */
    public static void clearPageFromFavorite(long favoriteHasPageId) {
        Remember.putBoolean("favorite_has_page" + favoriteHasPageId, false); //clear the star
        Remember.putBoolean("should_repeat_page_sound", false);

        // Drops the first digit of the id before the database call: 1234 becomes 234. A
        // single-digit id leaves "", and parseLong then throws NumberFormatException.
        String favoriteIDString = Long.toString(favoriteHasPageId).substring(1);
        VPLog.getInstance().logDefault(TAG, "clearing page for: " + favoriteIDString);
        int count = DBRecordAdapter.getInstance().clearPageMessage(Long.parseLong(favoriteIDString));

        if (count > 0) {
            PageAlertProcessor.getInstance().checkLastAlertMessageIfNeedToStopAlerting();
        }
    }

    /**
     * Reads favorite_has_page_id from Remember, falling back to the current page composed id, and
     * clears that page. It is a single shared instance, so it can be posted and later removed by
     * reference.
     */
    public static Runnable sClearPageRunnable = new Runnable() {
        @Override
        public void run() {
            long favoriteHasPageId = Remember.getLong("favorite_has_page_id", UserDataHelper.getPageComposedId());
            clearPageFromFavorite(favoriteHasPageId);
        }
    };
}
