package com.priviza.android.bind;

import android.database.Cursor;
import android.view.View;

import com.priviza.android.model.ViewInfo;
import com.priviza.android.state.State;

/**
 * Marks classes that are bind and state aware.
 */
public interface StateAwareBinder<T extends View> {
    /**
     * Binder variant that also gets the current State.
     */
    boolean onBind(T v, ViewInfo viewInfo, State state, Cursor cursor);
}
