package com.garderio.voiceping;

import android.content.Intent;
import android.os.Bundle;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.services.VoicePingServices;

/**
 * Launcher. A signed-in user (stored user and token) goes to the favourites screen with the
 * service started; anyone else goes to the sign-in or onboarding screen.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // States left by a killed process would show a favourite as still busy.
        Utils.resetFavoriteModelState(this);

        Intent next;
        if (UserDataHelper.getUser() != null && UserDataHelper.isLoggedIn()) {
            VPLog.getInstance().logDefault(TAG, "Signed in, opening favourites");
            startService(new Intent(this, VoicePingServices.class));
            next = new Intent(this, FavoriteActivity.class);
        } else {
            VPLog.getInstance().logDefault(TAG, "Not signed in");
            next = Utils.getIntentToActivityAfterLogOut(this);
        }
        startActivity(next);
        finish();
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }
}
