/*
 * Loads favourites from DBFavoriteAdapter, filtered by a search text that UserDataHelper persists,
 * and spreads them over ViewPager pages. loadFavorites recomputes the list and the page count. It
 * runs on start, on every text change, on favourite update and force-search bus events, and on
 * return from request code 1. Bus handlers keep each favourite's stored state, unread counts and
 * the warning bars current, and onResume resyncs the same views from stored settings and sticky
 * events. A swipe down adds a ContextualControlView over mParent, which calls back here to record,
 * replay or stop. dismissContextualControl removes it on pause, on action up and before the next
 * swipe.
 */
package com.garderio.voiceping;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garderio.voiceping.adapter.FavoriteSlidePagerAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.event.BluetoothHeadsetEvent;
import com.garderio.voiceping.event.ChangeAvatarEvent;
import com.garderio.voiceping.event.ConnectionStateEvent;
import com.garderio.voiceping.event.DeviceTimeSyncEvent;
import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.FavoriteChangeStateEvent;
import com.garderio.voiceping.event.ForceSearchEvent;
import com.garderio.voiceping.event.GetChannelsEvent;
import com.garderio.voiceping.event.MultiplePingEvent;
import com.garderio.voiceping.event.ProcessorDebugStateEvent;
import com.garderio.voiceping.event.ReplayEvent;
import com.garderio.voiceping.event.SpeakerModeEvent;
import com.garderio.voiceping.event.UpdateFavoritesEvent;
import com.garderio.voiceping.event.UpdateProfileEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.fragment.FavoriteFragment;
import com.garderio.voiceping.grid.GridPermissionDataHelper;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.BluetoothHelper;
import com.garderio.voiceping.helper.PermissionHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.locationtracking.LocationUtil;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecordingTrigger;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.services.ServerTimeSynchronizer;
import com.garderio.voiceping.views.ContextualControlView;
import com.garderio.voiceping.views.FavoriteView;
import com.garderio.voiceping.vp.VoiceProcessorState;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.tumblr.remember.Remember;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;

/**
 * Main screen: pages of favourites after a page of recent users, a search bar on the first
 * favourites page, connection and setup warnings, speaker mode and Bluetooth SCO controls. A swipe
 * down on a favourite opens the swipe control that records to it or replays it.
 */
