/*
 * Base class for the app's activities. It binds to VoicePingServices to get the shared
 * VoicePingProcessor, and it listens on the EventBus only between onResume and onPause. It turns
 * hardware key presses into recording, PTT target changes, SOS and page messages. Keys either act
 * at once through startRecording and stopRecording, or post events such as OnKeyEvent,
 * SosAndPageKeyEvent and ChangePTTTargetEvent, which come back through the onEvent handlers here
 * and in subclasses. Holding the SOS or page key runs runnables on sosPageHandler that repost
 * themselves; mTimeSosPageIsPressed, mIsSosPageKeyDown and interval hold their countdown state.
 * Most delegating methods do nothing while voiceProcessor is null, that is, before binding or
 * after the service disconnects.
 */
package com.garderio.voiceping;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.garderio.voiceping.audio.AudioUtils;
import com.garderio.voiceping.audio.Player;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.event.AlertButtonClickEvent;
import com.garderio.voiceping.event.BluetoothLeEvent;
import com.garderio.voiceping.event.BluetoothProblemEvent;
import com.garderio.voiceping.event.ChangePTTTargetEvent;
import com.garderio.voiceping.event.CheckVersionEvent;
import com.garderio.voiceping.event.ConnectionStateEvent;
import com.garderio.voiceping.event.ErrorRecordEvent;
import com.garderio.voiceping.event.ForceSearchEvent;
import com.garderio.voiceping.event.OnKeyEvent;
import com.garderio.voiceping.event.ReplayEvent;
import com.garderio.voiceping.event.RequestForFocusEvent;
import com.garderio.voiceping.event.SosAndPageKeyEvent;
import com.garderio.voiceping.event.SosReceivedModeEvent;
import com.garderio.voiceping.event.UnauthorizedEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.event.VolumeEvent;
import com.garderio.voiceping.fragment.MapHardwareFragment;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.LoginCredentialsHelper;
import com.garderio.voiceping.helper.NotificationHelper;
import com.garderio.voiceping.helper.NotificationSoundPlayer;
import com.garderio.voiceping.helper.PermissionHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.M66StarButton;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.RecordingTrigger;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.services.BluetoothLeService;
import com.garderio.voiceping.services.VoicePingServices;
import com.garderio.voiceping.vp.VoicePingProcessor;
import com.garderio.voiceping.vp.VoiceProcessorState;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.garderio.voiceping.vp.constant.ProcessorMode;
import com.garderio.voiceping.vp.constant.ProcessorState;
import com.garderio.voiceping.widget.GenericAlertPopup;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * The base class for all activity in the app.<br>
 * Your activity should extends this class instead of using {@link android.support.v7.app.AppCompatActivity}.
 */
public abstract class BaseActivity extends AppCompatActivity {

  private static final String TAG = BaseActivity.class.getSimpleName();
  /**
   * Request code that onActivityResult consumes with no action and without passing it to super.
   */
  public static final int REQUEST_BLUETOOTH_ON_OFF = 1;
  public static final int WHAT_START_RECORDING_AFTER_PLAY_START_SOUND = 2;

  /**
   * These static flags are shared by every activity instance in the process; sIsInCameraOrGallery
   * is reset to false on each onResume.
   */
  private static boolean sIsInCameraOrGallery;
  private static boolean sIsInProfile = false;
  private static boolean sIsTyping = false;
  protected AvatarView mAvatarView;
  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected; uploadImage may also fill it
   * from VoiceOverApplication when it is null.
   */
  VoicePingProcessor voiceProcessor;
  /**
   * mBound tracks the live connection, while mBindRequested records whether bindService returned
   * true, so onDestroy unbinds only a connection that was actually requested.
   */
  private boolean mBound;
  private boolean mBindRequested;
  /**
   * Set by onKeyLongPress; on pound key up, ForceSearchEvent is skipped when the flag is set, and
   * the flag is then cleared.
   */
  private boolean isHexLongPressed;
  /**
   * True between onPause and onResume; showPopupLogout and onEventMainThread(OnKeyEvent) do
   * nothing while it is set.
   */
  public boolean isPaused = false;
  private Dialog mDialogPttProblem;

  protected int channelType;
  protected int receiverId;
  private int mLastDestinationId;
  private int mLastChannelType;
  private Handler mHandler;
  private M66StarButton mM66StarButton;
  /**
   * Time of the last SOS sent from this process, updated by sendTextMessage and by the SOS-sent
   * listeners.
   */
  public static long sTimeSosIsSent = 0;

