package com.priviza.android.bind;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.priviza.android.model.ViewInfo;

/**
 * Extended binder for custom view binds to add arguments to the stock ones.
 */
public interface BinderWithArguments<T extends View> {
    /**
     * View update point during bind.
     *
     * @param view      View that is bound.
     * @param viewInfo  ViewInfo used for the binding.
     * @param cursor    Cursor used for the binding.
     * @param arguments Other arguments.
     */
    boolean onBind(T view, ViewInfo viewInfo, Cursor cursor, Bundle arguments);
}
