/*
 * Reads key/value rows from a cursor: each getter uses the "key" or "value" column when present
 * and otherwise falls back to column 0 or 1. hasEntry is true only when both named columns exist.
 */
package com.priviza.android.data;

import android.database.Cursor;

import com.priviza.android.cursor.BasicReader;

public final class ListOfMappingsReader extends BasicReader {

    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";

    public ListOfMappingsReader(Cursor cursor) {
        super(cursor);
    }

    public String getKey() {
        return has(COLUMN_KEY) ?
                get(COLUMN_KEY) : toCursor().getString(0);
    }

    public String getValue() {
        return has(COLUMN_VALUE) ?
                get(COLUMN_VALUE) : toCursor().getString(1);
    }

    public boolean hasEntry() {
        return has(COLUMN_KEY) && has(COLUMN_VALUE);
    }
}
