/*
 * Turns hardware key broadcasts from several push-to-talk handsets into app-wide EventBus events
 * for talk, SOS/page, channel switching, speaker mode, replay and a function key. onReceive first
 * logs the action. It then runs one else-if chain over action lists matched case-insensitively,
 * followed by separate checks for the Inrico replay key and the Mytera actions, which carry their
 * press state in an integer extra instead of in the action name. Every SOS press goes through
 * sendSosEvent, which refuses grid channels and saves the current target before posting.
 * generateIntentFilter builds the filter from the same lists, so an action added to a list is both
 * registered and recognized.
 */
package com.garderio.voiceping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.ChangePTTTargetEvent;
import com.garderio.voiceping.event.PTTIntentEvent;
import com.garderio.voiceping.event.ReplayEvent;
import com.garderio.voiceping.event.SosAndPageKeyEvent;
import com.garderio.voiceping.event.SpeakerModeEvent;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.model.FavoriteModel;
import com.tumblr.remember.Remember;

import java.util.Iterator;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class CustomPttPhoneReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "CustomPttPhone";

    private static final String TAG = CustomPttPhoneReceiver.class.getSimpleName();

    /**
     * Wall-clock time of the last PTT press and release, set by the list-based and Mytera PTT
     * actions but not by the KEY_EVENT path; public and static, so the values are shared across
     * receiver instances and readable by other classes.
     */
    public static long pttPressTimestamp = 0;
    public static long pttReleaseTimestamp = 0;



    public static final String INRICO_SOS_KEY_UP = "com.android.extKey.voice.up";
    public static final String ACTION_PTT_KEY_DOWN = "android.intent.action.PTT.down";
    public static final String ACTION_PTT_KEY_UP = "android.intent.action.PTT.up";

    public static final String BV6000_SOS_KEY_DOWN = "com.android.SOS_KEY_DOWN";
    public static final String BV6000_SOS_KEY_UP = "com.android.SOS_KEY_UP";

    public static final String ACTION_SOS_KEY_DOWN = "android.intent.action.SOS.down";
    public static final String ACTION_SOS_KEY_UP = "android.intent.action.SOS.up";

    public static final String ACTION_SPK_KEY_DOWN = "android.intent.action.SPK.down";
    public static final String ACTION_SPK_KEY_UP = "android.intent.action.SPK.up";

    public static final String ACTION_CHANNEL_DOWN_KEY_UP = "android.intent.action.CHANNELDOWN.up";
    public static final String ACTION_CHANNEL_UP_KEY_UP = "android.intent.action.CHANNELUP.up";

    public static final String ACTION_INRICO_REPLAY_BUTTON_1 = "com.android.extKey.voice.down";
    public static final String ACTION_INRICO_SWITCH_KNOB = "com.dfl.knob";

    public static final String ACTION_MYTERA_SOS_PAGE = "android.intent.action.button1Key";
    public static final String ACTION_MYTERA_SWITCH_KNOB = "android.intent.action.channelKey";
    public static final String ACTION_MYTERA_PTT = "android.intent.action.PTT";
    public static final String ACTION_MYTERA_REPLAY_BUTTON = "android.intent.action.button2Key";

    /**
     * Values of the Mytera "Keycode" extra for the SOS/page action: 1 and 2 both send an SOS
     * press, and 3 sends the key-up event.
     */
    public static final int ACTION_MYTERA_SOS_PAGE_SHORT_PRESSED = 1;
    public static final int ACTION_MYTERA_SOS_PAGE_LONG_PRESSED = 2;
    public static final int ACTION_MYTERA_SOS_PAGE_RELEASED = 3;

    //0->1 for next channel, 0->2 for previous channel, 0->0 for no selection
    public static final int ACTION_MYTERA_NEXT_CHANNEL = 1;
    public static final int ACTION_MYTERA_PREV_CHANNEL = 2;

    /**
     * Only this value of the Mytera replay action posts a replay; any other nonzero value is
     * ignored.
     */
    public static final int ACTION_MYTERA_REPLAY_BUTTON_SHORT_PRESSED = 1;

    /**
     * Mytera PTT "Keycode" values: short and long press both count as pressed, so subscribers
     * cannot tell them apart.
     */
    public static final int MYTERA_PTT_SHORT_PRESSED = 1;
    public static final int MYTERA_PTT_LONG_PRESSED = 2;
    public static final int MYTERA_PTT_RELEASED = 3;

    public static final String ACTION_FUNC_KEY_DOWN = "android.intent.action.FUNC.down";
    public static final String ACTION_FUNC_KEY_UP = "android.intent.action.FUNC.up";
    /**
     * Kept out of ACTIONS_PTT_PRESSED because it counts as a press only when a particular package
     * is installed (see isEqualPTTButtonPressed); it is added to the filter on its own.
     */
    private static final String AGOLD_PTT_PRESSED = "com.agold.hy.ptt.down";


    //Intent registered for specified actions
    private static final String[] ACTIONS_PTT_PRESSED = {ACTION_PTT_KEY_DOWN
            , "com.android.PTT_KEY_DOWN"
            , "com.zello.ptt.down"
            , "com.ntdj.ptt_down"
            //Sonim
            , "com.sonim.intent.action.PTT_KEY_DOWN"
            , "com.runbo.ptt.key.down"
            , "com.android.ptt.down"
            //cam on camera
            , "com.dfl.a9.camdown"
            , "com.agold.hy.dualtalkie.down"
    };

    /**
     * Note that the bare "com.agold.hy.ptt" without a suffix is also treated as a release.
     */
    private static final String[] ACTIONS_PTT_RELEASED = {ACTION_PTT_KEY_UP
            ,"com.android.PTT_KEY_UP"
            ,"com.zello.ptt.up"
            ,"com.ntdj.ptt_up"
            ,"com.sonim.intent.action.PTT_KEY_UP"
            ,"com.runbo.ptt.key.up"
            ,"com.agold.hy.ptt.up"
            ,"com.agold.hy.ptt"
            ,"com.android.ptt.up"
            ,"com.dfl.a9.camup"
            ,"com.agold.hy.dualtalkie.up"
    };

    private static final String[] ACTIONS_SOS_PRESSED = {ACTION_SOS_KEY_DOWN
            //BV6000
            , BV6000_SOS_KEY_DOWN
    };

    private static final String[] ACTIONS_SOS_RELEASED = {ACTION_SOS_KEY_UP
            //BV6000
            , BV6000_SOS_KEY_UP
            //Inrico
            , INRICO_SOS_KEY_UP};

    /**
     * Actions whose press or release is read from the KeyEvent extra rather than from the action
     * name itself.
     */
    private static final String[] ACTIONS_PTT_TRIGGERED = {"com.kodiak.intent.action.PTT_BUTTON", "com.kyocera.android.intent.action.PTT_BUTTON", "android.intent.action.KEY_EVENT"};

    /**
     * CHANNELDOWN.up and the clockwise knob move to the next target (true in
     * ChangePTTTargetEvent); CHANNELUP.up and the anticlockwise knob in the list below move to the
     * previous one (false).
     */
    private static final String[] ACTIONS_NEXT_CHANNEL_RELEASED = {"android.intent.action.CHANNELDOWN.up","com.agold.hy.clockwise","CHANG_CHANNEL"};
    private static final String[] ACTIONS_PREV_CHANNEL_RELEASED = {"android.intent.action.CHANNELUP.up","com.agold.hy.anticlockwise"};
    private boolean mSosKeyIsDown = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        // Used only for the second log line; the PTT timestamps below take their own readings.
        final long timestamp = System.currentTimeMillis();


        VPLog.getInstance().logDefault(LOG_TAG, "Intent received. Action:"+action);
        // getActionName runs the same matchers, so an Agold PTT-down action triggers the
        // installed-package check here as well as in the chain.
        VPLog.getInstance().logDefault(LOG_TAG, timestamp, getActionName(action));

        // Checked first, so a KEY_EVENT broadcast never reaches the name-based branches.
        if (isEqualPTTTriggered(action)) {
            //the key event carried in the extras decides between PTT and SOS press/release

            VPLog.getInstance().logDefault(LOG_TAG, "PTT intent is triggered.");


            Bundle bundle = intent.getExtras();
            // Without extras there is no key event to read, so nothing is posted.
            if(bundle == null){
                return;
            }
            try {
                // The cast sits inside the try: an extra that is not a KeyEvent throws
                // ClassCastException and ends in the catch below, which posts TRIGGERED.
                KeyEvent event = (KeyEvent) bundle.get(Intent.EXTRA_KEY_EVENT);
                if(event == null){
                    VPLog.getInstance().logDefault(TAG,"PTT intent event is null.");
                    return;
                }

                int keyCode = event.getKeyCode();
                switch(keyCode){
                    // Key codes 264 and 291 are both handled as PTT; a KeyEvent action other than
                    // down or up, such as ACTION_MULTIPLE, posts nothing.
                    case 264:
                    case 291: {
                        switch(event.getAction()){
                            case KeyEvent.ACTION_DOWN:
                                EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.PRESSED));
                                break;

                            case KeyEvent.ACTION_UP:
                                EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.RELEASED));
                                break;
                        }
                        break;
                    }
                    // Key code 119 is handled as the SOS key: down goes through sendSosEvent and
                    // its grid-channel check, while up posts the key-up event directly.
                    case 119: {
                        switch(event.getAction()){
                            case KeyEvent.ACTION_DOWN:
                                sendSosEvent();
                                break;

                            case KeyEvent.ACTION_UP:
                                EventBus.getDefault().post(new SosAndPageKeyEvent(false));
                                break;
                        }
                        break;
                    }
                    default:
                        // Unknown key codes post nothing; the extras are dumped to the log so the
                        // handset's payload can be inspected.
                        VPLog.getInstance().logDefault(TAG, "Unknown intent pressed. Keycode:"+keyCode);
                        printAllIntentExtras(intent);

                        break;
                }


            } catch (Exception e) {
                // Any failure while reading the key still posts a generic TRIGGERED event, so the
                // press is not silently lost; the extras are logged first.
                printAllIntentExtras(intent);
                VPLog.getInstance().logDefault(TAG, "Error on getting keyCode/action values +"+e.getMessage());
                EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.TRIGGERED));
            }
        } else if (isEqualPTTButtonPressed(action)) {
            // Set before posting, so the stored time never lags behind the event a handler
            // receives.
            pttPressTimestamp = System.currentTimeMillis();

            VPLog.getInstance().logDefault(LOG_TAG, "PTT intent pressed");
            EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.PRESSED));
        } else if (isEqualPTTButtonReleased(action)) {
            pttReleaseTimestamp = System.currentTimeMillis();

            VPLog.getInstance().logDefault(LOG_TAG, "PTT intent released");
            EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.RELEASED));

        } else if (isEqualSOSButtonPressed(action)){

            // The press goes through sendSosEvent, which may show a toast instead of posting an
            // event, whereas the release below always posts key-up.
            sendSosEvent();

        }else if (isEqualSOSButtonReleased(action)){

            EventBus.getDefault().post(new SosAndPageKeyEvent(false));

        }else if (ACTION_FUNC_KEY_DOWN.equals(action)) {

            // The function key goes straight to the application object instead of through
            // EventBus.
            VoiceOverApplication.getInstance().handleFuncKeyEvent(true);

        }else if (ACTION_FUNC_KEY_UP.equals(action)) {

            VoiceOverApplication.getInstance().handleFuncKeyEvent(false);

        }else if (isEqualPrevChannelReleased(action))   {

            EventBus.getDefault().post(new ChangePTTTargetEvent(false));

        }else if (isEqualNextChannelReleased(action)) {


            EventBus.getDefault().post(new ChangePTTTargetEvent(true));

        }else if (ACTION_SPK_KEY_DOWN.equals(action)){
            //speaker mode is only toggled on key up

        }else if(ACTION_SPK_KEY_UP.equals(action)){


            // Each key-up posts one change request, so one full press of the speaker key toggles
            // once.
            EventBus.getDefault().post(new SpeakerModeEvent(SpeakerModeEvent.ACTION_CHANGE_SPEAKER_MODE));

        }else if(ACTION_INRICO_SWITCH_KNOB.equals(action)){
            VPLog.getInstance().logDefault(TAG,intent.toString());
            // Always moves in the "next" direction; the knob position travels in the frequencyNum
            // extra, with -1 when that extra is absent.
            EventBus.getDefault().post(new ChangePTTTargetEvent(true,intent.getIntExtra("frequencyNum",-1)));
        }
        // Outside the chain, so it is tested for every action. The matching voice.up action is in
        // ACTIONS_SOS_RELEASED, so on Inrico the same key posts a replay on down and an SOS key-up
        // on up.
        if(ACTION_INRICO_REPLAY_BUTTON_1.equals(action)){
            EventBus.getDefault().post(new ReplayEvent());
        }

        // The Mytera blocks are independent ifs; their action strings appear in no list, so the
        // chain above has done nothing for them.
        if (ACTION_MYTERA_PTT.equals(action)) {

            // Reads the capitalised "Keycode" extra; a missing extra gives 0.
            int type = intent.getIntExtra("Keycode",0);

            VPLog.getInstance().logDefault(TAG, "mytera ptt type: " + type);

            // With 0, the lowercase "keycode" extra is only logged and nothing is posted. Example:
            // Keycode absent and keycode=3 gives a log line but no release event.
            if (type == 0) {
                int type2 = intent.getIntExtra("keycode", 0);
                VPLog.getInstance().logDefault(TAG, "mytera ptt type 2: " + type2);

            }
            else if (type == MYTERA_PTT_SHORT_PRESSED || type == MYTERA_PTT_LONG_PRESSED) {

                // Same press handling as the list-based branch, including the shared timestamp.
                pttPressTimestamp = System.currentTimeMillis();

                VPLog.getInstance().logDefault(LOG_TAG, "PTT intent pressed");

                EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.PRESSED));

            }
            else if (type == MYTERA_PTT_RELEASED) {

                pttReleaseTimestamp = System.currentTimeMillis();

                VPLog.getInstance().logDefault(LOG_TAG, "PTT intent released");

                EventBus.getDefault().post(new PTTIntentEvent(PTTIntentEvent.IntentTypes.RELEASED));

            }
        }

        if (ACTION_MYTERA_SWITCH_KNOB.equals(action)){
            // Knob values: 1 posts next (true), 2 posts previous (false), and any other value is
            // ignored.
            int type = intent.getIntExtra("Keycode",0);

            VPLog.getInstance().logDefault(TAG, "mytera knob type: " + type);

            if (type == 0) {
                int type2 = intent.getIntExtra("keycode", 0);
                VPLog.getInstance().logDefault(TAG, "mytera knob type 2: " + type2);

            }else if (type == ACTION_MYTERA_NEXT_CHANNEL){

                EventBus.getDefault().post(new ChangePTTTargetEvent(true));

            }else if (type == ACTION_MYTERA_PREV_CHANNEL){

                EventBus.getDefault().post(new ChangePTTTargetEvent(false));

            }
        }

        if (ACTION_MYTERA_SOS_PAGE.equals(action)){
            // Example: Keycode=2 (long press) goes through sendSosEvent like a short press, and
            // Keycode=3 posts SosAndPageKeyEvent(false).
            int type = intent.getIntExtra("Keycode", 0);

            VPLog.getInstance().logDefault(TAG, "mytera sos type: " + type);

            if (type == 0) {
                int type2 = intent.getIntExtra("keycode", 0);
                VPLog.getInstance().logDefault(TAG, "mytera sos type 2: " + type2);

            }else if (type == ACTION_MYTERA_SOS_PAGE_SHORT_PRESSED ||
                    type == ACTION_MYTERA_SOS_PAGE_LONG_PRESSED){

                sendSosEvent();

            }else if (type == ACTION_MYTERA_SOS_PAGE_RELEASED){

                EventBus.getDefault().post(new SosAndPageKeyEvent(false));

            }
        }

        if (ACTION_MYTERA_REPLAY_BUTTON.equals(action)){
            // Only a short press (1) posts a replay.
            int type = intent.getIntExtra("Keycode",0);

            VPLog.getInstance().logDefault(TAG, "mytera replay type: " + type);

            if (type == 0) {
                int type2 = intent.getIntExtra("keycode", 0);
                VPLog.getInstance().logDefault(TAG, "mytera replay type 2: " + type2);

            }else if (type == ACTION_MYTERA_REPLAY_BUTTON_SHORT_PRESSED){

                EventBus.getDefault().post(new ReplayEvent());

            }
        }
    }



    /**
     * Logs every extra as key, value and class name; both a missing bundle and null values are
     * handled without a lookup on null.
     */
    private void printAllIntentExtras(Intent intent){
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Set<String> keys = bundle.keySet();
        Iterator<String> it = keys.iterator();

        while (it.hasNext()) {
            String key = it.next();
            Object obj = bundle.get(key);
            VPLog.getInstance().logDefault(TAG,  String.format("Intent key:%s value:%s (%s)", key, String.valueOf(obj), obj == null ? "null" : obj.getClass().getName()));
        }
    }

    /**
     * Grid channels get a toast and no event. For any other target, the target id and channel type
     * are written to Remember before the event is posted, so a handler that reads those keys sees
     * the target that was current at the moment of the press.
     */
    private void sendSosEvent() {
        if (GridUtils.isGridChannel(FavoriteModel.getPttTargetChannelType(),FavoriteModel.getPttTargetId())){ //display toast if it is grid channel
            Utils.showToast(VoiceOverApplication.getContext(),"Sorry! Grid channel does not support SOS message");
        }else{
            SosAndPageKeyEvent event = new SosAndPageKeyEvent(true);
            Remember.putInt("current_sos_page_target_id", FavoriteModel.getPttTargetId());
            Remember.putInt("current_sos_target_channel_type", FavoriteModel.getPttTargetChannelType());
            EventBus.getDefault().post(event);
        }

    }

    /**
     * Readable label for logging only; it does not decide routing. FUNC is tested before PTT. The
     * SOS checks list only two actions each, so the Inrico voice.up release, the KEY_EVENT, knob,
     * replay and Mytera actions all log as UNKNOWN even though onReceive handles them.
     */
    public static String getActionName(String action){
        if( ACTION_FUNC_KEY_DOWN.equals(action)){
            return "ACTION_FUNC_KEY_DOWN";
        }else if (ACTION_FUNC_KEY_UP.equals(action)){
            return "ACTION_FUNC_KEY_UP";
        }else if (isEqualPTTButtonPressed(action)){
            return "ACTION_PTT_KEY_DOWN";
        }else if (isEqualPTTButtonReleased(action)){
            return "ACTION_PTT_KEY_UP";
        }else if (ACTION_SOS_KEY_DOWN.equals(action) || BV6000_SOS_KEY_DOWN.equals(action)){
            return "ACTION_SOS_KEY_DOWN";
        }else if (ACTION_SOS_KEY_UP.equals(action) || BV6000_SOS_KEY_UP.equals(action)) {
            return "ACTION_SOS_KEY_UP";
        }else if (isEqualNextChannelReleased(action)) {
            return "ACTION_NEXT_CHANNEL";
        }else if (isEqualPrevChannelReleased(action)){
            return "ACTION_PREV_CHANNEL";
        }else if (ACTION_SPK_KEY_DOWN.equals(action)) {
            return "ACTION_SPK_KEY_DOWN";
        }else if (ACTION_SPK_KEY_UP.equals(action)){
            return "ACTION_SPK_KEY_UP";
        }
        return "UNKNOWN";
    }

    /**
     * List entries match case-insensitively, but the Agold action must match exactly. The package
     * lookup runs on every such broadcast; when the package is missing this returns false, and
     * since the action is in no other list, nothing is posted for it.
     */
    private static boolean isEqualPTTButtonPressed(String action) {
        for (int i=0; i<ACTIONS_PTT_PRESSED.length; i++){
            if (ACTIONS_PTT_PRESSED[i].equalsIgnoreCase(action)){
                return true;
            }
        }

        if (action.equals(AGOLD_PTT_PRESSED)){
            boolean installedPackage = Utils.isPackageInstalled(VoiceOverApplication.getContext(), "android.serialport.sample");
            VPLog.getInstance().logDefault(TAG,"InstalledPackage:"+installedPackage);

            return installedPackage;
        }
        return false;
    }

    /**
     * Each helper below is a linear case-insensitive scan of one list; equalsIgnoreCase returns
     * false for a null action, so none of them matches it.
     */
    private static boolean isEqualPTTButtonReleased(String action){
        for (int i=0; i<ACTIONS_PTT_RELEASED.length; i++){
            if (ACTIONS_PTT_RELEASED[i].equalsIgnoreCase(action)){
                return true;
            }
        }
        return false;
    }

    private static boolean isEqualSOSButtonPressed(String action){
        for (int i=0; i<ACTIONS_SOS_PRESSED.length; i++){
            if (ACTIONS_SOS_PRESSED[i].equalsIgnoreCase(action)){
                return true;
            }
        }
        return false;
    }

    private static boolean isEqualSOSButtonReleased(String action){
        for (int i=0; i<ACTIONS_SOS_RELEASED.length; i++){
            if (ACTIONS_SOS_RELEASED[i].equalsIgnoreCase(action)){
                return true;
            }
        }
        return false;
    }

    private static boolean isEqualPTTTriggered(String action){ //TODO: Check if this is relevant
        for (int i=0; i< ACTIONS_PTT_TRIGGERED.length; i++){
            if (ACTIONS_PTT_TRIGGERED[i].equalsIgnoreCase(action)){
                return true;
            }
        }
        return false;
    }

    private static boolean isEqualNextChannelReleased(String action) {
        for (int i = 0; i < ACTIONS_NEXT_CHANNEL_RELEASED.length; i++) {
            if (ACTIONS_NEXT_CHANNEL_RELEASED[i].equalsIgnoreCase(action)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEqualPrevChannelReleased(String action) {
        for (int i = 0; i < ACTIONS_PREV_CHANNEL_RELEASED.length; i++) {
            if (ACTIONS_PREV_CHANNEL_RELEASED[i].equalsIgnoreCase(action)) {
                return true;
            }
        }
        return false;
    }

    public static IntentFilter generateIntentFilter(){ //TODO: Check if this is relevant
        IntentFilter intentFilter = new IntentFilter();
        // 999 is just below SYSTEM_HIGH_PRIORITY (1000), so for ordered broadcasts this receiver
        // is placed ahead of receivers with lower priority.
        intentFilter.setPriority(999);

        addIntentFilter(intentFilter,ACTIONS_PTT_PRESSED);
        // Registered even though it is not in ACTIONS_PTT_PRESSED; whether it counts as a press is
        // decided per broadcast.
        addIntentFilter(intentFilter,AGOLD_PTT_PRESSED);
        addIntentFilter(intentFilter,ACTIONS_PTT_RELEASED);
        addIntentFilter(intentFilter,ACTIONS_PTT_TRIGGERED);
        addIntentFilter(intentFilter,ACTIONS_SOS_PRESSED);
        addIntentFilter(intentFilter,ACTIONS_SOS_RELEASED);
        addIntentFilter(intentFilter,ACTIONS_NEXT_CHANNEL_RELEASED);
        addIntentFilter(intentFilter,ACTIONS_PREV_CHANNEL_RELEASED);
        // The speaker-down action is registered even though onReceive posts nothing for it.
        addIntentFilter(intentFilter,ACTION_SPK_KEY_UP);
        addIntentFilter(intentFilter,ACTION_SPK_KEY_DOWN);
        addIntentFilter(intentFilter,ACTION_INRICO_REPLAY_BUTTON_1);
        addIntentFilter(intentFilter,ACTION_INRICO_SWITCH_KNOB);
        addIntentFilter(intentFilter,ACTION_MYTERA_SOS_PAGE);
        addIntentFilter(intentFilter,ACTION_MYTERA_PTT);
        addIntentFilter(intentFilter,ACTION_MYTERA_REPLAY_BUTTON);
        addIntentFilter(intentFilter,ACTION_MYTERA_SWITCH_KNOB);
        addIntentFilter(intentFilter,ACTION_FUNC_KEY_DOWN);
        addIntentFilter(intentFilter,ACTION_FUNC_KEY_UP);
        return intentFilter;
    }

    /**
     * Expands a list into one addAction call per entry.
     */
    private static void addIntentFilter(IntentFilter intentFilter, String[] actions){
        for (int i=0; i<actions.length;i++){
            addIntentFilter(intentFilter,actions[i]);
        }
    }

    private static void addIntentFilter(IntentFilter intentFilter, String action){
        intentFilter.addAction(action);
    }

}
