/*
 * Lists contacts as rows of the contact layout, built on PagingBaseAdapter, which asks for a
 * layout id and a Renderer for each row. Each row shows the user's display name and avatar, plus a
 * favourite toggle that reflects and updates the user's favourite flag. The signed-in user's row
 * gets the theme color and a hidden toggle with no click handler. Tapping another user's toggle
 * flips it, posts a FavoriteClick event on the default EventBus and stores the new flag on the
 * User.
 */
package com.garderio.voiceping.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garderio.voiceping.R;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.event.FavoriteClick;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.User;

import de.greenrobot.event.EventBus;

public class UserAdapter extends PagingBaseAdapter<User> {

    Context mContext;

    public UserAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int getViewResourceId(int position) {
        // Every position uses the same contact layout, whatever the position.
        return R.layout.inflater_contact;
    }

    @Override
    protected Renderer<User> getRenderer(View rootView) {
        // A new ViewHolder binds its views by id at creation and keeps the root view.
        return new ViewHolder(rootView);
    }

    class ViewHolder implements Renderer<User> {

        View view;

        @InjectView(R.id.content)
        TextView mTvChannelName;

        @InjectView(R.id.cbFavorite)
        ImageView checkBox;

        @InjectView(R.id.inf_contact_avatar_view)
        AvatarView avatarView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
            this.view = view;
        }

        @Override
        public void render(final User user, int position) {

            mTvChannelName.setText(user.getDisplayName());
            avatarView.setUserAvatarView(user);

            // The selected state of the image stands in for a checked box and is copied from the
            // model on every bind.
            checkBox.setSelected(user.isFavorite());
            // Keeping the toggle unfocusable leaves focus to the row itself, so the row as a whole
            // still takes clicks.
            checkBox.setFocusable(false);

            // Both branches set color, visibility and listener because the row can be reused for a
            // different user, and settings from an earlier bind would otherwise remain.
            if (user.getId() == UserDataHelper.getUserId()) {
                mTvChannelName.setTextColor(context.getResources().getColor(R.color.appThemeColor));
                checkBox.setVisibility(View.INVISIBLE);
                // Clearing the listener matters for reused rows, since an earlier bind may have
                // attached a favourite handler.
                checkBox.setOnClickListener(null);
            } else {
                mTvChannelName.setTextColor(context.getResources().getColor(R.color.textDarkPrimary));
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle flips first, so the event and the model both receive the new
                        // value. Example: an unselected toggle becomes selected and posts true.
                        checkBox.setSelected(!checkBox.isSelected());
                        EventBus.getDefault().post(new FavoriteClick(checkBox.isSelected(), ChannelType.Private_type.getType(), user.getId()));
                        user.setFavorite(checkBox.isSelected());
                    }
                });
            }
        }
    }
}
