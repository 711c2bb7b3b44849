// Stand-in for the zvalidations library's HasMinimumLength: the field text needs at least a given length.
package ua.org.pritavia.zvalidations.validations;

import android.content.Context;
import android.widget.TextView;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.R;
import ua.org.pritavia.zvalidations.ValidationResult;

public class HasMinimumLength extends BaseValidation {
    private final int minimumLength;

    private HasMinimumLength(Context context, int minimumLength) {
        super(context);
        this.minimumLength = minimumLength;
    }

    public static Validation build(Context context, int minimumLength) {
        return new HasMinimumLength(context, minimumLength);
    }

    @Override
    public ValidationResult validate(Field field) {
        TextView view = field.getTextView();
        if (view.getText().length() >= minimumLength) {
            return ValidationResult.buildSuccess(view);
        }
        return ValidationResult.buildFailed(view, mContext.getString(R.string.zvalidations_too_short, minimumLength));
    }
}
