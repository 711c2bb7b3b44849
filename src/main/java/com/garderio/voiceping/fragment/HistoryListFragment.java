/*
 * Shows the message history of one channel, chosen by the id and type arguments, in a
 * RecyclerView. Its list data comes from a loader that is forced to reload when EventBus reports
 * new, acknowledged, offline-sent or changed image records. A click converts the record to a
 * Message on a background thread, then on the main thread opens or downloads an image, stops the
 * current playback, or starts playback through the hosting BaseActivity. A CountDownTimer drives
 * the audio progress the adapter draws, and when an item finishes, shouldPlayNext decides whether
 * the next playable record starts after a short delay. Each finished load also sends read receipts
 * for unread text and clears page messages on a background thread, and most paths need
 * mBaseActivity, which is set only while the fragment is attached.
 */
package com.garderio.voiceping.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jalriria.adv.AnimatedDotsView;
import com.google.gson.Gson;
import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.MessageActivity;
import com.garderio.voiceping.PreviewActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.adapter.HistoryListAdapter;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.event.AckTextEvent;
import com.garderio.voiceping.event.FinishTextHistoryPlayingEvent;
import com.garderio.voiceping.event.ImageMessageEvent;
import com.garderio.voiceping.event.NewRecordEvent;
import com.garderio.voiceping.event.SendOfflineMessageEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.TimingLogHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.loader.HistoryListLoader;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.PrivateUnsentMessage;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.vp.PageAlertProcessor;
import com.garderio.voiceping.vp.tts.TextToSpeechWorker;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as both the adapter's item listener and the callbacks for loader id 1, so clicks and loaded
 * data both arrive at this instance and share its playback fields.
 */
public class HistoryListFragment extends Fragment implements HistoryListAdapter.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<RecordModel>> {

    private static final String TAG = HistoryListFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate; keeping them in the
     * arguments Bundle lets a fragment recreated by the system restore the same channel.
     */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_GRID_ID = "gridId";
    public static final String TAG_NAME = HistoryListFragment.class.getName();
    /**
     * Set by onItemClick and cleared by live (non-history) playback, by any recording start and by
     * onStop. onFinishHistoryItemPlay advances only while it is true, and the delayed auto-play
     * checks it again before it starts.
     */
    private boolean shouldPlayNext = false;
    /**
     * Drives the progress of the playing audio row; initTimer cancels any existing timer before
     * creating a new one, so at most one is ticking from this fragment.
     */
    private CountDownTimer mCountDownTimer;
    private TextView mUserNameDisplayName;
    private TextView mUserNameTalking;
    private AnimatedDotsView mUserTalkingAdv;
    private LinearLayout mLlCurrentlyTalking;

    /**
     * Channel id and type from the arguments; they select what the loader reads, which page
     * messages are cleared, and which image events apply here.
     */
    int mId;
    int mType;
    /**
     * Adapter position of the last item passed to onItemClick, including auto-played ones, even
     * when the click is then refused; onFinishHistoryItemPlay redraws this row and searches onward
     * from it.
     */
    int mCurrentPosition;
    /**
     * True from the start of a history playback until it is stopped; while it is true, a
     * NewRecordEvent also sets mHasPendingMessage so the new record is handled after the stop.
     */
    boolean mIsPlaying;
    /**
     * Set in onAttach and nulled in onDetach; background and delayed callbacks check it because
     * they can finish after the fragment is detached.
     */
    BaseActivity mBaseActivity;
    /**
     * Null until onCreateLoader runs, which is why every forceLoad call checks it first.
     */
    Loader<List<RecordModel>> mLoader;
    private RecyclerView mListView;
    private HistoryListAdapter mAdapter;
    /**
     * Records that a new message arrived during playback; checkIfHavePendingMessage consumes it.
     */
    private boolean mHasPendingMessage = false;

    /**
     * When non-empty and the enable_grid resource is on, the list is hidden and the grid focus
     * panel is shown instead.
     */
    private String mGridId;

