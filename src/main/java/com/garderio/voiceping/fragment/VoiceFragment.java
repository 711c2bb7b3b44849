/*
 * Drives the push-to-talk panel for one channel screen: a touch area that starts and stops voice
 * recording through the hosting BaseActivity, plus an optional text box with send, paste and
 * image-attach controls. Touches, hardware key events and EventBus events all lead to
 * handleStartRecord and handleStopRecord. VoiceEvent messages from the processor move the panel
 * between its idle, preparing and recording looks through onStateChange. The fragment registers
 * with EventBus in onAttach and unregisters in onDetach, and most handlers need the activity
 * reference set there. The target channel id and type come from the creation arguments and are
 * kept in static fields.
 */
package com.garderio.voiceping.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.MainImageActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.dialog.AttachMediaDialog;
import com.garderio.voiceping.event.CancelHoldButtonEvent;
import com.garderio.voiceping.event.ConnectionStateEvent;
import com.garderio.voiceping.event.ErrorRecordEvent;
import com.garderio.voiceping.event.OnKeyEvent;
import com.garderio.voiceping.event.RequestForFocusEvent;
import com.garderio.voiceping.event.ScreenOffEvent;
import com.garderio.voiceping.event.ScreenResizedEvent;
import com.garderio.voiceping.event.SosFinishedModeEvent;
import com.garderio.voiceping.event.SosReceivedModeEvent;
import com.garderio.voiceping.event.UnauthorizedEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecordingTrigger;
import com.garderio.voiceping.model.StopRecordingTrigger;
import com.garderio.voiceping.vp.VoicePingProcessor;
import com.garderio.voiceping.vp.VoiceProcessorState;
import com.garderio.voiceping.vp.constant.ProcessorState;
import com.garderio.voiceping.widget.VPProgressWheel;

import de.greenrobot.event.EventBus;

/**
 * Listens to touches on the voice input area itself, and gets camera or gallery choices back from
 * AttachMediaDialog through the AttachMediaListener callbacks.
 */
