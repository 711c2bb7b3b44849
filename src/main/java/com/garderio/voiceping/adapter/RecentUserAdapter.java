/*
 * Shows a list of recent conversations in a RecyclerView, with one row per RecentUserModel
 * supplied through setData. Entries flagged as the current PTT target get an empty placeholder
 * row; all others get a full row with avatar, sender, group or status text and a relative time.
 * getItemViewType and onBindViewHolder both read the same flag, which is what lets
 * onBindViewHolder cast to RecentUserViewHolder. Row clicks go to the listener registered with
 * setOnItemClickListener, which receives the model taken from mData.
 */
package com.garderio.voiceping.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.RecentUserModel;
import com.garderio.voiceping.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecentUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {

        public void onItemClick(View view, int position,
                                RecentUserModel recentUserModel);
    }


    /**
     * Held by reference, not copied; stays null until setData is called, which getItemCount treats
     * as an empty list.
     */
    private List<RecentUserModel> mData;
    OnItemClickListener mListener;
    /**
     * Both are fetched once per adapter from the application instance when the adapter is
     * constructed.
     */
    private ImageLoader mImageLoader = VoiceOverApplication.getInstance().getImageLoader();
    private DisplayImageOptions mDisplayImageOption = VoiceOverApplication.getInstance().getDefaultDisplayImageOption_User();
    // View type for entries that are the current PTT target; they get an empty row
    private static int IGNORED_VIEW = 1;

    /**
     * Only two view types exist: IGNORED_VIEW gets the empty layout and every other value gets the
     * full row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == IGNORED_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_recent_user_empty, parent, false);
            holder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_recent_user, parent, false);
            holder = new RecentUserViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows have nothing to bind, and the cast below holds because getItemViewType
        // chose the full layout from this same flag.
        if (!mData.get(position).isSetAsPttTarget()) {
            RecentUserViewHolder recentUserViewHolder = (RecentUserViewHolder) holder;
            recentUserViewHolder.render(mData.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row flagged as the PTT target reports type 1 and any other row reports 0, matching the
        // two layouts built in onCreateViewHolder.
        return mData.get(position).isSetAsPttTarget() ? IGNORED_VIEW : 0;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setData(List<RecentUserModel> data) {
        mData = data;
        // Signals a full refresh, so every visible row is re-bound and its view type is asked for
        // again.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    /**
     * Holder for placeholder rows; its onClick is empty and no listener is attached, so tapping a
     * placeholder does nothing.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.inflater_recent_user_empty_root_view)
            View mRootView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @Override
        public void onClick(View view) {

        }

    }

    class RecentUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.inflater_recent_user_avatar_view)
            AvatarView mAvatarView;
        @InjectView(R.id.inflater_recent_user_tv_sender_name)
            TextView mTvSenderName;
        @InjectView(R.id.inflater_recent_user_tv_group_name)
            TextView mTvGroupName;
        @InjectView(R.id.inflater_recent_user_tv_time)
            TextView mTvTime;
        @InjectView(R.id.inflater_recent_user_root_view)
            View mRootView;

        private RecentUserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The click listener is set once per holder and looks up the position at click time,
            // so a recycled holder reports its current row.
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the row is being removed or
                    // re-laid out, and the check keeps mData.get from being called with that
                    // value.
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(v, position, mData.get(position));
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Private chats show the user's avatar and name, with the state marker in the second text
         * view; group chats build a subtitle from the channel name plus the marker and use it for
         * both the avatar and the second text view.
         */
        private void render(RecentUserModel model) {
            if (!model.isSetAsPttTarget()) {
                User user = model.getUser();
                Channel channel = model.getChannel();

                if (model.getType() == ChannelType.Private_type.getType()) {
                    if (user != null) {
                        mAvatarView.setUserAvatarView(user);
                        mTvSenderName.setText(user.getDisplayName());
                    }

                    // State maps to the second line as follows: 0 gives empty text, 1 gives "*", 2
                    // gives "!", and 3 gives the unread count, for example "4".
                    int state = model.getState();
                    switch (state) {
                        case 0:
                            mTvGroupName.setText("");
                            break;
                        case 1:
                            mTvGroupName.setText("*");
                            break;
                        case 2:
                            mTvGroupName.setText("!");
                            break;
                        case 3:
                            mTvGroupName.setText(model.getUnreadMessageCount() + "");
                            break;
                    }

                } else {
                    if (channel != null) {
                        String subTitle = channel.getName();
                        int state = model.getState();
                        // Example: a channel named Sales with state 3 and 5 unread messages gives
                        // "Sales: 5". States 0 and other values leave just "Sales".
                        switch (state) {
                            case 1:
                                subTitle += ": *";
                                break;
                            case 2:
                                subTitle += ": !";
                                break;
                            case 3:
                                subTitle += ": " + model.getUnreadMessageCount();
                                break;
                        }
                        // The avatar is always drawn with the group type here, whatever the
                        // model's own type value is, and is passed the same subtitle text shown
                        // below it.
                        mAvatarView.setGeneralAvatarView(ChannelType.Group_type.getType(), subTitle, null);
                        mTvGroupName.setText(subTitle);
                    }
                    if (user != null) {
                        mTvSenderName.setText(user.getDisplayName());
                    }
                }
                // The time is set for both private and group rows, even when the user or channel
                // is null.
                mTvTime.setText(Utils.getTimeDistance(model.getTimestamp()));
            }
        }
    }
}
