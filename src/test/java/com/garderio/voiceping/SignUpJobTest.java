/*
 * Signs out, then signs up a new address and registers a company, checking each step of the flow.
 * Pressing next with an empty email stays on the sign-up screen and sets an error on the field.
 * With an address, it opens company info, whose name field is prefilled from the address.
 * Registering lands on favourites with one entry in the first row, which leads through a
 * join-company screen back to company info. Registering a new company there makes the user its
 * admin.
 */
package com.garderio.voiceping;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garderio.voiceping.helper.UserDataHelper;
import com.tumblr.remember.Remember;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignUpJobTest extends JobTest {
    @Test
    public void signsUpWithCompanyDetailsThenCreatesOwnCompany() throws Exception {
        OnBoardingActivity onBoarding = SignOutJobTest.signOut(host, signIn("alice@acme.test", "alice-pass"));
        onBoarding.findViewById(R.id.act_on_boarding_btn_manual_login).performClick();
        host.run();
        Activity signUp = host.current();
        EditText email = signUp.findViewById(R.id.act_sign_up_et_email);
        signUp.findViewById(R.id.act_sign_up_btn_next).performClick();
        host.run();
        // The same activity instance shows that the empty email was rejected without navigating.
        assertEquals(signUp, host.current());
        assertNotNull(email.getError());
        email.setText("erin@newco.test");
        signUp.findViewById(R.id.act_sign_up_btn_next).performClick();
        host.run();
        CompanyInfoActivity info = (CompanyInfoActivity) host.current();
        EditText company = info.findViewById(R.id.act_company_info_et_company_name);
        assertEquals("erin", ((EditText) info.findViewById(R.id.act_company_info_et_name)).getText().toString());
        // the company whose users are offered to found their own
        company.setText("1234.nt");
        info.findViewById(R.id.act_company_info_btn_register).performClick();
        assertTrue(host.await(() -> host.current() instanceof FavoriteActivity, 10000));
        assertEquals("erin@newco.test", UserDataHelper.getUser().getUsername());
        FavoriteActivity main = (FavoriteActivity) host.current();
        // Waits for the contact sync flag so that row1 is only read once sync has finished.
        assertTrue(host.await(() -> Remember.getBoolean("finish_sync_contacts", false), 10000));
        ViewGroup row = main.findViewById(R.id.row1);
        assertEquals(1, row.getChildCount());
        row.getChildAt(0).performClick();
        host.run();
        host.current().findViewById(R.id.act_join_company_btn_join).performClick();
        host.run();
        info = (CompanyInfoActivity) host.current();
        ((EditText) info.findViewById(R.id.act_company_info_et_company_name)).setText("Newco");
        info.findViewById(R.id.act_company_info_btn_register).performClick();
        // A new FavoriteActivity instance is required, because the old main would otherwise
        // satisfy the type check at once.
        assertTrue(host.await(() -> host.current() instanceof FavoriteActivity && host.current() != main, 10000));
        // The entered name Newco comes back lowercased as the stored company newco.
        assertEquals("newco", UserDataHelper.getUser().getCompany());
        assertEquals("admin", UserDataHelper.getUser().getPrivilege());
    }
}