    /**
     * Stores the channel in an arguments Bundle rather than fields, so the framework can rebuild
     * the fragment through the empty constructor.
     */
    public static HistoryListFragment newInstance(int type, int id, String gridId) {
        HistoryListFragment fragment = new HistoryListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ID, id);
        args.putInt(EXTRA_TYPE, type);
        args.putString(EXTRA_GRID_ID, gridId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-instantiate the fragment after
     * process or configuration changes.
     */
    public HistoryListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mId and mType stay 0 and mGridId stays null, which keeps grid mode
        // off.
        if (getArguments() != null) {
            mId = getArguments().getInt(EXTRA_ID);
            mType = getArguments().getInt(EXTRA_TYPE);
            mGridId = getArguments().getString(EXTRA_GRID_ID);
        }
        // Created here rather than in onCreateView so the same adapter and its items are reused
        // whenever the view is recreated.
        mAdapter = new HistoryListAdapter(UserDataHelper.getUserId(), VoiceOverApplication.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history, container, false);
        mListView = (RecyclerView) view.findViewById(android.R.id.list);

        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself on each update.
        mListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(mLayoutManager);

        // Change animations are turned off because the progress timer calls notifyItemChanged on
        // every tick; otherwise each tick would cross-fade the row.
        RecyclerView.ItemAnimator itemAnimator = mListView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        if (isGridEnabled()) {
            LinearLayout layoutGridFocus = (LinearLayout) view.findViewById(R.id.layout_grid_focus);
            TextView textGridIdSecondary = (TextView) view.findViewById(R.id.text_grid_id_secondary);
            TextView textGridIdPrimary = (TextView) view.findViewById(R.id.text_grid_id_primary);
            mListView.setVisibility(View.GONE);
            layoutGridFocus.setVisibility(View.VISIBLE);

            String displayName;
            // For a group channel the primary label shows the raw grid id and the secondary shows
            // "Talkgroup"; for any other type both labels show the name GridUtils builds from the
            // grid id and the user's grid id.
            if (mType == ChannelType.Group_type.getType()) {
                displayName = mGridId;
            } else {
                displayName = GridUtils.getGridDisplayName(mGridId, UserDataHelper.getGridUserId());
            }
            textGridIdSecondary.setText(mType == ChannelType.Group_type.getType() ? "Talkgroup" : displayName);
            textGridIdPrimary.setText(displayName);
        }

        return view;
    }

    /**
     * Both the resource flag and a non-empty grid id are required; a null or "" id disables grid
     * mode.
     */
    private boolean isGridEnabled() {
        return VoiceOverApplication.getBooleanResource(R.bool.enable_grid)
                && mGridId != null && !mGridId.isEmpty();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader with id 1 reuses an existing loader across configuration changes and calls
        // onCreateLoader only when none exists.
        getLoaderManager().initLoader(1, null, this);
        // mBaseActivity is already set here because onAttach runs before onActivityCreated. When
        // read receipts are deferred and a voice processor exists, reads for every stored
        // PrivateUnsentMessage row are sent.
        if (UserDataHelper.isSendReadMessageLater() && mBaseActivity.getVoiceProcessor() != null) {
            mBaseActivity.getVoiceProcessor().sendReadForPrivateMessages(VoiceOverApplication.getRealmInstance()
                    .where(PrivateUnsentMessage.class).findAll());
        }
    }

    /**
     * Converts the clicked record to a Message off the main thread, then on the main thread
     * chooses image handling, stop or play. Weak references let the fragment and record be
     * collected if the task outlives them, and each callback returns early when either is gone.
     */
    private static class HistoryPlayerAsyncTask extends AsyncTask<Void, Integer, Message> {

        private WeakReference<HistoryListFragment> parent;

        private WeakReference<RecordModel> mRecordModel;
        private int position;

        /**
         * Keeps weak references to the fragment and the record to play
         *
         * @param historyListFragment
         * @param recordModel
         * @param position
         */
        HistoryPlayerAsyncTask(HistoryListFragment historyListFragment, RecordModel recordModel, int position) {
            parent = new WeakReference<>(historyListFragment);
            mRecordModel = new WeakReference<>(recordModel);
            this.position = position;
        }

