/*
 * Shows a two-choice prompt taken from a stored record and lets the user answer it before a
 * countdown runs out. onCreate loads the record whose id comes in the intent, unwraps its JSON
 * content into the prompt and fills the sender and channel labels. When enough time is left and no
 * reply exists, it starts a one-second tick on a background HandlerThread that closes the screen
 * at zero. Tapping an option disables both buttons, sends the reply through JobManager and closes
 * the screen; on success the callback also posts the choice as a private text to the sender and
 * opens that conversation. onStop drops queued ticks and ends the tick thread.
 */
package com.garderio.voiceping;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garderio.voiceping.asynctask.UpdateUnknownUserTask;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.InteractiveTextModel;
import com.garderio.voiceping.model.InteractiveTextReply;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.network.response.InteractiveTextReplyResponse;
import com.garderio.voiceping.vp.constant.MessageType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InteractiveTextActivity extends BaseActivity {

    public static final String EXTRAS_MESSAGE_ID = "EXTRAS_MESSAGE_ID";

    private static final String TAG = InteractiveTextActivity.class.getSimpleName();

    /**
     * Seconds the user has to answer, and the starting value of currentTimeLeft for a live
     * message.
     */
    private static final int DISMISS_TIME = 30; //30 secs
    /**
     * With fewer seconds than this left, onCreate shows the prompt with both buttons disabled and
     * no countdown.
     */
    private static final int MIN_CURRENT_TIME_LEFT_TO_CHOOSE = 3;
    /**
     * Message code for one countdown tick; the handler acts on no other code.
     */
    private static final int WHAT_DIALOG_TICK = 1;

    @InjectView(R.id.title)
    TextView mTvTitle;
    @InjectView(R.id.btn_option_1)
    Button mBtnFirstOption;
    @InjectView(R.id.btn_option_2)
    Button mBtnSecondOption;
    @InjectView(R.id.inflater_recent_user_tv_sender_name)
    TextView mTvSender;
    @InjectView(R.id.channel_tv)
    TextView mTvChannel;
    @InjectView(R.id.inflater_recent_user_avatar_view)
    AvatarView mSenderAvatarView;
    @InjectView(R.id.current_time_left)
    TextView mTvCurrentTimeLeft;

    /**
     * The stored record, the prompt parsed from it, and its Message form. onOptionClicked hands
     * interactiveTextMessage to the reply callback, which rewrites its fields.
     */
    private RecordModel interactiveTextRecord;
    private InteractiveTextModel interactiveTextModel;
    private Message interactiveTextMessage;

    /**
     * Ticks run on this background thread, so the label update is passed through runOnUiThread.
     */
    private Handler autoCloseDialogHandler;
    private HandlerThread autoCloseDialogHandlerThread;

    /**
     * Seconds remaining, set in onCreate and afterwards changed only by the tick handler.
     */
    private int currentTimeLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactive_text_view);
        ButterKnife.inject(this);

        autoCloseDialogHandlerThread = new HandlerThread(TAG, 5);
        autoCloseDialogHandlerThread.start();
        autoCloseDialogHandler = new Handler(autoCloseDialogHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch(msg.what) {
                    case WHAT_DIALOG_TICK:
                        // Each tick subtracts one second. Starting from 30, the label shows 29
                        // after the first tick, and the 30th tick reaches zero and finishes the
                        // screen without posting another tick.
                        currentTimeLeft --;
                        if (currentTimeLeft == 0) {
                            finish();
                            break;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvCurrentTimeLeft.setText(String.valueOf(currentTimeLeft));
                            }
                        });
                        // Clearing the queue before posting leaves exactly one pending tick after
                        // each pass.
                        autoCloseDialogHandler.removeCallbacksAndMessages(null);
                        autoCloseDialogHandler.sendEmptyMessageDelayed(WHAT_DIALOG_TICK, 1000);
                        break;
                }

                return true;
            }
        });

        // The extra holds the record id. The record's content is JSON whose text field is itself
        // JSON for the prompt, hence the two parses.
        String InteractiveTextMessageAckId = getIntent().getStringExtra(EXTRAS_MESSAGE_ID);
        interactiveTextRecord = DBRecordAdapter.getInstance().getRecordbyId(InteractiveTextMessageAckId);
        TextMessageIdentification tmi = new Gson().fromJson(interactiveTextRecord.getContent(), TextMessageIdentification.class);
        interactiveTextModel = new Gson().fromJson(tmi.text, InteractiveTextModel.class);

        mTvTitle.setText(interactiveTextModel.title);
        // Only the first two options are shown and answered, so options must hold at least two
        // entries or this throws.
        mBtnFirstOption.setText(interactiveTextModel.options[0].title);
        mBtnSecondOption.setText(interactiveTextModel.options[1].title);

        interactiveTextMessage = interactiveTextRecord.toMessage(false);

        // For a group message this is the channel id, otherwise the receiver's user id; only the
        // group branch below reads it.
        int receiverId;
        if (interactiveTextMessage.channelType == ChannelType.Group_type.getType()) {
            receiverId = interactiveTextMessage.receiveChannelId;
        } else {
            receiverId = interactiveTextMessage.receiveId;
        }

        final DBUserAdapter userAdapter = new DBUserAdapter(VoiceOverApplication.getContext());
        User sender = userAdapter.getUserbyId(interactiveTextMessage.senderUserId);

        if (sender == null) {
            final int senderUserId = interactiveTextMessage.senderUserId;
            UpdateUnknownUserTask updateUnknownUserTask = new UpdateUnknownUserTask() {
                @Override
                protected void onPostExecute(Boolean needToReloadFavorite) {
                    super.onPostExecute(needToReloadFavorite);
                    // The screen is made again once the lookup has stored the sender.
                    if (!isFinishing() && userAdapter.getUserbyId(senderUserId) != null) {
                        recreate();
                    }
                }
            };
            updateUnknownUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, senderUserId);
            // onCreate does not wait for the lookup. Until the sender is stored, the labels stay
            // unset and no countdown is started.
            return;
        }

        // For a group, the avatar and channel label come from the channel name. For a private
        // message, the channel label is hidden and the avatar uses the sender. Any other channel
        // type leaves both unset.
        if (interactiveTextMessage.channelType == ChannelType.Group_type.getType()) {
            DBChannelAdapter channelAdapter = new DBChannelAdapter(VoiceOverApplication.getContext());
            Channel channel = channelAdapter.getChannelById(receiverId);
            mSenderAvatarView.setGeneralAvatarView(ChannelType.Group_type.getType(), channel.getName(), null);
            mTvChannel.setText(channel.getName());
        } else if (interactiveTextMessage.channelType == ChannelType.Private_type.getType()) {
            mTvChannel.setVisibility(View.GONE);
            mSenderAvatarView.setGeneralAvatarView(ChannelType.Private_type.getType(), sender.getDisplayName(), sender.getAvatar_url());
        }

        mTvSender.setText(sender.getDisplayName());

        // Handle autoCloseDialog
        currentTimeLeft = DISMISS_TIME;
        // For a message loaded from history, the whole seconds elapsed since its timestamp are
        // subtracted. A message sent 12.5 s ago gives 30 - 12500 / 1000 = 30 - 12 = 18.
        if (interactiveTextMessage.fromHistory) {
            currentTimeLeft = (int) (DISMISS_TIME - (System.currentTimeMillis() - interactiveTextMessage.timeStamp) / 1000);
        }

        // Too little time or an existing reply makes the prompt read-only. A message sent 28 s ago
        // leaves 2, which is under 3, so both buttons are disabled and the countdown is hidden and
        // never started; a negative value from an older message also lands here.
        if (currentTimeLeft < MIN_CURRENT_TIME_LEFT_TO_CHOOSE || DBRecordAdapter.getInstance().isReplied(interactiveTextMessage)) {
            mTvCurrentTimeLeft.setVisibility(View.INVISIBLE);
            mBtnFirstOption.setEnabled(false);
            mBtnSecondOption.setEnabled(false);
        } else {
            // The first tick is posted one second out; the label text itself is not set here.
            autoCloseDialogHandler.removeCallbacksAndMessages(null);
            autoCloseDialogHandler.sendEmptyMessageDelayed(WHAT_DIALOG_TICK, 1000);
        }
    }

    @Override
    protected void onResume() {
         super.onResume();
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    /**
     * Opens the private conversation with receiverId, reading its name and avatar from the local
     * user table; that user must already be stored.
     */
    private void startMessageActivity(int receiverId) {
        DBUserAdapter userAdapter = new DBUserAdapter(VoiceOverApplication.getContext());
        User user = userAdapter.getUserbyId(receiverId);
        Utils.goToFocusScreen(InteractiveTextActivity.this, receiverId, ChannelType.Private_type.getType(),
                user.getDisplayName(), user.getAvatar_url());
    }

    /**
     * Both buttons are disabled before the reply is sent, and the method is synchronized on the
     * activity, so option taps are handled one at a time.
     */
    @OnClick(R.id.btn_option_1)
    public synchronized void onOption1Clicked(){
        disableAllButton();

        InteractiveTextReply chosen = new InteractiveTextReply(interactiveTextModel.options[0].title,
                interactiveTextModel.options[0].option_id);
        onOptionClicked(chosen);
        // finish does not wait for the reply, so the network callback may run after the screen has
        // closed.
        finish();
    }

    @OnClick(R.id.btn_option_2)
    public synchronized void onOption2Clicked(){
        disableAllButton();

        InteractiveTextReply chosen = new InteractiveTextReply(interactiveTextModel.options[1].title,
                interactiveTextModel.options[1].option_id);
        onOptionClicked(chosen);
        finish();
    }

    /**
     * Closes the screen without sending a reply.
     */
    @OnClick(R.id.tv_dismiss)
    public void onDismissClicked() {
        finish();
    }

    /**
     * Sends the chosen option for the message's ack ids; every outcome is handled in the callback,
     * not on the screen.
     */
    private void onOptionClicked(final InteractiveTextReply chosen) {
        if (chosen != null) {
            final InteractiveTextReply selectedOption = chosen;
            final Message chosenMessage = interactiveTextMessage;
            JobManager.getInstance().replyInteractiveText(interactiveTextMessage.ackIds ,chosen, new Callback<InteractiveTextReplyResponse>() {
                @Override
                public void success(InteractiveTextReplyResponse interactiveTextReplyResponse, Response response) {
                    // On success, voice playback is stopped and the default-channel timer is
                    // cancelled before the reply text is posted.
                    VoiceOverApplication.getVoicePingProcessor().getVoicePlayer().stopPlayingMessage(false);
                    VoiceOverApplication.getVoicePingProcessor().cancelDefaultChannelChangingTimer();
                    LogUtils.LOGV(TAG, "AW_InteractiveText reply success");

                    int self_id = UserDataHelper.getUserId();
                    int receiverId = chosenMessage.senderUserId;

                    // message is the same object as interactiveTextMessage. It is rewritten into a
                    // private text from this user to the original sender, so the old sender id is
                    // read into receiverId before senderUserId is overwritten.
                    Message message = chosenMessage;
                    message.messageType = MessageType.Text.getType();
                    message.content = selectedOption.title;
                    message.senderUserId = self_id;
                    message.receiveId = receiverId;
                    message.channelType = ChannelType.Private_type.getType();

                    // Send the chosen option back to the sender as a private text
                    VoiceOverApplication.getVoicePingProcessor().handleSendTextMessage(receiverId, ChannelType.Private_type.getType(), message.content);

                    // Opens the conversation with the original sender, then stores the rewritten
                    // message as sent.
                    startMessageActivity(receiverId);
                    DBRecordAdapter.getInstance().setRecordToSent(message);
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtils.LOGV(TAG, "AW_InteractiveText reply failed");
                    // On failure only a toast is shown; the screen has already closed, so no other
                    // option can be picked here.
                    Toast.makeText(VoiceOverApplication.getContext(), "Reply could not be sent", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shared by both option handlers; the dismiss control stays active.
     */
    private void disableAllButton() {
        mBtnFirstOption.setEnabled(false);
        mBtnSecondOption.setEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VPLog.getInstance().logDefault(TAG, "onStop");
        // Stops the countdown by dropping queued ticks and quitting the tick thread's looper, so
        // no tick fires once the screen is no longer visible.
        if (autoCloseDialogHandler != null) {
            autoCloseDialogHandler.removeCallbacksAndMessages(null);
        }
        if (autoCloseDialogHandlerThread != null) {
            autoCloseDialogHandlerThread.quit();
        }
    }
}
