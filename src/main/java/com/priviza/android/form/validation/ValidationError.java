/*
 * An exception that can carry child errors keyed by an int index, whose messages then replace its
 * own.
 */
package com.priviza.android.form.validation;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class ValidationError extends Exception
{
    private Map<Integer, ValidationError> errors;

    /**
     * Throwable's cause constructor uses the cause's toString() as this error's message.
     */
    public ValidationError( ParseException e )
    {
        super( e );
    }

    public ValidationError( String message ) {
        super(message);
    }

    public ValidationError()
    {
        super();
    }

    /**
     * The map is created on first use; a second error at the same index replaces the first.
     */
    public void addError(int index, ValidationError error) {
        if (errors == null) {
            errors = new HashMap<>();
        }
        errors.put(index, error);
    }

    @Override
    public String getMessage() {
        String message;
        if (hasErrors())
        {
            message = "";
            // HashMap order, not insertion order, sets the sequence: children "A" and "B" give
            // "A\nB\n" or "B\nA\n". Nested children expand the same way.
            for (ValidationError e: errors.values()) {
                message += e.getMessage() + "\n";
            }
        }
        else
        {
            message = super.getMessage();
        }
        return message;
    }

    public boolean hasErrors()
    {
        return errors != null && !errors.isEmpty();
    }
}
