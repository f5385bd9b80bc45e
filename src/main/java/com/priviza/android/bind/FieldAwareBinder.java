package com.priviza.android.bind;

import android.database.Cursor;
import android.view.View;

import com.priviza.android.form.FieldInput;
import com.priviza.android.model.ViewInfo;

/**
 * A binder with access to editable fields.
 */
public interface FieldAwareBinder<T extends View> {
    /**
     * Like Binder.onBind, but also gets the editable field.
     */
    boolean onBind(T view, ViewInfo viewInfo, Cursor cursor, FieldInput field);
}
