/*
 * Binds the single required root view of the recent-user empty row into the holder's mRootView
 * when inject runs, and clears that reference again in reset.
 */
package com.garderio.voiceping.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.garderio.voiceping.R;

public class RecentUserAdapter$EmptyViewHolder$$ViewInjector<T extends RecentUserAdapter.EmptyViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.inflater_recent_user_empty_root_view, "field 'mRootView'");
    target.mRootView = view;
  }

  @Override public void reset(T target) {
    target.mRootView = null;
  }
}
