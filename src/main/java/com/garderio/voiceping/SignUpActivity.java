/*
 * First sign-up step: an e-mail field checked by a form that needs a non-empty, valid address. The
 * keyboard's Done key and the Next button both go through onNextClicked, which hides the keyboard
 * and, only when the form is valid, starts CompanyInfoActivity with the trimmed address. The
 * sign-in link opens LoginActivity instead.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garderio.voiceping.helper.MyEmailValidation;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.NotEmpty;

/**
 * Asks for the e-mail of a new account and hands it to CompanyInfoActivity; existing users go on
 * to LoginActivity.
 */
public class SignUpActivity extends BaseActivity {

    private EditText mEtEmail;
    private Form mForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mEtEmail = (EditText) findViewById(R.id.act_sign_up_et_email);
        mForm = new Form(this);
        // Two validators in a row: an empty field fails NotEmpty, any other text must pass the
        // e-mail check.
        mForm.addField(Field.using(mEtEmail).validate(NotEmpty.build(this)).validate(MyEmailValidation.build(this)));
        mEtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is taken over; any other action returns false and keeps its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNextClicked();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.act_sign_up_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        findViewById(R.id.act_sign_up_tv_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    private void onNextClicked() {
        // The keyboard is hidden even when the form turns out to be invalid.
        Utils.hideSoftKeyboard(this, mEtEmail);
        if (mForm.isValid()) {
            Intent intent = new Intent(this, CompanyInfoActivity.class);
            // Trimmed, so spaces around the address are not passed on.
            intent.putExtra("FromSignUpScreen_Email", mEtEmail.getText().toString().trim());
            startActivity(intent);
        }
    }
}
