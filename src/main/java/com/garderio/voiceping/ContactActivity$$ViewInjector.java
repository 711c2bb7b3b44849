/*
 * Binds the four views ContactActivity needs (content pager, tab strip, toolbar and its title)
 * from a source into the activity's fields, and clears them again. inject must run before the
 * activity touches those fields. A missing id or a wrong view type fails with the quoted field
 * description.
 */
package com.garderio.voiceping;

import android.view.View;

import butterknife.ButterKnife;

public class ContactActivity$$ViewInjector<T extends com.garderio.voiceping.ContactActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.act_contact_vp_content, "field 'mVPContent'");
    target.mVPContent = finder.castView(view, R.id.act_contact_vp_content, "field 'mVPContent'");
    view = finder.findRequiredView(source, R.id.act_contact_sliding_tab_layout, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, R.id.act_contact_sliding_tab_layout, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitleTv'");
    target.mToolbarTitleTv = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitleTv'");
  }

  /**
   * Nulls the same four fields inject set, so the activity drops its view references.
   */
  @Override public void reset(T target) {
    target.mVPContent = null;
    target.mSlidingTabLayout = null;
    target.mToolbar = null;
    target.mToolbarTitleTv = null;
  }
}
