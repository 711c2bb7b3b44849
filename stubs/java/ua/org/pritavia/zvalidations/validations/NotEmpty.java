// Stand-in for the zvalidations library's NotEmpty: the field must hold some text.
package ua.org.pritavia.zvalidations.validations;

import android.content.Context;
import android.widget.TextView;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.R;
import ua.org.pritavia.zvalidations.ValidationResult;

public class NotEmpty extends BaseValidation {
    private NotEmpty(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new NotEmpty(context);
    }

    @Override
    public ValidationResult validate(Field field) {
        TextView view = field.getTextView();
        if (view.getText().length() > 0) {
            return ValidationResult.buildSuccess(view);
        }
        return ValidationResult.buildFailed(view, mContext.getString(R.string.zvalidations_empty));
    }
}
