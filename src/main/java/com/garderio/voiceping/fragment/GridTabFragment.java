/*
 * Shows the GRID tab: one of three panels chosen from provisioning and add-on install state, a
 * dial pad that types into a number field, and an add button that opens a group or private
 * conversation. Views are bound in onCreateView; each onStart refreshes the panels before
 * registering with the default EventBus, and onStop unregisters, so the onEventMainThread handlers
 * update the screen only between start and stop. Requesting activation shows a wait dialog that
 * the activation event or onDestroy closes. One Toast field is reused so each new message cancels
 * the one before it.
 */
package com.garderio.voiceping.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.garderio.voiceping.ContactActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.grid.GridDataManager;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.grid.event.GridActivationEvent;
import com.garderio.voiceping.grid.event.GridAuthEvent;
import com.garderio.voiceping.grid.event.GridTalkgroupEvent;
import com.garderio.voiceping.grid.event.GridUserInfoEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;

import de.greenrobot.event.EventBus;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Must be hosted by ContactActivity for the install button to work; other hosts reach the error
 * toast in installDig.
 */
public class GridTabFragment extends Fragment {

    private static final String TAG = GridTabFragment.class.getSimpleName();

    /**
     * The injected fields are filled by ButterKnife.inject in onCreateView and are package-private
     * so the injector can assign them.
     */
    @InjectView(R.id.container_not_provisioned)
    LinearLayout containerNotProvisioned;
    @InjectView(R.id.container_app_not_installed)
    LinearLayout mContainerAppNotInstalled;
    @InjectView(R.id.container_provisioned)
    LinearLayout containerProvisioned;
    @InjectView(R.id.text_grid_id)
    TextView textGridId;
    @InjectView(R.id.text_login_status)
    TextView textLoginStatus;
    @InjectView(R.id.edit_number)
    EditText editNumber;
    @InjectView(R.id.root)
    LinearLayout root;
    @InjectView(R.id.view_spacer_top)
    View spacerTop;
    @InjectView(R.id.view_spacer_bottom)
    View spacerBottom;
    @InjectView(R.id.root_scroller)
    ScrollView rootScroller;
    /**
     * Created on first use and reused, so repeated activation requests show the same dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the last toast shown, so showToast can cancel it.
     */
    private Toast mToast;

