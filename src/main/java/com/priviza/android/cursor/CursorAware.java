package com.priviza.android.cursor;

import android.database.Cursor;

/**
 * Indicates the implementing class to be aware of cursors.
 */
public interface CursorAware {

    /**
     * Called when a cursor is ready to be handed to an object.
     *
     * @param cursor the cursor to react to
     */
    void onCursorReady(Cursor cursor);
}
