/*
 * Binds AvatarView's three child views from its inflated layout into the view's package-private
 * fields, and clears them again. inject finds each id through the Finder, which requires the view
 * to exist, then casts it to the field's type. reset nulls the same three fields. AvatarView
 * triggers inject through ButterKnife.inject(this).
 */
package com.garderio.voiceping.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;
import com.garderio.voiceping.R;

public class AvatarView$$ViewInjector<T extends com.garderio.voiceping.customview.AvatarView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a missing view or wrong type is reported
    // against it.
    view = finder.findRequiredView(source, R.id.view_avatar_riv_avatar, "field 'mRivRealAvatar'");
    target.mRivRealAvatar = finder.castView(view, R.id.view_avatar_riv_avatar, "field 'mRivRealAvatar'");
    view = finder.findRequiredView(source, R.id.view_avatar_custom_avatar, "field 'mCusAvatarView'");
    target.mCusAvatarView = finder.castView(view, R.id.view_avatar_custom_avatar, "field 'mCusAvatarView'");
    view = finder.findRequiredView(source, R.id.view_favorite_star, "field 'mFavoriteStarView'");
    target.mFavoriteStarView = finder.castView(view, R.id.view_favorite_star, "field 'mFavoriteStarView'");
  }

  @Override public void reset(T target) {
    target.mRivRealAvatar = null;
    target.mCusAvatarView = null;
    target.mFavoriteStarView = null;
  }
}
