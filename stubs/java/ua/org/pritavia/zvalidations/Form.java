// Stand-in for the zvalidations library's Form: validates its fields and shows every failure.
package ua.org.pritavia.zvalidations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Form {
    private final List<Field> fields = new ArrayList<>();
    private final ValidationFailedRenderer renderer;

    public Form(Context context) {
        renderer = new TextViewValidationFailedRenderer(context);
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public boolean isValid() {
        renderer.clear();
        boolean valid = true;
        for (Field field : fields) {
            for (ValidationResult result : field.validateAll()) {
                renderer.showErrorMessage(result);
                valid = false;
            }
        }
        return valid;
    }
}
