/*
 * Binds OnBoardingActivity's view fields to their layout ids and wires its start and manual-login
 * buttons to onStartClicked and onClick. reset clears the same six fields again.
 */
package com.garderio.voiceping;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class OnBoardingActivity$$ViewInjector<T extends com.garderio.voiceping.OnBoardingActivity> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView fails when its id is absent, using the quoted field description in the
   * error. castView then converts the found view to the field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.act_on_boarding_indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.act_on_boarding_indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.act_on_boarding_btn_start, "field 'mBtnStart' and method 'onStartClicked'");
    target.mBtnStart = finder.castView(view, R.id.act_on_boarding_btn_start, "field 'mBtnStart'");
    // The debouncing listener collapses rapid repeated taps before onStartClicked runs, so one
    // burst of taps does not start several sign-ins or screens.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStartClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.act_on_boarding_btn_manual_login, "field 'mBtnManual' and method 'onClick'");
    target.mBtnManual = finder.castView(view, R.id.act_on_boarding_btn_manual_login, "field 'mBtnManual'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.act_on_boarding_spn, "field 'mSpnGroup'");
    target.mSpnGroup = finder.castView(view, R.id.act_on_boarding_spn, "field 'mSpnGroup'");
    view = finder.findRequiredView(source, R.id.email_and_group_container, "field 'mEmailGroupContainer'");
    target.mEmailGroupContainer = finder.castView(view, R.id.email_and_group_container, "field 'mEmailGroupContainer'");
  }

  /**
   * Nulls every injected field so the activity no longer holds references to its views.
   */
  @Override public void reset(T target) {
    target.mPager = null;
    target.mIndicator = null;
    target.mBtnStart = null;
    target.mBtnManual = null;
    target.mSpnGroup = null;
    target.mEmailGroupContainer = null;
  }
}
