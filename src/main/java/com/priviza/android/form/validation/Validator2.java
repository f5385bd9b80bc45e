/*
 * Adds a validation overload that also receives a target object.
 */
package com.priviza.android.form.validation;

public interface Validator2<VALUE, TARGET> extends Validator< VALUE >
{
    boolean isValid(String fieldName, VALUE view, TARGET target) throws ValidationError;
}
