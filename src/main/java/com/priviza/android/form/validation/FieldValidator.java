/*
 * Empty marker interface that declares no methods.
 */
package com.priviza.android.form.validation;

public interface FieldValidator
{

}
