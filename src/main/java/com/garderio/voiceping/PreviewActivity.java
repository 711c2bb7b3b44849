/*
 * Shows the image at the path given in the intent and forwards it by e-mail on request. The
 * forward dialog is prefilled with the stored auto-forward address. Its OK button dismisses the
 * dialog and hands the record id, address and path to EmailHelper, which reports progress through
 * toasts. While the user has not been asked before, a second dialog then offers to forward later
 * pictures automatically.
 */
package com.garderio.voiceping;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garderio.voiceping.dialog.AskingAutoForwardPictureDialog;
import com.garderio.voiceping.dialog.ForwardToEmailDialog;
import com.garderio.voiceping.helper.EmailHelper;
import com.garderio.voiceping.helper.UserDataHelper;

/**
 * Shows a stored image message full screen and can forward it by e-mail.
 */
public class PreviewActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_PATH = "com.garderio.voiceping.PreviewActivity.EXTRA_IMAGE_PATH";
    public static final String EXTRA_RECORD_MODEL_ID = "com.garderio.voiceping.PreviewActivity.EXTRA_RECORD_MODEL_ID";

    /**
     * Read from the intent extras; getStringExtra returns null when an extra is missing.
     */
    private String mImagePath;
    private String mRecordModelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mImagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        mRecordModelId = getIntent().getStringExtra(EXTRA_RECORD_MODEL_ID);
        Utils.showBitmapFromPath(mImagePath, (ImageView) findViewById(R.id.act_preview_iv_image));
        findViewById(R.id.act_preview_btn_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForwardClicked();
            }
        });
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    private void onForwardClicked() {
        // Prefilled with the stored auto-forward address.
        new ForwardToEmailDialog(this, UserDataHelper.getAutoForwardPictureEmailAddress(),
                new ForwardToEmailDialog.OnCustomClickListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOk(Dialog dialog, String emailAddress) {
                        dialog.dismiss();
                        // The three listener callbacks map sending, success and failure to toasts.
                        EmailHelper.getInstance().sendMail(mRecordModelId, emailAddress, mImagePath,
                                new EmailHelper.OnSendEmailListener() {
                                    @Override
                                    public void onSending() {
                                        Utils.showToast(PreviewActivity.this, R.string.preview_email_sending);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Utils.showToast(PreviewActivity.this, R.string.preview_email_sent);
                                    }

                                    @Override
                                    public void onFailed() {
                                        Utils.showToast(PreviewActivity.this, R.string.preview_email_failed);
                                    }
                                });
                        // The question appears right after the send starts, without waiting for
                        // its result.
                        if (!UserDataHelper.isHaveAskedAutoForwardBefore()) askAutoForward(emailAddress);
                    }
                }).show();
    }

    /** Asks once whether pictures received later go to the same address automatically. */
    private void askAutoForward(String emailAddress) {
        new AskingAutoForwardPictureDialog(this, emailAddress, new AskingAutoForwardPictureDialog.OnCustomClickListener() {
            @Override
            public void onYesClicked(Dialog dialog, String emailAddress) {
                UserDataHelper.setAutoForwardPictureEmailAddress(emailAddress);
                UserDataHelper.setAutoForwardPicture(true);
                // Yes stores the address and enables auto-forward, then runs the No path so the
                // asked flag is set and the dialog is dismissed.
                onNoClicked(dialog);
            }

            @Override
            public void onNoClicked(Dialog dialog) {
                // Both answers set the flag, so the question is not asked again.
                UserDataHelper.setHaveAskedAutoForwardBefore(true);
                dialog.dismiss();
            }
        }).show();
    }
}