public class FavoriteActivity extends BaseActivity implements FavoriteView.OnGestureListener,
        ContextualControlView.OnControlActionListener, TextWatcher {
    /**
     * Used to turn a favourite's list index into a page. For example, with 12 per page, index 13
     * falls on the second favourites page.
     */
    public static final int FAVORITE_PER_PAGE =
            FavoriteFragment.FAVORITE_PER_ROW * FavoriteFragment.FAVORITE_ROW_COUNT;

    Toolbar mToolbar;
    ImageView mIvEditProfile;
    TextView mTvDisplayName;
    ViewPager mPager;
    CirclePageIndicator mIndicator;
    LinearLayout mConnectionDetailLl;
    TextView mTvDebug;
    TextView mTvPollTimeDebug;
    FrameLayout mParent;
    ImageView mIvSpeakerMode;
    TextView mTvDisconnectedBar;
    TextView mTvAppIsNotOptimized;
    TextView mTvRequiredPermissionNotGranted;
    TextView mTVTimeTooFar;
    TextView mTvLocationNotEnabled;
    TextView mTvGridIsNotInstalledTv;
    TextView mTvGridIsNotGivenPermissionTv;
    TextView mTvGridIsNotOptimizedTv;
    TextView mTvGridRequiresUpdateTv;
    TextView mTvMultiplePingTv;
    EditText mEtFilter;
    View btScoStateContainer;
    View searchBarContainer;
    CheckBox cbInputMode;

    /** Favourites shown by the pages, filtered by the search text. */
    public List<FavoriteModel> favoriteModelList;
    private FavoriteSlidePagerAdapter mPagerAdapter;
    /**
     * Database access for favourites: ordered and filtered loads, lookups by composed id, and
     * state and unread-count updates.
     */
    private DBFavoriteAdapter mDBFavoriteAdapter;
    /**
     * The swipe overlay currently shown, or null. onSwipeDown dismisses any old one first, so at
     * most one is attached.
     */
    private ContextualControlView mContextualControlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ButterKnife.inject(this);
        mDBFavoriteAdapter = new DBFavoriteAdapter(this);
        mPagerAdapter = new FavoriteSlidePagerAdapter(getSupportFragmentManager());
        // The saved filter is restored before the listener is added, so it does not trigger
        // afterTextChanged, the typing flag or a default-channel schedule.
        mEtFilter.setText(UserDataHelper.getFilteredFavoriteText());
        mEtFilter.addTextChangedListener(this);
        // Sets the adapter count before the adapter is attached to the pager.
        loadFavorites();
        mPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The search bar is shown only on the first favourites page.
                show(searchBarContainer, position == FavoriteSlidePagerAdapter.FIRST_FAVORITE_POSITION);
            }
        });
        // Opens on the first favourites page rather than on the pages before it.
        mPager.setCurrentItem(FavoriteSlidePagerAdapter.FIRST_FAVORITE_POSITION);
        // Handles the launching intent; later intents arrive through onNewIntent.
        handleAction(getIntent());
        JobManager.getInstance().checkVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest one.
        setIntent(intent);
        handleAction(intent);
    }

    private void handleAction(Intent intent) {
        String action = intent.getStringExtra("action");
        // JoinChannelActivity sends this action after a successful sign-in; it starts a contact
        // sync.
        if ("afterSignIn".equals(action)) {
            JobManager.getInstance().syncContacts();
        }
        if ("com.garderio.voiceping.FavoriteActivity.INTENT_EXTRA_AFTER_CHANGE_PTT".equals(action)
                || intent.getBooleanExtra(Constants.DEFAULT_CHANNEL_EVENT, false)) {
            // Index of the current PTT target within the filtered list. A negative result leaves
            // the page unchanged. Otherwise the page is the index divided by FAVORITE_PER_PAGE,
            // counted from the first favourites page.
            int index = VoiceProcessorState.getInstance().getCurrentPTTTargetIndex(favoriteModelList);
            if (index >= 0) {
                mPager.setCurrentItem(FavoriteSlidePagerAdapter.FIRST_FAVORITE_POSITION + index / FAVORITE_PER_PAGE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String filter = UserDataHelper.getFilteredFavoriteText();
        // setText would fire afterTextChanged and reload, so it runs only when the stored filter
        // differs from the field.
        if (!filter.equals(mEtFilter.getText().toString())) {
            mEtFilter.setText(filter);
        }
        User user = UserDataHelper.getUser();
        // With no stored user, the name is left blank.
        mTvDisplayName.setText(user != null ? user.getDisplayName() : "");
        mIvSpeakerMode.setImageLevel(UserDataHelper.getSpeakerMode());
        show(mConnectionDetailLl, UserDataHelper.isDebugLocal());
        show(mTvDisconnectedBar, !VoiceOverApplication.isConnected());
        // The multiple-ping warning shows while the bus holds a sticky MultiplePingEvent.
        show(mTvMultiplePingTv, EventBus.getDefault().getStickyEvent(MultiplePingEvent.class) != null);
        ProcessorDebugStateEvent debugEvent = EventBus.getDefault().getStickyEvent(ProcessorDebugStateEvent.class);
        if (debugEvent != null) {
            // Reuses the bus handler to fill the debug lines from the last sticky debug event.
            onEventMainThread(debugEvent);
        }
        refreshBluetoothSco();
        refreshWarnings();
    }

    @Override
    protected void onPause() {
        // An open swipe control is torn down before pausing, so none stays attached across a
        // pause.
        dismissContextualControl();
        super.onPause();
    }

    private void loadFavorites() {
        String filter = mEtFilter.getText().toString();
        // An empty filter loads the full ordered list; any other text runs the filtered query.
        favoriteModelList = filter.isEmpty() ? mDBFavoriteAdapter.getOrderedRecord()
                : mDBFavoriteAdapter.getFilteredRecord(filter);
        // Null is treated as an empty list, so the size and index lookups below work.
        if (favoriteModelList == null) {
            favoriteModelList = new ArrayList<>();
        }
        // The add contact button takes a place after the last favourite.
        int places = favoriteModelList.size() + (getResources().getBoolean(R.bool.add_contact_button) ? 1 : 0);
        // Ceiling division with a floor of one page. For example, with 12 per page, 24 favourites
        // plus the add button give 25 places, and (25+11)/12 = 3 pages; with no favourites and no
        // button, max(1, 0) = 1.
        int pages = Math.max(1, (places + FAVORITE_PER_PAGE - 1) / FAVORITE_PER_PAGE);
        // The pages before the first favourites page are added to the total.
        mPagerAdapter.setCount(pages + FavoriteSlidePagerAdapter.FIRST_FAVORITE_POSITION);
        // Re-lays out the indicator so its dots follow the new page count.
        mIndicator.requestLayout();
    }

    /** The contacts screen (request code 1) may have changed the favourites. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            loadFavorites();
        }
    }

    private void refreshWarnings() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The battery-optimisation query exists only from API 23, so on earlier versions this
        // warning stays hidden.
        show(mTvAppIsNotOptimized, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !powerManager.isIgnoringBatteryOptimizations(getPackageName()));
        show(mTvRequiredPermissionNotGranted, !new PermissionHelper().isAllRequiredPermissionGranted(this));
        show(mTVTimeTooFar, ServerTimeSynchronizer.isTooFar());
        // Shown when location is on but fine-location permission is not granted.
        show(mTvLocationNotEnabled, LocationUtil.isEnabled() && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        // The grid warnings form a chain. None shows unless the grid is provisioned. "Not
        // installed" shows only when provisioned but missing, and the other three show only once
        // it is installed.
        boolean grid = GridUtils.isGridProvisioned();
        boolean installed = grid && GridUtils.isGridConnectInstalled();
        show(mTvGridIsNotInstalledTv, grid && !installed);
        show(mTvGridIsNotGivenPermissionTv, installed && GridPermissionDataHelper.needToAskPermission(this));
        show(mTvGridIsNotOptimizedTv, installed && !GridUtils.isGridConnectIgnoringBatteryOptimizations(this));
        show(mTvGridRequiresUpdateTv, installed && Remember.getBoolean(Constants.GRIDCONNECT_REQUIRE_UPDATE, false));
    }

    private void refreshBluetoothSco() {
        // The SCO control appears only while a Bluetooth device is connected. It is dimmed to 0.4
        // unless SCO audio is connected.
        show(btScoStateContainer, Utils.isBluetoothDeviceConnected());
        boolean scoConnected = BluetoothHelper.getInstance().getScoState() == AudioManager.SCO_AUDIO_STATE_CONNECTED;
        btScoStateContainer.setAlpha(scoConnected ? 1f : 0.4f);
    }

    private static void show(View view, boolean isVisible) {
        // GONE rather than INVISIBLE, so hidden bars take no space.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /** The favourite of the current PTT target, or null. */
    public FavoriteModel getPttTargetModel() {
        return mDBFavoriteAdapter.findFavoriteById(UserDataHelper.getPTTTargetComposedID());
    }

    @Override
    protected boolean isConnectService() {
        return true;
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    void onToolbarClicked() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    void onSpeakerModeClicked() {
        // Posts the change request only. The icon updates later, when an
        // ACTION_UPDATE_SPEAKER_MODE_UI event arrives.
        EventBus.getDefault().post(new SpeakerModeEvent(SpeakerModeEvent.ACTION_CHANGE_SPEAKER_MODE));
    }

    void onSpeakerBgClicked() {
        onSpeakerModeClicked();
    }

    void onRequiredPermissionWarningClicked() {
        new PermissionHelper().requestDangerousPermissions(this);
    }

    void onTimeTooFarClicked() {
        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    void locationNotEnabled() {
        new PermissionHelper().askLocationPermission(this);
    }

    void onBluetoothScoIconClicked() {
        BluetoothHelper.getInstance().enableScoMode(true);
        // Refreshes at once; each later BluetoothHeadsetEvent refreshes the control again.
        refreshBluetoothSco();
    }

    void onCheckBoxSelectionChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked gives a text keyboard, unchecked a phone keypad.
        mEtFilter.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit sets the typing flag and, when a voice processor is present, schedules a
        // switch to the default channel.
        BaseActivity.setIsTyping(true);
        if (voiceProcessor != null) {
            voiceProcessor.scheduleChangeToDefaultChannel();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the text resets the typing flag. Persisting the filter lets onCreate and
        // onResume restore it.
        BaseActivity.setIsTyping(s.length() > 0);
        UserDataHelper.setFilteredFavoriteText(s.toString());
        loadFavorites();
    }

    // Favourite gestures and the swipe control

    @Override
    public void onFavoriteClick(FavoriteView view, FavoriteModel model) {
        User user = model.getUser();
        // Only private channels with a user pass an avatar URL; every other favourite passes an
        // empty string.
        String avatarUrl = model.getType() == ChannelType.Private_type.getType() && user != null ? user.getAvatar_url() : "";
        Utils.goToFocusScreen(this, model.getDestinationId(), model.getType(), model.getName(), avatarUrl);
    }

    @Override
    public void onSwipeDown(FavoriteView view, FavoriteModel model) {
        // Removes any earlier overlay, so only one stays attached.
        dismissContextualControl();
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        mParent.getLocationOnScreen(parentLocation);
        // Converts screen coordinates to coordinates relative to mParent. For example, a view at
        // (300, 500) inside a parent at (0, 80) gives (300, 420).
        mContextualControlView = new ContextualControlView(this, viewLocation[0] - parentLocation[0],
                viewLocation[1] - parentLocation[1], model, getConnectionState());
        mContextualControlView.setOnControlActionListener(this);
        mParent.addView(mContextualControlView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onSwipeTouch(MotionEvent event) {
        // Touches during the swipe go to the overlay; without one they are dropped.
        if (mContextualControlView != null) {
            mContextualControlView.onTouchEvent(event);
        }
    }

    @Override
    public void onActionRecord(View v, FavoriteModel favoriteModel) {
        // Records to the favourite's destination and tags the recording with the swipe-down
        // trigger.
        startRecording(favoriteModel.getDestinationId(), favoriteModel.getType(), RecordingTrigger.SWIPE_DOWN_FAVORITE);
    }

    /** Makes the favourite the PTT target and replays its last message. */
    @Override
    public void onActionPlay(View v, FavoriteModel favoriteModel) {
        VoiceProcessorState.getInstance().setPTTTarget(favoriteModel.getId());
        EventBus.getDefault().post(new ReplayEvent());
    }

    @Override
    public void onActionUp(View v, FavoriteModel favoriteModel) {
        dismissContextualControl();
    }

    @Override
    public void onStopRecord(View v, FavoriteModel favoriteModel) {
        // A release with no recording in progress or in preparation does nothing.
        if (isRecording() || isPreparingToRecord()) {
            stopRecording(StopRecordingTrigger.SWIPE_RELEASE_FAVORITE);
        }
    }

    private void dismissContextualControl() {
        if (mContextualControlView != null) {
            // The overlay is notified before it is removed. Nulling the field makes repeated calls
            // no-ops.
            mContextualControlView.onDismiss();
            mParent.removeView(mContextualControlView);
            mContextualControlView = null;
        }
    }

    // Bus events

    /** Keeps each favourite's stored state and counts in step with recording and playback. */
    public void onEventMainThread(VoiceEvent event) {
        // History events change no favourite.
        if (event.isHistory()) {
            return;
        }
        // A state of -1 means only the unread count is refreshed; the stored state is left as is.
        int state;
        switch (event.getVoiceState()) {
            case START_RECORD:
                state = FavoriteModel.FAVORITE_RECORD;
                if (mContextualControlView != null) {
                    mContextualControlView.onStateChange(1);
                }
                break;
            case PLAY_AUDIO:
                state = FavoriteModel.FAVORITE_PLAY;
                break;
            case STOP_RECORD:
            case STOP_AUDIO:
            case IDLE_DISCONNECTED:
                state = FavoriteModel.FAVORITE_IDLE;
                break;
            case UNREAD_CHANGE:
            case READ:
            case UNSEND:
                state = -1;
                break;
            default:
                // Every other voice state is ignored entirely.
                return;
        }
        // Looked up by the id composed from the channel type and target; events for targets that
        // are not favourites end here.
        FavoriteModel model = mDBFavoriteAdapter.findFavoriteById(
                FavoriteModel.composeId(event.getChannelType(), event.getTarget()));
        if (model == null) {
            return;
        }
        if (state != -1) {
            model.setCurrentFavoriteState(state);
            mDBFavoriteAdapter.updateRecord(model);
        }
        // updateUnreadCount returns the model that is used from here on, so its result must be
        // kept.
        model = mDBFavoriteAdapter.updateUnreadCount(model);
        if (event.getVoiceState() == VoiceEvent.VoiceState.UNSEND) {
            model.setHasUnsendMessage(true);
        }
        // Posts the updated model for the views that show this favourite.
        EventBus.getDefault().post(new FavoriteChangeStateEvent(model));
    }

    public void onEventMainThread(UpdateFavoritesEvent event) {
        loadFavorites();
    }

    public void onEventMainThread(ForceSearchEvent event) {
        loadFavorites();
    }

    /** The first contact sync after sign-in or joining a channel has finished. */
    public void onEventMainThread(GetChannelsEvent event) {
        // Only a successful sync clears both first-run flags.
        if (event.getStatus() == EventStatus.SUCCEED) {
            UserDataHelper.setIsFirstLogin(false);
            UserDataHelper.setFromJoinChannel(false);
        }
    }

    public void onEventMainThread(ConnectionStateEvent event) {
        // The disconnected bar shows only while the state is connecting.
        show(mTvDisconnectedBar, event.getNewState() == ConnectionState.STATE_CONNECTING);
        show(mTvMultiplePingTv, EventBus.getDefault().getStickyEvent(MultiplePingEvent.class) != null);
    }

    public void onEventMainThread(MultiplePingEvent event) {
        show(mTvMultiplePingTv, true);
    }

    public void onEventMainThread(DeviceTimeSyncEvent event) {
        show(mTVTimeTooFar, event.isTooFar);
    }

    public void onEventMainThread(ProcessorDebugStateEvent event) {
        // Poll events update the poll-time line; all other debug events update the main debug
        // text.
        if (event.isFromPoll()) {
            mTvPollTimeDebug.setText("Poll: " + Utils.formatTimestamp(event.getPollTimeStamp()));
        } else {
            mTvDebug.setText(event.getDebugString());
        }
    }

    public void onEventMainThread(SpeakerModeEvent event) {
        // The change action this screen posts from the speaker button is ignored here; only the
        // UI-update action redraws the icon.
        if (event.getAction() == SpeakerModeEvent.ACTION_UPDATE_SPEAKER_MODE_UI) {
            mIvSpeakerMode.setImageLevel(UserDataHelper.getSpeakerMode());
        }
    }

    public void onEventMainThread(BluetoothHeadsetEvent event) {
        refreshBluetoothSco();
    }

    public void onEventMainThread(UpdateProfileEvent event) {
        if (event.getStatus() == EventStatus.SUCCEED) {
            mTvDisplayName.setText(UserDataHelper.getUser().getDisplayName());
        }
    }

    public void onEventMainThread(ChangeAvatarEvent event) {
        if (event.getStatus() == EventStatus.SUCCEED) {
            mTvDisplayName.setText(UserDataHelper.getUser().getDisplayName());
        }
    }
}
