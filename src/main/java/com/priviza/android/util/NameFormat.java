package com.priviza.android.util;

import android.database.Cursor;

import com.priviza.android.script.VariableUtil;

/**
 * Formats a name made of several column names, such as "first_name last_name": each word (split
 * at spaces and single quotes, which are kept) is replaced by its column's value. A word may also
 * be written {@code ${column}}.
 */
public class NameFormat {

    public static final NameFormat INSTANCE = new NameFormat();

    private NameFormat() {
    }

    public Result formatData(String name, Cursor... cursors) {
        StringBuilder value = new StringBuilder();
        boolean allResolved = true;
        if (name != null) {
            int start = 0;
            for (int i = 0; i <= name.length(); i++) {
                if (i == name.length() || name.charAt(i) == ' ' || name.charAt(i) == '\'') {
                    String word = name.substring(start, i);
                    if (!word.isEmpty()) {
                        String column = VariableUtil.isVariable(word) ? VariableUtil.getVariable(word) : word;
                        if (hasColumn(column, cursors)) {
                            String found = CursorUtil.getValue(column, cursors);
                            value.append(found != null ? found : "");
                        } else {
                            allResolved = false;
                        }
                    }
                    if (i < name.length()) {
                        value.append(name.charAt(i));
                    }
                    start = i + 1;
                }
            }
        }
        return new Result(value.toString(), allResolved);
    }

    private static boolean hasColumn(String column, Cursor... cursors) {
        if (cursors != null) {
            for (Cursor cursor : cursors) {
                if (cursor != null && cursor.getColumnIndex(column) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The formatted text, and whether every word named a column.
     */
    public static class Result {

        private final String value;
        private final boolean allVariablesResolved;

        Result(String value, boolean allVariablesResolved) {
            this.value = value;
            this.allVariablesResolved = allVariablesResolved;
        }

        public boolean allVariablesResolved() {
            return allVariablesResolved;
        }

        public String getValue() {
            return value;
        }
    }
}
