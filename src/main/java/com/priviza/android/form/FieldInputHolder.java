/*
 * Implemented by objects that can hand out the FieldInput they hold.
 */
package com.priviza.android.form;

public interface FieldInputHolder
{
    FieldInput getInput();
}
