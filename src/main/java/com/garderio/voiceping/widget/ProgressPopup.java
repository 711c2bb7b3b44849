/*
 * Builds an indeterminate ProgressDialog whose message is the string resource id kept in the
 * fragment's arguments.
 */
package com.garderio.voiceping.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Non-cancelable progress dialog showing a string resource.
 */
public class ProgressPopup extends DialogFragment {

    private static final String ARG_DESC_ID = "descId";

    public static ProgressPopup newInstance(int descId) {
        ProgressPopup popup = new ProgressPopup();
        Bundle args = new Bundle();
        args.putInt(ARG_DESC_ID, descId);
        popup.setArguments(args);
        // Set on the fragment, not the dialog, because DialogFragment applies its own cancelable
        // flag to the dialog it shows; back presses and outside taps are ignored.
        popup.setCancelable(false);
        return popup;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(getArguments().getInt(ARG_DESC_ID)));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
