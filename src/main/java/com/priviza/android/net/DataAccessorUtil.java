/*
 * Bridges Cursors, DataAccessors and ContentValues. It recovers the accessor behind a possibly
 * wrapped DataAccessorCursor and copies an accessor's plain values into ContentValues.
 */
package com.priviza.android.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Iterator;

public class DataAccessorUtil {
    public static DataAccessor unwrapCursor(Cursor source) {
        // Peels off any number of CursorWrapper layers to reach the innermost cursor.
        while (source instanceof CursorWrapper) {
            source = ((CursorWrapper)source).getWrappedCursor();
        }
        if (source instanceof DataAccessorCursor) {
            return ((DataAccessorCursor)source).getReader();
        }
        // Any cursor that is not, underneath, a DataAccessorCursor yields null.
        return null;
    }


    public static void addToValues(DataAccessor accessor, ContentValues cv) {
        // Walks the keys from accessor.keys() and calls get for each one.
        Iterator<String> keys = accessor.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object value = accessor.get(key);
            if(value instanceof String) {
                cv.put(key,(String) value);
            } else if(value instanceof Number) {
                // Numbers are widened to Double, as in ContentValuesDataAccessor.put, so 5 becomes
                // 5.0.
                cv.put(key, Double.valueOf(((Number) value).doubleValue()));
            } else if(value instanceof Boolean) {
                // Values of any other type, including nested accessors and null, are not copied.
                cv.put(key,(Boolean)value);
            }
        }
    }
}
