package com.priviza.android.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that adds check capabilities and position based row identifiers to a cursor.
 * There also is an optional support just to add check ability to a cursor that already has
 * an Id column.
 */
public class CheckableAndIdentifiableCursor extends CursorWrapper {

    /**
     * Special column for identifying the check.
     */
    public static final String COLUMN_CHECKED = "_checked";

    private SparseIntArray checkedArray = new SparseIntArray();
    private int offset;

    /**
     * @param cursor the wrapped cursor.
     */
    public CheckableAndIdentifiableCursor(Cursor cursor) {
        super(cursor);
        if (cursor.getColumnIndex("_id") == -1) {
            offset = 2;
        } else {
            offset = 1;
        }
    }

    @Override
    public int getColumnIndex(String columnName) {
        if (columnName.equals("_id")) {
            int columnIndex = super.getColumnIndex("_id");
            if (columnIndex == -1) {
                columnIndex = getColumnCount() - 1;
            }
            return columnIndex;
        } else if (columnName.equals(COLUMN_CHECKED)) {
            return getColumnCount() - offset;
        } else {
            return super.getColumnIndex(columnName);
        }
    }

    @Override
    public int getInt(int columnIndex) {
        int lastWrappedColumnIndex = super.getColumnCount() - 1;
        if (lastWrappedColumnIndex < columnIndex) {
            if (columnIndex - lastWrappedColumnIndex == 2) {
                return getPosition();
            } else {
                return checkedArray.get(getPosition(), 0);
            }
        } else {
            return super.getInt(columnIndex);
        }
    }

    @Override
    public long getLong(int columnIndex) {
        int lastWrappedColumnIndex = super.getColumnCount() - 1;
        if (lastWrappedColumnIndex < columnIndex) {
            if (columnIndex - lastWrappedColumnIndex == 2) {
                return getPosition();
            } else {
                return checkedArray.get(getPosition(), 0);
            }
        } else {
            return super.getLong(columnIndex);
        }
    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + offset;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return getColumnIndex(columnName);
    }

    /**
     * Marks a singular row as checked
     *
     * @param position the position to check
     */
    public void check(int position) {
        checkedArray.put(position, 1);
    }

    /**
     * Marks all rows indicated by the positions as checked.
     *
     * @param positions the positions to check
     */
    public void checkAll(List<Integer> positions) {
        for (Integer position : positions) {
            checkedArray.put(position, 1);
        }
    }

    public void unCheckAll(List<Integer> positions) {
        for (Integer position : positions) {
            checkedArray.put(position, 0);
        }
    }

    /**
     * Returns positions of the rows that are being checked.
     *
     * @return a {@link List} containing the checked positions.
     */
    public List<Integer> getCheckedPositions() {
        List<Integer> checkedPositions = new ArrayList<>();
        for (int i = 0; i < checkedArray.size(); i++) {
            int state = checkedArray.valueAt(i);
            if (state == 1) {
                checkedPositions.add(checkedArray.keyAt(i));
            }
        }
        return checkedPositions;
    }

    /**
     * Marks a singular row as not checked
     *
     * @param position the position to uncheck
     */
    public void unCheck(int position) {
        checkedArray.put(position, 0);
    }

    /**
     * Marks all rows as not checked.
     */
    public void unCheckAll() {
        checkedArray.clear();
    }

    /**
     * Toggles the current state of the indicated position.
     *
     * @param position the position to toggle
     */
    public void toggle(int position) {
        if (isChecked(position)) {
            unCheck(position);
        } else {
            check(position);
        }
    }

    /**
     * Determines if a position is checked.
     *
     * @param position the position
     * @return true if it is checked, false otherwise.
     */
    public boolean isChecked(int position) {
        return checkedArray.get(position) == 1;
    }

    /**
     * Checks whether the current position is checked.
     *
     * @return true if checked, false otherwise.
     */
    public boolean isChecked() {
        return checkedArray.get(getPosition()) == 1;
    }

    /**
     * Selects the current position.
     */
    public void selectCurrentPosition() {
        check(getPosition());
    }

}
