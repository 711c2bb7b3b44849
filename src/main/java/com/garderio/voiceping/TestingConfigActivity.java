/*
 * Debug screen that drives a timed record test, bulk-inserts copies of a stored message, sends
 * key-style broadcasts and edits several stored settings. onCreate sets the layout, binds the
 * views, then calls init, which reads the persisted state from UserDataHelper into the widgets,
 * and initResult, which prints the test counters. onAction starts or stops the test: verifyData
 * validates the form and stores the values, and a TestEvent is posted on the default EventBus. The
 * other handlers write single settings through UserDataHelper or Remember. According to their
 * toasts, the ping interval and GCM settings only take effect after a restart.
 */
package com.garderio.voiceping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.TestEvent;
import com.garderio.voiceping.helper.SaveRecordHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

/**
 * Debug screen: runs record tests, inserts dummy messages, simulates hardware key broadcasts
 * and tunes sound, TTS volume and ping settings.
 */
public class TestingConfigActivity extends Activity {

    @InjectView(R.id.tvDuration)
    TextView tvDuration;
    @InjectView(R.id.tvInterval)
    TextView tvInterval;
    @InjectView(R.id.btnAction)
    Button btnAction;
    @InjectView(R.id.tvResult)
    TextView tvResult;
    @InjectView(R.id.spinner)
    Spinner mSpinner;
    /**
     * Holds the total test length in minutes. verifyData turns it into an absolute end time.
     */
    @InjectView(R.id.tvEndAfterMin)
    TextView tvTestDuration;
    /**
     * The number of copies onCreateClick inserts.
     */
    @InjectView(R.id.tvNumberRecord)
    EditText etNumberofRecord;

    @InjectView(R.id.act_testing_config_et_delay_stop_sound)
    EditText mEtDelayStopSoundDuration;
    @InjectView(R.id.act_testing_config_btn_save)
    Button mBtnSave;
    @InjectView(R.id.act_testing_config_tv_delay)
    TextView mTvDelay;
    @InjectView(R.id.act_testing_config_tv_tts_volume_percentage)
    TextView mTvTtsVolumePercentage;
    @InjectView(R.id.act_testing_config_seekbar_tts_volume_percentage)
    SeekBar mSbTtsVolumePercentage;

    @InjectView(R.id.act_test_btn_func)
    Button mBtnFuncKey;

    @InjectView(R.id.act_testing_config_tv_ping_interval_current)
    TextView mTvCurrentPingInterval;
    @InjectView(R.id.act_testing_config_et_ping_interval)
    EditText mEtInputPingInterval;
    @InjectView(R.id.act_testing_config_btn_ping_interval_appy)
    Button mBtnApplyNewPingInterval;
    @InjectView(R.id.act_testing_config_checked_tv_allow_gcm_network_manager)
    CheckedTextView mCheckedTvAllowGcmNetworkManager;

    /**
     * Its value is stored under the key "TurnScreenOn" when the ping interval is applied.
     */
    @InjectView(R.id.wakelock_value_et)
    EditText mWakeLockValueEt;


    @InjectView(R.id.kill_poll_service)
    Button mKillPollService;

