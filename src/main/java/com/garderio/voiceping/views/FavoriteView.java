package com.garderio.voiceping.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garderio.voiceping.R;
import com.garderio.voiceping.customview.AvatarView;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.FavoriteModel;

/**
 * One favourite on the main screen: avatar, name, a badge ("*" page, "!" unsent, else the unread
 * count), the recording or playing state and the PTT target mark. A tap and a swipe down are
 * passed to the listener, and so is the rest of a swipe's touch stream.
 */
public class FavoriteView extends LinearLayout {
    /** Whether a swipe down opens the swipe control that records and plays. */
    public static final boolean ENABLE_SWIPE = true;

    private final AvatarView mAvatarView;
    private final ImageView mIvState;
    private final TextView mTvBadge;
    private final TextView mTvName;
    private final int mTouchSlop;
    private FavoriteModel mFavoriteModel;
    private OnGestureListener mOnGestureListener;
    private float mDownY;
    private boolean mIsSwiping;

    public FavoriteView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_favorite, this, true);
        mAvatarView = (AvatarView) findViewById(R.id.view_favorite_avatar);
        mIvState = (ImageView) findViewById(R.id.view_favorite_iv_state);
        mTvBadge = (TextView) findViewById(R.id.view_favorite_tv_badge);
        mTvName = (TextView) findViewById(R.id.view_favorite_tv_name);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFavoriteModel(FavoriteModel favoriteModel) {
        mFavoriteModel = favoriteModel;
        if (favoriteModel.getType() == ChannelType.Private_type.getType() && favoriteModel.getUser() != null) {
            mAvatarView.setUserAvatarView(favoriteModel.getUser());
        } else {
            mAvatarView.setGeneralAvatarView(favoriteModel.getType(), favoriteModel.getName(), null);
        }
        mTvName.setText(favoriteModel.getName());
        updateBadge();
        initState();
    }

    public void setOnGestureListener(OnGestureListener onGestureListener) {
        mOnGestureListener = onGestureListener;
    }

    public void setPTTTarget(boolean isPTTTarget) {
        setSelected(isPTTTarget);
        setBackgroundResource(isPTTTarget ? R.color.favorite_ptt_target : 0);
    }

    /** Takes the state, unread count and flags of a changed copy of this favourite. */
    public void updateState(FavoriteModel favoriteModel) {
        mFavoriteModel.setCurrentFavoriteState(favoriteModel.getCurrentFavoriteState());
        mFavoriteModel.setUnReadCount(favoriteModel.getUnReadCount());
        mFavoriteModel.setHasUnsendMessage(favoriteModel.isHasUnsendMessage());
        updateBadge();
        initState();
    }

    /** Shows the state held by the model: idle, recording or playing. */
    public void initState() {
        int state = mFavoriteModel.getCurrentFavoriteState();
        if (state == FavoriteModel.FAVORITE_RECORD) {
            mIvState.setImageResource(R.drawable.mic);
        } else if (state == FavoriteModel.FAVORITE_PLAY) {
            mIvState.setImageResource(R.drawable.play_white);
        }
        mIvState.setVisibility(state == FavoriteModel.FAVORITE_IDLE ? GONE : VISIBLE);
    }

    private void updateBadge() {
        String badge = mFavoriteModel.hasAlertMessage() ? "*"
                : mFavoriteModel.isHasUnsendMessage() ? "!"
                : mFavoriteModel.getUnReadCount() > 0 ? String.valueOf(mFavoriteModel.getUnReadCount()) : null;
        mTvBadge.setText(badge);
        mTvBadge.setVisibility(badge == null ? GONE : VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnGestureListener == null || mFavoriteModel == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                mIsSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsSwiping && ENABLE_SWIPE && event.getRawY() - mDownY > mTouchSlop) {
                    mIsSwiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mOnGestureListener.onSwipeDown(this, mFavoriteModel);
                }
                if (mIsSwiping) {
                    mOnGestureListener.onSwipeTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsSwiping) {
                    // A cancelled swipe ends like a release.
                    MotionEvent up = MotionEvent.obtain(event);
                    up.setAction(MotionEvent.ACTION_UP);
                    mOnGestureListener.onSwipeTouch(up);
                    up.recycle();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mOnGestureListener.onFavoriteClick(this, mFavoriteModel);
                }
                mIsSwiping = false;
                break;
        }
        return true;
    }

    public interface OnGestureListener {
        void onFavoriteClick(FavoriteView view, FavoriteModel favoriteModel);

        /** Called once when a touch on the favourite turns into a swipe down. */
        void onSwipeDown(FavoriteView view, FavoriteModel favoriteModel);

        /** Every later event of that swipe, ending with ACTION_UP. */
        void onSwipeTouch(MotionEvent event);
    }
}
