/*
 * Binds a DebugConsoleFragment to its layout through ButterKnife: inject stores the console text
 * view in the target and sends debounced clicks on the root view to onClear, and reset drops the
 * stored view.
 */
package com.garderio.voiceping.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;

public class DebugConsoleFragment$$ViewInjector<T extends DebugConsoleFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_debug_console, "field 'debugConsole'");
    target.debugConsole = finder.castView(view, R.id.et_debug_console, "field 'debugConsole'");
    // The root view gets no field, so reset has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.root, "method 'onClear'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClear();
        }
      });
  }

  @Override public void reset(T target) {
    target.debugConsole = null;
  }
}
