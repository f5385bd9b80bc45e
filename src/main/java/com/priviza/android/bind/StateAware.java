package com.priviza.android.bind;

import android.database.Cursor;

import java.util.Map;

/**
 * Implemented by stateful views.
 */
public interface StateAware {
    /**
     * Change view state hook.
     *
     * @param cursors Cursors to map by name.
     */
    void setState(Map<String, Cursor> cursors);
}
