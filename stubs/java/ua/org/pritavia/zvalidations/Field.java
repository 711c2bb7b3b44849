// Stand-in for the zvalidations library's Field: a text view with the validations it must pass.
package ua.org.pritavia.zvalidations;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ua.org.pritavia.zvalidations.validations.Validation;

public class Field {
    private final TextView textView;
    private final List<Validation> validations = new ArrayList<>();

    private Field(TextView textView) {
        this.textView = textView;
    }

    public static Field using(TextView textView) {
        return new Field(textView);
    }

    public Field validate(Validation validation) {
        validations.add(validation);
        return this;
    }

    public TextView getTextView() {
        return textView;
    }

    List<ValidationResult> validateAll() {
        List<ValidationResult> failed = new ArrayList<>();
        for (Validation validation : validations) {
            ValidationResult result = validation.validate(this);
            if (!result.isValid()) {
                failed.add(result);
            }
        }
        return failed;
    }
}
