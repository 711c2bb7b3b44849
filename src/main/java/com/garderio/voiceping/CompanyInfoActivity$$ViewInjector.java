/*
 * Binds CompanyInfoActivity's register button and its two text fields from the given source, and
 * sends the button's clicks to onRegisterClick. reset clears the same three references.
 */
package com.garderio.voiceping;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CompanyInfoActivity$$ViewInjector<T extends com.garderio.voiceping.CompanyInfoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing, and uses the description string to name the
    // field and method in the error.
    view = finder.findRequiredView(source, R.id.act_company_info_btn_register, "field 'mBtnRegister' and method 'onRegisterClick'");
    target.mBtnRegister = finder.castView(view, R.id.act_company_info_btn_register, "field 'mBtnRegister'");
    // A debouncing listener drops a second click that arrives before the first one is handled, so
    // a quick double tap does not send two registration requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRegisterClick();
        }
      });
    view = finder.findRequiredView(source, R.id.act_company_info_et_company_name, "field 'mETCompanyName'");
    target.mETCompanyName = finder.castView(view, R.id.act_company_info_et_company_name, "field 'mETCompanyName'");
    view = finder.findRequiredView(source, R.id.act_company_info_et_name, "field 'mETFullname'");
    target.mETFullname = finder.castView(view, R.id.act_company_info_et_name, "field 'mETFullname'");
  }

  /**
   * Nulling the fields means the activity holds no views after it is unbound.
   */
  @Override public void reset(T target) {
    target.mBtnRegister = null;
    target.mETCompanyName = null;
    target.mETFullname = null;
  }
}
