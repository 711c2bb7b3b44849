/*
 * Shows the profile of one group channel: its name and avatar, a sorted member list, a button that
 * clears the conversation, and three toggles for mute, default channel and SOS channel.
 * newInstance puts the channel id in the arguments, and onCreate loads the channel with its users
 * from the database. onCreateView binds views with ButterKnife and fills them from that channel
 * and from settings stored through UserDataHelper and Remember. Between onAttach and onDetach the
 * fragment is registered on the EventBus, and the host activity must implement OnFavoriteUpdate.
 * onEvent persists favorite changes and reports channel favorites through that listener.
 */
package com.garderio.voiceping.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.garderio.voiceping.ProfileActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.SettingsActivity;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.adapter.UserAdapter;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.database.DBChannelAdapter;
import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.event.FavoriteClick;
import com.garderio.voiceping.event.OnFavoriteUpdate;
import com.garderio.voiceping.grid.GridDataManager;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.User;
import com.tumblr.remember.Remember;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class ChannelProfileFragment extends Fragment {

    /**
     * Bundle key for the channel id; written by newInstance and read in onCreate.
     */
    private static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    /**
     * Request code for the member profile screen; onActivityResult reloads members only for this
     * code.
     */
    private static final int REQUEST_USER_PROFILE = 1;

    @InjectView(R.id.tvUsername)
    TextView tvUsername;

    @InjectView(R.id.participant)
    TextView tvParticipant;
    @InjectView(R.id.btnClear)
    Button btnClear;
    @InjectView(R.id.list)
    @Optional
    ListView listView;
    @InjectView(R.id.fm_channel_profile_checked_tv_mute_group)
    CheckedTextView mCtvMuteGroup;
    @InjectView(R.id.fm_channel_profile_checked_tv_set_default_channel)
    CheckedTextView mCtvSetAsDefaultChannel;
    @InjectView(R.id.fm_channel_profile_checked_tv_set_as_sos_channel)
    CheckedTextView mCtvSetAsSOSChannel;

    @InjectView(R.id.option_container)
    LinearLayout mOptionContainer;

    @InjectView(R.id.fm_channel_profile_avatar_view)
    AvatarView mAvatarView;

    /**
     * Created only when the add_contact_button resource flag is true; otherwise it stays null.
     */
    UserAdapter mUserAdapter;
    /**
     * Taken from the arguments; if there are none, it keeps the int default of 0.
     */
    int mChannelId;

    /**
     * Loaded in onCreate and reloaded after the member profile screen returns; onCreateView reads
     * it, relying on onCreate having run first.
     */
    Channel mChannel;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; it receives the channel's
     * favorite state.
     */
    private OnFavoriteUpdate mListener;

    /**
     * The id travels in the arguments Bundle because the framework recreates fragments through the
     * empty constructor and restores only their arguments.
     */
    public static ChannelProfileFragment newInstance(int id) {
        ChannelProfileFragment fragment = new ChannelProfileFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CHANNEL_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public ChannelProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChannelId = getArguments().getInt(EXTRA_CHANNEL_ID);
        }
        // Without arguments this looks up channel id 0.
        mChannel  = new DBChannelAdapter(getActivity()).getChannelWithUsersById(mChannelId);
        // onAttach runs before onCreate, so the listener is normally set and the host learns the
        // initial favorite state here.
        if (mListener != null) {
            mListener.onFavorite(mChannel.isFavorite());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_channel_profile, container, false);
        // Must come before any bound field is used below.
        ButterKnife.inject(this, v);
        mAvatarView.setGeneralAvatarView(ChannelType.Group_type.getType(), mChannel.getName(), null);

        tvUsername.setText(mChannel.getName());

        // The resource flag decides whether the member list is filled and clickable.
        if (getActivity().getResources().getBoolean(R.bool.add_contact_button)) {
            mUserAdapter = new UserAdapter(getActivity());
            List<User> listUsers = mChannel.getUsers();
            // Sorts the list returned by getUsers with UserComparator before it goes to the
            // adapter.
            Collections.sort(listUsers, new Utils.UserComparator());
            mUserAdapter.setItems(listUsers);
            listView.setAdapter(mUserAdapter);
            // Click on a member -> own settings for self, otherwise the member's profile
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping your own entry opens SettingsActivity with action changeAvatar.
                    // Tapping anyone else opens ProfileActivity as a private chat, started for
                    // result so that onActivityResult can refresh the members.
                    int targetId = mUserAdapter.getItem(position).getId();
                    if (targetId == UserDataHelper.getUserId()) {
                        // getContext is null once the fragment is detached; the tap then does
                        // nothing.
                        Context context = getContext();
                        if (context != null){
                            Intent changeProfileIntent = new Intent(context, SettingsActivity.class);
                            changeProfileIntent.putExtra("action", "changeAvatar");
                            context.startActivity(changeProfileIntent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        intent.putExtra("extra_chat_type", ChannelType.Private_type.getType());
                        intent.putExtra("extra_id", targetId);
                        startActivityForResult(intent, REQUEST_USER_PROFILE);
                    }
                }
            });
        }

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, deletes this channel's conversation as the group type and shows the
                // toast only when deleteConversation returns true; both buttons dismiss the
                // dialog.
                Utils.showDialog(getActivity(), R.string.confirm_clear_title, R.string.confirm_clear_single_conversation, R.string.clear, R.string.cancel,
                        new Utils.VPDialogCallback() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                if (Utils.deleteConversation(getActivity(), mChannelId, ChannelType.Group_type.getType()))
                                    Utils.showToast(getActivity(), R.string.cleared);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        // Grid-enabled channels hide the participant label, member list and clear button, while
        // the option toggles stay visible.
        if (mChannel.isGridEnabled()) {
            tvParticipant.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
        }

        // The checkboxes start from the stored state, not from the layout.
        boolean isMute = UserDataHelper.isChannelMuted(mChannelId);
        mCtvMuteGroup.setChecked(isMute);
        boolean isDefaultChannel = UserDataHelper.isDefaultChannel(mChannelId, ChannelType.Group_type.getType());
        mCtvSetAsDefaultChannel.setChecked(isDefaultChannel);
        // Checked only when both the stored id and the stored type match this group channel; -1 is
        // the default when nothing is stored. Example: stored id 5 with the private type, on
        // channel 5, leaves the box unchecked.
        boolean isSosChannel = Remember.getInt("default_sos_channel_id", -1) == mChannelId
                && Remember.getInt("default_sos_channel_type", -1) == ChannelType.Group_type.getType();
        mCtvSetAsSOSChannel.setChecked(isSosChannel);
        // Redraws the option row after the checked states change.
        mOptionContainer.invalidate();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Members may have changed on the profile screen, so the channel is reloaded. The list is
        // re-sorted only when the show_user_profile flag is set.
        if (requestCode == REQUEST_USER_PROFILE) {
            mChannel = new DBChannelAdapter(getActivity()).getChannelWithUsersById(mChannelId);
            if (getActivity().getResources().getBoolean(R.bool.show_user_profile)) {
                List<User> listUsers = mChannel.getUsers();
                Collections.sort(listUsers, new Utils.UserComparator());
                mUserAdapter.setItems(listUsers);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pairs with unregister in onDetach, so FavoriteClick events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
        try {
            mListener = (OnFavoriteUpdate) activity;
        } catch (ClassCastException e) {
            Utils.notifyException(e, "ChannelProfileFragment onAttach ClassCastException: " + e.toString() +
                    " with message: " + e.getMessage());
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers FavoriteClick here. For the group type, the channel's favorite flag is
     * saved, the host is told, and a favorite record holding the channel is inserted or deleted.
     * For any other type, the id is treated as a user id and saved the same way.
     */
    public void onEvent(FavoriteClick event) {
        DBUserAdapter dbUserAdapter = new DBUserAdapter(getActivity());
        DBFavoriteAdapter favoriteAdapter = new DBFavoriteAdapter(getActivity());
        DBChannelAdapter dbChannelAdapter = new DBChannelAdapter(getActivity());

        // Every non-group chat type takes the user branch and is stored with the private type.
        if (event.getChatType() == ChannelType.Group_type.getType()) {
            Channel channel = dbChannelAdapter.getChannelById(event.getId());
            channel.setFavorite(event.isFavorite());
            dbChannelAdapter.update(channel);
            // Only channel favorites are reported to the host; user favorites are not.
            mListener.onFavorite(channel.isFavorite());

            // A FavoriteModel holds either a user or a channel, with the other set to null.
            FavoriteModel favoriteModel = new FavoriteModel(null, channel, event.getChatType());
            if (channel.isFavorite()) {
                favoriteAdapter.insertFavorite(favoriteModel);
            } else {
                favoriteAdapter.deleteFavorite(favoriteModel);
            }
        } else {
            User user = dbUserAdapter.getUserbyId(event.getId());
            user.setFavorite(event.isFavorite());
            dbUserAdapter.update(user);

            FavoriteModel favoriteModel = new FavoriteModel(user, null, ChannelType.Private_type.getType());

            if (user.isFavorite()) {
                favoriteAdapter.insertFavorite(favoriteModel);
            } else {
                favoriteAdapter.deleteFavorite(favoriteModel);
            }
        }
    }

    /**
     * Applies one mute state to every channel GridDataManager returns, then broadcasts the
     * silent-talkgroup intent with the same flag. With an empty list, only the broadcast happens.
     */
    private void muteGridChannels(boolean mute) {
        List<Channel> channelsWithGridId = GridDataManager.getInstance().getChannelsWithGridId();
        for (Channel channel : channelsWithGridId) {
            UserDataHelper.setMuteChannel(channel.getId(), mute);
        }
        Intent intent = GridIntentFactory.getSilentTalkgroupIntent(mute);
        getContext().sendBroadcast(intent);
    }

    @OnClick(R.id.fm_channel_profile_checked_tv_mute_group)
    public void onMuteGroupClicked(){
        // Reads the stored state and writes its inverse; for example, stored muted true becomes
        // false. The checkbox is then reread from storage instead of taking the computed value.
        boolean isChannelMuted = UserDataHelper.isChannelMuted(mChannelId);
        UserDataHelper.setMuteChannel(mChannelId, !isChannelMuted);
        // For a grid channel, the other grid channels and the broadcast follow the new state.
        if (mChannel.isGridEnabled()) {
            muteGridChannels(!isChannelMuted);
        }
        mCtvMuteGroup.setChecked(UserDataHelper.isChannelMuted(mChannelId));
        mOptionContainer.invalidate();
    }

    @OnClick(R.id.fm_channel_profile_checked_tv_set_default_channel)
    public void onSetAsDefaultChannelClicked(){
        // Both prompt views are built on every tap, but only one goes into the dialog. OK on the
        // set prompt stores this channel as the default group channel, and OK on the remove prompt
        // clears the default. The checkbox changes only on OK, and cancel just dismisses.
        final MaterialDialog materialDialog = new MaterialDialog(getContext());
        View setAsDefaultChannelView = View.inflate(getContext(), R.layout.dialog_set_as_default_channel_prompt_view, null);
        TextView cancelToSet = (TextView) setAsDefaultChannelView.findViewById(R.id.cancel_as_default_channel);
        TextView okToSet = (TextView) setAsDefaultChannelView.findViewById(R.id.ok_as_default_channel);
        View removeFromDefaultChannelView = View.inflate(getContext(), R.layout.dialog_remove_from_default_channel_prompt_view, null);
        TextView cancelToRemove = (TextView) removeFromDefaultChannelView.findViewById(R.id.cancel_to_remove_as_default_channel);
        TextView okToRemove = (TextView) removeFromDefaultChannelView.findViewById(R.id.ok_to_remove_as_default_channel);

        cancelToSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
        cancelToRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
        okToSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataHelper.setDefaultChannel(mChannelId, ChannelType.Group_type.getType());
                mCtvSetAsDefaultChannel.setChecked(true);
                materialDialog.dismiss();
                mOptionContainer.invalidate();
            }
        });
        okToRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataHelper.removeDefaultChannel();
                mCtvSetAsDefaultChannel.setChecked(false);
                materialDialog.dismiss();
                mOptionContainer.invalidate();
            }
        });
        // The prompt is chosen from the stored state, not from the checkbox.
        boolean isDefaultChannel = UserDataHelper.isDefaultChannel(mChannelId, ChannelType.Group_type.getType());
        if (!isDefaultChannel){
            materialDialog.setView(setAsDefaultChannelView);
        } else {
            materialDialog.setView(removeFromDefaultChannelView);
        }
        materialDialog.show();
    }

    @OnClick(R.id.fm_channel_profile_checked_tv_set_as_sos_channel)
    public void onSetAsSosChannelClicked(){
        // Unlike mute, this toggle takes the checkbox as its current state. Unchecking writes -1
        // to the id, the same default onCreateView uses when nothing is stored. Checking writes
        // both the id and the group type.
        if (mCtvSetAsSOSChannel.isChecked()){
            mCtvSetAsSOSChannel.setChecked(false);
            Remember.putInt("default_sos_channel_id", -1);
        } else {
            mCtvSetAsSOSChannel.setChecked(true);
            Remember.putInt("default_sos_channel_id", mChannelId);
            Remember.putInt("default_sos_channel_type", ChannelType.Group_type.getType());
        }
        // Redraws the option row after the toggle.
        mOptionContainer.invalidate();
    }
}
