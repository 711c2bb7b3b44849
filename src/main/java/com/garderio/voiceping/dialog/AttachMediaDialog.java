package com.garderio.voiceping.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garderio.voiceping.R;

/**
 * Lets the user choose between taking a picture and picking one from the gallery.
 */
public class AttachMediaDialog extends Dialog implements View.OnClickListener {

    private final AttachMediaListener mListener;

    public AttachMediaDialog(Activity activity, AttachMediaListener listener) {
        super(activity);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_attach_media);
        findViewById(R.id.dialog_attach_media_btn_camera).setOnClickListener(this);
        findViewById(R.id.dialog_attach_media_btn_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_attach_media_btn_camera) {
            mListener.onCameraClicked();
        } else {
            mListener.onGalleryClicked();
        }
    }

    public interface AttachMediaListener {
        void onCameraClicked();

        void onGalleryClicked();
    }
}
