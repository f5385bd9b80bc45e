/*
 * Receives a FieldInput together with an integer group id through one callback.
 */
package com.priviza.android.form;

public interface FieldInputClient
{
    void onCreateFieldInputClient(FieldInput input, int groupId);
}
