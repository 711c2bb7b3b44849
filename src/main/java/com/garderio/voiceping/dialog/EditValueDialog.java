/*
 * A DialogFragment that reads a value type and a float from its arguments and shows the float in
 * an edit field with the keyboard open. On the keyboard's Done action it parses the text and posts
 * a ChangeBoostValueEvent on the default EventBus. It then hides the keyboard and dismisses
 * itself. Callers must set arguments holding both extras before showing it, because onCreateView
 * reads them straight from getArguments().
 */
package com.garderio.voiceping.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.event.ChangeBoostValueEvent;

import de.greenrobot.event.EventBus;

public class EditValueDialog extends DialogFragment implements TextView.OnEditorActionListener {

    /**
     * This key holds a ValueType enum, which is read back with get and a cast rather than a typed
     * getter.
     */
    public static final String EXTRA_TYPE = "com.garderio.voiceping.dialog.EditValueDialog.EXTRA_TYPE";
    public static final String EXTRA_VALUE = "com.garderio.voiceping.dialog.EditValueDialog.EXTRA_VALUE";

    public enum ValueType {
        BoostPlayer,
        BoostRecord,
        BoostBluetoothRecord
    }

    /**
     * valueType is passed unchanged into the posted event, while currentValue only seeds the
     * field's text.
     */
    ValueType valueType;
    float currentValue;

    private EditText mEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_value, container);
        mEditText = (EditText) view.findViewById(R.id.txt_your_name);

        // A missing type key yields null, and that null would travel into the event. A missing
        // value key makes getFloat return 0.0.
        valueType = (ValueType)getArguments().get(EXTRA_TYPE);
        currentValue = getArguments().getFloat(EXTRA_VALUE);
        // String.valueOf on a float always prints a decimal point: 2f shows as "2.0" and 1.5f as
        // "1.5".
        mEditText.setText(String.valueOf(currentValue));
        mEditText.requestFocus();
        getDialog().setTitle(R.string.enter_value);
        // Show soft keyboard automatically
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.setOnEditorActionListener(this);
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done is handled; any other action returns false so the editor's default handling
        // still runs.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            String text = mEditText.getText().toString();
            // Text like "1.5" parses. Empty or non-numeric text is rejected and the dialog stays
            // open.
            float newValue;
            try {
                newValue = Float.parseFloat(text);
            } catch (NumberFormatException e) {
                // Returning true consumes Done, so the editor does no default work with the
                // rejected text.
                return true;
            }
            // Post the new value
            EventBus.getDefault().post(new ChangeBoostValueEvent(valueType, newValue));
            Utils.hideKeyboard(getActivity(), mEditText);
            this.dismiss();
            return true;
        }
        return false;
    }
}