        @Override
        protected Message doInBackground(Void... params) {
            // Passes whether this position is the adapter's last record, so the built Message
            // carries whether later messages should play after it.
            if (mRecordModel.get() != null && parent.get() != null) {
                return mRecordModel.get().toMessageWithNeedToPlaySubsequentMessage(
                        false,
                        parent.get().mAdapter.isLastRecord(position));
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Message result) {
            if (parent.get() == null || mRecordModel.get() == null) {
                return;
            }
            if (parent.get().mBaseActivity == null) {
                VPLog.getInstance().logDefault(TAG, "mBaseActivity is null");
            } else {
                // Image records are checked first so they never reach audio playback; otherwise
                // the record's own isPlay flag makes a click toggle: a playing record is stopped,
                // any other record is played.
                if (mRecordModel.get().isImageMessage()) {
                    parent.get().handleImageMessageClicked(mRecordModel.get());
                } else if (mRecordModel.get().isPlay()) {
                    LogUtils.LOGV(TAG, "History will stop");
                    parent.get().mIsPlaying = false;
                    parent.get().mBaseActivity.stopPlayingMessage();
                    parent.get().mAdapter.notifyItemChanged(position);
                    // The progress timer is cancelled and dropped so it cannot keep redrawing a
                    // row that is no longer playing.
                    if (parent.get().mCountDownTimer != null) {
                        parent.get().mCountDownTimer.cancel();
                        parent.get().mCountDownTimer = null;
                    }

                    // A record that arrived during playback triggers a reload and then the
                    // activity's queued message.
                    boolean hasPendingMessage = parent.get().checkIfHavePendingMessage();
                    if (hasPendingMessage) {
                        ((BaseActivity) parent.get().getActivity()).playQueuedMessageIfAny();
                    }
                } else {
                    LogUtils.LOGV(TAG, "History will play");
                    // A missing file is reported, and nothing plays, only when the payload is
                    // null, content type is 0 and the format is not "audio/mp4"; for example
                    // content type 0 with a null payload but format "audio/mp4" still goes on to
                    // play.
                    if (result.payload == null && result.contentType == 0 && !"audio/mp4".equals(result.format)) {
                        Toast.makeText(VoiceOverApplication.getInstance(), "Can't play missing file", Toast.LENGTH_SHORT).show();
                    } else {
                        // Progress is reset to 0 before the row is redrawn so it starts from the
                        // beginning rather than from the previous record's position.
                        parent.get().mAdapter.time = 0;
                        parent.get().mIsPlaying = true;
                        parent.get().mBaseActivity.playHistoryMessage(result, mRecordModel.get());
                        parent.get().mAdapter.notifyItemChanged(position);
                        TimingLogHelper.addSplit("Notify item changed");
                        // Only content type 0 gets a progress timer, whose onFinish drives
                        // auto-advance; other types reach onFinishHistoryItemPlay only through an
                        // event such as FinishTextHistoryPlayingEvent.
                        if (result.contentType == 0) {
                            parent.get().initTimer(mRecordModel.get(), position);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseActivity = (BaseActivity) activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBaseActivity = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so records changed while the fragment was paused are shown.
        if (mLoader != null) {
            mLoader.forceLoad();
        }
        Remember.putBoolean("is_pic_successfully_taken", false);

        checkPageAlert();
    }

    /**
     * Runs on a background thread because it deletes from the database. Page messages for mId are
     * cleared, and only when at least one row was deleted is PageAlertProcessor asked whether
     * alerting should stop. It is called on each resume and after each finished load.
     */
    private void checkPageAlert() {
        Utils.runOnDefaultBackgroundThread(new Runnable() {
            @Override
            public void run() {
                VPLog.getInstance().logDefault(TAG,"clearing page for (in focus): " + mId);
                int deletedCount = new DBRecordAdapter(mBaseActivity).clearPageMessage(mId);

                LogUtils.LOGI("Paging", "HistoryListFragment onResume deletedCount: " + deletedCount);
                if (deletedCount != 0) {
                    LogUtils.LOGI("Paging", "HistoryListFragment onResume deletedCount: " + deletedCount + " -> update alert if need");
                    PageAlertProcessor.getInstance().checkLastAlertMessageIfNeedToStopAlerting();
                } else {
                    LogUtils.LOGI("Paging", "HistoryListFragment onResume deletedCount: 0 -> do not update alert");
                }
            }
        });
    }

    /**
     * Delivered on the posting thread, so the work is moved to the UI thread where the loader and
     * flags are used. Any new record reloads the list; during playback it also marks a pending
     * message.
     */
    public void onEvent(final NewRecordEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecordModel model = event.getRecordModel();
                if (mLoader != null) {
                    if (mIsPlaying) {
                        mHasPendingMessage = true;
                    }
                    mLoader.forceLoad();
                }
            }
        });
    }

    /**
     * Live playback or any recording start ends auto-advance. A recording start also clears
     * mIsPlaying, and history events mark the matching message as playing or stopped in the
     * adapter.
     */
    public void onEventMainThread(VoiceEvent event) {
        if (!event.isHistory() && (event.getVoiceState() == VoiceEvent.VoiceState.PLAY_AUDIO
                || event.getVoiceState() == VoiceEvent.VoiceState.START_RECORD)) {
            shouldPlayNext = false;
        }

        if (event.getVoiceState() == VoiceEvent.VoiceState.START_RECORD) {
            // User has start recording, so stop playing whatever is the current playback for this adapter.
            if (mIsPlaying) {
                mIsPlaying = false;
            }
        } else if (event.isHistory()) {
            VoiceEvent.VoiceState voiceState = event.getVoiceState();
            // Only PLAY_AUDIO and STOP_AUDIO change the adapter; other history states are ignored
            // here.
            switch (voiceState) {
                case PLAY_AUDIO:
                    mAdapter.updateStatus(true, event.getMessageId());
                    break;
                case STOP_AUDIO:
                    mAdapter.updateStatus(false, event.getMessageId());
                    break;
            }
        }
    }

    /**
     * A text acknowledgement changes stored records, so the list is reloaded to show it.
     */
    public void onEventMainThread(AckTextEvent event) {
        if (mLoader != null) {
            mLoader.forceLoad();
        }
    }

    /**
     * The event counts only when the type matches and mId is either sender or receiver; with mType
     * 2 and mId 15, a type-2 model from user 15 or to user 15 applies. The adapter updates the row
     * in place, and a full reload happens only when it reports that it could not.
     */
    public void onEventMainThread(ImageMessageEvent event) {
        RecordModel model = event.getModel();
        if (model.getType() == mType && (model.getFromUser() == mId || model.getToUser() == mId)) {
            boolean updated = mAdapter.onImageStateChanged(event);

            if (!updated) {
                if (mLoader != null) {
                    VPLog.getInstance().logDefault("ImageOffline", "HistoryListFragment ImageMessageEvent force load");
                    mLoader.forceLoad();
                }
            }
        } else {
            VPLog.getInstance().logDefault("ImageOffline", "HistoryListFragment ImageMessageEvent different channel");
        }
    }

    /**
     * Ends a played item the same way the audio timer's onFinish does.
     */
    public void onEventMainThread(FinishTextHistoryPlayingEvent event) {
        LogUtils.LOGV(TAG, "History message finish playing");
        onFinishHistoryItemPlay();
    }

    /**
     * Ticks every five times the millisecond_per_frame resource over the record's duration. With a
     * resource of 20 and a duration of 3000 ms, it ticks every 100 ms, and at 2400 ms remaining
     * the adapter time becomes 3000 - 2400 = 600.
     */
    private void initTimer(final RecordModel recordModel, final int position) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mCountDownTimer = new CountDownTimer(
                recordModel.getDuration(),
                VoiceOverApplication.getIntegerResource(R.integer.millisecond_per_frame) * 5) {
            @Override
            public void onTick(long millisUntilFinished) {
                mAdapter.time = recordModel.getDuration() - millisUntilFinished;
                LogUtils.LOGV(TAG, "Progress pos:" + position + " updated to:" + mAdapter.time);
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFinish() {
                LogUtils.LOGV(TAG, "onFinish timer. ");
                onFinishHistoryItemPlay();
            }
        };

        mCountDownTimer.start();
    }

    @Override
    public void onItemClick(View v, final int position, final RecordModel recordModel) {
        VPLog.getInstance().logDefault(TAG,"HistoryListFragment onItemClick pos: " + position);
        mCurrentPosition = position;

        if (mBaseActivity == null) {
            Utils.showToast(VoiceOverApplication.getContext(), "Can't play history message.");
            return;
        }

        if (mBaseActivity.isRecording() || mBaseActivity.isPreparingToRecord()) {
            Utils.showToast(VoiceOverApplication.getContext(), "Can't play in recording mode.");
            return;
        }

        shouldPlayNext = true;

        HistoryPlayerAsyncTask task = new HistoryPlayerAsyncTask(this, recordModel, position);
        // The thread pool executor lets the conversion run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    @Override
    public void onSendOffline(View v, final int position, final RecordModel recordModel) {
        if (mBaseActivity.isRecording()) {
            return;
        }

        if (!(mBaseActivity instanceof MessageActivity)) {
            return;
        }

        if (((MessageActivity) mBaseActivity).isGroupChat()) {
            return;
        }

        Utils.VPDialogCallback callback = new Utils.VPDialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                resendMessage(recordModel);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                deleteMessage(recordModel);
            }
        };

        Utils.showDialog(mBaseActivity,
                R.string.resend_or_delete_title,
                R.string.resend_or_delete_message,
                R.string.resend,
                R.string.delete,
                callback);
    }

    /**
     * Content type 1 goes straight to the activity's text path. Other records are converted in the
     * background, and only when sendOfflineMessage returns true is the send step set to 6, saved
     * and the list redrawn.
     */
    private void resendMessage(final RecordModel recordModel) {
        if (recordModel.getContentType() == 1) {
            mBaseActivity.sendOfflineTextMesasge(recordModel);
        } else {
            new AsyncTask<Void, Integer, Message>() {
                private RecordModel mRecordModel = recordModel;

                @Override
                protected Message doInBackground(Void... params) {
                    return mRecordModel.toMessage(false);
                }

                @Override
                protected void onPostExecute(Message message) {
                    if (mBaseActivity != null && mBaseActivity.sendOfflineMessage(message)) {
                        recordModel.setSendStep(6);
                        new DBRecordAdapter(mBaseActivity).updateRecord(recordModel);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    /**
     * Removes the record's file before its database row, then reloads so the row disappears; both
     * steps run on the calling (main) thread.
     */
    private void deleteMessage(final RecordModel recordModel) {
        recordModel.deleteFileIfNeed(mBaseActivity);
        new DBRecordAdapter(mBaseActivity).deleteRecord(recordModel);
        if (mLoader != null) {
            mLoader.forceLoad();
        }
    }

    @Override
    public void onItemLongClick(View v, int position, RecordModel recordModel) {
        String textToCopy = recordModel.getContent();

        LogUtils.LOGI("CopyText","HistoryListFragment onItemLongClick text: " + textToCopy);

        ClipboardManager clipboard = (ClipboardManager)
                mBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("VoicePing", textToCopy);
        clipboard.setPrimaryClip(clip);

        Utils.showToast(mBaseActivity, R.string.copied_to_clipboard);
    }

    @Override
    public Loader<List<RecordModel>> onCreateLoader(int id, Bundle args) {

        mLoader = new HistoryListLoader(getActivity(), mId, mType);

        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<RecordModel>> loader, List<RecordModel> data) {
        LogUtils.LOGI("tructran", " loaded " + (data == null ? "data null" : data.size()));
        if (data != null) {
            boolean sizeChanged = data.size() != mAdapter.getItemCount();
            LogUtils.LOGI("scrollBtm", "data size: " + data.size() + " mUserAdapter size: " + mAdapter.getItemCount());
            mAdapter.setItems(data, mType);
            if (sizeChanged) {
                scrollToBottom();
            }

            checkToSendReadMessageForTextMessage(data);

            checkPageAlert();
        }
    }

    @Override
    public void onStop() {
        if (mIsPlaying) {
            mBaseActivity.stopPlayingMessage();
            mIsPlaying = false;
        }
        shouldPlayNext = false;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onStop();
    }

    @Override
    public void onLoaderReset(Loader<List<RecordModel>> loader) {

    }

    private void scrollToBottom() {
        scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * Posting defers the scroll until after the pending adapter change is laid out, so the new
     * last item exists when it is scrolled to.
     */
    private void scrollToPosition(final int position) {
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.scrollToPosition(position);
            }
        });
    }

    /**
     * Delivered on the posting thread like NewRecordEvent, but it only triggers a reload.
     */
    public void onEvent(SendOfflineMessageEvent event) {
        if (mLoader != null) {
            mLoader.forceLoad();
        }
    }

    /**
     * Returns the flag as it was, but clears it only when a loader exists to reload; with no
     * loader it stays set for a later call.
     */
    private boolean checkIfHavePendingMessage() {
        boolean hadPendingMessage = mHasPendingMessage;
        if (mHasPendingMessage) {
            if (mLoader != null) {
                mLoader.forceLoad();
                mHasPendingMessage = false;
            }
        }
        return hadPendingMessage;
    }

    /**
     * Runs on a background thread because it writes records. Each qualifying record gets a read
     * receipt, is set to receive step 9 and saved, and UNREAD_CHANGE is posted only when at least
     * one of them is not an alert message.
     */
    private void checkToSendReadMessageForTextMessage(final List<RecordModel> listRecord) {
        Utils.runOnDefaultBackgroundThread(new Runnable() {
            @Override
            public void run() {
                DBRecordAdapter dbRecordAdapter = new DBRecordAdapter(mBaseActivity);
                int currentUserID = UserDataHelper.getUserId();
                boolean haveUnreadTextMessage = false;
                for (RecordModel recordModel : listRecord) {
                    // A read receipt goes for text from other users, not images, that is not yet
                    // at receive step 9. Step 9 marks a receipt as sent, so each
                    // record is sent only once.
                    if ((recordModel.getFromUser() != currentUserID
                            && recordModel.getContentType() == 1
                            && !recordModel.isImageMessage())
                            && recordModel.getReceiveStep() != 9) {
                        if (!recordModel.isAlertMessage()) {
                            haveUnreadTextMessage = true;
                        }
                        String messageID = recordModel.getId();
                        LogUtils.LOGI("SendReadMessage","MessageID before: " + messageID);
                        int newFromUser = recordModel.getFromUser();
                        int newToUser = recordModel.getToUser();
                        int newType = recordModel.getType();

                        // A sender of -1 is replaced by the receiver; with from -1 and to 42, the
                        // receipt is sent as sendReadMessage(42, 42, type, id). Note the argument
                        // order: receiver first, then sender.
                        if (newFromUser == -1) {
                            newFromUser = newToUser;
                        }

                        // While detached no receipt is sent and the step is left unchanged, so a
                        // later load will try that record again.
                        if (mBaseActivity != null) {
                            mBaseActivity.sendReadMessage(newToUser, newFromUser, newType, messageID);
                            recordModel.setReceiveStep(9);
                            dbRecordAdapter.updateRecord(recordModel);
                        }
                    }
                }

                if (haveUnreadTextMessage) {
                    VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceState.UNREAD_CHANGE, mId, mType, true);
                    EventBus.getDefault().post(voiceEvent);
                    LogUtils.LOGI("UnreadChange", "HistoryListFragment check send read for text post voice event");
                }
            }
        });
    }

    /**
     * Redraws the finished row and cancels the timer. If shouldPlayNext is set, it scans forward
     * skipping image records, and also content type 1 when TTS is off. From position 3, with 4 an
     * image, 5 text with TTS off and 6 audio, it plays 6; if the scan runs off the end,
     * auto-advance stops.
     */
    private void onFinishHistoryItemPlay() {
        mAdapter.notifyItemChanged(mCurrentPosition);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (shouldPlayNext) {
            if (mCurrentPosition < mAdapter.getItemCount() - 1) {
                int positionToCheck = mCurrentPosition + 1;
                RecordModel recordModel = null;
                while (positionToCheck < mAdapter.getItemCount()) {
                    recordModel = mAdapter.getRecorModel(positionToCheck);
                    if (recordModel.isImageMessage()) {
                        positionToCheck++;
                        continue;
                    } else if (!TextToSpeechWorker.enableTTS && recordModel.getContentType() == 1) {
                        positionToCheck++;
                        continue;
                    } else {
                        break;
                    }
                }
                if (positionToCheck < mAdapter.getItemCount()) {
                    scrollToPosition(positionToCheck);
                    final int index = positionToCheck;
                    final RecordModel finalNextRecord = recordModel;
                    if (finalNextRecord != null) {
                        // The 300 ms delay lets the scroll settle. shouldPlayNext is checked again
                        // because a recording or onStop may happen in between, and mIsPlaying is
                        // cleared before the click path starts the next record.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!shouldPlayNext) {
                                    return;
                                }
                                mIsPlaying = false;
                                onItemClick(null, index, finalNextRecord);
                            }
                        }, 300);
                    }
                } else {
                    stopPlayNextHistoryMessage();
                }
            } else {
                stopPlayNextHistoryMessage();
            }
        }
    }