  /**
   * Start time of the current SOS or page key hold; every stop runnable sets it to -1.
   */
  private long mTimeSosPageIsPressed;
  public boolean mIsSosPageKeyDown = false;
  private boolean mIsPTTKeyDown = false;
  private boolean mStartActivityMethodIsCalled = false;
  /**
   * Countdown stage for the hold runnables: 0, 1 and 2 mark which toast comes next, and -1 after
   * sending, so that no stage matches again until a new hold resets it.
   */
  private int interval = 0;
  /**
   * Created when the activity is constructed, so its runnables run on the main looper;
   * onEvent(SosAndPageKeyEvent) posts and removes them here.
   */
  private Handler sosPageHandler = new Handler();
  private ServiceConnection mConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
      // The cast only works for an in-process bind, where VoicePingServices hands back its
      // LocalBinder.
      VoicePingServices.LocalBinder binder = (VoicePingServices.LocalBinder) service;
      voiceProcessor = binder.getProcessor();
      mBound = true;
      // Both fields were set just above, so this only fails when getProcessor returned null.
      if (isServiceBound()) {
        VPLog.getInstance().logDefault(TAG, "checking connection bar");
        EventBus.getDefault().post(new ConnectionStateEvent(ConnectionState.STATE_STANDBY));
        Log.d("bindService", "update mode" + receiverId + "channelType =" + channelType);
        // The mode comes from the subclass hook getProcessorMode; onDestroy puts it back to
        // MODE_AD_HOC.
        VoiceProcessorState.getInstance().setProcessorMode(getProcessorMode());
      }
      // The target comes from the launching intent; a missing extra becomes 0.
      voiceProcessor.setChannelTypeAndId(
          getIntent().getIntExtra("extra_chat_type", 0),
          getIntent().getIntExtra("extra_id", 0));
      // The subclass hook runs only after the processor has its channel type and id.
      BaseActivity.this.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      mBound = false;
      // Dropping the reference makes every delegating method fall back to its null branch until
      // the service reconnects.
      voiceProcessor = null;
    }
  };

  /**
   * SOS countdown that reposts itself every 100 ms while the key is held. Example: at about 1000
   * to 2000 ms with interval 0 it plays sound 13 and shows "2 seconds", then at 2000 to 3000 ms
   * with interval 1 it shows "1 seconds", and once past 3000 ms with interval 2 it sends the SOS.
   */
  private Runnable sosProcessingRunnable = new Runnable() {
    @Override
    public void run() {
      // Only the first tick of a hold records the start time; later ticks keep it until a stop
      // runnable or the SOS-sent listener clears mIsSosPageKeyDown.
      if (!mIsSosPageKeyDown) {
        mTimeSosPageIsPressed = System.currentTimeMillis();
        mIsSosPageKeyDown = true;
        interval = 0;
      }
      // When the PTT target is private, no SOS countdown runs; the loop only logs and reposts.
      if (!FavoriteModel.isPTTTargetPrivate()) {
        // After the first second, a recent SOS makes each 100 ms tick show the wait toast again
        // for as long as the key is held.
        if (Utils.justSentSos() && System.currentTimeMillis() - mTimeSosPageIsPressed > 1000) {
          Utils.showToast(VoiceOverApplication.getContext(),
              "You've just sent an SOS.\nPlease wait one minute before sending another SOS.");
        } else {
          if (System.currentTimeMillis() - mTimeSosPageIsPressed >= 1000 &&
              System.currentTimeMillis() - mTimeSosPageIsPressed <= 2000 &&
              interval == 0) {
            NotificationSoundPlayer.getInstance().playSoundOnce(13);
            Utils.showShortToast(VoiceOverApplication.getContext(), "Start SOS in 2 seconds...");
            interval++;
          } else if (System.currentTimeMillis() - mTimeSosPageIsPressed >= 2000 &&
              System.currentTimeMillis() - mTimeSosPageIsPressed <= 3000 &&
              interval == 1) {
            Utils.showToast(VoiceOverApplication.getContext(), "Start SOS in 1 seconds...");
            interval++;
          } else if (System.currentTimeMillis() - mTimeSosPageIsPressed >= 3000 && interval == 2) {
            interval = -1;
            // The target is read from the Remember keys that the star-key path in onKeyDown
            // writes, with defaults -1 and 1; sendSosMessage may still redirect it to the default
            // SOS channel.
            sendSosMessage(Remember.getInt("current_sos_page_target_id", -1),
                Remember.getInt("current_sos_target_channel_type", 1), "SOS", new OnSosSentListener() {
                  @Override
                  public void onSosSent() {
                    Utils.showShortToast(VoiceOverApplication.getContext(), "SOS sent!");
                    mIsSosPageKeyDown = false;
                    sTimeSosIsSent = System.currentTimeMillis();
                  }
                });
            // Returning without reposting ends the loop once the SOS is sent, even if the key is
            // still down.
            return;
          }
        }
      }
      long timeDiff = System.currentTimeMillis() - mTimeSosPageIsPressed;
      VPLog.getInstance().logDefault(TAG, "has been pressed for: " + timeDiff);
      // Reposts itself until onEvent(SosAndPageKeyEvent) removes it on release or the send branch
      // returns.
      sosPageHandler.postDelayed(this, 100);
    }
  };

  /**
   * Page countdown with the same stages, but ticking every 600 ms. Example: ticks land near 0,
   * 600, 1200, 1800, 2400 and 3000 ms, so stage 0 fires at 1200, stage 1 at 2400 and the send at
   * 3000; real times drift with postDelayed.
   */
  private Runnable pageProcessingRunnable = new Runnable() {
    @Override
    public void run() {
      if (!mIsSosPageKeyDown) {
        mTimeSosPageIsPressed = System.currentTimeMillis();
        mIsSosPageKeyDown = true;
        interval = 0;
      }
      // pageIsSent stays true for 2500 ms after a page, so ticks in that window only log and
      // repost.
      if (!Remember.getBoolean("pageIsSent", false)) {
        if (System.currentTimeMillis() - mTimeSosPageIsPressed >= 1000 &&
            System.currentTimeMillis() - mTimeSosPageIsPressed <= 2000 && interval == 0) {
          NotificationSoundPlayer.getInstance().
              playSoundOnce(13);
          Utils.showShortToast(VoiceOverApplication.getContext(), "Start paging in 2 seconds...");
          interval++;
        } else if (System.currentTimeMillis() - mTimeSosPageIsPressed >= 2000 &&
            System.currentTimeMillis() - mTimeSosPageIsPressed <= 3000 && interval == 1) {
          Utils.showToast(VoiceOverApplication.getContext(), "Start paging in 1 seconds...");
          interval++;
        } else if (System.currentTimeMillis() - mTimeSosPageIsPressed >= 3000 && interval == 2) {
          interval = -1;
          sendPageMessage(Remember.getInt("current_sos_page_target_id", -1),
              Remember.getInt("current_sos_target_channel_type", 1), "*", new OnSosSentListener() {
                @Override
                public void onSosSent() {
                  Utils.showShortToast(VoiceOverApplication.getContext(), "Page sent!");
                  Remember.putBoolean("pageIsSent", true);
                  // The handler is made on the thread that calls onSosSent; here that is
                  // sosPageHandler's thread, because sendPageMessage calls the listener
                  // synchronously.
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      Remember.putBoolean("pageIsSent", false);
                    }
                  }, 2500);
                }
              });
          return;
        }
      }

      long timeDiff = System.currentTimeMillis() - mTimeSosPageIsPressed;
      VPLog.getInstance().logDefault(TAG, "has been pressed for: " + timeDiff);
      sosPageHandler.postDelayed(this, 600);
    }
  };

  /**
   * Runs on SOS key release. A release within 1000 ms of the press counts as a short press and
   * moves to the next PTT target, except on devices for which Utils.isTokie, isR887 or
   * isInricoDevice return true.
   */
  private Runnable sosStopRunnable = new Runnable() {
    @Override
    public void run() {
      // After a finished SOS the old start time is still stored, and after an earlier stop it is
      // -1, so in both cases the difference exceeds 1000 and the target does not change.
      if (System.currentTimeMillis() - mTimeSosPageIsPressed < 1000) {
        if (Utils.isTokie() || Utils.isR887() || Utils.isInricoDevice()) {
          VPLog.getInstance().logDefault(TAG, "Single press is N/A");
        } else {
          EventBus.getDefault().post(new ChangePTTTargetEvent(true));
        }
      }
      mTimeSosPageIsPressed = -1;
      mIsSosPageKeyDown = false;
      // Stops the countdown sound started at stage 0 in case the key was released mid-countdown.
      NotificationSoundPlayer.getInstance().stopSound();
    }
  };

  /**
   * Release of the page key only resets the hold state; unlike SOS, a short press does not change
   * the target.
   */
  private Runnable pageStopRunnable = new Runnable() {
    @Override
    public void run() {
      mTimeSosPageIsPressed = -1;
      mIsSosPageKeyDown = false;
      NotificationSoundPlayer.getInstance().stopSound();
    }
  };

  /**
   * Chosen for on-screen button releases ahead of the page and SOS stops, so an on-screen release
   * never changes the PTT target.
   */
  private Runnable sosStopFromOnScreenRunnable = new Runnable() {
    @Override
    public void run() {
      mTimeSosPageIsPressed = -1;
      mIsSosPageKeyDown = false;
      NotificationSoundPlayer.getInstance().stopSound();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Portrait is forced unless the is_for_chromebook resource is true.
    if (!getResources().getBoolean(R.bool.is_for_chromebook)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    if (!hasActionBar()) {
      if (getSupportActionBar() != null) {
        getSupportActionBar().hide();
      }
    }
    if (hasActionBar() && getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(hasBack());
      getSupportActionBar().setBackgroundDrawable(
          getResources().getDrawable(R.drawable.actionbar));
    } else {
      VPLog.getInstance().logDefault(TAG, "supportActionBar is not set");
    }

    // Puts an AvatarView at the right end of the action bar, with a 10 dp margin converted to
    // pixels, for subclasses whose hasShowImageActionbar returns true.
    if (hasActionBar() && getSupportActionBar() != null && hasShowImageActionbar()) {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayOptions(actionBar.getDisplayOptions()
          | ActionBar.DISPLAY_SHOW_CUSTOM);
      mAvatarView = new AvatarView(actionBar.getThemedContext());
      ActionBar.LayoutParams
          layoutParams = new ActionBar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL);
      layoutParams.rightMargin = Utils.dipToPixels(this, 10);
      mAvatarView.setLayoutParams(layoutParams);
      mAvatarView
          .setCustomAvatarTextSize(getResources()
              .getDimensionPixelSize(R.dimen.text_size_custom_avatar_action_bar_view));
      actionBar.setCustomView(mAvatarView);
    }

    boolean isBluetoothSupported = getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    // The BLE service is started only when a Seecode is paired and it isn't already running, and
    // stopped when nothing is paired.
    if (isBluetoothSupported) {
      Intent bleService = new Intent(this, BluetoothLeService.class);
      if (UserDataHelper.isSeecodePaired()) {
        if (!VoiceOverApplication.isMyServiceRunning(BluetoothLeService.class, this)) {
          Utils.safelyStartService(this, bleService);
        }
      } else {
        if (VoiceOverApplication.isMyServiceRunning(BluetoothLeService.class, this)) {
          stopService(bleService);
        }
      }
    }
    // Binds only for subclasses that opt in through isConnectService and only with a logged-in
    // user; BIND_AUTO_CREATE creates the service if needed.
    if (isConnectService() && UserDataHelper.getUser() != null &&
        UserDataHelper.isLoggedIn()) {
      Intent intent = new Intent(this, VoicePingServices.class);
      mBindRequested = bindService(intent, mConnection, BIND_AUTO_CREATE);
    }
    // The handler keeps only a weak reference to the activity; onDestroy clears its queue.
    mHandler = new BaseActivityHandler(this);
    mM66StarButton = new M66StarButton();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Request code 2459 is answered by storing is_admin_enabled on success; it returns without
      // calling super.
      case 2459: {
        if (resultCode == RESULT_OK) {
          Log.i("DeviceAdminSample", "Admin enabled!");
          Remember.putBoolean("is_admin_enabled", true);
        } else {
          Log.i("DeviceAdminSample", "Admin enable FAILED!");
        }
        return;
      }
      case REQUEST_BLUETOOTH_ON_OFF: {

        break;
      }
      default: {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    VPLog.getInstance().logDefault(TAG, "onStop");
    // Any recording in progress is stopped with trigger ACTIVITY_STOPPED so it does not run on
    // after the activity is hidden.
    if (voiceProcessor != null && voiceProcessor.isRecording()) {
      voiceProcessor.stopRecording(StopRecordingTrigger.ACTIVITY_STOPPED, 2000);
    }
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    VPLog.getInstance().logDefault(TAG, "onResume");
    // Paired with unregister in onPause, so this activity receives events only while it is in the
    // foreground.
    EventBus.getDefault().register(this);
    setIsInCameraOrGallery(false);

    // Any one of these four Remember flags makes the window show over the lock screen, dismiss the
    // keyguard and turn the screen on.
    if (Remember.getBoolean("from_boot", false) ||
        Remember.getBoolean("from_reconnection", false) ||
        Remember.getBoolean("show_whos_talking", false) ||
        Remember.getBoolean("quick_ptt_to_turn_screen_on", false)) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    // A failed read of the device config is only printed; resume goes on.
    try {
      Utils.getDeviceConfig();
    } catch (IOException e) {
      e.printStackTrace();
    }
    isPaused = false;
    VoiceOverApplication.getInstance().setAppInForeground(true);
    AudioUtils.INSTANCE.requestAudioFocus();

    // The background work is wrapped so that any exception is logged instead of crashing the
    // worker thread.
    Utils.runOnDefaultBackgroundThread(new Runnable() {
      @Override
      public void run() {
        try {
          runOnBackground();
        } catch (Exception e) {
          VPLog.getInstance().logDefault(TAG, "Catching exception: " + e.getMessage());
        }
      }
    });
    new PermissionHelper().askPermissionAsync(this);
    // Shows a sticky Bluetooth problem event that may have been posted while this activity was not
    // registered.
    showBluetoothDialogProblemIfNeed();
  }

  /**
   * Runs off the main thread on each resume: it resets the player if needed, starts the grid
   * service and the events logger when their resources allow, and refreshes the notification.
   */
  private void runOnBackground() {
    if (voiceProcessor != null) {
      voiceProcessor.getVoicePlayer().hardResetPlayerIfNeed();
    }

    if (VoiceOverApplication.getBooleanResource(R.bool.enable_grid)) {
      GridUtils.runGridConnectService(this);
    }

    if (getResources().getBoolean(R.bool.enable_events_logger)) {
      try {
        AppEventsLogger.activateApp(this);
      } catch (Exception e) {
        e.printStackTrace();
        VPLog.getInstance().logDefault(TAG, "BaseActivity onResume Facebook exception: "
            + e.getMessage());
      }
    }

    // Bring notification up-to-date again.
    if (isActivityNeedUpdateNotification() && UserDataHelper.isAppInBackground()) {
      // Clearing the flag makes the reload happen once per return from the background;
      // onUserLeaveHint sets it again.
      UserDataHelper.setAppInBackground(false);
      NotificationHelper.getInstance().reloadNotification();
    }
  }

  @Override
  protected void onPause() {
    VPLog.getInstance().logDefault(TAG, "onPause");
    super.onPause();
    isPaused = true;
    if (getResources().getBoolean(R.bool.enable_events_logger)) {
      AppEventsLogger.deactivateApp(this);
    }
    VoiceOverApplication.getInstance().setAppInForeground(false);
    // After this, events posted while paused are missed unless they are sticky, as with
    // BluetoothProblemEvent.
    EventBus.getDefault().unregister(this);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The mode goes back to ad hoc only while a processor is still held; unbinding does not
    // trigger onServiceDisconnected.
    if (isServiceBound()) {
      VoiceProcessorState.getInstance().setProcessorMode(ProcessorMode.MODE_AD_HOC);
    }
    if (mBindRequested) {
      mBindRequested = false;
      unbindService(mConnection);
    }
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }
    // Removing pending callbacks stops any SOS or page runnable that would otherwise keep
    // reposting after the activity is destroyed.
    if (sosPageHandler != null) {
      sosPageHandler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void startActivity(Intent intent) {
    // Marks that this activity started another one, so the following onUserLeaveHint does not
    // count as going to the background.
    mStartActivityMethodIsCalled = true;
    super.startActivity(intent);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @SuppressLint("RestrictedApi")
  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    // Sets the same flag as startActivity, since startActivityForResult is a separate entry point.
    mStartActivityMethodIsCalled = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      super.startActivityForResult(intent, requestCode, options);
    }
  }

  @Override
  protected void onUserLeaveHint() {

    // This is called when the Activity goes to the background, but not when it starts
    // another Activity itself; the flag set in startActivity() tells the two apart.
    if (isActivityNeedUpdateNotification()) {
      // The flag is used up once: it is cleared so that a later leave hint with no activity start
      // counts as the app going to the background.
      if (mStartActivityMethodIsCalled) {
        mStartActivityMethodIsCalled = false;
      } else {
        UserDataHelper.setAppInBackground(true);
      }
    }

    super.onUserLeaveHint();
  }

  /**
   * Android delivers long presses only for keys whose onKeyDown called startTracking, which here
   * are PTT, key codes 155 and 17, and pound.
   */
  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    VPLog.getInstance().logDefault(TAG, "onKeyLongPress:" + keyCode);
    // In MessageActivity a long press of 155 or 17 clears the short-press flag, so onKeyUp does
    // not count it toward the SOS or page sequence.
    if ((keyCode == 155 || keyCode == 17) && this instanceof MessageActivity) {
      mM66StarButton.setM66IsShortPressed(false);
      return super.onKeyLongPress(keyCode, event);
    } else if (keyCode == UserDataHelper.getKeyMapHardware_PTT()) {
      // Recording starts on the long press, not on key down; key down only announces
      // PREPARE_RECORD.
      startRecording(FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(),
          RecordingTrigger.KEY_MAP_HARDWARE_PTT);
      return true;
    }
    // Any other tracked long press, such as pound, marks the flag read by onKeyUp; in
    // MessageActivity it also toggles the group PTT mute and closes the screen.
    isHexLongPressed = true;
    if (this instanceof MessageActivity) {
      VoiceOverApplication.getVoicePingProcessor().switchCurrentPTTMuteStatusIfGroup(this);
      this.finish();
    }
    return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Every key press, consumed or not, counts as PTT activity.
    VoicePingProcessor.setLastPTTActiveTime(System.currentTimeMillis());
    VPLog.getInstance().logDefault(TAG, "keycode: " + keyCode);
    switch (keyCode) {
      // Volume keys change the media volume unless the device maps volume down to PTT by default
      // and this key is mapped; in that case, or on IOException, the key falls through to the
      // checks below.
      case KeyEvent.KEYCODE_VOLUME_UP:
        try {
          // Volume keys adjust the media volume unless they are mapped to another function
          if (!Utils.isDeviceNeedToMapVolumeDownToPTTAsDefault() ||
              !Utils.isKeyMapped(keyCode)) {
            adjustMediaVolume(true);
            return true;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        try {
          if (!Utils.isDeviceNeedToMapVolumeDownToPTTAsDefault() ||
              !Utils.isKeyMapped(keyCode)) {
            adjustMediaVolume(false);
            return true;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
    }

    // While the settings key-mapping screen is listening, key down is swallowed here and onKeyUp
    // posts the matching OnKeyEvent.
    if (isSettingsActivityAndListeningEvent(keyCode)) return true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
      LogUtils.LOGV(TAG, "keycode down returning super");
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_GRAVE) {
      if (mIsPTTKeyDown == false) {
        OnKeyEvent onKeyEvent = new OnKeyEvent(OnKeyEvent.KEY_DOWN, keyCode);
        // here check if shift is pressed for chromebook
        if (getResources().getBoolean(R.bool.is_for_chromebook)) {
          if (event != null && event.isShiftPressed())
            onKeyEvent.setShiftPressed(true);
        }
        EventBus.getDefault().post(onKeyEvent);
        mIsPTTKeyDown = true;
      }
      return true;
    } else if (keyCode == UserDataHelper.getKeyMapHardware_PTT()) {
      // Tracking is needed so that onKeyLongPress fires and starts the recording.
      event.startTracking();
      if (voiceProcessor != null && !voiceProcessor.isRecording()) {
        VoicePingProcessor.notifyStateChange(new VoiceEvent(VoiceEvent.VoiceState.PREPARE_RECORD,
            FavoriteModel.getPttTargetId(), FavoriteModel.getPttTargetChannelType(), false));
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_D) {
      EventBus.getDefault().post(new RequestForFocusEvent());
      return true;
    }

    // Chromebook keycode handling
    if (getResources().getBoolean(R.bool.is_for_chromebook)) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
          adjustMediaVolume(true);
          return true;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
          adjustMediaVolume(false);
          return true;
      }
    } else {
      // Consumed on key down; the target change happens in onKeyUp.
      if (keyCode == UserDataHelper.getKeyMapHardware_NextChannel()) {
        return true;
      } else if (keyCode == 155 || keyCode == 17) {
        event.startTracking();
        // Only the first key down is handled; auto-repeats return false.
        if (event.getRepeatCount() == 0) {
          mM66StarButton.setM66IsShortPressed(true);

          // In MessageActivity, quick presses count toward a page to a private target or an SOS
          // otherwise. The counter goes up in onKeyUp, so the branch depends on how many short
          // presses came before within 2000 ms of the first.
          if (this instanceof MessageActivity) {
            if (!mM66StarButton.isM66IsStarPressed()) {
              mM66StarButton.setM66StartTime(System.currentTimeMillis());
              mM66StarButton.setM66IsStarPressed(true);
            }
            String sosOrPage;
            if (FavoriteModel.isPTTTargetPrivate()) {
              sosOrPage = "page";
            } else {
              sosOrPage = "SOS";
            }
            if (mM66StarButton.isM66IsStarPressed()) {
              if (mM66StarButton.getM66StarPressedCounter() == 0 &&
                  System.currentTimeMillis() - mM66StarButton.getM66StartTime() < 2000) {
                Utils.showToast(VoiceOverApplication.getContext(), "Press 2 more " +
                    "times to send " + sosOrPage);
              } else if (mM66StarButton.getM66StarPressedCounter() == 1 &&
                  System.currentTimeMillis() - mM66StarButton.getM66StartTime() < 2000) {
                Utils.showToast(VoiceOverApplication.getContext(), "Press 1 more " +
                    "time to send " + sosOrPage);
              } else if (mM66StarButton.getM66StarPressedCounter() == 2 &&
                  System.currentTimeMillis() - mM66StarButton.getM66StartTime() < 2000) {

                // The target is stored under the same Remember keys that the hold runnables read,
                // so every path sends to the same place.
                Remember.putInt("current_sos_page_target_id", FavoriteModel.getPttTargetId());
                Remember.putInt("current_sos_target_channel_type",
                    FavoriteModel.getPttTargetChannelType());
                if (FavoriteModel.isPTTTargetPrivate()) {
                  sendPageMessage(Remember.getInt("current_sos_page_target_id", -1),
                      Remember.getInt("current_sos_target_channel_type", 1), "*", new OnSosSentListener() {
                        @Override
                        public void onSosSent() {
                          Utils.showToast(BaseActivity.this, "page sent");
                          Remember.putBoolean("pageIsSent", true);
                          new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                              Remember.putBoolean("pageIsSent", false);
                            }
                          }, 2500);
                        }
                      });
                } else {
                  // An SOS is refused while Utils.justSentSos holds; a page is not subject to this
                  // check.
                  if (Utils.justSentSos()) {
                    Utils.showToast(VoiceOverApplication.getContext(),
                        "You've just sent an SOS.\nPlease wait one minute before sending another SOS.");
                    return true;
                  }
                  if (Utils.justSentSos()) {
                    Utils.showToast(VoiceOverApplication.getContext(),
                        "You've just sent an SOS.\nPlease wait one minute before sending another SOS.");
                    return true;
                  }
                  sendSosMessage(Remember.getInt("current_sos_page_target_id", -1),
                      Remember.getInt("current_sos_target_channel_type", 1), "SOS", new OnSosSentListener() {
                        @Override
                        public void onSosSent() {
                          Utils.showToast(BaseActivity.this, "SOS sent");
                          mIsSosPageKeyDown = false;
                          sTimeSosIsSent = System.currentTimeMillis();
                        }
                      });
                }
                return true;
              } else {
                // A press more than 2000 ms after the first one, or past the third, resets the
                // sequence; the pressed flag goes false, so the next key down starts a new timer.
                mM66StarButton.setM66IsStarPressed(false);
                mM66StarButton.setM66StarPressedCounter(-1);
                return true;
              }
            }
            return true;
          } else if (this instanceof FavoriteActivity) {
            // In FavoriteActivity the key opens the message screen for the current PTT target
            // instead.
            DBFavoriteAdapter dbFavoriteAdapter = new DBFavoriteAdapter(this);
            goToMessageScreen(dbFavoriteAdapter.findFavoriteById(UserDataHelper.getPTTTargetComposedID()));
            mM66StarButton.setM66StarPressedCounter(-1);
            return true;
          }
          return true;
        } else {
          return false;
        }
      } else if (keyCode == KeyEvent.KEYCODE_POUND) {
        // Track the key so that its key up and long press are delivered
        event.startTracking();
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        // Change PTT Target to previous one
        EventBus.getDefault().post(new ChangePTTTargetEvent(false));
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        // Change PTT Target to next one
        EventBus.getDefault().post(new ChangePTTTargetEvent(true));
        return true;
      } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
        // Digit key codes are consecutive, so KEYCODE_5 minus KEYCODE_0 gives "5"; it is stored as
        // the favorites filter before the screen closes.
        String filterText = String.valueOf(keyCode - KeyEvent.KEYCODE_0);
        UserDataHelper.setFilteredFavoriteText(filterText);
        VPLog.getInstance().logDefault(TAG, "Numeric pressed. " + filterText);
        this.finish();
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
        if (voiceProcessor != null) {
          // A press while preparing to record is ignored; otherwise the headset hook toggles
          // between stopping and starting a recording to the PTT target.
          if (VoiceProcessorState.getInstance().isPreparingToRecord()) {
            return true;
          }
          if (VoiceProcessorState.getInstance().isRecording()) {
            voiceProcessor.stopRecording(StopRecordingTrigger.KEYCODE_HEADSET_HOOK);
          } else {
            startRecording(FavoriteModel.getPttTargetId(),
                FavoriteModel.getPttTargetChannelType(),
                RecordingTrigger.KEYCODE_HEADSET_HOOK);
          }
        }
        return true;
      }
    }
    LogUtils.LOGV(TAG, "keycode down returning super");
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    LogUtils.LOGV(TAG, "keycode up: " + keyCode);

    // Only a short press, not cleared by onKeyLongPress, of 155 or 17 in MessageActivity advances
    // the counter used by onKeyDown.
    if ((this instanceof MessageActivity) && (mM66StarButton.isM66IsShortPressed()) &&
        (keyCode == 155 || keyCode == 17)) {
      mM66StarButton.incrementCounter();
      LogUtils.LOGD(TAG, "Increment counter to " + mM66StarButton.getM66StarPressedCounter());
      mM66StarButton.setM66IsShortPressed(false);
      return true;
    } else if (isSettingsActivityAndListeningEvent(keyCode)) {
      EventBus.getDefault().post(new OnKeyEvent(OnKeyEvent.KEY_UP, keyCode));
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_GRAVE) {
      // 1. Throw OnKeyEvent to start/stopRecording().
      // 2. Reset all key-held flags.
      EventBus.getDefault().post(new OnKeyEvent(OnKeyEvent.KEY_UP, keyCode));
      mIsPTTKeyDown = false;
      return true;
    } else if (keyCode == UserDataHelper.getKeyMapHardware_PTT()) {
      stopRecording(StopRecordingTrigger.KEY_MAP_HARDWARE_PTT);
      return true;
    } else if (keyCode == UserDataHelper.getKeyMapHardware_NextChannel()) {
      EventBus.getDefault().post(new ChangePTTTargetEvent(true));
      return true;
    } else if (keyCode == 155 || keyCode == 17) {
      SosAndPageKeyEvent sosAndPageKeyEvent = new SosAndPageKeyEvent(false);
      sosAndPageKeyEvent.setPage(true);
      EventBus.getDefault().post(sosAndPageKeyEvent);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_POUND) {
      // Only a short press of pound forces a search; the screen closes unless it is
      // FavoriteActivity, and the long-press flag is cleared either way.
      if (!isHexLongPressed) {
        EventBus.getDefault().post(new ForceSearchEvent());
        if (!(this instanceof FavoriteActivity)) {
          this.finish();
        }
      }
      isHexLongPressed = false;
      return true;
    }

    LogUtils.LOGV(TAG, "keycode up returning super");
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Adjusts the stream that Player reports, so the keys change the volume messages actually play
   * at; FLAG_SHOW_UI shows the system volume panel, and VolumeEvent tells listeners the level
   * changed.
   */
  private void adjustMediaVolume(boolean isUp) {
    AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
    int streamType = Player.getStreamType();
    if (isUp) {
      audio.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE,
          AudioManager.FLAG_SHOW_UI);
    } else {
      audio.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER,
          AudioManager.FLAG_SHOW_UI);
    }
    VPLog.getInstance().logDefault(
        TAG, "Volume is changed to:" + audio.getStreamVolume(streamType));
    EventBus.getDefault().post(new VolumeEvent());
  }

  /**
   * Defaults to true; onCreate hides the support action bar when a subclass returns false.
   */
  public boolean hasActionBar() {

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consume = true;
    switch (item.getItemId()) {
      // The action bar's up button acts as back, which also stops any recording in progress.
      case android.R.id.home:
        VPLog.getInstance().logDefault(TAG, "on back pressed");
        onBackPressed();
        break;
      default:
        VPLog.getInstance().logDefault(TAG, "on opions items selected");
        consume = super.onOptionsItemSelected(item);
        break;

    }
    return consume;
  }

  @Override
  public void onBackPressed() {
    VPLog.getInstance().logDefault(TAG, "onBackPressed");
    // Stops both an active recording and one still preparing, so leaving never leaves the
    // microphone armed.
    if (voiceProcessor != null &&
        (VoiceProcessorState.getInstance().isRecording() ||
            VoiceProcessorState.getInstance().isPreparingToRecord())) {
      voiceProcessor.stopRecording(StopRecordingTrigger.BACK_PRESSED);
    }
    super.onBackPressed();
  }

  @Override
  public void onUserInteraction() {
    if (voiceProcessor != null) {
      // Each touch or key press reschedules the processor's switch back to the default channel.
      voiceProcessor.scheduleChangeToDefaultChannel();
    }
  }

  /**
   * Hooks for subclasses: back arrow, avatar in the action bar, reaction to binding, binding
   * itself, and the processor mode set on connect.
   */
  protected boolean hasBack() {
    return false;
  }

  protected boolean hasShowImageActionbar() {
    return false;
  }

  public void onServiceConnected() {

  }

  protected boolean isConnectService() {
    return false;
  }

  protected ProcessorMode getProcessorMode() {
    return ProcessorMode.MODE_AD_HOC;
  }

  public boolean isServiceBound() {
    // True only while connected and holding a processor.
    return mBound && voiceProcessor != null;
  }

  /**
   * method to stop playing current message if there is a message
   */
  public void stopPlayingMessage() {
    if (voiceProcessor != null) {
      voiceProcessor.stopPlayingMessage(false);
    }
  }

  public void playHistoryMessage(Message message, RecordModel recordModel) {
    if (voiceProcessor != null) {
      voiceProcessor.playHistoryMessage(message, true, recordModel);
    }
  }

  public void stopRecording(StopRecordingTrigger stopRecordingTrigger) {
    if (voiceProcessor != null) {
      // When Utils.isDellkingDeviceConnected holds, the audio mode is set back to normal and
      // Bluetooth SCO is stopped 500 ms after the stop request.
      if (Utils.isDellkingDeviceConnected()) {
        LogUtils.LOGI("SamsungIssue", "BaseActivity stopRecording start callback to set MODE_NORMAL after 500ms");
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            Player.setMode(AudioManager.MODE_NORMAL);
            BluetoothHelper.getInstance().safelyStopBluetoothSco();
          }
        }, 500);
      }
      voiceProcessor.stopRecording(stopRecordingTrigger);
    }
  }

  /**
   * Returns false when there is no processor; otherwise it returns what initiateRecording reports.
   */
  public boolean startRecording(int destinationId, int channelType, RecordingTrigger recordingTrigger) {
    boolean started = false;
    if (voiceProcessor == null) {
      VPLog.getInstance().logDefault(TAG, "StartRecording failed because voiceProcessor == null");
    } else {
      started = voiceProcessor.initiateRecording(false, destinationId, channelType, recordingTrigger);
    }
    return started;
  }

  public void onEvent(BluetoothLeEvent event) {
    VPLog.getInstance().logDefault(TAG, "seecode: trying to re-run bleservice");
    Intent bleService = new Intent(this, BluetoothLeService.class);
    // Only connect events restart the BLE service, and only if it is not already running.
    if (event.isConnect()) {
      if (!VoiceOverApplication.isMyServiceRunning(BluetoothLeService.class, this)) {
        VPLog.getInstance().logDefault(TAG, "seecode: restarting bleservice");
        Utils.safelyStartService(this, bleService);
      } else {
        VPLog.getInstance().logDefault(TAG, "seecode: bleservice already running");
      }
    }
  }

  public boolean isRecording() {
    // Both checks are false while unbound, because getProcessorState then returns null.
    return ProcessorState.STATE_RECORDING == getProcessorState();
  }

  public boolean isPreparingToRecord() {
    return ProcessorState.STATE_PREPARING_TO_RECORD == getProcessorState();
  }

  public ProcessorState getProcessorState() {
    return voiceProcessor != null ? voiceProcessor.getProcessorState() : null;
  }

  public ConnectionState getConnectionState() {
    // The state comes from the VoiceProcessorState singleton; voiceProcessor only decides whether
    // null is returned.
    return voiceProcessor != null ? VoiceProcessorState.getInstance().getState() : null;
  }

  public void onEventMainThread(UnauthorizedEvent event) {
    // Login and splash screens ignore the event; elsewhere, isIshowPopup chooses between an
    // immediate logout and a confirm dialog.
    if ((this instanceof LoginActivity) || (this instanceof SplashActivity)) {
      return;
    }

    if (!event.isIshowPopup()) {
      Log.d(TAG, "kotlin username clear data: "+ LoginCredentialsHelper.Companion.getUsername());
      doLogout();
    } else {
      showPopupLogout();
    }
  }

  public void onEventMainThread(BluetoothProblemEvent event) {
    showBluetoothDialogProblemIfNeed();
  }

  public void onEventMainThread(final ErrorRecordEvent event) {
    // FavoriteActivity shows no toast; getMessageId is used as a string resource id.
    if (!(this instanceof FavoriteActivity))
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(BaseActivity.this, event.getMessageId(), Toast.LENGTH_SHORT).show();
        }
      });
  }

  private void showBluetoothDialogProblemIfNeed() {
    // The sticky event is removed after the dialog is shown, so only the first activity to see it
    // shows the dialog.
    final BluetoothProblemEvent event = EventBus.getDefault()
        .getStickyEvent(BluetoothProblemEvent.class);
    if (event != null) {
      final MaterialDialog materialDialog = new MaterialDialog(this);
      materialDialog.setTitle(R.string.bluetooth_restart_problem_title)
          .setMessage(R.string.bluetooth_restart_problem_message)
          .setPositiveButton(R.string.open_bluetooth_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              materialDialog.dismiss();
              Intent intentOpenBluetoothSettings = new Intent();
              intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
              startActivity(intentOpenBluetoothSettings);
            }
          })
          .setNegativeButton(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              materialDialog.dismiss();
            }
          })
          .show();
      EventBus.getDefault().removeStickyEvent(BluetoothProblemEvent.class);
    }
  }

  private void showPopupLogout() {
    LogUtils.LOGI("logout", "showPopupLogout start" + this.getClass().getSimpleName());
    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setMessage(R.string.logout);
    alertDialogBuilder.setPositiveButton("Ok",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface arg0, int arg1) {
            arg0.dismiss();
            doLogout();
          }
        });
    AlertDialog alertDialog = alertDialogBuilder.create();
    // Touching outside does not close the dialog; if the activity is paused it is never shown and
    // no logout happens.
    alertDialog.setCanceledOnTouchOutside(false);
    if (!isPaused) {
      LogUtils.LOGI("logout", "Activity is active, show dialog " + this.getClass().getSimpleName());
      alertDialog.show();
    }
    LogUtils.LOGI("logout", "showPopupLogout start" + this.getClass().getSimpleName());

  }

  private void doLogout() {
    LogUtils.LOGI("logout", "doLogout start");
    // Order: open onboarding on a cleared task, tear down the sockets, stop the service, finish,
    // then clear the stored user and token.
    Intent intent = new Intent(this, OnBoardingActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);

    WSConnectionFactory.destroyWSAdaptersAndReconnect(false, "Logout. Stopping service");
    Intent webSocketService = new Intent(this, VoicePingServices.class);
    stopService(webSocketService);
    finish();


    UserDataHelper.clearUserAndToken();
  }

  public boolean sendOfflineMessage(final Message message) {
    boolean sent = false;
    // Sends only while the processor is connected; otherwise it shows a no-network toast and
    // returns false.
    if (isConnected()) {
      voiceProcessor.sendOfflineMessage(message);
      sent = true;
    } else {
      Utils.showToast(this, getString(R.string.no_network), Toast.LENGTH_SHORT);
    }
    return sent;
  }

  public boolean isConnected() {
    return voiceProcessor != null && voiceProcessor.isConnected();
  }

  public void updateUserStatus(int status) {
    if (voiceProcessor != null)
      voiceProcessor.updateUserStatus(status);
  }

  /**
   * Set by a CheckVersionEvent with status 1 and opened when the update popup's positive button is
   * pressed.
   */
  String updateURL;

  public void onEventMainThread(CheckVersionEvent event) {
    // Status -1 shows a failure toast and 1 shows the update popup; other values are ignored.
    switch (event.status) {
      case -1:
        Utils.showToast(this, "checking version fail", Toast.LENGTH_SHORT);
        break;
      case 1:
        updateURL = event.url;

        GenericAlertPopup alertPopup = GenericAlertPopup.newInstance(0,
            "Update version", "A new version is available. Click OK to update", "OK", "Cancel", true);
        alertPopup.show(getSupportFragmentManager(), "");

        break;
      default:
        break;
    }
  }

  public void onEventMainThread(final AlertButtonClickEvent event) {
    if (event.isNeedToUpdate() && event.isPositive()) {
      Utils.openbrowser(updateURL, this);
    }
  }

  /**
   * play queued message
   */
  public void playQueuedMessageIfAny() {
    if (voiceProcessor != null)
      voiceProcessor.playQueuedMessageIfAny();
  }

  /**
   * send text message
   */
  public boolean sendTextMessage(int receiverID, int channelType,
                              String message) {
    boolean sent = false;
    if (voiceProcessor != null) {
      if (!voiceProcessor.canSendMessage(receiverID, channelType, message.equals("SOS"))) {
        Utils.notifyErrorSendingWithToast(this);
      } else {
        if(message.equals("SOS")){
          if (Utils.justSentSos()) {
            Utils.showToast(VoiceOverApplication.getContext(),
                "You've just sent an SOS.\nPlease wait one minute before sending another SOS.");
            return sent;
          }
          sTimeSosIsSent = System.currentTimeMillis();
          Remember.putString("paging_sender_username", UserDataHelper.getUsername());
        }
        voiceProcessor.handleSendTextMessage(receiverID, channelType, message);
        sent = true;
      }
    }

    return sent;
  }

  /**
   * When both default_sos_channel keys are set, not -1, the SOS goes to that channel instead of
   * the given target. The listener runs only if sendTextMessage returns true.
   */
  public void sendSosMessage(int receiverID, int channelType,
                             String message, OnSosSentListener onSosSentListener) {
    VPLog.getInstance().logDefault(TAG, "send sos message");
    boolean isSent;
    int defaultSosChannelId = Remember.getInt("default_sos_channel_id", -1);
    int defaultSosChannelType = Remember.getInt("default_sos_channel_type", -1);
    if (defaultSosChannelId != -1 && defaultSosChannelType != -1) {
      Log.d(TAG, "sending to default sos channel");
      isSent = sendTextMessage(defaultSosChannelId, defaultSosChannelType, message);
    } else {
      Log.d(TAG, "sending to current channel");
      isSent = sendTextMessage(receiverID, channelType, message);
    }
    if (isSent)
      onSosSentListener.onSosSent();

  }

  public interface OnSosSentListener {
    void onSosSent();
  }

  public void sendPageMessage(int receiverID, int channelType,
                              String message, OnSosSentListener onSosSentListener) {
    VPLog.getInstance().logDefault(TAG, "send page message");
    boolean isSent = sendTextMessage(receiverID, channelType, message);
    if (isSent)
      onSosSentListener.onSosSent();
  }

  /**
   * A press posts the page or SOS countdown. A release removes that countdown's pending tick and
   * posts a stop runnable, with the on-screen stop chosen first. Posting moves the work onto
   * sosPageHandler's looper.
   */
  public void onEvent(SosAndPageKeyEvent event) {
    if (event.isPressed()) {
      if (event.isPage()) {
        sosPageHandler.post(pageProcessingRunnable);
      } else {
        sosPageHandler.post(sosProcessingRunnable);
      }
    } else {
      if (event.isPage()) {
        sosPageHandler.removeCallbacks(pageProcessingRunnable);
      } else {
        sosPageHandler.removeCallbacks(sosProcessingRunnable);
      }

      if (event.isFromOnScreenButton()) {
        sosPageHandler.post(sosStopFromOnScreenRunnable);
      } else if (event.isPage()) {
        sosPageHandler.post(pageStopRunnable);
      } else {
        sosPageHandler.post(sosStopRunnable);
      }
    }
  }

  public void sendOfflineTextMesasge(RecordModel recordModel) {
    if (voiceProcessor != null) {
      voiceProcessor.handleSendOfflineTextMessage(recordModel);
    }
  }

  public void sendReadMessage(int sendFrom, int sendTo, int channelType,
                              String ackIds) {
    if (voiceProcessor != null) {
      voiceProcessor.sendReadMessage(sendFrom, sendTo, channelType, ackIds);
    }
  }

  public void onEventMainThread(OnKeyEvent event) {
    // return if current activity is not in the white list
    if (isNeedToRejectOnKeyEvent(event.getKeycode())) return;

    String composedID = UserDataHelper.getPTTTargetComposedID();
    if (!isPaused) {
      // Per the indexes used below, element 0 of the decomposed id is the channel type and element
      // 1 is the id.
      String[] decomposedID = FavoriteModel.getChannelTypeAndIdFromComposedID(composedID);
      // Key down while not already recording either replays, if shift is held, or records to the
      // PTT target; key up stops with trigger VP_RECORD_SCREEN.
      if (event.getEvent() == OnKeyEvent.KEY_DOWN && !isRecording()) {
        // SHIFT + PTT replays instead of recording
        if (event.isShiftPressed()) {
          EventBus.getDefault().post(new ReplayEvent());
        } else {
          startRecording(Integer.parseInt(decomposedID[1]),
              Integer.parseInt(decomposedID[0]),
              RecordingTrigger.OTHER_BUTTON);
        }
      } else if (event.getEvent() == OnKeyEvent.KEY_UP && voiceProcessor != null) {
        voiceProcessor.stopRecording(StopRecordingTrigger.VP_RECORD_SCREEN);
      }
    }
  }

  /**
   * Stops the current recording when an SOS is received
   */
  public void onEventMainThread(SosReceivedModeEvent event) {
    // A received SOS interrupts any local recording.
    if (voiceProcessor != null) {
      voiceProcessor.stopRecording(StopRecordingTrigger.SOS);
    }
  }


  public boolean isNeedToRejectOnKeyEvent(int keyCode) {
    // MessageActivity is on the list, along with onboarding, sign-up, company info and login
    // screens and the listening settings screen.
    return this instanceof OnBoardingActivity
        || this instanceof SignUpActivity
        || this instanceof CompanyInfoActivity
        || this instanceof LoginActivity
        || isSettingsActivityAndListeningEvent(keyCode)
        || this instanceof MessageActivity;

  }

  public boolean isSettingsActivityAndListeningEvent(int keyCode) {
    // True only in SettingsActivity while a listening MapHardwareFragment fills the content view
    // and the key is valid for mapping.
    if (this instanceof SettingsActivity) {
      Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
      if (fragment instanceof MapHardwareFragment) {
        if (((MapHardwareFragment) fragment).isListenEvent()) {
          if (((SettingsActivity) this).isValidKeycode(keyCode))
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Whether this Activity should keep the notification up-to-date when the app
   * goes to or comes back from the background.
   */
  private boolean isActivityNeedUpdateNotification() {
    // Since && binds tighter than ||, splash and favorites screens are excluded only when no user
    // is stored; login, onboarding and sign-up are always excluded.
    return !(this instanceof LoginActivity
            || this instanceof OnBoardingActivity
            || this instanceof SignUpActivity
            || this instanceof SplashActivity && UserDataHelper.getUser() == null
            || this instanceof FavoriteActivity && UserDataHelper.getUser() == null
    );
  }

  public void downloadImageFromS3(String modelId, String s3ImageKey) {
    if (voiceProcessor != null) {
      voiceProcessor.downloadImageFromS3(modelId, s3ImageKey);
    }

  }

  public void uploadImage(int receiverId, int channelType, String filePath) {
    if (voiceProcessor == null) {
      // Falls back to the application's processor when this activity has not bound.
      voiceProcessor = VoiceOverApplication.getVoicePingProcessor();
    }
    if (voiceProcessor != null) {
      voiceProcessor.uploadImage(receiverId, channelType, filePath);
    } else {
      VPLog.getInstance().logDefault(TAG, "voiceProcessor is null. Cannot upload image");
    }
  }

  /**
   * These helpers create the handler lazily, in case they run before onCreate or after it was
   * cleared.
   */
  private void handlerSendEmptyMessageDelayed(int what, long delayInMillis) {
    if (mHandler == null) {
      mHandler = new BaseActivityHandler(this);
    }
    mHandler.sendEmptyMessageDelayed(what, delayInMillis);
  }


  private void handlerRemoveMessage(int what) {
    if (mHandler != null) {
      mHandler.removeMessages(what);
    }
  }

  private void handlerSendMessageDelayed(android.os.Message message, long delayInMillis) {
    if (mHandler == null) {
      mHandler = new BaseActivityHandler(this);
    }
    mHandler.sendMessageDelayed(message, delayInMillis);
  }

  /**
   * Holds the activity weakly so that pending messages do not keep a finished activity alive.
   */
  private static class BaseActivityHandler extends Handler {

    private final WeakReference<BaseActivity> mActivity;

    BaseActivityHandler(
        BaseActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      BaseActivity activity = mActivity.get();
      int what = msg.what;
    }
  }

  public VoicePingProcessor getVoiceProcessor() {
    return voiceProcessor;
  }

  public static boolean isInCameraOrGallery() {
    return sIsInCameraOrGallery;
  }

  public static void setIsInCameraOrGallery(boolean isInCameraOrGallery) {
    sIsInCameraOrGallery = isInCameraOrGallery;
  }

  public static boolean isTyping() {
    return sIsTyping;
  }

  public static void setIsTyping(boolean isTyping) {
    sIsTyping = isTyping;
  }

  public static boolean isIsInProfile() {
    return sIsInProfile;
  }

  public static void setIsInProfile(boolean sIsInProfile) {
    BaseActivity.sIsInProfile = sIsInProfile;
  }

  private void goToMessageScreen(FavoriteModel favoriteModel) {

    // Group favorites use the channel's name and id with an empty avatar, or "Unknown" and -1 if
    // no channel is set. Any other type uses the user's name, id and avatar, or "Unknown" and -2
    // if no user is set.
    int type = favoriteModel.getType();
    String avatarUrl;
    String title;
    int id;
    if (type == ChannelType.Group_type.getType()) {
      avatarUrl = "";
      Channel channel = favoriteModel.getChannel();
      if (channel == null) {
        title = "Unknown";
        id = -1;
      } else {
        title = channel.getName();
        id = channel.getId();
      }
    } else {
      User user = favoriteModel.getUser();
      if (user == null) {
        avatarUrl = "";
        title = "Unknown";
        id = -2;
      } else {
        avatarUrl = user.getAvatar_url();
        title = user.getDisplayName();
        id = user.getId();
      }
    }
    Utils.goToFocusScreen(this, id, type, title, avatarUrl);
  }
}
