package com.priviza.android.cursor;

import android.database.Cursor;

/**
 * An interface for classes that can be converted to {@link Cursor}s.
 *
 */
public interface ConvertibleToCursor {

    /**
     * Converts the instance to a cursor
     *
     * @return a {@link Cursor} representation.
     */
    Cursor toCursor();
}
