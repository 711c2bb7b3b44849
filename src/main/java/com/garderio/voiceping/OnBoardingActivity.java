/*
 * First screen for users who are not signed in: swipeable pages with a dot indicator, a start
 * button and a manual sign-up link. The start button either signs in with stored credentials or
 * opens the channel-joining screen, depending on whether a username is saved and on the
 * reset_button flag. Sign-in, sign-up and group-list results arrive asynchronously as EventBus
 * events. They are handled on the main thread while the activity is registered, between onResume
 * and onStop. When a resource flag enables the email and group container, a group list is
 * requested at creation and loaded into the group spinner.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garderio.voiceping.adapter.OnBoardingPagerAdapter;
import com.garderio.voiceping.event.EventStatus;
import com.garderio.voiceping.event.GetGroupsEvent;
import com.garderio.voiceping.event.SignInEvent;
import com.garderio.voiceping.event.SignUpEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.LoginCredentialsHelper;
import com.garderio.voiceping.model.Group;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.services.VoicePingServices;
import com.tumblr.remember.Remember;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * On-boarding screen without an action bar
 */
public class OnBoardingActivity extends BaseActivity {
    private static final String TAG = OnBoardingActivity.class.getSimpleName();
    public static final float START_BUTTON_RATIO = 0.8f;
    @InjectView(R.id.pager)
    ViewPager mPager;
    @InjectView(R.id.act_on_boarding_indicator)
    CirclePageIndicator mIndicator;
    @InjectView(R.id.act_on_boarding_btn_start)
    Button mBtnStart;
    @InjectView(R.id.act_on_boarding_btn_manual_login)
    TextView mBtnManual;
    private PagerAdapter mPagerAdapter;

