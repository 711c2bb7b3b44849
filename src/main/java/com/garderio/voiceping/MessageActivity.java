/*
 * Shows the chat screen for one target, a group channel or a private user chosen by the extra_id
 * and extra_chat_type intent extras, and keeps it tied to the push-to-talk target held by
 * FavoriteModel. onCreate records the session as JSON under recent_message_session, resolves an
 * optional grid id, adds the voice and history fragments and builds the toolbar with either an SOS
 * button or a page button. onResume and the EventBus handlers call endActivityIfNeed, which
 * finishes the screen and returns to FavoriteActivity once the PTT target no longer matches this
 * screen's type and id. Voice events swap the fragment containers for a "currently talking" panel.
 * A global layout listener posts how much height the root layout has lost as a ScreenResizedEvent.
 */
package com.garderio.voiceping;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.jalriria.adv.AnimatedDotsView;
import com.google.gson.Gson;
import com.garderio.voiceping.customview.CustomAvatarView;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.ChangePTTTargetInFocusModeEvent;
import com.garderio.voiceping.event.DefaultChannelEvent;
import com.garderio.voiceping.event.FinishEvent;
import com.garderio.voiceping.event.ScreenResizedEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.fragment.HistoryListFragment;
import com.garderio.voiceping.fragment.VoiceFragment;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecentMessageSession;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.vp.VoicePingProcessor;
import com.garderio.voiceping.vp.VoicePlayer;
import com.garderio.voiceping.vp.VoiceProcessorState;
import com.garderio.voiceping.vp.constant.ProcessorMode;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Chatting UI page
 */
public class MessageActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener
{
    public static final int SCREEN_RESIZED_LIMIT = 400;
    private static final String TAG = MessageActivity.class.getSimpleName();

    @InjectView(R.id.act_private_message_root_view)
    RelativeLayout mRLRootView; // whole layout
    @InjectView(R.id.toolbar)
    Toolbar        mToolbar;
    @InjectView(R.id.toolbar_title)
    TextView       mToolbarTitleTv;
    @InjectView(R.id.listHistory)
    FrameLayout    mHistoryLayoutFl;
    @InjectView(R.id.content)
    FrameLayout    mVoiceLayoutFl;

    // sos button
    @InjectView(R.id.sos_button_cav)
    CustomAvatarView                   mSosButton;
    /**
     * True from the first SOS tap of a burst until a tap arrives more than 2000 ms after that
     * first tap. mTimeSosButtonIsPressed holds the first tap's time in epoch milliseconds, or 0
     * after a reset.
     */
    private boolean                    mSosIsInProcess;
    private long                       mTimeSosButtonIsPressed;

    // page button for 1to1
    @InjectView(R.id.page_button_cav)
    CustomAvatarView                     mPageButton;
    /**
     * Same tap-burst state as the SOS pair, used only by the page button in private chats.
     */
    private boolean                      mPageIsInProcess;
    private long                         mTimePageButtonIsPressed;

    @InjectView(R.id.ll_currently_talking)
    LinearLayout    mLlCurrentlyTalking;
    @InjectView(R.id.tv_user_talking_inside)
    TextView        mUserNameTalking;
    @InjectView(R.id.adv_1)
    AnimatedDotsView mUserTalkingAdv;
    @InjectView(R.id.tv_user_talking_display_name)
    TextView         mUserNameDisplayName;

