/*
 * Builds and reads android Cursors. Builders turn JSON objects and arrays, maps, key/value strings
 * and DataAccessor readers into MatrixCursor-based cursors, with a zero-column cursor as the
 * fallback. Readers look a column up by name across several cursors, first moving each to a
 * readable row, and return the first hit or a default. Dotted complex keys are only looked up on
 * cursors that are, or wrap, a ComplexKeyAware cursor. Error checks read a Throwable from a
 * cursor's extras or through ErrorUtil.
 */
package com.priviza.android.util;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.cursor.SimpleErrorCursor;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.ComplexKeyAware;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.MapDataAccessor;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CursorUtil {

    /**
     * Arguments alternate key and value, so the count must be even; ("a","1","b","2") gives a
     * key/value cursor with rows (a,1) and (b,2).
     */
    public static Cursor buildMap(String... nameValuePairs) {

        MatrixCursor c = new MatrixCursor(
                new String[] { "key", "value" },
                nameValuePairs.length/2
        );

        for (int i=0; i<nameValuePairs.length; i+=2) {

            c.addRow(new Object[] { nameValuePairs[i], nameValuePairs[i+1] });
        }

        return c;
    }

    public static Cursor unwrapCursor(Cursor c) {

        // Removes the CursorWrapper layers down to a ComplexKeyAware one (a NoSqlCursor reads the
        // columns out of its json rows) or the innermost cursor.
        while (c instanceof CursorWrapper && !(c instanceof ComplexKeyAware)) {
            c = ((CursorWrapper)c).getWrappedCursor();
        }
        return c;
    }

    /**
     * Handles only JSONDataAccessor readers: an array goes through fromJSONArray, an object
     * through fromJSON, a null object gives an empty cursor, and any other reader type gives null.
     */
    public static Cursor fromDataReader(DataAccessor reader, String[] mapKeys) {

        Cursor c = null;

        if (reader instanceof JSONDataAccessor) {

            JSONDataAccessor dt = (JSONDataAccessor)reader;
            if (reader.isArray()) {
                c = fromJSONArray(dt.toJSONArray());
            }
            else {
                JSONObject data = dt.toJSONObject();
                if (data != null) {
                    c = fromJSON(data);
                }
                else {
                    c = emptyCursor();
                }
            }
        }

        return c;
    }

    public static Cursor fromDataReader(DataAccessor reader) {
        return fromDataReader(reader, false);
    }

    /**
     * Chooses by reader type: JSON arrays and objects as in the variant above, with moveToFirst
     * applied only to the one-row object cursor; a MapDataAccessor becomes a MapCursor over its
     * map; any other reader is wrapped in a DataAccessorCursor after a log line; a null reader is
     * logged and null is returned.
     */
    public static Cursor fromDataReader(DataAccessor reader, boolean moveToFirst) {

        Cursor c = null;

        if (reader instanceof JSONDataAccessor) {

            JSONDataAccessor dt = (JSONDataAccessor)reader;
            if (reader.isArray()) {
                c = fromJSONArray(dt.toJSONArray());
            }
            else {
                JSONObject data = dt.toJSONObject();
                if (data != null) {
                    c = fromJSON(data, moveToFirst);
                }
                else {
                    c = emptyCursor();
                }
            }
        }
        else if (reader instanceof MapDataAccessor) {
            c = MapCursor.create(((MapDataAccessor) reader).toMap());
        }
        else if (reader != null) {

            Logger.getGlobal().log("Cannot convert " + reader.getClass().getName()
                    + " to a Cursor. Wrapping a Cursor around it instead.");
            c = new DataAccessorCursor(reader);
        }
        else {
            Log.e("Circuitry", "Cannot convert an empty reader to a Cursor");
        }

        return c;
    }

    /**
     * Columns follow the object's key iteration order, so {"a":1,"b":2} gives columns a,b and the
     * single row (1,2); without moveToFirst the cursor stays before that row.
     */
    public static Cursor fromJSON(JSONObject data, boolean moveToFirst) {

        Iterator<String> it = data.keys();
        String[] mapKeys = new String[data.length()];
        int i=0;
        while (it.hasNext()) {
            mapKeys[i++] = it.next();
        }

        Cursor cursor = fromJSON(data, mapKeys);
        if (moveToFirst) {
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }

        return cursor;
    }

    public static Cursor fromJSON(JSONObject data) {
        return fromJSON(data, false);
    }

    /**
     * Builds a one-row cursor whose columns are mapKeys; keys absent from data give null cells.
     */
    public static Cursor fromJSON(JSONObject data, String[] mapKeys) {

        Object[] row = new Object[mapKeys.length];
        MatrixCursor cursor = new MatrixCursor(mapKeys, 1);
        addNewRow(cursor, mapKeys, row, data);

        return cursor;
    }

    /**
     * Column layout comes from the first element only. If it is an object, its keys become the
     * columns and each element is read by those keys: [{"a":1,"b":2},{"a":3}] gives rows (1,2) and
     * (3,null), and a later non-object element gives an all-null row. Otherwise a single "value"
     * column holds each raw element, so [5,6] gives rows 5 and 6. A null or empty array gives an
     * empty cursor.
     */
    public static Cursor fromJSONArray(JSONArray a) {

        Cursor c = null;
        if (a != null && a.length() > 0) {

            String[] mapKeys;
            Object[] row;

            JSONObject obj = a.optJSONObject(0);
            if (obj != null) {

                int size = obj.length();
                row = new Object[size];
                mapKeys = new String[size];

                Iterator<String> it = obj.keys();
                int i=0;
                while (it.hasNext()) {
                    mapKeys[i++] = it.next();
                }
            }
            else {

                mapKeys = new String[] { "value" };
                row = new Object[1];
            }

            // One row buffer is reused for every row; MatrixCursor.addRow copies the values into
            // its own storage, so earlier rows are not overwritten.
            c = new MatrixCursor(mapKeys, a.length());
            for (int i=0; i<a.length(); i++) {

                if (obj == null) {

                    row[0] = a.opt(i);
                    ((MatrixCursor)c).addRow(row);
                }
                else {

                    JSONObject element = a.optJSONObject(i);
                    addNewRow((MatrixCursor)c, mapKeys, row, element);
                }
            }
        }
        else {

            c = emptyCursor();
        }

        return c;
    }

    /**
     * Fills row in the order of keys, then appends it. JSONObject.NULL becomes "" so a JSON null
     * reads back as an empty string, while a missing key or a null obj leaves null.
     */
    private static void addNewRow(MatrixCursor cursor, String[] keys, Object[] row, JSONObject obj) {

        for (int i=0; i<keys.length; i++) {

            Object value = null;
            if (obj != null) {
                value = obj.opt(keys[i]);
            }

            if (JSONObject.NULL.equals(value)) {
                row[i] = "";
            }
            else {
                row[i] = value;
            }
        }

        cursor.addRow(row);
    }

    /**
     * Zero columns and zero rows: getColumnIndex finds nothing in it, so the getters below return
     * their defaults.
     */
    public static Cursor emptyCursor() {

        return new MatrixCursor(new String[0], 0);
    }

    /**
     * Leaves a valid position alone and only moves a cursor that sits before the first or after
     * the last row; returns whether the cursor has any rows, and false for null.
     */
    public static boolean ensureReadablePosition(Cursor cursor) {

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
                cursor.moveToFirst();
            }
            return true;
        }
        return false;
    }

    /**
     * A null map gives a null cursor. MapCursor adds no rows, so moveToFirst finds no row, but
     * values are still read through its getString override.
     */
    public static Cursor fromMap(Map<String,Object> vars, boolean moveToFirst) {
        
        Cursor c = MapCursor.create(vars);
        if (c != null && moveToFirst) {
            c.moveToFirst();
        }
        
        return c;
    }

    /**
     * Only text starting with "[" or "{" is parsed, with no whitespace trimmed first; parse errors
     * are printed and, like empty or other text, give null.
     */
    public static Cursor fromString(String value) {

        Cursor cursor = null;
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("[")) {
                try {

                    JSONArray json = new JSONArray(value);
                    cursor = CursorUtil.fromJSONArray(json);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            else if (value.startsWith("{")) {
                try {

                    JSONObject json = new JSONObject(value);
                    cursor = CursorUtil.fromJSON(json);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return cursor;
    }

    /**
     * A non-empty JSON array is wrapped as a DataAccessorCursor; an empty array or unparseable
     * text gives an empty cursor.
     */
    public static Cursor createDataReaderCursorFromString(String arrayJson) {

        Cursor c;

        try {

            JSONArray array = new JSONArray(arrayJson);
            if (array.length() > 0) {
                c = new DataAccessorCursor(new JSONDataAccessor(array));
            }
            else {
                c = CursorUtil.emptyCursor();
            }

        }
        catch (Throwable ignored) {
            c = CursorUtil.emptyCursor();
        }

        return c;
    }

    /**
     * Returns the first non-empty value found across the cursors in order; if none has one, the
     * result from the last cursor is returned, and "" when no cursors are passed.
     */
    public static String getValue(String key, Cursor... cursors) {

        String value = "";

        for (Cursor cursor : cursors) {

            value = getValue(key, cursor);
            if (!TextUtils.isEmpty(value)) {
                break;
            }

        }

        return value;
    }

    public static String getValue(String key, Cursor cursor) {

        String value = "";

        if (cursor != null) {

            ensureReadablePosition(cursor);

            try {

                int index;
                // A dotted key such as "user.name" is only looked up when some layer of the cursor
                // is ComplexKeyAware; otherwise it counts as absent and the result stays "".
                if (key.contains(".") && doesNotSupportsComplexKeys(cursor)) {
                    index = -1;
                }
                else {
                    index = cursor.getColumnIndex(key);
                }

                if (index != -1) {
                    value = cursor.getString(index);
                }

            }
            catch (Throwable e) {
                // Any read error is logged and leaves the "" default.
                Logger.getGlobal().log("Error reading value for key: " + key);
            }
        }

        return value;
    }

    public static boolean hasColumnWithName(Cursor cursor, String columnName) {

        String[] columnNames = cursor.getColumnNames();
        if (columnNames != null && columnNames.length > 0) {

            return StringUtil.containsElement(columnNames, columnName);
        }

        return false;

    }

    /**
     * Checks only the layer where unwrapCursor stops, which is the outermost ComplexKeyAware layer
     * or the innermost cursor.
     */
    public static boolean supportsComplexKeys(Cursor cursor) {
        return (CursorUtil.unwrapCursor(cursor) instanceof ComplexKeyAware);
    }

    /**
     * Walks the wrapper chain from the outside in and stops at the first ComplexKeyAware layer;
     * returns true only when no layer is one.
     */
    public static boolean doesNotSupportsComplexKeys(Cursor cursor) {

        boolean complexKeySupported = cursor instanceof ComplexKeyAware;
        while (!complexKeySupported && cursor instanceof CursorWrapper) {

            cursor = ((CursorWrapper) cursor).getWrappedCursor();
            complexKeySupported |= cursor instanceof ComplexKeyAware;
        }

        return !complexKeySupported;
    }

    /**
     * The first cursor that has the column decides, even when its value is 0; read errors are
     * logged and the next cursor is tried, and no match gives 0.
     */
    public static Double getValueAsDouble(String key, Cursor... cursors) {

        Double value = 0d;

        for (Cursor cursor : cursors) {

            if (cursor != null) {

                ensureReadablePosition(cursor);

                try {

                    int index = cursor.getColumnIndex(key);
                    if (index != -1) {
                        value = cursor.getDouble(index);
                        return value;
                    }

                }
                catch (Throwable e) {
                    Logger.getGlobal().log("Error reading value for key: " + key);
                }

            }

        }

        return value;
    }

    /**
     * Same search as getValueAsDouble, reading an int instead.
     */
    public static Integer getValueAsInt(String key, Cursor... cursors) {

        Integer value = 0;

        for (Cursor cursor : cursors) {

            if (cursor != null) {

                ensureReadablePosition(cursor);

                try {

                    int index = cursor.getColumnIndex(key);
                    if (index != -1) {
                        value = cursor.getInt(index);
                        return value;
                    }

                }
                catch (Throwable e) {
                    Logger.getGlobal().log("Error reading value for key: " + key);
                }

            }

        }

        return value;
    }

    /**
     * True as soon as any cursor has the column, whatever its value or row count.
     */
    public static boolean containsKey(String key, Cursor... cursors) {

        boolean value = false;

        for (Cursor cursor : cursors) {

            if (cursor != null) {

                ensureReadablePosition(cursor);

                try {

                    int index = cursor.getColumnIndex(key);
                    if (index != -1) {
                        return true;
                    }

                }
                catch (Throwable e) {
                    Logger.getGlobal().log("Error reading value for key: " + key);
                }

            }

        }

        return value;
    }

    /**
     * Passes the string found by getValue to JSONDataAccessor; with no match that string is
     * usually "".
     */
    public static DataAccessor getList(String key, Cursor... cursors) {

        return new JSONDataAccessor(getValue(key, cursors));
    }

    /**
     * Unlike getValue, stops at the first cursor that has the column even if its value is empty,
     * and closes each cursor it inspects, whether or not the column is found there.
     */
    public static String getValueAndClose(String key, Cursor... cursors) {

        String value = "";

        for (Cursor cursor : cursors) {

            if (cursor != null) {

                ensureReadablePosition(cursor);

                try {

                    int index = cursor.getColumnIndex(key);
                    if (index != -1) {
                        value = cursor.getString(index);
                        cursor.close();
                        return value;
                    }

                    cursor.close();

                }
                catch (Throwable e) {
                    Logger.getGlobal().log("Error reading value for key: " + key);
                }

            }

        }

        return value;
    }

    /**
     * Looks for a Throwable stored under "error" in the cursor's extras; a null cursor gives
     * false.
     */
    public static boolean hasError(Cursor cursor) {

        Throwable th = null;

        if (cursor != null) {

            Bundle bundle = cursor.getExtras();

            th = (Throwable)bundle.getSerializable("error");
        }

        return (th != null);
    }

    /**
     * Stops at the first non-null cursor for which ErrorUtil.getError returns a Throwable; a null
     * array and null entries are skipped.
     */
    public static boolean anyErrors(Cursor... cursors) {

        boolean found = false;

        if (cursors != null) {

            for (Cursor cursor : cursors) {
                if (cursor != null) {

                    Throwable th = ErrorUtil.getError(cursor);
                    if (th != null) {
                        found = true;
                        break;
                    }

                }
            }
        }

        return found;

    }

    /**
     * Exposes a map as cursor columns without copying it into rows: the constructor adds no rows,
     * and getString looks the column's key up in the live map whatever the position, so every read
     * sees the map's current values.
     */
    static class MapCursor extends MatrixCursor {

        final Map<String, Object> map;
        private final String[] columns;

        MapCursor(String[] columns, Map<String,Object> map) {

            super(columns);

            this.map=map;
            this.columns = columns;
        }

        /**
         * Column order follows the key set's iteration order; a null map gives null.
         */
        public static MapCursor create(Map<String, Object> vars) {

            MapCursor cursor = null;
            if (vars != null) {

                Set<String> ks = vars.keySet();
                String[] keys = new String[ks.size()];

                int i = 0;
                for (String name : ks) {

                    keys[i++] = name;
                }

                cursor = new MapCursor(keys, vars);
            }

            return cursor;
        }


        /**
         * Column -1, which getColumnIndex returns for an unknown name, gives ""; otherwise the map
         * value goes through String.valueOf, so a null value reads as "null".
         */
        @Override
        public String getString(int column) {

            String value;
            if (column != -1) {

                Object record = map.get(columns[column]);
                value = String.valueOf(record);
            }
            else {
                value = "";
            }

            return value;
        }

    }

    public static Cursor newErrorCursor(Throwable error) {
        return new SimpleErrorCursor(error);
    }

}
