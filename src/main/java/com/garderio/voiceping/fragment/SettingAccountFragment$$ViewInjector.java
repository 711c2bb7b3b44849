/*
 * Binds the account-settings views to SettingAccountFragment's fields and wires two of them to its
 * handlers. Each view is looked up as required and cast to TextView. The sign-out and
 * change-password views get debounced listeners that call loggingOut and gotoChangePasswordScreen.
 * reset nulls the five fields again.
 */
package com.garderio.voiceping.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;

public class SettingAccountFragment$$ViewInjector<T extends com.garderio.voiceping.fragment.SettingAccountFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = (TextView) finder.castView(view, R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.network, "field 'network'");
    target.network = (TextView) finder.castView(view, R.id.network, "field 'network'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (TextView) finder.castView(view, R.id.password, "field 'password'");
    // The description names both the field and the bound method, so a missing view reports both in
    // ButterKnife's error.
    view = finder.findRequiredView(source, R.id.logOut, "field 'logOut' and method 'loggingOut'");
    target.logOut = (TextView) finder.castView(view, R.id.logOut, "field 'logOut'");
    // DebouncingOnClickListener ignores further clicks that come right after one it has handled,
    // so one tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loggingOut();
      }
    });
    view = finder.findRequiredView(source, R.id.changePassword, "field 'changePassword' and method 'gotoChangePasswordScreen'");
    target.changePassword = (TextView) finder.castView(view, R.id.changePassword, "field 'changePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoChangePasswordScreen();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.username = null;
    target.network = null;
    target.password = null;
    target.logOut = null;
    target.changePassword = null;
  }
}
