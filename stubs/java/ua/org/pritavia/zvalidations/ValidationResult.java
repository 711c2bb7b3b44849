// Stand-in for the zvalidations library's ValidationResult: the outcome of one validation of a field.
package ua.org.pritavia.zvalidations;

import android.widget.TextView;

public class ValidationResult {
    private final TextView textView;
    private final String message;
    private final boolean valid;

    private ValidationResult(TextView textView, String message, boolean valid) {
        this.textView = textView;
        this.message = message;
        this.valid = valid;
    }

    public static ValidationResult buildSuccess(TextView textView) {
        return new ValidationResult(textView, null, true);
    }

    public static ValidationResult buildFailed(TextView textView, String message) {
        return new ValidationResult(textView, message, false);
    }

    public TextView getTextView() {
        return textView;
    }

    public String getMessage() {
        return message;
    }

    public boolean isValid() {
        return valid;
    }
}
