/*
 * Shows a dialog with no title that names an email address and asks yes or no. The user cannot
 * cancel it. Both buttons go through one onClick, which tells the caller's listener the choice and
 * passes the address back on yes. Nothing in the dialog dismisses it, so the listener must close
 * it through the Dialog it receives.
 */
package com.garderio.voiceping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garderio.voiceping.R;

/**
 * Asks users whether they want to forward pictures automatically to the given email address
 */
public class AskingAutoForwardPictureDialog extends Dialog implements View.OnClickListener {

    private String mEmailAddress;
    private OnCustomClickListener mListener;

    private Button mBtnYes, mBtnNo;
    private TextView mTvContent;

    public AskingAutoForwardPictureDialog(Context context, @NonNull String emailAddress, @NonNull OnCustomClickListener listener) {
        super(context);
        mEmailAddress = emailAddress;
        mListener = listener;

        // The window feature must be requested before setContentView; asking for it after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forward_picture_automatically);
        // With cancel turned off, the back key and touches outside do nothing, so only the two
        // buttons end the interaction.
        setCancelable(false);

        mBtnYes = (Button) findViewById(R.id.dialog_forward_picture_btn_yes);
        mBtnNo = (Button) findViewById(R.id.dialog_forward_picture_btn_no);

        mTvContent = (TextView) findViewById(R.id.dialog_forward_picture_tv_content);

        // config listeners
        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);

        // config content
        String content = String.format(context.getString(R.string.forward_picture_message), emailAddress);
        mTvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_forward_picture_btn_yes:
                // Yes hands back the address that the dialog was built with, not text from any
                // field.
                if(mListener != null) mListener.onYesClicked(this, mEmailAddress);
                break;
            case R.id.dialog_forward_picture_btn_no:
                if(mListener != null) mListener.onNoClicked(this);
                break;
        }
    }

    /**
     * Both callbacks get the dialog so the handler can dismiss it.
     */
    public interface OnCustomClickListener {
        void onYesClicked(Dialog dialog, String emailAddress);

        void onNoClicked(Dialog dialog);
    }
}
