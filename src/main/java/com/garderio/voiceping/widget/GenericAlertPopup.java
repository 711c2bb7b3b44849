/*
 * Builds the alert from a Bundle filled in newInstance, so the type and texts survive when the
 * framework recreates the fragment. Both buttons share one listener. It posts an event on the
 * default EventBus telling whether the positive button was pressed and whether an update is
 * needed, then dismisses the dialog. Subscribers tell alerts apart by the integer type.
 */
package com.garderio.voiceping.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garderio.voiceping.event.AlertButtonClickEvent;

import de.greenrobot.event.EventBus;

/**
 * Alert dialog whose button clicks are posted as AlertButtonClickEvent with the alert type it was
 * made with. A null negative text shows no negative button.
 */
public class GenericAlertPopup extends DialogFragment {

    private static final String ARG_TYPE = "alertType";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESC = "desc";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_NEED_TO_UPDATE = "isNeedToUpdate";

    public static GenericAlertPopup newInstance(int alertType, String title, String desc, String positive, String negative) {
        // The short form always passes false for isNeedToUpdate.
        return newInstance(alertType, title, desc, positive, negative, false);
    }

    public static GenericAlertPopup newInstance(int alertType, String title, String desc, String positive, String negative,
                                                boolean isNeedToUpdate) {
        GenericAlertPopup popup = new GenericAlertPopup();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, alertType);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESC, desc);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        args.putBoolean(ARG_NEED_TO_UPDATE, isNeedToUpdate);
        // Values go into arguments rather than fields because a recreated fragment is built
        // through the empty constructor and gets back only its arguments.
        popup.setArguments(args);
        return popup;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener can read the type and update flag when a button is pressed.
        final Bundle args = getArguments();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new AlertButtonClickEvent(args.getInt(ARG_TYPE),
                        which == DialogInterface.BUTTON_POSITIVE, args.getBoolean(ARG_NEED_TO_UPDATE)));
                dialog.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_DESC))
                .setPositiveButton(args.getString(ARG_POSITIVE), listener);
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), listener);
        }
        return builder.create();
    }
}
