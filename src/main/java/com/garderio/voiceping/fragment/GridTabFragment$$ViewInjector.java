/*
 * Binds the views of a GridTabFragment layout to its fields and wires their clicks and one focus
 * change to the fragment's handler methods. inject looks up each view by id in source through the
 * Finder, casts it to the field's type where the field is not a plain View, and attaches listeners
 * that call back into target; reset later clears the view fields. Every lookup goes through
 * findRequiredView, so a layout missing any of these ids makes inject throw instead of leaving a
 * field null. inject has to run after the layout exists, and the fragment must not touch these
 * fields after reset.
 */
package com.garderio.voiceping.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garderio.voiceping.R;

/**
 * Injector for any GridTabFragment subtype T, so the same bindings apply to subclasses.
 */
public class GridTabFragment$$ViewInjector<T extends GridTabFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final because each anonymous listener below keeps it and calls its methods on every
   * later event.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names what the id is bound to and only appears in the error raised when the
    // view is missing.
    view = finder.findRequiredView(source, R.id.container_not_provisioned, "field 'containerNotProvisioned'");
    target.containerNotProvisioned = finder.castView(view, R.id.container_not_provisioned, "field 'containerNotProvisioned'");
    view = finder.findRequiredView(source, R.id.container_app_not_installed, "field 'mContainerAppNotInstalled'");
    target.mContainerAppNotInstalled = finder.castView(view, R.id.container_app_not_installed, "field 'mContainerAppNotInstalled'");
    view = finder.findRequiredView(source, R.id.container_provisioned, "field 'containerProvisioned'");
    target.containerProvisioned = finder.castView(view, R.id.container_provisioned, "field 'containerProvisioned'");
    view = finder.findRequiredView(source, R.id.text_grid_id, "field 'textGridId'");
    target.textGridId = finder.castView(view, R.id.text_grid_id, "field 'textGridId'");
    view = finder.findRequiredView(source, R.id.text_login_status, "field 'textLoginStatus'");
    target.textLoginStatus = finder.castView(view, R.id.text_login_status, "field 'textLoginStatus'");
    // edit_number carries three bindings, a field plus a click and a focus handler, so all three
    // share this one lookup.
    view = finder.findRequiredView(source, R.id.edit_number, "field 'editNumber', method 'onEditNumberClick', and method 'onEditNumberFocusChange'");
    target.editNumber = finder.castView(view, R.id.edit_number, "field 'editNumber'");
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, so a double
    // tap on a key does not insert two characters.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEditNumberClick();
        }
      });
    ((android.widget.TextView) view).setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        // p1 is ignored, so onEditNumberFocusChange runs both when the field gains focus and when
        // it loses it.
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onEditNumberFocusChange();
        }
      });
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
    view = finder.findRequiredView(source, R.id.view_spacer_top, "field 'spacerTop'");
    // The spacers are plain View fields, so the found view is stored without castView.
    target.spacerTop = view;
    view = finder.findRequiredView(source, R.id.view_spacer_bottom, "field 'spacerBottom'");
    target.spacerBottom = view;
    view = finder.findRequiredView(source, R.id.root_scroller, "field 'rootScroller'");
    target.rootScroller = finder.castView(view, R.id.root_scroller, "field 'rootScroller'");
    // Views with only a method binding are not kept in any field; the listener alone holds the
    // target.
    view = finder.findRequiredView(source, R.id.btn_request_activation, "method 'onRequestActivation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRequestActivation();
        }
      });
    // The install button calls installDig, whose name differs from the button id.
    view = finder.findRequiredView(source, R.id.btn_download_add_on_app, "method 'installDig'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.installDig();
        }
      });
    view = finder.findRequiredView(source, R.id.image_backspace, "method 'onBackspace'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBackspace();
        }
      });
    // Each dial pad key from one to nine gets its own handler, which in turn feeds a key code into
    // the number field.
    view = finder.findRequiredView(source, R.id.key_one, "method 'onKeyOne'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyOne();
        }
      });
    view = finder.findRequiredView(source, R.id.key_two, "method 'onKeyTwo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyTwo();
        }
      });
    view = finder.findRequiredView(source, R.id.key_three, "method 'onKeyThree'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyThree();
        }
      });
    view = finder.findRequiredView(source, R.id.key_four, "method 'onKeyFour'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyFour();
        }
      });
    view = finder.findRequiredView(source, R.id.key_five, "method 'onKeyFive'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyFive();
        }
      });
    view = finder.findRequiredView(source, R.id.key_six, "method 'onKeySix'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeySix();
        }
      });
    view = finder.findRequiredView(source, R.id.key_seven, "method 'onKeySeven'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeySeven();
        }
      });
    view = finder.findRequiredView(source, R.id.key_eight, "method 'onKeyEight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyEight();
        }
      });
    view = finder.findRequiredView(source, R.id.key_nine, "method 'onKeyNine'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyNine();
        }
      });
    // The bottom-left key is bound to onKeyStar and the bottom-right key to onKeyPound; the ids do
    // not say which symbol they type.
    view = finder.findRequiredView(source, R.id.key_bottom_left, "method 'onKeyStar'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyStar();
        }
      });
    view = finder.findRequiredView(source, R.id.key_zero, "method 'onKeyZero'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyZero();
        }
      });
    view = finder.findRequiredView(source, R.id.key_bottom_right, "method 'onKeyPound'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onKeyPound();
        }
      });
    // The add button reads the typed number through onAddButtonClicked.
    view = finder.findRequiredView(source, R.id.btn_add, "method 'onAddButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddButtonClicked();
        }
      });
  }

  /**
   * reset only nulls the fields; the listeners set in inject stay on the views and still refer to
   * target.
   */
  @Override public void reset(T target) {
    // Method-only views such as the keys and buttons have no field, so only the ten fields below
    // are cleared.
    target.containerNotProvisioned = null;
    target.mContainerAppNotInstalled = null;
    target.containerProvisioned = null;
    target.textGridId = null;
    target.textLoginStatus = null;
    target.editNumber = null;
    target.root = null;
    target.spacerTop = null;
    target.spacerBottom = null;
    target.rootScroller = null;
  }
}
