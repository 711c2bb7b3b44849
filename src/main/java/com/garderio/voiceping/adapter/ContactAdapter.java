/*
 * Feeds an ExpandableListView with two fixed groups: channels in group 0, and users in group 1
 * followed by one extra invite row. Lists are swapped in through the setters, which refresh the
 * display. For each row, getChildView picks a progress bar, the invite layout or a contact row,
 * and it reuses recycled views only for contact rows. A favorite tap updates the matching model
 * object first and then reports the new state and the positions to the OnFavoriteClick callback
 * given at construction.
 */
package com.garderio.voiceping.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.User;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ContactAdapter.class.getSimpleName();
    /**
     * Tags the invite row's view so that isInviteView can keep it from being recycled into a
     * contact row.
     */
    private static final String INVITE_VIEW_TAG = "InviteViewTag";
    int view_width = 0;
    /**
     * Both lists start empty, so counts and headers work before any data arrives; the setters
     * replace these references rather than copying into them.
     */
    List<User> users = new ArrayList<User>();
    List<Channel> channels = new ArrayList<Channel>();

    Activity activity;

    /**
     * groupPosition is 0 for channels and 1 for users, and childPosition indexes the matching
     * list.
     */
    public interface OnFavoriteClick {
        void onFavoriteClick(boolean isChecked, int groupPosition, int childPosition);
    }

    OnFavoriteClick onFavoriteClick;

    public ContactAdapter(OnFavoriteClick onFavoriteClick, Activity activity) {
        this.onFavoriteClick = onFavoriteClick;
        this.activity = activity;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * A null list is ignored and leaves the current list and display unchanged; any other list is
     * stored as given and the list view is refreshed.
     */
    public void setUsers(List<User> users) {
        if (users != null) {
            this.users = users;
            notifyDataSetChanged();
        }
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        if (channels != null) {
            this.channels = channels;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The users group has one more child than there are users: with 5 users it reports 6
        // children, and index 5 is the invite row.
        return groupPosition == 0 ? channels.size() : users.size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Follows getChildrenCount: for users, the index equal to users.size() yields the invite
        // text, other indexes yield the channel or user at that position, and 1 is returned when
        // the list is empty.
        return groupPosition == 0 ? (!channels.isEmpty()) ? channels.get(childPosition) : 1
                : (childPosition == users.size()) ? VoiceOverApplication.getStringResource(R.string.invite_text) : (!users.isEmpty()) ? users.get(childPosition) : 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_title_group, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
        String sTitle;
        // The header shows the group name plus the list size, such as the users title followed by
        // " (5)" for five users; the invite row is not counted.
        if (groupPosition == 0) {
            sTitle = parent.getContext().getString(R.string.channels) + " (" + channels.size() + ")";
        } else {
            sTitle = parent.getContext().getString(R.string.users) + " (" + users.size() + ")";
        }
        title.setText(sTitle);
        convertView.setEnabled(false);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        // Branch order matters. The invite check comes before the empty-users check, so the last
        // child of group 1 always gets the invite layout, and only the remaining rows fall through
        // to the contact layout.
        if (groupPosition == 0 && channels.isEmpty()) {
            view = new ProgressBar(parent.getContext());
        } else if (groupPosition == 1 && isLastChild) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The invite row is inflated fresh each time instead of reusing convertView, and it is
            // tagged further down so the contact branch will not reuse it.
            view = inflater.inflate(R.layout.inflater_invite_colleagues, parent, false);
            final TextView channelText = (TextView) view.findViewById(R.id.channelId);
            TextView upgradeLink = (TextView) view.findViewById(R.id.upgrade_link);
            TextView joinAnotherChannel = (TextView) view.findViewById(R.id.tv_join_another_channel);
            TextView changeChannel = (TextView) view.findViewById(R.id.tv_change_channel);
            upgradeLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openbrowser("http://www.app-vendor.example/#pricing", activity);
                }
            });

            changeChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.logout(activity);
                }
            });
            // The join and change-channel options are shown only when Utils.isPublicChannel
            // accepts the current user's company.
            if(Utils.isPublicChannel(UserDataHelper.getUser().getCompany())){
                joinAnotherChannel.setVisibility(View.VISIBLE);
                changeChannel.setVisibility(View.VISIBLE);
            }else{
                joinAnotherChannel.setVisibility(View.GONE);
                changeChannel.setVisibility(View.GONE);
            }
            // Any failure while reading or formatting the company name is only logged. The row is
            // still tagged and returned, with whatever texts the layout already had.
            try {
                String companyName = Utils.getCleanChannelName(UserDataHelper.getUser().getCompany());
                channelText.setText(companyName);
                TextView invite = (TextView) view.findViewById(R.id.invite_colleague);
                String inviteText = VoiceOverApplication.getStringResource(R.string.invite_text_with_company_name);
                invite.setText(String.format(inviteText, companyName));
            } catch (Exception e) {
                VPLog.getInstance().logDefault(TAG, "Error when trying to get image from the company. " + e.getMessage());
            }
            view.setTag(INVITE_VIEW_TAG);
        } else if (groupPosition == 1 && users.isEmpty()) {
            view = new ProgressBar(parent.getContext());
        } else {
            // A recycled view is reused only when it is not the invite row, because the invite row
            // comes from a different layout than inflater_contact.
            if (convertView == null || isInviteView(convertView)) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.inflater_contact, parent, false);
            }
            AvatarView avatarView = (AvatarView) convertView.findViewById(R.id.inf_contact_avatar_view);
            ImageView cbFavorite = (ImageView) convertView.findViewById(R.id.cbFavorite);
            // The listener is set again on every bind so it captures this row's current group and
            // child positions. The model is updated before the callback runs, and when no callback
            // is set the tap does nothing, not even toggle the icon.
            cbFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFavoriteClick != null) {
                        ImageView imageView = (ImageView) v;
                        imageView.setSelected(!imageView.isSelected());
                        if (groupPosition == 0) {
                            channels.get(childPosition).setFavorite(imageView.isSelected());
                        } else {
                            users.get(childPosition).setFavorite(imageView.isSelected());
                        }
                        onFavoriteClick.onFavoriteClick(imageView.isSelected(), groupPosition, childPosition);
                    }
                }
            });
            // Keeps the favorite icon from taking focus, so the list row itself can still be
            // clicked.
            cbFavorite.setFocusable(false);
            TextView title = (TextView) convertView.findViewById(R.id.content);
            if (groupPosition == 0) {
                Channel channel = channels.get(childPosition);
                avatarView.setGeneralAvatarView(ChannelType.Group_type.getType(), channel.getName(), null);
                cbFavorite.setSelected(channel.isFavorite());
                title.setText(channel.getName());
            } else {
                User user = users.get(childPosition);
                // The signed-in user's own entry still takes a row, but its avatar, favorite icon
                // and name are hidden. The VISIBLE calls in the other branch undo this when a
                // recycled view is bound to a different user.
                if (user.getId() != UserDataHelper.getUserId()) {
                    avatarView.setUserAvatarView(user);
                    cbFavorite.setSelected(user.isFavorite());
                    title.setText(user.getDisplayName());
                    avatarView.setVisibility(View.VISIBLE);
                    cbFavorite.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                } else {
                    avatarView.setVisibility(View.GONE);
                    cbFavorite.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                }
            }
            convertView.setClickable(false);
            view = convertView;
        }
        return view;
    }

    /**
     * Renders str as a square QR code whose side is 80% of view_width, so 500 gives 400 px; this
     * parameter hides the field of the same name. It returns null when the writer rejects the
     * input with IllegalArgumentException, while a WriterException goes to the caller.
     */
    Bitmap encodeAsBitmap(String str, double view_width) throws WriterException {
        BitMatrix result;
        Bitmap bitmap = null;
        int mwidth = (int) (0.8 * view_width);
        try {
            result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, mwidth, mwidth, null);
        } catch (IllegalArgumentException iae) {
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Pixels are filled row by row into a flat array at y * w + x, black for set modules and
        // white for the rest, then copied into an RGB_565 bitmap that has the matrix's width and
        // height.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Recognizes the invite row by its string tag; views that are untagged or carry any other tag
     * count as contact rows.
     */
    private boolean isInviteView(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof String) {
            String strTag = (String) tag;
            if (INVITE_VIEW_TAG.equals(strTag)) {
                return true;
            }
        }
        return false;
    }
}
