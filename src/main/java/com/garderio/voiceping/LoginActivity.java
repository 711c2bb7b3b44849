/*
 * Shows the login form, sends the entered credentials to JobManager for sign-in and reacts to the
 * resulting SignInEvent. onCreate forwards straight to FavoriteActivity when a user is already
 * logged in. Otherwise it binds views, fills in stored credentials, hides the advanced server
 * fields and may sign in at once with credentials passed in the launching intent. attemptLogin,
 * reached from the button or the keyboard's Done action, derives the email, dashboard and group
 * and starts sign-in. It also drives a press counter that reveals the hidden fields.
 * onEventMainThread then opens FavoriteActivity and starts VoicePingServices on success, or clears
 * the password on failure.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.SignInEvent;
import com.garderio.voiceping.helper.LoginCredentialsHelper;
import com.garderio.voiceping.helper.NotificationHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Group;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.services.VoicePingServices;
import com.garderio.voiceping.vp.S3Processor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.NotEmpty;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    @InjectView(R.id.layer_email_login_form)
    LinearLayout mEmailLoginForm;
    @InjectView(R.id.email_sign_in_button)
    Button mEmailSignInButton;
    @InjectView(R.id.et_user_name)
    EditText mEtUserName;
    @InjectView(R.id.et_password)
    EditText mEtPassword;
    @InjectView(R.id.tv_dashboard_router_address)
    @Optional
    TextView mTvDashboardRouterAddress;
    @InjectView(R.id.et_dashboard_url)
    @Optional
    EditText mEtDashboardUrl;
    @InjectView(R.id.custom_router)
    @Optional
    AutoCompleteTextView mActvCustomRouter;
    @InjectView(R.id.actv_failover_router)
    @Optional
    AutoCompleteTextView mActvFailoverUrl;
    @InjectView(R.id.actv_s3_custom)
    @Optional
    AutoCompleteTextView mActvS3Custom;
    @InjectView(R.id.fm_setting_rl_ping_tolerance_interval)
    @Optional
    RelativeLayout mRlPingTolerance;
    @InjectView(R.id.setting_spn_ping_tolerance_interval)
    @Optional
    Spinner mSpinnerPingTolerance;
    private ArrayAdapter<String> mAdapterPingToleranceInterval;

    /**
     * Holds NotEmpty validators for the user name and the password; it is built in onCreate and
     * checked by attemptLogin.
     */
    private Form mForm;

    /**
     * Counts sign-in presses while manual router login is enabled. It is static, so it outlives a
     * single activity instance, and it is reset to zero only in onCreate's not-logged-in branch.
     */
    public static int mLoginPressCounter = 0;
    /**
     * This is the backing list for the ping tolerance spinner. It is created on the tenth empty
     * press, and the spinner's listener reads it to turn a position into an integer.
     */
    private List<String> mListPingToleranceInterval;

    @Override
    protected boolean hasBack() {
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-in user never sees this screen: the activity forwards to FavoriteActivity and
        // finishes without setting a layout, so in that case no view field is bound.
        if (UserDataHelper.isLoggedIn()) {
            Intent intent = new Intent(this, FavoriteActivity.class);
            startActivity(intent);
            finish();
        } else {
            mLoginPressCounter = 0;
            // The layout must be set before ButterKnife.inject, because inject looks the views up
            // in it.
            setContentView(R.layout.activity_login);
            ButterKnife.inject(this);

            mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Only the Done action starts login; returning false for any other action lets
                    // the default editor handling run.
                    if (id == EditorInfo.IME_ACTION_DONE) {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            mEtPassword.setText(LoginCredentialsHelper.Companion.getPassword());
            mEtUserName.setText(LoginCredentialsHelper.Companion.getUsername());

            // Both fields are checked only for being non-empty, and these checks run when
            // attemptLogin calls mForm.isValid.
            mForm = new Form(this);
            Field userNameField = Field.using(mEtUserName);
            userNameField.validate(NotEmpty.build(this));
            mForm.addField(userNameField);

            Field passwordField = Field.using(mEtPassword);
            passwordField.validate(NotEmpty.build(this));
            mForm.addField(passwordField);

            // The advanced server fields start hidden until attemptLogin reveals them on the tenth
            // empty press. The dashboard field is pre-filled even while hidden, because
            // attemptLogin uses its text whenever it is non-empty.
            mTvDashboardRouterAddress.setVisibility(View.GONE);
            mEtDashboardUrl.setVisibility(View.GONE);
            mEtDashboardUrl.setText(LoginCredentialsHelper.Companion.getDashboard());

            mActvCustomRouter.setVisibility(View.GONE);
            mActvFailoverUrl.setVisibility(View.GONE);
            mRlPingTolerance.setVisibility(View.GONE);
            mActvS3Custom.setVisibility(View.GONE);

            NotificationHelper.getInstance().hideLogoutNotification();

            // A failure to apply the default config is printed and ignored, so the screen still
            // opens.
            try {
                Utils.setDefaultConfig();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = getIntent();
            boolean isFromSignUpActivity = intent.getBooleanExtra("FromSignUpScreen", false);
            boolean isFromScanQRCodeActivity = intent.getBooleanExtra("FromQRCodeScreen", false);
            // Launches from sign-up and from the QR code screen read the same two extras. They
            // sign in immediately, but only when both extras are non-empty, using the two-argument
            // signIn without the dashboard that attemptLogin computes.
            if (isFromSignUpActivity) {
                String userName = intent.getStringExtra("FromSignUpScreen_Username");
                String password = intent.getStringExtra("FromSignUpScreen_Password");
                if (userName != null && !userName.isEmpty()
                        && password != null && !password.isEmpty()) {
                    mEtUserName.setText(userName);
                    mEtPassword.setText(password);
                    JobManager.getInstance().signIn(userName, password);
                }
            } else {
                if (isFromScanQRCodeActivity) {
                    String userName = intent.getStringExtra("FromSignUpScreen_Username");
                    String password = intent.getStringExtra("FromSignUpScreen_Password");
                    if (userName != null && !userName.isEmpty()
                            && password != null && !password.isEmpty()) {
                        mEtUserName.setText(userName);
                        mEtPassword.setText(password);
                        JobManager.getInstance().signIn(userName, password);
                    }
                }
            }
        }
    }

    public static String[] getRoutersAddress() {
        final java.lang.reflect.Field[] strings = R.string.class.getFields();
        ArrayList<String> retVal = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].getName().contains("router")) {
                try {
                    String val = VoiceOverApplication.getStringResource(strings[i].getInt(null));
                    if (val.startsWith(("ws://")) || val.startsWith("wss://"))
                        retVal.add(val);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return retVal.toArray(new String[]{});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the forgot-password item is handled here, by opening its URL in a browser; every
        // item still goes on to the superclass.
        switch (item.getItemId()) {
            case R.id.action_forgot_password:
                Utils.openbrowser(Constants.getUrlForgotPassword(), this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.email_sign_in_button)
    public void attemptLogin() {
        // Hide keyboard.
        Utils.hideKeyboard(this, mEtPassword);
        Utils.hideKeyboard(this, mEtUserName);

        String email, password;
        // When this flag is off, neither the counter nor the custom server logic runs, and the
        // press goes straight to email and dashboard derivation without form validation.
        if (getResources().getBoolean(R.bool.enable_manual_router_login)) {
            // The counter goes up on every press while the flag is set, even when the fields are
            // filled. With both fields empty, presses 2 to 6, 8 and 9 fall through to the final
            // return and do nothing visible.
            mLoginPressCounter++;
            // Both fields empty: presses count toward revealing the hidden fields.
            if (mEtUserName.getText().toString().isEmpty() && mEtPassword.getText().toString().isEmpty()) {
                // First press or past the tenth: only show the validation errors.
                if (mLoginPressCounter == 1 || mLoginPressCounter > 10) {
                    // Both branches return, so isValid is called only so that it shows the
                    // validation errors.
                    if (!mForm.isValid()) {
                        return;
                    }
                    return;
                }

                // Seventh press: hint at the remaining presses.
                if (mLoginPressCounter == 7) {
                    Utils.showToast(LoginActivity.this, "Press 3 more times to activate hidden fields.");
                }

                // Tenth press: reveal the custom dashboard, router, S3 and ping tolerance fields.
                if (mLoginPressCounter == 10) {
                    mTvDashboardRouterAddress.setVisibility(View.VISIBLE);
                    mEtDashboardUrl.setVisibility(View.VISIBLE);
                    mActvCustomRouter.setVisibility(View.VISIBLE);
                    mActvFailoverUrl.setVisibility(View.VISIBLE);
                    mEtDashboardUrl.setText(LoginCredentialsHelper.Companion.getDashboard());
                    mActvCustomRouter.setText(LoginCredentialsHelper.Companion.getRouter());
                    mActvFailoverUrl.setText(LoginCredentialsHelper.Companion.getFailoverRouter());

                    mRlPingTolerance.setVisibility(View.VISIBLE);
                    mActvS3Custom.setVisibility(View.VISIBLE);
                    mActvS3Custom.setText(LoginCredentialsHelper.Companion.getCustomS3());
                    // The list and adapter are rebuilt on this press. The spinner listener stores
                    // both the chosen position and the chosen entry parsed as an integer; for
                    // example, position 1 stores 1 and 37.
                    mListPingToleranceInterval = new ArrayList<String>();
                    mListPingToleranceInterval.add("117");
                    mListPingToleranceInterval.add("37");
                    mAdapterPingToleranceInterval = new ArrayAdapter<String>(LoginActivity.this,
                            android.R.layout.simple_list_item_1, mListPingToleranceInterval);
                    mSpinnerPingTolerance.setAdapter(mAdapterPingToleranceInterval);
                    mSpinnerPingTolerance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            UserDataHelper.setMultiplePingIntervalOptionPosition(position);
                            UserDataHelper.setMultiplePingIntervalTolerance(Integer.valueOf(mListPingToleranceInterval.get(position)));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Restores the previously saved position, an index into the two-entry list, so
                    // the spinner shows the last stored choice.
                    mSpinnerPingTolerance.setSelection(UserDataHelper.getMultiplePingIntervalOptionPosition());

                    return;
                }
                return;
            } else {
                //in case it is login with manual router address
                if (!mForm.isValid()) {
                    return;
                }
                LoginCredentialsHelper.Companion.setCustomDashboard(mEtDashboardUrl.getText().toString());
                LoginCredentialsHelper.Companion.setCustomRouter(mActvCustomRouter.getText().toString());
                LoginCredentialsHelper.Companion.setCustomFailoverRouter(mActvFailoverUrl.getText().toString());
                LoginCredentialsHelper.Companion.setCustomS3(mActvS3Custom.getText().toString());
            }
        }
        {//apply postFixMail if it is applied
            email = mEtUserName.getText().toString();
            String postfixEmail = VoiceOverApplication.getStringResource(R.string.specific_postfix_domain);
            if (!postfixEmail.equalsIgnoreCase("")) {
                if (!email.toLowerCase().endsWith(postfixEmail)) {
                    email += postfixEmail;
                }
            }
        }
        password = mEtPassword.getText().toString();
        String dashboard = null;
        Group group = UserDataHelper.getGroup();
        // A non-empty dashboard field wins; otherwise a built-in default dashboard is used. The
        // null check covers a layout without this optional field.
        if (mEtDashboardUrl == null || mEtDashboardUrl.getText().length() <= 0) {
            if ("us".contains("lowdata")) {
                dashboard = "http://203.0.113.7";
            } else {
                dashboard = "https://dashboard.example";
            }
        } else {
            dashboard = mEtDashboardUrl.getText().toString();
        }

        // The group name is taken from the dashboard text: devel if it contains devel, else
        // staging if it contains staging, else singapore. devel is checked first, so a dashboard
        // containing both words gets devel.
        if ("us".contains("lowdata")) {
            group.setName("lowdata");
        } else if (dashboard.contains("devel")) {
            group.setName("devel");
        } else if (dashboard.contains("staging")) {
            group.setName("staging");
        } else {
            group.setName("singapore");
        }

        VPLog.getInstance().logDefault(TAG, "login info: Dashboard: " + dashboard);
        // The group and the dashboard are saved before signIn is called at the end of this method.
        UserDataHelper.saveGroup(group);
        LoginCredentialsHelper.Companion.setDashboard(dashboard);

        VPLog.getInstance().logDefault(TAG, "login info: Dashboard: " + dashboard);
        // S3 clients are set up only when a custom S3 value is stored, which attemptLogin writes
        // in its manual-router branch.
        if (LoginCredentialsHelper.Companion.getCustomS3().length() > 0) {
            S3Processor.getInstance().setUpS3Client();
            S3Processor.getInstance().setUpTransferUtility();
        }

        VPLog.getInstance().logDefault(TAG, "login info: S3: " + LoginCredentialsHelper.Companion.getCustomS3());
        // The outcome of this call is handled in onEventMainThread when a SignInEvent arrives.
        JobManager.getInstance().signIn(email, password, dashboard);

    }

    public void onEventMainThread(SignInEvent signInEvent) {
        // Utils.toggleEventPopup receives the sign-in label and a listener whose success branch
        // leaves this screen.
        Utils.toggleEventPopup(this, signInEvent, R.string.action_sign_in, new Utils.StatusListener<SignInEvent>() {
            @Override
            public void onSucceed(SignInEvent signInEvent) {
                Intent intent = new Intent(LoginActivity.this, FavoriteActivity.class);
                intent.putExtra("action", "afterSignIn");
                // NEW_TASK together with CLEAR_TASK clears the existing task, so Back from
                // FavoriteActivity does not return to login.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // The service starts after the next activity is launched, and finish then ends
                // this one.
                Intent websocket = new Intent(LoginActivity.this, VoicePingServices.class);
                startService(websocket);
                finish();
            }

            @Override
            public void onFailure(SignInEvent object) {

            }
        });

        // This check runs after toggleEventPopup, so any FAILED event clears the password, while
        // the listener's failure branch does nothing.
        if (signInEvent.getStatus() == EventStatus.FAILED) {
            mEtPassword.setText("");
        }
    }
}
