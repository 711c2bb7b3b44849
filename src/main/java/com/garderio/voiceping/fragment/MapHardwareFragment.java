/*
 * Lets the user choose which hardware key triggers push-to-talk and which switches to the next
 * channel, and pairs or unpairs a Flic button and a Seecode device. The key mappings are stored in
 * UserDataHelper. reloadUI reads them and sets the labels and the mIsMapped flags, which the two
 * toggle buttons use to choose between clearing a key and listening for one. While listening,
 * isListenEvent and mCurrentListeningButton are set and the other mapping button is disabled; the
 * next OnKeyEvent stores the key, ends the capture and reloads the UI. The fragment registers on
 * the EventBus in onAttach and unregisters in onDetach, and Seecode state comes back through
 * ButtonUpdateEvent.
 */
package com.garderio.voiceping.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garderio.voiceping.Constants;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.event.BluetoothLeEvent;
import com.garderio.voiceping.event.ButtonUpdateEvent;
import com.garderio.voiceping.event.OnKeyEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.services.BluetoothLeService;

import de.greenrobot.event.EventBus;

import io.flic.lib.FlicAppNotInstalledException;
import io.flic.lib.FlicButton;
import io.flic.lib.FlicManager;
import io.flic.lib.FlicManagerInitializedCallback;

public class MapHardwareFragment extends Fragment {

    private static final String TAG = MapHardwareFragment.class.getSimpleName();

    @InjectView(R.id.fm_map_hardware_ll)
    LinearLayout mLlMapHardWare;
    @InjectView(R.id.fm_map_hardware_tv_map_ptt_description)
    TextView mTVMapPTTDescription;
    @InjectView(R.id.fm_map_hardware_tv_map_next_channel_description)
    TextView mTVMapNextChannelDescrition;

    @InjectView(R.id.fm_map_hardware_btn_map_ptt)
    Button mBtnMapPTT;
    @InjectView(R.id.fm_map_hardware_btn_map_next_channel)
    Button mBtnMapNextChannel;

    @InjectView(R.id.button_flic_mapping)
    Button mBtnMapFlic;

    @InjectView(R.id.button_seecode_mapping)
    Button mBtnMapSeecode;

    @InjectView(R.id.tv_flic_button_description)
    TextView mTvFlicButtonDescription;

    @InjectView(R.id.tv_flic_learn_more)
    TextView mTvFlicLearnMore;

