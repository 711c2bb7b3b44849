/*
 * Lists users in a RecyclerView; each row shows a name, an avatar, the favorite state and
 * dividers. Rows are inflated from inflater_contact_with_divider and filled by ViewHolder.render.
 * Taps on a row or its favorite icon reach the holder's click methods, which look up the current
 * adapter position and pass it to whichever listener is set. A null user list counts as empty, and
 * the list can be replaced at any time.
 */
package com.garderio.voiceping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactSearchAdapter extends RecyclerView.Adapter<ContactSearchAdapter.ViewHolder>{

    private List<User> mListUser;
    private Context mContext;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    private FavoriteClickListener mFavoriteClickListener;
    private ItemClickListener mItemClickListener;

    public ContactSearchAdapter(Context ctx, List<User> listUser){
        mContext = ctx;
        mListUser = listUser;

        mImageLoader = VoiceOverApplication.getInstance().getImageLoader();

        // Falls back to the user drawable when an image URI is empty or loading fails, and keeps
        // loaded images in memory.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user)
                .showImageOnFail(R.drawable.user)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inflater_contact_with_divider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.render(mListUser.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mListUser == null ? 0 : mListUser.size();
    }

    /**
     * Replaces the list reference and redraws every row; passing null empties the view.
     */
    public void setListUser(List<User> listUser){
        mListUser = listUser;
        notifyDataSetChanged();
    }

    public User get(int position){
        // A null list or an out-of-range position gives null instead of throwing; for example,
        // position 5 in a five-user list returns null.
        return mListUser != null && position >=0 && position < mListUser.size() ? mListUser.get(position) : null;
    }

    public void setFavoriteClickListener(FavoriteClickListener listener){
        this.mFavoriteClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener){
        this.mItemClickListener = listener;
    }

    public void clearFavoriteClickListener(){
        this.mFavoriteClickListener = null;
    }

    public void clearItemClickListener(){
        this.mItemClickListener = null;
    }

    /**
     * After this call, taps on rows and on favorite icons are ignored until a listener is set
     * again.
     */
    public void clearAllListener(){
        this.mItemClickListener = null;
        this.mFavoriteClickListener = null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        @InjectView(R.id.inflater_contact_rl_root)
        RelativeLayout rlRoot;

        @InjectView(R.id.inf_contact_avatar_view)
        AvatarView avatarView;

        @InjectView(R.id.cbFavorite)
        ImageView ivFavorite;

        @InjectView(R.id.content)
        TextView tvUserName;

        @InjectView(R.id.inflater_contact_v_divider_top)
        View vDividerTop;

        @InjectView(R.id.inflater_contact_v_divider_bot)
        View vDividerBot;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @OnClick(R.id.inflater_contact_rl_root)
        public void onItemClick(){
            // getAdapterPosition reflects inserts and removals made after binding. NO_POSITION,
            // which is reported while the item is being removed or is not yet laid out, is
            // skipped.
            int position = getAdapterPosition();
            if(mItemClickListener != null && position != RecyclerView.NO_POSITION){
                mItemClickListener.onItemClick(position);
            }
        }

        @OnClick(R.id.cbFavorite)
        public void onFavoriteClick(){
            int position = getAdapterPosition();
            if(mFavoriteClickListener != null && ivFavorite != null && position != RecyclerView.NO_POSITION){
                // Only the icon's selected state is flipped here; the User object is not changed,
                // and the new state is passed on to the listener.
                ivFavorite.setSelected(!ivFavorite.isSelected());
                mFavoriteClickListener.onFavoriteClick(ivFavorite.isSelected(), position);
            }
        }

        private void render(User user, int position){
            tvUserName.setText(user.getDisplayName());
            avatarView.setUserAvatarView(user);
            // The icon is made non-focusable so the row root can still take clicks. Its state is
            // set from the model on each bind, so a recycled row does not keep the previous user's
            // toggle.
            ivFavorite.setFocusable(false);
            ivFavorite.setSelected(user.isFavorite());

            // Only the first row draws a top divider, while every row draws a bottom one. Rows 0
            // to 2 therefore show one line above row 0 and one below each row, with no doubled
            // line between rows.
            if(position == 0){
                vDividerTop.setVisibility(View.VISIBLE);
            }else{
                vDividerTop.setVisibility(View.GONE);
            }
            vDividerBot.setVisibility(View.VISIBLE);
        }

    }

    public interface FavoriteClickListener{
        /**
         * Handle when favorite button of an item clicked
         * @param isChecked state of favorite after clicked
         * @param position
         */
        public void onFavoriteClick(boolean isChecked, int position);
    }

    public interface ItemClickListener{
        /**
         * Handle when an item clicked
         * @param position
         */
        public void onItemClick(int position);
    }
}
