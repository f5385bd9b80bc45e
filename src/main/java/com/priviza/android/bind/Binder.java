package com.priviza.android.bind;

import android.database.Cursor;
import android.view.View;

import com.priviza.android.model.ViewInfo;

/**
 * Custom binder.
 */
public interface Binder<T extends View> {
    /**
     * View update point during bind.
     *
     * @param view     View that is bound.
     * @param viewInfo ViewInfo used for the binding.
     * @param cursor   Cursor used for the binding.
     */
    boolean onBind(T view, ViewInfo viewInfo, Cursor cursor);
}
