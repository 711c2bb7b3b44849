/*
 * Plugs an email-format check into the zvalidations field framework: build is the factory, and
 * validate reads the field's current text and returns either success or a failure carrying a
 * localized error message.
 */
package com.garderio.voiceping.helper;

import android.content.Context;
import android.util.Patterns;
import android.widget.TextView;

import com.garderio.voiceping.R;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.ValidationResult;
import ua.org.pritavia.zvalidations.validations.BaseValidation;
import ua.org.pritavia.zvalidations.validations.Validation;

public class MyEmailValidation extends BaseValidation {
    private MyEmailValidation(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new MyEmailValidation(context);
    }

    @Override
    public ValidationResult validate(Field textField) {
        TextView field = textField.getTextView();
        String text = field.getText().toString();
        // matches() requires the whole text to fit Android's email pattern, so an empty field or
        // text with surrounding spaces fails.
        boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(text).matches();

        if (isEmail) {
            return ValidationResult.buildSuccess(field);
        } else {
            return ValidationResult.buildFailed(field, mContext.getString(R.string.zvalidations_not_email));
        }
    }
}