    /**
     * Ends the auto-advance chain and hands over to any message that arrived during playback.
     */
    private void stopPlayNextHistoryMessage() {
        mIsPlaying = false;
        checkIfHavePendingMessage();
    }

    /**
     * Does nothing unless the enable_image_message resource is on. States 2, 6 and 7 open
     * PreviewActivity with the file path, image key and record id; 1 and 3 start a download; 4 and
     * 5 only show a toast. Any other state shows a toast, and when the camera resource is on the
     * record is also logged as JSON.
     */
    private void handleImageMessageClicked(RecordModel recordModel) {
        if (!VoiceOverApplication.getBooleanResource(R.bool.enable_image_message)) {
            return;
        }

        int imageState = recordModel.getImageState();
        if (imageState == 2 || imageState == 6 || imageState == 7) {
            // show preview to load from disk
            Intent showImageIntent = new Intent(mBaseActivity, PreviewActivity.class);
            showImageIntent.putExtra("com.garderio.voiceping.PreviewActivity.EXTRA_IMAGE_PATH", recordModel.getFilename());
            showImageIntent.putExtra("com.garderio.voiceping.PreviewActivity.EXTRA_IMAGE_URL", recordModel.getS3ImageKeyIfImageMessage());
            showImageIntent.putExtra("com.garderio.voiceping.PreviewActivity.EXTRA_RECORD_MODEL_ID", recordModel.getId());
            startActivity(showImageIntent);
        } else if (imageState == 1 || imageState == 3) {
            // download from S3
            Utils.showToast(mBaseActivity, R.string.downloading_image);
            mBaseActivity.downloadImageFromS3(recordModel.getId(), recordModel.getS3ImageKeyIfImageMessage());
        } else if (imageState == 5 || imageState == 4) {
            // currently uploading
            Utils.showToast(mBaseActivity, R.string.uploading_image);
        } else {
            if (VoiceOverApplication.getBooleanResource(R.bool.enable_camera)) {
                LogUtils.LOGI(TAG, "Model: " + new Gson().toJson(recordModel));
                Utils.showToast(mBaseActivity, R.string.unknown_image);
            } else {
                Utils.showToast(mBaseActivity, R.string.version_image_unsupported);
            }
        }
    }
}
