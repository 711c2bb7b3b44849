// Stand-in for the zvalidations library's ValidationFailedRenderer: shows and clears failure messages.
package ua.org.pritavia.zvalidations;

public interface ValidationFailedRenderer {
    void showErrorMessage(ValidationResult validationResult);

    void clear();
}
