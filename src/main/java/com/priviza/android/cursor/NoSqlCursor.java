/*
 * Exposes the fields of a json text column as if they were columns. Each row's json is parsed once
 * into a DataAccessor, cached by row position, and a field name's hashCode serves as its column
 * index. getColumnIndex must be called before the typed getters, because only it records the
 * index-to-name mapping that those getters look up. getExtras hands out a bundle owned by this
 * wrapper.
 */
package com.priviza.android.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.util.SparseArray;

import com.priviza.android.model.ComplexKeyAware;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;

import org.json.JSONObject;

/**
 * A read {@link Cursor} that wraps a json columns and allows the retrieval of its data
 * via {@link DataAccessor}s.
 */
public class NoSqlCursor extends CursorWrapper implements ComplexKeyAware {

    /**
     * Parsed rows, keyed by cursor position. A row whose json failed to parse is not stored, so it
     * is parsed again on the next read.
     */
    private SparseArray<DataAccessor> values = new SparseArray<>();
    /**
     * Maps an index handed out by getColumnIndex back to its field name; for example, "name" is
     * stored under "name".hashCode().
     */
    private SparseArray<String> keyHashes = new SparseArray<>();
    private Bundle bundle = new Bundle();

    public NoSqlCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getColumnIndex(String columnName) {
        int key = columnName.hashCode();
        String value = this.keyHashes.get(key);
        if (value == null) {
            try {
                // With no current row there is no json to check, so the name is registered
                // unchecked. Once registered, a name is returned without checking later rows.
                if (isBeforeFirst() || isAfterLast()) {
                    this.keyHashes.put(key, columnName);
                    return key;
                }
                DataAccessor dataAccessor = getReader(this.getPosition());
                if (dataAccessor.containsKey(columnName)) {
                    key = columnName.hashCode();
                    this.keyHashes.put(key, columnName);//optimized,cached, only execute once.
                } else {
                    key = -1;
                }
                return key;
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
            key = -1;
        }
        return key;
    }

    @Override
    public Bundle getExtras() {
        return this.bundle;
    }

    @Override
    public String getString(int columnIndex) {
        DataAccessor accessor = getReader(this.getPosition());
        // An unreadable row gives "" here, and 0 from the numeric getters.
        return accessor != null ? accessor.getAsString(this.keyHashes.get(columnIndex)) : "";
    }

    @Override
    public long getLong(int columnIndex) {
        DataAccessor accessor = getReader(this.getPosition());
        return accessor != null ? accessor.getAsLong(this.keyHashes.get(columnIndex)) : 0;
    }

    @Override
    public int getInt(int columnIndex) {
        DataAccessor accessor = getReader(this.getPosition());
        return accessor != null ? accessor.getAsInteger(this.keyHashes.get(columnIndex)) : 0;
    }

    DataAccessor getReader(int position) {
        DataAccessor dataAccessor = this.values.get(position);
        if (dataAccessor == null) {
            String rawData = super.getString(super.getColumnIndex("json"));
            try {
                dataAccessor = new JSONDataAccessor(new JSONObject(rawData));
                this.values.put(position, dataAccessor);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
        return dataAccessor;
    }

}
