/*
 * Shows the signed-in account's username, network (group) name and password, with buttons to
 * change the password or sign out. Values come from UserDataHelper when the view is created. The
 * sign-out button is hidden when the show_sign_out resource is false. Sign-out asks for
 * confirmation in a dialog before calling Utils.logout.
 */
package com.garderio.voiceping.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garderio.voiceping.R;
import com.garderio.voiceping.SettingsActivity;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.UserDataHelper;

public class SettingAccountFragment extends Fragment {

    @InjectView(R.id.username)
    TextView username;
    @InjectView(R.id.network)
    TextView network;
    @InjectView(R.id.password)
    TextView password;
    @InjectView(R.id.logOut)
    TextView logOut;
    @InjectView(R.id.changePassword)
    TextView changePassword;


    private static final String TAG = SettingAccountFragment.class.getSimpleName();

    public SettingAccountFragment() {

    }

    public static SettingAccountFragment newInstance() {
        return new SettingAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_account, container, false);
        ButterKnife.inject(this, v);
        // The username is filled only when a user is stored; otherwise the layout's own text
        // stays.
        if (UserDataHelper.getUser() != null)
            username.setText(UserDataHelper.getUser().getUsername());


        network.setText(UserDataHelper.getGroup().getName());

        password.setText(UserDataHelper.getPWD());

        if ("us".equalsIgnoreCase("vplite")
                || "us".equalsIgnoreCase("us")) {
            network.setText("US"); // Show spelt out form
        } else {
            network.setText(UserDataHelper.getGroup().getName());
        }


        network.setText(UserDataHelper.getGroup().getName());

        password.setText(UserDataHelper.getPWD());

        //Toggle sign out button

        if(!VoiceOverApplication.getBooleanResource(R.bool.show_sign_out))
            logOut.setVisibility(View.GONE);

        return v;
    }

    @OnClick(R.id.changePassword)
    public void gotoChangePasswordScreen() {
        // The cast needs the host to be a SettingsActivity; any other host throws
        // ClassCastException on click.
        SettingsActivity activity = (SettingsActivity) getActivity();
        activity.goToChangePassword();
    }


    @OnClick(R.id.logOut)
    public void loggingOut()

    {

        // Logout runs only on the positive button; both buttons dismiss the dialog first.
        Utils.showDialog(getActivity(), R.string.sign_out_confirmation_title, R.string.sign_out_confirmation_message, R.string.yes, R.string.cancel, new Utils.VPDialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.logout(getActivity());

            }
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


}
