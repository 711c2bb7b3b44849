/*
 * Looks up a contact row's name text view, favourite image and avatar view by id, casts each to
 * the holder's field type and stores it; reset sets the same three fields back to null.
 */
package com.garderio.voiceping.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garderio.voiceping.R;
import com.garderio.voiceping.customview.AvatarView;

public class UserAdapter$ViewHolder$$ViewInjector<T extends UserAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * All three views are required, so a layout lacking any of these ids fails here instead of when
   * render first runs.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mTvChannelName'");
    target.mTvChannelName = finder.castView(view, R.id.content, "field 'mTvChannelName'");
    view = finder.findRequiredView(source, R.id.cbFavorite, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.cbFavorite, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.inf_contact_avatar_view, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.inf_contact_avatar_view, "field 'avatarView'");
  }

  /**
   * Clears exactly the three fields set by inject; the holder's view field is left alone.
   */
  @Override public void reset(T target) {
    target.mTvChannelName = null;
    target.checkBox = null;
    target.avatarView = null;
  }
}