    /**
     * These mirror whether a key is stored for each action. reloadUI sets them, and the click
     * listeners flip them before acting.
     */
    boolean mIsMappedPTT = false;
    boolean mIsMappedNextChannel = false;
    /**
     * Holds the action that the next key press is captured for: one of the LISTENING_BUTTON_*
     * values, and NONE when no capture is pending.
     */
    int mCurrentListeningButton = 0;
    private static final int LISTENING_BUTTON_NONE = 0;
    private static final int LISTENING_BUTTON_PTT = 1;
    private static final int LISTENING_BUTTON_NEXT_CHANNEL = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_map_hardware, container , false);
        // Injection must come before initTextAndListeners, which reads the bound fields straight
        // away.
        ButterKnife.inject(this, v);
        initTextAndListeners();
        return v;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Completes the grab started by initiateGrabButton in onFlicMappingClicked. The request
        // code, result code and data are passed unchanged to completeGrabButton once the manager
        // is ready.
        FlicManager.getInstance(getActivity(), new FlicManagerInitializedCallback() {
            @Override
            public void onInitialized(FlicManager manager) {
                FlicButton button = manager.completeGrabButton(requestCode, resultCode, data);
                if (button != null) {
                    button.registerListenForBroadcast(19);
                    // The pairing flag and the name are stored so that initTextAndListeners can
                    // show the paired button's name the next time the view is created.
                    UserDataHelper.setFlicPaired(true);
                    UserDataHelper.setFlicName(button.getName());
                    mBtnMapFlic.setText(button.getName());
                    Toast.makeText(getActivity(), "Grabbed a button", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Did not grab any button", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initTextAndListeners(){
        // reloadUI runs first so that both mIsMapped flags match the stored keys before any click
        // reaches the listeners below.
        reloadUI();

        mBtnMapPTT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, with PTT stored as 24, reloadUI set mIsMappedPTT to true, so this
                // tap clears the key; with nothing stored, the tap starts listening instead.
                if(mIsMappedPTT){
                    mIsMappedPTT = false;
                    onClearPTTClick();
                }else{
                    mIsMappedPTT = true;
                    onMapPTTClick();
                }

            }
        });

        mBtnMapNextChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsMappedNextChannel){
                    mIsMappedNextChannel = false;
                    onClearNextChannelClick();
                }else{
                    mIsMappedNextChannel = true;
                    onMapNextChannelClick();
                }
            }
        });

        // The Flic button text depends on the Flic app being installed. Without the app, the
        // button is shown in gray, but a click still reaches onFlicMappingClicked, which catches
        // FlicAppNotInstalledException.
        if (Utils.isPackageInstalled(getActivity(), "io.flic.app")) {
            mBtnMapFlic.setTextColor(getResources().getColor(R.color.black));
            if(UserDataHelper.isFlicPaired()) {
                mBtnMapFlic.setText(UserDataHelper.getFlicName());
                mTvFlicButtonDescription.setText(getString(R.string.tap_to_clear_existing_flic));
            } else {
                mBtnMapFlic.setText(getString(R.string.grab_a_flic));
            }
        } else {
            mBtnMapFlic.setText(getString(R.string.flic_not_available));
            mBtnMapFlic.setTextColor(getResources().getColor(R.color.gray_edward));
        }

        // The Seecode button text also acts as state: onSeecodeMappingClicked checks it for
        // "Unpair" to decide whether to unpair.
        if (UserDataHelper.isSeecodePaired()) {
            String seecodeBtnText = "Unpair " + UserDataHelper.getSeecodeName();
            mBtnMapSeecode.setText(seecodeBtnText);
        } else {
            mBtnMapSeecode.setText(getString(R.string.scan_seecode));
        }

    }

    public void onMapPTTClick() {
        mTVMapPTTDescription.setText(R.string.choose_ptt_button_listening_state);
        mBtnMapPTT.setText(getString(R.string.waiting));
        // Setting this flag makes onEvent take the next key press. Disabling the next-channel
        // button stops two captures from running at once.
        isListenEvent = true;
        mBtnMapNextChannel.setEnabled(false);
        mCurrentListeningButton = LISTENING_BUTTON_PTT;
    }

    public void onClearPTTClick() {
        // KEYCODE_NOT_ASSIGNED marks the action as unmapped. reloadUI then shows the "choose" text.
        UserDataHelper.setKeyMapHardware_PTT(Constants.KEYCODE_NOT_ASSIGNED);
        // A second tap while waiting lands here, because the first tap already set mIsMappedPTT,
        // so this path also cancels a pending capture and re-enables the other button.
        isListenEvent = false;
        mBtnMapNextChannel.setEnabled(true);
        mCurrentListeningButton = LISTENING_BUTTON_NONE;
        reloadUI();
    }

    public void onMapNextChannelClick() {
        mTVMapNextChannelDescrition.setText(R.string.choose_change_channel_button_listening_state);
        mBtnMapNextChannel.setText(R.string.waiting);
        isListenEvent = true;
        mBtnMapPTT.setEnabled(false);
        mCurrentListeningButton = LISTENING_BUTTON_NEXT_CHANNEL;
    }

    public void onClearNextChannelClick() {
        // This mirrors onClearPTTClick for the next-channel action, which also cancels a pending
        // next-channel capture.
        UserDataHelper.setKeyMapHardware_NextChannel(Constants.KEYCODE_NOT_ASSIGNED);
        isListenEvent = false;
        mBtnMapPTT.setEnabled(true);
        mCurrentListeningButton = LISTENING_BUTTON_NONE;
        reloadUI();
    }

    @OnClick(R.id.button_flic_mapping)
    public void onFlicMappingClicked() {
        try {
            FlicManager.getInstance(getActivity(), new FlicManagerInitializedCallback() {
                @Override
                public void onInitialized(FlicManager manager) {
                    Utils.resetFlic();
                    // The grab starts only after the manager has initialized; its result comes
                    // back through onActivityResult.
                    manager.initiateGrabButton(getActivity());
                }
            });
        } catch (FlicAppNotInstalledException err) {
            Utils.showToast(getActivity(), "Sorry! Something wrong on grabbing the Flic");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @OnClick(R.id.button_seecode_mapping)
    public void onSeecodeMappingClicked() {
        // On devices below API 26, this shows a toast and changes nothing.
        if (Build.VERSION.SDK_INT < 26) {
            Utils.showToast(getActivity(), "Sorry! Seecode is currently supported for Oreo and above");
            return;
        }

        // The choice depends on the button label. A label containing "Unpair" or "DISCONNECTED"
        // posts BluetoothLeEvent(false) and restores the scan text. A label containing "Pair to
        // Seecode" asks for location permission. Any other label does nothing.
        if (mBtnMapSeecode.getText().toString().contains("Unpair") ||
                mBtnMapSeecode.getText().toString().contains("DISCONNECTED")) {
            mBtnMapSeecode.setText(getString(R.string.scan_seecode));
            VPLog.getInstance().logDefault("seecode", "unpairing seecode");
            EventBus.getDefault().post(new BluetoothLeEvent(false));

        } else if (mBtnMapSeecode.getText().toString().contains("Pair to Seecode")) {
            // Request code 1 is the value that onRequestPermissionsResult checks for.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1) {
            // grantResults[0] belongs to ACCESS_COARSE_LOCATION, the first permission in the
            // request; only that result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), BluetoothLeService.class);
                // If BluetoothLeService is not running it is started; if it is already running, it
                // is told to start Seecode through BluetoothLeEvent(true).
                if (!VoiceOverApplication.isMyServiceRunning(BluetoothLeService.class, getActivity())) {
                    VPLog.getInstance().logDefault(TAG, "seecode: restarting bleservice");
                    Utils.safelyStartService(getActivity(), intent);
                } else {
                    VPLog.getInstance().logDefault(TAG, "seecode: bleservice already running");
                    EventBus.getDefault().post(new BluetoothLeEvent(true));
                }
            } else {
                Utils.showToast(getActivity(), "Sorry! Seecode usage requires Location permission.");
            }
        }
    }

    @OnClick(R.id.tv_flic_learn_more)
    public void onFlicLearnMoreClicked() {
        Utils.openbrowser(getString(R.string.url_flic_site), getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach means the event methods receive events
        // only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This runs on the main thread, so it may set the button text. That text then decides the
     * branch taken on the next Seecode click.
     */
    public void onEventMainThread(ButtonUpdateEvent event) {
        VPLog.getInstance().logDefault("seecode", "receive buttonupdateevnet: " + event.getButtonText());
        mBtnMapSeecode.setText(event.getButtonText());
    }

    boolean isListenEvent = false;
    /**
     * Handles a key press only while a capture is pending, and ignores it otherwise. For example,
     * with PTT listening and next channel stored as 25, pressing 25 clears the next-channel key
     * and stores 25 for PTT; reloadUI then shows next channel as unmapped.
     */
    public void onEvent(OnKeyEvent e)
    {
        if(isListenEvent){
            int keycode = e.getKeycode();

            //user may map a button shared between PTT & NextChannel
            //      clear this button to ensure correct mapping
            if(mCurrentListeningButton == LISTENING_BUTTON_PTT){
                int keycodeNextChannel = UserDataHelper.getKeyMapHardware_NextChannel();
                if(keycode == keycodeNextChannel){
                    UserDataHelper.setKeyMapHardware_NextChannel(Constants.KEYCODE_NOT_ASSIGNED);
                }
            }else if(mCurrentListeningButton == LISTENING_BUTTON_NEXT_CHANNEL){
                int keycodePTT = UserDataHelper.getKeyMapHardware_PTT();
                if(keycode == keycodePTT){
                    UserDataHelper.setKeyMapHardware_PTT(Constants.KEYCODE_NOT_ASSIGNED);
                }
            }

            // Chromebook builds use a fixed key setup
            if(VoiceOverApplication.getBooleanResource(R.bool.is_for_chromebook)){
                // On these builds the pressed key is not stored; both actions always get the grave
                // and tab keys.
                UserDataHelper.setKeyMapHardware_PTT(KeyEvent.KEYCODE_GRAVE);
                UserDataHelper.setKeyMapHardware_NextChannel(KeyEvent.KEYCODE_TAB);
            }
            else if(keycode == 25) {
                if (mCurrentListeningButton == LISTENING_BUTTON_PTT) {
                    UserDataHelper.setKeyMapHardware_PTT(keycode);
                } else if (mCurrentListeningButton == LISTENING_BUTTON_NEXT_CHANNEL) {
                    UserDataHelper.setKeyMapHardware_NextChannel(keycode);
                }
            }
            else if(keycode == 24){
                if (mCurrentListeningButton == LISTENING_BUTTON_PTT) {
                    UserDataHelper.setKeyMapHardware_PTT(keycode);
                } else if (mCurrentListeningButton == LISTENING_BUTTON_NEXT_CHANNEL) {
                    UserDataHelper.setKeyMapHardware_NextChannel(keycode);
                }
            }
            else {
                // Any other key code is stored unchanged, and reloadUI labels it as a custom
                // button.
                if (mCurrentListeningButton == LISTENING_BUTTON_PTT) {
                    UserDataHelper.setKeyMapHardware_PTT(keycode);
                } else if (mCurrentListeningButton == LISTENING_BUTTON_NEXT_CHANNEL) {
                    UserDataHelper.setKeyMapHardware_NextChannel(keycode);
                }
            }

            //re-enable button
            if(mCurrentListeningButton == LISTENING_BUTTON_PTT && !mBtnMapNextChannel.isEnabled()){
                mBtnMapNextChannel.setEnabled(true);
            }else if(mCurrentListeningButton == LISTENING_BUTTON_NEXT_CHANNEL && !mBtnMapPTT.isEnabled()){
                mBtnMapPTT.setEnabled(true);
            }
            // Clearing both capture fields before reloadUI ensures that only one key press is
            // consumed per capture.
            isListenEvent = false;
            mCurrentListeningButton = LISTENING_BUTTON_NONE;
            reloadUI();
        }
    }

    /**
     * Reports whether a key capture is pending.
     */
    public boolean isListenEvent() {
        return isListenEvent;
    }

    /**
     * Rebuilds both labels from the stored key codes. A stored -1 shows the "choose" texts and
     * sets the flag to false; 24 adds the volume-up label, 25 the volume-down label, and any other
     * code the custom-button label. Each mapped case also shows the clear text and sets the flag
     * to true. For example, a stored PTT value of 25 gives the description "ptt_button
     * volume_down" and the clear_ptt button text.
     */
    private void reloadUI()
    {
        int keycodePTT = UserDataHelper.getKeyMapHardware_PTT();
        String titlePTT = getString(R.string.ptt_button)+ " ";
        switch (keycodePTT)
        {
            case -1:
                mTVMapPTTDescription.setText(R.string.choose_ptt_button_description);
                mBtnMapPTT.setText(getString(R.string.choose_button_ptt));
                mIsMappedPTT = false;
                break;
            case 24:
                titlePTT += getString(R.string.volume_up);
                mTVMapPTTDescription.setText(titlePTT);
                mBtnMapPTT.setText(getString(R.string.clear_ptt));
                mIsMappedPTT = true;
                break;
            case 25:
                titlePTT += getString(R.string.volume_down);
                mTVMapPTTDescription.setText(titlePTT);
                mBtnMapPTT.setText(getString(R.string.clear_ptt));
                mIsMappedPTT = true;
                break;
            default:
                titlePTT += getString(R.string.custom_button);
                mTVMapPTTDescription.setText(titlePTT);
                mBtnMapPTT.setText(getString(R.string.clear_ptt));
                mIsMappedPTT = true;
                break;
        }
        int keycodeNextChannel = UserDataHelper.getKeyMapHardware_NextChannel();
        String titleNextChannel = getString(R.string.next_channel_button) + " ";
        switch (keycodeNextChannel)
        {
            case -1:
                mBtnMapNextChannel.setText(R.string.choose_button_next);
                mTVMapNextChannelDescrition.setText(R.string.choose_change_channel_button_description);
                mIsMappedNextChannel = false;
                break;
            case 24:
                titleNextChannel += getString(R.string.volume_up);
                mBtnMapNextChannel.setText(R.string.clear_next);
                mTVMapNextChannelDescrition.setText(titleNextChannel);
                mIsMappedNextChannel = true;
                break;
            case 25:
                titleNextChannel += getString(R.string.volume_down);
                mBtnMapNextChannel.setText(R.string.clear_next);
                mTVMapNextChannelDescrition.setText(titleNextChannel);
                mIsMappedNextChannel = true;
                break;
            default:
                titleNextChannel += getString(R.string.custom_button);
                mBtnMapNextChannel.setText(R.string.clear_next);
                mTVMapNextChannelDescrition.setText(titleNextChannel);
                mIsMappedNextChannel = true;
                break;
        }
    }

}
