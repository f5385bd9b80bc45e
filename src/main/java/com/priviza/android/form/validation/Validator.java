package com.priviza.android.form.validation;

/**
 * Determines whether a field is valid.
 */

public interface Validator< T >
{
    /**
     * The validation method.
     *
     * @param fieldName The node name of this field
     * @param view      The view, filled in with data, that created the input
     * @return true if valid.
     */
    boolean isValid( String fieldName, T view ) throws ValidationError;

    /**
     * Receives the view before validation. ViewValidator ignores it.
     */
    void onInitialize( T view );

    /**
     * Each implementation parses the definition its own way; Date, for example, expects
     * "pattern,message".
     */
    void onInitializeValidator( String definition );
}
