/*
 * Binds LoginActivity's view fields to views found by id in a source and wires the sign-in button,
 * for ButterKnife.inject to call once the layout exists. inject looks up four views as required
 * and seven as optional, casts each one to its field's type and stores it in the target. reset
 * sets the same eleven fields back to null, so the activity must not use them after a reset until
 * inject runs again.
 */
package com.garderio.voiceping;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  /**
   * The description passed with each lookup names the field, and for the button also the method,
   * that the view belongs to, so a failed lookup can report which binding was missing.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The required lookups come first: the user name, password, sign-in button and form layout
    // must all exist in the layout.
    view = (View) finder.findRequiredView(source, R.id.et_user_name, "field 'mEtUserName'");
    target.mEtUserName = finder.castView(view, R.id.et_user_name, "field 'mEtUserName'");
    view = (View) finder.findRequiredView(source, R.id.et_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.et_password, "field 'mEtPassword'");
    view = (View) finder.findRequiredView(source, R.id.email_sign_in_button, "field 'mEmailSignInButton' and method 'attemptLogin'");
    target.mEmailSignInButton = finder.castView(view, R.id.email_sign_in_button, "field 'mEmailSignInButton'");
    // The listener goes on the same view just stored in mEmailSignInButton, so a tap calls
    // attemptLogin, with DebouncingOnClickListener filtering rapid repeated taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.attemptLogin();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.layer_email_login_form, "field 'mEmailLoginForm'");
    target.mEmailLoginForm = finder.castView(view, R.id.layer_email_login_form, "field 'mEmailLoginForm'");
    // Optional lookups pass no description, so a layout without one of these ids leaves the field
    // null rather than failing.
    view = (View) finder.findOptionalView(source, R.id.tv_dashboard_router_address, null);
    target.mTvDashboardRouterAddress = finder.castView(view, R.id.tv_dashboard_router_address, "field 'mTvDashboardRouterAddress'");
    view = (View) finder.findOptionalView(source, R.id.et_dashboard_url, null);
    target.mEtDashboardUrl = finder.castView(view, R.id.et_dashboard_url, "field 'mEtDashboardUrl'");
    view = (View) finder.findOptionalView(source, R.id.custom_router, null);
    target.mActvCustomRouter = finder.castView(view, R.id.custom_router, "field 'mActvCustomRouter'");
    view = (View) finder.findOptionalView(source, R.id.actv_failover_router, null);
    target.mActvFailoverUrl = finder.castView(view, R.id.actv_failover_router, "field 'mActvFailoverUrl'");
    view = (View) finder.findOptionalView(source, R.id.actv_s3_custom, null);
    target.mActvS3Custom = finder.castView(view, R.id.actv_s3_custom, "field 'mActvS3Custom'");
    view = (View) finder.findOptionalView(source, R.id.fm_setting_rl_ping_tolerance_interval, null);
    target.mRlPingTolerance = finder.castView(view, R.id.fm_setting_rl_ping_tolerance_interval, "field 'mRlPingTolerance'");
    view = (View) finder.findOptionalView(source, R.id.setting_spn_ping_tolerance_interval, null);
    target.mSpinnerPingTolerance = finder.castView(view, R.id.setting_spn_ping_tolerance_interval, "field 'mSpinnerPingTolerance'");
  }

  /**
   * Clears every field that inject set, the optional ones included, and leaves the button's click
   * listener as it was.
   */
  @Override public void reset(T target) {
    target.mEtUserName = null;
    target.mEtPassword = null;
    target.mEmailSignInButton = null;
    target.mEmailLoginForm = null;
    target.mTvDashboardRouterAddress = null;
    target.mEtDashboardUrl = null;
    target.mActvCustomRouter = null;
    target.mActvFailoverUrl = null;
    target.mActvS3Custom = null;
    target.mRlPingTolerance = null;
    target.mSpinnerPingTolerance = null;
  }
}
