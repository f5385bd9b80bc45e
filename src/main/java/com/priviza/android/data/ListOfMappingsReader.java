package com.priviza.android.data;

import android.database.Cursor;

import com.priviza.android.cursor.BasicReader;

public final class ListOfMappingsReader extends BasicReader {

    private static final String COLUMN_0 = "key";
    private static final String COLUMN_1 = "value";

    public ListOfMappingsReader(Cursor cursor) {
        super(cursor);
    }

    public String getKey() {
        return has(COLUMN_0) ?
                get(COLUMN_0) : toCursor().getString(0);
    }

    public String getValue() {
        return has(COLUMN_1) ?
                get(COLUMN_1) : toCursor().getString(1);
    }

    public boolean hasEntry() {
        return has(COLUMN_0) && has(COLUMN_1);
    }
}
