/*
 * Square avatar frame that shows exactly one of three children at a time: a rounded image loaded
 * from a URL, a drawn CustomAvatarView with text and colour, or a favorite star. init inflates the
 * layout into itself, injects the children, and reads the small-view flag and text size from XML
 * attributes. The setters record the channel type, name and URL, then pick the image when
 * Utils.shouldUseAvatarUrl accepts the URL and the drawn avatar otherwise. The two getters switch
 * visibility as a side effect before returning their view.
 */
package com.garderio.voiceping.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.makeramen.RoundedImageView;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.User;

public class AvatarView extends FrameLayout {
    /**
     * These fields are package-private because the generated injector in this package assigns them
     * directly.
     */
    @InjectView(R.id.view_avatar_riv_avatar)
    RoundedImageView mRivRealAvatar;
    @InjectView(R.id.view_avatar_custom_avatar)
    CustomAvatarView mCusAvatarView;
    @InjectView(R.id.view_favorite_star)
    RoundedImageView mFavoriteStarView;

    private String mAvatarUrl;
    private String mDisplayName;
    private int mChannelType;
    private boolean mUseSmallView;
    /**
     * Stays 0 when the view is built without attributes, until setCustomAvatarTextSize sets it.
     */
    private float mCustomAvatarTextSize;

    public AvatarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the view square, with its side
        // following the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this frame. That has to
        // happen before ButterKnife.inject can find them.
        inflater.inflate(R.layout.view_avatar, this, true);
        ButterKnife.inject(this);

        mAvatarUrl = null;
        mDisplayName = null;
        mChannelType = ChannelType.Private_type.getType();
        mUseSmallView = false;

        if (attrs != null) {
            // Indexes 0 and 1 below are positions within the CustomAvatarViewAttrs styleable,
            // namely the small-view flag and the text size. Reordering that styleable changes what
            // is read.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.CustomAvatarViewAttrs, defStyleAttr, 0);

            try {
                mUseSmallView = ta.getBoolean(0, false);
                // Falls back to the text_size_custom_avatar dimension when the attribute is
                // absent.
                mCustomAvatarTextSize = ta.getDimensionPixelSize(1,
                        context.getResources().getDimensionPixelSize(R.dimen.text_size_custom_avatar));
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                ta.recycle();
            }
        }

        // Runs even without attributes, so the child then receives a text size of 0.
        mCusAvatarView.setUseSmallView(mUseSmallView, mCustomAvatarTextSize);
    }

    /**
     * Uses the user's own background colour and hides the star view.
     */
    public void setUserAvatarView(User user) {
        mChannelType = ChannelType.Private_type.getType();
        mDisplayName = user.getDisplayName();
        mAvatarUrl = user.getAvatar_url();
        mFavoriteStarView.setVisibility(View.GONE);
        // user must be non-null. A background colour of 0 makes CustomAvatarView derive the colour
        // from the display name.
        if (Utils.shouldUseAvatarUrl(user.getAvatar_url())) {
            mRivRealAvatar.setVisibility(View.VISIBLE);
            mCusAvatarView.setVisibility(View.GONE);
            Utils.displayImageUrl(mAvatarUrl, mRivRealAvatar, true);
        } else {
            mRivRealAvatar.setVisibility(View.GONE);
            mCusAvatarView.setVisibility(View.VISIBLE);
            mCusAvatarView.setTextTypeAndColor(mDisplayName, mChannelType, user.getAvatarBgColor());
        }
    }

    /**
     * Passes colour 0, so CustomAvatarView always derives the colour from displayName and stores
     * it when the name is non-null.
     */
    public void setGeneralAvatarView(int channelType, @Nullable String displayName, @Nullable String avatarUrl) {
        mChannelType = channelType;
        mDisplayName = displayName;
        mAvatarUrl = avatarUrl;
        if (Utils.shouldUseAvatarUrl(avatarUrl)) {
            mRivRealAvatar.setVisibility(View.VISIBLE);
            mCusAvatarView.setVisibility(View.GONE);
            mFavoriteStarView.setVisibility(View.GONE);
            Utils.displayImageUrl(mAvatarUrl, mRivRealAvatar, true);
        } else {
            mRivRealAvatar.setVisibility(View.GONE);
            mFavoriteStarView.setVisibility(View.GONE);
            mCusAvatarView.setVisibility(View.VISIBLE);
            mCusAvatarView.setTextTypeAndColor(mDisplayName, mChannelType, 0);
        }
    }

    public void setCustomAvatarTextSize(float textSize) {
        mCustomAvatarTextSize = textSize;
        // Re-sends the current small-view flag, because the child takes both values together.
        mCusAvatarView.setUseSmallView(mUseSmallView, mCustomAvatarTextSize);
    }

    /**
     * Hides the drawn avatar and star so the caller can put its own image into the returned view.
     * A later set call switches back.
     */
    public RoundedImageView getImageViewToShowCustomImage() {
        mCusAvatarView.setVisibility(View.GONE);
        mFavoriteStarView.setVisibility(View.GONE);
        mRivRealAvatar.setVisibility(View.VISIBLE);

        return mRivRealAvatar;
    }

    /**
     * Shows only the star and returns it. A later set call hides it again.
     */
    public RoundedImageView getFavoriteStarView() {
        mFavoriteStarView.setVisibility(View.VISIBLE);
        mRivRealAvatar.setVisibility(View.GONE);
        mCusAvatarView.setVisibility(View.GONE);

        return mFavoriteStarView;
    }
}
