/*
 * Runs a content-resolver query on the given URI with the selection text "detail", closes any
 * cursor it gets back, and returns null.
 */
package com.priviza.android.script;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.net.DataAccessor;

public class Query
{
    public static DataAccessor getItem(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, "detail", null, null);
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }
}
