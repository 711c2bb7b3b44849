/*
 * Builds sign-up credentials and sends them with JobManager.uniqueIdSignIn. Intent extras choose
 * one of three modes in onCreate. In join-company mode the user types a company name. In QR-code
 * mode the request is sent straight away from a company name in the intent. In the default mode
 * the email comes from the sign-up screen and the fields are filled in from it. Results come back
 * as SignUpEvent or SignInEvent on the main thread and lead to LoginActivity, SignUpActivity or
 * FavoriteActivity. mForm is created only in the join-company and default modes, so the register
 * button does nothing in QR mode.
 */
package com.garderio.voiceping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garderio.voiceping.event.SignInEvent;
import com.garderio.voiceping.event.SignUpEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.services.VoicePingServices;
import com.garderio.voiceping.vp.connection.WSConnectionFactory;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.NotEmpty;

public class CompanyInfoActivity extends BaseActivity{
    public static final String TEMP_ACCOUNT_POSTFIX = "temp";
    public static final String TAG = "CompanyInfoActivity";
    @InjectView(R.id.act_company_info_btn_register)
    Button mBtnRegister;
    @InjectView(R.id.act_company_info_et_company_name)
    EditText mETCompanyName;
    @InjectView(R.id.act_company_info_et_name)
    EditText mETFullname;

    private String mEmail;
    private String mCompanyName;
    private String mFullname;
    private String mPassword;
    private String username;
    private Form mForm;

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        ButterKnife.inject(this);

