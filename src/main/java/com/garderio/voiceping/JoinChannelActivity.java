/*
 * Joins a public channel with an account derived from this device. It validates that a channel was
 * entered, builds the username as deviceId@channel and the password from the device id plus the
 * MAC address, and starts the unique-id sign-in job. Results come back as SignUpEvent and
 * SignInEvent on the bus. A successful sign-in replaces the task with FavoriteActivity and starts
 * the background service.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garderio.voiceping.event.SignInEvent;
import com.garderio.voiceping.event.SignUpEvent;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.services.VoicePingServices;

import java.util.UUID;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.NotEmpty;

/**
 * Joins a public channel by its number with an account made from this device's id; the account
 * is signed up first when the server does not know it yet.
 */
public class JoinChannelActivity extends BaseActivity {

    private EditText mEtChannel;
    private EditText mEtName;
    /**
     * Validates only the channel field; the name is optional.
     */
    private Form mForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_channel);
        mEtChannel = (EditText) findViewById(R.id.act_join_channel_et_channel);
        mEtName = (EditText) findViewById(R.id.act_join_channel_et_name);
        mForm = new Form(this);
        mForm.addField(Field.using(mEtChannel).validate(NotEmpty.build(this)));
        findViewById(R.id.act_join_channel_btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJoinClicked();
            }
        });
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    private void onJoinClicked() {
        // The keyboard is hidden even when validation then fails.
        Utils.hideSoftKeyboard(this, mEtChannel);
        if (!mForm.isValid()) {
            return;
        }
        String channel = mEtChannel.getText().toString().trim();
        String name = mEtName.getText().toString().trim();
        if (name.isEmpty()) {
            // An empty name becomes a default string that includes a 4-digit hash from Utils.
            name = getString(R.string.join_channel_default_name, Utils.get4DigitHash(this));
        }
        String deviceId = Utils.getUniqueID(this);
        if (deviceId == null || deviceId.isEmpty()) {
            // Fallback id: "R_" plus the first 16 characters of a random UUID. Each attempt on
            // this path therefore builds a different username.
            deviceId = "R_" + UUID.randomUUID().toString().substring(0, 16);
        }
        // For example, device id "abc" and channel "42" give the username "abc@42".
        String username = deviceId + "@" + channel;
        String password = deviceId + Utils.getMacAddress(this);
        // Set before the request. FavoriteActivity clears it once a GetChannelsEvent succeeds.
        UserDataHelper.setFromJoinChannel(true);
        VPLog.getInstance().logDefault("JoinChannel", "Username: <" + username + "> Channel: " + channel + " Name: " + name);
        JobManager.getInstance().uniqueIdSignIn(username, password, username, channel, name);
    }

    public void onEventMainThread(SignInEvent event) {
        Utils.toggleEventPopupNoMsg(this, event, R.string.action_sign_in, new Utils.StatusListener<SignInEvent>() {
            @Override
            public void onSucceed(SignInEvent event) {
                Intent intent = new Intent(JoinChannelActivity.this, FavoriteActivity.class);
                intent.putExtra("action", "afterSignIn");
                // Clearing the task keeps Back from returning to the join screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The service starts after the main screen has been launched.
                startService(new Intent(JoinChannelActivity.this, VoicePingServices.class));
                finish();
            }

            @Override
            public void onFailure(SignInEvent event) {
            }
        });
    }

    public void onEventMainThread(SignUpEvent event) {
        Utils.toggleEventPopupNoMsg(this, event, R.string.action_sign_in, new Utils.StatusListener<SignUpEvent>() {
            @Override
            public void onSucceed(SignUpEvent event) {
            }

            @Override
            public void onFailure(SignUpEvent event) {
                // A failed sign-up shows a toast; a successful sign-up needs no action here, and
                // only sign-in success leaves the screen.
                Utils.showToast(JoinChannelActivity.this, R.string.sign_up_failed);
            }
        });
    }
}