    /**
     * Takes no arguments and sets none; all state is read later from GridUtils and UserDataHelper.
     */
    public static GridTabFragment newInstance() {
        GridTabFragment gridTabFragment = new GridTabFragment();

        return gridTabFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_grid_tab, container, false);
        // Binding happens before the view is returned because onViewCreated and onStart read the
        // injected fields right after.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Spacers are only shown when the content fits without scrolling
        boolean isScrollable = rootScroller.getHeight() < root.getHeight() + rootScroller.getPaddingTop() + rootScroller.getPaddingBottom();
        LogUtils.LOGV(TAG, "isScrollable:" + isScrollable);
        spacerBottom.setVisibility(isScrollable ? View.GONE : View.VISIBLE);
        // The top spacer copies the bottom one, so the two are always shown or hidden together.
        spacerTop.setVisibility(spacerBottom.getVisibility());
    }

    /**
     * The keyboard is closed only when the input method is active for editNumber; other fields are
     * left alone.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(editNumber)) {
            imm.hideSoftInputFromWindow(editNumber.getWindowToken(), 0);
        }
    }


    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();
        // Panels are refreshed from stored state first, since events that arrived while stopped
        // were not delivered.
        showAppropriateView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register call in onStart, so the fragment is registered once per started
        // period.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // An activation result that came while the screen was stopped was not delivered, so the
        // wait dialog is closed here rather than left on a window that is going away.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Provisioned and installed shows the provisioned panel with id and login status; provisioned
     * but not installed shows the install panel; not provisioned shows the not-provisioned panel
     * whether or not the add-on is installed.
     */
    private void showAppropriateView() {
        if (GridUtils.isGridProvisioned() && GridUtils.isGridConnectInstalled()) {
            containerNotProvisioned.setVisibility(View.GONE);
            mContainerAppNotInstalled.setVisibility(View.GONE);
            containerProvisioned.setVisibility(View.VISIBLE);
            showOrHideGridId(UserDataHelper.getGridUserId());
            // Initial login status comes from the stored sign-in flag; GridAuthEvent later
            // overwrites it with the same wording.
            textLoginStatus.setText(String.format("GRID login status: %s", UserDataHelper.isGridSignedIn()
                    ? "SUCCESS"
                    : "FAILED"));
        } else if (GridUtils.isGridProvisioned() && !GridUtils.isGridConnectInstalled()) {
            containerNotProvisioned.setVisibility(View.GONE);
            containerProvisioned.setVisibility(View.GONE);
            mContainerAppNotInstalled.setVisibility(View.VISIBLE);
        } else {
            containerNotProvisioned.setVisibility(View.VISIBLE);
            containerProvisioned.setVisibility(View.GONE);
            mContainerAppNotInstalled.setVisibility(View.GONE);
        }
    }

    private void showOrHideGridId(String gridId) {
        // A null or empty id hides the line rather than showing the format string with a blank id.
        if (gridId == null || gridId.isEmpty()) {
            textGridId.setVisibility(View.GONE);
        } else {
            textGridId.setText(String.format(getString(R.string.grid_your_id), gridId));
            textGridId.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_request_activation)
    public void onRequestActivation() {
        showToast("Request Activation");
        // The activation job is queued first; its result comes back as a GridActivationEvent.
        JobManager.getInstance().gridActivation();

        // The dialog is dismissed by the GridActivationEvent handler, or when the screen is destroyed.
        showProgressDialog();

    }

    @OnClick(R.id.btn_download_add_on_app)
    public void installDig() {
        // getActivity may be null or not a ContactActivity; the resulting NullPointerException or
        // ClassCastException is caught here and turned into a toast.
        try {
            ContactActivity contactActivity = (ContactActivity) getActivity();
            contactActivity.installDig();
        } catch (RuntimeException e) {
            e.printStackTrace();
            showToast("Install failed. Please try again!");
        }
    }

    @OnFocusChange(R.id.edit_number)
    public void onEditNumberFocusChange() {
        // Closing the keyboard on both focus and click keeps input on the on-screen dial pad.
        hideKeyboard();
    }

    @OnClick(R.id.edit_number)
    public void onEditNumberClick() {
        hideKeyboard();
    }

    @OnClick(R.id.image_backspace)
    public void onBackspace() {
        // KEYCODE_DEL makes the field delete the character before the cursor.
        onKeyPressed(KeyEvent.KEYCODE_DEL);
    }

    @OnClick(R.id.key_one)
    public void onKeyOne() {
        onKeyPressed(KeyEvent.KEYCODE_1);
    }

    @OnClick(R.id.key_two)
    public void onKeyTwo() {
        onKeyPressed(KeyEvent.KEYCODE_2);
    }

    @OnClick(R.id.key_three)
    public void onKeyThree() {
        onKeyPressed(KeyEvent.KEYCODE_3);
    }

    @OnClick(R.id.key_four)
    public void onKeyFour() {
        onKeyPressed(KeyEvent.KEYCODE_4);
    }

    @OnClick(R.id.key_five)
    public void onKeyFive() {
        onKeyPressed(KeyEvent.KEYCODE_5);
    }

    @OnClick(R.id.key_six)
    public void onKeySix() {
        onKeyPressed(KeyEvent.KEYCODE_6);
    }

    @OnClick(R.id.key_seven)
    public void onKeySeven() {
        onKeyPressed(KeyEvent.KEYCODE_7);
    }

    @OnClick(R.id.key_eight)
    public void onKeyEight() {
        onKeyPressed(KeyEvent.KEYCODE_8);
    }

    @OnClick(R.id.key_nine)
    public void onKeyNine() {
        onKeyPressed(KeyEvent.KEYCODE_9);
    }

    @OnClick(R.id.key_bottom_left)
    public void onKeyStar() {
        onKeyPressed(KeyEvent.KEYCODE_STAR);
    }

    @OnClick(R.id.key_zero)
    public void onKeyZero() {
        onKeyPressed(KeyEvent.KEYCODE_0);
    }

    @OnClick(R.id.key_bottom_right)
    public void onKeyPound() {
        onKeyPressed(KeyEvent.KEYCODE_POUND);
    }

    // Feeds a key press from the on-screen dial pad into the number field
    private void onKeyPressed(int keyCode) {
        // Only a down event is sent; the field's key handling inserts the key's character at the
        // cursor or, for delete, removes one.
        editNumber.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @OnClick(R.id.btn_add)
    public void onAddButtonClicked() {
        String gridId = editNumber.getText().toString();

        // The empty check runs first so an empty field gets its own message instead of "Invalid
        // number!".
        if (gridId.isEmpty()) {
            showToast("Number cannot be empty!");
            return;
        }

        if (!GridUtils.isValidAddress(gridId)) {
            showToast("Invalid number!");
            return;
        }

        // Channel ids join a talkgroup: the channel is looked up, a join intent is broadcast, the
        // group screen opens, and a join notification is sent.
        if (GridUtils.isGridChannel(gridId)) {
            String title;
            VPLog.getInstance().logDefault(TAG, "Joining " + gridId);
            Channel channel = GridDataManager.getInstance().getChannelFromGridId(gridId, true);
            getContext().sendBroadcast(GridIntentFactory.getJoinTalkgroupIntent(gridId));
            // Falls back to the grid id as screen title when the channel has no name.
            if (channel.getName() == null)
                title = channel.getGridId();
            else
                title = channel.getName();
            goToMessageActivity(ChannelType.Group_type.getType(), channel.getId(), title, "");
            GridUtils.sendJoinGroupNotification(getContext(), gridId);
        }
        else {
            // Converted to the full form before the self-call check, so a short form of the user's
            // own id is also caught.
            gridId = GridUtils.getFullGridId(gridId);
            if (gridId.equals(UserDataHelper.getGridUserId())) {
                showToast("Unable to self call!");
            } else {
                // The user's full name is the title, with the grid id as fallback; the avatar URL
                // is passed to the conversation screen.
                User user = GridDataManager.getInstance().getUserFromGridId(gridId, true);
                String userTitle;
                if (user.getFullName() == null) {
                    userTitle = user.getGridId();
                } else {
                    userTitle = user.getFullName();
                }
                goToMessageActivity(ChannelType.Private_type.getType(), user.getId(), userTitle, user.getAvatar_url());
            }
        }
    }

    private void handleDigVersioning() {
        String digVersioningDoc = "https://docs.google.com/document/d/DOCUMENT_ID";
        // Downloads a remote text file; a null response skips all logging.
        Response response = JobManager.getInstance().downloadTextFile(digVersioningDoc, "digv");

        if (response != null) {
            VPLog.getInstance().logDefault(TAG, "Response code: " + response.getStatus());

            if (response.getStatus() != 404) {
                // Any status except 404 has its body read as bytes and decoded with the platform
                // default charset, which assumes the body is a TypedByteArray.
                String content = new String(((TypedByteArray) response.getBody()).getBytes());
                VPLog.getInstance().logDefault(TAG, "file content: " + content);
            }
        }
    }

    private void showToast(String message) {
        // Cancelling first makes a new message replace the current one instead of queueing behind
        // it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void onEventMainThread(GridUserInfoEvent event) {
        // Updates only the id line, not which panel is visible.
        showOrHideGridId(event.getGridId());
    }

    public void onEventMainThread(GridAuthEvent event) {
        textLoginStatus.setText(String.format("GRID login status: %s", event.isSignedIn()
                ? "SUCCESS"
                : "FAILED"));
    }

    public void onEventMainThread(GridTalkgroupEvent event) {
        Log.d(TAG, "event received, type: " + event.getType());

        // Only type 4000 shows a toast; every other type is just logged.
        if (event.getType() == 4000) {
            showToast(event.getAddress() + " joined");
        }
    }

    public void onEventMainThread(GridActivationEvent event) {
        // Refreshes panels and closes the wait dialog before deciding whether to open the
        // marketing site in a browser.
        showAppropriateView();
        dismissProgressDialog();
        if (!event.isProvisioned()) {
            Utils.openbrowser(getString(R.string.url_gridconnect_marketing_site), getActivity());
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // Built with the context available at first use; later calls only show it again.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Please wait...");
        }

        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing if no dialog was ever shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void goToMessageActivity(int channelType, int channelId, String channelName, String urlImage) {
        // Utils takes the channel id before the channel type, the reverse of this method's
        // parameter order.
        Utils.goToFocusScreen(getActivity(), channelId, channelType, channelName, urlImage);
    }
}