    @InjectView(R.id.start_poll_service)
    Button mStartPollService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_testing_config);
        // Binding must follow setContentView, and init must follow binding, because init reads the
        // injected fields.
        ButterKnife.inject(this);

        init();

        // The spinner shows every user from the database, labelled through the adapter's default
        // text. When the list is empty there is no selection, so verifyData and onCreateClick show
        // the "choose target user" toast.
        ArrayAdapter<User> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new DBUserAdapter(this).getAllUser());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);

        initResult();
    }

    @OnClick(R.id.btnRefresh)
    public void initResult() {
        String s = "is Running test = " + UserDataHelper.isStartedTest();
        s += "\n target user id=" + UserDataHelper.getUserTarget();
        s += "\n record duration =" + UserDataHelper.getRecordTestDuration();
        s += "\n test interval =" + UserDataHelper.getRecordTestInterval();
        s += "\n target user id=" + UserDataHelper.getUserTarget();
        s += "\n total ping=" + UserDataHelper.getTotalPing();
        s += "\n total pong=" + UserDataHelper.getTotalPong();
        s += "\n total send=" + UserDataHelper.getTotalSend();
        s += "\n total sent=" + UserDataHelper.getTotalSent();
        s += "\n total ack start fail=" + UserDataHelper.getTotalACK_START_FAIL();
        s += "\n total ack end fail=" + UserDataHelper.getTotalACK_END_FAIL();
        tvResult.setText(s);
    }

    public void init() {
        // The test inputs are locked while a test runs, so the stored values cannot drift from the
        // form. init runs again after every start or stop to flip this.
        if (UserDataHelper.isStartedTest()) {
            btnAction.setText("Stop");
            tvDuration.setEnabled(false);
            tvInterval.setEnabled(false);
            tvTestDuration.setEnabled(false);
        } else {
            btnAction.setText("Start");
            tvDuration.setEnabled(true);
            tvInterval.setEnabled(true);
            tvTestDuration.setEnabled(true);
        }

        mTvDelay.setText("Delay stop sound in millis: " + UserDataHelper.getTestDelayStopSound());
        // The input is cleared so that it holds only a new value to save, while the label above
        // shows the value currently stored.
        mEtDelayStopSoundDuration.setText("");

        int ttsPercentage = UserDataHelper.getTtsVolumePerccentage();
        mTvTtsVolumePercentage.setText(ttsPercentage + "%");

        // The label updates live while dragging, but the value is persisted only in
        // onStopTrackingTouch when the finger lifts.
        mSbTtsVolumePercentage.setProgress(ttsPercentage);
        mSbTtsVolumePercentage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mTvTtsVolumePercentage.setText(i + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                UserDataHelper.setTtsVolumePercentage(seekBar.getProgress());
            }
        });

        initFuncKeySimulation();
        initPingttDebugComponents();
    }

    @OnClick(R.id.btnAction)
    public void onAction() {
        TestEvent testEvent = new TestEvent();
        // Stop posts STOP_TEST before clearing the started flag. Start sets the flag and clears
        // the old counters before posting START_TEST, so the counters are already reset when the
        // event goes out.
        if (UserDataHelper.isStartedTest()) {
            testEvent.mType = TestEvent.Type.STOP_TEST;
            EventBus.getDefault().post(testEvent);
            UserDataHelper.stopTest();
            init();
        } else if (verifyData()) {
            testEvent.mType = TestEvent.Type.START_TEST;
            UserDataHelper.startTest();
            UserDataHelper.clearTestData();
            EventBus.getDefault().post(testEvent);
            init();
            initResult();
        }
    }

    /**
     * Returns false with a toast on the first bad field and writes nothing to storage. The user id
     * is read before the text checks, but it is stored only when every check passes.
     */
    private boolean verifyData() {
        if (mSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "please choose target user", Toast.LENGTH_LONG).show();
            return false;
        } else {
            int userTarget = ((User) mSpinner.getSelectedItem()).getId();

            if (tvDuration.getText().toString().isEmpty() || tvInterval.getText().toString().isEmpty() || tvTestDuration.getText().toString().isEmpty()) {
                Toast.makeText(this, "please fill all data", Toast.LENGTH_LONG).show();
                return false;
            }
            int duration = 0, interval = 0;
            long testDuration = 0;
            try {
                duration = Integer.parseInt(tvDuration.getText().toString());
                interval = Integer.parseInt(tvInterval.getText().toString());
                // Non-numeric or out-of-range text, such as "abc" or an int field given
                // 99999999999, throws here and is caught below as a format error.
                testDuration = Long.parseLong(tvTestDuration.getText().toString());

                // duration accepts 0 to 60 inclusive. The interval is compared against
                // testDuration * 60, so it is taken in seconds. For example, a 10 minute test with
                // a 30 second interval passes (600 >= 30), while a 0 minute test fails.
                if (duration < 0 || duration > 60) {
                    Toast.makeText(this, "0 < duration < 60 seconds", Toast.LENGTH_LONG).show();
                    return false;
                } else if (interval < 0) {
                    Toast.makeText(this, "0 < interval min", Toast.LENGTH_LONG).show();
                    return false;
                } else if (testDuration < 0 || testDuration * 60 < interval) {
                    Toast.makeText(this, "invalid test duration", Toast.LENGTH_LONG).show();
                    return false;
                }

            } catch (Exception e) {
                Toast.makeText(this, "please input correct format", Toast.LENGTH_LONG).show();
                return false;
            }

            // Converted to milliseconds. With 5 seconds, a 30 second interval and 10 minutes, this
            // stores 5000, 30000 and the current time plus 600000.
            duration = 1000 * duration;
            interval = 1000 * interval;
            // testDuration stops being a length here and becomes the absolute end time in epoch
            // milliseconds.
            testDuration = System.currentTimeMillis() + (60 * testDuration * 1000);

            UserDataHelper.setUserTarget(userTarget);
            UserDataHelper.setRecordTestDuration(duration);
            UserDataHelper.setRecordTestInterval(interval);
            UserDataHelper.setTestDuration(testDuration);
        }

        return true;
    }

    @OnClick(R.id.btnCreate)
    public void onCreateClick() {
        // Nothing happens when the count field is empty. The count is parsed directly, with no
        // format check.
        if (mSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "please choose target user", Toast.LENGTH_LONG).show();
        } else {
            if (!TextUtils.isEmpty(etNumberofRecord.getText())) {
                int numberOfRecord = Integer.parseInt(etNumberofRecord.getText().toString());
                int userTarget = ((User) mSpinner.getSelectedItem()).getId();
                // Always uses the private channel type for the selected user and runs the inserts
                // off the main thread.
                new InsertData(userTarget, ChannelType.Private_type.getType(), this).execute(numberOfRecord);
            }
        }
    }

    /**
     * Static, so it keeps no hidden reference to the activity; its only link is the context passed
     * in, which the dialog needs.
     */
    private static class InsertData extends AsyncTask<Integer, Void, Void> {
        int target, channelType;
        ProgressDialog dialog;
        Context context;

        public InsertData(int target, int channelType, Context context) {
            this.target = target;
            this.channelType = channelType;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Database work here goes through the application instance rather than the activity
            // context.
            DBRecordAdapter dbAdapter = new DBRecordAdapter(VoiceOverApplication.getInstance());
            // Copies the latest record for this target and channel. When there is none, the loop
            // is skipped and the dialog is still dismissed.
            RecordModel recordModel = dbAdapter.getLastRecordModel(target, channelType, true);
            if (recordModel != null) {
                Message message = recordModel.toMessage(false);
                int numberofRecord = params[0];
                for (int i = 0; i < numberofRecord; i++) {
                    // The same message is saved once per loop pass. Because of the 10 ms pause
                    // after each save, 100 copies spend at least one second sleeping.
                    SaveRecordHelper.getInstance().saveDumpMessage(message, message.payload, true, true, null, false);

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Utils.notifyException(e, "TestingConfigActivity InsertData InterruptedException: " + e.toString() + " with message: " + e.getMessage());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Guards against dismissing a dialog that is no longer showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @OnClick(R.id.act_testing_config_btn_save)
    public void onSaveClicked() {
        // An empty field leaves the stored delay unchanged. The value is treated as milliseconds,
        // as the label says.
        if (TextUtils.isEmpty(mEtDelayStopSoundDuration.getText())) {
            Utils.showToast(this, "Please enter number");
            return;
        }
        int numberDelayStopSound = Integer.parseInt(mEtDelayStopSoundDuration.getText().toString());
        UserDataHelper.setTestDelayStopSound(numberDelayStopSound);
        mTvDelay.setText("Delay stop sound in millis: " + numberDelayStopSound);

        mEtDelayStopSoundDuration.setText("");
    }

    @OnClick(R.id.act_test_btn_sos)
    public void onSosClicked() {
        // Each of these buttons sends a single implicit broadcast named after a hardware key
        // event, and whatever receiver listens for that action reacts as if the key were used. PTT
        // has separate down and up buttons, so a press and release can be sent one at a time.
        Intent intent = new Intent("android.intent.action.SOS.up");
        sendBroadcast(intent);
    }

    @OnClick(R.id.act_test_btn_ptt_down)
    public void onPttDownClicked() {
        Intent intent = new Intent("android.intent.action.PTT.down");
        sendBroadcast(intent);
    }

    @OnClick(R.id.act_test_btn_ptt_up)
    public void onPttUpClicked() {
        Intent intent = new Intent("android.intent.action.PTT.up");
        sendBroadcast(intent);
    }

    @OnClick(R.id.act_test_btn_ch_down)
    public void onChDownClicked() {
        Intent intent = new Intent("android.intent.action.CHANNELDOWN.up");
        sendBroadcast(intent);
    }

    @OnClick(R.id.act_test_btn_ch_up)
    public void onChUpClicked() {
        Intent intent = new Intent("android.intent.action.CHANNELUP.up");
        sendBroadcast(intent);
    }

    @OnClick(R.id.act_test_btn_spk)
    public void onSpkClicked() {
        Intent intent = new Intent("android.intent.action.SPK.up");
        sendBroadcast(intent);
    }


    // Simulates the hardware FUNC key: broadcasts down on press and up on release.
    private void initFuncKeySimulation() {
        mBtnFuncKey.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning true for down and up consumes both events, so one touch sends exactly
                // one down and one up broadcast.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent("android.intent.action.FUNC.down");
                    sendBroadcast(intent);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent("android.intent.action.FUNC.up");
                    sendBroadcast(intent);
                } else {
                    // Moves and other actions are not consumed. A cancelled gesture ends here too,
                    // with no up broadcast.
                    return false;
                }

                return true;
            }
        });
    }

    private void initPingttDebugComponents() {
        // The stored milliseconds are shown as whole seconds; for example, 30500 shows as "30".
        mTvCurrentPingInterval.setText(UserDataHelper.getPingIntervalInMillis() / 1000 + "");
        mCheckedTvAllowGcmNetworkManager.setChecked(UserDataHelper.isAllowGcmNetworkManager());
    }


    @OnClick(R.id.act_testing_config_btn_ping_interval_appy)
    public void onApplyPingIntervalClicked() {
        String pingIntervalInSecondStr = mEtInputPingInterval.getText().toString();
        // The wake-lock value is saved before the ping field is checked, so it is stored even when
        // the ping input is empty and the method returns early.
        if (!TextUtils.isEmpty(mWakeLockValueEt.getText())) {
            Toast.makeText(this, "Will turn the screen on after " + mWakeLockValueEt.getText().toString(), Toast.LENGTH_LONG).show();
            Remember.putLong("TurnScreenOn", Long.parseLong(mWakeLockValueEt.getText().toString()));
        }

        if (Utils.isTextEmpty(pingIntervalInSecondStr)) {
            Utils.showToast(this, "Please enter number");
            return;
        }

        // An input of "45" stores 45000 ms. The label shows the new value at once, but the toast
        // says a restart is needed for it to apply.
        int pingIntervalInSecond = Integer.parseInt(pingIntervalInSecondStr);
        mTvCurrentPingInterval.setText(pingIntervalInSecondStr);
        UserDataHelper.setPingIntervalInMillis(pingIntervalInSecond * 1000);
        Utils.showToast(this, "Restart the app to apply new interval");
    }

    @OnClick(R.id.act_testing_config_checked_tv_allow_gcm_network_manager)
    public void onAllowGcmNetworkManagerClicked() {
        // The toggle reads the stored flag rather than the widget's checked state, so the checkbox
        // always ends up matching what is stored.
        boolean oldIsAllow = UserDataHelper.isAllowGcmNetworkManager();
        UserDataHelper.setAllowGcmNetworkManager(!oldIsAllow);
        mCheckedTvAllowGcmNetworkManager.setChecked(UserDataHelper.isAllowGcmNetworkManager());
        Utils.showToast(this, "Restart the app to apply new config");
    }


    @OnClick(R.id.kill_poll_service)
    public void onKillPollServiceButtonClicked()
    {
        Toast.makeText(this, "Killing the poll service", Toast.LENGTH_SHORT).show();
        // Stops the poll service through the application class.
        VoiceOverApplication.stopPollService();
    }
}