public class VoiceFragment extends Fragment implements View.OnTouchListener, AttachMediaDialog.AttachMediaListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult handles both the same way,
     * by uploading the returned image.
     */
    public final static int REQUEST_CODE_TAKE_IMAGE = 1;
    public final static int REQUEST_CODE_PICK_IMAGE = 2;
    /**
     * Panel states used by onStateChange and stored in voiceCurrentState; VOICE_IDLE is 0, so a
     * new fragment counts as idle before any call.
     */
    public static final int VOICE_IDLE = 0;
    public static final int VOICE_RECORD = 1;
    public static final int VOICE_PREPARING= 2;
    private static final String TAG = VoiceFragment.class.getSimpleName();
    /**
     * These are static, so every instance shares them, and the last onCreate with arguments sets
     * the channel that touch recording, text sending and uploads address.
     */
    public static int id, type;
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_GRID_ID = "gridId";
    DBUserAdapter userAdapter;
    private Handler mClearPageHandler;
    private String mGridId;

    private ImageView btRecord, imageInside;

    BaseActivity mParent;
    int voiceCurrentState;
    private RelativeLayout mRlTextInput;
    private EditText mETInput;
    private ImageView mIVHideKeyboard, mIVSendText, mIVAttchImg;
    /**
     * Set only when this fragment's own start call succeeded; handleStopRecord checks it, so stop
     * requests from keys, events or touches reach the activity at most once per start.
     */
    boolean mIsRecording = false;
    private VPProgressWheel progressWheel;
    private TextView mPasteBtn;
    Animation anim;

    /**
     * Times of the last touch down and up on the voice area, compared to detect presses too short
     * to record.
     */
    private long mActionDownTimeStamp, mActionUpTimeStamp;
    private static long MIN_RECORD_INTERVAL_MILLIS = 1000; //1000 miliSeconds
    /**
     * Number of consecutive short presses that showed a toast; any press longer than
     * MIN_RECORD_INTERVAL_MILLIS resets it.
     */
    private int mToastCount = 0;
    private static int MAX_TIMES_TO_SHOW_TOAST  = 5;
    private static int TOAST_DURATION = 2;
    /**
     * Read once from resources when the fragment object is built, not on each view creation.
     */
    private final boolean ENABLE_TEXT_MESSAGE = VoiceOverApplication.getBooleanResource(R.bool.enable_text_message);
    private final boolean ENABLE_RECORD_VIA_VOICE_FRAGMENT = VoiceOverApplication.getBooleanResource(R.bool.enable_record_via_voice_fragment);
    private RelativeLayout mRLVoiceInput;
    /**
     * Created in onViewCreated and handed to the progress wheel each time it starts or resumes.
     */
    private VPProgressWheel.OnCompleteListener progressWheelCompleteListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VoiceFragment.
     */
    public static VoiceFragment newInstance(int type, int id, String gridId) {
        // Stores the arguments in a Bundle so they survive fragment re-creation; onCreate reads
        // them back into id, type and mGridId.
        VoiceFragment fragment = new VoiceFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ID, id);
        args.putInt(EXTRA_TYPE, type);
        args.putString(EXTRA_GRID_ID, gridId);
        fragment.setArguments(args);
        return fragment;
    }

    public VoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the static id and type keep whatever values an earlier instance left.
        if (getArguments() != null) {
            id = getArguments().getInt(EXTRA_ID);
            type = getArguments().getInt(EXTRA_TYPE);
            mGridId = getArguments().getString(EXTRA_GRID_ID);
        }

        mClearPageHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRlTextInput = (RelativeLayout) view.findViewById(R.id.fm_voice_rl_text_input);
        mRLVoiceInput = (RelativeLayout) view.findViewById(R.id.fm_voice_rl_voice_input);

        // When recording through this panel is off, the area is disabled and gets no touch
        // listener, so neither onTouch nor the forced release from CancelHoldButtonEvent does
        // anything here.
        mRLVoiceInput.setEnabled(ENABLE_RECORD_VIA_VOICE_FRAGMENT);
        if(ENABLE_RECORD_VIA_VOICE_FRAGMENT) {
            mRLVoiceInput.setOnTouchListener(this);
        }

        btRecord = (ImageView) view.findViewById(R.id.bt_record);
        // Needs mRLVoiceInput, found above, because this sets that view's background.
        setupRecordButtonBackground();

        imageInside = (ImageView) view.findViewById(R.id.image_inside);
        mPasteBtn = (TextView) view.findViewById(R.id.paste_tv);
        if(getResources().getBoolean(R.bool.is_for_chromebook)) {
            // The paste button is only available on Chromebook
            mPasteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard.getPrimaryClip() != null) {
                        // Only the first clip item is pasted, and it replaces any text already in
                        // the input.
                        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

                        if (item != null) {
                            mETInput.setText(item.getText());
                        } else {
                            VPLog.getInstance().logDefault(TAG, "nothing to paste");
                        }
                    }
                }
            });
        } else {
            mPasteBtn.setVisibility(View.GONE);
        }
        progressWheel = (VPProgressWheel) view.findViewById(R.id.redOverlay);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely);

        mETInput = (EditText) view.findViewById(R.id.fm_voice_et_input);

        // Math.random() * 2 + 1 lies in [1, 3), so the cast gives 1 or 2; a 2 gives 2 % 2 == 0 and
        // picks tip one, but group channels always get tip two.
        int randomSeed = (int) (Math.random() * 2 + 1);
        int hint;
        if (randomSeed % 2 == 0 && type != ChannelType.Group_type.getType()) {
            hint = R.string.tip_no_1;
        } else {
            hint = R.string.tip_no_2;
        }
        mETInput.setHint(hint);
        mETInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Runs for every key event on the input, not just Enter, so typing keeps
                // postponing the switch back to the default channel.
                VoiceOverApplication.getVoicePingProcessor().scheduleChangeToDefaultChannel();

                // Only the Enter key-down sends and is consumed; its key-up and all other keys
                // return false, so the EditText handles them normally.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    handleSendText();
                } else {
                    return false;
                }

                return true;
            }
        });

        mIVHideKeyboard = (ImageView) view.findViewById(R.id.fm_voice_iv_hide_keyboard);
        mIVSendText = (ImageView) view.findViewById(R.id.fm_voice_iv_send_text);
        mIVAttchImg = (ImageView) view.findViewById(R.id.fm_voice_iv_attach);

        mIVHideKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHideKeyboard();
            }
        });
        mIVSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSendText();
            }
        });

        // The attach button is shown only when the camera flag is on; ScreenResizedEvent applies
        // the same flag when it restores the button.
        if(VoiceOverApplication.getBooleanResource(R.bool.enable_camera)) {
            mIVAttchImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAttachImg(v);
                }
            });
        } else {
            mIVAttchImg.setVisibility(View.GONE);
        }

        // Text input is hidden when text messages are off or the panel belongs to a grid;
        // onStateChange applies this rule again on each return to idle.
        if(!ENABLE_TEXT_MESSAGE || isGridEnabled()) {
            mRlTextInput.setVisibility(View.GONE);
        }

        // mParent was set in onAttach, which runs before this, so the record button's enabled
        // state can now be read from the service binding.
        checkConnection();
        userAdapter = new DBUserAdapter(mParent);

        onStateChange(VOICE_IDLE);

        // Hook up the shared PTT text watcher while the user enters text.
        mETInput.addTextChangedListener(VoicePingProcessor.pttTextWatcher);

        mETInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus counts as push-to-talk activity; losing it only clears the typing
                // flag and reschedules the channel change.
                if(hasFocus) {
                    VoicePingProcessor.setLastPTTActiveTime(System.currentTimeMillis());
                }

                BaseActivity.setIsTyping(hasFocus);
                VoiceOverApplication.getVoicePingProcessor().scheduleChangeToDefaultChannel();
            }
        });

        // The wheel calls this when the maximum recording time elapses; the null check covers a
        // wheel that completes after onDetach cleared mParent.
        progressWheelCompleteListener = new VPProgressWheel.OnCompleteListener() {
            @Override
            public void onComplete() {
                // maximum recording duration reached
                if(mParent != null) {
                    mParent.stopRecording(StopRecordingTrigger.MAX_RECORD_DURATION);
                }
            }
        };
    }
    

    private boolean isGridEnabled() {
        // A null grid id and an empty one both mean the panel is not part of a grid.
        return mGridId != null && !mGridId.isEmpty();
    }

    private boolean isGroup() {
        return type == ChannelType.Group_type.getType();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both image request codes carry the chosen file path in the same extra; any other result
        // code is only logged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_IMAGE:
                case REQUEST_CODE_PICK_IMAGE:
                    // upload to backend
                    String imagePath = data.getStringExtra("com.garderio.voiceping.MainCameraActivity.EXTRA_FILE_PATH");
                    VPLog.getInstance().logDefault(TAG, "onActivityResult image: " + imagePath);
                    doUploadPhoto(imagePath);
                    break;
            }
        } else {
            VPLog.getInstance().logDefault("ImageMsg", "VoiceFragment onActivityResult request: " + requestCode + " result: " + resultCode);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press starts recording to this fragment's channel before its time is stored; a release
        // stops with the screen trigger and then checks how long the press lasted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleStartRecord(id, type);
            mActionDownTimeStamp = System.currentTimeMillis();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            VPLog.getInstance().logDefault(TAG, "MotionEvent.ACTION_UP");
            handleStopRecord(StopRecordingTrigger.VP_RECORD_SCREEN);
            mActionUpTimeStamp = System.currentTimeMillis();
            checkToShowToastIfMessageIsTooShort();
        }
        else {
            // Move and other actions return false and stay unconsumed.
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException; registering
        // here and unregistering in onDetach ties event delivery to the time mParent is set.
        mParent = (BaseActivity) activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering before mParent is cleared means event handlers do not run with a null
        // host; the text watcher is a static object shared through VoicePingProcessor, so it is
        // detached from this input by hand.
        EventBus.getDefault().unregister(this);
        mParent = null;
        if(mETInput != null) {
            mETInput.setOnFocusChangeListener(null);
            mETInput.removeTextChangedListener(VoicePingProcessor.pttTextWatcher);
        }
    }

    private void checkConnection() {
        // Returns early when called before onAttach or before the views exist, since
        // ConnectionStateEvent can arrive at either time.
        if (mParent == null || btRecord == null) {
            return;
        }

        if (mParent.isServiceBound()) {
            btRecord.setEnabled(true);
        } else {
            btRecord.setEnabled(false);
        }

        // The background is refreshed only when idle, so the preparing and recording backgrounds
        // set by onStateChange are not replaced.
        if (voiceCurrentState == VOICE_IDLE) {
            setupRecordButtonBackground();
        }
    }

    public void onEventMainThread(VoiceEvent event) {
        VPLog.getInstance().logDefault(TAG, "Grid: voice event, channel type: " + event.getChannelType() + ", id: " + event.getTarget() + ", state: " + event.getVoiceState().name() + ", history:" + event.isHistory());
        // Only handle history with Grid
        if (event.isHistory() && !isGridEnabled()) {
            return;
        }

        // Events for other channels are ignored: both the channel type and the target id must
        // match this fragment's static type and id.
        if (event.getChannelType() == type && event.getTarget() == id) {
            switch (event.getVoiceState()) {
                case PREPARE_RECORD:
                    onStateChange(VOICE_PREPARING);
                    break;
                case STOP_RECORD:
                    onStateChange(VOICE_IDLE);
                    break;
                case START_RECORD:
                    onStateChange(VOICE_RECORD);
                    break;
                // A disconnect acts only while recording: the panel goes idle and the recording
                // stops with the disconnect trigger. When idle or preparing, nothing changes.
                case IDLE_DISCONNECTED:
                    switch (voiceCurrentState) {
                        case VOICE_RECORD:
                            onStateChange(VOICE_IDLE);
                            handleStopRecord(StopRecordingTrigger.WS_DISCONNECTED);
                            break;
                    }
                    break;
            }
        }
    }

    public void onEventMainThread(UnauthorizedEvent event) {
        VPLog.getInstance().logDefault("logout", "Duplicate login, stop if is recording");
        // Stops any recording this fragment started, then passes a new UnauthorizedEvent built
        // with true to the activity's own handler.
        handleStopRecord(StopRecordingTrigger.LOGGED_OUT);
        ((BaseActivity) getActivity()).onEventMainThread(new UnauthorizedEvent(true));
    }

    /**
     * cancel hold button onTouch event without relying on user behavior (i.e movement, or end-hold)
     */
    public void onEventMainThread(CancelHoldButtonEvent event) {

        // Builds a synthetic ACTION_UP at (0, 0), with an event time 100 ms after its down time,
        // and dispatches it to the voice area. onTouch then runs its release path: a stop with the
        // screen trigger and the short-press check. Without the touch listener from onViewCreated,
        // it has no effect.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );

        VPLog.getInstance().logDefault(TAG, "Force cancelling hold button");
        mRLVoiceInput.dispatchTouchEvent(motionEvent);
    }

    public void onStateChange(int state) {
        // A call with the current state returns at once, so each look is applied only when the
        // state changes.
        if (voiceCurrentState != state) {
            voiceCurrentState = state;
            switch (voiceCurrentState) {
                case VOICE_IDLE:
                    LogUtils.LOGI(TAG, "VOICE_IDLE");
                    setupRecordButtonBackground();
                    // Same visibility rule for the text input as in onViewCreated.
                    if(ENABLE_TEXT_MESSAGE && !isGridEnabled()) {
                        mRlTextInput.setVisibility(View.VISIBLE);
                    } else {
                        mRlTextInput.setVisibility(View.GONE);
                    }

                    btRecord.clearAnimation();
                    btRecord.setVisibility(View.VISIBLE);
                    hideProgressWheel();
                    imageInside.setVisibility(View.GONE);
                    btRecord.setImageResource(R.drawable.microphone_image);

                    // Text sending is allowed only while idle; both recording states disable it.
                    mIVSendText.setEnabled(true);
                    break;
                case VOICE_RECORD:
                    LogUtils.LOGV(TAG, "VOICE_RECORD");
                    mRLVoiceInput.setBackgroundResource(R.drawable.background_rounded_rectangle_white);
                    btRecord.setVisibility(View.INVISIBLE);
                    btRecord.clearAnimation();
                    // While recording, tapping the wheel also stops the recording, but only when
                    // touch recording is enabled in this panel.
                    if(ENABLE_RECORD_VIA_VOICE_FRAGMENT) {
                        progressWheel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mParent.stopRecording(StopRecordingTrigger.VP_RECORD_SCREEN);
                            }
                        });
                    }
                    progressWheel.setVisibility(View.VISIBLE);
                    // The wheel runs for the processor's maximum recording time and then calls
                    // progressWheelCompleteListener, which stops with the max-duration trigger.
                    progressWheel.start(VoiceOverApplication.getVoicePingProcessor().getMaxRecordingTime(), progressWheelCompleteListener);
                    if(VoiceOverApplication.getBooleanResource(R.bool.clear_page_when_ptt)) {
                        // Removing the callback before posting it leaves a single pending
                        // clear-page run, and each recording start restarts its 5000 delay.
                        Utils.removeCallbackOnBackgroundThread(Utils.sClearPageRunnable);
                        Utils.runOnDefaultBackgroundThread(Utils.sClearPageRunnable, 5000L);
                    }
                    imageInside.setImageResource(R.drawable.mic);
                    imageInside.setVisibility(View.VISIBLE);
                    mIVSendText.setEnabled(false);
                    break;
                case VOICE_PREPARING:
                    LogUtils.LOGI(TAG, "VOICE_PREPARING");
                    // Preparing shows the wheel without starting it, so no max-duration timer runs
                    // until VOICE_RECORD.
                    mRLVoiceInput.setBackgroundResource(R.drawable.background_rounded_rectangle_preparing);
                    btRecord.setVisibility(View.INVISIBLE);
                    btRecord.clearAnimation();
                    progressWheel.setVisibility(View.VISIBLE);
                    imageInside.setImageResource(R.drawable.mic);
                    imageInside.setVisibility(View.VISIBLE);
                    mIVSendText.setEnabled(false);
                    break;
            }
        }
    }

    private void hideProgressWheel() {
        // Detaches the completion callback, stops the wheel and hides it; each return to idle goes
        // through here.
        progressWheel.setListenner(null);
        progressWheel.stop();
        progressWheel.setVisibility(View.INVISIBLE);
    }

    public void continueAnimation(long start) {
        // Resumes the wheel from the given start with the same maximum and callback, then moves
        // the panel to the recording state.
        progressWheel.continueAnimation(start, VoiceOverApplication.getVoicePingProcessor().getMaxRecordingTime(), progressWheelCompleteListener);
        onStateChange(VOICE_RECORD);
    }

    public void onEventMainThread(ConnectionStateEvent event) {
        checkConnection();
    }

    public void onEventMainThread(ErrorRecordEvent event) {
        Utils.notifyErrorSendingWithToast(getActivity());
    }

    public void onEventMainThread(ScreenOffEvent event) {
        // Devices whose model or manufacturer contains a fixed name keep recording when the screen
        // turns off.
        if (Build.MODEL.toLowerCase().contains("inrico") || Build.MANUFACTURER.toLowerCase().contains("inrico")) {
            Log.d(TAG, "Inrico device. Shouldn't stop record.");
            return;
        }

        // Reads the processor-wide state, but handleStopRecord still acts only if this fragment
        // started the recording.
        if (VoiceProcessorState.getInstance().isRecording()
                || VoiceProcessorState.getInstance().isPreparingToRecord()) {
            handleStopRecord(StopRecordingTrigger.SCREEN_OFF);
        }
    }

    /**
     * Starts recording on event 1 and stops it on event 2.
     */
    public void onEventMainThread(OnKeyEvent event) {

        // The composed id names the current push-to-talk target; when it splits into exactly two
        // parts, index 0 is the channel type and index 1 the id. Otherwise this fragment's own id
        // and type are used.
        String composedID = UserDataHelper.getPTTTargetComposedID();
        VPLog.getInstance().logDefault("WrongPerson", "VoiceFragment onEventMainThread composedId: " + composedID);
        // The composed id holds the channel type and the channel id
        final String[] typeAndId = FavoriteModel.getChannelTypeAndIdFromComposedID(composedID);

        // Key-down is ignored while the host is already recording or preparing, so a second
        // key-down does not start recording again.
        if (event.getEvent() == OnKeyEvent.KEY_DOWN && (!mParent.isRecording() && !mParent.isPreparingToRecord())) {
            VPLog.getInstance().logDefault("WrongPerson", "VoiceFragment onEventMainThread id: " + id + " type: " + type);
            if (typeAndId != null && typeAndId.length == 2) {
                // Both parts go through Integer.parseInt, which throws NumberFormatException for a
                // non-numeric part.
                handleStartRecord(Integer.parseInt(typeAndId[1]), Integer.parseInt(typeAndId[0]));
            } else {
                handleStartRecord(id, type);
            }
        } else if (event.getEvent() == OnKeyEvent.KEY_UP) {
            VPLog.getInstance().logDefault(TAG, "Key Up detected, thus change state to VOICE_IDLE.");
            // Key-up requests a stop whatever the recording state; handleStopRecord filters out
            // the cases where this fragment did not start one.
            handleStopRecord(StopRecordingTrigger.KEY_UP);
        }
    }

    public void onEventMainThread(RequestForFocusEvent event) {
        mETInput.requestFocus();
    }

    /**
     * capture keyboard events
     */
    public void onEventMainThread(ScreenResizedEvent event) {
        // A height difference above 400 is treated as the soft keyboard being open: the
        // hide-keyboard button appears, the voice area is hidden and the attach button becomes
        // invisible.
        if (event.getHeightDiff() > 400) {
            // is Keyboard activiated
            mIVHideKeyboard.setVisibility(View.VISIBLE);
            mRLVoiceInput.setVisibility(View.GONE);
            mIVAttchImg.setVisibility(View.INVISIBLE);
        } else {
            mIVHideKeyboard.setVisibility(View.GONE);
            mRLVoiceInput.setVisibility(View.VISIBLE);
            // Restores the attach button by the camera flag, matching onViewCreated.
            if(VoiceOverApplication.getBooleanResource(R.bool.enable_camera)) {
                mIVAttchImg.setVisibility(View.VISIBLE);
            } else {
                mIVAttchImg.setVisibility(View.GONE);
            }

        }
    }

    private void handleStartRecord(int destinationId, int channelType) {
        VPLog.getInstance().logDefault(TAG, "Record from screen");
        // The processor state is saved first so that a failed start can put it back, undoing any
        // change the start attempt made.
        ProcessorState prevState = VoiceProcessorState.getInstance().getProcessorState();
        //start recording audio transmission.
        boolean success = mParent.startRecording(destinationId, channelType, RecordingTrigger.VP_RECORD_SCREEN);
        // Only a successful start sets mIsRecording, which later stop calls depend on.
        if (success) {
            mIsRecording = true;
            btRecord.setPressed(true);
        } else {
            LogUtils.LOGV(TAG, "AW_Record VOICE_ is reverted back to state:" + prevState);
            VoiceProcessorState.getInstance().setProcessorState(prevState);
        }
    }

    public void handleStopRecord(StopRecordingTrigger stopRecordingTrigger) {
        // Without a prior successful start from this fragment the call does nothing, so duplicate
        // stops from touch, key, screen-off or disconnect reach the activity only once.
        if (mIsRecording) {
            mIsRecording = false;
            btRecord.setPressed(false);
            mParent.stopRecording(stopRecordingTrigger);
        }
    }

    public void handleHideKeyboard() {
        Utils.hideSoftKeyboard(getActivity(), mETInput);
    }

    public void handleSendText() {
        String content = mETInput.getText().toString();
        // Blank input only shows a toast; if the send fails, the text stays in the box.
        if (Utils.isTextBlank(content)) {
            Utils.showToast(getActivity(), getString(R.string.empty_message_error));
        }else {
            boolean success = mParent.sendTextMessage(id, type, content);
            if (success) {
                mETInput.setText("");
            }
        }
    }

    public void handleAttachImg(View view) {
        // show select picture dialog if device supports camera
        if(Utils.hasCamera(getActivity())) {
            AttachMediaDialog cdd = new AttachMediaDialog(getActivity(), this);
            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            cdd.show();
        } else {
            // without a camera, go to gallery right away
            onGalleryClicked();
        }

        VoicePingProcessor.setLastPTTActiveTime(System.currentTimeMillis());
    }

    private void checkToShowToastIfMessageIsTooShort() {
        // Example: down at 10,000 and up at 10,600 gives 600, which is not above 1000, so a toast
        // shows and the count rises, for up to five toasts in a row. The idle state is forced only
        // when a toast shows, and a 1,200 press resets the count.
        long distance = mActionUpTimeStamp - mActionDownTimeStamp;
        if (distance > MIN_RECORD_INTERVAL_MILLIS) {
            mToastCount = 0;
        } else {
            if(mToastCount < MAX_TIMES_TO_SHOW_TOAST) {
                Utils.showToast(mParent, Integer.valueOf(R.string.notify_when_message_is_too_short), TOAST_DURATION);
                mToastCount++;
                onStateChange(VOICE_IDLE);
            }
        }
    }

    private void doUploadPhoto(String filePath) {
        VPLog.getInstance().logDefault("ImageMsg", "VoiceFragment uploadImage file: " + filePath);
        // Uses the static id and type, so the image goes to the channel set by the most recent
        // onCreate.
        mParent.uploadImage(id, type, filePath);
    }

    @Override
    public void onCameraClicked() {
        // Camera and gallery open the same activity, told apart only by the source extra; results
        // come back through onActivityResult.
        Intent intent = new Intent(getActivity(), MainImageActivity.class);
        intent.putExtra("com.garderio.voiceping.MainCameraActivity.EXTRA_ACTIVITY_SOURCE",
                "com.garderio.voiceping.MainCameraActivity.EXTRA_ACTIVITY_SOURCE_CAMERA");
        startActivityForResult(intent, REQUEST_CODE_TAKE_IMAGE);

        VoicePingProcessor.setLastPTTActiveTime(System.currentTimeMillis());
    }

    @Override
    public void onGalleryClicked() {
        Intent intent = new Intent(getActivity(), MainImageActivity.class);
        intent.putExtra("com.garderio.voiceping.MainCameraActivity.EXTRA_ACTIVITY_SOURCE",
                "com.garderio.voiceping.MainCameraActivity.EXTRA_ACTIVITY_SOURCE_GALLERY");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);

        VoicePingProcessor.setLastPTTActiveTime(System.currentTimeMillis());
    }

    private void setupRecordButtonBackground() {
        // Red when the application reports a connection, grey otherwise.
        if(VoiceOverApplication.isConnected()) {
            mRLVoiceInput.setBackgroundResource(R.drawable.background_rounded_rectangle_red);
        } else {
            mRLVoiceInput.setBackgroundResource(R.drawable.backgroup_rounded_rectangle_grey);
        }
    }

    public void onEventMainThread(SosReceivedModeEvent event) {
        adjustButtonDueToSos();
    }

    public void onEventMainThread(SosFinishedModeEvent event) {
        adjustButtonDueToSos();
    }

    private void adjustButtonDueToSos() {
        VPLog.getInstance().logDefault(TAG, "sosModeEvent: " + Utils.isInSosMode());
        // SOS mode turns the voice area grey; leaving SOS mode sets it back to red.
        if(Utils.isInSosMode()) {
            mRLVoiceInput.setBackgroundResource(R.drawable.backgroup_rounded_rectangle_grey);
        } else {
            mRLVoiceInput.setBackgroundResource(R.drawable.background_rounded_rectangle_red);
        }
    }
}
