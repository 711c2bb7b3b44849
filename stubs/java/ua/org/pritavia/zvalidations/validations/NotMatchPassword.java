// Stand-in for the zvalidations library's NotMatchPassword: fails when the field differs from the confirmation.
package ua.org.pritavia.zvalidations.validations;

import android.content.Context;
import android.widget.TextView;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.R;
import ua.org.pritavia.zvalidations.ValidationResult;

public class NotMatchPassword extends BaseValidation {
    private final TextView confirmation;

    private NotMatchPassword(Context context, TextView confirmation) {
        super(context);
        this.confirmation = confirmation;
    }

    public static Validation build(Context context, TextView confirmation) {
        return new NotMatchPassword(context, confirmation);
    }

    @Override
    public ValidationResult validate(Field field) {
        TextView view = field.getTextView();
        if (view.getText().toString().equals(confirmation.getText().toString())) {
            return ValidationResult.buildSuccess(view);
        }
        return ValidationResult.buildFailed(view, mContext.getString(R.string.zvalidations_password_not_the_same));
    }
}
