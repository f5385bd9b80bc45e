/*
 * Single-column MatrixCursor whose "key" rows list variable names; addRowFromKey ignores null
 * names.
 */
package com.priviza.android.analytics;

import android.database.MatrixCursor;

public class AnalyticsCursor extends MatrixCursor {

    public AnalyticsCursor() {
        super( new String[] { "key" });
    }

    public final void addRowFromKey(final String column){
        if (column != null){
            addRow(new String[] { column });
        }
    }

}
