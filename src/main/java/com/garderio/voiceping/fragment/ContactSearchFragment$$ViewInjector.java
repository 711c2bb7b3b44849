/*
 * Wires a ContactSearchFragment's layout into it through ButterKnife. inject finds each required
 * view in the source by id and casts it into the target's matching field. It also hooks the search
 * button, the done button and the input-mode checkbox to the target's handler methods. reset nulls
 * the same seven fields so the target drops its view references; the checkbox only gets a
 * listener, so it has no field to clear.
 */
package com.garderio.voiceping.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;

public class ContactSearchFragment$$ViewInjector<T extends ContactSearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field and method in the error ButterKnife raises when this id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.fm_contact_search_btn_search, "field 'mBtnSearch' and method 'onSearchClick'");
    target.mBtnSearch = finder.castView(view, R.id.fm_contact_search_btn_search, "field 'mBtnSearch'");
    // The same found view both fills mBtnSearch and forwards clicks to onSearchClick; the
    // debouncing listener filters quick repeat taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSearchClick();
        }
      });
    view = finder.findRequiredView(source, R.id.search_view, "field 'mETSearch'");
    target.mETSearch = finder.castView(view, R.id.search_view, "field 'mETSearch'");
    view = finder.findRequiredView(source, R.id.fm_contact_search_tv_search_warning, "field 'mTVSearchWarning'");
    target.mTVSearchWarning = finder.castView(view, R.id.fm_contact_search_tv_search_warning, "field 'mTVSearchWarning'");
    view = finder.findRequiredView(source, R.id.fm_contact_search_tv_content, "field 'mTVContent'");
    target.mTVContent = finder.castView(view, R.id.fm_contact_search_tv_content, "field 'mTVContent'");
    view = finder.findRequiredView(source, R.id.fm_contact_search_ll_list_user, "field 'mLLListUser'");
    target.mLLListUser = finder.castView(view, R.id.fm_contact_search_ll_list_user, "field 'mLLListUser'");
    view = finder.findRequiredView(source, R.id.fm_contact_search_recycler_view_list_user, "field 'mLVUser'");
    target.mLVUser = finder.castView(view, R.id.fm_contact_search_recycler_view_list_user, "field 'mLVUser'");
    view = finder.findRequiredView(source, R.id.fm_contact_search_btn_done, "field 'mBtnDone' and method 'onDoneClick'");
    target.mBtnDone = finder.castView(view, R.id.fm_contact_search_btn_done, "field 'mBtnDone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDoneClick();
        }
      });
    // The view is cast to CompoundButton to get a checked-change listener, which passes the button
    // and its new state straight to the target.
    view = finder.findRequiredView(source, R.id.cb_input_mode, "method 'onCheckBoxSelectionChanged'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.onCheckBoxSelectionChanged(p0, p1);
        }
      });
  }

  @Override public void reset(T target) {
    target.mBtnSearch = null;
    target.mETSearch = null;
    target.mTVSearchWarning = null;
    target.mTVContent = null;
    target.mLLListUser = null;
    target.mLVUser = null;
    target.mBtnDone = null;
  }
}
