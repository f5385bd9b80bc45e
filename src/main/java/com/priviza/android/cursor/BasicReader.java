/*
 * Reads named columns of one wrapped cursor as strings, numbers and booleans, and passes cursor
 * movement (next, by position, by id, reset) through to it. Every reader works on the cursor's
 * current row, so callers move it first: through the first-row flags of the constructors and
 * setData, or through moveToNext and moveToId. The constructors that take no cursor start from
 * CursorUtil's empty cursor until setData replaces it.
 */
package com.priviza.android.cursor;

import android.database.Cursor;
import android.text.TextUtils;

import com.priviza.android.util.CursorUtil;

/**
 * A class for reading basic values from a cursor.
 * The values should be stored on named columns that match the type you are expecting.
 * The two special values are Latitude and Longitude and they can be retrieved
 * through their equally named methods instead via {@link #get(String)}.
 */
public class BasicReader implements ConvertibleToCursor {

    /**
     * Set only by the boolean-only constructor; it makes setData(Cursor) move each newly set
     * cursor to its first row.
     */
    private final boolean shouldMoveToFirst;
    /**
     * The current cursor data;
     */
    private Cursor data;

    public BasicReader(Cursor cursor) {
        data = cursor;
        this.shouldMoveToFirst = false;
    }

    public BasicReader(boolean shouldMoveToFirst) {
        this.data = CursorUtil.emptyCursor();
        this.shouldMoveToFirst = shouldMoveToFirst;
    }

    public BasicReader(Cursor cursor, boolean readFirst) {
        this.data = cursor;
        if (readFirst) {
            this.data.moveToFirst();
        }
        this.shouldMoveToFirst = false;
    }

    /**
     * Creates a new instance assuming the user will set the data later.
     * In the mean time, the instance is not going to be valid and will not return any data.
     */
    public BasicReader() {
        data = CursorUtil.emptyCursor();
        this.shouldMoveToFirst = false;
    }

    /**
     * A reader built with new BasicReader(true) lands on row 0 of each cursor given here. The
     * two-argument overload ignores that flag and uses readFirst instead.
     */
    public BasicReader setData(Cursor data) {
        this.data = data;
        if (shouldMoveToFirst) {
            this.data.moveToFirst();
        }
        return this;
    }

    public BasicReader setData(Cursor cursor, boolean readFirst) {
        this.data = cursor;
        if (readFirst) {
            this.data.moveToFirst();
        }
        return this;
    }

    public boolean moveToNext() {
        return this.data.moveToNext();
    }

    /**
     * Position -1 is before the first row, so the next moveToNext lands on row 0.
     */
    public void reset() {
        this.data.moveToPosition(-1);
    }

    public String getId() {
        int columnIndex = this.data.getColumnIndex("id");
        // A missing id column yields an empty string rather than null.
        return (columnIndex == -1? "" : this.data.getString(columnIndex));
    }

    public boolean hasCoordinates() {
        return has("latitude");
    }

    public double getLatitude() {
        return getDouble("latitude");
    }

    public Double getDistance() {
        return getDouble("distance");
    }

    public String getName() {
        return this.data.getString(this.data.getColumnIndex("name"));
    }

    protected boolean has(String key) {
        return this.data.getColumnIndex(key) != -1;
    }

    public String get(String key) {
        // Null comes back for a null key, an empty cursor or an unknown column; unlike get(key,
        // defaultValue), the row count is checked here.
        if (key != null && this.data.getCount() > 0) {
            int columnIndex = this.data.getColumnIndex(key);
            return (columnIndex == -1 ? null : this.data.getString(columnIndex));
        } else {
            return null;
        }
    }

    public String get(String key, String defaultValue) {
        int index = this.data.getColumnIndex(key);
        return index != -1 ? this.data.getString(index) : defaultValue;
    }

    public double getLongitude() {
        return getDouble("longitude");
    }

    public boolean getBoolean(String key) {
        // A missing value gives false, because Boolean.parseBoolean treats null as false.
        return Boolean.parseBoolean(get(key));
    }

    public boolean getBoolean(String key, boolean defaultValues) {
        String value = get(key);
        // Null or empty text falls back to the default. Other text goes through
        // Boolean.parseBoolean, so "TRUE" gives true and "yes" gives false.
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        } else {
            return defaultValues;
        }
    }

    public int getInt(String key) {
        int value = 0;
        String raw = get(key);
        // Integer.parseInt throws NumberFormatException for null as well as for text such as
        // "1.5", so a missing column or a non-integer value leaves 0.
        try {
            value = Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {}
        return value;
    }

    protected double getDouble(String key) {
        return this.data.getDouble(this.data.getColumnIndex(key));
    }

    public void moveToId(String id) {
        // The scan restarts from before the first row. The empty loop stops on the first row whose
        // id equals the argument; when none matches, it leaves the cursor after the last row,
        // which isAfterLast reports.
        this.data.moveToPosition(-1);
        int idColumn = this.data.getColumnIndex("id");
        while (this.data.moveToNext() && !id.equals(this.data.getString(idColumn))) {
            ;
        }
    }

    public int getPosition() {
        return this.data.getPosition();
    }

    public float getFloat(String key) {
        String raw = get(key);
        return Float.parseFloat(raw);
    }

    @Override
    public Cursor toCursor() {
        return this.data;
    }

    public boolean isFirst() {
        return this.data.isFirst();
    }

    public void moveToPosition(int position) {
        this.data.moveToPosition(position);
    }

    public boolean isAfterLast() {
        return this.data.isAfterLast();
    }
}