    @InjectView(R.id.act_on_boarding_spn)
    Spinner mSpnGroup;
    @InjectView(R.id.email_and_group_container)
    RelativeLayout mEmailGroupContainer;
    private String mEmail;
    private String mPassword;
    private String mFullname;
    private String mUsername;
    private String mCompanyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        // Injection must come before setUpWidgets and setUpViewPager, which both use the injected
        // views.
        ButterKnife.inject(this);
        setUpWidgets();
        setUpViewPager();
        // Either the container is hidden or the group list is requested. The list comes back as a
        // GetGroupsEvent.
        if(!this.getResources().getBoolean(R.bool.show_email_group_container)) {
            mEmailGroupContainer.setVisibility(View.GONE);
        } else {
            JobManager.getInstance().listGroup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on resume so the start button label reflects credentials, or a reset flag,
        // changed by screens opened from here.
        setUpWidgets();
        // The check avoids registering twice when onResume runs again without an onStop in
        // between, such as after only a pause.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        /**
         * set default config before Sign_In
         */
        try {
            // A failure to apply the defaults is only printed, and the screen carries on.
            Utils.setDefaultConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void setUpViewPager() {
        mPagerAdapter = new OnBoardingPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The indicator reads its page count from the pager, so the adapter is set first.
        mIndicator.setViewPager(mPager);
    }

    private void setUpOnBoardingImageList() {

    }

    @Override
    protected boolean hasBack() {
        return false;
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    private void setUpWidgets() {
        Utils.getScreenDimension(this);

        /**
         *  will always hide mSpnGroup
         */
        mSpnGroup.setVisibility(View.GONE);

        if (this.getResources().getBoolean(R.bool.is_for_chromebook))
            mBtnManual.setVisibility(View.INVISIBLE);
        else
            mBtnManual.setVisibility(View.VISIBLE);

        // An empty saved username or a true reset_button flag gives the join label; otherwise the
        // button reads restore. onStartClicked tests the same condition, so the label matches the
        // action taken.
        if (LoginCredentialsHelper.Companion.getUsername().length() == 0 || Remember.getBoolean("reset_button", false))
            mBtnStart.setText(getString(R.string.join_channel));
        else
            mBtnStart.setText(getString(R.string.restore));


    }

    @OnClick(R.id.act_on_boarding_btn_start)
    public void onStartClicked() {
        // Restore path: sign-in runs in the background and reports back as a SignInEvent.
        if (LoginCredentialsHelper.Companion.getUsername().length() > 0 && !Remember.getBoolean("reset_button", false)) {

            JobManager.getInstance().signIn(LoginCredentialsHelper.Companion.getUsername(), LoginCredentialsHelper.Companion.getPassword(), LoginCredentialsHelper.Companion.getDashboard());
        } else {
            Intent intent = new Intent(this, JoinChannelActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.act_on_boarding_btn_manual_login)
    public void onClick() {
        loginWithManualEmail();
    }

    private void loginWithManualEmail() {
        Intent signUpIntent = new Intent(OnBoardingActivity.this, SignUpActivity.class);
        startActivity(signUpIntent);
    }

    public void onEventMainThread(SignInEvent event) {

        // On success, the favorites screen opens in a fresh task with the afterSignIn action,
        // clearing this and any other activities. The background service is started before this
        // screen finishes. The failure branch does nothing here.
        Utils.toggleEventPopupNoMsg(this, event, R.string.action_sign_in, new Utils.StatusListener<SignInEvent>() {
            @Override
            public void onSucceed(SignInEvent event) {
                Intent intent = new Intent(OnBoardingActivity.this, FavoriteActivity.class);
                intent.putExtra("action", "afterSignIn");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                Intent websocket = new Intent(OnBoardingActivity.this, VoicePingServices.class);
                startService(websocket);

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
                // On success, the login screen opens marked as coming from sign-up and carrying
                // the mEmail and mPassword fields, and then this screen finishes. On failure, the
                // sign-up screen is opened again.
                Intent loginActivity = new Intent(OnBoardingActivity.this, LoginActivity.class);
                loginActivity.putExtra("FromSignUpScreen", true);
                loginActivity.putExtra("FromSignUpScreen_Username", mEmail);
                loginActivity.putExtra("FromSignUpScreen_Password", mPassword);
                VPLog.getInstance().logDefault("NewSignUp", System.currentTimeMillis(), "Username: <"+mEmail+"> Company: "+mCompanyName );

                startActivity(loginActivity);
                finish();
                Utils.showToast(OnBoardingActivity.this, R.string.sign_up_successfully);
            }

            @Override
            public void onFailure(SignUpEvent event) {
                Utils.showToast(OnBoardingActivity.this, R.string.sign_up_failed);
                startActivity(new Intent(OnBoardingActivity.this, SignUpActivity.class));
            }
        });
    }

    public void onEventMainThread(GetGroupsEvent event){
        // A non-empty forced dashboard address means the group choice is not used, so the event is
        // ignored.
        String forceDashboard = VoiceOverApplication.getStringResource(R.string.force_dashboard_address);
        if(!forceDashboard.equalsIgnoreCase("")){
            VPLog.getInstance().logDefault(TAG, "Login drop down, do nothing. Using forced dashboard:"+forceDashboard);
            return;
        }

        if(event.getStatus().equals(EventStatus.SUCCEED)){
            List<Group> groupInfo = (List<Group>) event.getResponse();

            LogUtils.LOGI("groupInfo", new Gson().toJson(groupInfo));

            // Only lists of two or more groups are filtered; an empty or single-group list is kept
            // as-is. Matches are collected first and removed afterwards, so the list is not
            // changed while it is being iterated. Example: groups a, singapore and b leave just
            // singapore. If none is named singapore, the list becomes empty.
            if(groupInfo!= null && groupInfo.size() > 1) {
                // keep only the group named "singapore"
                List<Group> removedList = new ArrayList<Group>();

                for(Group group: groupInfo)
                {
                    if(!"singapore".equals(group.getName())) {
                        removedList.add(group);
                    }
                }
                groupInfo.removeAll(removedList);
            }

            ArrayAdapter<Group> dataAdapter = new ArrayAdapter<Group>(this,
                    android.R.layout.simple_spinner_item, groupInfo);


            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The spinner receives the list even though setUpWidgets always hides it.
            mSpnGroup.setAdapter(dataAdapter);
        } else {
            // Any status other than SUCCEED is reported as a network problem.
            Utils.showToast(this, R.string.no_network);
        }
    }
}
