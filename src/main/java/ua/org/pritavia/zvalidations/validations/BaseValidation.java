/*
 * Abstract base that holds the Context for subclasses and leaves validate to each implementation.
 */
package ua.org.pritavia.zvalidations.validations;

import android.content.Context;

public abstract class BaseValidation implements Validation {

    protected Context mContext;

    protected BaseValidation(Context context) {
        mContext = context;
    }

}