        Intent intent = getIntent();
        // These extras are read only here and in the click handler; no extra means the default
        // mode, which fills the fields from the sign-up email.
        boolean isFromJoinCompanyActivity = intent.getBooleanExtra("FromJoingCompanyScreen", false);
        boolean isFromScanQRCodeActivity = intent.getBooleanExtra("FromQRCodeScreen", false);
        if(isFromJoinCompanyActivity){
            mETFullname.setText("Admin");
            mETCompanyName.requestFocus();
            initFieldValidation();
        }
        else if (isFromScanQRCodeActivity) {
            String company_name = intent.getStringExtra("");
            // In QR mode no form is shown. The company name from the intent becomes the domain of
            // a username built from the device id.
            mCompanyName = Utils.formatTextBeforeSendToServer(company_name);
            TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String deviceid = mngr.getDeviceId();
            // If the device gives no id, "R_" plus 16 characters of a random UUID is used instead.
            // This makes the string long enough for the six-character suffix taken below.
            if(deviceid == null) deviceid = "R_" + UUID.randomUUID().toString().substring(0,16);
            String imei_name = deviceid.substring(deviceid.length() - 6);
            username = imei_name + "@" + mCompanyName;
            mEmail = username;
            // The username doubles as the email, so a company name without a dotted 2 to 4 letter
            // ending fails this check and only a toast is shown.
            if (isEmailValid(mEmail)) {
                mFullname = deviceid.substring(deviceid.length()-3);
                String macAddress = Utils.getMacAddress(this);
                // The password is the full device id followed by the MAC address, so the same
                // device rebuilds the same credentials.
                mPassword = deviceid + macAddress;
                Utils.clearAllData(getApplication());
                LogUtils.LOGI("SignUp","Username: <" + mEmail + "> Password: <***> Company: " + mCompanyName + " Fullname: " + mFullname);
                // The same string is passed as both the email and the username argument; the
                // outcome arrives in one of the onEventMainThread handlers below.
                JobManager.getInstance().uniqueIdSignIn(mEmail,mPassword,mEmail,mCompanyName,mFullname);
            }
            else Utils.showToast(this,"Wrong QR code");
        }
        else{
            mEmail = intent.getStringExtra("FromSignUpScreen_Email");
            autoFillText();
            initFieldValidation();

            LogUtils.LOGI(TAG, "onCreate: email: " + mEmail + "  pass:" + mPassword);
            // Pressing Done on the keyboard in the company-name field hides the keyboard and
            // submits, the same as the register button. Other editor actions return false and keep
            // their default handling.
            mETCompanyName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Utils.hideSoftKeyboard(CompanyInfoActivity.this,mETCompanyName);
                        //Call onRegisterClick
                        onRegisterClick();
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    public boolean hasActionBar() {
        return true;
    }

    @OnClick(R.id.act_company_info_btn_register)
    public void onRegisterClick()
    {
        // Nothing is sent unless the form exists and both fields pass their NotEmpty checks.
        if (mForm != null && mForm.isValid())
        {
            boolean isFromJoinCompanuActivity = getIntent().getBooleanExtra("FromJoingCompanyScreen", false);
            // Join-company mode uses the same device-derived scheme as the QR branch, but takes
            // the company name from the text field and always uses "Admin" as the full name.
            if(isFromJoinCompanuActivity){
                //generate username and password
                TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = mngr.getDeviceId();
                if(deviceId == null) deviceId = "R_" + UUID.randomUUID().toString().substring(0,16);
                String imei_name = deviceId.substring(deviceId.length() - 6);
                mCompanyName = Utils.formatTextBeforeSendToServer(mETCompanyName.getText().toString());
                username = imei_name + "@" + mCompanyName;
                mEmail = username;
                String macAddress = Utils.getMacAddress(this);
                mPassword = deviceId + macAddress;
                mFullname = "Admin";
                Utils.clearAllData(getApplication());
            }
            else {
                // Default mode keeps the email from the sign-up screen, takes the names from the
                // fields and makes a new password with Utils.generatePassword. Each value is
                // passed through formatTextBeforeSendToServer.
                mCompanyName = Utils.formatTextBeforeSendToServer(mETCompanyName.getText().toString());
                mPassword = Utils.formatTextBeforeSendToServer(Utils.generatePassword());
                mEmail = Utils.formatTextBeforeSendToServer(mEmail);
                mFullname = Utils.formatTextBeforeSendToServer(mETFullname.getText().toString());
            }

            VPLog.getInstance().logDefault("SignUp", "Username: <" + mEmail + "> Password: <***> Company: " + mCompanyName + " Fullname: " + mFullname);
            JobManager.getInstance().uniqueIdSignIn(mEmail,mPassword,mEmail,mCompanyName,mFullname);
        }
    }

    /**
     * EventBus calls this on the main thread because of the method name. On success it passes the
     * new credentials to LoginActivity and closes this screen. On failure it tears down the
     * WebSocket adapters, stops VoicePingServices and sends the user back to SignUpActivity.
     */
    public void onEventMainThread(final SignUpEvent event) {
        Utils.toggleEventPopupNoMsg(this, event, R.string.action_sign_in, new Utils.StatusListener<SignUpEvent>() {
            @Override
            public void onSucceed(SignUpEvent event) {
                Intent loginIntent = new Intent(CompanyInfoActivity.this, LoginActivity.class);
                loginIntent.putExtra("FromSignUpScreen", true);
                loginIntent.putExtra("FromSignUpScreen_Username", mEmail);
                loginIntent.putExtra("FromSignUpScreen_Password", mPassword);
                VPLog.getInstance().logDefault("NewSignUp", System.currentTimeMillis(), "Username: <" + mEmail + "> Password: <***> Company: " + mCompanyName);
                startActivity(loginIntent);
                finish();
                Utils.showToast(CompanyInfoActivity.this, R.string.sign_up_successfully);
            }

            @Override
            public void onFailure(SignUpEvent event) {
                Intent webSocketService = new Intent(CompanyInfoActivity.this, VoicePingServices.class);
                WSConnectionFactory.destroyWSAdaptersAndReconnect(false, "Failed login.");
                stopService(webSocketService);
                startActivity(new Intent(CompanyInfoActivity.this, SignUpActivity.class));
                finish();

            }
        });

    }

    /**
     * After a successful sign-in, FavoriteActivity is started in a cleared task, so Back cannot
     * return to this screen or the ones before it. A failure triggers nothing beyond
     * Utils.toggleEventPopupNoMsg.
     */
    public void onEventMainThread(SignInEvent event) {
        Utils.toggleEventPopupNoMsg(this, event, R.string.action_sign_in, new Utils.StatusListener<SignInEvent>() {
            @Override
            public void onSucceed(SignInEvent event) {
                Intent intent = new Intent(CompanyInfoActivity.this, FavoriteActivity.class);
                intent.putExtra("action", "afterSignIn");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFailure(SignInEvent event) {
            }
        });
    }

    /**
     * Both fields must be non-empty. onRegisterClick relies on this form being set up, so it is
     * called only in the modes that show the fields.
     */
    private void initFieldValidation() {
        mForm = new Form(this);
        Field fieldCompanyName = Field.using(mETCompanyName).validate(NotEmpty.build(this));
        Field fieldFullname = Field.using(mETFullname).validate(NotEmpty.build(this));

        mForm.addField(fieldCompanyName);
        mForm.addField(fieldFullname);
    }

    /**
     * Only for a non-free email domain: the company field is set to the email's domain and the
     * full name to its user part. A free email leaves both fields empty for the user to fill in.
     */
    private void autoFillText() {
        String companyName;
        String fullname;
        if (!Utils.isFreeEmail(mEmail)) {
            boolean isFromJoinCompanuActivity = getIntent().getBooleanExtra("FromJoingCompanyScreen", false);
            if(isFromJoinCompanuActivity){
                mETFullname.setText("Admin");
            }
            else {
                companyName = Utils.getEmailDomain(mEmail);
                mETCompanyName.setText(companyName);

                fullname = Utils.getUsernameFromEmail(mEmail);
                mETFullname.setText(fullname);
            }
        }

    }
}
