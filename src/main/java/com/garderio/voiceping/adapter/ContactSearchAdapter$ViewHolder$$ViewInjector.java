/*
 * Connects a ContactSearchAdapter row holder to its inflated row. Each of the six annotated fields
 * is looked up by id in source and cast to its field type. The root and favorite views also get
 * click listeners that call the holder's onItemClick and onFavoriteClick. If a required view is
 * missing from the layout, inject fails, and the quoted field name appears in the message.
 */
package com.garderio.voiceping.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;
import com.garderio.voiceping.customview.AvatarView;

public class ContactSearchAdapter$ViewHolder$$ViewInjector<T extends ContactSearchAdapter.ViewHolder> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.inflater_contact_rl_root, "field 'rlRoot' and method 'onItemClick'");
		target.rlRoot = finder.castView(view, R.id.inflater_contact_rl_root, "field 'rlRoot'");
		// DebouncingOnClickListener ignores clicks that arrive while an earlier one is still being
		// handled, so a quick double tap normally reaches the holder once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View p0
			) {
				target.onItemClick();
			}
		});
		view = finder.findRequiredView(source, R.id.inf_contact_avatar_view, "field 'avatarView'");
		target.avatarView = finder.castView(view, R.id.inf_contact_avatar_view, "field 'avatarView'");
		view = finder.findRequiredView(source, R.id.cbFavorite, "field 'ivFavorite' and method 'onFavoriteClick'");
		target.ivFavorite = finder.castView(view, R.id.cbFavorite, "field 'ivFavorite'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View p0
			) {
				target.onFavoriteClick();
			}
		});
		view = finder.findRequiredView(source, R.id.content, "field 'tvUserName'");
		target.tvUserName = finder.castView(view, R.id.content, "field 'tvUserName'");
		view = finder.findRequiredView(source, R.id.inflater_contact_v_divider_top, "field 'vDividerTop'");
		// The dividers are plain Views, so no cast is needed.
		target.vDividerTop = view;
		view = finder.findRequiredView(source, R.id.inflater_contact_v_divider_bot, "field 'vDividerBot'");
		target.vDividerBot = view;
	}

	/**
	 * Clears all six references; the click listeners set in inject stay on the views.
	 */
	@Override public void reset(T target) {
		target.rlRoot = null;
		target.avatarView = null;
		target.ivFavorite = null;
		target.tvUserName = null;
		target.vDividerTop = null;
		target.vDividerBot = null;
	}
}
