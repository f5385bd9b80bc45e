/*
 * Exposes a DataAccessor as an Android Cursor. When the accessor is an array, each row is one of
 * its items, fetched by cursor position. Column indexes are the hash codes of column names, and
 * keyHashes maps them back to names so the getters can read the field. Optional exclude pairs
 * remove matching items from the row count and shift positions past them.
 */
package com.priviza.android.net;

import android.database.AbstractCursor;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;

import com.priviza.android.model.ComplexKeyAware;
import com.priviza.android.util.NullSafety;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DataAccessorCursor extends AbstractCursor implements ComplexKeyAware {

    private final DataAccessor accessor;
    private Bundle bundle = new Bundle();
    String[] columnNames;
    /**
     * Maps each column index, a name's hash code, back to its name; it is filled only by
     * getColumnIndex, so the typed getters need that call first.
     */
    private SparseArray<String> keyHashes = new SparseArray<>();
    /**
     * Counts the distinct items removed from view by the exclude pairs.
     */
    private int offset;
    private List<Pair<String, String>> excludes;
    /**
     * Sorted ascending after construction; resolveDataReader relies on that order to skip them.
     */
    private List<Integer> excludedIndices;

    public DataAccessorCursor(DataAccessor reader) {
        if (reader != null) {
            this.accessor = reader;
        } else {
            this.accessor = new ThereIsNoResultAccessor();
        }
    }

    public DataAccessorCursor(DataAccessor data, List<Pair<String, String>> excludes) {
        this.accessor = data;
        if (excludes != null) {
            excludedIndices = new ArrayList<>();
            for(Pair<String, String> pair : excludes) {
                DataAccessorResult foundItem = data.findItem(pair.first, pair.second);
                // A pair with no match, or one that matches an item already excluded, leaves
                // offset unchanged, so each item is counted once.
                if (foundItem.accessor != null && !excludedIndices.contains(foundItem.index)) {
                    offset++;
                    excludedIndices.add(foundItem.index);
                }
            }
            Collections.sort(excludedIndices);
        }
    }

    @Override
    public int getColumnIndex(String columnName) {
        // The name's hash code is the column index; once cached it is returned without checking
        // the current row again.
        int columnIndex = columnName.hashCode();
        String cachedKey = keyHashes.get(columnIndex);
        if (cachedKey == null) {
            if (resolveDataReader(getReader()).containsKey(columnName)) {
                columnIndex = columnName.hashCode();
                keyHashes.put(columnIndex, columnName);
            } else {
                // An unknown name returns -1 and is not cached, so the next call checks again.
                columnIndex = -1;
            }
        }
        return columnIndex;
    }

    @Override
    public Bundle getExtras() {
        return bundle;
    }

    @Override
    public int getCount() {
        // Items hidden by exclusions are subtracted, e.g. 5 items with 2 excluded give 3 rows.
        return getReader().size() - offset;
    }

    @Override
    public String[] getColumnNames() {
        int currentPosition = getPosition();
        if(isAfterLast() || isBeforeFirst()) {
            // Keys come from the current row, so an off-row cursor is moved to the first row for
            // the read, then returned to its old position.
            moveToFirst();
        }
        DataAccessor reader = resolveDataReader(getReader());
        moveToPosition(currentPosition);
        Set<String> keys = reader.keySet();
        // An accessor without a key set yields one empty name instead of an empty array.
        return keys==null?new String[]{""}:keys.toArray(new String[0]);
    }

    @Override
    public short getShort(int i) {
        return 0;
    }

    @Override
    public String getString(int columnIndex) {
        DataAccessor reader = resolveDataReader(getReader());
        // Index 0 stands for the whole row rendered as text; other indexes look up the field name
        // cached by getColumnIndex.
        return columnIndex==0?reader.toString():reader.getAsString(keyHashes.get(columnIndex));
    }

    @Override
    public int getInt(int columnIndex) {
        DataAccessor reader = resolveDataReader(getReader());
        // Unboxing the Integer returned by getAsInteger.
        return reader.getAsInteger(keyHashes.get(columnIndex));
    }

    @Override
    public long getLong(int columnIndex) {
        DataAccessor reader = resolveDataReader(getReader());
        return reader.getAsLong(keyHashes.get(columnIndex));
    }

    @Override
    public float getFloat(int columnIndex) {
        DataAccessor reader = resolveDataReader(getReader());
        // A missing value reads as NaN, as getDouble does; getAsFloat would give null.
        return reader.getAsDouble(keyHashes.get(columnIndex)).floatValue();
    }

    @Override
    public double getDouble(int index) {
        DataAccessor reader = resolveDataReader(getReader());
        // A missing value is NaN only if the accessor keeps the default getAsDouble.
        return reader.getAsDouble(keyHashes.get(index)) ;
    }

    @Override
    public boolean isNull(int i) {
        return false;
    }

    protected DataAccessor resolveDataReader(DataAccessor reader) {
        if (reader.isArray()) {
            if(offset > 0) {
                int currentPosition = getCurrentPosition();
                int indexOffset = 0;
                // skip past every excluded index at or before the current position
                while(indexOffset < excludedIndices.size() && currentPosition >= excludedIndices.get(indexOffset)) {
                    currentPosition++;
                    indexOffset++;
                }
                reader = reader.getItemAt(currentPosition);
            } else {
                reader = reader.getItemAt(getCurrentPosition() );
            }
        }
        // A missing item becomes an empty accessor, so the getters never work on null.
        return reader == null ? new JSONDataAccessor.EmptyAccess() : reader;
    }

    public DataAccessor getReader() {
        return accessor;
    }

    @Override
    public String toString() {
        return accessor.toString();
    }

    protected int getCurrentPosition() {
        return getPosition();
    }

    @Override
    public int hashCode() {
        // Combines the accessor's hash and the extras' text, as equals compares both.
        return accessor.hashCode()*31+bundle.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DataAccessorCursor) {
            return NullSafety.areEqual(getReader(), ((DataAccessorCursor) obj).getReader()) &&
                    bundle.toString().equals(((DataAccessorCursor) obj).bundle.toString());
        }
        return false;
    }
}
