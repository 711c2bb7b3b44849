/*
 * Passes when a field's text ends with a fixed suffix, ignoring case, and otherwise fails with a
 * fixed message. The constructor is private, so instances come only from build.
 */
package ua.org.pritavia.zvalidations.validations;

import android.content.Context;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.ValidationResult;

public class EndsWithSpecificValidation extends BaseValidation {

    private final String postfixValue;

    private EndsWithSpecificValidation(Context context, String postfix) {
        super(context);
        postfixValue = postfix;
    }

    public static Validation build(Context context, String postfix) {
        return new EndsWithSpecificValidation(context, postfix);
    }

    @Override
    public ValidationResult validate(Field field) {
        String value = field.getTextView().getText().toString();
        boolean valid = value.toLowerCase().endsWith(postfixValue.toLowerCase());
        if (valid) {
            return ValidationResult.buildSuccess(field.getTextView());
        } else {
            return ValidationResult.buildFailed(field.getTextView(), "Invalid domain");
        }
    }
}
