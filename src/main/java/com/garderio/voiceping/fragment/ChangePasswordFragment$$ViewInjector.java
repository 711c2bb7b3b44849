/*
 * Binds the change-password fragment's views. inject looks up the new-password and confirmation
 * EditTexts in the given source and stores them on the target, then wires the change button to
 * call changePassword through a debouncing click listener. reset clears only the two field
 * references. findRequiredView fails when an id is not found, and the string arguments name the
 * field or method for that error.
 */
package com.garderio.voiceping.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;

/**
 * A class calling methods in the target class that are annotated.
 */
public class ChangePasswordFragment$$ViewInjector<T extends com.garderio.voiceping.fragment.ChangePasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.etNewPw, "field 'etNewPassword'");
    target.etNewPassword = (EditText) finder.castView(view, R.id.etNewPw, "field 'etNewPassword'");
    view = (View) finder.findRequiredView(source, R.id.etConfirm, "field 'etConfirm'");
    target.etConfirm = (EditText) finder.castView(view, R.id.etConfirm, "field 'etConfirm'");
    // The button itself is not stored on the target; only the listener built below keeps a
    // reference to the target.
    view = (View) finder.findRequiredView(source, R.id.tvChange, "method 'changePassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.changePassword();
        }
      });
  }

  @Override public void reset(T target) {
    target.etNewPassword = null;
    target.etConfirm = null;
  }
}
