/*
 * Shows the user's recent conversations as a list, with a pinned first row describing the PTT
 * target of the hosting FavoriteActivity. A loader fetches the list from RecentUserManager, and
 * onLoadFinished hands it to the adapter and toggles the empty-state text. EventBus events drive
 * the screen while the fragment is attached: recent-user updates and some voice events force a
 * reload. Voice play and stop events restyle the first row and start or stop the talking
 * animation, while favourite and focus-mode target changes re-render that row. The bus
 * registration is made in onAttach and removed in onDetach.
 */
package com.garderio.voiceping.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.jalriria.adv.AnimatedDotsView;
import com.garderio.voiceping.FavoriteActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.adapter.RecentUserAdapter;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.ChangePTTTargetInFocusModeEvent;
import com.garderio.voiceping.event.FavoriteChangeStateEvent;
import com.garderio.voiceping.event.RecentUserUpdatedEvent;
import com.garderio.voiceping.event.VoiceEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.loader.ListLoader;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecentUserModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.vp.RecentUserManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class RecentUserFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<RecentUserModel>>,
        RecentUserAdapter.OnItemClickListener {

    public static final String INTENT_RECENT_USER_FRAGMENT_RELOAD_PTT="com.garderio.voiceping.fragment.RecentUserFragment.INTENT_RECENT_USER_FRAGMENT_RELOAD_PTT" ;

    @InjectView(R.id.fm_recent_user_rv_content)
    RecyclerView mRvContent;
    @InjectView(R.id.fm_recent_user_tv_no_recent)
    TextView mTvNoRecent;
    @InjectView(R.id.inflater_first_recent_user_avatar_view)
    AvatarView mAvatarView;
    @InjectView(R.id.inflater_first_recent_user_tv_sender_name)
    TextView mTvSenderName;
    @InjectView(R.id.inflater_first_recent_user_tv_group_name)
    TextView mTvGroupName;
    @InjectView(R.id.inflater_first_recent_user_tv_time)
    TextView mTvTime;
    @InjectView(R.id.user_recent_ptt_target)
    ImageView mRPttTarget;
    @InjectView(R.id.first_row_root_view)
    LinearLayout mFirstRowRootView;
    @InjectView(R.id.ll_recent_is_talking)
    LinearLayout mLlRecentIsTalking;
    @InjectView(R.id.inflater_first_recent_user_root_view)
    View mRootViewFirstRow;

    @InjectView(R.id.adv_recent_user)
    AnimatedDotsView mUserTalkingAdv;

    /**
     * Built once, when the class loads, from the application context and shared by all instances;
     * it turns a voice event's sender id into a User.
     */
    private static final DBUserAdapter userAdapter = new DBUserAdapter(VoiceOverApplication.getContext());

    private RecentUserAdapter mAdapter;
    View mRootView;
    /**
     * The previous VoiceEvent received, history or not; needToReload compares the next event
     * against it.
     */
    private VoiceEvent lastEvent;

    /**
     * Null until onCreateLoader runs, so event handlers that arrive earlier skip the reload.
     */
    private Loader<List<RecentUserModel>> mLoader;
    private static final String TAG = RecentUserFragment.class.getSimpleName();

    /**
     * Sender of the last played audio, shown in the first row for a group PTT target
     */
    private User mFirstRowGroupUserName;
    /**
     * Set only when the host activity is a FavoriteActivity, and null otherwise or after onDetach.
     * renderFirstRow and the first-row click handler call it directly, so they need it set.
     */
    FavoriteActivity mParentAct;

    public RecentUserFragment() {
    }

    /**
     * Returns a fresh instance on every call.
     */
    public static RecentUserFragment getInstance() {
        return new RecentUserFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter lives from onCreate on, so a recreated view reattaches the same adapter and
        // its data.
        mAdapter = new RecentUserAdapter();
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FavoriteActivity) {
            mParentAct = (FavoriteActivity) activity;
        }else {
            LogUtils.LOGI("Recent", "RecentUserFragment onAttach act is not instance of BaseAct");
            mParentAct = null;
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentAct = null;
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_recent_user, container, false);
        // Views must be injected before any of the fields below are touched.
        ButterKnife.inject(this, mRootView);
        mRvContent.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mParentAct);
        mRvContent.setLayoutManager(mLayoutManager);
        mRvContent.setAdapter(mAdapter);
        // Fills the first row from the activity's current PTT target before the view is shown.
        renderFirstRow();
        mFirstRowRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no target. Otherwise it opens the focus screen using
                // the id and channel type held by FavoriteModel's static getters.
                if (mParentAct.getPttTargetModel()!=null) {
                    Utils.goToFocusScreen(mParentAct,
                            FavoriteModel.getPttTargetId(),
                            FavoriteModel.getPttTargetChannelType());
                }
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 2 is reused if it already exists, for example after a configuration change;
        // only a missing loader triggers onCreateLoader.
        getLoaderManager().initLoader(2, null, this);
    }

    @Override
    public Loader<List<RecentUserModel>> onCreateLoader(int id, Bundle args) {
        // The activity serves as the loader's Context, so this relies on mParentAct having been
        // set in onAttach.
        mLoader = new GetListRecentModelLoader(mParentAct);
        return mLoader;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-render the first row in case the status of the PTT target has changed
        renderFirstRow();
    }

    @Override
    public void onLoadFinished(Loader<List<RecentUserModel>> loader, List<RecentUserModel> data) {
        // The adapter receives the list even when it is null; a null or empty list shows the "no
        // recent" text instead.
        mAdapter.setData(data);
        if (data == null || data.isEmpty()) {
            mTvNoRecent.setVisibility(View.VISIBLE);
        } else {
            mTvNoRecent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<RecentUserModel>> loader) {

    }

    public void onEventMainThread(RecentUserUpdatedEvent recentUserupdatedEvent) {
        if (mLoader!=null) {
            VPLog.getInstance().logDefault("devtrace","recentUserupdatedEvent");
            // forceLoad goes through GetListRecentModelLoader, which drops the request while a
            // load is already running.
            mLoader.forceLoad();
        }
    }

    @Override
    public void onItemClick(View v, int position, RecentUserModel model) {
        if (mParentAct!=null){
            goToMessageScreen(model);
        }
    }

    /**
     * The channel is checked first, so a model holding both a channel and a user opens as a group
     * with an empty profile URL. A model with neither only shows a toast.
     */
    private void goToMessageScreen(RecentUserModel model){
        String profileURL="";;
        String name="";
        int senderId;
        int type;
        if (model.getChannel()!=null){
            Channel channel= model.getChannel();
            name= channel.getName();
            senderId= channel.getId();
            type= ChannelType.Group_type.getType();

        }else if (model.getUser()!=null) {
            User user= model.getUser();
            profileURL = user.getAvatar_url();
            name= user.getDisplayName();
            senderId= user.getId();
            type= ChannelType.Private_type.getType();
        }else {
            Utils.showToast(VoiceOverApplication.getContext(), "Unknown user.");
            return;
        }
        Utils.goToFocusScreen(mParentAct, senderId, type, name, profileURL);
    }

    /**
     * History events skip the restyling below but still reach the reload check and still become
     * lastEvent.
     */
    public void onEventMainThread(VoiceEvent voiceEvent) {
        if (!voiceEvent.isHistory()) {
            switch (voiceEvent.getVoiceState()) {
                case PLAY_AUDIO:
                    // The sender is only stored here. It appears in the first row on the next
                    // renderFirstRow, and only when the target is a group.
                    mFirstRowGroupUserName = userAdapter.getUserbyId(voiceEvent.getSenderId());

                    mFirstRowRootView.setBackgroundColor(getResources().getColor(R.color.black));
                    mTvSenderName.setTextColor(getResources().getColor(R.color.white));

                    try {
                        // The animation and the visibility swap need both the app's resource flag
                        // and the device setting; the colours change regardless.
                        if (getResources().getBoolean(R.bool.enable_animation) && Utils.isDeviceAnimationEnabled()) {
                            mUserTalkingAdv.startAnimation();
                            mLlRecentIsTalking.setVisibility(View.VISIBLE);
                            mTvTime.setVisibility(View.GONE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case STOP_AUDIO:
                    mFirstRowRootView.setBackgroundColor(getResources().getColor(R.color.white));
                    mTvSenderName.setTextColor(getResources().getColor(R.color.black));
                    try {
                        if (getResources().getBoolean(R.bool.enable_animation)&& Utils.isDeviceAnimationEnabled()) {
                            mUserTalkingAdv.stopAnimation();
                            mTvTime.setVisibility(View.VISIBLE);
                            mLlRecentIsTalking.setVisibility(View.GONE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                // STOP_AUDIO runs on into default, which only breaks.
                default:
                    break;
            }
        }
        if (mLoader != null && needToReload(voiceEvent)) {
            mLoader.forceLoad();
        }
        // Updated after the reload decision, so needToReload compares against the event before
        // this one.
        lastEvent=voiceEvent;
    }


    /**
     * Only a PLAY_AUDIO event matching the previous event's channel type and target skips the
     * reload. Example: the previous event is PLAY_AUDIO for target 5 in a group, and a new
     * PLAY_AUDIO for target 5 in a group gives false. A STOP_AUDIO event, a different target, or
     * having no previous event gives true.
     */
    private boolean needToReload(VoiceEvent event){
        LogUtils.LOGV(TAG,"needReload:"+event.getVoiceState());
        //Skip reload for a play event whose channel type and target match the last event
        return lastEvent == null || !event.getVoiceState().equals(VoiceEvent.VoiceState.PLAY_AUDIO)
                || event.getChannelType() != lastEvent.getChannelType() || event.getTarget() != lastEvent.getTarget();

    }


    /**
     * Set/update infos of PTT target
     */
    private void renderFirstRow() {
        // When the activity has no PTT target, the first row is left as it was.
        FavoriteModel model= mParentAct.getPttTargetModel();
        if (model!=null) {
            renderFirstRow(model);
        }
    }

    private void renderFirstRow(FavoriteModel model){
        Channel channel= model.getChannel();
        // Any type other than private is rendered as a group.
        if (model.getType() == ChannelType.Private_type.getType()) {
            User user = model.getUser();
            if (user != null) {
                mAvatarView.setUserAvatarView(user);
                mTvSenderName.setText(user.getDisplayName());
                mTvSenderName.setTextColor(getResources().getColor(R.color.black));
                LogUtils.LOGV(TAG, "user is" + user.getDisplayName());
            } else {
                LogUtils.LOGV(TAG, "user is null");
                mAvatarView.setGeneralAvatarView(ChannelType.Private_type.getType(), null, null);
            }
                mTvGroupName.setVisibility(View.GONE);
        } else {
            // A group target without a channel leaves the avatar and group name untouched. The
            // sender name changes only once a PLAY_AUDIO event has resolved a sender.
            if (channel != null) {
                String subTitle = channel.getName();
                mAvatarView.setGeneralAvatarView(ChannelType.Group_type.getType(),subTitle,null);
                mTvGroupName.setText(subTitle);
                mTvGroupName.setVisibility(View.VISIBLE);
            }
            LogUtils.LOGV("devtrace", "user is: " + mFirstRowGroupUserName);
            if (mFirstRowGroupUserName != null) {
                mTvSenderName.setText(mFirstRowGroupUserName.getDisplayName());
            }
        }
        // Applied on every render, read through the application's resources rather than the
        // fragment's.
        mAvatarView.setCustomAvatarTextSize(VoiceOverApplication.getInstance().getResources().getDimension(R.dimen.text_size_avatar_first_row));
        if (model.isSetAsPttTarget())
            mRPttTarget.setVisibility(View.VISIBLE);
        else
            mRPttTarget.setVisibility(View.GONE);
    }

    public void onEventMainThread(FavoriteChangeStateEvent event){
        // Events for models not set as the PTT target are ignored, so they never clear or change
        // the first row.
        if (event.getFavoriteModel().isSetAsPttTarget()){
            renderFirstRow(event.getFavoriteModel());
        }
    }

    public void onEventMainThread(ChangePTTTargetInFocusModeEvent event) {
        // Re-reads the target from the activity rather than from the event.
        renderFirstRow();
    }

    /**
     * Static, so the loader holds no reference to the fragment; it stores only the Context passed
     * to ListLoader.
     */
    private static class GetListRecentModelLoader extends ListLoader<RecentUserModel> {

        /**
         * True only while getListRecent is running in loadInBackground; every write happens under
         * lock.
         */
        private boolean isRunning=false;
        private final Object lock = new Object();

        public GetListRecentModelLoader(Context ctx) {
            super(ctx);
        }

        @Override
        public List<RecentUserModel> loadInBackground() {
            List<RecentUserModel> result ;
            // Lock loader so we don't double run
            synchronized (lock) { isRunning = true; }
            try {
                result= RecentUserManager.getInstance().getListRecent();
            }catch (Exception e){
                VPLog.getInstance().logDefault("ListLoader", e.getMessage());
                synchronized (lock) {
                    isRunning = false;
                }
                return  null;
            }
            // Unlock so we can let others pass
            synchronized (lock) {
                isRunning = false;
            }
            return result;
        }

        /**
         * A forced load that arrives while another is running is dropped, not queued; otherwise it
         * is passed on to the base class.
         */
        @Override
        public void forceLoad() {
            // Check to see if we're already doing any work
            LogUtils.LOGV("ListLoader", "Started:" + isStarted() + " isRunning:"+isRunning);
            synchronized (lock) {
                if(isRunning) {
                    LogUtils.LOGV("ListLoader", "Do nothing. Currently running.");
                    return;
                }
            }

            // If we are not running, then start it :)
            super.forceLoad();
        }
    }
}
