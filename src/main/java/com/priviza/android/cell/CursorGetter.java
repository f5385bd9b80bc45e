/*
 * Gives view holders the cursor an adapter currently shows.
 */
package com.priviza.android.cell;

import android.database.Cursor;

public interface CursorGetter {
    Cursor getCursor();
}
