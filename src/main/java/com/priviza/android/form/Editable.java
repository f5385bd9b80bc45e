/*
 * Controls whether a component is editable, whether it is being edited, and which data input type
 * it takes.
 */
package com.priviza.android.form;

public interface Editable
{
    void setEditing(boolean editing);

    boolean isEditable();

    void setIsEditable(boolean isEditable);

    void setDataInputType(String dataInputType);
}
