package com.priviza.android.cursor;

import android.database.Cursor;

/**
 * A {@link Cursor} reader for reading boolean only responses.
 */
public class BooleanReader extends BasicReader {

    public boolean isTrue() {
        moveToPosition(0);
        Cursor cursor = toCursor();
        cursor.moveToFirst();
        return Boolean.parseBoolean(cursor.getString(0));
    }
}
