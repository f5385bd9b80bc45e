/*
 * Exception that can be turned into a Cursor, so auth failures can travel the same cursor path as
 * data. Each constructor wraps its source in a private CursorWrapper that also marks itself as an
 * error cursor. The source is a DataAccessor, an empty cursor, or a one-row JSON object with a
 * "message" key.
 */
package com.priviza.android.auth;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.priviza.android.cursor.ConvertibleToCursor;
import com.priviza.android.cursor.ErrorCursor;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.JSONBuilder;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.util.CursorUtil;

/**
 * Delegate-specific error object
 */
public class AuthError extends Exception implements ConvertibleToCursor {

    private Cursor cursor;

    public AuthError(DataAccessor dataAccessor) {
        this.cursor = new AuthErrorCursor(CursorUtil.fromDataReader(dataAccessor));
    }

    public AuthError() {
        this.cursor = new AuthErrorCursor(CursorUtil.emptyCursor());
    }

    public AuthError(String message) {
        DataAccessorCursor cursor = new DataAccessorCursor(
                new JSONDataAccessor(
                        new JSONBuilder()
                                .put("message", message)
                                .build()
                        )
        );
        this.cursor = new AuthErrorCursor(cursor);
    }

    @Override
    public Cursor toCursor() {
        return cursor;
    }

    private static class AuthErrorCursor extends CursorWrapper implements ErrorCursor {

        AuthErrorCursor(Cursor cursor) {
            super(cursor);
        }

        @Override
        public Throwable getError() {
            // Builds a new AuthError with an empty cursor on every call, so the returned error
            // does not carry the wrapped cursor's data.
            return new AuthError();
        }
    }
}
