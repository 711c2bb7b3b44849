/*
 * Shows validation failures as TextView error indicators and records each flagged view, so clear
 * can remove every error in one pass and start fresh.
 */
package ua.org.pritavia.zvalidations;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextViewValidationFailedRenderer implements ValidationFailedRenderer {

    private Context mContext;
    private List<TextView> mTextViews;

    public TextViewValidationFailedRenderer(Context context) {
        mTextViews = new ArrayList<>();
        mContext = context;
    }

    @Override
    public void showErrorMessage(ValidationResult validationResult) {
        TextView field = validationResult.getTextView();
        // A view flagged twice is stored twice, which only repeats its reset in clear.
        mTextViews.add(field);
        field.setError(validationResult.getMessage());
    }

    @Override
    public void clear() {
        for (TextView view : mTextViews) {
            view.setError(null);
        }
        mTextViews.clear();
    }
}
