/*
 * Pairs a cursor with the error that produced it and exposes that error through ErrorCursor. The
 * one-argument form wraps an empty, columnless cursor and answers -1 to every column lookup.
 */
package com.priviza.android.cursor;

import android.database.Cursor;
import android.database.MatrixCursor;

public class SimpleErrorCursor extends NoSqlCursor implements ErrorCursor {

    private Throwable error;
    /**
     * Set only by the one-argument constructor. With a supplied cursor it stays false and column
     * lookups are delegated.
     */
    private boolean noData;

    public SimpleErrorCursor(Throwable error) {
        super(new MatrixCursor(new String[]{}, 0));
        this.error = error;
        this.noData = true;
    }

    public SimpleErrorCursor(Throwable error, Cursor cursor) {
        super(cursor);
        this.error = error;
    }

    @Override
    public int getColumnIndex(String columnName) {
        return noData ? -1 : super.getColumnIndex(columnName);
    }

    @Override
    public Throwable getError() {
        return error;
    }
}