    VoiceFragment voiceFragment;
    VoicePingProcessor mProcessor;
    private final int DefaultKeyboardDP = 100;
    private final int EstimatedKeyboardDP = DefaultKeyboardDP + (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
    private final Rect keyboardRectangle = new Rect();
    /**
     * Taps counted within the current burst. Counts of three or more all reach the sending branch
     * until the 2000 ms window expires and the counter is reset.
     */
    private int mSosPressCounter = 0;
    private int mPagePressCounter=0;
    private DBUserAdapter userAdapter;

	@InjectView(R.id.rl_received_container)
	RelativeLayout mRlReceivedContainer;
	@InjectView(R.id.rl_sent_container)
	RelativeLayout mRlSentContainer;



	/**
	 * Target id and chat type from the intent, both 0 when the extras are missing. chatType is
	 * compared against ChannelType.Group_type to choose between group and private behaviour.
	 */
	int extraId;
    int chatType;
    String title;
    String mAvatarUrl;
    /**
     * Stays null unless checkGrid finds the target with grid enabled. isGridEnabled also treats an
     * empty id as disabled.
     */
    String mGridId;
    boolean mForceForeground;
    boolean mNeedNotifyUpdateUiPTT;

    /**
     * The order matters here. Views are bound right after setContentView, and userAdapter and
     * checkGrid run before the fragments are created because both fragments receive mGridId.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Clears FLAG_TURN_SCREEN_ON on this window, so showing this screen does not itself turn
        // the display on.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Must follow setContentView, because the injector looks the views up in the inflated
        // layout and fails if any of them is missing.
        ButterKnife.inject(this);
        Intent intent = getIntent();
        extraId = intent.getIntExtra("extra_id", 0);
        chatType = intent.getIntExtra("extra_chat_type", 0);
        title = intent.getStringExtra("extra_title");
        mAvatarUrl =  intent.getStringExtra("extra_avatar_url");
        mNeedNotifyUpdateUiPTT = intent.getBooleanExtra("com.garderio.voiceping.fragment.RecentUserFragment.INTENT_RECENT_USER_FRAGMENT_RELOAD_PTT",true);
        mForceForeground = intent.getBooleanExtra("extra_force_foreground",false);
        mProcessor = VoiceOverApplication.getVoicePingProcessor();

        // save currently talking recent message session in shared preferences
        RecentMessageSession recentMessageSession= new RecentMessageSession(chatType, extraId, mAvatarUrl, title);
        // Stores the type, id, avatar URL and title as one JSON string. Each onCreate overwrites
        // the previous value under the same key.
        Gson gson = new Gson();
        String recentMessageSessionInString = gson.toJson(recentMessageSession);
        Remember.putString("recent_message_session", recentMessageSessionInString);

        // Created before checkGrid because the private-chat branch there reads the user from it.
        // onEventMainThread(VoiceEvent) also looks up speakers through it.
        userAdapter = new DBUserAdapter(this);

        // Grid intent
        checkGrid();

        LogUtils.LOGI(TAG, "MessageActivity onCreate id: " + extraId + " type: " + chatType );

        // A fragment already in R.id.content, such as one restored after a configuration change,
        // is reused. onResume later uses this field to continue the recording animation.
        voiceFragment = (VoiceFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (voiceFragment == null)
        {
            voiceFragment = VoiceFragment.newInstance(chatType, extraId,mGridId);
            getSupportFragmentManager().beginTransaction().add(R.id.content,  voiceFragment).commit();
        }

        // The history fragment is added only when none is found under its tag; the voice fragment
        // is added only when none is found in its container.
        HistoryListFragment historyListFragment = (HistoryListFragment) getSupportFragmentManager().findFragmentByTag(HistoryListFragment.TAG_NAME);
        if (historyListFragment == null)
        {
            historyListFragment = HistoryListFragment.newInstance(chatType,extraId,mGridId);
            getSupportFragmentManager().beginTransaction().add(R.id.listHistory,historyListFragment,HistoryListFragment.TAG_NAME).commit();
        }

        // getSupportActionBar reflects mToolbar only after setSupportActionBar. The built-in title
        // is hidden because mToolbarTitleTv shows the title instead.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initActionbar();
        // Registers the layout listener that onStop removes and onRestart adds back.
        setupRootView();
    }

    /**
     * Group chats look up the channel by extraId, and private chats look up the user. mGridId is
     * set only when the record exists and reports grid enabled; otherwise it keeps its previous
     * value, which is null on first create.
     */
    private void checkGrid() {
        if (isGroupChat()) {
            DBChannelAdapter channelAdapter=new DBChannelAdapter(this);
            Channel channel = channelAdapter.getChannelById(extraId);
            if (channel != null && channel.isGridEnabled()) {
                mGridId = channel.getGridId();
            }
        } else {
            User user=userAdapter.getUserbyId(extraId);
            if (user != null&&user.isGridEnabled()) {
                mGridId = user.getGridId();
            }
        }
    }
    /**
     * Grid mode needs the enable_grid resource flag as well as a non-null, non-empty grid id.
     */
    private boolean isGridEnabled()
    {
        return VoiceOverApplication.getBooleanResource(R.bool.enable_grid) && mGridId != null && !mGridId.isEmpty();
    }

    /**
     * If the PTT target changed while the screen was away, endActivityIfNeed finishes it and all
     * of the setup below is skipped. Otherwise the talking panel is hidden and the private-screen
     * flag is set, to be cleared again in onPause.
     */
    @Override protected void onResume()
    {
        super.onResume();

        if( !endActivityIfNeed() ) // if screen is not ended, then process onResume
        {
            BaseActivity.setIsInProfile(false);
            hidePlayUI();
            VoiceProcessorState state = VoiceProcessorState.getInstance();
            state.setPrivateScreenOn(true);

            VoicePingProcessor processor = VoiceOverApplication.getVoicePingProcessor();
            if (processor != null) {
                LogUtils.LOGV(TAG, "AW_DefaultChannel schedule cancel onResume MessageActivity");
                // Runs on every resume, and also from onServiceConnected and on each layout pass,
                // so the default-channel schedule is refreshed whenever this screen is active.
                processor.scheduleChangeToDefaultChannel();
            }

            // if user was in Ad-Hoc mode before entering private screen, switch to Focus mode
            if ( state.getProcessorMode() == ProcessorMode.MODE_AD_HOC )
                state.setProcessorMode(ProcessorMode.MODE_FOCUS);

            // Playback is interrupted only when something is playing and it belongs to a target
            // other than this extraId and chatType. A message for this same chat keeps playing.
            VoicePlayer voicePlayer = processor != null ? processor.getVoicePlayer() : null;
            if ( voicePlayer != null && !voicePlayer.isPlayingSameMessageTarget(extraId,chatType) && voicePlayer.isPlaying()) {// current playing message is  not  from current screen, stop it.
                VPLog.getInstance().logDefault(TAG, "Played message STOPPED, entering:" + extraId + " current:" + FavoriteModel.getPttTargetId());
                processor.interruptByUserPause();
            }


            LogUtils.LOGV(TAG,"PTT target:" + FavoriteModel.getPttTargetId()
                    + " channel:" + FavoriteModel.getPttTargetChannelType());

            // A recording still in progress when the screen resumes continues its animation from
            // the elapsed time. For example, a last successful PTT 1500 ms ago passes 1500.
            if (processor != null && processor.isRecording())
                voiceFragment.continueAnimation(System.currentTimeMillis()-processor.getLastSuccessfulPTT());
        }

    }

    @Override protected void onPause()
    {
        super.onPause();
        // Paired with setPrivateScreenOn(true) in onResume, so the state reports the private
        // screen off whenever this activity is paused.
        VoiceProcessorState.getInstance().setPrivateScreenOn(false);
    }

    /**
     * Home finishes the screen but still falls through to the superclass handler, whose return
     * value is the one reported.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onServiceConnected()
    {
        super.onServiceConnected();
        // voiceProcessor is a BaseActivity field and may be null here, in which case nothing is
        // scheduled.
        if (voiceProcessor != null) {
            LogUtils.LOGV(TAG, "AW_DefaultChannel schedule triggered onServiceConnected");
            voiceProcessor.scheduleChangeToDefaultChannel();
        }
    }

    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only replaces the stored intent. extraId, chatType and title keep their onCreate values,
        // while getProcessorMode reads the new extras through getIntent.
        setIntent(intent);
    }

    /**
     * Back is routed through onBackPressed and reported as handled, so the superclass never sees
     * it. Other keys get the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }


    @Override protected boolean isConnectService()
    {
        return true;
    }

    @Override protected void onRestart()
    {
        super.onRestart();
        // Re-adds the layout listener that onStop removed on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setupRootView();
    }

    @Override protected void onStop()
    {
        VPLog.getInstance().logDefault(TAG, "onStop");
        // removeOnGlobalLayoutListener exists only from API 16. On older versions the listener
        // stays registered, and onRestart does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mRLRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onStop();
    }



    @Override protected boolean hasBack()
    {
        return true;
    }

    /**
     * Stops history playback before leaving. After the superclass finishes the screen, a task-root
     * instance starts FavoriteActivity with FLAG_ACTIVITY_NO_HISTORY. Otherwise a FinishEvent goes
     * to every subscriber, including this activity's own handler, which calls finish again.
     */
    @Override public void onBackPressed()
    {
        VPLog.getInstance().logDefault(TAG, "onBackPressed");
        if (voiceProcessor != null && voiceProcessor.getVoicePlayer() != null && voiceProcessor.getVoicePlayer().isPlayingHistoryMessage()) {
            stopPlayingMessage();
        }

        super.onBackPressed();
        UserDataHelper.setMessageActivityAsFirst(true);
        if (isTaskRoot()) {
            Intent intent = new Intent(VoiceOverApplication.getContext(), FavoriteActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
        else
        {
            EventBus.getDefault().post(new FinishEvent());
        }
    }

    @Override
    protected boolean hasShowImageActionbar() { return true; }

    /**
     * Refreshes the BaseActivity receiverId and this chatType from the current intent on each
     * call, both defaulting to 0, and always reports focus mode.
     */
    @Override protected ProcessorMode getProcessorMode()
    {
        receiverId = getIntent().getIntExtra("extra_id", 0); // receiverId is global variable in BaseActivity.java
        chatType = getIntent().getIntExtra("extra_chat_type", 0);
        return ProcessorMode.MODE_FOCUS;
    }

    /**
     * heightDiff is how much shorter the root layout is than the window's root view. For example,
     * a 1920 px root view and a 1100 px layout post 820. This runs on every layout pass, so
     * subscribers get repeated events and the default-channel change is rescheduled each time.
     */
    @Override public void onGlobalLayout()
    {
        int heightView = mRLRootView.getRootView().getHeight();
        int heightDiff = heightView - mRLRootView.getHeight();
        Utils.ScreenDimension dimension = Utils.getScreenDimension(this);
        int screenHeight = dimension.height;

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        EventBus.getDefault().post(new ScreenResizedEvent(heightDiff));

        if (voiceProcessor != null)
            voiceProcessor.scheduleChangeToDefaultChannel();

    }

    /**
     * Both PTT-target events only re-check whether this screen still matches the current target.
     */
    @SuppressWarnings("unused") public void onEventMainThread(ChangePTTTargetInFocusModeEvent event)
    {
        endActivityIfNeed();
    }

    @SuppressWarnings("unused") public void onEventMainThread(DefaultChannelEvent event)
    {
        endActivityIfNeed();
    }

    /**
     * Ends the screen when either the type or the id of FavoriteModel's PTT target differs. For
     * example, if this screen is group 12 and the target becomes private 12, the types differ and
     * the screen ends. Returns true in that case so onResume skips its setup.
     */
    private boolean endActivityIfNeed()
    {
        boolean isNeedEndActivityCurrent = false;
        if ( !((FavoriteModel.getPttTargetChannelType() == chatType) && (FavoriteModel.getPttTargetId() == extraId)) )
        {
            isNeedEndActivityCurrent = true;
            endActivityWithOk();
            Intent intent = new Intent(VoiceOverApplication.getContext(), FavoriteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // if the activity already exists in the task, finish all activities above it
            // The action extra tells FavoriteActivity that it was opened after a PTT target
            // change.
            intent.putExtra("action", "com.garderio.voiceping.FavoriteActivity.INTENT_EXTRA_AFTER_CHANGE_PTT");
            startActivity(intent);
        }
        return isNeedEndActivityCurrent;
    }

    private void endActivityWithOk()
    {
        VPLog.getInstance().logDefault(TAG, "end activity with ok");
        // RESULT_OK is set before finish, so a caller that started this screen for a result
        // receives it.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Finishes on any FinishEvent, including the one this screen's own onBackPressed posts.
     */
    @SuppressWarnings("unused") public void onEventMainThread(FinishEvent event) {
        LogUtils.LOGD(TAG, "Finished from FinishEvent");
        finish();
    }

    private void setupRootView()
    {
        // Called from onCreate and onRestart. After that, onGlobalLayout fires on each layout pass
        // of mRLRootView.
        mRLRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public boolean isGroupChat() {
        return chatType == ChannelType.Group_type.getType();
    }

    @SuppressLint("ClickableViewAccessibility") private void initActionbar()
    {
        // The toolbar colour is an int stored in Remember under the title string. It falls back to
        // appThemeColor when none is stored.
        mToolbar.setBackgroundColor(Remember.getInt(title, getResources().getColor(R.color.appThemeColor)));
        mToolbarTitleTv.setText(title);
        mToolbarTitleTv.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Tapping the title opens the target's profile, except when extraId equals the
                // current user's id from UserDataHelper.
                if (extraId != UserDataHelper.getUserId()) {
                    Intent intent = new Intent(MessageActivity.this, ProfileActivity.class);
                    intent.putExtra("extra_chat_type", chatType);
                    intent.putExtra("extra_id", extraId);
                    startActivity(intent);
                }
            }
        });


        if( chatType == ChannelType.Group_type.getType() ) // group chat: hide page button
        {
            mPageButton.setVisibility(View.GONE);
            // SOS is shown only when has_onscreen_sos is set and grid is off. The touch listener
            // below is attached either way.
            if (getResources().getBoolean(R.bool.has_onscreen_sos) && !isGridEnabled())
            {
                mSosButton.setVisibility(View.VISIBLE);
            }else {
                mSosButton.setVisibility(View.GONE);
            }

            // getDimensionPixelSize yields whole pixels, which are widened to float for
            // setUseSmallView.
            float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_sos_button);
            mSosButton.setUseSmallView(false,textSize);

                    mSosButton.setTextTypeAndColor("SOS",Typeface.BOLD, getResources().getColor(R.color.appThemeColor) );

                    // Returning true for every action keeps ACTION_DOWN consumed, so Android
                    // delivers the matching ACTION_UP. Taps are counted on ACTION_UP only.
                    mSosButton.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            switch (motionEvent.getAction())
                            {
                                case MotionEvent.ACTION_UP:
                                    if(!mSosIsInProcess) // first press
                                    {

                                        mSosIsInProcess = true;
                                        mTimeSosButtonIsPressed = System.currentTimeMillis(); // start count time

                                    }

                                    // The window runs from the first tap, not the latest. Taps at
                                    // 0, 800 and 1500 ms count 1, 2 and 3, and the third sends. A
                                    // tap at 2100 ms resets everything and, because
                                    // mSosIsInProcess is now false, is not counted; the next tap
                                    // starts a new burst.
                                    if( System.currentTimeMillis()-mTimeSosButtonIsPressed > 2000 ) // timeOut + up after press last --> reset
                                    {
                                        mSosIsInProcess = false;
                                        mTimeSosButtonIsPressed = 0; // stop count
                                        mSosPressCounter = 0; // reset counter
                                    }

                                    if( mSosIsInProcess )
                                    {
                                        mSosPressCounter++;
                                        if ( mSosPressCounter == 1)
                                        {
                                            Utils.showToast(VoiceOverApplication.getContext(),"Press 2 more times to send SOS");
                                        }else if( mSosPressCounter == 2 ) {
                                            Utils.showToast(VoiceOverApplication.getContext(),"Press 1 more time to send SOS");
                                        }else
                                        {
                                            // The current PTT target is saved and immediately read
                                            // back, with defaults of -1 and 1, and the send uses
                                            // those stored values.
                                            Remember.putInt("current_sos_page_target_id", FavoriteModel.getPttTargetId());
                                            Remember.putInt("current_sos_target_channel_type", FavoriteModel.getPttTargetChannelType());

                                            // Utils.justSentSos blocks a repeat send, and the
                                            // toast asks the user to wait before trying again.
                                            if (Utils.justSentSos()) {
                                                Utils.showToast(VoiceOverApplication.getContext(), "You've just sent an SOS.\nPlease wait one minute before sending another SOS.");
                                            } else {
                                                sendSosMessage(Remember.getInt("current_sos_page_target_id", -1), Remember.getInt("current_sos_target_channel_type", 1), "SOS", new BaseActivity.OnSosSentListener() {
                                                    @Override
                                                    public void onSosSent()
                                                    {
                                                        // Clears the BaseActivity key-down flag once the SOS
                                                        // is reported sent.
                                                        mIsSosPageKeyDown = false;
                                                    }
                                                });
                                            }
                                        }

                                    }

                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });

        }
        else // for 1to1
        {
            mPageButton.setVisibility(View.VISIBLE);
            mSosButton.setVisibility(View.GONE);

            float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_page_button);
            mPageButton.setUseSmallView(false,textSize);
            mPageButton.setTextTypeAndColor("*", Typeface.BOLD, getResources().getColor(R.color.appThemeColor));

            mPageButton.setOnTouchListener(new View.OnTouchListener()
            {
                @Override public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    switch (motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_UP:
                            if(!mPageIsInProcess) // first press
                            {

                                mPageIsInProcess = true;
                                mTimePageButtonIsPressed = System.currentTimeMillis(); // start count time
                            }

                            if( System.currentTimeMillis()-mTimePageButtonIsPressed > 2000 ) // timeOut + up after press last --> reset
                            {
                                mPageIsInProcess = false;
                                mTimePageButtonIsPressed = 0; // stop count
                                mPagePressCounter = 0; // reset counter
                            }

                            if( mPageIsInProcess )
                            {
                                mPagePressCounter++;
                                if ( mPagePressCounter == 1)
                                {
                                    Utils.showToast(VoiceOverApplication.getContext(),"Press 2 more times to send page");
                                }else if( mPagePressCounter == 2 ) {
                                    Utils.showToast(VoiceOverApplication.getContext(),"Press 1 more time to send page");
                                }else
                                {
                                    // With grid enabled, the page goes out as a broadcast built
                                    // for mGridId and no PTT target is stored. Otherwise a page is
                                    // sent only when the current PTT target is private; for other
                                    // targets the third tap does nothing.
                                    if (isGridEnabled()) {
                                        sendBroadcast(GridIntentFactory.getAlertIntent(mGridId));
                                        Utils.showToast(VoiceOverApplication.getContext(), "Sending page");
                                    } else {
                                        Remember.putInt("current_sos_page_target_id", FavoriteModel.getPttTargetId());
                                        Remember.putInt("current_sos_target_channel_type", FavoriteModel.getPttTargetChannelType());

                                        if (FavoriteModel.isPTTTargetPrivate())
                                        {
                                            sendPageMessage(Remember.getInt("current_sos_page_target_id", -1), Remember.getInt("current_sos_target_channel_type", 1), "*", new BaseActivity.OnSosSentListener()
                                            {
                                                @Override public void onSosSent()
                                                {
                                                    // mark the page as sent for a short while
                                                    Remember.putBoolean("pageIsSent", true);
                                                    Handler handler = new Handler();
                                                    Runnable r = new Runnable()
                                                    {
                                                        public void run()
                                                        {
                                                            Remember.putBoolean("pageIsSent", false);
                                                        }
                                                    };
                                                    // pageIsSent is cleared 2500 ms after the send
                                                    // callback runs, on the looper of the thread that
                                                    // ran it.
                                                    handler.postDelayed(r, 2500);
                                                }
                                            });
                                        }
                                    }
                                }

                            }

                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Runs endActivityIfNeed first but continues even if that finished the screen. History events
     * stop here, so only live audio changes the panel.
     */
    @SuppressWarnings("unused") public void onEventMainThread(VoiceEvent event)
    {
        endActivityIfNeed();
        if( event.isHistory()) return; // skip history message, only process new message

        String userNameTalking = "";

        switch (event.getVoiceState())
        {
            case PLAY_AUDIO:
                User user;

                // Group audio shows the sender, while private audio shows the user looked up from
                // event.getTarget().
                if (event.getChannelType() == ChannelType.Group_type.getType() )
                {
                    user = userAdapter.getUserbyId(event.getSenderId());
                }
                else // from private chat
                {
                    user = userAdapter.getUserbyId(event.getTarget());
                }

                // An unknown user shows a placeholder plus "User_" and the sender id; for example,
                // sender 42 shows User_42.
                if ( user == null )
                {
                    mUserNameTalking.setText("----"); // just soft display
                    mUserNameDisplayName.setText("User_"+event.getSenderId());
                }
                else
                {
                    // The short label keeps at most four characters: "Alexander" shows "Alex",
                    // while "Ann" stays "Ann".
                    if ( user.getDisplayName().length() > 4 )
                    {
                        userNameTalking = user.getDisplayName().substring(0,4);
                    }
                    else
                    {
                        userNameTalking = user.getDisplayName();
                    }
                    mUserNameTalking.setText(userNameTalking); // soft display
                    mUserNameDisplayName.setText(user.getFullName());
                }

                try
                {
                    // The dots animate only when both the app resource and the device's animation
                    // setting allow it. An IOException from that check or the start call is
                    // printed, and the panel still opens.
                    if( getResources().getBoolean(R.bool.enable_animation) && Utils.isDeviceAnimationEnabled() )
                    {
                        mUserTalkingAdv.startAnimation();
                    }

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // The talking panel replaces both fragment containers, and hidePlayUI swaps them
                // back.
                mLlCurrentlyTalking.setVisibility(View.VISIBLE);
                mHistoryLayoutFl.setVisibility(View.GONE);
                mVoiceLayoutFl.setVisibility(View.GONE);

                break;

            case STOP_AUDIO:
                // STOP_AUDIO falls through to default, which only breaks.
                hidePlayUI();

            default:
                break;

        }
    }

    /**
     * Also called from onResume, so a panel left open by an earlier PLAY_AUDIO is closed. It stops
     * the dots under the same checks used to start them.
     */
    private void hidePlayUI()
    {
        try
        {
            if( getResources().getBoolean(R.bool.enable_animation) && Utils.isDeviceAnimationEnabled() )
            {
                mUserTalkingAdv.stopAnimation();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        mLlCurrentlyTalking.setVisibility(View.GONE);
        mHistoryLayoutFl.setVisibility(View.VISIBLE);
        mVoiceLayoutFl.setVisibility(View.VISIBLE);
    }

}
