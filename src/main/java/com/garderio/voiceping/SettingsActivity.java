/*
 * Settings screen that keeps one fragment in the window's content view: SettingsFragment first,
 * then the account, password or hardware mapping screen swapped in by the go-to methods, each
 * undone with back. goToProfile opens ProfileActivity for the signed-in user, and isValidKeycode
 * tells the hardware mapping which keys it may take.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.garderio.voiceping.fragment.ChangePasswordFragment;
import com.garderio.voiceping.fragment.MapHardwareFragment;
import com.garderio.voiceping.fragment.SettingAccountFragment;
import com.garderio.voiceping.fragment.SettingsFragment;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;

/**
 * Hosts the settings fragments in the content view; each sub-screen goes on the back stack.
 * The extra action "changeAvatar" opens the user's own profile.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the stack, and
        // the changeAvatar action would otherwise open the profile again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SettingsFragment.newInstance()).commit();
            // The profile opens on top of the settings, so leaving it returns to SettingsFragment.
            if ("changeAvatar".equals(getIntent().getStringExtra("action"))) {
                goToProfile();
            }
        }
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected boolean isConnectService() {
        return true;
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    public void goToSettingAccount() {
        show(SettingAccountFragment.newInstance());
    }

    public void goToChangePassword() {
        show(ChangePasswordFragment.newInstance());
    }

    public void gotoMapHardware() {
        show(new MapHardwareFragment());
    }

    public void goToProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // The private type and the signed-in id make ProfileActivity take its own-profile path,
        // with editing and the avatar picker.
        intent.putExtra("extra_chat_type", ChannelType.Private_type.getType());
        intent.putExtra("extra_id", UserDataHelper.getUserId());
        startActivity(intent);
    }

    /**
     * Keys the hardware mapping may capture; navigation and system keys stay with the system.
     */
    public boolean isValidKeycode(int keyCode) {
        // For example KEYCODE_VOLUME_UP returns true, while KEYCODE_BACK returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_APP_SWITCH:
                return false;
            default:
                return true;
        }
    }
}
