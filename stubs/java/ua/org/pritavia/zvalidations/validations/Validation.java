// Stand-in for the zvalidations library's Validation: one rule checked against a field.
package ua.org.pritavia.zvalidations.validations;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.ValidationResult;

public interface Validation {
    ValidationResult validate(Field field);
}
