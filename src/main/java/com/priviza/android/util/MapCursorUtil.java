package com.priviza.android.util;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts between maps and cursors holding one key/value pair per row (columns "key" and
 * "value"), the form request modifiers read.
 */
public class MapCursorUtil {

    /**
     * Arguments alternate key and value, as in {@link CursorUtil#buildMap(String...)}.
     */
    public static Cursor buildMap(String... nameValuePairs) {
        return CursorUtil.buildMap(nameValuePairs);
    }

    /**
     * Reads every row; without "key" and "value" columns the first two columns are used. A null
     * cursor gives an empty map. The cursor is left open.
     */
    public static Map<String, String> toMap(Cursor cursor) {
        Map<String, String> map = new HashMap<>();
        if (cursor != null) {
            int keyIndex = cursor.getColumnIndex("key");
            int valueIndex = cursor.getColumnIndex("value");
            if (keyIndex == -1 || valueIndex == -1) {
                keyIndex = 0;
                valueIndex = 1;
            }
            if (cursor.getColumnCount() > Math.max(keyIndex, valueIndex)) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(keyIndex), cursor.getString(valueIndex));
                }
            }
        }
        return map;
    }
}
