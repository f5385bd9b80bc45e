/*
 * Contract for a component that gets and sets a selection of type T and accepts a FieldInput for
 * it.
 */
package com.priviza.android.form;

public interface Selectable<T> {

    T getSelection();

    void setSelection(T selection);

    void setSelectionFieldInput(FieldInput fieldInput);
}
