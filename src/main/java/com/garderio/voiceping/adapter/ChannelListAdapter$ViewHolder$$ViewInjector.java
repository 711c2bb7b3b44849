/*
 * Binds the channel row holder's mTvChannelName to the TextView with id android.R.id.text1 inside
 * the given source, and sets it back to null on reset.
 */
package com.garderio.voiceping.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ChannelListAdapter$ViewHolder$$ViewInjector<T extends ChannelListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, android.R.id.text1, "field 'mTvChannelName'");
		target.mTvChannelName = finder.castView(view, android.R.id.text1, "field 'mTvChannelName'");
	}

	@Override public void reset(T target) {
		target.mTvChannelName = null;
	}
}
