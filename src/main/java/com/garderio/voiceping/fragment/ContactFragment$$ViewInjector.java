/*
 * Binds the contact fragment's views after its layout is inflated. The search field and the
 * expandable list are found by id and cast into the target's fields. The input-mode checkbox is
 * wired so its checked changes call the target's handler. reset clears the two view fields and
 * leaves the listener in place.
 */
package com.garderio.voiceping.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.garderio.voiceping.R;

public class ContactFragment$$ViewInjector<T extends com.garderio.voiceping.fragment.ContactFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_view, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.search_view, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    // The checkbox is looked up only to attach the listener. No field keeps it, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.cb_input_mode, "method 'onCheckBoxSelectionChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckBoxSelectionChanged(p0, p1);
        }
      });
  }

  @Override public void reset(T target) {
    target.etSearch = null;
    target.list = null;
  }
}
