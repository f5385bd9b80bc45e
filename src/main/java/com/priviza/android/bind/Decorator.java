/*
 * Applies decoration to a view using arguments, a form field input and cursors.
 */
package com.priviza.android.bind;

import android.database.Cursor;
import android.os.Bundle;

import com.priviza.android.form.FieldInput;

/**
 *  Decorates a view.
 */
public interface Decorator<T> {
    void decorate(T view, Bundle arguments, FieldInput field, Cursor... cursors);
}
