package com.priviza.android.form.validation;

/**
 * Adds nothing, so it inherits ViewValidator.isValid, which always returns true.
 */
public class OptionalDate extends ViewValidator
{
}
