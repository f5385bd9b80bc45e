package com.priviza.android.cursor;

/**
 * Represents a cursor that exposes the error, if any, that occurred while reading it.
 */
public interface ErrorCursor  {

    /**
     * Gets most current error caused during the reading of the cursor.
     *
     * @return null if no exceptions were thrown, otherwise the first and most current error.
     */
    Throwable getError();
}
