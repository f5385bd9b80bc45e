package com.priviza.android.bind;

import android.database.Cursor;
import android.view.View;

import com.priviza.android.action.Action;
import com.priviza.android.model.ViewInfo;

/**
 * Listens to changes in the layout bind state.
 */
public interface OnBindCompleteListener {
    /**
     * Called when all cursors have been bound and the view is ready.
     *
     * @param layout  Layout where the binding occurred.
     * @param cursors Cursors this came in.
     */
    void onBindComplete(Layout layout, Cursor... cursors);

    /**
     * Called after a view and its action are bound.
     *
     * @param layout  Layout where the binding occurred.
     * @param viewInfo ViewInfo where the binding occurred.
     * @param view    View that binding occurred in.
     * @param action  Action that was used for the binding.
     * @param cursors Cursors this came in.
     */
    void onBind(Layout layout, ViewInfo viewInfo, View view, Action action, Cursor... cursors);
}
