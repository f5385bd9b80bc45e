/*
 * Exposes a Bundle as a one-row cursor whose columns are the bundle's keys. The typed getters read
 * straight from the bundle instead of from MatrixCursor rows.
 */
package com.priviza.android.bind;

import android.database.MatrixCursor;
import android.os.Bundle;

import java.util.Set;

public class BundleCursor extends MatrixCursor {
    private final String[] columns;
    private final Bundle source;

    protected BundleCursor(String[] columns, Bundle source) {
        super(columns, 1);
        this.source = source;
        this.columns = columns;
    }

    public static BundleCursor create(Bundle bundle) {
        String[] cols;
        BundleCursor cursor = null;
        // A null bundle yields a null cursor. Column order follows the bundle's key set iteration.
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            cols = new String[keys.size()];
            int i = 0;
            for (String key : keys) {
                cols[i++] = key;
            }
            cursor = new BundleCursor(cols, bundle);
        }
        return cursor;
    }

    @Override
    public String getString(int column) {
        String result = "";
        // Column -1, as getColumnIndex returns for an unknown name, gives an empty string here and
        // zero in the numeric getters.
        if (column != -1) {
            Object value = source.get(columns[column]);
            if (value != null) {
                // Non-string values are rendered with String.valueOf; a missing or null value
                // stays "".
                result = String.valueOf(value);
            }
        }
        return result;
    }

    @Override
    public int getInt(int column) {
        int result = 0;
        if (column != -1) {
            result = source.getInt(columns[column]);
        }
        return result;
    }

    @Override
    public double getDouble(int column) {
        double result = 0.0;
        if (column != -1) {
            result = source.getDouble(columns[column]);
        }
        return result;
    }

    @Override
    public int getCount() {
        // The count is 1 for a non-empty bundle and 0 for an empty one, independent of any rows
        // added to the matrix.
        return !source.isEmpty() ? 1 : 0;
    }
}
