package com.priviza.android.util;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

import com.priviza.android.cursor.ErrorCursor;

/**
 * Finds the error a cursor carries, whichever way it was attached.
 */
public class ErrorUtil {

    /**
     * The error of the cursor or of any cursor it wraps: from {@link ErrorCursor#getError()}, or
     * from the "error" extra (as MetadataCursorWrapper holds it). Null when there is none.
     */
    public static Throwable getError(Cursor cursor) {
        Cursor c = cursor;
        while (c != null) {
            if (c instanceof ErrorCursor) {
                Throwable error = ((ErrorCursor) c).getError();
                if (error != null) {
                    return error;
                }
            }
            Bundle extras = c.getExtras();
            Object error = (extras != null) ? extras.get("error") : null;
            if (error instanceof Throwable) {
                return (Throwable) error;
            }
            c = (c instanceof CursorWrapper) ? ((CursorWrapper) c).getWrappedCursor() : null;
        }
        return null;
    }
}
