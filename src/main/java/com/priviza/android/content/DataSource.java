/*
 * Supplies a cursor of data for a given context, along with the uri that identifies it.
 */
package com.priviza.android.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public interface DataSource {
    Cursor getData(Context context);
    Uri getUri();
}
