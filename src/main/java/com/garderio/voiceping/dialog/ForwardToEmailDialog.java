/*
 * A dialog that asks for an email address, prefilled when a valid initial one is given, and
 * reports Cancel or OK to a listener. OK reaches the listener only when Utils.isValidEmail accepts
 * the text; otherwise a toast appears and the text is selected. While the field changes, it
 * updates BaseActivity's typing flag. The views are built in onCreate, so they exist only once the
 * dialog has been shown, and the dialog never dismisses itself.
 */
package com.garderio.voiceping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.garderio.voiceping.BaseActivity;
import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;

public class ForwardToEmailDialog extends Dialog implements View.OnClickListener {

    private OnCustomClickListener mListener;
    /**
     * May be null (see the two-argument constructor); it is written into the field only if it
     * passes validation.
     */
    private String mInitEmailAddress;

    private EditText mEtInput;
    private Button mBtnCancel, mBtnOk;

    public ForwardToEmailDialog(Context context, String initEmailAddress, @NonNull OnCustomClickListener listener) {
        super(context);
        mInitEmailAddress = initEmailAddress;
        mListener = listener;
    }

    public ForwardToEmailDialog(Context context, @NonNull OnCustomClickListener listener) {
        // Passes null as the initial address, which onCreate writes into the field only if
        // Utils.isValidEmail accepts it.
        this(context, null, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forward_to_email);

        mEtInput = (EditText) findViewById(R.id.dialog_forward_to_email_et_input);
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit marks the user as typing right away, even a deletion.
                BaseActivity.setIsTyping(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged, so the flag ends up matching whether
                // any text is left. Typing "a" sets true, then true again because the length is 1.
                // Deleting that character sets true, then false.
                BaseActivity.setIsTyping(s.length() > 0);
            }
        });

        mBtnCancel = (Button) findViewById(R.id.dialog_forward_to_email_btn_cancel);
        mBtnOk = (Button) findViewById(R.id.dialog_forward_to_email_btn_ok);

        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);

        // The watcher is attached before this call, so prefilling a valid address also fires it
        // and sets the typing flag to true.
        if (Utils.isValidEmail(mInitEmailAddress)) {
            mEtInput.setText(mInitEmailAddress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_forward_to_email_btn_cancel:
                if (mListener != null) {
                    mListener.onCancel(this);
                }
                break;
            case R.id.dialog_forward_to_email_btn_ok:
                String emailAddress = mEtInput.getText().toString();
                if (Utils.isValidEmail(emailAddress)) {
                    // The text is passed exactly as typed, without trimming.
                    if (mListener != null) mListener.onOk(this, emailAddress);
                } else {
                    // show message
                    Utils.showToast(getContext(), R.string.invalid_email_address_message);
                    // Selecting all the text makes the next keystroke replace the rejected
                    // address.
                    mEtInput.selectAll();
                }
                break;
        }
    }

    /**
     * The callbacks receive the dialog so the handler can dismiss it.
     */
    public interface OnCustomClickListener {
        void onCancel(Dialog dialog);

        void onOk(Dialog dialog, String emailAddress);
    }
}
